/*
 * Button of the permission prompt that opens the system's details page for this app, where the
 * denied permission can be granted.
 */
package permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.transsion.xuanniao.account.center.view.AvatarPhotoHelper;

/**
 * Opens this app's settings page, where a denied permission can be granted.
 */
public class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final AvatarPhotoHelper helper;

    public OpenSettingsClickListener(AvatarPhotoHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package URI, built from the activity's package name, chooses which app's details
        // page opens.
        helper.activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", helper.activity.getPackageName(), null)));
    }
}
