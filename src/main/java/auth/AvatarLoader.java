/*
 * Loads the avatar into the round image view with Glide, using the screen's avatar options.
 */
package auth;

import util.Base64Decoder;

import com.bumptech.glide.Glide;
import com.transsion.xuanniao.account.auth.view.VelbeLorActivity2;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.model.data.AccountRes;

/**
 * Avatar ImageCallback
 */
public class AvatarLoader implements Base64Decoder.ImageCallback {
    public final VelbeLorActivity2 activity;
    public final AccountRes accountRes;
    public final RoundImageView avatarView;

    public AvatarLoader(VelbeLorActivity2 activity, AccountRes accountRes, RoundImageView avatarView) {
        this.activity = activity;
        this.accountRes = accountRes;
        this.avatarView = avatarView;
    }

    @Override
    public void onResult(String imageUrl) {
        // A null result falls back to the avatar URL stored on the account.
        String url = imageUrl != null ? imageUrl : accountRes.avatarUrl;
        // Binding Glide to the application context keeps the load independent of the activity's
        // lifecycle.
        Glide.with(activity.getApplicationContext()).load(url)
                .apply(activity.buildAvatarOptions())
                .into(avatarView);
    }
}
