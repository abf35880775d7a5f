package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import config.UrlConfig;

/**
 * Device and branding helpers of the account screens. A brand that names the account its own way
 * sets accountName; the texts then show that name instead of DEFAULT_ACCOUNT_NAME.
 */
public abstract class AppUtils {
    public static final String DEFAULT_ACCOUNT_NAME = "Account";

    /**
     * Whether the brand agreement is already covered; when false, login records it as agreed.
     */
    public static boolean brandFlag;
    public static String accountName = "";
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getAccountName() {
        return accountName;
    }

    /**
     * The text with the brand's account name in place of the default one.
     */
    public static String format(String text) {
        return text == null || TextUtils.isEmpty(accountName) ? text : text.replace(DEFAULT_ACCOUNT_NAME, accountName);
    }

    public static String formatText(String text) {
        return format(text);
    }

    public static String formatHtml(String text) {
        return format(text);
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(format(html), Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The account server's page of the named terms.
     */
    public static String buildUrl(String name) {
        return UrlConfig.getBaseUrl() + "/auth-page/policy?name=" + Uri.encode(name);
    }

    public static String normalizeUrl(String name) {
        return buildUrl(name);
    }

    /**
     * The device brand, sent as linked_bd.
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getLinkedBd() {
        return getBrand();
    }

    public static String getBuildId() {
        return getBrand();
    }

    public static String getBundleId() {
        return getBrand();
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Large screens show the short privacy titles.
     */
    public static boolean isSupported(Context context) {
        return isTablet(context);
    }

    public static boolean hasStorageAccess(Activity activity) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * This app's page in the system settings, where permissions are granted.
     */
    public static Intent getSettingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
    }
}
