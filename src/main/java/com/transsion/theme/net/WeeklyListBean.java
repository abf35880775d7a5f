/*
 * Gson-mapped holder for one entry of a weekly list: the annotated public fields take id, title,
 * description, isNew, type and the nested topic and resource objects from the JSON keys of the
 * same names. Eight color fields are each filled by ThemeUtilities.getRandomThemeColor() when an
 * instance is constructed, and they are exposed through getters only. The remaining private fields
 * form flat groups (num, plhTm and cvPath, then diy1 and diy2, wp1 to wp5, and tm). Each of those
 * fields has a plain getter and setter that reads or writes it and does nothing else. No method
 * depends on another, so calls may come in any order.
 */
package com.transsion.theme.net;

import app.util.ThemeUtilities;

import com.transsion.theme.net.bean.ResourceInfo;
import com.transsion.theme.net.bean.TopicInfo;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class WeeklyListBean {
    /**
     * The defaults set here (0 for ints, "" for strings) remain when the JSON lacks the key. Gson
     * builds the object through the implicit no-argument constructor, which runs these
     * initializers before any matching keys are written.
     */
    @SerializedName("id")
    public int            id                    = 0;
    @SerializedName("title")
    public String         title                 = "";
    @SerializedName("description")
    public String         description           = "";
    /**
     * isNew is an int rather than a boolean, so Gson expects a numeric JSON value for this key.
     */
    @SerializedName("isNew")
    public int            isNew                 = 0;
    @SerializedName("type")
    public String         type                  = "";
    /**
     * topic and resource have no initializer, so they stay null when the JSON omits them; callers
     * must check them before dereferencing.
     */
    @SerializedName("topic")
    public TopicInfo      topic;

    @SerializedName("resource")
    public ResourceInfo   resource;

    /**
     * Each color is computed once per instance, at construction, and has no setter.
     * getThemeBgColor, getDiy1ThemeColor and getDiy2ThemeColor therefore keep returning the same
     * value for the life of one object, while another instance makes its own calls.
     */
    private int           mThemeBgColor         = ThemeUtilities.getRandomThemeColor();
    private int           mDiy1ThemeColor       = ThemeUtilities.getRandomThemeColor();
    private int           mDiy2ThemeColor       = ThemeUtilities.getRandomThemeColor();

    /**
     * There is one color per wp slot, paired by number with the wp1 to wp5 groups below;
     * getWp1BgColor to getWp5BgColor return the values fixed here.
     */
    private int           mWp1BgColor           = ThemeUtilities.getRandomThemeColor();
    private int           mWp2BgColor           = ThemeUtilities.getRandomThemeColor();
    private int           mWp3BgColor           = ThemeUtilities.getRandomThemeColor();
    private int           mWp4BgColor           = ThemeUtilities.getRandomThemeColor();
    private int           mWp5BgColor           = ThemeUtilities.getRandomThemeColor();

    private int           num;
    private String        plhTm;
    private String        cvPath;

    /**
     * The diy1 and diy2 groups share one layout (Id, TbPath, Nm, Atr). An unset id reads as 0 and
     * an unset string as null, unlike the "" defaults of the annotated fields.
     */
    private int           diy1Id;
    private String        diy1TbPath;
    private String        diy1Nm;
    private String        diy1Atr;
    private int           diy2Id;
    private String        diy2TbPath;
    private String        diy2Nm;
    private String        diy2Atr;

    /**
     * wp1 to wp5 repeat the same seven-field layout, so adding a field to one slot means adding
     * it, with its getter and setter, to all five to keep them aligned.
     */
    private int           wp1Id;
    private String        wp1Type;
    private String        wp1TbPath;
    private String        wp1CvPath;
    private String        wp1Md5;
    private String        wp1Author;
    /**
     * The tag list has no initializer and stays null until it is set.
     */
    private List<String>  wp1Tag;

    private int           wp2Id;
    private String        wp2Type;
    private String        wp2TbPath;
    private String        wp2CvPath;
    private String        wp2Md5;
    private String        wp2Author;
    private List<String>  wp2Tag;

    private int           wp3Id;
    private String        wp3Type;
    private String        wp3TbPath;
    private String        wp3CvPath;
    private String        wp3Md5;
    private String        wp3Author;
    private List<String>  wp3Tag;

    private int           wp4Id;
    private String        wp4Type;
    private String        wp4TbPath;
    private String        wp4CvPath;
    private String        wp4Md5;
    private String        wp4Author;
    private List<String>  wp4Tag;

    private int           wp5Id;
    private String        wp5Type;
    private String        wp5TbPath;
    private String        wp5CvPath;
    private String        wp5Md5;
    private String        wp5Author;
    private List<String>  wp5Tag;

    /**
     * The tm group has four fields and, like the groups above, defaults to 0 or null.
     */
    private int           tmId;
    private String        tmAtr;
    private String        tmNm;
    private String        tmDstn;

    /**
     * Getters return the stored value directly with no null handling, so an unset String comes
     * back as null.
     */
    public String getCvPath() {
        return cvPath;
    }

    public String getDiy1Atr() {
        return diy1Atr;
    }

    public int getDiy1Id() {
        return diy1Id;
    }

    public String getDiy1Nm() {
        return diy1Nm;
    }

    public String getDiy1TbPath() {
        return diy1TbPath;
    }

    /**
     * Returns the value drawn at construction; repeated calls on one instance give the same
     * number.
     */
    public int getDiy1ThemeColor() {
        return mDiy1ThemeColor;
    }

    public String getDiy2Atr() {
        return diy2Atr;
    }

    public int getDiy2Id() {
        return diy2Id;
    }

    public String getDiy2Nm() {
        return diy2Nm;
    }

    public String getDiy2TbPath() {
        return diy2TbPath;
    }

    public int getDiy2ThemeColor() {
        return mDiy2ThemeColor;
    }

    /**
     * num defaults to 0 when it was never set, which callers cannot tell apart from an explicit 0.
     */
    public int getNum() {
        return num;
    }

    public String getPlhTm() {
        return plhTm;
    }

    public int getThemeBgColor() {
        return mThemeBgColor;
    }

    public String getTmAtr() {
        return tmAtr;
    }

    public String getTmDstn() {
        return tmDstn;
    }

    public int getTmId() {
        return tmId;
    }

    public String getTmNm() {
        return tmNm;
    }

    public String getWp1Author() {
        return wp1Author;
    }

    public int getWp1BgColor() {
        return mWp1BgColor;
    }

    public String getWp1CvPath() {
        return wp1CvPath;
    }

    public int getWp1Id() {
        return wp1Id;
    }

    public String getWp1Md5() {
        return wp1Md5;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it also changes this
     * bean's tags.
     */
    public List<String> getWp1Tag() {
        return wp1Tag;
    }

    public String getWp1TbPath() {
        return wp1TbPath;
    }

    public String getWp1Type() {
        return wp1Type;
    }

    public String getWp2Author() {
        return wp2Author;
    }

    public int getWp2BgColor() {
        return mWp2BgColor;
    }

    public String getWp2CvPath() {
        return wp2CvPath;
    }

    public int getWp2Id() {
        return wp2Id;
    }

    public String getWp2Md5() {
        return wp2Md5;
    }

    public List<String> getWp2Tag() {
        return wp2Tag;
    }

    public String getWp2TbPath() {
        return wp2TbPath;
    }

    public String getWp2Type() {
        return wp2Type;
    }

    public String getWp3Author() {
        return wp3Author;
    }

    public int getWp3BgColor() {
        return mWp3BgColor;
    }

    public String getWp3CvPath() {
        return wp3CvPath;
    }

    public int getWp3Id() {
        return wp3Id;
    }

    public String getWp3Md5() {
        return wp3Md5;
    }

    public List<String> getWp3Tag() {
        return wp3Tag;
    }

    public String getWp3TbPath() {
        return wp3TbPath;
    }

    public String getWp3Type() {
        return wp3Type;
    }

    public String getWp4Author() {
        return wp4Author;
    }

    public int getWp4BgColor() {
        return mWp4BgColor;
    }

    public String getWp4CvPath() {
        return wp4CvPath;
    }

    public int getWp4Id() {
        return wp4Id;
    }

    public String getWp4Md5() {
        return wp4Md5;
    }

    public List<String> getWp4Tag() {
        return wp4Tag;
    }

    public String getWp4TbPath() {
        return wp4TbPath;
    }

    public String getWp4Type() {
        return wp4Type;
    }

    public String getWp5Author() {
        return wp5Author;
    }

    public int getWp5BgColor() {
        return mWp5BgColor;
    }

    public String getWp5CvPath() {
        return wp5CvPath;
    }

    public int getWp5Id() {
        return wp5Id;
    }

    public String getWp5Md5() {
        return wp5Md5;
    }

    public List<String> getWp5Tag() {
        return wp5Tag;
    }

    public String getWp5TbPath() {
        return wp5TbPath;
    }

    public String getWp5Type() {
        return wp5Type;
    }

    /**
     * Setters overwrite without checks; null and empty strings are stored as given.
     */
    public void setCvPath(String cvPath) {
        this.cvPath = cvPath;
    }

    public void setDiy1Atr(String diy1Atr) {
        this.diy1Atr = diy1Atr;
    }

    public void setDiy1Id(int diy1Id) {
        this.diy1Id = diy1Id;
    }

    public void setDiy1Nm(String diy1Nm) {
        this.diy1Nm = diy1Nm;
    }

    public void setDiy1TbPath(String diy1TbPath) {
        this.diy1TbPath = diy1TbPath;
    }

    public void setDiy2Atr(String diy2Atr) {
        this.diy2Atr = diy2Atr;
    }

    public void setDiy2Id(int diy2Id) {
        this.diy2Id = diy2Id;
    }

    public void setDiy2Nm(String diy2Nm) {
        this.diy2Nm = diy2Nm;
    }

    public void setDiy2TbPath(String diy2TbPath) {
        this.diy2TbPath = diy2TbPath;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPlhTm(String plhTm) {
        this.plhTm = plhTm;
    }

    public void setTmAtr(String tmAtr) {
        this.tmAtr = tmAtr;
    }

    public void setTmDstn(String tmDstn) {
        this.tmDstn = tmDstn;
    }

    public void setTmId(int tmId) {
        this.tmId = tmId;
    }

    public void setTmNm(String tmNm) {
        this.tmNm = tmNm;
    }

    public void setWp1Author(String wp1Author) {
        this.wp1Author = wp1Author;
    }

    public void setWp1CvPath(String wp1CvPath) {
        this.wp1CvPath = wp1CvPath;
    }

    public void setWp1Id(int wp1Id) {
        this.wp1Id = wp1Id;
    }

    public void setWp1Md5(String wp1Md5) {
        this.wp1Md5 = wp1Md5;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getWp1Tag; the same holds for the other four tag setters.
     */
    public void setWp1Tag(List<String> wp1Tag) {
        this.wp1Tag = wp1Tag;
    }

    public void setWp1TbPath(String wp1TbPath) {
        this.wp1TbPath = wp1TbPath;
    }

    public void setWp1Type(String wp1Type) {
        this.wp1Type = wp1Type;
    }

    public void setWp2Author(String wp2Author) {
        this.wp2Author = wp2Author;
    }

    public void setWp2CvPath(String wp2CvPath) {
        this.wp2CvPath = wp2CvPath;
    }

    public void setWp2Id(int wp2Id) {
        this.wp2Id = wp2Id;
    }

    public void setWp2Md5(String wp2Md5) {
        this.wp2Md5 = wp2Md5;
    }

    public void setWp2Tag(List<String> wp2Tag) {
        this.wp2Tag = wp2Tag;
    }

    public void setWp2TbPath(String wp2TbPath) {
        this.wp2TbPath = wp2TbPath;
    }

    public void setWp2Type(String wp2Type) {
        this.wp2Type = wp2Type;
    }

    public void setWp3Author(String wp3Author) {
        this.wp3Author = wp3Author;
    }

    public void setWp3CvPath(String wp3CvPath) {
        this.wp3CvPath = wp3CvPath;
    }

    public void setWp3Id(int wp3Id) {
        this.wp3Id = wp3Id;
    }

    public void setWp3Md5(String wp3Md5) {
        this.wp3Md5 = wp3Md5;
    }

    public void setWp3Tag(List<String> wp3Tag) {
        this.wp3Tag = wp3Tag;
    }

    public void setWp3TbPath(String wp3TbPath) {
        this.wp3TbPath = wp3TbPath;
    }

    public void setWp3Type(String wp3Type) {
        this.wp3Type = wp3Type;
    }

    public void setWp4Author(String wp4Author) {
        this.wp4Author = wp4Author;
    }

    public void setWp4CvPath(String wp4CvPath) {
        this.wp4CvPath = wp4CvPath;
    }

    public void setWp4Id(int wp4Id) {
        this.wp4Id = wp4Id;
    }

    public void setWp4Md5(String wp4Md5) {
        this.wp4Md5 = wp4Md5;
    }

    public void setWp4Tag(List<String> wp4Tag) {
        this.wp4Tag = wp4Tag;
    }

    public void setWp4TbPath(String wp4TbPath) {
        this.wp4TbPath = wp4TbPath;
    }

    public void setWp4Type(String wp4Type) {
        this.wp4Type = wp4Type;
    }

    public void setWp5Author(String wp5Author) {
        this.wp5Author = wp5Author;
    }

    public void setWp5CvPath(String wp5CvPath) {
        this.wp5CvPath = wp5CvPath;
    }

    public void setWp5Id(int wp5Id) {
        this.wp5Id = wp5Id;
    }

    public void setWp5Md5(String wp5Md5) {
        this.wp5Md5 = wp5Md5;
    }

    public void setWp5Tag(List<String> wp5Tag) {
        this.wp5Tag = wp5Tag;
    }

    public void setWp5TbPath(String wp5TbPath) {
        this.wp5TbPath = wp5TbPath;
    }

    public void setWp5Type(String wp5Type) {
        this.wp5Type = wp5Type;
    }

}
