/*
 * Decides whether an external font app can be used, and opens it. checkFontSupport probes
 * candidate font packages in a fixed order and checks each one's signing certificate through
 * SignatureUtils. It writes the outcome into FontState's static fields: package name, font-tab,
 * online-view, version, language and overall support. isFontSupported runs that probe once until
 * resetFontCheck clears the checked flag, while several query methods read the fields without
 * probing, so their answers rely on an earlier probe. openFontActivity and the smaller launch
 * helpers build intents for the chosen package and swallow or fall back on launch errors.
 */
package app.font;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.config.FontState;

import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import java.util.Locale;

import app.resources.StringRes;

import app.recycler2.ThemeDialog;
import app.recycler2.ToastUtils;

import app.discovery.DiscoveryConfigHelper;

public abstract class FontUtils {

    /** SHA1 of the signing certificate accepted for the font app, whose code is loaded. */
    public static final String FONT_APP_SHA1 = "4819d1569bd064ad339461737932fb761c1be177";

    /**
     * The download action sits on the negative button and calls openStoreListing; the positive
     * button gets no listener.
     */
    public static ThemeDialog buildFontDialog(Context context) {
        return new ThemeDialog.Builder(context).setMessageRes(StringRes.fontDialogMessage).setNegativeButton(StringRes.fontDialogDownload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FontUtils.openStoreListing(context);
            }
        }).setPositiveButton(StringRes.fontDialogCancel, null).create();
    }

    public static void checkFontSupport(Context context) {
        if (DebugConfig.debugEnabled) {
            Log.d("FontUtils", "checkFontSupport start");
        }
        // These flags are cleared first so that nothing from an earlier probe survives; every
        // branch below sets pkgName, and fontSupported is always overwritten at the end.
        FontState.onlineView = false;
        FontState.versionSupported = false;
        FontState.fontAppFound = false;
        // The first candidate counts only when its signing certificate's SHA-1 digest equals
        // FONT_APP_SHA1.
        if (AppEnvironment.isPackageInstalled(context, "com.transsion.magicfont") &&
                SignatureUtils.verifySignature(context, "com.transsion.magicfont", "SHA1", FONT_APP_SHA1)) {
            FontState.pkgName = "com.transsion.magicfont";
            FontState.fontTab = getFontTabSupport(context, FontState.pkgName);
            // Either way fontTab ends false in this branch. A true "theme_font_tab" resource makes
            // online view follow AppFlags (on when enableFeatureN is false); otherwise online view
            // is on unconditionally.
            if (FontState.fontTab) {
                FontState.fontTab = false;
                FontState.onlineView = !AppFlags.enableFeatureN;
            } else {
                FontState.onlineView = true;
            }
            FontState.fontAppFound = true;
        } else if (AppEnvironment.isPackageInstalled(context, "com.ekesoo.lovelyhifonts") &&
                SignatureUtils.verifySignature(context, "com.ekesoo.lovelyhifonts", "SHA1", null)) {
            FontState.pkgName = "com.ekesoo.lovelyhifonts";
            FontState.fontAppFound = true;
            String versionName = AppEnvironment.getPackageVersionName(context, "com.ekesoo.lovelyhifonts");
            if (versionName != null) {
                // The version is split on dots, and the major part must be numeric or parseInt
                // throws.
                String[] versionNameArray = versionName.split("\\.");
                if (Integer.parseInt(versionNameArray[0]) >= 10) {
                    // The third part keeps only the digits before its first non-digit. For
                    // example, "10.2.7-beta" gives "7", which is below 11 and marks the version
                    // supported, while "10.0.12" gives 12 and turns on online view instead.
                    String third = versionNameArray.length < 3 ? "" : versionNameArray[2].replaceAll("\\D.*", "");
                    if (third.isEmpty() || Integer.parseInt(third) < 11) {
                        FontState.versionSupported = true;
                    } else {
                        FontState.onlineView = true;
                    }
                } else {
                    setFontSupportedFlag(false);
                }
            }
        } else if (AppEnvironment.isPackageInstalled(context, "com.mephone.fonts") &&
                SignatureUtils.verifySignature(context, "com.mephone.fonts", "SHA1", null)) {
            FontState.pkgName = "com.mephone.fonts";
            FontState.fontAppFound = true;
            String versionName = AppEnvironment.getPackageVersionName(context, "com.mephone.fonts");
            if (versionName != null) {
                if (Integer.parseInt(versionName.split("\\.")[0]) >= 10) {
                    FontState.versionSupported = true;
                } else {
                    setFontSupportedFlag(false);
                }
            }
        } else if (!AppEnvironment.isPackageInstalled(context, "com.ekesoo.font") || !SignatureUtils.verifySignature(context, "com.ekesoo.font", "SHA1", null)) {
            FontState.fontAppFound = false;
            FontState.fontTab = false;
            FontState.pkgName = "com.transsion.magicfont";
        } else {
            FontState.pkgName = "com.ekesoo.font";
            FontState.fontAppFound = true;
            String versionName = AppEnvironment.getPackageVersionName(context, "com.ekesoo.font");
            if (versionName != null) {
                if (Integer.parseInt(versionName.split("\\.")[0]) >= 10) {
                    FontState.versionSupported = true;
                } else {
                    setFontSupportedFlag(false);
                }
            }
        }
        // The language check reads the chosen package's resources. Overall support is then taken
        // from the language result alone, replacing any value set in the branches above.
        setLanguageSupported(context, FontState.pkgName);
        setFontSupportedFlag(FontState.languageSupported);
        if (DebugConfig.debugEnabled) {
            Log.d("FontUtils", "checkFontSupport end");
        }
    }

    public static String getFontPkgName(Context context) {
        // The name is filled in lazily only when it is empty and the first candidate is installed
        // with a matching certificate; otherwise the stored value, possibly empty, is returned.
        if (TextUtils.isEmpty(FontState.pkgName) && AppEnvironment.isPackageInstalled(context, "com.transsion.magicfont")) {
            boolean signature = SignatureUtils.verifySignature(context, "com.transsion.magicfont", "SHA1", FONT_APP_SHA1);
            Log.d("FontUtils", "getFontPkgName: signature = " + signature);
            if (signature) {
                FontState.pkgName = "com.transsion.magicfont";
            }
        }
        return FontState.pkgName;
    }

    private static boolean getFontTabSupport(Context context, String pkgName) {
        try {
            // CONTEXT_IGNORE_SECURITY lets this app read another package's resources. An
            // identifier of 0 means the resource is absent, and a missing package throws; both
            // yield false.
            Resources resources = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY).getResources();
            int resId = resources.getIdentifier("theme_font_tab", "bool", pkgName);
            if (resId != 0) {
                return resources.getBoolean(resId);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("FontUtils", "getFontTabSupport error:" + e);
            }
        }
        return false;
    }

    public static boolean isOnlineFontEnabled() {
        // Online fonts need all three conditions: online view chosen, no font tab, and the device
        // language listed by the font app.
        return FontState.onlineView && !FontState.fontTab && FontState.languageSupported;
    }

    public static boolean isFontSupported(Context context) {
        // The flag is set before probing, so if checkFontSupport throws, no re-probe happens until
        // resetFontCheck, and the previous fontSupported value is returned.
        if (!FontState.checked) {
            FontState.checked = true;
            checkFontSupport(context);
        }
        return FontState.fontSupported;
    }

    public static boolean canUseFont(Context context) {
        return isFontSupported(context) && DiscoveryConfigHelper.isOnlineFontDefault(context);
    }

    public static boolean isMagicFontInstalled(Context context) {
        return FontState.fontTab && AppEnvironment.isPackageInstalled(context, FontState.pkgName);
    }

    public static boolean isFontAvailable(Context context) {
        return isFontSupported(context) && DiscoveryConfigHelper.isFontDefault(context) && FontState.fontAppFound;
    }

    public static boolean isFontTabSupported() {
        return FontState.versionSupported;
    }

    public static boolean isMagicFontFlagSet() {
        return FontState.fontTab;
    }

    /**
     * A VIEW intent opens the store page for the first candidate package; failures such as no
     * handler are ignored.
     */
    public static void openStoreListing(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.transsion.magicfont&referrer=utm_source%3DTheme_found"));
            intent.addFlags(268468224);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The result comes back to the activity's onActivityResult with request code 1111; a launch
     * failure is only logged.
     */
    public static void startPermissionActivity(Activity context) {
        try {
            Intent intent = new Intent();
            intent.setAction("ACTION_TOPERMISSIONS_FONT");
            context.startActivityForResult(intent, 1111);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("FontUtils", "refreshFontOnlineView error =" + e);
            }
        }
    }

    /**
     * The next isFontSupported call will run checkFontSupport again.
     */
    public static void resetFontCheck() {
        FontState.checked = false;
    }

    public static void setFontSupportedFlag(boolean isSupported) {
        FontState.fontSupported = isSupported;
    }

    private static void setLanguageSupported(Context context, String pkgName) {
        try {
            // The locale language is a bare code such as "en" and is compared exactly, so an array
            // entry "en-US" would not match "en".
            String language = Locale.getDefault().getLanguage();
            Resources resources = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY).getResources();
            int resId = resources.getIdentifier("support_font_languages", "array", pkgName);
            Log.d("FontUtils", "setIsFontSupportedLanguage pkgName = " + pkgName + ", language = " + language);
            if (resId != 0) {
                String[] names = resources.getStringArray(resId);
                if (names.length > 0) {
                    for (int i = 0; i < names.length; i++) {
                        if (names[i] != null && names[i].equals(language)) {
                            Log.d("FontUtils", "setIsFontSupportedLanguage names[i] = " + names[i]);
                            FontState.languageSupported = true;
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("FontUtils", "setIsFontSupportedLanguage error:" + e);
            }
        }
        // Reached when there is no match, no "support_font_languages" array, or any error.
        FontState.languageSupported = false;
    }

    /**
     * Returns 2 when no package name is known or it is not installed, and 1 when the app is
     * disabled (after showing a toast). It returns 0 otherwise, even if every launch attempt
     * failed.
     */
    public static int openFontActivity(Context context, boolean isOnlineView) {
        String actionOnline;
        PackageManager pm = ThemeUtilities.getAppPackageManager(context);
        String pkgName = getFontPkgName(context);
        if (TextUtils.isEmpty(pkgName) || !AppEnvironment.isPackageInstalled(context, pkgName)) {
            return 2;
        }
        int state = pm.getApplicationEnabledSetting(pkgName);
        if (DebugConfig.debugEnabled) {
            Log.d("FontUtils", "state =" + state);
        }
        // Only the default and enabled states count as launchable; any disabled state stops here.
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            ToastUtils.showToastDuration(StringRes.fontAppDisabled);
            return 1;
        } else {
            try {
                Intent intent = new Intent();
                // With online fonts enabled, the activity class is addressed directly; with the
                // font-tab flag, the package plus an action is used instead.
                if (isOnlineFontEnabled()) {
                    if (isOnlineView) {
                        actionOnline = "com.iekie.lovelyfonts.fonts.activity.OnlineViewActivity";
                    } else {
                        actionOnline = "com.iekie.lovelyfonts.fonts.activity.LocalViewActivity";
                    }
                    intent.setComponent(new ComponentName(pkgName, actionOnline));
                } else if (isMagicFontFlagSet()) {
                    intent.setPackage(pkgName);
                    if (isOnlineView) {
                        actionOnline = "com.transsion.magicfont.ACTION_ONLINE_FONT";
                    } else {
                        actionOnline = "com.transsion.magicfont.ACTION_LOCAL_FONT";
                    }
                    intent.setAction(actionOnline);
                } else {
                    if (!isOnlineView) {
                        intent.setAction("com.transsion.magicfont.ACTION_LOCAL_FONT");
                    }
                }
                intent.addFlags(268468224);
                context.startActivity(intent);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.d("FontUtils", "startFontActivity Error =" + e);
                }
                // The retry happens only on the online-font path: it swaps the explicit class for
                // the package-plus-action form.
                try {
                    if (isOnlineFontEnabled()) {
                        Intent newIntent = new Intent();
                        newIntent.setPackage(pkgName);
                        if (isOnlineView)
                            newIntent.setAction("com.transsion.magicfont.ACTION_ONLINE_FONT");
                        else
                            newIntent.setAction("com.transsion.magicfont.ACTION_LOCAL_FONT");
                        newIntent.addFlags(268468224);
                        context.startActivity(newIntent);
                    }
                } catch (Exception e1) {
                    if (DebugConfig.debugEnabled) {
                        Log.d("FontUtils", "start new Font Error =" + e1);
                    }
                }
            }
            return 0;
        }
    }

    public static void openFontNotification(Context context, int fontId) {
        try {
            // The font id travels as the "fontId" extra; if no activity accepts the intent, the
            // store listing is opened instead.
            Intent intent = new Intent("ACTION_TOFCMNOTYFICATION_FONT");
            intent.putExtra("fontId", fontId);
            intent.addFlags(268468224);
            context.startActivity(intent);
        } catch (Exception e) {
            openStoreListing(context);
        }
    }

    public static void startMagicFontOnlineList(Context context) {
        try {
            // The intent names no package, so any app declaring this action may receive it;
            // failures are only logged.
            Intent intent = new Intent("com.transsion.magicfont.ACTION_ONLINE_FONT");
            intent.addFlags(268468224);
            context.startActivity(intent);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d("FontUtils", "startMagicFontOnlineList Error =" + e);
            }
        }
    }
}
