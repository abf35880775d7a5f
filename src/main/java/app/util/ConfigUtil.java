/*
 * Keeps one parsed remote configuration in static state and serves parts of it: a splash image
 * loaded through Glide and the navigation style. initConfig fills config either from the JSON
 * stored in preferences or from a JSON string it is handed. It keeps only version 3 and sets
 * configReady to match. loadSplash and getNavicConfig read the same field and quietly do nothing
 * or return null until initConfig has kept a config, so it has to run first.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import app.recycler2.PreferenceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.transsion.theme.common.config.Config;
import com.transsion.theme.common.config.NavicBean;
import com.transsion.theme.common.config.ResultData;

public abstract class ConfigUtil {
    /**
     * Shared by all methods; null means no usable config, including one parsed with a version
     * other than 3.
     */
    private static Config config;
    /**
     * Set at the end of initConfig to config != null, so it is true only while a version 3 config
     * is held.
     */
    private static boolean configReady;
    /**
     * Only used inside initConfig, where it is reset to false before each decision.
     */
    private static boolean needsReload;

    /**
     * 启动页逻辑
     * Load splash image.
     */
    public static void loadSplash(Context context, ImageView imageView) {
        // Returns silently on null arguments or when no splash is configured, so callers need no
        // checks of their own.
        if (context == null || imageView == null) {
            return;
        }
        if (config == null || config.getSplash() == null) {
            return;
        }
        String url = config.getSplash().getUrl();
        if (!TextUtils.isEmpty(url)) {
            // Compared case-insensitively, so "GIF" also selects GIF decoding; any other type,
            // null included, loads as a still image.
            boolean isGif = "gif".equalsIgnoreCase(config.getSplash().getType());
            RequestBuilder<?> requestBuilder;
            if (isGif) {
                requestBuilder = Glide.with(context).asGif().load(url);
            } else {
                requestBuilder = Glide.with(context).load(url);
            }
            // DiskCacheStrategy.DATA stores the downloaded bytes on disk, so a later load of the
            // same URL can skip the network.
            requestBuilder.priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop()
                    .into(imageView);

        }
    }

    public static NavicBean getNavicConfig() {
        if (config != null && config.getStyle() != null) {
            return config.getStyle().getNavic();
        }
        return null;
    }

    /**
     * With hasConnection true the json argument is ignored: the copy stored under
     * "xConfig"/"configdata" is parsed, and only when nothing is loaded yet. With it false, json
     * itself is used, saved to preferences when it differs from the stored copy, and parsed when
     * it changed or nothing is loaded.
     */
    public static void initConfig(Context context, String json, boolean hasConnection) {
        if (hasConnection) {
            String configdata = (String) PreferenceUtils.getPreference(context, "xConfig", "configdata", "");
            needsReload = false;
            if (!TextUtils.isEmpty(configdata) && config == null) {
                needsReload = true;
            }

            if (needsReload) {
                try {
                    ResultData resultData = new Gson().fromJson(configdata, ResultData.class);
                    if (resultData != null) {
                        config = resultData.getConfig();
                    }
                } catch (Exception e) {
                    config = null;
                    configReady = false;
                    Log.e("ConfigUtil", "initConfig error :" + e);
                }
            }
        } else {
            // use the given config and cache it when it differs from the stored one
            if (TextUtils.isEmpty(json)) {
                // Empty json clears config but leaves the stored copy as it was, so configReady
                // ends false.
                config = null;
            } else {
                String configdata = (String) PreferenceUtils.getPreference(context, "xConfig", "configdata", "");
                Gson gson = new Gson();
                needsReload = false;
                // Example: stored A, new B saves B and parses it; stored B, new B with a config
                // already loaded parses nothing and keeps the current one.
                if (!json.equals(configdata)) {
                    PreferenceUtils.putPreference(context, "xConfig", "configdata", json);
                    needsReload = true;
                } else if (config == null) {
                    needsReload = true;
                }

                if (needsReload) {
                    try {
                        ResultData resultData = gson.fromJson(json, ResultData.class);
                        // A null parse result leaves the previous config in place.
                        if (resultData != null) {
                            config = resultData.getConfig();
                        }
                    } catch (Exception e) {
                        // The new JSON has already been written to preferences at this point, so
                        // it stays stored even though parsing failed.
                        config = null;
                        configReady = false;
                        Log.e("ConfigUtil", "initConfig error :" + e);
                    }
                }
            }
        }

        // Any other version is dropped right after parsing, so a stored config in another format
        // ends with configReady false.
        if (config != null && config.getVer() != 3) {
            config = null;
        }
        configReady = config != null;
    }

    public static boolean getConfigReady() {
        return configReady;
    }

}
