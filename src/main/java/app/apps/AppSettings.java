/*
 * Stores per-item display values that are read and written through plain accessors; besides the
 * public fields it keeps a two-column flag, which has only a setter, and a color seed.
 */
package app.apps;

import app.util.ThemeUtilities;

/**
 * Mutable holder for a title, cover URL, theme, view type and topic id; the public fields can be
 * changed without the setters.
 */
public class AppSettings {

    public String title;
    public String coverUrl;
    public ThemeInfo theme;
    public int viewType;
    public int topicId;
    private boolean twoColumnStyle;

    /**
     * Drawn from ThemeUtilities when each instance is constructed, so every object keeps its own
     * random color for its whole lifetime.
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

    public ThemeInfo getTheme() {
        return theme;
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

    public void setTheme(ThemeInfo theme) {
        this.theme = theme;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
