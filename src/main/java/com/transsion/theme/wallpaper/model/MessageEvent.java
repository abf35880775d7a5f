/*
 * Bundles a list of wallpaper beans with a position, a source string, a parent name and a
 * local-wallpaper flag into one object. Setters fill it after the no-argument constructor; each
 * value stays unset until its setter runs.
 */
package com.transsion.theme.wallpaper.model;

import java.util.ArrayList;

public class MessageEvent {
	private ArrayList<WallpaperBean> mList;
	private String mComeFrom;
	private boolean mLocalWp;
	private String mParentName;
	private int mPosition;

	public String getComeFrom() {
		return mComeFrom;
	}

	public ArrayList<WallpaperBean> getList() {
		return mList;
	}

	public String getParentName() {
		return mParentName;
	}

	public int getPosition() {
		return mPosition;
	}

	public boolean isLocalWp() {
		return mLocalWp;
	}

	public void setComeFrom(String comeFrom) {
		mComeFrom = comeFrom;
	}

	public void setList(ArrayList<WallpaperBean> list) {
		// Stores a new ArrayList built from the argument, so later adds or removes on the caller's
		// list do not change this one. The beans inside are shared, and a null argument throws
		// NullPointerException here.
		mList = new ArrayList<WallpaperBean>(list);
	}

	public void setLocalWp(boolean localWp) {
		mLocalWp = localWp;
	}

	public void setParentName(String parentName) {
		mParentName = parentName;
	}

	public void setPosition(int position) {
		mPosition = position;
	}


}
