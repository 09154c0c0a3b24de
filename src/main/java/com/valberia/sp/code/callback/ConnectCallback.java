/*
 * Receives connection status codes reported during and after a connect request.
 */
package com.valberia.sp.code.callback;

public interface ConnectCallback {
    void onConnectStatus(int status);
}
