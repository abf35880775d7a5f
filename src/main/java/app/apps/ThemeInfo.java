/*
 * Holds one theme's display, pricing and file-lookup data for the adapters in this package.
 * Several fields store values unrelated to their names, so callers must go through the named
 * accessors (setFileUrl fills author, getPublishTime reads praiseNumber, and so on). The adapters
 * read the title and resource id to find local theme files, the paid flag to choose price text and
 * the login check, the publish time to show or flag new themes, and the cover or image URL plus
 * the placeholder to load covers.
 */
package app.apps;

import android.text.TextUtils;

import app.util.ThemeUtilities;

import java.util.List;

/**
 * Plain data holder for one theme. Setters store values unchecked, and unset fields keep Java
 * defaults (null, 0, false). Gson writes the fields by name into the detail screen's saved state,
 * so they keep their given names; where a name says something else, the field's Javadoc and its
 * accessors say what it holds.
 */
public class ThemeInfo {
    /**
     * Numeric id passed with the title to the local-file lookups and to the detail screens.
     */
    private int resourceId;
    /**
     * The praise count.
     */
    private int sortOrder;
    /**
     * The theme file's download address.
     */
    private String author;
    private long timestamp;
    /**
     * The theme file's md5.
     */
    private String summary;
    /**
     * Cover loaded by ThemeMixedAdapter; ThemeListAdapter loads coverUrl instead, so each list
     * needs its own field filled.
     */
    private String imageUrl;
    /**
     * The author's name.
     */
    private String thumbUrl;
    private String coverUrl;
    /**
     * The theme's resource uuid.
     */
    private String downloadUrl;
    /**
     * The category.
     */
    private String previewPath;
    /**
     * The module code: theme, aod, font or lockScreen.
     */
    private String normalPath;
    /**
     * The category's name.
     */
    private String iconPath;
    /**
     * Also the theme name passed to the local file lookups in both adapters.
     */
    private String title;
    private double price;
    private String intro;
    private String subtitle;
    /**
     * The formatted publish time.
     */
    private String praiseNumber;
    private List pictures;
    private List tags;
    /**
     * Picked once per instance at creation and never changed, since no setter exists; the adapters
     * pass it to the image loader as the placeholder while a cover loads.
     */
    private int placeholderRes = ThemeUtilities.getRandomThemeColor();

    private int status;

    private double rating;
    /**
     * The theme's resource version.
     */
    private int downloadCount;
    /**
     * The download count.
     */
    private int type;
    private boolean purchased;
    private boolean featured;
    /**
     * Chooses in both adapters between the built price text with a login check and the plain free
     * text.
     */
    private boolean isPaid;
    private boolean checked;
    /**
     * The theme file's size in bytes.
     */
    private long size;

    public void setCategory(String category) {
        this.previewPath = category;
    }

    public void setCategoryName(String categoryName) {
        this.iconPath = categoryName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setPaid(boolean paid) {
        this.isPaid = paid;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * ThemeMixedAdapter treats an empty value or the text "null" here as absent and checks the
     * cache by title and id instead.
     */
    public void setResourceUuid(String resourceUuid) {
        this.downloadUrl = resourceUuid;
    }

    public void setResourceVersion(int resourceVersion) {
        this.downloadCount = resourceVersion;
    }

    public void setAuthorName(String authorName) {
        this.thumbUrl = authorName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDownloadCount(int downloadCount) {
        this.type = downloadCount;
    }

    public void setFileUrl(String fileUrl) {
        this.author = fileUrl;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setMd5(String md5) {
        this.summary = md5;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setModuleCode(String moduleCode) {
        this.normalPath = moduleCode;
    }

    /**
     * Null and empty input are stored as given. For example "  Blue\r\nSky " is trimmed to
     * "Blue\r\nSky" and then stored as "BlueSky", so lines are joined without a space.
     */
    public void setIntro(String intro) {
        // 去除首尾空白及所有换行符
        this.intro = !TextUtils.isEmpty(intro) ? intro.trim().replaceAll("\r|\n", "") : intro;
    }

    public void setTags(List tags) {
        this.tags = tags;
    }

    public void setPraiseCount(int praiseCount) {
        this.sortOrder = praiseCount;
    }

    public void setPictures(List pictures) {
        this.pictures = pictures;
    }

    /**
     * Stored in praiseNumber; ThemeListAdapter shows it through the cover's praise-number setter
     * and ThemeMixedAdapter passes it to the new-resource check.
     */
    public void setPublishTime(String publishTime) {
        this.praiseNumber = publishTime;
    }

    /**
     * Returns the same value on every call for this object, so a recycled row shows the same
     * placeholder each time it is bound to this theme.
     */
    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public String getCategory() {
        return previewPath;
    }

    public String getCategoryName() {
        return iconPath;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public double getRating() {
        return rating;
    }

    public String getResourceUuid() {
        return downloadUrl;
    }

    public int getResourceVersion() {
        return downloadCount;
    }

    public String getAuthorName() {
        return thumbUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDownloadCount() {
        return type;
    }

    public String getFileUrl() {
        return author;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getModuleCode() {
        return normalPath;
    }

    public String getIntro() {
        return intro;
    }

    public List getTags() {
        return tags;
    }

    public int getPraiseCount() {
        return sortOrder;
    }

    public List getPictures() {
        return pictures;
    }

    public String getPublishTime() {
        return praiseNumber;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
