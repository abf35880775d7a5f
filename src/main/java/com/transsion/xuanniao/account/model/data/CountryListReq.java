package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The country list asked for: the app and the language it is shown in.
 */
public class CountryListReq implements Serializable {
    public String appId;
    public String language;
}
