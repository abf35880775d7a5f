/*
 * Holds four values, the strings hios, url and xos and the int s, each with a plain getter and
 * setter. Strings stay null and s stays 0 until set.
 */
package com.transsion.theme.common.config;

public class LogoBean {

    private String hios;
    private int s;
    private String url;
    private String xos;

    public String getHios() {
        return hios;
    }

    public void setHios(String hios) {
        this.hios = hios;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getXos() {
        return xos;
    }

    public void setXos(String xos) {
        this.xos = xos;
    }
}
