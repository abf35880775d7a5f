/*
 * Lets the user pick a new avatar from the camera or the gallery, optionally runs the system crop
 * activity, and hands a finished 300x300 JPEG to an OnPortraitListener. The host activity calls
 * checkPermissions, then showPickDialog once both permissions are granted, either at once or
 * through onRequestPermissionsResult with request 6007. It forwards its activity results to
 * onActivityResult, which routes 6004 (gallery), 6005 (camera) and 6006 (crop) either into
 * cropImage or straight to the listener. The paths share imageFile and imageUri from
 * prepareOutputUri as the final output, while imagePath holds the camera's capture file.
 */
package com.transsion.xuanniao.account.center.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.account.AvatarImageStore;
import app.base.BaseActivity;
import app.dialog.AppDialog;
import permission.OpenSettingsClickListener;
import permission.PermissionCancelClickListener;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import analytics.AccountTracker;
import util.AppUtils;
import util.DeviceUtils;
import util.LogUtils;

public class AvatarPhotoHelper {
    /**
     * Host activity, used for permission checks, toasts, dialogs and startActivityForResult.
     */
    public BaseActivity activity;
    /**
     * Absolute path of the camera capture file; createImageFile sets it before the camera starts,
     * and the 6005 handler reads it.
     */
    public String imagePath;
    public OnPortraitListener listener;
    /**
     * FileProvider content URI of imageFile, handed to the crop activity as its output target;
     * null until prepareOutputUri runs.
     */
    public Uri imageUri;
    /**
     * Fixed destination of the finished avatar: saveBitmap and the crop activity both write here,
     * and the listener receives this file.
     */
    public File imageFile;

    /**
     * Only the log line shows whether mkdirs succeeded. The output URI is prepared only if storage
     * access is already held; otherwise showPickDialog prepares it later.
     */
    public AvatarPhotoHelper(BaseActivity activity, OnPortraitListener listener) {
        this.activity = activity;
        this.listener = listener;
        File sdDir = AvatarImageStore.getPicturesDir(activity);
        if (!sdDir.exists() && sdDir.mkdirs()) {
            LogUtils.log("avatar mkdirs");
        }
        if (AppUtils.hasStorageAccess(activity)) {
            prepareOutputUri();
        }
    }

