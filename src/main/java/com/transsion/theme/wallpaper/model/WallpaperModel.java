/*
 * Holds the data for one listed wallpaper: an id and a separate system wallpaper id, full and
 * thumbnail URLs, a local path, an MD5 string, a numeric type, a sort name, an author and a list
 * of tags. Getters and setters read and write these fields with no checks. The sort-detail screen
 * keeps only one model per wallpaper id and uses that id to drop repeats across pages.
 */
package com.transsion.theme.wallpaper.model;

import app.util.ThemeUtilities;

import java.util.List;

public class WallpaperModel {
    private List<String> mWallpaperTag;
    private String mWallpaperUrl;
    private int mWallpaperId;
    private int mSystemWallpaperId;
    private String mAuthor;
    private String mWallpaperMd5;
    private int mWallpaperType;
    private String mWallpaperSort;
    private String mWpThumbnailUrl;
    private String mWpPath;
    /**
     * Computed once when each model is constructed, from ThemeUtilities.getRandomThemeColor; with
     * no setter, the colour stays fixed for the object's life.
     */
    private int mBgColor = ThemeUtilities.getRandomThemeColor();

    public String getAuthor() {
        return mAuthor;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getSystemWallpaperId() {
        return mSystemWallpaperId;
    }

    public int getWallpaperId() {
        return mWallpaperId;
    }

    public String getWallpaperMd5() {
        return mWallpaperMd5;
    }

    public String getWallpaperSort() {
        return mWallpaperSort;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this model.
     */
    public List<String> getWallpaperTag() {
        return mWallpaperTag;
    }

    public int getWallpaperType() {
        return mWallpaperType;
    }

    public String getWallpaperUrl() {
        return mWallpaperUrl;
    }

    public String getWpPath() {
        return mWpPath;
    }

    public String getWpThumbnailUrl() {
        return mWpThumbnailUrl;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setSystemWallpaperId(int systemWallpaperId) {
        mSystemWallpaperId = systemWallpaperId;
    }

    public void setWallpaperId(int wallpaperId) {
        mWallpaperId = wallpaperId;
    }

    public void setWallpaperMd5(String wallpaperMd5) {
        mWallpaperMd5 = wallpaperMd5;
    }

    public void setWallpaperSort(String wallpaperSort) {
        mWallpaperSort = wallpaperSort;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setWallpaperTag(List<String> wallpaperTag) {
        mWallpaperTag = wallpaperTag;
    }

    public void setWallpaperType(int wallpaperType) {
        mWallpaperType = wallpaperType;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        mWallpaperUrl = wallpaperUrl;
    }

    public void setWpPath(String wpPath) {
        mWpPath = wpPath;
    }

    public void setWpThumbnailUrl(String wpThumbnailUrl) {
        mWpThumbnailUrl = wpThumbnailUrl;
    }


}
