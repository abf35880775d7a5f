package app.recycler2;

import android.view.Window;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the store's plain screens: the splash, search, topic, paid-theme and web pages.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * For screens that draw their own title bar: the window gets no title or action bar. Call it
     * before setContentView.
     */
    protected void onPrepare() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
