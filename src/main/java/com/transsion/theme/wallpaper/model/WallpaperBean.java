/*
 * Describes one wallpaper entry: remote and thumbnail URLs, a local path and sub-path, an MD5
 * string, type, tag, author, index, blur radius and set type. It also has three flags: finished
 * download, download in progress, and system wallpaper. Values pass through plain getters and
 * setters with no checks, so nulls and any numbers are accepted.
 */
package com.transsion.theme.wallpaper.model;

public class WallpaperBean {
	private int mBlurRadius;
	private int mId;
	private int mIndex;
	private int mSetType;
	private String mWpUrl;
	private String mThumbnailUrl;
	private String mPath;
	private String mSubPath;
	private boolean mIsDownload;
	private boolean mIsDownLoading;
	private String mWpMd5;
	private String mType;
	private String mTag;
	private String mAuthor;
	private boolean mSysWp;

	/**
	 * Sets only the system flag; every other field keeps its Java default of zero, false or null
	 * until a setter runs.
	 */
	public WallpaperBean(boolean sysWp) {
		mSysWp = sysWp;
	}

	/**
	 * Leaves every field at its default, so isSysWp reports false until setSysWp is called.
	 */
	public WallpaperBean(){

	}
	public String getAuthor() {
		return mAuthor;
	}

	public int getBlurRadius() {
		return mBlurRadius;
	}

	public int getId() {
		return mId;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getPath() {
		return mPath;
	}

	public int getSetType() {
		return mSetType;
	}

	public String getSubPath() {
		return mSubPath;
	}

	public String getTag() {
		return mTag;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getType() {
		return mType;
	}

	public String getWpMd5() {
		return mWpMd5;
	}

	public String getWpUrl() {
		return mWpUrl;
	}

	public boolean isSysWp() {
		return mSysWp;
	}

	public boolean isDownload() {
		return mIsDownload;
	}

	/**
	 * Reports the in-progress flag, which is set apart from the finished flag read by isDownload;
	 * nothing here keeps the two consistent.
	 */
	public boolean ismIsDownLoading() {
		return mIsDownLoading;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public void setBlurRadius(int blurRadius) {
		mBlurRadius = blurRadius;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public void setIsDownload(boolean isDownload) {
		mIsDownload = isDownload;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public void setSetType(int setType) {
		mSetType = setType;
	}

	public void setSubPath(String subPath) {
		mSubPath = subPath;
	}

	public void setSysWp(boolean isSysWp) {
		mSysWp = isSysWp;
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		mThumbnailUrl = thumbnailUrl;
	}

	public void setType(String type) {
		mType = type;
	}

	public void setWpMd5(String wpMd5) {
		mWpMd5 = wpMd5;
	}

	public void setWpUrl(String wpUrl) {
		mWpUrl = wpUrl;
	}

	public void setmIsDownLoading(boolean mIsDownLoading) {
		this.mIsDownLoading = mIsDownLoading;
	}

	/**
	 * Lists every field except the in-progress download flag.
	 */
	@Override
	public String toString() {
		return "WallpaperBean{" +
				"mId=" + mId +
				", mWpUrl=" + mWpUrl +
				", mThumbnailUrl=" + mThumbnailUrl +
				", mPath=" + mPath +
				", mSubPath=" + mSubPath +
				", mIsDownload=" + mIsDownload +
				", mWpMd5=" + mWpMd5 +
				", mType=" + mType +
				", mTag=" + mTag +
				", mAuthor=" + mAuthor +
				", mSysWp=" + mSysWp +
				", mIndex=" + mIndex +
				", mBlurRadius=" + mBlurRadius +
				", mSetType=" + mSetType +
				'}';
	}
}
