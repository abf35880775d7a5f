/*
 * Collects the emergency-contact form from the view and submits it, as a new contact or as an
 * update to an existing one. A contact that has an id is updated; one without an id is added. The
 * request is posted only when LoginGuard reports a login. Otherwise the submitting dialog is
 * closed and the login flow is started. The reply goes to AddContactCallback or
 * UpdateContactCallback, and their retry calls saveContact again. The country list that
 * EmergencyCountryCallback stores in countryData feeds the lazily cached country code.
 */
package app.emergency;

import android.app.Activity;
import android.text.TextUtils;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AddContactReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.model.data.UpdateContactReq;

import guard.LoginGuard;

import app.account.api.RequestGate;
import app.base.BaseActivity;
import app.base.DelegatingHolder;
import app.common.res.StringRes;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

public class EmergencyContactPresenter extends DelegatingHolder {
    /**
     * Cached result of getCountryCode. It stays empty until countryData holds a country list.
     */
    public String countryCode;
    public String countryNameEn;
    public RequestGate requestGate = new RequestGate();
    /**
     * Set by EmergencyCountryCallback and may be null. getCountryCode reads its countries list.
     */
    public CountryData countryData;
    /**
     * The contact being edited. Null or an empty id means saveContact adds a new contact.
     */
    public EmergencyListRes.Emergency emergency;
    public String phone;


    /**
     * The view's context must be a BindingEmergencyContactActivity, or this cast throws
     * ClassCastException.
     */
    public final BindingEmergencyContactActivity getActivity() {
        return (BindingEmergencyContactActivity) ((EmergencyContactView) delegate).getContext();
    }

    public void saveContact() {
        Object request;
        BaseActivity activity;
        ApiCallback callback;
        LoginGuard loginGuard;
        // getEmergencyId returns "" when emergency is null, so both "no contact loaded" and
        // "contact with empty id" take the add branch.
        if (TextUtils.isEmpty(getEmergencyId())) {
            //add
            getActivity().showMessageDialog(getActivity().getString(StringRes.submitting));
            AddContactReq req = new AddContactReq();
            request = req;
            req.userName = (((EmergencyContactView) delegate).getUserName());
            req.email = (((EmergencyContactView) delegate).getEmail());
            // The phone is copied only when the phone field's text is non-empty. Otherwise
            // req.phone keeps the request object's default.
            if (!TextUtils.isEmpty(((EmergencyContactView) delegate).getPhoneText())) {
                req.phone = (((EmergencyContactView) delegate).getPhone());
            }
            activity = getActivity();
            callback = new AddContactCallback(this, getActivity(), BaseData.class);
            loginGuard = LoginGuard.Holder.INSTANCE;
            // When logged in, the post is made and the method returns. All remaining steps in this
            // branch belong to the not-logged-in path.
            if (loginGuard.isLoggedIn(activity)) {
                new NetClient().post(activity, ApiPaths.url("/app/contact/new"), request, callback);
                return;
            }
            if (activity instanceof BaseActivity) {
                activity.dismissDialog();
            }
            // A non-Activity context returns here without starting login. An Activity falls
            // through to the login hand-off after the if/else.
            if (!(activity instanceof Activity)) {
                return;
            }

        } else {
            //修改
            getActivity().showMessageDialog(getActivity().getString(StringRes.submitting));
            UpdateContactReq req = new UpdateContactReq();
            request = req;
            req.userName = (((EmergencyContactView) delegate).getUserName());
            req.email = (((EmergencyContactView) delegate).getEmail());
            if (!TextUtils.isEmpty(((EmergencyContactView) delegate).getPhoneText())) {
                req.phone = (((EmergencyContactView) delegate).getPhone());
            }
            // Only the update request carries the id. That id is what separates it from the add
            // request, which otherwise has the same fields.
            req.id = getEmergencyId();
            activity = getActivity();
            callback = new UpdateContactCallback(this, getActivity(), BaseData.class);
            loginGuard = LoginGuard.Holder.INSTANCE;
            if (loginGuard.isLoggedIn(activity)) {
                new NetClient().post(activity, ApiPaths.url("/app/contact/update"), request, callback);
                return;
            }
            if (activity instanceof BaseActivity) {
                activity.dismissDialog();
            }
            // As in the add branch, an Activity goes on to loginGuard.startLogin below, after the
            // dialog has been dismissed.
            if (!(activity instanceof Activity)) {
                return;
            }
        }
        // not logged in: hand over to the login flow
        loginGuard.startLogin(activity);
    }


    /**
     * Lazily resolves and caches the code from countryData. An empty result is not cached, so
     * later calls try again once the country list arrives.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            if (countryData == null || countryData.countries == null) {
                return "";
            }
            // Only a non-empty result stays cached. After that, a newer countryData does not
            // change the code.
            countryCode = CountryData.getCountryCode(((EmergencyContactView) delegate).getContext(), countryData.countries);
        }
        return countryCode;
    }

    /**
     * Returns "" for a missing contact. saveContact treats that as the add case.
     */
    public String getEmergencyId() {
        if (emergency != null) {
            return emergency.id;
        }
        return "";
    }

    /**
     * Prefixes the resolved code with a plus sign. For example, "91" becomes "+91", and an
     * unresolved code gives "" rather than "+".
     */
    public String getFullCountryCode() {
        if (TextUtils.isEmpty(getCountryCode())) {
            return "";
        }
        return "+" + getCountryCode();
    }
}
