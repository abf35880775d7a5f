package app.apps;

import app.util.ThemeUtilities;

/**
 * Mutable holder for a title, cover URL, category, view type and topic id; the public fields can be
 * changed without the setters.
 */
public class AppSettings {

    public String title;
    public String coverUrl;
    public ThemeInfo category;
    public int viewType;
    public int topicId;
    private boolean twoColumnStyle;

    /**
     * Drawn once per instance when it is constructed.
     */
    private int colorSeed = ThemeUtilities.getRandomThemeColor();

    public int getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public ThemeInfo getCategory() {
        return category;
    }


    public int getViewType() {
        return viewType;
    }

    public void setTwoColumnStyle(boolean twoColumnStyle) {
        this.twoColumnStyle = twoColumnStyle;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCategory(ThemeInfo category) {
        this.category = category;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
