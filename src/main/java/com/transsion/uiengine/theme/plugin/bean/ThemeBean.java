/*
 * Mutable record for one theme: identity, file locations, preview size, icon style and several
 * state flags, read and written only through paired getters and setters that store values without
 * checks.
 */
package com.transsion.uiengine.theme.plugin.bean;

public class ThemeBean {
    /**
     * Five distinct int codes 0 to 4; nothing in this class reads them, and setType accepts any
     * int, not just these.
     */
    public static final int LOCAL_DOWNLOAD_THEME = 1;
    public static final int LOCAL_EASY_DIY_THEME = 4;
    public static final int LOCAL_SYS_THEME = 0;
    public static final int LOCAL_SYS_THEME_TITLE = 2;
    public static final int LOCAL_THEME_TITLE = 3;
    /**
     * isCustomDiy and isDiy are separate flags with separate accessors, so setting one leaves the
     * other unchanged.
     */
    private boolean isCustomDiy;
    private boolean isDiy;
    private boolean isUsing;
    /**
     * Kept apart from mPath and mThemeLocalPath; each of the three paths has its own accessor pair
     * and none is derived from another.
     */
    private String mDecryptPath;
    private String mFileName;
    /**
     * Starts as an empty string rather than null, so getIconStyle returns "" until set;
     * setIconStyle can still store null.
     */
    private String mIconStyle = "";
    private String mName;
    private String mPath;
    private int mPreHeight;
    private int mPreWidth;
    private String mStringId;
    private boolean mSupportColoring = false;
    private String mThemeLocalPath;
    /**
     * Defaults to 1, while mType and the preview width and height default to 0.
     */
    private int mThemeId = 1;
    private String mThemePackageName;
    private String mThumbnail;
    private int mType;
    /**
     * Read and written only through getForceUseThemeBackground and setForceUseThemeBackground,
     * whose names differ from the field.
     */
    private boolean mUseThemeBackground;

    public String getDecryptPath() {
        return this.mDecryptPath;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public boolean getForceUseThemeBackground() {
        return this.mUseThemeBackground;
    }

    public String getIconStyle() {
        return this.mIconStyle;
    }

    public String getName() {
        return this.mName;
    }

    public String getPath() {
        return this.mPath;
    }

    public int getPreHeight() {
        return this.mPreHeight;
    }

    public int getPreWidth() {
        return this.mPreWidth;
    }

    public String getStringId() {
        return this.mStringId;
    }

    public int getThemeId() {
        return this.mThemeId;
    }

    public String getThemeLocalPath() {
        return this.mThemeLocalPath;
    }

    public String getThemePackageName() {
        return this.mThemePackageName;
    }

    public String getThumbnail() {
        return this.mThumbnail;
    }

    public int getType() {
        return this.mType;
    }

    public boolean isCustomDiy() {
        return this.isCustomDiy;
    }

    /**
     * Returns the isDiy flag that setDiyTheme writes; note the differing capitalisation of the two
     * method names.
     */
    public boolean isDiytheme() {
        return this.isDiy;
    }

    public boolean isSupportColoring() {
        return this.mSupportColoring;
    }

    public boolean isUsing() {
        return this.isUsing;
    }

    public void setCustomDiy(boolean isCustomDiy) {
        this.isCustomDiy = isCustomDiy;
    }

    public void setDecryptPath(String decryptPath) {
        this.mDecryptPath = decryptPath;
    }

    public void setDiyTheme(boolean isDiy) {
        this.isDiy = isDiy;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setForceUseThemeBackground(boolean useThemeBackground) {
        this.mUseThemeBackground = useThemeBackground;
    }

    public void setIconStyle(String iconStyle) {
        this.mIconStyle = iconStyle;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setPreHeight(int preHeight) {
        this.mPreHeight = preHeight;
    }

    public void setPreWidth(int preWidth) {
        this.mPreWidth = preWidth;
    }

    public void setStringId(String stringId) {
        this.mStringId = stringId;
    }

    public void setSupportColoring(boolean supportColoring) {
        this.mSupportColoring = supportColoring;
    }

    public void setThemeId(int themeId) {
        this.mThemeId = themeId;
    }

    public void setThemeLocalPath(String themeLocalPath) {
        this.mThemeLocalPath = themeLocalPath;
    }

    public void setThemePackageName(String themePackageName) {
        this.mThemePackageName = themePackageName;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    /**
     * Stores the code as given; callers decide whether it matches one of the constants above.
     */
    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Only records the flag; nothing here clears isUsing on other ThemeBean instances.
     */
    public void setUsing(boolean isUsing) {
        this.isUsing = isUsing;
    }
}
