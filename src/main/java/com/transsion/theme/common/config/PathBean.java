/*
 * Mutable value holding a path string, an int type and two boolean flags, countryPathExist and
 * nvColorPathExist. The constructors chain, so every instance ends up going through the
 * four-argument one. toString prints all four fields.
 */
package com.transsion.theme.common.config;

public class PathBean {
    private String path;
    private int type;
    private boolean countryPathExist;
    private boolean nvColorPathExist;
    public PathBean() {
        // Gives an empty path and type 0. Through the next constructor, both flags become true.
        this("", 0);
    }

    public PathBean(String path, int type) {
        // Both flags default to true. A flag is false only when passed explicitly or set later.
        this(path, type, true, true);
    }

    public PathBean(String path, int type, boolean countryPathExist, boolean nvColorPathExist) {
        this.path = path;
        this.type = type;
        this.countryPathExist = countryPathExist;
        this.nvColorPathExist = nvColorPathExist;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public boolean isCountryPathExist() {
        return countryPathExist;
    }

    public boolean isNvColorPathExist() {
        return nvColorPathExist;
    }

    public void setCountryPathExist(boolean countryPathExist) {
        this.countryPathExist = countryPathExist;
    }

    public void setNvColorPathExist(boolean nvColorPathExist) {
        this.nvColorPathExist = nvColorPathExist;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PathBean{" +
                "path='" + path + '\'' +
                ", type=" + type +
                ", countryPathExist=" + countryPathExist +
                ", nvColorPathExist=" + nvColorPathExist +
                '}';
    }
}
