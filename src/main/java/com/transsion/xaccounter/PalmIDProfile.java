/*
 * Holds account profile fields as public, mutable values on top of the base profile, using
 * reference types so that any field can stay null when it is unset.
 */
package com.transsion.xaccounter;

/**
 * @describe:  info about user profile
 */
public class PalmIDProfile extends Profile {
    public String xuanniaoId;

    /** 注册时间 */
    public Long registrationTime;

    /** 密码是否存在 */
    public Boolean existPassword;

    public Integer category;

    public Boolean loggedIn;

    public Boolean haveAddress;

    public String exist;

    public String anemicPhone;
    public String anemicEmail;

    //用户名剩余修改次数
    public String usernameModifyRemainTimes;

    /** 专业信息 */
    public String profession;


    /** 上次修改资料的时间 */
    public Long profileModifyTime;


}
