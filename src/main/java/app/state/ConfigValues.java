package app.state;

/**
 * Holds one page's URL, title and index without checks; strings are null and the index 0 until
 * set, and negatives are stored as given.
 */
public class ConfigValues {
    private String pageUrl;

    private String pageTitle;

    private int pageIndex;

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
