/*
 * Plain data for one tile of DiyListAdapter: itemType and localPath drive gallery-mode tiles,
 * while the image URL, download URL, checksum and icon id drive online-mode tiles, and selected
 * marks the chosen online tile.
 */
package app.diy;

public class DiyItem {
    /**
     * The TYPE_ values are public and non-final, so comparisons against them follow any
     * reassignment.
     */
    public static int TYPE_GALLERY = 1;
    public static int TYPE_ONLINE = 2;
    public static int TYPE_LOCAL = 3;

    public int itemType; // one of the TYPE_ constants
    public String localPath;
    public boolean selected;

    private String imageUrl;
    private String checksum;
    private int iconId;
    private String downloadUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public int getIconId() {
        return iconId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public void setChecksum(String value) {
        checksum = value;
    }

    public void setIconId(int id) {
        iconId = id;
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }
}
