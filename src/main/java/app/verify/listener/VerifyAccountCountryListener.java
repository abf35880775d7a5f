/*
 * Opens the country picker when the country code part of the account input is tapped. It passes
 * the presenter's current code as the "countryCode" extra, and the choice comes back to the
 * activity's onActivityResult under its requestCode.
 */
package app.verify.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

/**
 * 国家选择监听器
 * <p>处理国家选择按钮的点击事件
 * <p>启动国家选择界面
 */
public class VerifyAccountCountryListener implements AccountInput.AccountInputListener {
    private final VerifyAccountActivity activity;
    
    public VerifyAccountCountryListener(VerifyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        intent.putExtra("countryCode", activity.presenter.getCountryCode());
        activity.startActivityForResult(intent, activity.requestCode);
    }
}
