package com.transsion.xuanniao.account.comm.mvpbase;

import java.io.Serializable;

/**
 * The plain answer of the account server: a business code (0 on success), its message and, for
 * the limit and clock errors, the server's times in errorExtend.
 */
public class BaseData implements Serializable {
    public int code;
    public String message;
    public ErrorExtend errorExtend;

    public static class ErrorExtend implements Serializable {
        /** The server clock (400302), in epoch milliseconds. */
        public long currentTime;
        /** When a limit ends (400407 and the other limits), in epoch milliseconds. */
        public long endTime;

        public long getEndTime() {
            return endTime;
        }
    }
}
