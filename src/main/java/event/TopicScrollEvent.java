package event;

/**
 * Posted on the EventBus when a wallpaper detail page closes, so that a wallpaper topic (parent
 * "WpTopic") scrolls to the wallpaper last shown.
 */
public class TopicScrollEvent {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
