/*
 * Declares what an account screen shows its presenter: a loading indicator, clear results, account
 * and emergency-contact display, errors and the avatar file.
 */
package app.account;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.io.File;
import java.util.ArrayList;

import mvp.MvpView;

public interface AccountView extends MvpView {
    File getAvatarFile();

    void hideLoading();

    void onClearFailed();

    void onClearSuccess();

    void showAccount(AccountRes accountRes);

    void showEmergencyContacts(ArrayList<AddressesListRes.Address> arrayList);

    void showError(String str);

    void showLoading();
}
