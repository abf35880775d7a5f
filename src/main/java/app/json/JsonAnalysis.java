/*
 * Turns server JSON response strings into ThemeInfo, WallpaperModel, ConfigValues and
 * ReaderSettings objects, or into single values such as an md5, a status code or a long. Every
 * method is static and stands alone: it takes the raw response text and, except parseStatus, reads
 * its payload from the top-level "data" key. Errors are caught inside each method, with
 * parseKeywords catching only JSONException. Callers then get an empty object or list, "", 0 or -1
 * instead of an exception, and list parsers keep the items built before the failure.
 */
package app.json;

import android.text.TextUtils;
import android.util.Log;

import app.util.DebugConfig;

import com.transsion.theme.wallpaper.model.WallpaperModel;

import app.apps.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.state.ConfigValues;
import app.state.ReaderSettings;

/**
 * 获取json数据
 */
public abstract class JsonAnalysis {


    /**
     * 获取主题详情
     * @param data
     * @return
     */
    public static ThemeInfo parseThemeDetail(String data) {
        // A null or malformed input yields an empty ThemeInfo, never null, so callers must check
        // fields rather than the reference.
        ThemeInfo item = new ThemeInfo();
        JSONObject obj = null;
        if (data != null) {
            try {
                obj = new JSONObject(data);
                // getJSONObject throws when "data" is missing or not an object, so the catch
                // returns an item with no fields set.
                obj = obj.getJSONObject("data");
                // The opt getters give 0 or "" for absent keys, so a missing field silently
                // becomes zero or empty here instead of aborting the parse.
                item.setSize(obj.optLong("size"));
                item.setMd5(obj.optString("md5"));
                item.setAuthorName(obj.optString("author"));
                item.setDownloadCount(obj.optInt("downloadCount"));
                item.setPraiseCount(obj.optInt("praiseCount"));
                item.setResourceVersion(obj.optInt("resourceVersion"));//主题版本
                item.setResourceUuid(obj.optString("resourceUuid"));//主题资源uuid
                item.setCategory(obj.optString("category"));
                //主题分类名称
                item.setCategoryName(obj.optString("categoryName"));
                item.setModuleCode(obj.optString("moduleCode"));

                String intro;
                intro = obj.optString("description");
                // An empty description is skipped, so intro keeps its ThemeInfo default rather
                // than being overwritten with "".
                if (!TextUtils.isEmpty(intro)) {
                    item.setIntro(intro.trim());
                }


                item.setTitle(obj.optString("name"));
                // The download URL comes from "flUrl" here, whereas parseDetail reads "filePath".
                item.setFileUrl(obj.optString("flUrl"));


                double price;
                double promotionPrice;
                String currency;

                // The cover URL is only touched when the key exists, leaving the ThemeInfo default
                // otherwise.
                if (obj.has("cvURL")) {
                    item.setCoverUrl(obj.optString("cvURL"));
                }

                // Price, promotion price and currency are read only when "isFree" is present and
                // equals 0; otherwise the paid flag and price stay at their ThemeInfo defaults.
                if (obj.has("isFree") && obj.optInt("isFree") == 0) {
                    //付费主题的价格信息
                    if (obj.has("price")) {
                        // optDouble converts numeric strings and yields NaN for anything else. For
                        // example, 1.99 or "1.99" marks the theme paid at 1.99, while "abc" marks
                        // it not paid and leaves the price unset.
                        price = obj.optDouble("price");
                        if (Double.isNaN(price)) {//Double.isNaN(d)若d是NaN（无效数字）返回true，否则返回false
                            item.setPaid(false);
                        } else {
                            item.setPaid(true);
                            item.setPrice(price);
                        }
                    }

                    if (obj.has("promotionPrice")) {
                        // A non-numeric promotion price leaves the rating field at its default.
                        promotionPrice = obj.optDouble("promotionPrice");
                        if (!Double.isNaN(promotionPrice)) {
                            item.setRating(promotionPrice);//促销价
                        }
                    }


                    if (obj.has("currency")) {
                        currency = obj.optString("currency");
                        item.setSubtitle(currency);//货币单位<货币名称>
                    }
                }

                ArrayList<String> pics = new ArrayList<String>();
                // getJSONArray throws if "dtURL" is missing or not an array. The catch then skips
                // pictures and tags, but the fields already set above stay on the returned item.
                JSONArray picsUrl = obj.getJSONArray("dtURL");
                for (int i = 0; i < picsUrl.length(); i++) {
                    pics.add(picsUrl.optString(i));
                }
                item.setPictures(pics);

                ArrayList<String> tags = new ArrayList<String>();
                // A missing "tag" array is caught after pictures were set, so the item keeps its
                // pictures but has no tags.
                JSONArray tagsUrl = obj.getJSONArray("tag");
                for (int i = 0; i < tagsUrl.length(); i++) {
                    tags.add(tagsUrl.optString(i));
                }
                item.setTags(tags);

            } catch (Exception e) {
                // Errors are logged only when debug output is enabled; otherwise they are
                // swallowed.
                if (DebugConfig.debugEnabled) {
                    Log.d("JsonAnalysis", "getJsonThemeDetail error=" + e);
                }
            }
        }
        return item;
    }

