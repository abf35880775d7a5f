package com.transsion.xaccounter;

import com.transsion.palmsdk.PalmID;

/**
 * @describe:  user info
 */
public abstract class Profile extends PalmID.Profile {

    /** 用户 OpenID*/
    public long accountOpenId;

    /** 用户 AccessToken*/
    public String accessToken;

}
