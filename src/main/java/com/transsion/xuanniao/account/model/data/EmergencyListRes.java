/*
 * The account's emergency contacts. This class extends Serializable directly rather than
 * BaseEncryptRes, so it has no verifyId.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The account's emergency contacts (/app/contact/list).
 */
public class EmergencyListRes implements Serializable {
    public ArrayList<Emergency> contacts;

    /**
     * The fields of AddContactReq plus the id the server assigned.
     */
    public static class Emergency implements Serializable {
        public String id;
        public String userName;
        public String phone;
        public String email;
    }
}
