/*
 * Converts JSON response text into lists of model objects for themes, wallpapers, topic pages,
 * search results, icons, videos and DIY themes. Every parse method reads the top-level "data"
 * object, maps each entry of one named array into a new model, and returns a list built fresh for
 * that call. When parsing fails partway, the error is logged only if debugging is on, and the
 * entries read before the failure are still returned. Alongside the list, the parsers leave
 * results in the instance. List parsers store a total and a page count, and topic parsers store a
 * description and style type. The getters therefore report whichever matching parse ran last on
 * the same object.
 */
package app.server;

import android.text.TextUtils;
import android.util.Log;

import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import search.SearchItem;

import com.transsion.theme.wallpaper.model.WallpaperModel;

import app.apps.AppSettings;
import app.apps.ThemeInfo;
import app.apps.ThemeUtils;

import app.theme.grid.ThemeItem;

import app.diy.DiyItem;

import app.theme.resource.VideoResourceInfo;

import app.thread.ResourceIntegers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries state across calls, because each parse overwrites the counts or the topic
 * header values that the getters later return.
 */
public class ThemeDataParser {

    /**
     * Holds the "description" of the most recent topic parse, or an empty string when that key was
     * absent; it stays null until a topic parser or setDescription runs.
     */
    private String description;

    /**
     * Holds "resourceStyleType" from the most recent topic parse; getSpanCount turns 2 into two
     * columns and every other value, including the initial 0, into three.
     */
    private int styleType;

    /**
     * Holds the raw item count from the latest list response, written together with pageCount by
     * setTotalCountPage30 or setTotalCountPage15.
     */
    private int totalCount;

    /**
     * Holds the number of pages that totalCount spans at the page size of whichever setter ran
     * last; a parse that fails before reaching its setter leaves the previous value.
     */
    private int pageCount;

    private int pendingIndex = 0;

