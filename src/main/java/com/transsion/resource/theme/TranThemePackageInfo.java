/*
 * Immutable description of one theme package that is passed as a Parcelable. Public fields hold
 * id, author, version, type, app directory, description and the running flag. The root directory
 * and a Bundle of extras stay private, reachable through getRootDir, hasExtra and getExtra.
 */
package com.transsion.resource.theme;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.transsion.resource.annotation.NonNull;

import java.io.File;

public class TranThemePackageInfo implements Parcelable {
    /**
     * theme id
     */
    public final String id;

    /**
     * theme author
     */
    public final String author;

    /**
     * theme version
     */
    public final int version;

    public final int type;

    public final String appDir;

    public final String description;

    /**
     * active theme
     */
    public final boolean running;

    @NonNull
    private final String mRootDir;

    @NonNull
    private final Bundle mBundle;

    /**
     * The mark argument is stored as id.
     */
    private TranThemePackageInfo(String mark,
                                 String author,
                                 int version,
                                 int type,
                                 String appDir,
                                 String description,
                                 String rootDir,
                                 Bundle extra,
                                 boolean running) {
        this.id = mark;
        this.author = author;
        this.version = version;
        this.type = type;
        this.appDir = appDir;
        this.running = running;
        this.description = description;
        this.mRootDir = rootDir;
        this.mBundle = extra;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a Parcel carries no field
     * names; changing the order on one side shifts every later value.
     */
    protected TranThemePackageInfo(Parcel in) {
        id = in.readString();
        author = in.readString();
        version = in.readInt();
        type = in.readInt();
        appDir = in.readString();
        description = in.readString();
        running = in.readBoolean();
        mRootDir = in.readString();
        // Uses this class's loader so classes stored in the Bundle can be resolved when it is read
        // back.
        mBundle = in.readBundle(getClass().getClassLoader());
    }

    public boolean hasExtra(String key) {
        return mBundle.containsKey(key);
    }

    /**
     * Returns null for a missing key, and Bundle.getString also yields null when the stored value
     * is not a String.
     */
    public String getExtra(String key) {
        return mBundle.getString(key);
    }

    /**
     * Builds a new File from the stored path on each call without checking that it exists.
     */
    public File getRootDir() {
        return new File(mRootDir);
    }

    public static final Creator<TranThemePackageInfo> CREATOR = new Creator<TranThemePackageInfo>() {
        @Override
        public TranThemePackageInfo createFromParcel(Parcel in) {
            return new TranThemePackageInfo(in);
        }

        @Override
        public TranThemePackageInfo[] newArray(int size) {
            return new TranThemePackageInfo[size];
        }
    };

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(author);
        dest.writeInt(version);
        dest.writeInt(type);
        dest.writeString(appDir);
        dest.writeString(description);
        dest.writeBoolean(running);
        dest.writeString(mRootDir);
        dest.writeBundle(mBundle);
    }

    /**
     * Includes only id, author, version and running; the other fields and the extras are left out
     * of logs.
     */
    @Override
    public String toString() {
        return "TranThemePackageInfo { id=" + id + " author='" + author + " version=" + version
                + " running=" + running+ " }";
    }
}
