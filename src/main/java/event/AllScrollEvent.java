package event;

/**
 * Posted on the EventBus when a wallpaper detail page closes, so that the all-wallpapers tab
 * (parent "WpAllFg") scrolls to the wallpaper last shown.
 */
public class AllScrollEvent {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
