/*
 * Declares the single callback that displays one emergency contact.
 */
package app.account;

import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import mvp.MvpView;

public interface EmergencyView extends MvpView {
    void showEmergency(EmergencyListRes.Emergency emergency);
}
