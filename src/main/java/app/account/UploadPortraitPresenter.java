package app.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import app.account.api.AccountCallbackAdapter;
import app.account.api.CloudConfigApi;
import app.account.api.LoginApi;
import app.account.api.ProfileApi;
import app.base.DelegatingHolder;
import app.common.res.StringRes;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.OptionItem;
import option.OptionProvider;
import broadcast.Broadcaster;
import broadcast.ConfigProvider;
import net.ApiCallback;
import account.AccountManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Presenter for the user center.
 * Loads and saves account info, removes the account and handles
 * the result of avatar uploads.
 */
public class UploadPortraitPresenter extends DelegatingHolder {
    /**
     * Replaced only by a non-null server result. A null response keeps the previous account, which
     * is still saved and passed to the view.
     */
    public AccountRes account;
    public CloudConfigApi presenterHelper;
    /**
     * Set by AvatarUrlCallback before the file upload starts. saveUserInfo copies it into account
     * on every successful "avatar" save, so until an avatar URL has been requested it keeps its initial
     * value.
     */
    public String avatarUrl = "";
    public LoginApi deleteApi = new LoginApi();
    public ProfileApi uploadApi = new ProfileApi();
    public OptionProvider optionProvider = new AccountCallbackAdapter();

    // ---------- User Info Operations ----------

