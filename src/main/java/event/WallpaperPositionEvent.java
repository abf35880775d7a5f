package event;

/**
 * Posted on the EventBus when the wallpaper pager opened from the local wallpapers (parent
 * "WpLocal") closes on another page: the list scrolls to that wallpaper. Downloaded wallpapers
 * sit after the list's title item.
 */
public class WallpaperPositionEvent {
    private int position;
    private boolean downloaded;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
