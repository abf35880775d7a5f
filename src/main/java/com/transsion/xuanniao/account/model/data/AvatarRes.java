package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Where a new avatar is uploaded (HTTP PUT) and the address it is then seen at.
 */
public class AvatarRes implements Serializable {
    public String uploadUrl;
    public String avatarUrl;
}
