package com.transsion.theme.mainrec.bean;

/**
 * The "main recommendation" popup config (remote config main_rec_config, JSON read by Gson). s is 1
 * when the popup is on; size is the image side in dp; type is "link", "topic" or "tdetail" and
 * picks which of the three entries applies.
 */
public class MainRecBean {
    private int s;
    private int size;
    private String type;
    private Entry link;
    private Entry topic;
    private Entry tdetail;

    public int getS() {
        return s;
    }

    public int getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public Entry getLink() {
        return link;
    }

    public Entry getTopic() {
        return topic;
    }

    public Entry getTdetail() {
        return tdetail;
    }

    /**
     * One popup target: the image and where a tap goes. A theme detail target has a jump URL per
     * screen density (fhdUrl, hdUrl) instead of jumpUrl.
     */
    public static class Entry {
        private String imgUrl;
        private String jumpUrl;
        private String fhdUrl;
        private String hdUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getFhdUrl() {
            return fhdUrl;
        }

        public String getHdUrl() {
            return hdUrl;
        }
    }
}
