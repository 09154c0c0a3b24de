/*
 * Integer codes shared across the SDK: operation ids passed to onFail, scan and connect status
 * codes, and operation error codes.
 */
package com.valberia.sp.code.bean;

/**
 * 文 件 名: SdkConstants
 */
public class SdkConstants {

	/**
	 *该SDK版本号
	 */
	public static final String SDK_VERSION = "1.6";

    /**
     * 操作码
     */
    public static final int OPERATE_SET_PARAMS = 0;
    /**
     * onFail receives one of these as its first argument; the operation method sets it before
     * starting the timer.
     */
    public static final int OPERATE_GET_DATA = 1;
    public static final int OPERATE_DELETE_DATA = 2;
    public static final int OPERATE_GET_DATA_INFO = 3;

    /**
     * 扫描错误码
     */
    public static final int SCAN_FAIL_BT_UNSUPPORT = 0;
    public static final int SCAN_FAIL_BT_DISABLE = 1;

    /**
     * 连接错误码
     */
    public static final int CONNECT_UNSUPPORT_DEVICETYPE = 0;
    public static final int CONNECT_UNSUPPORT_BLUETOOTHTYPE = 1;
    public static final int CONNECT_CONNECTING = 2;
    public static final int CONNECT_CONNECTED = 3;
    public static final int CONNECT_DISCONNECTED = 4;
    public static final int CONNECT_DISCONNECT_SERVICE_UNFOUND = 5;
    public static final int CONNECT_DISCONNECT_NOTIFY_FAIL = 6;
    public static final int CONNECT_DISCONNECT_EXCEPTION = 7;

    /**
     * 操作错误码
     */
    public static final int ERRORCODE_UNCONNECT = 0;
    public static final int ERRORCODE_FAIL = 1;
    public static final int ERRORCODE_TIMEOUT = 2;
    /**
     * Error codes reuse values. ERRORCODE_RESET_TIMEOUT equals ERRORCODE_FAIL (1), and
     * ERRORCODE_SETTIME_TIMEOUT equals ERRORCODE_TIMEOUT (2). A listener cannot tell these pairs
     * apart by number alone and must read them together with the operation code.
     */
    public static final int ERRORCODE_RESET_TIMEOUT = 1;
    public static final int ERRORCODE_SETTIME_TIMEOUT = 2;
    public static final int ERRORCODE_VERSION_TIMEOUT = 3;
    public static final int ERRORCODE_PREDICT_TIMEOUT = 4;
    public static final int ERRORCODE_STORAGE_INFO_TIMEOUT = 5;
    public static final int ERRORCODE_STORAGE_DATA_TIMEOUT = 6;
    public static final int ERRORCODE_STORAGE_WAVE_TIMEOUT = 7;
}
