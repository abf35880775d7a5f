/*
 * Lists the Facebook, Google, VK and LINE bindings of an account and lets the user bind or unbind
 * each one. onCreate fills a BindState with the account id and a phone-or-email flag, taken from
 * intent extras or else from the stored account, then asks it to load the bindings; BindState
 * reports back through refreshBindViews because its view field points here. Binding leaves the app
 * through startAuthPage, which records the pending type and token and opens a browser. The
 * browser's answer returns as a palmid VIEW intent, which handleAuthCallback processes from
 * onCreate or onNewIntent. The type, the token and the changed flag survive recreation through the
 * saved state, and changed turns into RESULT_OK when the user leaves.
 */
package com.transsion.xuanniao.account.bind.third.view;

import util.AppUtils;
import util.AppHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import app.common.res.IdRes;
import app.common.res.LayoutRes;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import app.dialog.AppDialog;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginThird;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import bind.BindState;
import bind.BindView;

import listener.BindRetryListener;
import listener.BindPhoneOptionListener;
import listener.BindEmailOptionListener;
import listener.NotNowOptionListener;
import listener.UnbindConfirmListener;

import velbelor.PalmIdConfig;

import analytics.AccountTracker;
import account.AccountManager;
import config.UrlConfig;
import ui.ClickHandler;

public class TripartiteListActivity extends BaseActivity implements BindView {

    /**
     * Shared binding state for this screen. Its changed flag records a phone or email added during
     * this visit and decides the result returned on exit.
     */
    public BindState bindState;
    /**
     * Non-null only between startAuthPage and the matching palmid callback. handleAuthCallback
     * uses it to tell a browser result from any other palmid link, and clears it first so a
     * repeated callback is not handled twice.
     */
    public String thirdToken; // 记录三方token
    /**
     * Numeric platform of the pending auth, the same numbers getTypeName maps: 1 Facebook, 2
     * Google, 7 LINE, 8 VK.
     */
    public int thirdType; // 记录三方授权类型

    /**
     * Each row click reports 1 if that platform is already bound and 0 if not, then opens either
     * the unbind confirmation or the bind dialog with the matching type number. A click on a view
     * with any other id does nothing.
     */
    public class BindClickListener extends ClickHandler {

