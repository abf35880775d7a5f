package event;

/**
 * Posted on the EventBus when a wallpaper detail page closes, so that the search results (parent
 * "WpSearch") scroll to the wallpaper last shown.
 */
public class PositionEvent {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
