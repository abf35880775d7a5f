/*
 * Receives the finished avatar file and shows it in the avatar view through Glide. It then asks
 * the user presenter's upload API for an avatar URL, passing the extension "jpg" and the file's
 * byte length to both the request and its AvatarUrlCallback.
 */
package com.transsion.xuanniao.account.center.view;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.transsion.xuanniao.account.model.data.AvatarRes;

import java.io.File;

import app.account.AvatarUrlCallback;
import app.account.UploadPortraitPresenter;
import res.ViewIds;

public class AvatarUpdater implements AvatarPhotoHelper.OnPortraitListener {

    public final UserCenterActivity activity;

    public AvatarUpdater(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPortraitReady(File file) {
        ImageView avatarImageView = (ImageView) activity.findViewById(ViewIds.avatar);
        Glide.with(activity.getApplicationContext()).load(Uri.fromFile(file)).into(avatarImageView);
        UploadPortraitPresenter presenter = activity.userPresenter;
        // File.length() returns 0 for a missing file, so that is the length sent in that case.
        Long length = file.length();
        presenter.uploadApi.generateAvatarUrl(presenter.getActivity(), "jpg", length, new AvatarUrlCallback(presenter, presenter.getActivity(), AvatarRes.class, "jpg", length));
    }

}