    /**
     * Each branch acts only on RESULT_OK and first re-checks storage access, showing the
     * access-denied toast and stopping if access is gone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imagepath = null;
        // Gallery result: the returned URI is normalized and passed to cropImage; a result without
        // a data URI is logged and dropped.
        if (requestCode == 6004) {
            if (resultCode == Activity.RESULT_OK) {
                //校验权限
                if (!AppUtils.hasStorageAccess(activity)) {
                    activity.showToast(activity.getString(StringRes.accessDenied));
                    return;
                }
                if (data != null) {

                    if (data.getData() == null) {
                        Log.e("PortraitHelp:", new Gson().toJson(data));
                        return;
                    }
                    imagepath = data.getData();


                    if (imagepath.toString().startsWith("file:///") && imagepath.getScheme().equals("file")) {
                        String imagePath = imagepath.getEncodedPath();
                        if (imagePath != null) {
                            imagePath = Uri.decode(imagePath);
                            ContentResolver cr = activity.getContentResolver();
                            StringBuffer buff = new StringBuffer();
                            buff.append("(")
                                    .append(MediaStore.Images.ImageColumns.DATA)
                                    .append("=")
                                    .append("?").append(")");
                            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.ImageColumns._ID},
                                    buff.toString(), new String[]{imagePath}, null);
                            // index stays 0 when no row matches, which skips the rewrite below; if
                            // several rows match, the last row's _ID wins.
                            int index = 0;
                            if (cur != null) {
                                try {
                                    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                                        index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);

                                        index = cur.getInt(index);// 图片在图库中的id
                                    }
                                } finally {
                                    cur.close();
                                }
                            }
                            if (index != 0) {
                                Uri u = Uri.parse("content://media/external/images/media/"
                                        + index);
                                if (u != null) {
                                    imagepath = u;
                                }
                            }
                        }
                    }

                    //Google Photos 返回的 uri 中嵌有编码后的真实 uri，解析出来后重新构造 imagepath

                    if (imagepath.getAuthority().equals("com.google.android.apps.photos.contentprovider")) {
                        try {
                            String realPath = imagepath.toString();
                            String[] split = realPath.split("/1/");
                            if (split.length > 1) {
                                int indexOf = split[1].indexOf("/");
                                if (indexOf != -1) {
                                    realPath = split[1].substring(0, indexOf);
                                    realPath = URLDecoder.decode(realPath, "UTF-8");
                                    imagepath = Uri.parse(realPath);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {

                            e.printStackTrace();
                        }
                    }

                    cropImage(imagepath);

                }

            }
        } else if (requestCode == 6005) {
            // Camera result (6005). If the camera wrote the file from createImageFile, that file
            // is shared through the FileProvider and cropped. If the file is missing, which
            // happens when EXTRA_OUTPUT was not set on crop-unsupported devices, the inline
            // thumbnail in the "data" extra is saved to imageFile and reported without cropping.
            if (resultCode == Activity.RESULT_OK) {
                //校验权限
                if (!AppUtils.hasStorageAccess(activity)) {
                    activity.showToast(activity.getString(StringRes.accessDenied));
                    return;
                }
                if (imagePath != null) {
                    File file = new File(imagePath);
                    if (file.exists()) {

                        final Uri photoUri = AppUtils.getUriForFile(activity, activity.getPackageName() + ".xn.fileProvider", file);

                        cropImage(photoUri);
                    } else if (data != null && data.hasExtra("data")) {
                        try {

                            // A missing extras bundle or a non-Bitmap value throws here; the
                            // exception is logged and nothing is reported.
                            Bitmap photo = (Bitmap) data.getExtras().get("data");
                            if (photo != null && saveBitmap(null, photo)) {
                                //校验权限
                                if (!AppUtils.hasStorageAccess(activity)) {
                                    activity.showToast(activity.getString(StringRes.accessDenied));
                                    return;
                                }

                                if (listener != null)
                                    listener.onPortraitReady(imageFile);
                            }
                        } catch (Exception e) {
                            Log.d("com.palm.id.log",Log.getStackTraceString(e));
                        }
                    }
                }

            }
        } else if (requestCode == 6006) {
            // Crop result (6006): the crop activity already wrote to imageUri, which backs
            // imageFile, so the file is reported as it is.
            if (resultCode == Activity.RESULT_OK) {
                //校验权限
                if (!AppUtils.hasStorageAccess(activity)) {
                    activity.showToast(activity.getString(StringRes.accessDenied));
                    return;
                }
                if (listener != null)
                    listener.onPortraitReady(imageFile);
            }
        }

        // Logged for every request code, unless an earlier return exits first.
        Log.d("com.palm.id.log","PortraitHelp requestCode: " + requestCode + " resultCode: " + resultCode);
    }

    /**
     * The pick dialog opens only when every entry in grantResults is granted. An empty array or
     * any denial shows a non-cancelable dialog offering the settings page or cancel.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == 6007) {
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
                    showPickDialog();
                    return;
                }
            }
            new AppDialog.Builder(activity, ThemeColors.dialogTheme)
                    .setMessage(activity.getString(StringRes.permissionRequired))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(StringRes.goToSettings), new OpenSettingsClickListener(this))
                    .setNegativeButton(activity.getString(StringRes.cancel), new PermissionCancelClickListener(this))
                    .show();
        }
    }

    /**
     * Starts the system crop activity on uri, with its output going to imageUri, unless
     * DeviceUtils flags the device as unable to crop.
     */
    public final void cropImage(Uri uri) {
        // The empty branch means cropping is supported, so control falls through to the crop
        // intent. On flagged devices the image is thumbnailed into imageFile and reported; if that
        // save fails, the crop intent is still tried.
        if (!DeviceUtils.isCropUnsupported(activity)) { // 判断是否可以对图片进行裁剪

        } else if (saveBitmap(uri, null)) {
            //校验权限
            if (!AppUtils.hasStorageAccess(activity)) {
                activity.showToast(activity.getString(StringRes.accessDenied));
                return;
            }
            if (listener != null) {
                listener.onPortraitReady(imageFile);
            }
            return;
        }

        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("scale", true);
        Context context= activity;
        // Each activity that resolves the crop intent gets read and write access to imageUri,
        // because it writes its output there; failures are only logged.
        Uri grantUri = imageUri; // exported Content-URI
        try {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(!resInfoList.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, grantUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }catch (Exception e){
            Log.d("com.palm.id.log",Log.getStackTraceString(e));
        }

        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // A 1:1 aspect with 300x300 output matches saveBitmap's thumbnail size. return-data false
        // makes the crop activity write to EXTRA_OUTPUT instead of returning a bitmap.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定Uri
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        PackageManager packageManager = activity.getPackageManager();
        try {
            // If no activity resolves the intent, nothing starts, no 6006 result arrives and the
            // listener is not called.
            if (intent.resolveActivity(packageManager) != null) {
                activity.startActivityForResult(intent, 6006);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log",Log.getStackTraceString(e));
        }
    }

    /**
     * Needs CAMERA plus image read access: READ_MEDIA_IMAGES on API 33 (TIRAMISU) and later,
     * READ_EXTERNAL_STORAGE before that. At the first missing one it requests both under 6007 and
     * returns false, leaving the rest to onRequestPermissionsResult.
     */
    public boolean checkPermissions() {
        String[] permission = new String[]{
                Manifest.permission.CAMERA,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
        };

        for (String str : permission) {
            if (ContextCompat.checkSelfPermission(activity, str) != PackageManager.PERMISSION_GRANTED) {// 没有授权，申请权限
                ActivityCompat.requestPermissions(activity, permission,
                        6007);
                return false;
            }
        }
        return true;
    }

    /**
     * 将图片缩成 300x300 的缩略图并保存到 imageFile
     */
    public final boolean saveBitmap(Uri uri, Bitmap img) {

        // The bitmap is loaded from uri only when img is null. extractThumbnail scales and
        // center-crops, so a 600x400 photo keeps its middle 400x400 area, scaled to 300x300. The
        // JPEG at quality 100 overwrites imageFile. Any Throwable, including an unset imageFile or
        // an unreadable uri, returns false; close errors are ignored.
        FileOutputStream outputStream = null;
        try {
            Bitmap bitmap = img == null ? (Bitmap) MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri) : img;
            final int thumSize = 300;
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumSize, thumSize);
            outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Throwable t) {
            Log.d("com.palm.id.log",Log.getStackTraceString(t));
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {

                }
            }
        }
        return true;
    }

    /**
     * create a file
     *
     * @return the file
     */
    public final File createImageFile() {
        // The name is JPEG_ plus a yyyyMMdd_HHmmss stamp in Locale.US digits, so two calls within
        // the same second give the same name. No file is created here; only imagePath is set, for
        // the 6005 handler.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File image = new File(AvatarImageStore.getPicturesDir(activity), imageFileName);
        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Prepare the Uri of the output crop file
     */
    public final void prepareOutputUri() {
        // The file is always pic.jpg, so each new avatar overwrites the last one. The authority
        // must match a FileProvider declared as package name + ".xn.fileProvider".
        imageFile = new File(AvatarImageStore.getPicturesDir(activity), "pic.jpg");

        imageUri = AppUtils.getUriForFile(activity, activity.getPackageName() + ".xn.fileProvider", imageFile);
    }

    /**
     * show pick dialog for user to chose where to get the photo.
     * such as camera or the album
     */
    public void showPickDialog() {
        // Item 0 is the camera and any other item the gallery; each choice is tracked before its
        // checks run.
        String[] mSelections = new String[]{activity.getString(StringRes.takePhoto),
        activity.getString(StringRes.chooseFromAlbum)};
        AccountTracker.getInstance(activity).trackAvatarDialog();
        new AppDialog.Builder(activity, ThemeColors.dialogTheme)
                .setItems(mSelections, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            AccountTracker.getInstance(activity).trackAvatarSource("camera");
                            if (!AppUtils.hasStorageAccess(activity)) {
                                activity.showToast(activity.getString(StringRes.accessDenied));
                                return;
                            }

                            // imageUri is still null if the constructor ran without storage
                            // access, so it is prepared now; a second null means it could not be
                            // built.
                            if (imageUri == null) prepareOutputUri();

                            if (imageUri == null) {
                                activity.showToast(activity.getString(StringRes.accessDenied));
                                return;
                            }

                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//动作：图像捕捉
                            takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Ensure that there's a camera activity to handle the intent
                            if (takePictureIntent.resolveActivity(activity.getPackageManager()) == null)
                                return;
                            // Create the File where the photo should go
                            File photoFile = null;
                            // If createImageFile throws, photoFile stays null and the camera is
                            // not started.
                            try {
                                photoFile = createImageFile();
                            } catch (Exception ex) {
                                // Error occurred while creating the File
                                ex.printStackTrace();
                            }
                            // Continue only if the File was successfully created
                            if (photoFile == null) return;

                            // The capture URI goes to the camera only when cropping is supported.
                            // Otherwise the camera returns a thumbnail in its "data" extra, which
                            // the 6005 handler saves.
                            Uri photoURI = AppUtils.getUriForFile(activity, activity.getPackageName() + ".xn.fileProvider", photoFile);

                            if (!DeviceUtils.isCropUnsupported(activity)) {
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            }

                            activity.startActivityForResult(takePictureIntent, 6005);
                        } else {
                            AccountTracker.getInstance(activity).trackAvatarSource("photo");
                            //校验权限
                            if (!AppUtils.hasStorageAccess(activity)) {
                                activity.showToast(activity.getString(StringRes.accessDenied));
                                return;
                            }

                            if (imageUri == null) prepareOutputUri();

                            if (imageUri == null) {
                                activity.showToast(activity.getString(StringRes.accessDenied));
                                return;
                            }


                            // Gallery path: ACTION_GET_CONTENT for any image type through a
                            // chooser; the result comes back as 6004.
                            Intent intent = new Intent();
                            /* 开启Pictures画面Type设定为image */
                            intent.setType("image/*");
                            /* 使用Intent.ACTION_GET_CONTENT这个Action */
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            activity.startActivityForResult(Intent.createChooser(intent, "Select Image "), 6004);

                        }
                    }
                })

                .setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * The listener notify the portrait is ready now.
     */
    public interface OnPortraitListener {
        /**
         * Receives imageFile once it holds the final avatar, written either by saveBitmap or by
         * the crop activity.
         */
        void onPortraitReady(File file);
    }

}
