/*
 * Holds one string value, clr, with a plain getter and setter.
 */
package com.transsion.theme.common.config;

public class HeaderBean {
    private String clr;

    public String getClr() {
        return clr;
    }

    public void setClr(String clr) {
        this.clr = clr;
    }
}
