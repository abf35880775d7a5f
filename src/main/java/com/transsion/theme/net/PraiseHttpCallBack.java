/*
 * Same two methods as HttpCallBack but a distinct type, and it is the callback reqPraiseRecord
 * takes.
 */
package com.transsion.theme.net;

public interface PraiseHttpCallBack {
    <T> void success(T t, int taskId);

    void fail(int errorCode, String msg);
}
