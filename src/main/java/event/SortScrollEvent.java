package event;

/**
 * Posted on the EventBus when a wallpaper detail page closes, so that a wallpaper category (parent
 * "WpSort") scrolls to the wallpaper last shown.
 */
public class SortScrollEvent {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
