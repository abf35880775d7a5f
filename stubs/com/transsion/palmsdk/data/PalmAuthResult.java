/*
 * Stand-in for the Palm ID SDK's sign-in result (com.transsion.palmsdk.data.PalmAuthResult), read
 * from an authorization's answer (the "token_info" and "user_info" JSON extras) or from the
 * signed-in account's token and stored profile. Called members only.
 */
package com.transsion.palmsdk.data;

import android.os.Bundle;

import org.json.JSONObject;

public class PalmAuthResult {
    private String accessToken;
    private String refreshToken;
    private String openid;
    private String nickName;
    private String userName;
    private String avatarUrl;

    public PalmAuthResult(Bundle extras) {
        JSONObject token = parse(extras.getString("token_info"));
        accessToken = token.optString("access_token", null);
        refreshToken = token.optString("refresh_token", null);
        openid = token.optString("open_id", null);
        readUser(parse(extras.getString("user_info")));
    }

    /** The profile is the account as stored, where the names are nickname and username. */
    public PalmAuthResult(String accessToken, String profile) {
        this.accessToken = accessToken;
        JSONObject user = parse(profile);
        openid = user.optString("openId", null);
        readUser(user);
    }

    private void readUser(JSONObject user) {
        nickName = user.optString("nickName", user.optString("nickname", null));
        userName = user.optString("userName", user.optString("username", null));
        avatarUrl = user.optString("avatarUrl", null);
    }

    private static JSONObject parse(String json) {
        try {
            return json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
