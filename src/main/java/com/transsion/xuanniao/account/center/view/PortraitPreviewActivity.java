/*
 * Shows a full-size avatar for the "url" intent extra. It first tries to decode a stored original
 * picture, found under the app's pictures directory in "OriPicture/avatar" and named after the
 * URL's last path segment. If no bitmap results, it loads the URL itself with Glide instead. The
 * close button finishes the activity.
 */
package com.transsion.xuanniao.account.center.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.account.AvatarImageStore;
import app.base.BaseActivity;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

public class PortraitPreviewActivity extends BaseActivity {

    /**
     * Glide shows the default avatar while loading, when the load model is null, and when the
     * request fails, so the image view is never left blank.
     */
    public final RequestOptions createRequestOptions() {
        return new RequestOptions()
                .placeholder(DrawableRes.default_avatar)
                .fallback(DrawableRes.default_avatar)
                .error(DrawableRes.default_avatar);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_portrait_preview);
        String url = getIntent().getStringExtra("url");
        ImageView portraitImage = findViewById(IdRes.portrait_image);
        // Prefer the locally stored original avatar, otherwise load it from the url
        if ((getFilesDir() != null) && (!TextUtils.isEmpty(url)) && (getFilesDir() != null)) {
            String avatarName = url.substring(url.lastIndexOf("/"));
            String avatarPath =
                    AvatarImageStore.getPicturesDir(this).getAbsolutePath()
                            + "/OriPicture/avatar/"
                            + avatarName;
            Bitmap cacheBitmap = null;
            try {
                // decodeFile returns null when the file is missing or can't be decoded, and the
                // catch covers any thrown exception; both cases fall through to the network load
                // below.
                cacheBitmap = BitmapFactory.decodeFile(avatarPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cacheBitmap == null) {
                Glide.with(getApplicationContext())
                        .load(url)
                        .apply(createRequestOptions())
                        .into(portraitImage);
            } else {
                portraitImage.setImageBitmap(cacheBitmap);
            }
        } else {
            // A null or empty url ends up here; a null model makes Glide show the fallback default
            // avatar.
            Glide.with(getApplicationContext())
                    .load(url)
                    .apply(createRequestOptions())
                    .into(portraitImage);
        }
        findViewById(IdRes.close_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * This screen does no orientation-specific layout.
     */
    @Override public void setupOrientation(boolean isTablet) {

    }
}
