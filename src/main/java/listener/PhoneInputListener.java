package listener;

import android.app.Activity;
import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

/**
 * A tap on a phone field's calling code opens the country picker (request 1001).
 */
public class PhoneInputListener implements PhoneInput.InputListener {
    public final Activity activity;

    public PhoneInputListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        activity.startActivityForResult(new Intent(activity, CountrySelectActivity.class), 1001);
    }
}
