/*
 * Mutable holder for a path string, an integer type and the countryPathExist and nvColorPathExist
 * flags, with plain getters and setters and no validation.
 */
package com.transsion.uiengine.theme.plugin.bean;

public class PathBean {
    private boolean countryPathExist;
    private boolean nvColorPathExist;
    private String path;
    private int type;

    /**
     * Defaults to an empty path and type 0, with both flags true through the chained constructors.
     */
    public PathBean() {
        this("", 0);
    }

    /**
     * Assumes both paths exist; use the four-argument form to record otherwise.
     */
    public PathBean(String path, int type) {
        this(path, type, true, true);
    }

    public PathBean(String path, int type, boolean countryPathExist, boolean nvColorPathExist) {
        this.path = path;
        this.type = type;
        this.countryPathExist = countryPathExist;
        this.nvColorPathExist = nvColorPathExist;
    }

    public String getPath() {
        return this.path;
    }

    public int getType() {
        return this.type;
    }

    public boolean isCountryPathExist() {
        return this.countryPathExist;
    }

    public boolean isNvColorPathExist() {
        return this.nvColorPathExist;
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

    /**
     * Lists all four fields, quoting the path; a null path prints as path='null'.
     */
    public String toString() {
        return "PathBean{path='" + this.path + '\'' + ", type=" + this.type + ", countryPathExist=" + this.countryPathExist + ", nvColorPathExist=" + this.nvColorPathExist + '}';
    }
}
