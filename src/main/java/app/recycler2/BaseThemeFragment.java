package app.recycler2;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base of the store tabs that refresh when a theme, wallpaper or video changes. The view is
 * inflated from getLayoutId(); then initViews finds the views, initListeners sets their listeners
 * and initData starts loading.
 */
public abstract class BaseThemeFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void initListeners();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        initListeners();
        initData();
        return view;
    }

    /**
     * Inflates a layout with this fragment's context, attached to root when root is not null.
     */
    protected View inflateLayout(int layoutId, ViewGroup root) {
        return LayoutInflater.from(requireContext()).inflate(layoutId, root);
    }

    /**
     * Registers the receiver locally for the changes of one kind: 0 wallpapers, 1 themes, 2
     * themes, wallpapers and finished DIY theme downloads, 3 videos. The fragment unregisters it
     * through LocalBroadcastManager.
     */
    protected void registerThemeReceiver(BroadcastReceiver receiver, int kind) {
        IntentFilter filter = new IntentFilter();
        if (kind == 0 || kind == 2) {
            filter.addAction("com.transsion.theme.broadcast_wallpaper");
        }
        if (kind == 1 || kind == 2) {
            filter.addAction("com.transsion.theme.broadcast_theme");
        }
        if (kind == 2) {
            filter.addAction("com.transsion.theme.DIY_THEME_DOWNLOAD_FINISH");
        }
        if (kind == 3) {
            filter.addAction("com.transsion.theme.broadcast_video");
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
    }
}
