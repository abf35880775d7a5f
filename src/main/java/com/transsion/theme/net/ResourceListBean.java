/*
 * Mutable holder for one resource entry: tags, type, file, thumbnail and cover paths, author,
 * publish time, md5 and id, each with a getter and a setter. The background colour is the
 * exception. ThemeUtilities.getRandomThemeColor picks it once when the object is created, and with
 * no setter it stays fixed for the object's life.
 */
package com.transsion.theme.net;

import app.util.ThemeUtilities;

import java.util.List;

public class ResourceListBean {

    private List<String> tag;
    private String type;
    private String filePath;
    private String thumbnailPath;
    private String coverImgPath;

    private String author;

    private String publishTime;
    private String md5;
    private int id;
    /**
     * Chosen per instance, so two beans with the same id can still show different colours.
     */
    private int mBgColor = ThemeUtilities.getRandomThemeColor();

    public String getAuthor()
    {
        return author;
    }

    public int getBgColor()
    {
        return mBgColor;
    }

    public String getCoverImgPath()
    {
        return coverImgPath;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public int getId()
    {
        // Stays 0 if setId is never called.
        return id;
    }

    public String getMd5()
    {
        return md5;
    }

    public String getPublishTime()
    {
        return publishTime;
    }

    public List<String> getTag()
    {
        // Returns the stored list itself, so callers' changes affect the bean. It is null until
        // setTag is called.
        return tag;
    }

    public String getThumbnailPath()
    {
        return thumbnailPath;
    }

    public String getType()
    {
        return type;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public void setCoverImgPath(String coverImgPath)
    {
        this.coverImgPath = coverImgPath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setMd5(String md5)
    {
        this.md5 = md5;
    }

    public void setPublishTime(String publishTime)
    {
        this.publishTime = publishTime;
    }

    public void setTag(List<String> tag)
    {
        this.tag = tag;
    }

    public void setThumbnailPath(String thumbnailPath)
    {
        this.thumbnailPath = thumbnailPath;
    }

    public void setType(String type)
    {
        this.type = type;
    }

}
