/*
 * Keeps one recommendation config, stored as JSON in shared preferences, and decides when to open
 * BriroNexActivity for it. saveConfig stores new JSON, clears the ready and click flags, and
 * re-parses it. loadConfig parses the stored JSON into a static bean only while that bean is null,
 * and every getter reads that bean. openBriroNex checks the click flag, the enable switch and the
 * image size. If the image is not yet preloaded or a URL is empty, it starts a Glide preload whose
 * success sets imageReady, and a later call then launches the activity.
 */
package app.brironex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.gson.Gson;
import com.transsion.theme.brironex.BriroNexActivity;
import com.transsion.theme.mainrec.bean.MainRecBean;

import app.recycler2.PreferenceUtils;

import com.bumptech.glide.request.target.Target;

public abstract class BriroNexHelper {

    /**
     * Parsed config read by every static getter; it is null until stored JSON parses, and
     * saveConfig replaces it (or nulls it on a parse error).
     */
    private static MainRecBean briroNexBean;
    /**
     * Set true only by the preload success callback and reset by saveConfig; it gates both
     * loadImage and the activity launch.
     */
    private static boolean imageReady;
    static void setImageReady(boolean ready) {
        imageReady = ready;
    }

    /**
     * Draws only after a successful preload of the same URL, with the same DATA disk strategy, so
     * the preloaded source bytes can be reused; the image is a center-cropped square of
     * getImageSize pixels.
     */
    public static void loadImage(Context context, final ImageView imageView, String str) {
        if (!isImageReady() || context == null || imageView == null || TextUtils.isEmpty(str)) {
            return;
        }
        int imageSize = getImageSize(context);
        Glide.with(context).load(str).priority(Priority.HIGH).override(imageSize, imageSize).dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().into(imageView);
    }

    /**
     * Chooses the image URL from the sub-object matching type ("link", "topic" or "tdetail"). An
     * unknown type or missing sub-object gives "", a null URL from the bean is returned as null,
     * and any other value is trimmed.
     */
    public static String getImgUrl(Context context) {
        loadConfig(context);
        String str = "";
        if (briroNexBean != null) {
            String type = briroNexBean.getType();
            if ("link".equals(type) && briroNexBean.getLink() != null) {
                str = briroNexBean.getLink().getImgUrl();
            } else if ("topic".equals(type) && briroNexBean.getTopic() != null) {
                str = briroNexBean.getTopic().getImgUrl();
            } else if ("tdetail".equals(type) && briroNexBean.getTdetail() != null) {
                str = briroNexBean.getTdetail().getImgUrl();
            }
        }
        return !TextUtils.isEmpty(str) ? str.trim() : str;
    }

    /**
     * Uses the same type dispatch as getImgUrl, except that "tdetail" takes the FHD URL when the
     * density level is 1 and the HD URL for any other level.
     */
    public static String getJumpUrl(Context context) {
        loadConfig(context);
        String str = "";
        if (briroNexBean != null) {
            String type = briroNexBean.getType();
            if ("link".equals(type) && briroNexBean.getLink() != null) {
                str = briroNexBean.getLink().getJumpUrl();
            } else if ("topic".equals(type) && briroNexBean.getTopic() != null) {
                str = briroNexBean.getTopic().getJumpUrl();
            } else if ("tdetail".equals(type) && briroNexBean.getTdetail() != null) {
                if (1 == AppEnvironment.getDensityLevel(context)) {
                    str = briroNexBean.getTdetail().getFhdUrl();
                } else {
                    str = briroNexBean.getTdetail().getHdUrl();
                }
            }
        }
        return !TextUtils.isEmpty(str) ? str.trim() : str;
    }

    public static int getImageSize(Context context) {
        loadConfig(context);
        if (briroNexBean != null) {
            int size = briroNexBean.getSize();
            // Size is in dp; a missing or non-positive size yields 0, which openBriroNex treats as
            // "do not show".
            if (size > 0) {
                return ThemeUtilities.dpToPx(context, size);
            }
        }
        return 0;
    }

    /**
     * Gives "" when no config is loaded, and passes through whatever type the bean holds, which
     * can be null.
     */
    public static String getType(Context context) {
        loadConfig(context);
        String str = "";
        if (briroNexBean != null) {
            str = briroNexBean.getType();
        }
        return str;
    }

