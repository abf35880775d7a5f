package app.account;

import android.content.Context;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import net.ApiCallback;
import prefs.PreferenceStore;
import analytics.AccountTracker;

/**
 * Callback implementation for cloud configuration API requests.
 * Handles successful responses by saving configuration data,
 * notifying the view when privacy consent is needed and passing
 * the stored data to the tracker.
 */
public class CloudConfigCallback extends ApiCallback<CloudConfigRes> {
    private final UploadPortraitPresenter presenter;

    /**
     * Constructor for CloudConfigCallback.
     *
     * @param presenter Parent presenter for data and UI interaction
     * @param context Android context for UI operations
     * @param type Response data type class
     */
    public CloudConfigCallback(UploadPortraitPresenter presenter, Context context, Class<?> type) {
        super(context, type);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, CloudConfigRes data, String msg) {
        // Proceed only if presenter has a valid view and there's data
        if (!presenter.hasDelegate() || data == null || data.cloudClientConfigs == null) {
            return;
        }

        // Save the configuration with timestamp to the preferences
        data.timeStamp = System.currentTimeMillis();
        Gson gson = new Gson();
        final PreferenceStore store = PreferenceStore.getInstance(presenter.getActivity());
        final String json = gson.toJson(data);
        // The write to the shared editor is wrapped in beginEdit and endEdit.
        store.beginEdit();
        store.editor.putString("key_cloud_config", json);
        store.endEdit();

        // Notify the view when the privacy terms need the user's consent
        if (CloudConfigRes.privacyNeedAgree(presenter.getActivity())) {
            ((ClearDataView) presenter.delegate).showClearing();
        }

        // Pass the stored snapshot to the tracker
        AccountTracker.getInstance(presenter.getActivity()).track(store.getSnapshot());
    }

    /**
     * A failed config request is not repeated.
     */
    @Override
    public void onRetry() {
        // Not implemented for this callback
    }
}
