/*
 * Drives the personal-info screen. It loads the account, sends single-field edits and an avatar
 * upload, and pushes the patched account back to the attached view. Each request shows a loading
 * dialog, sends through ProfileApi, AddressApi or NetClient, and in its callbacks returns early
 * once no delegate is attached. The account field is the shared state: successful edits patch it
 * in place instead of reloading it. Changing the avatar takes three calls in order: request an
 * upload URL, PUT the file there, then record avatarUrl through updateProfile.
 */
package app.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import app.account.api.AddressApi;
import app.account.api.ProfileApi;
import app.base.BaseActivity;
import app.base.DelegatingHolder;
import app.common.res.StringRes;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.AvatarRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import broadcast.Broadcaster;
import broadcast.ConfigProvider;
import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;
import okhttp3.Response;
import analytics.AccountTracker;
import account.AccountManager;
import account.RequestContext;
import guard.LoginGuard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ProfilePresenter extends DelegatingHolder<AccountView> {
    /**
     * Filled by loadAccount and patched by edit callbacks. The updateProfile and updateUsername
     * success paths read it without a null check, so those paths need it loaded first.
     */
    public AccountRes account;
    /**
     * Username sent by updateUsername. It is read once when the request is built and read again
     * when the success callback copies it into account.
     */
    public String newUsername;
    /**
     * Public avatar link from the last upload-URL response. It starts empty and is copied into
     * account only after the PUT and the profile update both succeed.
     */
    public String avatarUrl = "";
    public ProfileApi accountModel = new ProfileApi();
    /**
     * Written by CountryCallback when a country list arrives.
     */
    public CountryData countryData;
    public AddressApi addressModel = new AddressApi();
    /**
     * Set from the request params after a successful update with the state tag.
     */
    public String state;
    public String countryCode;
    /**
     * Copied into account after a successful nickname update. The params are not read for this, so
     * the field must hold the new nickname before updateProfile is called with that tag.
     */
    public String nickname;
    /**
     * Raw list from the last successful loadAddresses response, also handed to the view.
     */
    public ArrayList addresses;

    /**
     * Casts the delegate's context, so it needs an attached delegate whose context is a
     * PersonInfoActivity; otherwise it throws.
     */
    public final PersonInfoActivity getActivity() {
        return ((PersonInfoActivity) delegate.getContext());
    }


    /**
     * Sends the gender as an encrypted profile update. On success it patches the cached account
     * and refreshes the view, and on failure it tracks the server code.
     */
    public void updateGender(final int gender) {
        getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        HashMap<String, Object> params = new HashMap<>();
        params.put("gender", gender);
        try {
            ApiCallback<EncryptRes> callback = new ApiCallback<EncryptRes>(getActivity(), EncryptRes.class) {
                @Override
                public void onSuccess(int code, EncryptRes data, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    // Tracking records 1 with no code on success; the failure path records 0 with
                    // the server code as text.
                    AccountTracker.getInstance(getActivity()).trackGender(1, null);
                    getActivity().dismissDialog();
                    // The view is refreshed only when an account is loaded; otherwise the dialog
                    // is dismissed and nothing else changes.
                    if (account != null) {
                        account.setGender(gender);
                        delegate.showAccount(account);
                    }
                }

                @Override
                public void handleFailure(BaseData baseData, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    AccountTracker.getInstance(getActivity()).trackGender(0, String.valueOf(baseData.code));
                    super.handleFailure(baseData, tag);
                }

                @Override
                public void onRetry() {
                    // A retry re-sends the same gender value.
                    updateGender(gender);
                }
            };
            BaseActivity activity = getActivity();
            // The same session keys are stored on the callback and also passed to
            // CommReq.generateReq, which wraps the params into the request body.
            RequestContext sessionKeys = AccountManager.Holder.INSTANCE.getSessionKeys();
            callback.sessionKeys = sessionKeys;
            Object req = CommReq.generateReq(activity, sessionKeys, params);
            // Login is checked just before sending. When logged out, the dialog shown at the start
            // is dismissed and the login flow is requested instead of the request.
            if (LoginGuard.Holder.INSTANCE.isLoggedIn(activity)) {
                new NetClient().postJsonAsync(activity, ApiPaths.resolve("/sdk/account/update-profile-crypt"), req, callback);
                return;
            }
            if (activity instanceof BaseActivity) {
                BaseActivity base = activity;
                base.dismissDialog();
            }
            if (activity instanceof android.app.Activity) {
                LoginGuard.Holder.INSTANCE.requireLogin(activity);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (!hasDelegate()) {
                return;
            }
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.request_error));
        }
    }


    /**
     * Without a cached account, it shows a blocking loading dialog and always requests. With one,
     * it refreshes without a dialog and only when online, and otherwise returns silently.
     */
    public void loadAccount(final String tag) {
        final boolean hasAccount = account != null;
        if (!hasAccount) {
            getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        } else {
            // 已有账户信息时，仅在有网络时才刷新
            Context ctx = getActivity();
            // Counts as online only when the active network reports a Wi-Fi, cellular, VPN or
            // Ethernet transport. No active network, missing capabilities or an exception all
            // leave it false.
            boolean online = false;
            if (ctx != null) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    try {
                        android.net.Network net = cm.getActiveNetwork();
                        if (net != null) {
                            android.net.NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                            online = caps != null && (
                                    caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                                            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN) ||
                                            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)
                            );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!online) {
                // 无网时不阻塞，直接退出请求逻辑
                return;
            }
        }
        try {
            // The tag passed to the constructor is handed back to the callbacks, and a retry
            // reuses it.
            ApiCallback<AccountRes> callback = new ApiCallback<AccountRes>(getActivity(), tag, AccountRes.class) {

                @Override
                public void onSuccess(int code, AccountRes data, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    getActivity().dismissDialog();
                    // A null response keeps the previous account, which is still saved and shown.
                    // If nothing was loaded before, that value is null.
                    if (data != null) {
                        account = data;
                    }
                    // The account is persisted through AccountManager before the view is updated.
                    AccountManager.Holder.INSTANCE.saveAccount(getActivity(), account);
                    delegate.showAccount(account);
                }

                @Override
                public void onRetry() {
                    if (!hasDelegate()) {
                        return;
                    }
                    loadAccount(tag);
                }
            };
            accountModel.getProfile(getActivity(), callback);
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.request_error));
        }

    }

    /**
     * Step one of the avatar change: it asks the server for an upload URL for this file name and
     * size. The loading dialog stays up through the PUT and is dismissed later, by updateProfile
     * or by an upload-failure path.
     */
    public void uploadAvatar(final String fileName, final Long fileBytes) {
        getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        accountModel.generateAvatarUrl(getActivity(), fileName, fileBytes, new ApiCallback<AvatarRes>(getActivity(), AvatarRes.class) {
            @Override
            public void onSuccess(int code, AvatarRes data, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                // Kept on the presenter because AvatarUploadCallback reads it later, after the PUT
                // completes. data is dereferenced without a null check.
                avatarUrl = data.avatarUrl;
                String uploadUrl = data.uploadUrl;
                // The uploaded bytes come from the view's avatar file, not from fileName. They are
                // sent raw as application/octet-stream with PUT to uploadUrl.
                File avatarFile = delegate.getAvatarFile();
                // A new client with 60-second connect, write and read timeouts is built for each
                // upload.
                okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient().newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
                final okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"),
                        avatarFile);
                okhttp3.Request request = new okhttp3.Request.Builder().url(uploadUrl).put(body).build();
                // enqueue returns at once and OkHttp invokes the callback on a background thread.
                // That is why the failure paths switch to the UI thread before showing toasts.
                httpClient.newCall(request).enqueue(new AvatarUploadCallback());
            }

            @Override
            public void handleFailure(BaseData baseData, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                // Hides the view's loading state before the default failure handling runs.
                delegate.hideLoading();
                super.handleFailure(baseData, tag);
            }

            @Override
            public void onRetry() {
                if (!hasDelegate()) {
                    return;
                }
                // A retry requests a new upload URL for the same name and size.
                uploadAvatar(fileName, fileBytes);
            }
        });

    }

    /**
     * 上传头像的文件传输
     */
    public class AvatarUploadCallback implements okhttp3.Callback {

        /**
         * Handles a network failure of the PUT. It logs the error, then on the UI thread shows
         * upload_error, dismisses the dialog and hides the view's loading state. The delegate is
         * checked again inside the Runnable because the view may detach before it runs.
         */
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            Log.e("UploadPortraitPresenter", String.valueOf(e));
            if (!hasDelegate()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!hasDelegate()) {
                        return;
                    }
                    getActivity().showToast(getActivity().getString(StringRes.upload_error));
                    getActivity().dismissDialog();
                    delegate.hideLoading();

                }

            });

        }

        @Override
        public void onResponse(okhttp3.Call call, Response response) {
            // The body is never read, so the response is closed at once. isSuccessful only needs
            // the status code already received, true for 200 to 299.
            response.close();
            if (!hasDelegate()) {
                return;
            }
            if (response.isSuccessful()) {
                // 成功后回传头像链接
                HashMap<String, Object> params = new HashMap<>();
                params.put("avatarUrl", avatarUrl);
                // Step three records avatarUrl through updateProfile with the avatar tag and
                // loading false, because the dialog from uploadAvatar is still showing. This call
                // runs on OkHttp's background thread.
                updateProfile(params, "avatar", false);
            } else {
                // A non-2xx status shows upload_error and dismisses the dialog. Unlike onFailure,
                // it does not call hideLoading.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasDelegate()) {
                            return;
                        }
                        getActivity().showToast(getActivity().getString(StringRes.upload_error));
                        getActivity().dismissDialog();

                    }

                });
            }
        }
    }


    /**
     * Sends a generic profile update through ProfileApi. The tag chooses what is tracked and which
     * account fields are patched: avatar, state and nickname are handled, and any other tag only
     * dismisses the dialog. It returns at once with no delegate, and loading false skips the
     * dialog for callers that already show one.
     */
    public void updateProfile(final HashMap<String, Object> params, final String tag, final boolean loading) {
        if (delegate == null) return;
        if (loading) {
            getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        }
        try {
            ApiCallback<EncryptRes> callback = new ApiCallback<EncryptRes>(getActivity(), tag, EncryptRes.class) {

                @Override
                public void onSuccess(int code, EncryptRes data, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    getActivity().dismissDialog();
                    // The avatar branch copies the presenter's avatarUrl, not a params value, into
                    // account. It then passes that link to delegate.showError.
                    if ("avatar".equals(tag)) {
                        AccountTracker.getInstance(getActivity()).trackAvatar(1, null);
                        account.avatarUrl = avatarUrl;
                        delegate.showError(account.avatarUrl);
                    } else if ("state".equals(tag)) {
                        AccountTracker.getInstance(getActivity()).trackState(1, null);
                        // The state branch reads state, countryCode and countryName back from
                        // params, so callers put all three in as Strings. A missing key becomes
                        // null in the account.
                        state = (String) params.get("state");
                        countryCode = (String) params.get("countryCode");
                        account.countryName = (String) params.get("countryName");
                        account.state = state;
                        account.countryCode = countryCode;
                        delegate.showAccount(account);
                    } else if ("nickname".equals(tag)) {
                        AccountTracker.getInstance(getActivity()).trackNickname(1, null);
                        account.nickname = nickname;
                        // 通知数据变化
                        Broadcaster.send(getActivity(), ConfigProvider.getConfig(), null);
                        delegate.showAccount(account);
                    }
                }

                @Override
                public void handleFailure(BaseData baseData, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    // Each known tag tracks 0 with the server code. Every tag, known or not, then
                    // gets the default failure handling.
                    if ("avatar".equals(tag)) {
                        AccountTracker.getInstance(getActivity()).trackAvatar(0, String.valueOf(baseData.code));
                    } else if ("state".equals(tag)) {
                        AccountTracker.getInstance(getActivity()).trackState(0, String.valueOf(baseData.code));
                    } else if ("nickname".equals(tag)) {
                        AccountTracker.getInstance(getActivity()).trackNickname(0, String.valueOf(baseData.code));
                    }
                    super.handleFailure(baseData, tag);
                }

                @Override
                public void onRetry() {
                    if (!hasDelegate()) {
                        return;
                    }
                    // A retry repeats the call with the same params map, tag and loading flag.
                    updateProfile(params, tag, loading);
                }
            };
            accountModel.updateProfile(getActivity(), params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.request_error));
        }

    }


    /**
     * Same encrypted flow as updateGender, patching birthday. Its failure path dismisses the
     * dialog itself and gives one server code its own message.
     */
    public void updateBirthday(final String birthday) {
        getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        HashMap<String, Object> params = new HashMap<>();
        params.put("birthday", birthday);
        try {
            ApiCallback<EncryptRes> callback = new ApiCallback<EncryptRes>(getActivity(), EncryptRes.class) {
                @Override
                public void onSuccess(int code, EncryptRes data, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    AccountTracker.getInstance(getActivity()).trackBirthday(1, null);
                    getActivity().dismissDialog();
                    if (account != null) {
                        account.birthday = birthday;
                        delegate.showAccount(account);
                    }
                }

                @Override
                public void handleFailure(BaseData baseData, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    AccountTracker.getInstance(getActivity()).trackBirthday(0, String.valueOf(baseData.code));
                    getActivity().dismissDialog();
                    // Code 400012 shows birthday_error instead of the default failure handling.
                    // Every other code falls through to that default.
                    if (baseData.code == 400012) {
                        getActivity().showToast(getActivity().getString(StringRes.birthday_error));
                    } else {
                        super.handleFailure(baseData, tag);
                    }
                }

                @Override
                public void onRetry() {
                    updateBirthday(birthday);
                }
            };
            BaseActivity activity = getActivity();
            RequestContext sessionKeys = AccountManager.Holder.INSTANCE.getSessionKeys();
            callback.sessionKeys = sessionKeys;
            Object req = CommReq.generateReq(activity, sessionKeys, params);
            if (LoginGuard.Holder.INSTANCE.isLoggedIn(activity)) {
                new NetClient().postJsonAsync(activity, ApiPaths.resolve("/sdk/account/update-profile-crypt"), req, callback);
                return;
            }
            if (activity instanceof BaseActivity) {
                BaseActivity base = activity;
                base.dismissDialog();
            }
            if (activity instanceof android.app.Activity) {
                LoginGuard.Holder.INSTANCE.requireLogin(activity);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (!hasDelegate()) {
                return;
            }
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.request_error));
        }
    }


    /**
     * Returns 0 when no account is loaded, otherwise the account's stored gender.
     */
    public int getGender() {
        if (account != null) {
            return account.getGender();
        }
        return 0;
    }


    /**
     * Same encrypted flow as updateGender, patching fullName on success.
     */
    public void updateFullName(final String fullName) {
        getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        HashMap<String, Object> params = new HashMap<>();
        params.put("fullName", fullName);
        try {
            ApiCallback<EncryptRes> callback = new ApiCallback<EncryptRes>(getActivity(), EncryptRes.class) {
                @Override
                public void onSuccess(int code, EncryptRes data, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    AccountTracker.getInstance(getActivity()).trackFullName(1, null);
                    getActivity().dismissDialog();
                    if (account != null) {
                        account.fullName = fullName;
                        delegate.showAccount(account);
                    }
                }

                @Override
                public void handleFailure(BaseData baseData, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    AccountTracker.getInstance(getActivity()).trackFullName(0, String.valueOf(baseData.code));
                    super.handleFailure(baseData, tag);
                }

                @Override
                public void onRetry() {
                    updateFullName(fullName);
                }
            };
            BaseActivity activity = getActivity();
            RequestContext sessionKeys = AccountManager.Holder.INSTANCE.getSessionKeys();
            callback.sessionKeys = sessionKeys;
            Object req = CommReq.generateReq(activity, sessionKeys, params);
            if (LoginGuard.Holder.INSTANCE.isLoggedIn(activity)) {
                new NetClient().postJsonAsync(activity, ApiPaths.resolve("/sdk/account/update-profile-crypt"), req, callback);
                return;
            }
            if (activity instanceof BaseActivity) {
                BaseActivity base = activity;
                base.dismissDialog();
            }
            if (activity instanceof android.app.Activity) {
                LoginGuard.Holder.INSTANCE.requireLogin(activity);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (!hasDelegate()) {
                return;
            }
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.request_error));
        }
    }


    /**
     * Unlike the other single-field edits, it posts the plain params map, with no CommReq wrapping
     * or session keys, to the username-change endpoint. Any exception while building the request
     * propagates to the caller.
     */
    public void updateUsername() {
        getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        BaseActivity activity = getActivity();
        // Captures newUsername for the request. The success callback reads the field again, so
        // changing it while the request is in flight changes what is stored.
        String username = newUsername;
        ApiCallback<BaseData> callback = new ApiCallback<BaseData>(getActivity(), BaseData.class) {
            @Override
            public void onSuccess(int code, BaseData data, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                // Success is tracked with an empty string, not null, as the code argument.
                AccountTracker.getInstance(getActivity()).trackUsername(1, "");
                getActivity().dismissDialog();
                account.username = newUsername;
                // After a rename, the remaining modification count is set to 0 locally. The view
                // then gets showAccount followed by onClearSuccess.
                account.usernameModifyRemainTimes = 0;
                delegate.showAccount(account);
                delegate.onClearSuccess();
            }

            @Override
            public void handleFailure(BaseData baseData, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                AccountTracker.getInstance(getActivity()).trackUsername(0, String.valueOf(baseData.code));
                // Code 400001 dismisses the dialog and calls showLoading on the view. Code 400202
                // shows username_error. Every other code gets the default handling.
                if (baseData.code == 400001) {
                    getActivity().dismissDialog();
                    delegate.showLoading();
                } else if (baseData.code == 400202) {
                    getActivity().dismissDialog();
                    getActivity().showToast(getActivity().getString(StringRes.username_error));
                } else {
                    super.handleFailure(baseData, tag);
                }
            }

            @Override
            public void onRetry() {
                if (!hasDelegate()) {
                    return;
                }
                updateUsername();
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        if (LoginGuard.Holder.INSTANCE.isLoggedIn(activity)) {
            new NetClient().postJsonAsync(activity, ApiPaths.resolve("/sdk/account/username-change"), params, callback);
            return;
        }
        if (activity instanceof BaseActivity) {
            BaseActivity base = activity;
            base.dismissDialog();
        }
        if (activity instanceof android.app.Activity) {
            LoginGuard.Holder.INSTANCE.requireLogin(activity);
        }
    }


    /**
     * Same encrypted flow as updateGender, patching signature on success. A retry re-sends the
     * same text.
     */
    public void updateSignature(final String signature) {
        getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        HashMap<String, Object> params = new HashMap<>();
        params.put("signature", signature);
        try {
            ApiCallback<EncryptRes> callback = new ApiCallback<EncryptRes>(getActivity(), EncryptRes.class) {
                @Override
                public void onSuccess(int code, EncryptRes data, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    AccountTracker.getInstance(getActivity()).trackSignature(1, null);
                    getActivity().dismissDialog();
                    if (account != null) {
                        account.signature = signature;
                        delegate.showAccount(account);
                    }
                }

                @Override
                public void handleFailure(BaseData baseData, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    AccountTracker.getInstance(getActivity()).trackSignature(0, String.valueOf(baseData.code));
                    super.handleFailure(baseData, tag);
                }

                @Override
                public void onRetry() {
                    updateSignature(signature);
                }
            };
            BaseActivity activity = getActivity();
            RequestContext sessionKeys = AccountManager.Holder.INSTANCE.getSessionKeys();
            callback.sessionKeys = sessionKeys;
            Object req = CommReq.generateReq(activity, sessionKeys, params);
            if (LoginGuard.Holder.INSTANCE.isLoggedIn(activity)) {
                new NetClient().postJsonAsync(activity, ApiPaths.resolve("/sdk/account/update-profile-crypt"), req, callback);
                return;
            }
            if (activity instanceof BaseActivity) {
                BaseActivity base = activity;
                base.dismissDialog();
            }
            if (activity instanceof android.app.Activity) {
                LoginGuard.Holder.INSTANCE.requireLogin(activity);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (!hasDelegate()) {
                return;
            }
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.request_error));
        }
    }


    /**
     * Does nothing when offline, using the same transport check as loadAccount. It shows no dialog
     * of its own, though its success and error paths dismiss one.
     */
    public void loadAddresses() {
        Context ctx = getActivity();
        boolean online = false;
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    android.net.Network net = cm.getActiveNetwork();
                    if (net != null) {
                        android.net.NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                        online = caps != null && (
                                caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                                        caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN) ||
                                        caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!online) return;
        try {
            ApiCallback<AddressesListRes> callback = new ApiCallback<AddressesListRes>(getActivity(), AddressesListRes.class) {

                @Override
                public void onSuccess(int code, AddressesListRes data, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    getActivity().dismissDialog();
                    // A null response leaves addresses and the view unchanged. Otherwise the raw
                    // list is stored and handed to showEmergencyContacts.
                    if (data != null) {
                        addresses = data.addresses;
                        delegate.showEmergencyContacts(addresses);
                    }
                }

                @Override
                public void onRetry() {
                    if (!hasDelegate()) {
                        return;
                    }
                    loadAddresses();
                }
            };
            addressModel.listAddresses(getActivity(), callback);
        } catch (Exception e) {
            // A failure while building or dispatching the request dismisses any dialog and shows
            // request_error, without checking the delegate first.
            e.printStackTrace();
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.request_error));
        }

    }
}
