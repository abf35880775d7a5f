package com.transsion.xuanniao.account.center.view;

import java.io.File;

/**
 * Uploads the avatar picked on the personal info screen.
 */
public class PortraitCallback implements AvatarPhotoHelper.OnPortraitListener {
    public final PersonInfoActivity activity;

    public PortraitCallback(PersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPortraitReady(File file) {
        activity.presenter.uploadAvatar("jpg", file.length());
    }
}
