/*
 * Shows the account's bound phone, or an unbound state, and launches BindingPhoneActivity to bind
 * or change it. The phone comes from saved state, else from the "phone" intent extra. A successful
 * result from the binding screen updates the stored account, redraws the screen and sets
 * phoneChanged. When phoneChanged is set, leaving by back or up returns the new phone to the
 * caller as the "phone" result extra.
 */
package com.transsion.xuanniao.account.bind.phone.view;

import util.AccountIdValidator;

import android.app.ActionBar;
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

import account.AccountManager;
import analytics.AccountTracker;
import app.base.BaseActivity;
import ui.ClickHandler;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.model.data.AccountRes;

public class ManagePhoneActivity extends BaseActivity {

    public String accountId;
    public int requestCode = 1001;
    /**
     * Kept across recreation through saved state; only when it is true do back and up return a
     * result.
     */
    public boolean phoneChanged = false;
    public String phone;
    public BidiFormatter bidiFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.MANAGE_PHONE_LAYOUT);

        accountId = getIntent().getStringExtra("accountId");
        ActionBar bar = this.getActionBar();
        bar.setTitle(getString(StringRes.MANAGE_PHONE_TITLE));
        bar.setDisplayHomeAsUpEnabled(true);

        // A saved phone takes precedence; the intent extra is used only when no non-empty phone
        // was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey("phone"))
            phone = savedInstanceState.getString("phone");
        if (savedInstanceState != null)
            phoneChanged = savedInstanceState.getBoolean("phoneChanged", false);
        if (TextUtils.isEmpty(phone)) {
            phone = getIntent().getStringExtra("phone");
        }
        refreshPhoneDisplay(phone);
    }

    /**
     * Switches between the unbound and bound layouts depending on whether phone is empty. The same
     * button gets bind or change text and colours, and its click listener is reinstalled on every
     * call.
     */
    public final void refreshPhoneDisplay(String phone) {
        findViewById(IdRes.UNBIND_VIEW).setVisibility(TextUtils.isEmpty(phone) ? View.VISIBLE : View.GONE);
        Button actionButton = findViewById(IdRes.ACTION_BUTTON);
        actionButton.setOnClickListener(new ChangePhoneClickListener());

        if (TextUtils.isEmpty(phone)) {
            actionButton.setText(StringRes.BIND_PHONE);
            actionButton.setTextColor(getColorStateList(ColorRes.BUTTON_TEXT_BIND));
            actionButton.setBackgroundResource(DrawableRes.BUTTON_BG_BIND);
        } else {
            actionButton.setText(StringRes.CHANGE_PHONE);
            actionButton.setTextColor(getColorStateList(ColorRes.BUTTON_TEXT_CHANGE));
            actionButton.setBackgroundResource(DrawableRes.BUTTON_BG_CHANGE);
        }

        TextView emptyHintView = findViewById(IdRes.EMPTY_HINT_VIEW);
        bidiFormatter = BidiFormatter.getInstance();
        emptyHintView.setText(getStringSafe(StringRes.EMPTY_PHONE_HINT, " "));
        emptyHintView.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        TextView phoneView = findViewById(IdRes.PHONE_VALUE_VIEW);
        phoneView.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        // Wraps the formatted number as left-to-right so its digits and separators keep their
        // order in right-to-left locales.
        phoneView.setText(bidiFormatter.unicodeWrap(AccountIdValidator.formatPhone(phone), TextDirectionHeuristics.LTR));
        View phoneHintView = findViewById(IdRes.PHONE_HINT_VIEW);
        phoneHintView.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);

        TextView titleView = findViewById(IdRes.TITLE_VIEW);
        titleView.setText(getStringSafe(StringRes.NOT_BOUND_LABEL, getString(StringRes.APP_NAME)));

        TextView phoneHint = findViewById(IdRes.PHONE_HINT_VIEW);
        phoneHint.setText(getStringSafe(StringRes.PHONE_LABEL, getString(StringRes.APP_NAME)));

        OverBoundNestedScrollView scrollView = findViewById(IdRes.SCROLL_VIEW);
        scrollView.enableOverBound();
    }

    @Override
    public void onResume() {
        super.onResume();
        View contentView = findViewById(IdRes.CONTENT_VIEW);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.height = getNavigationBarHeight();
        contentView.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the "phone" extra that BindingPhoneActivity sets in onSuccess, saves it to the
        // stored account and redraws.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            phoneChanged = true;
            phone = data.getStringExtra("phone");
            AccountManager manager = AccountManager.Holder.INSTANCE;
            AccountRes account = manager.getAccount(this);
            if (account != null) {
                account.phone = phone;
                manager.saveAccount(this, account);
            }

            refreshPhoneDisplay(phone);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("phoneChanged", phoneChanged);
        // Only a non-empty phone is saved, so after recreation an empty value falls back to the
        // intent extra.
        if (!TextUtils.isEmpty(phone)) {
            outState.putString("phone", phone);
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // will not receive it.
        if (phoneChanged) {
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (phoneChanged) {
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class ChangePhoneClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            if (view.getId() == IdRes.ACTION_BUTTON) {
                // Tracked as 1 for changing an existing phone and 0 for a first binding; both
                // cases open the same binding screen.
                var isChange = !TextUtils.isEmpty(phone);
                AccountTracker.getInstance(ManagePhoneActivity.this).trackClick("phone", isChange ? 1 : 0);
                Intent intent = new Intent(ManagePhoneActivity.this, BindingPhoneActivity.class);
                intent.putExtra("accountId", accountId);
                startActivityForResult(intent, requestCode);
            }
        }
    }
}
