package event;

/**
 * Posted on the EventBus when a wallpaper detail page closes, so that the wallpaper ranking lists
 * (parent "WpRank") scroll to the wallpaper last shown.
 */
public class ScrollEvent {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
