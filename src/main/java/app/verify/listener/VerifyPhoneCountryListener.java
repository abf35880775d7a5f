/*
 * Opens the country picker from the phone input's country code button. It passes the presenter's
 * current country code and countryName as extras, and the choice comes back to the activity's
 * onActivityResult under countryRequestCode.
 */
package app.verify.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

/**
 * 国家选择监听器
 * <p>处理国家选择按钮的点击事件
 * <p>启动国家选择界面
 */
public class VerifyPhoneCountryListener implements PhoneInput.InputListener {
    private final VerifyPhoneActivity activity;

    public VerifyPhoneCountryListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        intent.putExtra("countryCode", activity.presenter.getCountryCode());
        intent.putExtra("countryName", activity.presenter.countryName);
        activity.startActivityForResult(intent, activity.countryRequestCode);
    }
}
