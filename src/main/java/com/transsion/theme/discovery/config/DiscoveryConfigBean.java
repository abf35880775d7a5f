/*
 * Plain data holder for discovery configuration that groups four sub-beans (diy, font, onlinefont,
 * vs) behind getters and setters with no checks.
 */
package com.transsion.theme.discovery.config;

public class DiscoveryConfigBean {

    /**
     * Each field stays null until its setter runs, and the getters return it as stored.
     */
    private DiyBean diy;
    private FontBean font;
    private OnlinefontBean onlinefont;
    private VsBean vs;

    public DiyBean getDiy() {
        return diy;
    }

    public FontBean getFont() {
        return font;
    }

    public OnlinefontBean getOnlinefont() {
        return onlinefont;
    }

    public VsBean getVs() {
        return vs;
    }

    public void setDiy(DiyBean diy) {
        this.diy = diy;
    }

    public void setFont(FontBean font) {
        this.font = font;
    }

    public void setOnlinefont(OnlinefontBean onlinefont) {
        this.onlinefont = onlinefont;
    }

    public void setVs(VsBean vs) {
        this.vs = vs;
    }

}
