/*
 * Shows the account's current email, or an empty state when there is none, and opens
 * BindingEmailActivity for a result to bind or change it. The email comes from saved state first,
 * then from the intent. A RESULT_OK reply stores the new email in the account, refreshes the
 * screen and sets emailChanged. Both the home button and back use that flag to return the new
 * email to this screen's caller. The flag and the email are saved across activity recreation.
 */
package com.transsion.xuanniao.account.bind.email.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.model.data.AccountRes;

import account.AccountManager;
import app.base.BaseActivity;
import ui.ClickHandler;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;
import analytics.AccountTracker;

/**
 * 管理邮箱
 */
public class ManageEmailActivity extends BaseActivity {
    public String email;
    public String accountId;
    /**
     * Used both to start BindingEmailActivity and to match its reply in onActivityResult.
     */
    public int requestCode = 1001;
    /**
     * Becomes true once a bind succeeds, and decides whether leaving returns RESULT_OK with the
     * email.
     */
    public boolean emailChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_manage_email);
        this.accountId = getIntent().getStringExtra("accountId");
        getActionBar().setTitle(getString(StringRes.manage_email));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The saved email wins over the intent extra; it is saved only when non-empty, so an empty
        // one falls back to the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("email")) {
            this.email = savedInstanceState.getString("email");
        }
        if (savedInstanceState != null) {
            this.emailChanged = savedInstanceState.getBoolean("emailChanged", false);
        }

        if (TextUtils.isEmpty(this.email)) {
            this.email = getIntent().getStringExtra("email");
        }
        updateEmailState(this.email);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a matching request code, RESULT_OK and non-null data count as a change.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            this.emailChanged = true;
            this.email = data.getStringExtra("email");

            AccountManager accountManager = AccountManager.Holder.INSTANCE;
            AccountRes account = accountManager.getAccount(this);
            if (account != null) {
                // Keeps the stored account in step with the email just returned.
                account.email = this.email;
                accountManager.saveAccount(this, account);
            }
            updateEmailState(this.email);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Home and back set the same result, so either way the caller learns about a changed
            // email.
            if (this.emailChanged) {
                Intent intent = new Intent();
                intent.putExtra("email", this.email);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (this.emailChanged) {
            Intent intent = new Intent();
            intent.putExtra("email", this.email);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        View spaceView = findViewById(IdRes.bottom_space);
        ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
        layoutParams.height = getNavigationBarHeight();
        spaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("emailChanged", this.emailChanged);
        if (!TextUtils.isEmpty(this.email)) {
            outState.putString("email", this.email);
        }
    }

    public final void updateEmailState(String emailString) {
        boolean hasEmail = true;
        findViewById(IdRes.empty_email_view).setVisibility(TextUtils.isEmpty(emailString) ? View.VISIBLE : View.GONE);
        Button button = findViewById(IdRes.action_button);
        button.setOnClickListener(new ChangeEmailClickListener());
        int bgResId;
        if (TextUtils.isEmpty(emailString)) {
            button.setText(StringRes.bind_email);
            button.setTextColor(getColorStateList(ColorRes.button_primary_text));
            bgResId = DrawableRes.button_primary_bg;
        } else {
            button.setText(StringRes.change_email);
            button.setTextColor(getColorStateList(ColorRes.button_secondary_text));
            bgResId = DrawableRes.button_secondary_bg;
        }
        button.setBackgroundResource(bgResId);
        TextView emailTextView = findViewById(IdRes.email_text);
        emailTextView.setText(getStringSafe(StringRes.current_email_format, emailString));
        if (TextUtils.isEmpty(emailString)) {
            hasEmail = false;
        }
        int emailVisibility = hasEmail ? View.VISIBLE : View.GONE;
        emailTextView.setVisibility(emailVisibility);
        // The hint is shown or hidden along with the email text.
        findViewById(IdRes.hint_text).setVisibility(emailVisibility);
        TextView noEmailTextView = findViewById(IdRes.description_text);
        noEmailTextView.setText(getStringSafe(StringRes.email_description, getString(StringRes.account_name)));
        TextView bindGuideTextView = findViewById(IdRes.hint_text);
        bindGuideTextView.setText(getStringSafe(StringRes.manage_email_hint, getString(StringRes.account_name)));
        OverBoundNestedScrollView scrollView = findViewById(IdRes.scroll_view);
        scrollView.enableOverBound();
    }

    public class ChangeEmailClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == IdRes.action_button) {
                // Reports the click with 1 when an email already exists (a change) and 0 otherwise
                // (a first bind).
                AccountTracker.get(ManageEmailActivity.this).reportBindClick("email", !TextUtils.isEmpty(ManageEmailActivity.this.email) ? 1 : 0);
                Intent intent = new Intent(ManageEmailActivity.this, BindingEmailActivity.class);
                intent.putExtra("accountId", accountId);
                startActivityForResult(intent, requestCode);
            }
        }
    }
}
