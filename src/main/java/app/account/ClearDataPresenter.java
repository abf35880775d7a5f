/*
 * Holds presenter state for the clear-data screen: the loaded account, cloud items, emergency
 * list, a refresh flag and a LoginApi model.
 */
package app.account;

import android.content.Context;

import app.account.api.LoginApi;
import app.base.DelegatingHolder;

import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudItem;

import java.util.ArrayList;

public class ClearDataPresenter extends DelegatingHolder {
    public AccountRes account;
    public ArrayList<CloudItem> cloudItems;
    public ArrayList emergencyList;
    public boolean refreshing;
    public LoginApi model = new LoginApi();

    /**
     * Null while no view is attached; otherwise the delegate's context, which must be a
     * ClearDataActivity or the cast fails.
     */
    public final ClearDataActivity getActivity() {
        if (this.delegate != null) {
            return (ClearDataActivity) ((ContextView) this.delegate).getContext();
        }
        return null;
    }

    public Context getContext() {
        return getActivity();
    }
}
