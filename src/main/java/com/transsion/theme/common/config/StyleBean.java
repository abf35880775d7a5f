/*
 * Groups six nested beans (tabbg, navic, header, themetab, tabinfo, tabic), two strings
 * (headerchild and headerurl) and an int s. Getters return the stored references, so a caller that
 * edits a returned nested bean edits the one held here.
 */
package com.transsion.theme.common.config;

public class StyleBean {
    /**
     * Each nested bean stays null until its setter runs, so callers must check for null before
     * reading the bean's fields.
     */
    private TabbgBean tabbg;
    private NavicBean navic;
    private HeaderBean header;
    private ThemetabBean themetab;
    private TabinfoBean tabinfo;
    private TabicBean tabic;
    private String headerchild;
    private String headerurl;
    /**
     * A plain int with no range check, 0 when unset.
     */
    private int s;

    public TabbgBean getTabbg() {
        return tabbg;
    }

    public void setTabbg(TabbgBean tabbg) {
        this.tabbg = tabbg;
    }

    public NavicBean getNavic() {
        return navic;
    }

    public void setNavic(NavicBean navic) {
        this.navic = navic;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public ThemetabBean getThemetab() {
        return themetab;
    }

    public void setThemetab(ThemetabBean themetab) {
        this.themetab = themetab;
    }

    public TabinfoBean getTabinfo() {
        return tabinfo;
    }

    public void setTabinfo(TabinfoBean tabinfo) {
        this.tabinfo = tabinfo;
    }

    public TabicBean getTabic() {
        return tabic;
    }

    public void setTabic(TabicBean tabic) {
        this.tabic = tabic;
    }

    public String getHeaderchild() {
        return headerchild;
    }

    public void setHeaderchild(String headerchild) {
        this.headerchild = headerchild;
    }

    public String getHeaderurl() {
        return headerurl;
    }

    public void setHeaderurl(String headerurl) {
        this.headerurl = headerurl;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }
}
