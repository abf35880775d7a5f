/*
 * Body of a request adding one emergency contact, with its name, phone and e-mail.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * A new emergency contact.
 */
public class AddContactReq implements Serializable {
    public String userName;
    public String phone;
    public String email;
}
