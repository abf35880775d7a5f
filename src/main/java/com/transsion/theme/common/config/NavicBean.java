package com.transsion.theme.common.config;

/**
 * The carousel's navigation icons: size and top margin in dp (a negative top keeps the layout's
 * margin) and the four icon URLs (ranking, category, DIY, local). Numbers are 0 and URLs null
 * until set.
 */
public class NavicBean {

    private int w;
    private int h;
    private int top;
    private String ic1;
    private String ic2;
    private String ic3;
    private String ic4;

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getTop() {
        return top;
    }

    public String getIc1() {
        return ic1;
    }

    public String getIc2() {
        return ic2;
    }

    public String getIc3() {
        return ic3;
    }

    public String getIc4() {
        return ic4;
    }
}
