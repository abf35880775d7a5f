package presenter;

import android.content.Context;

import app.recycler2.PreferenceUtils;
import app.server.ParseCallback;
import app.server.ServerManager;
import app.server.ThemeDataParser;

import callback.LoadCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads pages of the online DIY themes for its view. The first page's reply is also kept in the
 * "xConfig" preferences under online_diy_theme, which the screen shows before the first reply.
 */
public class ThemePresenter {
    private WeakReference<LoadCallback> viewRef;
    private final Context context;
    private ServerManager serverManager;

    public ThemePresenter(LoadCallback view, Context context) {
        this.viewRef = new WeakReference<>(view);
        this.context = context.getApplicationContext();
        this.serverManager = new ServerManager(this.context);
    }

    private LoadCallback getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    /**
     * Asks for page pageNum of pageSize themes, sorted by sort when it is not empty; tag, keyword,
     * resType and typeId name the list for the logs only.
     */
    public void loadThemes(String tag, final int pageNum, int pageSize, String sort, String keyword,
                           String resType, int typeId) {
        if (serverManager == null) {
            return;
        }
        serverManager.queryDiyThemesList(pageNum, pageSize, sort, new ParseCallback() {
            @Override
            public void onParsed(String json) {
                if (pageNum == 1) {
                    PreferenceUtils.putPreference(context, "xConfig", "online_diy_theme", json);
                }
                ThemeDataParser parser = new ThemeDataParser();
                ArrayList list = parser.parseDiyResources(json);
                LoadCallback view = getView();
                if (view != null) {
                    view.onLoadSuccess(list, parser.getPageCount());
                }
            }

            @Override
            public void onCount(int errorCode) {
                LoadCallback view = getView();
                if (view != null) {
                    view.onLoadError(errorCode);
                }
            }
        });
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /** No page is asked for after this. */
    public void release() {
        serverManager = null;
    }
}
