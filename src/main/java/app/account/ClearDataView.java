/*
 * Declares the clear-data screen's callbacks: loading and clearing indicators, the loaded account
 * with a message, completion and the avatar file.
 */
package app.account;

import com.transsion.xuanniao.account.model.data.AccountRes;

import java.io.File;

import mvp.MvpView;

public interface ClearDataView extends MvpView {
    File getAvatarFile();

    void hideLoading();

    void onAccountLoaded(AccountRes accountRes, String msg);

    void onClearDone();

    void showClearing();
}
