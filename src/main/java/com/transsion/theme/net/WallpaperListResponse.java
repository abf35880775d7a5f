package com.transsion.theme.net;

/**
 * The wallpaper list reply: status, and data with the total count and one page of wallpapers.
 * data stays null when the key is absent.
 */
public class WallpaperListResponse {

    private int status;
    private WallpaperDataBean data;

    public int getStatus() {
        return status;
    }

    public WallpaperDataBean getData() {
        return data;
    }
}
