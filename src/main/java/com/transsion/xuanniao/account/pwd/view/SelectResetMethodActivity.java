/*
 * Lets the user pick phone or email as the way to reset a password and opens the matching
 * verification screen. A successful verification is passed on to SetPwdActivity in mode 1. When
 * the password is set, the phone and email go back to this screen's caller. The three request
 * codes let onActivityResult tell these results apart. The phone and email fields carry the values
 * from the verification result to the later password result.
 */
package com.transsion.xuanniao.account.pwd.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import app.base.BaseActivity;
import res.Ids;
import res.Layouts;
import res.Strings;

import analytics.AccountTracker;

import ui.ClickHandler;

public class SelectResetMethodActivity extends BaseActivity {

    /**
     * The three request codes must stay distinct, because onActivityResult routes on them. Phone
     * and email results share a single branch.
     */
    public int phoneRequestCode = 2001;
    public int emailRequestCode = 2002;
    public int setPwdRequestCode =2003;
    /**
     * Both are filled from the verification result and read again when SetPwdActivity returns, so
     * they must persist between the two onActivityResult calls.
     */
    public String phone,email;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(Layouts.account_activity_select_method);

        // The page view is tracked on every onCreate, which includes re-creation after a
        // configuration change.
        AccountTracker.getInstance(this).trackPageView();
        
        initActionBar();
        
        ResetMethodClickListener clickListener = new ResetMethodClickListener();
        
        findViewById(Ids.phone_container).setOnClickListener(clickListener);
        findViewById(Ids.email_container).setOnClickListener(clickListener);
        ((OverBoundNestedScrollView)findViewById(Ids.nested_scroll_view)).enableOverBound();
    }

    public final void initActionBar() {
        ActionBar actionBar = getActionBar();
        // The mask limits the change to the custom, title and home flags. Only the custom view is
        // shown, and the default title and home icon are hidden, so the layout's own title view
        // replaces them.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(Layouts.account_activity_title);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(Ids.title);
        titleView.setText(getString(Strings.select_reset_method_title));
        // The feedback view in the custom title bar opens PrivacyCenterActivity with no extras.
        actionBar.getCustomView().findViewById(Ids.feedback_view).setOnClickListener(this::openPrivacyCenter);
    }
    private void openPrivacyCenter(View view) {
        Intent intent = new Intent(this, PrivacyCenterActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes this screen without setting a result. The item is still passed on
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One instance serves both containers and branches on the clicked view's id. Clicks from any
     * other view are ignored.
     */
    public class ResetMethodClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            if (view.getId() == Ids.phone_container) {
                AccountTracker.getInstance(SelectResetMethodActivity.this).trackPhoneMethod();

                Intent intent = new Intent(SelectResetMethodActivity.this, VerifyPhoneActivity.class);
                startActivityForResult(intent,phoneRequestCode);
            } else if (view.getId() == Ids.email_container) {
                AccountTracker.getInstance(SelectResetMethodActivity.this).trackEmailMethod();

                Intent intent = new Intent(SelectResetMethodActivity.this, VerifyEmailActivity.class);
                startActivityForResult(intent,emailRequestCode);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Phone and email verification share this branch. The extras they return are copied as
        // they are, so missing values reach SetPwdActivity as null.
        if (requestCode==emailRequestCode||requestCode==phoneRequestCode){
            if (resultCode == Activity.RESULT_OK&& data != null) {
                 phone = data.getStringExtra("phone");
                 email = data.getStringExtra("email");
                Intent intent = new Intent(this, SetPwdActivity.class);
                // Mode 1 makes SetPwdActivity read email, phone, ticket and verification_code from
                // its intent and track the new-password page.
                intent.putExtra("setPwdType", 1);
                intent.putExtra("email", email);
                intent.putExtra("phone", phone);
                intent.putExtra("ticket", data.getStringExtra("ticket"));
                intent.putExtra("verification_code", data.getStringExtra("verification_code"));
                startActivityForResult(intent,setPwdRequestCode);
                return;
            }else if (resultCode != 1001) {
                return;
            }
            finish();
        }else if (requestCode ==setPwdRequestCode){
            if (resultCode == Activity.RESULT_OK) {
                Intent setPwdIntent =new Intent();
                // When the phone contains a dash, only the part after the first dash is returned.
                // For example "86-555" becomes "555", and with "1-2-3" split gives three parts, so
                // "2" is kept. "86-" splits into one part and stays whole.
                if (!TextUtils.isEmpty(phone)) {
                    if (phone.contains("-")){
                        String[] split = phone.split("-");
                        if (split.length>1){
                            phone =split[1];
                        }
                    }
                    setPwdIntent.putExtra("phone", phone);
                }
                if (!TextUtils.isEmpty(email))
                    setPwdIntent.putExtra("email", email);
                // resultCode is RESULT_OK here, so the caller gets OK together with whichever of
                // phone and email are non-empty.
                setResult(resultCode,setPwdIntent);
                finish();
            }else {return;}
        }

    }
}
