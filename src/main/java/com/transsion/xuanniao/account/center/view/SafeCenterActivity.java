/*
 * Shows the account's security settings: bound phone, email, emergency contact, password state and
 * third-party bindings. onCreate wires an EmergencyPresenter to this activity, shows the stored
 * account, and asks the presenter to load contacts, which are rendered through the EmergencyView
 * callback showEmergency. A click on a row requires an existing password. When one exists, most
 * rows open password verification under codes 1001, 1003, 1005 or 1007, and onActivityResult turns
 * a successful verification into the matching management screen under 1002, 1004, 1006 or 1008.
 * When a management screen returns, the displayed data is refreshed. Without a password, a
 * set-password guide is shown instead. The presenter's account and contact are kept across
 * recreation in saved state.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.bind.contact.view.ManageEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import java.io.Serializable;
import java.util.HashMap;

import app.account.EmergencyPresenter;
import app.account.EmergencyView;
import analytics.AccountTracker;
import app.base.BaseActivity;
import broadcast.Broadcaster;
import broadcast.ConfigProvider;
import guide.SetPwdGuide;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;
import account.AccountManager;
import ui.ClickHandler;
import util.EncodeUtils;
import util.MaskUtils;

/**
 * 安全中心页面
 */
public class SafeCenterActivity extends BaseActivity implements EmergencyView {

    public static final int ZERO_INDEX = 0;

    /**
     * Request codes for the management screens; each is one above the verify-password code whose
     * success launches it, e.g. a verification under 1001 leads to the phone screen under 1002.
     */
    public int phoneRequestCode = 1002;
    public int emailRequestCode = 1004;
    public int emergencyRequestCode = 1006;
    public int thirdPartyRequestCode = 1008;

    /**
     * Cleared after the first showEmergency call, so the bound-state report is sent once per
     * activity instance and later refreshes skip it.
     */
    public boolean needsReport = true;

    public EmergencyPresenter presenter;
    public BidiFormatter bidiFormatter;