    /**
     * Once a bean exists this returns at once; while it is null, each call re-reads
     * "main_rec_cfg", so an empty or unparseable value is tried again on every call. A parse error
     * leaves the bean null and is logged only when debugging is on.
     */
    private static void loadConfig(Context context) {
        if (briroNexBean != null) {
            return;
        }
        String str = (String) PreferenceUtils.getPreference(context, "xTheme_pref", "main_rec_cfg", "");
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            briroNexBean = new Gson().fromJson(str, MainRecBean.class);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                android.util.Log.e("BriroNexHelper", "BriroNexHelper :" + e);
            }
        }
    }

    public static boolean isImageReady() {
        return imageReady;
    }

    /**
     * Disabled when no config is loaded; enabled only when the config's s field equals 1.
     */
    public static boolean isEnabled(Context context) {
        loadConfig(context);
        return briroNexBean != null && briroNexBean.getS() == 1;
    }

    /**
     * Fetches the URL into Glide's disk cache as a square of getImageSize pixels, without a view.
     * Success sets imageReady through handleResourceReady, and an exception thrown while building
     * the request is caught and only logged.
     */
    public static void preloadImage(Context context, String str) {
        // Skipped once ready, so repeated openBriroNex calls start no more loads after the first
        // success.
        if (imageReady || TextUtils.isEmpty(str) || context == null) {
            return;
        }
        try {
            int imageSize = getImageSize(context);
            Glide.with(context).load(str).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().listener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, Target imageRequestTarget, DataSource dataSource, boolean isFirstResource) {

                    // Glide's load() without asBitmap produces a Drawable, which makes this cast
                    // hold.
                    return handleResourceReady((Drawable) resource, model, imageRequestTarget, dataSource, isFirstResource);
                }

                @Override
                public boolean onLoadFailed(GlideException glideException, Object model, Target target, boolean isFirstResource) {
                    if (DebugConfig.debugEnabled) {
                        android.util.Log.e("BriroNexHelper", "optBriroNexImage listener error = " + glideException);
                    }
                    // Returning false leaves Glide's normal failure handling in place; imageReady
                    // stays false, so a later openBriroNex retries.
                    return false;
                }

                // Marks the image ready; returning false lets Glide deliver the resource to the
                // preload target as usual.
                public boolean handleResourceReady(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    if (DebugConfig.debugEnabled) {
                        android.util.Log.d("BriroNexHelper", "optBriroNexImage OK");
                    }
                    setImageReady(true);
                    return false;
                }
            }).preload(imageSize, imageSize);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                android.util.Log.e("BriroNexHelper", "optConfigSplash error = " + e);
            }
        }
    }

    /**
     * While this flag is true, openBriroNex returns without doing anything.
     */
    public static void setClickRecorded(Context context, boolean clicked) {
        PreferenceUtils.putPreference(context, "xTheme_pref", "main_rec_click", clicked);
    }

    /**
     * A null string, or one equal to the stored JSON, changes nothing, so resending the same
     * config keeps both flags. A new string clears the ready and click flags before it is stored,
     * so its image must be preloaded again and can be shown again. A parse failure nulls the bean
     * but keeps the string stored.
     */
    public static void saveConfig(Context context, String str) {
        if (str == null) {
            return;
        }
        if (str.equals((String) PreferenceUtils.getPreference(context, "xTheme_pref", "main_rec_cfg", ""))) {
            return;
        }
        imageReady = false;
        setClickRecorded(context, false);
        PreferenceUtils.putPreference(context, "xTheme_pref", "main_rec_cfg", str);

        try {
            briroNexBean = new Gson().fromJson(str, MainRecBean.class);
        } catch (Exception e) {
            briroNexBean = null;
            if (DebugConfig.debugEnabled) {
                android.util.Log.e("BriroNexHelper", "saveBriroNexConfig :" + e);
            }
        }
    }

    /**
     * The click flag is checked first. isEnabled then loads the config, which the later getters
     * reuse. A zero size from getImageSize stops everything here.
     */
    public static void openBriroNex(Context context) {
        if (context != null && !((Boolean) PreferenceUtils.getPreference(context, "xTheme_pref", "main_rec_click", Boolean.FALSE)).booleanValue() && isEnabled(context) && getImageSize(context) > 0) {
            String imgUrl = getImgUrl(context);
            String jumpUrl = getJumpUrl(context);
            // This path only preloads; it does nothing further if imgUrl is empty, because
            // preloadImage returns early on an empty URL.
            if (!isImageReady() || TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(jumpUrl)) {
                preloadImage(context, getImgUrl(context));
                return;
            }
            // The activity receives the type, image URL and jump URL as the extras "type",
            // "imageUrl" and "jumpUrl".
            Intent intent = new Intent(context, BriroNexActivity.class);
            intent.putExtra("type", getType(context));
            intent.putExtra("imageUrl", imgUrl);
            intent.putExtra("jumpUrl", jumpUrl);
            context.startActivity(intent);
        }
    }
}
