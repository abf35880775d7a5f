/*
 * Loads the signed-in user's emergency contacts for a SafeCenterActivity view and answers simple
 * questions about the cached account. loadContacts sends the list request only when logged in and
 * keeps just the first contact returned. Success and failure both end by handing the cached
 * contact to the view.
 */
package app.account;

import android.app.Activity;
import android.text.TextUtils;

import app.account.api.RequestGate;
import app.base.BaseActivity;
import app.base.DelegatingHolder;
import app.common.res.StringRes;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;
import guard.LoginGuard;

public class EmergencyPresenter extends DelegatingHolder<EmergencyView> {
    /**
     * Read by the getters below, which return an empty string or false while it is null.
     */
    public AccountRes account;
    public EmergencyListRes.Emergency contact;
    public RequestGate contactModel = new RequestGate();

    public final SafeCenterActivity getActivity() {
        return ((SafeCenterActivity) delegate.getContext());
    }

    /**
     * Returns the username of the cached account, or an empty string when no account is set.
     */
    public String getUsername() {
        if (account != null) {
            return account.username;
        }
        return "";
    }

    public boolean hasPassword() {
        if (account != null) {
            return account.existPassword;
        }
        return false;
    }


    /**
     * True when at least one of email and phone is non-empty; false when both are empty or no
     * account is set.
     */
    public boolean hasEmailOrPhone() {
        if (account != null) {
            return !(TextUtils.isEmpty(account.email) && TextUtils.isEmpty(account.phone));
        }
        return false;
    }


    public void loadContacts() {
        // A logged-out caller returns here before any dialog appears. The second check below runs
        // after the dialog is shown. If the session has ended by then, it dismisses the dialog and
        // asks for login.
        if (!LoginGuard.Holder.INSTANCE.isLoggedIn(getActivity())) return;
        getActivity().showMessageDialog(getActivity().getString(StringRes.loading));
        BaseActivity activity = getActivity();
        ApiCallback<EmergencyListRes> callback = new ApiCallback<EmergencyListRes>(getActivity(), EmergencyListRes.class) {

            @Override
            public void onSuccess(int code, EmergencyListRes data, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                // A null or empty list leaves contact at its earlier value, possibly null, and
                // that value is what the view receives.
                if (data != null && data.contacts != null && data.contacts.size() > 0) {
                    contact = data.contacts.get(0);
                }
                delegate.showEmergency(contact);
            }

            @Override
            public void handleFailure(BaseData baseData, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                super.handleFailure(baseData, tag);
                // After the default failure handling, the view still gets the contact kept from
                // any earlier load.
                delegate.showEmergency(contact);
            }

            @Override
            public void onRetry() {
                if (!hasDelegate()) {
                    return;
                }
                // A retry repeats the whole load, including both login checks.
                loadContacts();
            }
        };
        if (LoginGuard.Holder.INSTANCE.isLoggedIn(activity)) {
            new NetClient().requestAsync(activity, ApiPaths.resolve("/app/contact/list"), null, callback);
            return;
        }
        if (activity instanceof BaseActivity) {
            activity.dismissDialog();
        }
        if (activity instanceof Activity) {
            LoginGuard.Holder.INSTANCE.requireLogin(activity);
        }

    }


}