    /**
     * Loads the current user's account information from the server.
     * Shows loading indicator while fetching data.
     */
    public void loadAccount(final String tag) {
        // Check network connectivity first
        if (!isNetworkAvailable(getActivity())) {
            // With no usable transport the method returns without a loading indicator or message,
            // and the view never gets onAccountLoaded.
            return;
        }

        // Dismissed in onSuccess or in the catch below. onRetry re-enters this method, which
        // shows it again.
        getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        try {
            uploadApi.getProfile(getActivity(), new ApiCallback<AccountRes>(getActivity(), tag, AccountRes.class) {
                @Override
                public void onSuccess(int code, AccountRes accountRes, String msg) {
                    // The response can arrive after the view is gone. getActivity casts through
                    // the delegate, so it must not be called before this check.
                    if (!hasDelegate()) return;

                    getActivity().dismissDialog();
                    if (accountRes != null) {
                        account = accountRes;
                    }
                    //save to local
                    AccountManager.Holder.INSTANCE.saveAccount(getActivity(), account);
                    ((ClearDataView) delegate).onAccountLoaded(account, msg);
                }

                @Override
                public void onRetry() {
                    if (!hasDelegate()) return;
                    // The retry reuses the same tag, so the repeated request is tagged like the
                    // first one.
                    loadAccount(tag);
                }
            });

        } catch (Exception e) {
            // This only covers exceptions thrown while issuing the request. Server errors arrive
            // later through the ApiCallback.
            e.printStackTrace();
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.requestError));
        }

    }

    /**
     * 检查当前是否有可用的网络连接
     *
     * @param context 用于获取系统服务的上下文环境
     * @return 当返回true时表示有可用网络；返回false时表示网络不可用
     */
    private boolean isNetworkAvailable(Context context) {
        // A missing context, service, network or capabilities object gives false, and so does any
        // exception.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    Network network = cm.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            // Only Wi-Fi, cellular, VPN and Ethernet transports count. A network
                            // carrying any other transport is treated as unavailable.
                            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Saves user information to the server.
     * Updates the local account model upon successful save.
     *
     * @param map Map of user information to update
     * @param key Information key to identify the type of update
     */
    public void saveUserInfo(final HashMap map, final String key, final boolean needLoading) {
        // Unlike the callbacks, this checks the field directly and returns without any message.
        if (delegate == null) return;

        // The avatar flow passes false because the upload already managed its own indicator.
        // dismissLoading below still runs either way.
        if (needLoading) {
            getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        }

        try {
            uploadApi.updateProfile(getActivity(), map, new ApiCallback<BaseData>(getActivity(), key, BaseData.class) {
                @Override
                public void onSuccess(int code, BaseData data, String msg) {
                    if (!hasDelegate()) return;

                    getActivity().dismissDialog();
                    // Only a save with key "avatar" writes the last generated avatar URL into the
                    // account.
                    if ("avatar".equals(key)) {
                        account.avatarUrl = avatarUrl;
                    }

                    AccountManager.Holder.INSTANCE.saveAccount(getActivity(), account);
                    // The broadcast and the view update happen only after the account has been
                    // written locally.
                    Broadcaster.send(getActivity(), ConfigProvider.getConfig(), null);
                    ((ClearDataView) delegate).onAccountLoaded(account, msg);

                }

                @Override
                public void onRetry() {
                    if (!hasDelegate()) return;
                    // The retry re-sends the same map, key and loading choice.
                    saveUserInfo(map, key, needLoading);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.requestError));
        }
    }

    /**
     * Removes the current account, either locally or through the server API.
     *
     * @param localOnly Whether to finish without calling the server
     */
    public void removeAccount(boolean localOnly) {
        // The local path skips the server call and the loading indicator and tells the view at
        // once.
        if (localOnly) {
            ((ClearDataView) delegate).onClearDone();
        } else {
            getActivity().showMessageDialog(getActivity().getString(StringRes.clearing));
            deleteApi.logout(getActivity(), new ApiCallback<BaseData>(getActivity(), BaseData.class) {
                @Override
                public void onSuccess(int code, BaseData data, String msg) {
                    if (!hasDelegate()) return;
                    getActivity().dismissDialog();
                    ((ClearDataView) delegate).onClearDone();
                }

                @Override
                public void onRetry() {
                    if (!hasDelegate()) return;
                    // A retry always goes through the server path.
                    removeAccount(false);
                }
            });
        }
    }

    /**
     * Gets the activity context from the delegate view.
     */
    public final UserCenterActivity getActivity() {
        // This needs the delegate to be a UserCenterView whose context is a UserCenterActivity.
        // Otherwise the cast throws. It is only valid while a delegate is attached.
        return (UserCenterActivity) ((ClearDataView) delegate).getContext();
    }

    /**
     * Callback handler for avatar uploads.
     */
    public class AvatarUploadCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp calls this on a background thread, so UI work is posted with runOnUiThread.
            Log.e("UploadPortraitPresenter",String.valueOf(e));
            if (!hasDelegate()) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is checked again because the view may have gone between posting the
                    // runnable and running it.
                    if (!hasDelegate()) return;
                    getActivity().showToast(getActivity().getString(StringRes.uploadFailed));
                    getActivity().dismissDialog();
                    ((ClearDataView) delegate).hideLoading();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) {
            final boolean successful = response.isSuccessful();
            response.close();
            if (!hasDelegate()) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!hasDelegate()) return;
                    ((ClearDataView) delegate).hideLoading();

                    // A successful PUT only stores the file. The URL is then recorded on the profile
                    // through saveUserInfo with key "avatar" and no loading indicator.
                    if (successful) {
                        HashMap map = new HashMap();
                        map.put("avatarUrl", avatarUrl);
                        saveUserInfo(map, "avatar", false);
                    } else {
                        getActivity().showToast(getActivity().getString(StringRes.uploadFailed));
                    }
                }
            });
        }
    }

    /**
     * Returns the list of option items for the settings menu.
     */
    public List getOptionItems() {
        // Returns null when no provider is set. Otherwise it returns one item of type 1 labelled
        // with the optionLabel string.
        if (optionProvider != null) {
            Context context = getActivity();
            ArrayList list = new ArrayList<>();
            OptionItem item = new OptionItem();
            item.optionType = 1;
            item.optionName = context.getString(StringRes.optionLabel);
            list.add(item);
            return list;
        }
        return null;
    }
}
