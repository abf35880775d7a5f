package util;

import com.transsion.xuanniao.account.model.data.AccountRes;

/**
 * The key an account is reported under: its account id, "" without one.
 */
public abstract class AccountKeys {

    public static String of(AccountRes account) {
        return account == null || account.xuanniaoId == null ? "" : account.xuanniaoId;
    }
}
