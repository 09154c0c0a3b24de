/*
 * Abstract transport that a device class drives: connect with a callback, send raw byte frames,
 * then disconnect.
 */
package com.valberia.sp.code.base;

import com.valberia.sp.code.callback.ConnectCallback;

public abstract class CommunicationManager {
    /**
     * Static, so one flag is shared by every transport instance.
     */
    public static boolean enabled = false;

    /**
     * 连接设备
     */
    public abstract void connect(ConnectCallback connectCallback);

    /**
     * 发送数据
     */
    public abstract void send(byte[] message);

    /**
     * 断开连接
     */
    public abstract void disconnect();
}
