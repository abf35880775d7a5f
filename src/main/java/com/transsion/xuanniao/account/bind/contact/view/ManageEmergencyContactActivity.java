/*
 * Shows the current emergency contact, or an empty state when there is none, with one button that
 * opens BindingEmergencyContactActivity to add or edit it. The contact arrives under the
 * "emergency" extra and is drawn by bindEmergency. It is replaced and redrawn when the editor
 * returns a new one. The modified flag then makes both home and back return the updated contact to
 * this screen's caller with RESULT_OK. The contact and the flag are kept across recreation through
 * the saved-instance Bundle.
 */
package com.transsion.xuanniao.account.bind.contact.view;

import util.AccountIdValidator;

import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.base.BaseActivity;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import java.io.Serializable;

import ui.ClickHandler;

public class ManageEmergencyContactActivity extends BaseActivity {

    /**
     * onActivityResult accepts the editor's result only under this code.
     */
    public int requestCode = 1001;
    public EmergencyListRes.Emergency emergency;
    /**
     * Becomes true once the editor has returned a contact. Without it, leaving this screen sets no
     * result.
     */
    public boolean modified = false;

    public class EditClickListener extends ClickHandler {

        @Override
        public void onSafeClick(View v) {
            if (v.getId() == IdRes.operate_button) {
                Intent intent = new Intent(ManageEmergencyContactActivity.this, BindingEmergencyContactActivity.class);
                // Without a contact no extra is sent, and the editor opens in add mode.
                if (emergency != null) intent.putExtra("emergency", emergency);
                startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_manage_emergency_contact);

        Serializable extra = getIntent().getSerializableExtra("emergency");
        if (extra instanceof EmergencyListRes.Emergency) emergency = (EmergencyListRes.Emergency)extra;

        getActionBar().setTitle(getString(StringRes.emergency_contact));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        bindEmergency(emergency);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // An unchanged contact is not returned, so the caller gets RESULT_CANCELED.
            if (modified) {
                Intent intent = new Intent();
                intent.putExtra("emergency", emergency);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            Serializable extra = data.getSerializableExtra("emergency");
            if (extra instanceof EmergencyListRes.Emergency) {
                modified = true;
                // Assigns the field and redraws in one step, so a later save or back press uses
                // the new contact.
                bindEmergency(emergency = (EmergencyListRes.Emergency)extra);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (modified) {
            Intent intent = new Intent();
            intent.putExtra("emergency", emergency);
            setResult(RESULT_OK, intent);
        }
        // The result must be set before super.onBackPressed finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Checked with containsKey because onSaveInstanceState stores the contact only when it is
        // non-null.
        if (savedInstanceState.containsKey("emergency")) bindEmergency(emergency = (EmergencyListRes.Emergency)savedInstanceState.getSerializable("emergency"));
        modified = savedInstanceState.getBoolean("isModify");
    }

    @Override
    public void onResume() {
        super.onResume();
        View mRootViewStatusBar = findViewById(IdRes.navigation_bar_space);
        ViewGroup.LayoutParams lp = mRootViewStatusBar.getLayoutParams();
        lp.height = getNavigationBarHeight();
        mRootViewStatusBar.setLayoutParams(lp);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (emergency != null) outState.putSerializable("emergency", emergency);
        outState.putBoolean("isModify", modified);
    }

    /**
     * Created on first use in bindEmergency, and only when a phone is present.
     */
    public BidiFormatter bidiFormatter;

    /**
     * The parameter shadows the field, so callers that want the field updated assign it
     * themselves, as onActivityResult and onRestoreInstanceState do.
     */
    public final void bindEmergency(EmergencyListRes.Emergency emergency) {
        TextView contactName = (TextView)findViewById(IdRes.contact_name);

        if (emergency != null) {
            // Set Emergency Phone
            if (!TextUtils.isEmpty(emergency.phone)) {
                bidiFormatter = BidiFormatter.getInstance();
                View phoneLayout = findViewById(IdRes.phone_layout);
                phoneLayout.setVisibility(View.VISIBLE);
                TextView contactPhone = (TextView)findViewById(IdRes.contact_phone);
                // 对于整理好的电话号码
                contactPhone.setText(bidiFormatter.unicodeWrap(AccountIdValidator.formatPhone(emergency.phone), TextDirectionHeuristics.LTR));
            } else {
                View phoneLayout = findViewById(IdRes.phone_layout);
                phoneLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(emergency.email)) {
                findViewById(IdRes.email_layout).setVisibility(View.VISIBLE);
                TextView contactMail = (TextView)findViewById(IdRes.contact_email);
                contactMail.setText(emergency.email);
            } else {
                findViewById(IdRes.email_layout).setVisibility(View.GONE);
            }

            // With a null contact the name is not cleared, but its layout is hidden below.
            contactName.setText(emergency.userName);
        }

        // A present contact shows the name, divider and info blocks and hides the empty layout; a
        // null contact does the reverse.
        int edit = (emergency != null) ? View.VISIBLE : View.GONE;
        int gone = (emergency != null) ? View.GONE : View.VISIBLE;

        findViewById(IdRes.name_layout).setVisibility(edit);
        findViewById(IdRes.contact_divider).setVisibility(edit);
        findViewById(IdRes.contact_info_layout).setVisibility(edit);
        findViewById(IdRes.empty_layout).setVisibility(gone);

        Button operate = findViewById(IdRes.operate_button);
        // Each call installs a fresh listener, replacing the one from the previous bind.
        operate.setOnClickListener(new EditClickListener());

        // Label, text color and background all switch on the same null check, between the add
        // style and the edit style.
        operate.setText(emergency == null ? StringRes.add_emergency_contact : StringRes.edit_emergency_contact);
        operate.setTextColor(getColorStateList(emergency == null ? ColorRes.add_button_text : ColorRes.edit_button_text));
        operate.setBackgroundResource(emergency == null ? DrawableRes.add_button_background : DrawableRes.edit_button_background);

        ((OverBoundNestedScrollView) findViewById(IdRes.scroll_view)).enableOverBound();
    }
}
