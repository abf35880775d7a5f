/*
 * Returns a localized display name or hint for the current account, but only when no account name
 * is set and the account type is none of four excluded identity types; in every other case both
 * methods return an empty string.
 */
package app.account2;

import util.AppUtils;

import android.content.Context;
import android.text.TextUtils;

import app.common.res.StringRes;

import app.identity.AccountHelper;

public abstract class AccountNameHelper {

    public static String getDisplayName(Context context) {
        String displayName = "";
        // A non-empty account name skips the type lookup entirely, so the result stays empty;
        // getDisplayHint repeats the same check and exclusion list.
        if (TextUtils.isEmpty(AppUtils.getAccountName())) {
            String accountType = AccountHelper.Holder.INSTANCE.getAccountType();
            if (!"TECNO ID".equals(accountType)
                    && !"itel ID".equals(accountType)
                    && !"VIMOQ ID".equals(accountType)
                    && !"Infinix ID".equals(accountType)) {
                displayName = context.getString(StringRes.displayName);
            }
        }
        return displayName;
    }


    public static String getDisplayHint(Context context) {
        String displayHint = "";
        if (TextUtils.isEmpty(AppUtils.getAccountName())) {
            String accountType = AccountHelper.Holder.INSTANCE.getAccountType();
            if (!"TECNO ID".equals(accountType)
                    && !"itel ID".equals(accountType)
                    && !"VIMOQ ID".equals(accountType)
                    && !"Infinix ID".equals(accountType)) {
                displayHint = context.getString(StringRes.displayHint);
            }
        }
        return displayHint;
    }


}
