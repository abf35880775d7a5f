package com.transsion.xuanniao.account.center.view;

/**
 * Request codes the account centre starts other screens with.
 */
public abstract class ActivityRequest {
    public static final int REQUEST_ACCOUNT_LOGIN = 2003;
}
