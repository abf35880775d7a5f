/*
 * Request outcome: a generic payload with its task id, or an error code and message.
 */
package com.transsion.theme.net;

public interface HttpCallBack {
    <T> void success(T t, int taskId);

    void fail(int errorCode, String msg);
}
