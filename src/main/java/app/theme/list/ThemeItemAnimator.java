package app.theme.list;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the theme and wallpaper lists: additions, removals and moves animate, but a
 * changed item is redrawn in place, so download and apply state updates do not flash.
 */
public class ThemeItemAnimator extends DefaultItemAnimator {

    public ThemeItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
