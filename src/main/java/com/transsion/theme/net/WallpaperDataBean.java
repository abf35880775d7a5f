/*
 * Holds one page of wallpaper results, a count and a list of resource beans, through plain getters
 * and setters.
 */
package com.transsion.theme.net;

import java.util.List;

public class WallpaperDataBean {

	private int count;
	private List<ResourceListBean> wallpaperList;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<ResourceListBean> getWallpaperList() {
		return wallpaperList;
	}

	public void setWallpaperList(List<ResourceListBean> wallpaperList) {
		this.wallpaperList = wallpaperList;
	}

}
