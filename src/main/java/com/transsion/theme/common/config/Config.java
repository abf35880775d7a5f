/*
 * Holds a version number, notice and welcome strings, and nested logo, style and splash objects,
 * through plain getters and setters with no validation. Unset objects and strings stay null, and
 * ver stays 0.
 */
package com.transsion.theme.common.config;

public class Config {

    private LogoBean logo;
    private String notice;
    private String welcome;
    private StyleBean style;
    private SplashBean splash;

    public LogoBean getLogo() {
        return logo;
    }

    public void setLogo(LogoBean logo) {
        this.logo = logo;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getWelcome() {
        return welcome;
    }

    public void setWelcome(String welcome) {
        this.welcome = welcome;
    }

    public StyleBean getStyle() {
        return style;
    }

    public void setStyle(StyleBean style) {
        this.style = style;
    }

    public SplashBean getSplash() {
        return splash;
    }

    public void setSplash(SplashBean splash) {
        this.splash = splash;
    }

    /**
     * Declared after its accessors. Java fields are visible throughout the class, so this order
     * does not matter.
     */
    private int ver;

}
