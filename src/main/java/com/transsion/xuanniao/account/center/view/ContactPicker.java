/*
 * Picks a phone contact and reports its name, number and first email. checkPermission requests
 * READ_CONTACTS under 5001, or shows the settings dialog when a rationale is due.
 * onRequestPermissionsResult opens the picker once the permission is granted. onActivityResult
 * reads the picker's 5002 result and looks up the email with queryEmail before calling the
 * listener. The host activity must forward both callbacks.
 */
package com.transsion.xuanniao.account.center.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialog.AppDialog;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import util.AppUtils;

public class ContactPicker {

    public Activity activity;
    public OnContactPickedListener listener;

    public ContactPicker(Activity fragment, OnContactPickedListener listener) {
        this.activity = fragment;
        this.listener = listener;
    }

    /**
     * Returns the DATA of the first Email row for the contact, or "" when the query gives no
     * cursor or no rows; the cursor is closed on every exit.
     */
    public final String queryEmail(String contactId) {

        Cursor cursor = activity.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

        if (cursor == null) {
            return "";
        }

        try {
            if (cursor.getCount() == 0) return "";
            cursor.moveToNext();
            String name = cursor.getString(cursor.getColumnIndex(Email.DATA));
            return name;
        } finally {
            cursor.close();
        }
    }

    /**
     * Only request 5002 is handled and the result code is not checked, so a cancelled pick that
     * arrives with null data just returns. The first row of the picked URI supplies the contact
     * id, display name and number. Any exception is printed and the listener is not called, and
     * finally closes the cursor even after the early return.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 5002) {
            if (data == null) return;

            Cursor cursor = null;

            try {

                ContentResolver reContentResolverol = activity.getContentResolver();
                Uri contactData = data.getData();
                cursor = reContentResolverol.query(contactData, null, null, null, null);
                if (cursor == null || cursor.getCount() == 0) return;
                cursor.moveToNext();
                String contactId = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
                String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                if (listener != null)
                    listener.onContactPicked(name, phone, queryEmail(contactId));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
    }

    /**
     * The picker opens only if every entry in grantResults is granted; an empty array or any
     * denial shows the settings dialog.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == 5001) {
            if (grantResults.length != 0) {
                boolean hasPermissionDismiss = false;//有权限没有通过
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        hasPermissionDismiss = true;
                        break;
                    }
                }
                //如果有权限没有被允许
                if (!hasPermissionDismiss) {
                    pickContact();
                    return;
                }
            }
            showPermissionDenied();
        }
    }


    /**
     * Returns true only when READ_CONTACTS is already granted. Otherwise it shows the settings
     * dialog when Android says a rationale is due, or requests the permission under 5001. It then
     * returns false, so the caller waits for onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        String[] permission = new String[]{Manifest.permission.READ_CONTACTS};
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {// 没有授权
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_CONTACTS)) {
                showPermissionDenied();
            } else {
                // 申请READ_CONTACTS权限
                ActivityCompat.requestPermissions(activity, permission,
                        5001);
            }
            return false;
        }
        return true;
    }

    /**
     * Starts the picker over phone entries only if some activity can handle it. Otherwise, or if
     * starting fails, only a log line is written and no 5002 result comes back.
     */
    public void pickContact() {
        try {
            Intent contactIntent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
            boolean canPick = false;
            try {
                if (activity.getPackageManager().queryIntentActivities(contactIntent, 0).size() > 0) {
                    canPick = true;
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log",Log.getStackTraceString(e));
            }
            if (canPick) {
                activity.startActivityForResult(contactIntent, 5002);
            }
        }catch (Exception e){
            Log.d("com.palm.id.log",Log.getStackTraceString(e));
        }
    }

    /**
     * Asks for the permission, and the positive button opens the settings page built by AppUtils;
     * the cancel button has no listener of its own.
     */
    public final void showPermissionDenied() {
        new AppDialog.Builder(activity, ThemeColors.dialogTheme)
                .setMessage(activity.getString(StringRes.permissionRequired))
                .setPositiveButton(activity.getString(StringRes.goToSettings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = AppUtils.getSettingsIntent(activity);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(activity.getString(StringRes.cancel), null)
                .show();
    }

    public interface OnContactPickedListener {
        void onContactPicked(String name, String phone, String email);
    }
}
