/*
 * Checks and requests storage or media read permissions for an activity, then reacts to the
 * system's answer. The request methods collect whichever of two permissions are still missing and
 * send one request for them with code 0. They return true when nothing had to be requested or when
 * sending threw, and false when an answer will arrive later. The activity is expected to pass that
 * answer to onRequestPermissionsResult, which may call the registered PermissionCallback, build a
 * dialog leading to settings, or finish the activity. The storageGranted, dialogAccepted and
 * forceRationale flags are kept on the instance between these calls.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.AppEnvironment;

import app.resources.StringRes;

import app.recycler2.ThemeDialog;

import java.util.ArrayList;

public class ThemePermissionHelper {
    /**
     * The last dialog built by either dialog method; both methods return early while its inner
     * Dialog is showing, so a second one is not built over it.
     */
    private ThemeDialog dialog;
    private PermissionCallback callback;
    /**
     * Set true as soon as a request is sent, before the user answers, and set false when sending
     * throws or when showPermissionDialog builds its dialog.
     */
    private boolean storageGranted = false;
    private boolean dialogAccepted = false;
    /**
     * When true, a denial neither finishes the activity nor builds a dialog; the callback is
     * called instead, if one is set.
     */
    private boolean forceRationale = false;

    /**
     * Returns true when the skip flag is set, when both storage permissions are already granted,
     * or when sending the request throws; returns false after a request is sent.
     */
    private boolean requestStoragePermissions(Activity activity) {
        if (AppFlags.skipStoragePermissions) {
            return true;
        } else {
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            ArrayList<String> permissionToRequest = new ArrayList<String>();
            for (String permission : permissions) {
                // Only missing permissions are requested, so when one of the two is already
                // granted, the later answer has a single entry.
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionToRequest.add(permission);
                }
            }

            if (permissionToRequest.size() == 0) {
                return true;
            }
            final String[] permissionsArray = permissionToRequest.toArray(new String[permissionToRequest.size()]);
            try {
                ActivityCompat.requestPermissions(activity, permissionsArray, 0);
                this.setStorageGranted(true);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e("ThemePermission", "error=" + e);
                }
                this.setStorageGranted(false);
                // Returning true here lets callers go on as if nothing were pending.
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the dialog used after a permanent denial: one button opens the app's permission
     * settings and sets dialogAccepted, the other finishes the activity. It returns early for a
     * finishing or destroyed activity.
     */
    private void showPermissionDialog(final Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog != null) {
            Dialog dialogObj = dialog.getDialog();
            if (dialogObj != null && dialogObj.isShowing()) {
                return;
            }
        }
        // storageGranted is cleared whenever a new dialog is built.
        this.setStorageGranted(false);
        // Both cancel options are turned off, which leaves the two buttons as the only way out.
        dialog = new ThemeDialog.Builder(activity)
                .setMessageRes(StringRes.permissionDialogMessage)
                .setNegativeButton(StringRes.goToSettings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDialogAccepted(true);
                        AppEnvironment.openAppPermissionSettings(activity);
                    }
                })
                .setPositiveButton(StringRes.exitLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();
    }

    /**
     * Whether the splash may go on: true when nothing has to be requested; false once a request is
     * sent, and the callback reports when it has been granted.
     */
    public boolean isReadyToProceed(Activity activity) {
        // Uses the permission set chosen by AppFlags.useMediaPermissions, not the fixed storage
        // pair used by requestStoragePermissions.
        return requestMediaPermissions(activity);
    }

    /**
     * Requests what is still missing; when nothing is, the callback is told at once, otherwise
     * onRequestPermissionsResult tells it.
     */
    public void requestAllPermissions(Activity activity) {
        if (requestMediaPermissions(activity)) {
            notifyCallback();
        }
    }

    /**
     * True when storage access is already there (or the check is skipped); otherwise it is
     * requested, false is returned and the callback hears of the grant.
     */
    public boolean ensureStoragePermission(Activity activity) {
        // Asks for the two external storage permissions whatever AppFlags.useMediaPermissions
        // says.
        return requestStoragePermissions(activity);
    }

    /**
     * Gives the same result as ensureStoragePermission.
     */
    public boolean requestStorage(Activity activity) {
        return requestStoragePermissions(activity);
    }

    /**
     * Only checks and never sends a request; a null activity counts as not granted, and the skip
     * flag counts as granted.
     */
    public boolean hasStoragePermissions(Activity activity) {
        if (AppFlags.skipStoragePermissions) {
            return true;
        }

        if (activity == null) {
            return false;
        }

        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the same as hasStoragePermissions.
     */
    public boolean checkStoragePermissions(Activity activity) {
        return hasStoragePermissions(activity);
    }

    /**
     * Uses READ_MEDIA_IMAGES and READ_MEDIA_VIDEO when AppFlags.useMediaPermissions is set, else
     * the two external storage permissions. It returns under the same rule as
     * requestStoragePermissions, but without the skip-flag check. For example, in media mode with
     * only READ_MEDIA_VIDEO missing, that one permission is requested and false is returned.
     */
    public boolean requestMediaPermissions(Activity activity) {
        ArrayList<String> permissions = new ArrayList<String>();
        if (AppFlags.useMediaPermissions) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        ArrayList<String> permissionToRequest = new ArrayList<String>();
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionToRequest.add(permission);
            }
        }

        if (permissionToRequest.size() == 0) {
            return true;
        }

        final String[] permissionsArray = permissionToRequest.toArray(new String[permissionToRequest.size()]);
        try {
            ActivityCompat.requestPermissions(activity, permissionsArray, 0);
            this.setStorageGranted(true);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("ThemePermission", "error=" + e);
            }
            this.setStorageGranted(false);
            return true;
        }

        return false;
    }

    /**
     * Does nothing when no callback has been set.
     */
    public void notifyCallback() {
        if (callback != null) {
            callback.onResult();
        }
    }

    public boolean isStorageGranted() {
        return storageGranted;
    }

    public boolean isDialogAccepted() {
        return dialogAccepted;
    }

    /**
     * Null or empty arrays are ignored. Otherwise the answer is scanned once, and then the method
     * calls the callback, builds the settings dialog, or finishes the activity.
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || permissions == null || grantResults.length <= 0 || permissions.length <= 0) {
            return;
        }

        // hasStorage turns false on any denial, so it means that every answered permission was
        // granted; hasWrite and hasRead record the two storage grants by name.
        boolean hasStorage = true;
        boolean hasWrite = false;
        boolean hasRead = false;
        // Denied without a rationale to show: only the settings screen can still grant it.
        boolean permanentlyDenied = false;
        for (int i = 0; i < permissions.length; i++) {
            // grantResults[i] is the answer for permissions[i], as the platform pairs them.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    hasWrite = true;
                }
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                    hasRead = true;
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                hasStorage = false;
                permanentlyDenied = true;
            } else {
                hasStorage = false;
            }
        }

        // In storage mode the callback is called here once the requested storage permissions are
        // granted: either one when a single permission was asked for, both when two were. For
        // example, {WRITE, READ} answered {granted, denied} sets only hasWrite, so no call is
        // made.
        if (!AppFlags.useMediaPermissions) {
            if (permissions.length == 1) {
                if (hasRead || hasWrite) {
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            } else {
                if (hasRead && hasWrite) {
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            }
        }

        // After any denial, forceRationale leads to the callback at the end. Without it, a
        // permanent denial builds the settings dialog and an ordinary denial finishes the
        // activity.
        if (!hasStorage) {
            if (forceRationale) {
                if (callback == null) {
                    return;
                }
            } else {
                if (permanentlyDenied) {
                    showPermissionDialog(activity);
                } else {
                    activity.finish();
                }
                return;
            }
        } else {
            // When everything was granted, media mode goes on to the callback at the end. Storage
            // mode returns here, because the block above has already made its call for granted
            // storage requests.
            if (AppFlags.useMediaPermissions) {
                if (callback == null) {
                    return;
                }
            } else {
                return;
            }
        }
        // Reached only with a callback set, either after a denial under forceRationale or after a
        // full grant in media mode.
        callback.onResult();
    }

    /**
     * Read only by onRequestPermissionsResult, and only when some permission was denied.
     */
    public void setForceRationale(boolean forceRationale) {
        this.forceRationale = forceRationale;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void setStorageGranted(boolean storageGranted) {
        this.storageGranted = storageGranted;
    }

    public void setDialogAccepted(boolean dialogAccepted) {
        this.dialogAccepted = dialogAccepted;
    }

    /**
     * Builds the same two-button, non-cancelable dialog as showPermissionDialog, but its settings
     * button opens the all-files access screen, and storageGranted is left unchanged.
     */
    public void showRationaleDialog(final Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (dialog != null) {
            Dialog dialogObj = dialog.getDialog();
            if (dialogObj != null && dialogObj.isShowing()) {
                return;
            }
        }

        dialog = new ThemeDialog.Builder(activity)
                .setMessageRes(StringRes.permissionDialogMessage)
                .setNegativeButton(StringRes.goToSettings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDialogAccepted(true);
                        AppEnvironment.openAllFilesAccessSettings(activity);
                    }
                })
                .setPositiveButton(StringRes.exitLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();
    }

    /**
     * Takes no arguments; the same call is made for a full grant, for a denial under
     * forceRationale, and when requestAllPermissions finds nothing missing.
     */
    public interface PermissionCallback {
        void onResult();
    }

}
