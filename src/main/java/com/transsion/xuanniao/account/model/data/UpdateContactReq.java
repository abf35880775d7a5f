package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The changes to the emergency contact with id.
 */
public class UpdateContactReq implements Serializable {
    public String id;
    public String userName;
    public String phone;
    public String email;
}