        @Override
        public void onSafeClick(View view) {
            if (view.getId() == IdRes.facebook) {
                if (bindState.isFacebookBound()) {
                    AccountTracker.getInstance(TripartiteListActivity.this).reportFacebookClick(1);
                    TripartiteListActivity.showUnbindConfirm(TripartiteListActivity.this, 1);
                } else {
                    AccountTracker.getInstance(TripartiteListActivity.this).reportFacebookClick(0);
                    TripartiteListActivity.showBindDialog(TripartiteListActivity.this, 1, getString(StringRes.cloud_facebook));
                }
            } else if (view.getId() == IdRes.google) {
                if (bindState.isGoogleBound()) {
                    AccountTracker.getInstance(TripartiteListActivity.this).reportGoogleClick(1);
                    TripartiteListActivity.showUnbindConfirm(TripartiteListActivity.this, 2);
                } else {
                    AccountTracker.getInstance(TripartiteListActivity.this).reportGoogleClick(0);
                    TripartiteListActivity.showBindDialog(TripartiteListActivity.this, 2, getString(StringRes.cloud_google));
                }
            } else if (view.getId() == IdRes.vk) {
                if (bindState.isVkBound()) {
                    AccountTracker.getInstance(TripartiteListActivity.this).reportVkClick(1);
                    TripartiteListActivity.showUnbindConfirm(TripartiteListActivity.this, 8);
                } else {
                    AccountTracker.getInstance(TripartiteListActivity.this).reportVkClick(0);
                    TripartiteListActivity.showBindDialog(TripartiteListActivity.this, 8, getString(StringRes.cloud_vk));
                }
            } else if (view.getId() == IdRes.line) {
                if (bindState.isLineBound()) {
                    AccountTracker.getInstance(TripartiteListActivity.this).reportLineClick(1);
                    TripartiteListActivity.showUnbindConfirm(TripartiteListActivity.this, 7);
                } else {
                    AccountTracker.getInstance(TripartiteListActivity.this).reportLineClick(0);
                    TripartiteListActivity.showBindDialog(TripartiteListActivity.this, 7, getString(StringRes.cloud_line));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_bind_list);
        bindState = new BindState();
        bindState.view = this;

        Intent intent = getIntent();
        // A caller-supplied account id takes precedence, and havePhoneOrEmail defaults to false
        // when that extra is absent. With no stored account either, accountId stays unset, so a
        // later palmid link without a pending token closes the screen.
        if (intent.hasExtra("accountId")) {
            bindState.accountId = intent.getStringExtra("accountId");
            bindState.havePhoneOrEmail = intent.getBooleanExtra("havePhoneOrEmail", false);
        } else {
            AccountRes accountRes = AccountManager.AccountManagerHolder.INSTANCE.getAccount(this);
            if (accountRes != null) {
                bindState.accountId = accountRes.username;
                bindState.havePhoneOrEmail = !TextUtils.isEmpty(accountRes.email) || !TextUtils.isEmpty(accountRes.phone);
            }
        }
        // The load result arrives later through refreshBindViews, not as a return value.
        bindState.loadBindState();

        getActionBar().setTitle(getString(StringRes.cloud_tripartite));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the Facebook row depends on platform support. The other three rows always get a
        // listener.
        if (LoginThird.isFbSupport(this)) {
            findViewById(IdRes.facebook).setOnClickListener(new BindClickListener());
        } else {
            findViewById(IdRes.facebook).setVisibility(View.GONE);
        }

        findViewById(IdRes.google).setOnClickListener(new BindClickListener());
        findViewById(IdRes.vk).setOnClickListener(new BindClickListener());
        findViewById(IdRes.line).setOnClickListener(new BindClickListener());

        ((OverBoundNestedScrollView) findViewById(IdRes.scroll)).enableOverBound();
        AccountTracker.getInstance(this).reportBindListShow();
        // The fields still hold their defaults here, because onRestoreInstanceState runs after
        // onStart. A palmid link that launches this activity therefore always takes the no-token
        // branch.
        handleAuthCallback(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reached when the browser returns to the existing instance. A thirdToken set earlier by
        // startAuthPage routes the link to result handling.
        handleAuthCallback(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result on either code means the account now has a phone or email, so later
        // bind attempts skip the verification dialog. changed makes leaving report RESULT_OK.
        switch (requestCode) {
            case 1001:
            case 1002:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                bindState.havePhoneOrEmail = true;
                bindState.changed = true;
                return;
            // 1007 is the password check started by handleAuthCallback. Any result other than OK
            // closes the list.
            case 1007:
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // Without a change, the result is left as it was, so the caller sees the default cancelled
        // result.
        if (bindState.changed) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (bindState.changed) {
                setResult(Activity.RESULT_OK);
            }

            // The Up button applies the same result rule as back, then finishes.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys match those written in onSaveInstanceState, so a pending browser auth survives
        // recreation.
        thirdType = savedInstanceState.getInt("tpThirdType");
        thirdToken = savedInstanceState.getString("tpThirdToken");
        bindState.changed = savedInstanceState.getBoolean("tpChanged");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tpThirdType", thirdType);
        outState.putString("tpThirdToken", thirdToken);
        outState.putBoolean("tpChanged", bindState.changed);
    }

    @Override
    public void startAuthPage(int authType, String token) {
        // Both are stored before the browser opens, so the callback can match the result and name
        // the platform in an error dialog.
        thirdType = authType;
        thirdToken = token;
        try {
            // 调用系统浏览器打开授权校验
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Chrome is preferred when installed, otherwise any ACTION_VIEW handler is used. If
            // nothing can open the link, startActivity throws and the catch shows the auth-failed
            // toast.
            if (AppHelper.isInstalled(this, "com.android.chrome")) {
                intent.setPackage("com.android.chrome");
            }

            // For Google the query becomes
            // ?actionType=1&authType=2&authToken=<token>&clientId=<appName>&pkgName=<this
            // package>, appended to the base URL and path.
            String url = UrlConfig.getBaseUrl() + "/auth-page/authBind" +
                    "?actionType=" + 1 +
                    "&authType=" + authType +
                    "&authToken=" + token +
                    "&clientId=" + PalmIdConfig.InstanceHolder.INSTANCE.appName +
                    "&pkgName=" + getPackageName();
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            showToast(getString(StringRes.account_cloud_auth_failed));
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    public final void handleAuthCallback(Intent intent) {
        Uri uri = intent.getData();
        // Only VIEW intents whose data uses the palmid scheme are handled. Every other intent is
        // ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null && TextUtils.equals("palmid", uri.getScheme())) {
            // 获取三方授权绑定结果
            if (thirdToken != null) {
                thirdToken = null;
                try {
                    // A missing or non-numeric status makes parseInt throw, which lands in the
                    // catch and shows the generic bind-failed toast. Status 1 reloads the
                    // bindings, and any other value is treated as an error.
                    int status = Integer.parseInt(uri.getQueryParameter("status"));
                    switch (status) {
                        case 1:
                            // 校验成功，重新加载绑定状态
                            bindState.loadBindState();
                            break;
                        default:
                            String errCode = uri.getQueryParameter("errCode");
                            String errMsg = uri.getQueryParameter("errMessage");
                            Log.d("com.palm.id.log", "handleThirdH5Bind errCode = " + errCode);
                            // An empty errMsg always gives the generic toast, even with errCode
                            // "400010". That code with a message opens the dialog naming the
                            // platform, and any other code shows the server message as a toast.
                            if (TextUtils.isEmpty(errMsg)) {
                                showToast(getString(StringRes.account_bind_failed));
                            } else if ("400010".equals(errCode)) {
                                showBindErrorDialog(getTypeName(thirdType));
                            } else {
                                showToast(errMsg);
                            }
                        break;
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    showToast(getString(StringRes.account_bind_failed));
                }
            } else {
                // A palmid link with no pending auth is answered with a password check for the
                // known account (request 1007). Without an account id the list simply closes.
                if (TextUtils.isEmpty(bindState.accountId)) {
                    finish();
                } else {
                    Intent bindIntent = new Intent(this, VerifyPwdActivity.class);
                    bindIntent.putExtra("source", "BT");
                    bindIntent.putExtra("havePhoneOrEmail", bindState.havePhoneOrEmail);
                    bindIntent.putExtra("operation", StringRes.cloud_tripartite);
                    bindIntent.putExtra("accountId", bindState.accountId);
                    startActivityForResult(bindIntent, 1007);
                }
            }
        }
    }

    /**
     * Shows the platform name inside an HTML-formatted description. The OK button only dismisses
     * the dialog.
     */
    public void showBindErrorDialog(String type) {
        new AppDialog.Builder(this, ThemeColors.dialog_theme)
                .setTitle(getString(StringRes.account_bind_error_title))
                .setMessage(AppUtils.fromHtml(getStringSafe(StringRes.account_bind_error_desc, type)))
                .setPositiveButton(getString(StringRes.ok), null)
                .show();
    }

    /**
     * An unknown type returns an empty string, which then appears blank in the error dialog.
     */
    private String getTypeName(int type) {
        switch (type) {
            case 1:
                return "Facebook";
            case 2:
                return "Google";
            case 8:
                return "VK";
            case 7:
                return "LINE";
            default:
                return "";
        }
    }

    public static void showUnbindConfirm(TripartiteListActivity activity, final int type) {
        // The default is the Facebook name, so a type outside the four cases is labelled Facebook.
        String appName = activity.getString(StringRes.cloud_facebook);
        switch (type) {
            case 1:
                appName = activity.getString(StringRes.cloud_facebook);
                break;
            case 2:
                appName = activity.getString(StringRes.cloud_google);
                break;
            case 8:
                appName = activity.getString(StringRes.cloud_vk);
                break;
            case 7:
                appName = activity.getString(StringRes.cloud_line);
                break;
        }
        // The unbind button hands the activity and type to UnbindConfirmListener. Cancel only
        // closes the dialog.
        new AppDialog.Builder(activity, ThemeColors.dialog_theme)
                .setTitle(activity.getString(StringRes.cloud_third_unbind))
                .setMessage(AppUtils.fromHtml(activity.getStringSafe(StringRes.cloud_third_unbind_desc, appName, appName)))
                .setPositiveButton(activity.getString(StringRes.cloud_bind_unbind), new UnbindConfirmListener(activity , type))
                .setNegativeButton(activity.getString(StringRes.cloud_bind_cancel), null)
                .show();
    }

    public static void showBindDialog(TripartiteListActivity activity, final int type, String appName) {
        // An account with a phone or email gets a plain confirmation whose confirm button goes to
        // BindRetryListener. Otherwise the user must first choose phone, email or not now in a
        // custom-layout dialog, and each option listener receives that dialog.
        if (activity.bindState.havePhoneOrEmail) {
            new AppDialog.Builder(activity, ThemeColors.dialog_theme)
                    .setTitle(activity.getStringSafe(StringRes.cloud_third_bind, appName))
                    .setMessage(activity.getStringSafe(StringRes.cloud_third_desc, appName))
                    .setPositiveButton(activity.getString(StringRes.cloud_third_bind_confirm), new BindRetryListener(activity, type))
                    .setNegativeButton(activity.getString(StringRes.cloud_third_bind_cancel), null)
                    .show();
        } else {
            AccountTracker.getInstance(activity).reportVerifySource("ULT");
            AppDialog dialog = new AppDialog.Builder(activity, ThemeColors.dialog_theme)
                    .setTitle(activity.getString(StringRes.account_cloud_verify_account))
                    .setView(LayoutRes.layout_bind_third_verify)
                    .show();

            dialog.findViewById(IdRes.option_1).setOnClickListener(new BindPhoneOptionListener(activity , dialog));
            dialog.findViewById(IdRes.option_2).setOnClickListener(new BindEmailOptionListener(activity , dialog));
            dialog.findViewById(IdRes.option_3).setOnClickListener(new NotNowOptionListener(activity , dialog));
        }
    }

    /**
     * Each bound row shows cloud_tp_account formatted with this account's id, and each unbound row
     * shows the not-bound text. BindState triggers this after loading.
     */
    @Override
    public void refreshBindViews() {
        ((TextView) findViewById(IdRes.facebook_state)).setText(bindState.isFacebookBound() ? getStringSafe(StringRes.cloud_tp_account, bindState.accountId) : getString(StringRes.cloud_tp_notbind));
        ((TextView) findViewById(IdRes.google_state)).setText(bindState.isGoogleBound() ? getStringSafe(StringRes.cloud_tp_account, bindState.accountId) : getString(StringRes.cloud_tp_notbind));
        ((TextView) findViewById(IdRes.vk_state)).setText(bindState.isVkBound() ? getStringSafe(StringRes.cloud_tp_account, bindState.accountId) : getString(StringRes.cloud_tp_notbind));
        ((TextView) findViewById(IdRes.line_state)).setText(bindState.isLineBound() ? getStringSafe(StringRes.cloud_tp_account, bindState.accountId) : getString(StringRes.cloud_tp_notbind));
    }

    @Override
    public Context getContext() {
        // Supplies the Context that BindState obtains through BindView.
        return this;
    }
}
