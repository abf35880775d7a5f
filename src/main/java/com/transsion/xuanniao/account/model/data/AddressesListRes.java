/*
 * Decrypted answer listing the account's shipping addresses. Through BaseEncryptRes it also
 * carries verifyId alongside the list.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The account's shipping addresses (/app/address/list-crypt).
 */
public class AddressesListRes extends BaseEncryptRes {
    public ArrayList<Address> addresses;

    /**
     * Has the same eleven fields as AddAddressReq, with id identifying the address to change.
     */
    public static class Address implements Serializable {
        public String id;
        public String userName;
        public String label;
        public String address;
        public String phone;
        public String country;
        public String countryCode;
        public String province;
        public String district;
        public String postalCode;
        public boolean defaultFlag;
    }
}
