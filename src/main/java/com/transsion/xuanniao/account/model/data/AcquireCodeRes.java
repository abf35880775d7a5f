package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The ticket of a sent code; the code is verified or used together with it.
 */
public class AcquireCodeRes implements Serializable {
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
