package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer of a login: the account, its token pair and the third-party accounts linked to it.
 */
public class LoginRes extends BaseEncryptRes {
    public AccountRes account;
    public SdkToken sdkToken;
    public ArrayList<AuthorizeThird> loginedThird;

    public ArrayList<AuthorizeThird> getLoginedThird() {
        return loginedThird;
    }

    /** An access token and the refresh token that renews it (also the refresh-token answer). */
    public static class SdkToken implements Serializable {
        public String accessToken;
        public String refreshToken;
        public long expiresIn;
    }

    /** A third-party account linked to this one. */
    public static class AuthorizeThird implements Serializable {
        public int type;
        public String displayName;
    }
}
