package com.transsion.xuanniao.account.model.data;

/**
 * One category of cloud data (1 contacts, 2 block list, 3 WLAN) with its label and whether it is
 * picked.
 */
public class CloudItem {
    public int resId;
    public int category;
    public boolean select;
}