    /**
     * 获取MD5
     */
    public static String parseMd5(String data) {
        if (data != null) {
            try {
                JSONObject obj = new JSONObject(data);
                obj = obj.getJSONObject("data");
                // Returns "" both when "md5" is absent and, below, when the input is null or
                // malformed, so an empty result cannot tell these cases apart.
                return obj.optString("md5");
            } catch (Exception ignore) {

            }
        }
        return "";
    }

    /**
     * 解析{@param data}中的一个长整型
     */
    public static long parseDataLong(String data)
    {
        if(!TextUtils.isEmpty(data))
        {
            try {
                JSONObject obj = new JSONObject(data);
                // The value is only read when "status" is exactly 200. A missing or non-integer
                // status throws into the catch and returns 0.
                if(obj.getInt("status") == 200)
                {
                    // optString renders a JSON number as text, e.g. {"status":200,"data":42} gives
                    // "42", which parses to 42L. Text such as "abc" makes parseLong throw, and the
                    // method returns 0.
                    String count = obj.optString("data");
                    if(count != null)
                    {
                        return Long.parseLong(count);
                    }
                }
            } catch (Exception e)
            {

            }

        }
        return 0;
    }

    /**
     * 获取壁纸关键词
     */
    public static ArrayList parseKeywords(String data) {
        // A raw ArrayList is returned, so callers must cast its elements to String themselves.
        ArrayList<String> arrayList = new ArrayList<String>();
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
            JSONArray jsonArray;
            jsonArray = obj.getJSONArray("data");
            for (int j = 0; j < jsonArray.length(); j++) {
                // A non-object element throws JSONException, which ends the loop and keeps only
                // the keywords collected so far.
                obj = jsonArray.getJSONObject(j);
                if (obj != null) {
                    arrayList.add(obj.optString("keyWord"));
                }
            }
        } catch (JSONException ex) {

        }
        return arrayList;
    }

    /**
     * 获取状态码
     */
    public static int parseStatus(String data) {
        // -1 is returned for empty or malformed input, or when "status" is missing or not an
        // integer.
        int result = -1;
        try{
            if (!TextUtils.isEmpty(data)) {
                JSONObject rootObject = new JSONObject(data);
                result = rootObject.getInt("status");
            }
        }catch(Exception e){
        }

        return result;
    }

    /**
     * 获取详情
     */
    public static ThemeInfo parseDetail(String data) {
        // Unlike parseThemeDetail, this reads "filePath" and "detailImgPath". It stores the
        // description untrimmed, even when empty, and reads no price, cover or tag data.
        ThemeInfo item = new ThemeInfo();
        JSONObject obj = null;
        if (data != null) {
            try {
                obj = new JSONObject(data);
                obj = obj.getJSONObject("data");

                item.setSize(obj.optLong("size"));

                item.setMd5(obj.optString("md5"));
                item.setAuthorName(obj.optString("author"));
                item.setDownloadCount(obj.optInt("downloadCount"));
                item.setPraiseCount(obj.optInt("praiseCount"));
                item.setModuleCode(obj.optString("moduleCode"));
                item.setIntro(obj.optString("description"));
                item.setTitle(obj.optString("name"));
                item.setFileUrl(obj.optString("filePath"));

                ArrayList<String> pics = new ArrayList<String>();
                // If "detailImgPath" is missing the catch leaves pictures unset, but the scalar
                // fields above are kept.
                JSONArray jsArray = obj.getJSONArray("detailImgPath");
                for (int i = 0; i < jsArray.length(); i++) {
                    pics.add(jsArray.optString(i));
                }
                item.setPictures(pics);
            } catch (Exception e) {
            }
        }
        return item;
    }

    /**
     * 解析壁纸
     */
    public static ArrayList parseWallpapers(String data, int con, int pageSize) {
        // con is a wallpaper id to leave out of the result, and pageSize caps how many are
        // returned.
        int id;
        ArrayList<WallpaperModel> list = new ArrayList<WallpaperModel>();
        try {
            JSONObject mJsonObject = new JSONObject(data);
            JSONArray mJsonArray = mJsonObject.getJSONObject("data").getJSONArray("wallpaperList");
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mJsonTemp = mJsonArray.getJSONObject(i);
                id = mJsonTemp.optInt("id");
                // For example, with con=5, pageSize=2 and ids [5,7,9,11], id 5 is skipped, 7 and 9
                // are added, and the loop stops before 11.
                if (con == id)
                    continue;
                WallpaperModel info = new WallpaperModel();
                info.setWallpaperId(id);
                info.setWallpaperUrl(mJsonTemp.optString("coverImgPath"));


                info.setWpThumbnailUrl(mJsonTemp.optString("thumbnailPath"));
                // md5, author, tags and type are only set when their keys exist, so absent keys
                // keep the WallpaperModel defaults.
                if (mJsonTemp.has("md5")) {
                    info.setWallpaperMd5(mJsonTemp.optString("md5"));
                }
                if (mJsonTemp.has("author")) {
                    info.setAuthor(mJsonTemp.optString("author"));
                }
                if (mJsonTemp.has("tag")) {
                    List<String> tag = new ArrayList<>();
                    JSONArray mJsonArrayTag = mJsonTemp.getJSONArray("tag");
                    for (int j = 0; j < mJsonArrayTag.length(); j++) {
                        String tagStr = mJsonArrayTag.optString(j);
                        // Empty tag strings are dropped, so the tag list can be shorter than the
                        // JSON array.
                        if(!TextUtils.isEmpty(tagStr))
                        {
                            tag.add(tagStr);
                        }
                    }
                    info.setWallpaperTag(tag);
                }

                if (mJsonTemp.has("type")) {
                    info.setWallpaperSort(mJsonTemp.optString("type"));
                }
                list.add(info);
                // The check runs only after an add, so a pageSize of 0 or below never matches and
                // the whole array is returned.
                if (list.size() == pageSize) break;
            }
        } catch (Exception e) {
            // A malformed element or missing "wallpaperList" stops parsing; wallpapers already
            // added are still returned.
            if (DebugConfig.debugEnabled) {
                Log.e("JsonAnalysis", "getJsonNormalWallpapers error=" + e);
            }
        }
        return list;
    }






    /**
     * 解析服务器返回的json数据
     */
    public static ArrayList parseTypeList(String data) {
        ArrayList<ConfigValues> arrayList = new ArrayList<ConfigValues>();
        JSONObject obj = null;
        JSONArray jsonArray;
        try {
            obj = new JSONObject(data);
            jsonArray = obj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                ConfigValues result = new ConfigValues();
                // A non-object element throws and ends the loop, keeping the types parsed before
                // it.
                obj = jsonArray.getJSONObject(i);
                result.setCoverImgPath(obj.optString("coverImgPath"));
                // The type name is taken from "enType" and the id from "tyId", not from "name" or
                // "id".
                result.setTypeName(obj.optString("enType"));
                result.setTypeId(obj.optInt("tyId"));
                arrayList.add(result);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) Log.e("JsonAnalysis", e.toString());
        }
        return arrayList;
    }

    /**
     * Builds one ReaderSettings per element of the "data" array, with "id" and "name" stored as
     * the topic id and name. Errors keep the banners already parsed.
     */
    public static ArrayList parseBannerList(String data) {
        ArrayList<ReaderSettings> arrayList = new ArrayList<ReaderSettings>();
        JSONObject obj = null;
        JSONArray jsonArray;
        try {
            obj = new JSONObject(data);
            jsonArray = obj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                ReaderSettings result = new ReaderSettings();
                obj = jsonArray.getJSONObject(i);
                result.setTopicId(obj.optInt("id"));
                result.setTopicName(obj.optString("name"));
                result.setBannerId(obj.optInt("bannerId"));
                result.setCoverImgPath(obj.optString("coverImgPath"));
                result.setBackgroundImgPath(obj.optString("backgroundImgPath"));

                // Without a "styleType" key both style flags keep their ReaderSettings defaults.
                if (obj.has("styleType")) {
                    int styleType = obj.optInt("styleType");

                    // Only styleType 2 sets twoColumnStyle and only 3 sets carouselStyle; any other
                    // value sets neither.
                    if (styleType == 2) {
                        result.setTwoColumnStyle(true);
                    } else if (styleType == 3) {
                        result.setCarouselStyle(true);
                    }
                }
                arrayList.add(result);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) Log.e("JsonAnalysis", e.toString());
        }

        return arrayList;
    }
}
