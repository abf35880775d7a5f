/*
 * Shows the screen that follows a login: a formatted title, one line for each third party in the
 * passed LoginRes, and a fixed block of three messages. It reports the success to AccountTracker
 * on every creation, and both the done button and the home arrow close the screen.
 */
package com.transsion.xuanniao.account.login.view;

import util.AppUtils;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;

import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.Serializable;
import java.util.ArrayList;

import analytics.AccountTracker;
import ui.ClickHandler;

public class LoginSuccessfullyActivity extends BaseActivity {
    public LoginRes loginResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityLoginSuccessfully);
        getActionBar().setTitle(AppUtils.format(getString(StringRes.loginSuccessTitle)));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Serializable extra = getIntent().getSerializableExtra("loginRes");
        // When the extra is missing or of another type, loginResult stays null and the third-party
        // list is skipped.
        if (extra instanceof LoginRes) {
            loginResult = (LoginRes) extra;
        }

        AccountTracker.get(this).reportLoginSuccess();

        findViewById(IdRes.doneButton).setOnClickListener(new FinishClickListener());
        if(loginResult != null && loginResult.getLoginedThird() != null) {
            TextView thirdView = (TextView) findViewById(IdRes.thirdPartyList);
            // Lets the list scroll inside the TextView when it holds more lines than fit.
            thirdView.setMovementMethod(ScrollingMovementMethod.getInstance());
            ArrayList<LoginRes.AuthorizeThird> authorizeThirdList = loginResult.getLoginedThird();
            String login_success_third_party =  getString(StringRes.thirdPartyPrefix);
            StringBuffer sb = new StringBuffer();
            // Example: two entries give the prefix and the first name, a newline, then the prefix
            // and the second name, with a trailing newline.
            for (int i = 0; i < authorizeThirdList.size(); i++) {
                sb.append(login_success_third_party);
                sb.append(authorizeThirdList.get(i).displayName).append("\n");
            }
            thirdView.setText(sb.toString());
        }
        TextView details=((TextView) findViewById(IdRes.loginDetails));
        // Only the first message goes through AppUtils.format, and the three are joined by
        // newlines.
        String recoverAccountInfoStr = AppUtils.format(
                getString(StringRes.loginSuccessInfo)) + "\n" + getString(StringRes.loginSuccessNotice) + "\n" + getString(
                StringRes.loginSuccessTip);
        details.setText(recoverAccountInfoStr);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class FinishClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            // The id check means the handler finishes the screen only for the done button.
            if (view.getId() == IdRes.doneButton) {
                finish();
            }
        }
    }
}
