/*
 * Carries one video resource's descriptive data, such as its name, its cover, icon, detail and
 * download URLs, its checksum and its version, together with flags for selection, downloading and
 * pinning. Every accessor reads or writes a single field directly, with no side effects and no
 * link between fields. Two accessor pairs are named differently from the fields they touch, so a
 * search for a field named fileUrl or favorite finds nothing.
 */
package app.theme.resource;

/**
 * Plain holder with no validation, so any string may be null and numbers default to 0.
 */
public class VideoResourceInfo {

    /**
     * equals and hashCode are not overridden, so two instances with the same resourceId are still
     * different objects in sets and maps.
     */
    private int resourceId;
    private String name;
    private String coverUrl;
    private String downloadUrl;
    private int versionCode;
    /**
     * Stored as given; nothing here compares it with file contents or checks its format.
     */
    private String md5;
    private String iconUrl;
    private String description;
    private String detailUrl;

    private boolean selected;
    /**
     * A long, unlike the int id and version, so a value above 2147483647 still fits.
     */
    private long size;
    private boolean downloading;
    private boolean pinned;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getDescription() {
        return description;
    }

    /**
     * File URL and download URL are the same field. setFileUrl writes downloadUrl.
     */
    public String getFileUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    /**
     * Favorite state is stored in the selected field. setFavorite writes the same flag.
     */
    public boolean isFavorite() {
        return selected;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFavorite(boolean selected) {
        this.selected = selected;
    }
}
