package com.transsion.xuanniao.account.center.view;

/**
 * Ties the user name dialog to the personal info screen that changes the name.
 */
public class AccountIdConfirmHandler implements AccountIdDialog.ConfirmCallback {
    public final PersonInfoActivity activity;

    public AccountIdConfirmHandler(PersonInfoActivity activity) {
        this.activity = activity;
    }
}
