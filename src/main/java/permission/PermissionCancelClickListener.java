package permission;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.AvatarPhotoHelper;

/**
 * Closes the permission prompt; the avatar stays as it is.
 */
public class PermissionCancelClickListener implements DialogInterface.OnClickListener {
    public final AvatarPhotoHelper helper;

    public PermissionCancelClickListener(AvatarPhotoHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