    @Override
    public Context getContext() {
        return this;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_safe_center);
        presenter = new EmergencyPresenter();
        // The presenter reports back through this delegate; onDestroy sets it back to null so the
        // destroyed activity is no longer referenced.
        presenter.delegate = this;
        presenter.account = AccountManager.AccountManagerHolder.INSTANCE.getAccount(this);
        getActionBar().setTitle(getString(StringRes.safe_center_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ClickHandler actionClickListener = new ActionClickListener();
        findViewById(IdRes.phone_item).setOnClickListener(actionClickListener);
        findViewById(IdRes.email_item).setOnClickListener(actionClickListener);
        findViewById(IdRes.emergency_item).setOnClickListener(actionClickListener);
        findViewById(IdRes.password_item).setOnClickListener(actionClickListener);
        findViewById(IdRes.third_party_item).setOnClickListener(actionClickListener);

        VelbeLorParam authParam = PalmID.getInstance(this).getAuthParam();
        // The third-party row and its divider are hidden only when an auth param exists and says
        // third parties are unsupported; a null param leaves them visible.
        if (authParam != null && !authParam.isThirdPartySupported()) {
            findViewById(IdRes.third_party_divider).setVisibility(View.GONE);
            findViewById(IdRes.third_party_item).setVisibility(View.GONE);
        }

        OverBoundNestedScrollView scrollView = findViewById(IdRes.scroll_view);
        scrollView.enableOverBound();

        // Used to wrap masked phone numbers and emails as left-to-right text, so their characters
        // keep their order in right-to-left locales.
        bidiFormatter = BidiFormatter.getInstance();

        // The account is shown before contacts arrive; a null account leaves the rows as laid out.
        showAccount(presenter.account);
        presenter.loadContacts();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.delegate = null;
        }
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (presenter != null) {
            // onRestoreInstanceState runs after onCreate, so these values replace what onCreate
            // loaded. The keys exist only when an account was saved; "emergency" may hold null,
            // which then clears the contact.
            if (savedInstanceState.containsKey("account")) {
                presenter.account = (AccountRes) savedInstanceState.getSerializable("account");
            }
            if (savedInstanceState.containsKey("emergency")) {
                presenter.contact = (EmergencyListRes.Emergency) savedInstanceState.getSerializable("emergency");
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved without an account, so a restore then keeps the values onCreate loaded.
        if (presenter != null && presenter.account != null) {
            outState.putSerializable("account", presenter.account);
            outState.putSerializable("emergency", presenter.contact);
        }
    }

    @Override
    public void setupOrientation(boolean isTablet) {

    }

    /**
     * With a null account nothing changes. An empty phone or email shows the "not set" text,
     * otherwise its masked form wrapped as left-to-right. The password row shows set or not set
     * from existPassword.
     */
    public void showAccount(AccountRes accountRes) {
        if (accountRes != null) {
            TextView phoneText = findViewById(IdRes.phone_text);
            phoneText.setText(TextUtils.isEmpty(accountRes.phone) ? getString(StringRes.not_set) : bidiFormatter.unicodeWrap(MaskUtils.maskPhone(accountRes.phone), TextDirectionHeuristics.LTR));

            TextView emailText = findViewById(IdRes.email_text);
            emailText.setText(TextUtils.isEmpty(accountRes.email) ? getString(StringRes.not_set) : bidiFormatter.unicodeWrap(MaskUtils.maskEmail(accountRes.email), TextDirectionHeuristics.LTR));

            TextView pwdText = findViewById(IdRes.password_text);
            pwdText.setText(getString(accountRes.existPassword ? StringRes.password_set : StringRes.password_not_set));
        }
    }

    @Override
    public void showEmergency(EmergencyListRes.Emergency emergency) {
        TextView emergencyText = findViewById(IdRes.emergency_text);
        String emergencyContact;
        if (emergency != null) {
            if (!TextUtils.isEmpty(emergency.phone)) {
                emergencyText.setText(bidiFormatter.unicodeWrap(MaskUtils.maskPhone(emergency.phone), TextDirectionHeuristics.LTR));
                // The email is not shown when a phone is set.
            } else if (!TextUtils.isEmpty(emergency.email)) {
                emergencyContact = bidiFormatter.unicodeWrap(MaskUtils.maskEmail(emergency.email), TextDirectionHeuristics.LTR);
                emergencyText.setText(emergencyContact);
            }
        } else {
            emergencyContact = getString(StringRes.not_set);
            emergencyText.setText(emergencyContact);
        }

        if (needsReport) {
            AccountTracker tracker = AccountTracker.getInstance(this);
            AccountRes account = presenter.account;
            String accountJson;
            // Report which security items are bound, as 1/0 flags
            if (account != null) {
                // Each flag is 1 when the item is present. For example, an account with a phone
                // and a password, no email, and a non-null contact gives PN=1, EM=0, EC=1, PW=1
                // serialized as JSON. A null account reports an empty string.
                HashMap<String, Integer> map = new HashMap<>();
                Gson gson = new Gson();
                map.put("PN", !TextUtils.isEmpty(account.phone) ? 1 : 0);
                map.put("EM", !TextUtils.isEmpty(account.email) ? 1 : 0);
                map.put("EC", emergency != null ? 1 : 0);
                map.put("PW", account.existPassword ? 1 : 0);
                accountJson = gson.toJson(map);
            } else {
                accountJson = "";
            }
            tracker.reportAccountState(accountJson);
            needsReport = false;
        }
    }

    /**
     * Verification results (1001, 1003, 1005, 1007) continue only on RESULT_OK and open the
     * matching management screen with the current value and username. Management results reload or
     * store the changed data and redraw.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                return;
            }
            AccountTracker tracker = AccountTracker.getInstance(this);
            AccountRes account = presenter.account;
            // The current phone is sent encoded, or an empty string when there is no account.
            tracker.trackEvent("SC", "phone", EncodeUtils.encode(account != null ? account.phone : ""));
            Intent intent = new Intent(this, ManagePhoneActivity.class);
            AccountRes currentAccount = presenter.account;
            intent.putExtra("phone", currentAccount != null ? currentAccount.phone : "");
            intent.putExtra("accountId", presenter.getUsername());
            startActivityForResult(intent, phoneRequestCode);
        } else if (requestCode == phoneRequestCode) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // After a successful phone change, a broadcast is sent, the account is reloaded from
            // AccountManager and the rows are redrawn. The email branch below does the same.
            Broadcaster.send(this, ConfigProvider.get(), null);
            presenter.account = AccountManager.AccountManagerHolder.INSTANCE.getAccount(this);
            showAccount(presenter.account);
        } else if (requestCode == 1003) {
            if (resultCode != RESULT_OK) {
                return;
            }
            AccountTracker tracker = AccountTracker.getInstance(this);
            AccountRes account = presenter.account;
            tracker.trackEvent("SC", "email", EncodeUtils.encode(account != null ? account.email : ""));
            Intent intent = new Intent(this, ManageEmailActivity.class);
            AccountRes currentAccount = presenter.account;
            intent.putExtra("email", currentAccount != null ? currentAccount.email : "");
            intent.putExtra("accountId", presenter.getUsername());
            startActivityForResult(intent, emailRequestCode);
        } else if (requestCode == emailRequestCode) {
            if (resultCode != RESULT_OK) {
                return;
            }
            Broadcaster.send(this, ConfigProvider.get(), null);
            presenter.account = AccountManager.AccountManagerHolder.INSTANCE.getAccount(this);
            showAccount(presenter.account);
        } else if (requestCode == 1005) {
            if (resultCode != RESULT_OK) {
                return;
            }
            Intent intent = new Intent(this, ManageEmergencyContactActivity.class);
            intent.putExtra("emergency", presenter.contact);
            intent.putExtra("accountId", presenter.getUsername());
            startActivityForResult(intent, emergencyRequestCode);
        } else if (requestCode == emergencyRequestCode) {
            // The emergency screen returns the updated contact in its "emergency" extra. It is
            // stored only when it has the expected type; keeping it in presenter.contact lets it
            // be saved with the instance state.
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            Serializable emergency = data.getSerializableExtra("emergency");
            if (emergency instanceof EmergencyListRes.Emergency) {
                showEmergency(presenter.contact = (EmergencyListRes.Emergency) emergency);
            }
        } else if (requestCode == 1007) {
            if (resultCode != RESULT_OK) {
                return;
            }
            Intent intent = new Intent(this, TripartiteListActivity.class);
            intent.putExtra("havePhoneOrEmail", presenter.hasEmailOrPhone());
            intent.putExtra("accountId", presenter.getUsername());
            startActivityForResult(intent, thirdPartyRequestCode);
        } else if (requestCode == thirdPartyRequestCode) {
            // Third-party results refresh the account whatever the result code, since bindings may
            // have changed even when the screen was cancelled.
            presenter.account = AccountManager.AccountManagerHolder.INSTANCE.getAccount(this);
            showAccount(presenter.account);
        } else if (requestCode == 1009) {
            return;
        } else if (requestCode == 9001) {
            // A successful 9001 result marks the password as existing on the in-memory account,
            // saves that account and redraws, so the password row and later clicks see the
            // password.
            if (resultCode != RESULT_OK) {
                return;
            }
            AccountRes account = presenter.account;
            if (account != null) {
                account.existPassword = true;
            }
            AccountManager.AccountManagerHolder.INSTANCE.saveAccount(this, account);
            showAccount(presenter.account);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for the five rows. Each row first tracks its click. If a password exists, the
     * phone, email, emergency and third-party rows open VerifyPwdActivity with a source tag,
     * operation text, username and whether a phone or email is bound, then return; the password
     * row instead opens SetPwdActivity in type 2 without waiting for a result. A row with no
     * password falls through to the set-password guide, and an unknown view returns without doing
     * anything.
     */
    public class ActionClickListener extends ClickHandler {
        @Override public void onSafeClick(View v) {
            if (v.getId() == IdRes.phone_item) {
                AccountTracker.getInstance(SafeCenterActivity.this).trackPhoneClick();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(SafeCenterActivity.this, VerifyPwdActivity.class);
                    intent.putExtra("source", "BP");
                    intent.putExtra("havePhoneOrEmail", presenter.hasEmailOrPhone());
                    intent.putExtra("operation", StringRes.operation_change_phone);
                    intent.putExtra("accountId", presenter.getUsername());
                    startActivityForResult(intent, 1001);
                    return;
                }

            } else if (v.getId() == IdRes.email_item) {
                AccountTracker.getInstance(SafeCenterActivity.this).trackEmailClick();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(SafeCenterActivity.this, VerifyPwdActivity.class);
                    intent.putExtra("source", "BE");
                    intent.putExtra("havePhoneOrEmail", presenter.hasEmailOrPhone());
                    intent.putExtra("operation", StringRes.operation_change_email);
                    intent.putExtra("accountId", presenter.getUsername());
                    startActivityForResult(intent, 1003);
                    return;
                }
            } else if (v.getId() == IdRes.emergency_item) {
                AccountTracker.getInstance(SafeCenterActivity.this).trackEmergencyClick();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(SafeCenterActivity.this, VerifyPwdActivity.class);
                    intent.putExtra("source", "BC");
                    intent.putExtra("havePhoneOrEmail", presenter.hasEmailOrPhone());
                    intent.putExtra("operation", StringRes.operation_change_emergency);
                    intent.putExtra("accountId", presenter.getUsername());
                    startActivityForResult(intent, 1005);
                    return;
                }
            } else if (v.getId() == IdRes.password_item) {
                AccountTracker.getInstance(SafeCenterActivity.this).trackPasswordClick();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(SafeCenterActivity.this, SetPwdActivity.class);
                    intent.putExtra("setPwdType", 2);
                    startActivity(intent);
                    return;
                }
            } else if (v.getId() == IdRes.third_party_item) {
                AccountTracker.getInstance(SafeCenterActivity.this).trackThirdPartyClick();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(SafeCenterActivity.this, VerifyPwdActivity.class);
                    intent.putExtra("source", "BT");
                    intent.putExtra("havePhoneOrEmail", presenter.hasEmailOrPhone());
                    intent.putExtra("operation", StringRes.operation_manage_third_party);
                    intent.putExtra("accountId", presenter.getUsername());
                    startActivityForResult(intent, 1007);
                    return;
                }
            } else {
                return;
            }
            // No password yet: guide the user to set one first
            SetPwdGuide.show(SafeCenterActivity.this, getString(StringRes.set_password_tip), "security");
        }
    }
}
