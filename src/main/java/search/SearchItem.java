/*
 * Plain data holder for one search result row. The adapter treats view kind 0 as a title row that
 * uses only the title, and any other kind as a resource cover. A cover row carries an id, preview
 * and file URLs, md5, author, tags and a paid flag.
 */
package search;

import java.util.List;

public class SearchItem {
    /**
     * Exposed as getViewType(); the adapter picks the row layout from it.
     */
    private int viewKind;
    private String typeName;
    private String name;
    private String author;
    private String thumbnailUrl;
    private String wpUrl;
    private String md5;
    /**
     * Untyped list; the adapter casts the first element to a String when it builds a wallpaper
     * tag.
     */
    private List tags;
    private int id;
    private boolean paid;
    /**
     * Shown by title rows only.
     */
    private CharSequence title;

    /**
     * Kind 1 makes a cover row, not a title row.
     */
    public SearchItem() {
        this.viewKind = 1;
    }

    public SearchItem(int viewKind) {
        this.viewKind = viewKind;
    }

    public String getAuthor() {
        return author;
    }

    public String getWpUrl() {
        return wpUrl;
    }

    public int getId() {
        return id;
    }


    public String getMd5() {
        return md5;
    }


    public String getName() {
        return name;
    }


    public String getThumbnailUrl() {
        return thumbnailUrl;
    }


    public CharSequence getTitle() {
        return title;
    }

    public int getViewType() {
        return viewKind;
    }

    /**
     * Returns typeName, which the adapter copies onto wallpaper beans when it is non-empty.
     */
    public String getType() {
        return typeName;
    }

    public List getTags() {
        return tags;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setWpUrl(String wpUrl) {
        this.wpUrl = wpUrl;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setMd5(String md5) {
        this.md5 = md5;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }


    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }


    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setType(String typeName) {
        this.typeName = typeName;
    }

    public void setTags(List tags) {
        this.tags = tags;
    }
}
