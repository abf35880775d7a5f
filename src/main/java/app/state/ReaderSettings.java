package app.state;

/**
 * Topic entry with no validation: ints start at 0, booleans at false, strings at null, and
 * every setter stores any value it gets.
 */
public class ReaderSettings {
    private int topicId;

    private String topicName;

    private String backgroundImgPath;

    private int bannerId;

    private boolean carouselStyle;

    private boolean twoColumnStyle;

    private String coverImgPath;

    public int getBannerId() {
        return bannerId;
    }

    public String getCoverImgPath(){
        return coverImgPath;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public boolean isCarouselStyle() {
        return carouselStyle;
    }

    public boolean isTwoColumnStyle() {
        return twoColumnStyle;
    }

    /**
     * carouselStyle and coverImgPath are separate fields; setting one never changes the other.
     */
    public void setCarouselStyle(boolean carouselStyle) {
        this.carouselStyle = carouselStyle;
    }

    public void setTwoColumnStyle(boolean twoColumnStyle) {
        this.twoColumnStyle = twoColumnStyle;
    }

    public void setBackgroundImgPath(String backgroundImgPath) {
        this.backgroundImgPath = backgroundImgPath;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public void setCoverImgPath(String coverImgPath) {
        this.coverImgPath = coverImgPath;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
