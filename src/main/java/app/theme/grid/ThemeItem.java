/*
 * Mutable data holder for one grid entry: title, subtitle, cover URL and id. It also carries a
 * rank drawn from ThemeUtilities.getRandomThemeColor when each instance is created.
 */
package app.theme.grid;

import app.util.ThemeUtilities;

public class ThemeItem {
    private String title;
    private String subtitle;
    private String imageUrl;
    private int id;
    private boolean selected;
    /**
     * Set by the instance initializer before the constructor body runs. With no setter, the rank
     * stays fixed for the object's lifetime.
     */
    private int rank;

    {
        rank = ThemeUtilities.getRandomThemeColor();
    }

    public ThemeItem() {
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getRank() {
        return rank;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