    /**
     * 解析自定义主题
     *
     * @param currentList  已显示的主题名列表，其中的主题会被跳过
     * @param remained     最多返回的主题个数
     * @param custom       true-标记为选中；false-标记为推荐
     */
    public ArrayList parseCustomThemes(String responseText,
                                       ArrayList currentList, int remained, boolean custom) {

        ArrayList customList = new ArrayList();
        try {
            // A missing "data" object or "list" array throws here and the method returns an empty
            // list; a failure on a later entry keeps the items already added.
            JSONObject json = new JSONObject(responseText);
            JSONObject data = json.getJSONObject("data");
            JSONArray array = data.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                // The quota is checked before reading each entry, so remained of 0 or less returns
                // an empty list, and skipped titles never use it up. For example, remained 2 with
                // entries A, B, C and A already shown returns B and C.
                if (customList.size() >= remained) {
                    break;
                }
                ThemeInfo item = new ThemeInfo();
                JSONObject obj = array.getJSONObject(i);
                String title = obj.optString("name");
                // Duplicates are matched by the "name" string, not by id; a null currentList
                // throws here and the catch returns whatever was collected so far.
                if (currentList.contains(title)) {
                    continue;
                }
                item.setTitle(title);
                item.setResourceId(obj.optInt("id"));
                item.setImageUrl(obj.optString("thumbnailPath"));
                item.setCategory(obj.optString("category"));
                item.setCategoryName(obj.optString("categoryName"));

                // Every returned item gets exactly one of the two flags, and custom chooses it for
                // the whole batch.
                if (custom) {
                    item.setChecked(true);
                } else {
                    item.setFeatured(true);
                }

                // Pricing is read only when "isFree" exists and reads as 0; optInt also yields 0
                // for a value it cannot convert, so such entries are treated as priced. With
                // isFree 1 the paid state and price are never set here.
                if (obj.has("isFree")) {
                    int isFree = obj.optInt("isFree");
                    if (isFree == 0) {
                        if (obj.has("price")) {
                            // optDouble gives NaN for a value that is not numeric. So "price":
                            // 1.99 sets paid with price 1.99, while "price": "abc" sets paid false
                            // and leaves the price unset.
                            Double price = obj.optDouble("price");
                            if (price.isNaN()) {
                                item.setPaid(false);
                            } else {
                                item.setPaid(true);
                                item.setPrice(price);
                            }
                        }

                        // A numeric promotion price is stored through setRating and the currency
                        // string through setSubtitle; each is skipped when its key is absent.
                        if (obj.has("promotionPrice")) {
                            Double promote = obj.optDouble("promotionPrice");
                            if (!promote.isNaN()) {
                                item.setRating(promote);
                            }
                        }

                        if (obj.has("currency")) {
                            item.setSubtitle(obj.optString("currency"));
                        }
                    }
                }

                customList.add(item);
            }
        } catch (Exception e) {
            // Errors surface only in the debug log; callers see them only as a short or empty
            // list.
            if (DebugConfig.debugEnabled)
                Log.e("DataParser", "getCustomNormalThemes error = " + e);
        }
        return customList;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList parseNormalThemes(String responseText) {
        ArrayList normalThemes = new ArrayList();
        try {
            JSONObject json = new JSONObject(responseText);
            JSONObject data = json.getJSONObject("data");
            // The count is stored before the array is read, so a response with a count but no
            // "themeList" still updates the paging. For example, count 61 gives pageCount 3, and
            // the returned list is empty.
            setTotalCountPage30(data.optInt("count"));
            JSONArray jsonArray = data.getJSONArray("themeList");
            ThemeInfo item = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = new ThemeInfo();
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj == null) {
                    continue;
                }
                item.setResourceId(obj.optInt("id"));

                String publishTime = obj.optString("publishTime");
                // An empty publishTime leaves the publish time unset. Otherwise the formatted
                // time is stored there.
                if (!TextUtils.isEmpty(publishTime)) {
                    String newTheme = ThemeUtilities
                            .formatPublishTime(publishTime);
                    item.setPublishTime(newTheme);
                }

                item.setCoverUrl(obj.optString("coverImgPath"));
                item.setImageUrl(obj.optString("thumbnailPath"));
                item.setTitle(obj.optString("name"));
                item.setCategory(obj.optString("category"));
                item.setCategoryName(obj.optString("categoryName"));

                // Follows the same pricing rules as parseCustomThemes: a non-numeric price means
                // unpaid, the promotion price goes to the rating and the currency to the subtitle.
                if (obj.has("isFree")) {
                    int isFree = obj.optInt("isFree");
                    if (isFree == 0) {
                        if (obj.has("price")) {
                            Double price = obj.optDouble("price");
                            if (price.isNaN()) {
                                item.setPaid(false);
                            } else {
                                item.setPaid(true);
                                item.setPrice(price);
                            }
                        }

                        if (obj.has("promotionPrice")) {
                            Double promote = obj.optDouble("promotionPrice");
                            if (!promote.isNaN()) {
                                item.setRating(promote);
                            }
                        }

                        if (obj.has("currency")) {
                            item.setSubtitle(obj.optString("currency"));
                        }
                    }
                }

                // There is no cap or title filter here; every entry is returned, and neither the
                // checked nor the featured flag is set.
                normalThemes.add(item);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("DataParser", "getJsonNormalThemes error = " + e);
        }
        return normalThemes;
    }

    public ArrayList parseNormalWallpapers(String responseText) {
        ArrayList normalWallpapers = new ArrayList();
        try {
            JSONObject json = new JSONObject(responseText);
            JSONObject data = json.getJSONObject("data");
            // The page count comes from "count" at 30 per page, not from the length of
            // "wallpaperList".
            setTotalCountPage30(data.optInt("count"));
            JSONArray jsonArray = data.getJSONArray("wallpaperList");
            WallpaperModel wp = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                wp = new WallpaperModel();
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                wp.setWallpaperId(jsonObj.optInt("id"));
                wp.setWallpaperUrl(jsonObj.optString("coverImgPath"));
                wp.setWpThumbnailUrl(jsonObj.optString("thumbnailPath"));
                // Optional fields are set only when their key exists, so a missing author, md5 or
                // type keeps the model's own default instead of the empty string that optString
                // would give.
                if (jsonObj.has("author")) {
                    wp.setAuthor(jsonObj.optString("author"));
                }
                if (jsonObj.has("md5")) {
                    wp.setWallpaperMd5(jsonObj.optString("md5"));
                }
                // Blank tag strings are dropped. A "tag" value that is not an array makes
                // getJSONArray throw, which ends the parse with the wallpapers collected so far.
                if (jsonObj.has("tag")) {
                    List<String> tag = new ArrayList<String>();
                    JSONArray jArray = jsonObj.getJSONArray("tag");
                    for (int j = 0; j < jArray.length(); j++) {
                        String t = jArray.optString(j);
                        if (!TextUtils.isEmpty(t)) {
                            tag.add(t);
                        }
                    }
                    wp.setWallpaperTag(tag);
                }
                if (jsonObj.has("type")) {
                    wp.setWallpaperSort(jsonObj.optString("type"));
                }

                normalWallpapers.add(wp);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("DataParser", "getJsonNormalWallpapers error=" + e);
        }
        return normalWallpapers;
    }

    public ArrayList parseTopicDetail(String responseText) {
        ArrayList topicDetails = new ArrayList();
        try {
            JSONObject json = new JSONObject(responseText);
            JSONObject data = json.getJSONObject("data");
            // Topic detail records the header description and grid style but does not touch
            // totalCount or pageCount, so those still reflect the previous list parse.
            setDescription(data.optString("description"));
            setStyleType(data.optInt("resourceStyleType"));
            JSONArray jsonArray = data.getJSONArray("list");
            ThemeInfo item = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = new ThemeInfo();
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                item.setResourceId(jsonObj.optInt("id"));
                item.setTitle(jsonObj.optString("name"));

                item.setCoverUrl(jsonObj.optString("coverImgPath"));
                item.setImageUrl(jsonObj.optString("thumbnailPath"));
                item.setCategory(jsonObj
                        .optString("category"));
                item.setCategoryName(jsonObj.optString("categoryName"));
                // Only the topic parsers copy resourceUuid and resourceVersion; a missing version
                // becomes 0 through optInt.
                item.setResourceUuid(jsonObj.optString("resourceUuid"));
                item.setResourceVersion(jsonObj.optInt("resourceVersion"));


                // Uses the same isFree, price, promotionPrice and currency rules as the other
                // theme parsers.
                if (jsonObj.has("isFree")) {
                    int isFree = jsonObj.optInt("isFree");
                    if (isFree == 0) {
                        if (jsonObj.has("price")) {
                            Double price = jsonObj.optDouble("price");
                            if (price.isNaN()) {
                                item.setPaid(false);
                            } else {
                                item.setPaid(true);
                                item.setPrice(price);
                            }
                        }

                        if (jsonObj.has("promotionPrice")) {
                            Double promote = jsonObj.optDouble("promotionPrice");
                            if (!promote.isNaN()) {
                                item.setRating(promote);
                            }
                        }

                        if (jsonObj.has("currency")) {
                            item.setSubtitle(jsonObj.optString("currency"));
                        }
                    }
                }

                topicDetails.add(item);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("DataParser", "getJsonTopicDetailStrings error = " + e);
        }

        return topicDetails;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList parseSearchResources(String responseText) {
        ArrayList searchList = new ArrayList();
        try {
            JSONObject object = new JSONObject(responseText);
            JSONObject data = object.getJSONObject("data");
            if (data != null) {
                // Search responses supply the total under "total" rather than "count", with the
                // same 30-per-page rounding.
                setTotalCountPage30(data.optInt("total"));
                JSONArray jsonArray = data.getJSONArray("list");
                SearchItem searchItem = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    searchItem = new SearchItem();
                    JSONObject temp = jsonArray.getJSONObject(i);
                    searchItem.setId(temp.optInt("id"));
                    searchItem.setWpUrl(temp
                            .optString("coverImgPath"));
                    if (temp.has("name")) {
                        searchItem.setName(temp.optString("name"));
                    }
                    if (temp.has("author")) {
                        searchItem.setAuthor(temp.optString("author"));
                    }
                    if (temp.has("md5")) {
                        searchItem.setMd5(temp.optString("md5"));
                    }
                    if (temp.has("thumbnailPath")) {
                        searchItem.setThumbnailUrl(temp.optString("thumbnailPath"));
                    }
                    // Search items only get the paid flag; price, promotion price and currency are
                    // not copied, and isFree other than 0 leaves the flag unset.
                    if (temp.has("isFree")) {
                        int isFree = temp.optInt("isFree");
                        if (isFree == 0) {
                            if (temp.has("price")) {
                                Double price = temp.optDouble("price");
                                if (price.isNaN()) {
                                    searchItem.setPaid(false);
                                } else {
                                    searchItem.setPaid(true);
                                }
                            }
                        }

                    }

                    // Tags are filtered the same way as for wallpapers: empty strings are skipped
                    // and a non-array "tag" ends parsing at this entry.
                    if (temp.has("tag")) {
                        List<String> tag = new ArrayList<String>();
                        JSONArray jArray = temp.getJSONArray("tag");
                        for (int j = 0; j < jArray.length(); j++) {
                            String t = jArray.optString(j);
                            if (!TextUtils.isEmpty(t)) {
                                tag.add(t);
                            }
                        }
                        searchItem.setTags(tag);
                    }
                    if (temp.has("type")) {
                        searchItem.setType(temp.optString("type"));
                    }


                    searchList.add(searchItem);
                }
            }

        } catch (JSONException e) {
            // Only JSONException is caught here, so any other exception thrown inside the try
            // reaches the caller instead of producing a partial list.
            if (DebugConfig.debugEnabled)
                Log.e("DataParser", "getSearchResource error = " + e);
        }
        return searchList;
    }

    public ArrayList parseThemeAllTopics(String responseText) {
        ArrayList topicList = new ArrayList();
        try {
            // Entries beyond getAllTopicsLimit() are ignored, and a value of 0 or less yields an
            // empty list. Unlike the list parsers, this method leaves totalCount and pageCount
            // alone.
            int allTopicsLimit = ResourceIntegers.getAllTopicsLimit();
            JSONObject obj = new JSONObject(responseText);
            JSONObject outdata = obj.getJSONObject("data");
            setDescription(outdata.optString("description"));
            setStyleType(outdata.optInt("resourceStyleType"));
            JSONArray jsonArray = outdata.getJSONArray("list");
            AppSettings topic = null;
            ThemeInfo item = null;
            if (jsonArray != null) {
                // For example, 12 entries with a limit of 8 produce 8 topics, and a limit larger
                // than the array simply reads every entry.
                int arrayLen = Math.min(jsonArray.length(), allTopicsLimit);
                for (int i = 0; i < arrayLen; i++) {
                    // Each theme is wrapped in its own AppSettings with view type 1.
                    topic = new AppSettings();
                    topic.setViewType(1);
                    item = new ThemeInfo();
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    item.setResourceId(jobj.optInt("id"));
                    item.setTitle(jobj.optString("name"));
                    item.setImageUrl(jobj.optString("thumbnailPath"));
                    item.setCategory(jobj.optString("category"));
                    item.setCategoryName(jobj.optString("categoryName"));
                    item.setResourceUuid(jobj.optString("resourceUuid"));
                    item.setResourceVersion(jobj.optInt("resourceVersion"));

                    if (jobj.has("isFree")) {
                        int isFree = jobj.optInt("isFree");
                        if (isFree == 0) {
                            if (jobj.has("price")) {
                                Double price = jobj.optDouble("price");
                                if (price.isNaN()) {
                                    item.setPaid(false);
                                } else {
                                    item.setPaid(true);
                                    item.setPrice(price);
                                }
                            }

                            if (jobj.has("promotionPrice")) {
                                Double promote = jobj.optDouble("promotionPrice");
                                if (!promote.isNaN()) {
                                    item.setRating(promote);
                                }
                            }

                            if (jobj.has("currency")) {
                                item.setSubtitle(jobj.optString("currency"));
                            }
                        }
                    }

                    // Each AppSettings wraps exactly one ThemeInfo, so the list has one wrapper
                    // per accepted entry.
                    topic.setTheme(item);
                    topicList.add(topic);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("DataParser", "getThemeAllTopicStrings error = " + e);
        }
        return topicList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The result depends on styleType from the last topic parse on this instance; before any topic
     * parse, styleType is 0 and the result is 3.
     */
    public int getSpanCount() {
        int columns = 3;
        if (styleType == 2) {
            columns = 2;
        }
        return columns;
    }

    /**
     * Rounds up when dividing by 15. A count of 31 gives 2 full pages plus a partial one, so 3; 30
     * gives 2; 0 gives 0. A negative count leaves a remainder of 0 or less and a pageCount of 0 or
     * less.
     */
    public void setTotalCountPage15(int count) {
        this.totalCount = count;
        this.pageCount = count / 15;
        if ((count % 15) > 0) {
            pageCount += 1;
        }
    }


    public ArrayList parseIcons(String responseText) {
        // Null or empty text returns null rather than an empty list, so callers of this parser
        // must handle both outcomes.
        if (TextUtils.isEmpty(responseText)) {
            return null;
        }
        ArrayList iconList = new ArrayList();

        try {
            if (DebugConfig.debugEnabled)
                Log.d("DataParser", responseText.toString());
            JSONObject response = new JSONObject(responseText);
            // getInt throws when "status" is missing, and the catch then returns an empty list.
            // Any status other than 200 also returns an empty list and leaves the page counts
            // unchanged.
            int status = response.getInt("status");
            if (status == 200) {
                JSONObject data = response.getJSONObject("data");
                // Icons are paged 15 at a time, while the other list parsers use 30.
                setTotalCountPage15(data.optInt("count"));
                JSONArray icons = data.getJSONArray("iconList");
                for (int i = 0; i < icons.length(); i++) {
                    JSONObject iconItem = icons.getJSONObject(i);
                    DiyItem icon = new DiyItem();
                    icon.setIconId(iconItem.optInt("id"));
                    icon.setImageUrl(iconItem.optString("thumbnailPath"));
                    icon.setDownloadUrl(iconItem.optString("filePath"));
                    icon.setChecksum(iconItem.optString("md5"));
                    iconList.add(icon);
                }
            }

        } catch (JSONException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("DataParser", "parseIconJson error =" + e);
            }
        }
        return iconList;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    /**
     * 每页最大30个
     */
    public void setTotalCountPage30(int count) {
        // Rounds up when dividing by 30. A count of 61 gives 2 full pages plus a partial one, so
        // 3; 60 gives exactly 2; 0 gives 0.
        this.totalCount = count;
        this.pageCount = count / 30;
        if ((count % 30) > 0) {
            pageCount += 1;
        }
    }

    /**
     * 在线视频
     */
    public ArrayList parseAllResources(String responseText) {
        ArrayList resourceImageList = new ArrayList();
        try {
            JSONObject obj = new JSONObject(responseText);
            JSONObject outJson = obj.getJSONObject("data");
            // Video resources share the 30-per-page count, taken from "count" inside "data".
            setTotalCountPage30(outJson.optInt("count"));
            JSONArray array = outJson.getJSONArray("list");
            VideoResourceInfo item = null;
            JSONObject imgObj = null;
            for (int i = 0; i < array.length(); i++) {
                imgObj = array.getJSONObject(i);
                item = new VideoResourceInfo();
                item.setResourceId(imgObj.optInt("id"));
                item.setName(imgObj.optString("name"));
                item.setSize(imgObj.optLong("size"));
                item.setMd5(imgObj.optString("md5"));
                item.setDetailUrl(imgObj.optString("detailPath"));
                item.setFileUrl(imgObj.optString("videoPath"));
                item.setCoverUrl(imgObj.optString("thumbnailPath"));
                // Here publishTime is numeric. It is turned into a string, formatted by
                // ThemeUtilities, and passed to AppEnvironment.isNewResource, whose answer becomes
                // the pinned flag. A missing, zero or negative time skips this, so the pinned flag
                // is never set.
                if (imgObj.has("publishTime")) {
                    long publishTime = imgObj.optLong("publishTime");
                    if (publishTime > 0) {
                        String newPublish = ThemeUtilities
                                .formatPublishTime(publishTime + "");
                        boolean add = AppEnvironment
                                .isNewResource(newPublish);
                        item.setPinned(add);
                    }
                }

                resourceImageList.add(item);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("DataParser", "parserAllResource error = " + e);
        }

        return resourceImageList;
    }

    public ArrayList parseDiyResources(String responseText) {
        ArrayList resourceImageList = new ArrayList();
        try {
            JSONObject obj = new JSONObject(responseText);
            JSONObject outJson = obj.getJSONObject("data");
            setTotalCountPage30(outJson.optInt("count"));
            // DIY entries come from "ugcList", not "list", and carry no pricing.
            JSONArray array = outJson.getJSONArray("ugcList");
            ThemeItem item = null;
            JSONObject imgObj = null;
            for (int i = 0; i < array.length(); i++) {
                imgObj = array.getJSONObject(i);
                item = new ThemeItem();
                int id = imgObj.optInt("id");
                item.setId(id);
                String name = imgObj.optString("name");
                String author = imgObj.optString("author");
                // The cache name is name, underscore, id and ".zth", with spaces then turned into
                // underscores. For example, name "Blue Sky" with id 42 gives "Blue_Sky_42.zth",
                // and a missing name gives "_42.zth".
                String themeName = name + "_" + id + "" + ".zth";
                themeName = themeName.replace(" ", "_");
                // Themes that ThemeUtils reports as cached under that name are marked selected;
                // for the others the selected flag is never set.
                if (ThemeUtils.isZthCached(themeName)) {
                    item.setSelected(true);
                }
                item.setTitle(name);
                // The author string is placed in the subtitle slot, while the title holds the
                // unmodified name, spaces included.
                item.setSubtitle(author);
                item.setImageUrl(imgObj.optString("thumbnailPath"));
                resourceImageList.add(item);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("DataParser", "parserDiyAllResource error = " + e);
        }

        return resourceImageList;
    }

    public ArrayList parseWpTopicDetail(String responseText) {
        ArrayList wpTopicDetails = new ArrayList();
        try {
            JSONObject json = new JSONObject(responseText);
            JSONObject data = json.getJSONObject("data");
            // Maps fields the same way as parseNormalWallpapers, but records description and
            // styleType instead of page counts, so totalCount and pageCount keep their earlier
            // values.
            setDescription(data.optString("description"));
            setStyleType(data.optInt("resourceStyleType"));
            JSONArray jsonArray = data.getJSONArray("list");
            WallpaperModel wp = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                wp = new WallpaperModel();
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                wp.setWallpaperId(jsonObj.optInt("id"));
                wp.setWallpaperUrl(jsonObj.optString("coverImgPath"));
                wp.setWpThumbnailUrl(jsonObj.optString("thumbnailPath"));
                if (jsonObj.has("md5")) {
                    wp.setWallpaperMd5(jsonObj.optString("md5"));
                }
                if (jsonObj.has("author")) {
                    wp.setAuthor(jsonObj.optString("author"));
                }
                // Blank tags are dropped, and a non-array "tag" throws, ending the list at the
                // wallpapers already added.
                if (jsonObj.has("tag")) {
                    List<String> tag = new ArrayList<String>();
                    JSONArray jArray = jsonObj.getJSONArray("tag");
                    for (int j = 0; j < jArray.length(); j++) {
                        String t = jArray.optString(j);
                        if (!TextUtils.isEmpty(t)) {
                            tag.add(t);
                        }
                    }
                    wp.setWallpaperTag(tag);
                }
                if (jsonObj.has("type")) {
                    wp.setWallpaperSort(jsonObj.optString("type"));
                }

                wpTopicDetails.add(wp);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("DataParser", "getWpTopicDetailStrings error = " + e);
        }
        return wpTopicDetails;
    }
}
