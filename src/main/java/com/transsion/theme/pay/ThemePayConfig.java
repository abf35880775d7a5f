/*
 * Static helpers that read JSON responses and build an account folder path. parseGoodIds and
 * parseThemeBeans walk data.list and keep items whose status is 0 and whose resolution matches the
 * channel ("1280*720" for channel 0, "1920*1080" for any other value). They return either goodId
 * strings or ThemeBean objects. parseOrderNo and parseOrderStatus read an order reply only when
 * its top-level status is 200, and hasValidItem checks a list for any status-0 entry. Each parser
 * catches Exception and returns an empty or default result, so malformed input does not surface as
 * an exception.
 */
package com.transsion.theme.pay;

import android.text.TextUtils;

import app.util.FileUtil;

import com.transsion.theme.theme.model.ThemeBean;

import app.apps.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources.ThemeManager;

import account.AccountManager;

public abstract class ThemePayConfig {

    /**
     * The anonymous HashMap subclass fills itself in its instance initializer; keys 404, 405 and
     * 406 all map to "IN".
     */
    private static final HashMap mccCountryMap = new HashMap<String, String>() {{
        put("639", "KE");
        put("621", "NG");
        put("602", "EG");
        put("404", "IN");
        put("405", "IN");
        put("406", "IN");
    }};

    /**
     * The list is created before the try, so if a later item throws, the ids already added are
     * still returned. When "data" is missing, dataObject is null and getJSONArray throws inside
     * the try, which gives an empty list. Example: channel 0 with
     * {"resolution":"1280*720","status":0,"goodId":15} adds "15", while channel 1 skips that item.
     */
    public static ArrayList parseGoodIds(String themes, int channel) {
        ArrayList<String> resultIds = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(themes);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONArray array = dataObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object != null) {
                    String resolution = object.optString("resolution");
                    int status = object.optInt("status");
                    if (channel == 0) {
                        if (resolution.equals("1280*720") && status == 0) {
                            // optInt gives 0 for a missing or non-numeric goodId, so such an item
                            // is added as "0".
                            resultIds.add(object.optInt("goodId") + "");
                        }
                    } else {
                        if (resolution.equals("1920*1080") && status == 0) {
                            resultIds.add(object.optInt("goodId") + "");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return resultIds;
    }

    /**
     * Filters items the same way as parseGoodIds, but each kept item becomes a ThemeBean whose
     * path comes from ThemeUtils.findXthThemePath with accountDir, name and goodId. Partial
     * results survive an exception in the same way.
     */
    public static ArrayList<ThemeBean> parseThemeBeans(String themes, int channel, String accountDir,
                                                       String currThemePath) {
        ArrayList<ThemeBean> resultIds = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(themes);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONArray array = dataObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object != null) {
                    String resolution = object.optString("resolution");
                    int status = object.optInt("status");
                    if (channel == 0) {
                        if (resolution.equals("1280*720") && status == 0) {
                            ThemeBean themeBean = new ThemeBean();
                            int themeId = object.optInt("goodId");
                            String themeName = object.optString("name");
                            themeBean.setThemeId(themeId);
                            themeBean.setName(themeName);
                            themeBean.setPath(ThemeUtils.findXthThemePath(accountDir, themeName, themeId));
                            themeBean.setThumbnail(object.optString("thumbnailPath"));
                            // The bean is marked as in use when currThemePath contains the Base64
                            // form of its file name as a substring. An empty currThemePath or an
                            // empty encoded name leaves the bean unmarked.
                            String encrypName = FileUtil.base64Encode(ThemeUtils
                                    .getFileName(themeBean.getPath()));
                            if (!TextUtils.isEmpty(currThemePath) && !TextUtils.isEmpty(encrypName) && currThemePath
                                    .contains(encrypName)) {
                                themeBean.setUsing(true);
                            }
                            resultIds.add(themeBean);
                        }
                    } else {
                        // This branch repeats the one above with only the resolution changed, so
                        // any edit to bean building must be made in both.
                        if (resolution.equals("1920*1080") && status == 0) {
                            ThemeBean themeBean = new ThemeBean();
                            int themeId = object.optInt("goodId");
                            String themeName = object.optString("name");
                            themeBean.setThemeId(themeId);
                            themeBean.setName(themeName);
                            themeBean.setPath(ThemeUtils.findXthThemePath(accountDir, themeName, themeId));
                            themeBean.setThumbnail(object.optString("thumbnailPath"));
                            String encrypName = FileUtil.base64Encode(ThemeUtils
                                    .getFileName(themeBean.getPath()));
                            if (!TextUtils.isEmpty(currThemePath) && !TextUtils.isEmpty(encrypName) && currThemePath
                                    .contains(encrypName)) {
                                themeBean.setUsing(true);
                            }
                            resultIds.add(themeBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return resultIds;
    }

    /**
     * optString returns "" when orderNo is absent, and a missing data object throws inside the
     * try, so every failure path yields "" rather than null.
     */
    public static String parseOrderNo(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.optInt("status") == 200) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                return dataObject.optString("orderNo");
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the order status from the "data" object, or -2 if the response is empty,
     * unparsable or its status is not 200.
     */
    public static int parseOrderStatus(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.optInt("status") == 200) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // A data object without its own status gives 0 here, which is distinct from
                    // the -2 fallback.
                    return dataObject.optInt("status");
                }
            }
        } catch (Exception e) {
        }
        return -2;
    }

    /**
     * Returns true if any item in the theme list has status 0.
     */
    public static boolean hasValidItem(String themes) {
        try {
            if (!TextUtils.isEmpty(themes)) {
                JSONObject jsonObject = new JSONObject(themes);
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // Unlike the parse methods, this does not check resolution, so an item of any
                // resolution with status 0 counts; the loop returns at the first match without
                // parsing later items.
                JSONArray array = dataObject.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object != null) {
                        int status = object.optInt("status");
                        if (status == 0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Joins the theme directory, a separator and "." followed by the account's open id, so "/t"
     * and "abc" give "/t/.abc". The folder is created when the path does not exist, and the path
     * is returned either way.
     */
    public static String getOrCreateAccountDir() {
        String btPath = ThemeUtils.getThemeDir(ThemeManager.getContext()) + File.separator + "." + AccountManager
                .getInstance().getProfile().accountOpenId;
        if (!FileUtil.isPathExisting(btPath)) {
            FileUtil.createDirectory(btPath);
        }
        return btPath;
    }

}
