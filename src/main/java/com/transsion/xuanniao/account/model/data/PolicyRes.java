package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The addresses of the privacy policy, the terms of use and the FAQ (/app/policy/get).
 */
public class PolicyRes implements Serializable {
    public String privacyUrl;
    public String usageUrl;
    public String faqUrl;
}
