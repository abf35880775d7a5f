/*
 * Mutable holder for one theme entry: plain getters and setters over its fields, with no
 * validation or derived values. mThemeId holds one of the codes declared below and starts as
 * LOCAL_DOWNLOAD_THEME. mThemeUuid, mDowanloadUrl and mIconStyle start as empty strings, while the
 * other strings start null. The three preview lists are stored and returned by reference. toString
 * prints only the identity, path, state flags and preview paths.
 */
package com.transsion.theme.theme.model;

import java.util.ArrayList;

public class ThemeBean {

    /**
     * Codes for mThemeId share the range 0 to 4, so the title codes and the theme kinds never
     * collide.
     */
    public static final int LOCAL_SYS_THEME = 0;
    /** local downloaded */
    public static final int LOCAL_DOWNLOAD_THEME = 1;
    public static final int LOCAL_SYS_THEME_TITLE = 2;
    public static final int LOCAL_THEME_TITLE = 3;

    /**
     * A new code must stay outside 0 to 4 to remain distinct from the existing ones.
     */
    public static final int LOCAL_EASY_DIY_THEME = 4;

    /**
     * A freshly built bean counts as a downloaded theme until setThemeId changes it.
     */
    private int mThemeId = LOCAL_DOWNLOAD_THEME;
    private String mThemeUuid = "";

    private String mName;
    private String mPath;
    private String mFileName;
    private String mStringId;

    private String mThumbnail;
    /**
     * Starts as an empty string, so callers get "" rather than null until a URL is set.
     */
    private String mDowanloadUrl = "";
    private String mThemePackageName;
    private String mIconStyle = "";
    private String mSpecialIconShapeThemeName;
    /**
     * 0 until set; toString leaves it out, as it does the updatable and premium flags.
     */
    private int mResourceVersion = 0;

    /**
     * Kept apart from mThemeId; the bean places no limits on its values.
     */
    private int mType;
    private int mPreWidth;
    private int mPreHeight;

    private boolean isUsing;
    private boolean isGlobalTheme;
    private boolean isCustomDiy;
    private boolean isDiy;
    /**
     * All three lists are null until set, so callers must check before iterating.
     */
    private ArrayList<String> mGlobalThemePreviewPath;
    private ArrayList<String> mGlobalThemeLockPreviewPath;
    private ArrayList<String> mGlobalThemePreviewUrls;
    private boolean mSupportColoring = false;
    private boolean updatable = false;
    private boolean isPremium = false;
    private boolean mUseThemeBackground;
    private String mDecryptPath;


    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        this.mThemeId = themeId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnailX) {
        this.mThumbnail = thumbnailX;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setUsing(boolean using) {
        isUsing = using;
    }

    public String getThemePackageName() {
        return mThemePackageName;
    }

    public void setThemePackageName(String packageName) {
        this.mThemePackageName = packageName;
    }

    public String getDowanloadUrl() {
        return mDowanloadUrl;
    }

    public void setDowanloadUrl(String offerUriX) {
        this.mDowanloadUrl = offerUriX;
    }

    public String getThemeUuid() {
        return mThemeUuid;
    }

    public void setThemeUuid(String themeUuid) {
        this.mThemeUuid = themeUuid;
    }

    public String getStringId() {
        return mStringId;
    }

    public void setStringId(String stringId) {
        this.mStringId = stringId;
    }

    public boolean isGlobalTheme() {
        return isGlobalTheme;
    }

    public void setGlobalTheme(boolean globalTheme) {
        isGlobalTheme = globalTheme;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getPreWidth() {
        return mPreWidth;
    }

    public void setPreWidth(int preWidth) {
        this.mPreWidth = preWidth;
    }

    public int getPreHeight() {
        return mPreHeight;
    }

    public void setPreHeight(int preHeight) {
        this.mPreHeight = preHeight;
    }

    public String getIconStyle() {
        return mIconStyle;
    }

    public void setIconStyle(String iconStyle) {
        this.mIconStyle = iconStyle;
    }

    public ArrayList<String> getGlobalThemePreviewPath() {
        return mGlobalThemePreviewPath;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show through the getter.
     */
    public void setGlobalThemePreviewPath(ArrayList<String> globalThemePreviewPath) {
        this.mGlobalThemePreviewPath = globalThemePreviewPath;
    }

    public String getSpecialIconShapeThemeName() {
        return mSpecialIconShapeThemeName;
    }

    public void setSpecialIconShapeThemeName(String specialIconShapeThemeName) {
        mSpecialIconShapeThemeName = specialIconShapeThemeName;
    }

    public boolean isSupportColoring() {
        return mSupportColoring;
    }

    public void setSupportColoring(boolean supportColoring) {
        mSupportColoring = supportColoring;
    }

    public int getResourceVersion() {
        return mResourceVersion;
    }

    public void setResourceVersion(int resourceVersion) {
        this.mResourceVersion = resourceVersion;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public boolean isCustomDiy() {
        return isCustomDiy;
    }

    public void setCustomDiy(boolean customDiy) {
        isCustomDiy = customDiy;
    }

    /**
     * This pair reads and writes isDiy, which is independent of isCustomDiy.
     */
    public boolean isDiytheme() {
        return isDiy;
    }

    public void setDiyTheme(boolean diy) {
        isDiy = diy;
    }

    public ArrayList<String> getGlobalThemeLockPreviewPath() {
        return mGlobalThemeLockPreviewPath;
    }

    public void setGlobalThemeLockPreviewPath(ArrayList<String> globalThemeLockPreviewPath) {
        mGlobalThemeLockPreviewPath = globalThemeLockPreviewPath;
    }

    public ArrayList<String> getGlobalPreviewUrls() {
        return mGlobalThemePreviewUrls;
    }

    public void setGlobalPreviewUrls(ArrayList<String> globalPreviewUrls) {
        mGlobalThemePreviewUrls = globalPreviewUrls;
    }

    /**
     * The accessor names differ from the field: this reads mUseThemeBackground, which is false
     * until set.
     */
    public boolean getForceUseThemeBackground(){
        return mUseThemeBackground;
    }

    public void setForceUseThemeBackground(boolean useThemeBackground){
        this.mUseThemeBackground = useThemeBackground;
    }

    public String getDecryptPath() {
        return mDecryptPath;
    }

    /**
     * The parameter shares the field's name, so only the this qualifier makes the assignment reach
     * the field.
     */
    public void setDecryptPath(String mDecryptPath) {
        this.mDecryptPath = mDecryptPath;
    }

    @Override
    public String toString() {
        // The lists print through ArrayList.toString, and unset fields print as null.
        return "ThemeBean{" +
                "mThemeId=" + mThemeId +
                ", mThemeUuid='" + mThemeUuid + '\'' +
                ", mName='" + mName + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", isUsing=" + isUsing +
                ", isGlobalTheme=" + isGlobalTheme +
                ", isCustomDiy=" + isCustomDiy +
                ", isDiy=" + isDiy +
                ", mGlobalThemePreviewPath=" + mGlobalThemePreviewPath +
                ", mGlobalThemeLockPreviewPath=" + mGlobalThemeLockPreviewPath +
                '}';
    }
}
