/*
 * Holds a user's account profile, filled by Gson on top of BaseEncryptRes, and accepts both
 * "username"/"userName" and "nickname"/"nickName" keys. Gender is stored as a nullable value that
 * is set to 0 on first read, and a second getter maps it to an older numbering.
 */
package com.transsion.xuanniao.account.model.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AccountRes extends BaseEncryptRes {
    @SerializedName(alternate = "userName", value = "username")
    public String username;
    public String fullName;
    public String profession;
    public String phone;
    public String birthday;
    public String city;
    public String country;
    public String countryCode;
    /**
     * Kept private so that reads go through getGender, which replaces null with 0 and stores that
     * 0 back in the field.
     */
    private Integer gender;
    public String state;
    public String avatarUrl;
    public String base64Avatar;
    public String email;
    public String signature;
    public String countryName;
    @SerializedName(alternate = "nickName", value = "nickname")
    public String nickname;
    public boolean states;
    public boolean haveAddress;
    public String xuanniaoId;
    public String uniqueId;
    public String openId;
    public int usernameModifyRemainTimes;
    public boolean existPassword;

    /**
     * 获取性别，未设置时置为 0
     */
    public Integer getGender() {
        if (gender == null) {
            gender = 0;
        }
        return gender;
    }

    /**
     * Maps 2 to 1 and 1 to 0, and passes any other value through unchanged, so a result of 0 can
     * come from a stored 1 or from an unset gender.
     */
    public int getOlderGender() {
        int newGen = getGender();
        if (newGen == 2) {
            return 1;
        } else if (newGen == 1) {
            return 0;
        }
        return newGen;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /**
     * True when phone or email is non-empty; TextUtils counts null as empty.
     */
    public boolean havePhoneOrEmail() {
        return !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(email);
    }
}
