/*
 * Shows the signed-in user's account center: avatar, nickname, username, notices for a missing
 * photo, password or phone/email binding, and entry points to the profile, security and privacy
 * screens. onCreate checks the "is_logged_in" preference. If it is false, it starts the login
 * screen. If it is true, it calls initContent, which builds the views, makes this activity the
 * presenter's delegate, and renders the stored account before asking the presenter to load it
 * again. Child screens are started with the request-code fields, and onActivityResult rereads the
 * stored account and renders it again through onAccountLoaded. The contentReady flag holds back
 * onResume's refresh work until the views exist, and onClearDone logs out, broadcasts, sets
 * "user_log_out" and finishes.
 */
package com.transsion.xuanniao.account.center.view;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.account.AvatarImageStore;
import app.account.CloudConfigCallback;
import app.account.ClearDataView;
import app.account.UploadPortraitPresenter;
import app.account.api.CloudConfigApi;
import app.base.BaseActivity;
import broadcast.Broadcaster;
import broadcast.ConfigProvider;
import app.dialog.AppDialog;
import display.DensityConverter;
import text.ConfigSync;
import account.AccountManager;
import app.privacy.agreement.PrivacyPolicyPrompt;
import prompt.AgreeCheckListener;
import prompt.PrivacySpanClick;
import prompt.ResetDismissListener;
import prompt.ResetPrompt;
import prompt.TermsSpanClick;
import res.R;
import guide.SetPwdGuide;
import session.AccountLogout;
import prefs.PreferenceStore;
import analytics.AccountTracker;
import ui.ClickHandler;
import android.text.method.LinkMovementMethod;
import span.ClickSpan;
import ui.OptionAdapter;
import util.AppUtils;
import util.Base64Decoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.io.File;

public class UserCenterActivity extends BaseActivity implements ClearDataView {
    public static final int NO_FLAG = 0;

    /* 登录界面请求 */
    public int requestLogin = 1001;
    /**
     * A RESULT_OK return for this code marks content ready; any other result finishes this screen.
     */
    public int requestSetup = 1002;
    /**
     * Any result for this code rebuilds the whole screen through initContent.
     */
    public int requestReload = 1003;
    /* 登出界面请求 */
    public int requestLogout = 1004;
    /* 账号安全界面请求 */
    public int requestSafeCenter = 1005;
    /**
     * When the profile screen returns, the account is reread from AccountManager and rendered
     * again, whatever the result code.
     */
    public int requestPersonInfo = 1007;

    /**
     * Holds the current account in its account field and supplies the menu option items; its
     * delegate is set to this activity in initContent and cleared in onDestroy.
     */
    public UploadPortraitPresenter userPresenter;

    /**
     * Created on the first toggleMenuPopup call and reused after that, so the option list it shows
     * is fixed at that moment.
     */
    public PopupWindow menuPopup;

    /* 是否需要登录 */
    public boolean needLogin;

    /* 内容创建之后再进行数据更新 */
    public boolean contentReady;

    /* 处理头像更换 */
    public AvatarPhotoHelper avatarPicker;

    /**
     * Created on the first showLogoutDialog call; the Dialog inside it is built once and only
     * shown again on later calls.
     */
    public ResetPrompt logoutDialog;

    /**
     * Created on first need in showClearing and reused, so repeated resumes do not build a second
     * prompt.
     */
    public PrivacyPolicyPrompt privacyChecker;

    /* 处理菜单点击 */
    private void onMenuClick(View view) {
        toggleMenuPopup();
    }

    /* 菜单列表条目点击事件 */
    private void onMenuItemSelected(AdapterView parent, View view, int position, long id) {
        // The position indexes the same getOptionItems list that toggleMenuPopup gave the adapter,
        // so the rows and the items line up; only optionType 1 starts account removal, and whether
        // local data is cleared comes from R.bool.clear_on_logout.
        OptionItem item = (OptionItem) userPresenter.getOptionItems().get(position);
        if (item != null && item.optionType == 1) {//注销
            AccountTracker.getInstance(this).trackLogoutClick();
            boolean cleanData = getResources().getBoolean(R.bool.clear_on_logout);
            userPresenter.removeAccount(cleanData);
        }
        // The popup closes after any item is tapped, including items that do nothing.
        menuPopup.dismiss();
    }

    public final void openPersonInfo() {
        // Decides between the set-password guide and the profile screen: no account shows the
        // guide, an account with an empty xuanniaoId opens the profile, and an account with a
        // xuanniaoId but existPassword false shows the guide.
        boolean hint = false;
        if (userPresenter.account != null) {
            if (!TextUtils.isEmpty(userPresenter.account.xuanniaoId)) {
                hint = !userPresenter.account.existPassword;
            } else {
                hint = false;
            }
        } else {
            hint = true;
        }
        if (hint) {
            SetPwdGuide.show(this, this.getString(R.string.set_password_tip), "profile");
        } else {
            startActivityForResult(new Intent(this, PersonInfoActivity.class), requestPersonInfo);
        }
    }

    public final void setupActionBar() {

        ActionBar actionBar = getActionBar();
        // only the custom view is shown
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_user_center);
        // Any exception while filling the custom view is caught and ignored, so the action bar
        // keeps the display options set above even if the title or menu view is missing.
        try {
            TextView title = actionBar.getCustomView().findViewById(R.id.action_bar_title);
            title.setText(AppUtils.formatText(getString(R.string.user_center_title)));
            View view = actionBar.getCustomView();
            View menuView = view.findViewById(R.id.action_bar_menu);
            // The menu icon reacts only when R.bool.show_menu is true; otherwise it is removed
            // from layout and the popup can never open from here.
            if (getResources().getBoolean(R.bool.show_menu)) {
                menuView.setOnClickListener(this::onMenuClick);
            } else {
                menuView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    public final void initContent() {
        setContentView(R.layout.activity_user_center);
        // Each call makes a new presenter and, below, a new avatar helper; login success and
        // requestReload both call this again, which replaces the earlier instances.
        userPresenter = new UploadPortraitPresenter();
        userPresenter.delegate = this;
        setupActionBar();
        ProfileClickListener listener = new ProfileClickListener();
        findViewById(R.id.person_info_layout).setOnClickListener(listener);
        findViewById(R.id.safe_center_layout).setOnClickListener(listener);

        findViewById(R.id.privacy_center_layout).setOnClickListener(listener);
        // On supported devices the privacy row uses an alternative title string; the click target
        // stays the same.
        if (AppUtils.isSupported(this)) {
            TextView textView = findViewById(R.id.privacy_center_title);
            textView.setText(R.string.privacy_center_title_alt);
        }
        findViewById(R.id.username_text).setOnClickListener(listener);
        findViewById(R.id.avatar).setOnClickListener(listener);
        avatarPicker = new AvatarPhotoHelper(this, new AvatarUpdater(this));

        OverBoundNestedScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.enableOverBound();

        // The stored account is rendered at once so the screen is not empty. loadAccount then
        // fetches it again, and of the action strings, onAccountLoaded reacts only to
        // "goPersonInfo".
        userPresenter.account = AccountManager.AccountManagerHolder.INSTANCE.getAccount(this);
        onAccountLoaded(userPresenter.account, null);
        userPresenter.loadAccount("update");
        // Set only after the views exist, because onResume reads views and the presenter when this
        // flag is true.
        contentReady = true;

        View navigationBg = findViewById(R.id.navigation_bar_bg);
        ViewGroup.LayoutParams layoutParams = navigationBg.getLayoutParams();
        // The bottom spacer is sized to the navigation bar height, and onResume repeats this on
        // each resume.
        layoutParams.height = getNavigationBarHeight();
        navigationBg.setLayoutParams(layoutParams);
        // A failure while checking or showing the reset prompt is only logged, so the rest of the
        // screen still works.
        try {
            if (ResetPrompt.shouldShow(this)) {
                showLogoutDialog();
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onAccountLoaded(AccountRes account, String action) {
        // A null account leaves every view as it is.
        if (account == null) {
            return;
        }
        RoundImageView ivAvatar = findViewById(R.id.avatar);
        // The avatar comes from the first source that works: a bitmap already stored for
        // avatarUrl; otherwise, with no base64 data, a download that is then loaded by Glide;
        // otherwise the decoded base64 image, which is shown and saved under avatarUrl. Without a
        // files directory, Glide loads the URL directly.
        if (getFilesDir() != null) {
            AvatarImageStore instance = AvatarImageStore.Holder.INSTANCE;
            Bitmap bitmap = instance.loadAvatar(this, account.avatarUrl);
            if (bitmap != null) {
                ivAvatar.setImageBitmap(bitmap);
            } else {
                if (TextUtils.isEmpty(account.base64Avatar)) {
                    instance.downloadAvatar(this, account.avatarUrl, new Base64Decoder.ImageCallback() {

                        @Override
                        public void onResult(String path) {
                            // A null download path falls back to the remote avatarUrl, and
                            // getImageOptions shows the default avatar while loading or on
                            // failure.
                            final String finalPath = path == null ? account.avatarUrl : path;
                            Glide.with(UserCenterActivity.this.getApplicationContext()).load(finalPath).apply(getImageOptions()).into(ivAvatar);
                            Log.d("com.palm.id.log", "saveAvatar success 1");
                        }
                    });
                } else {
                    Bitmap base64Bitmap = Base64Decoder.decode(account.base64Avatar);
                    ivAvatar.setImageBitmap(base64Bitmap);
                    instance.saveAvatar(this, base64Bitmap, account.avatarUrl, new Base64Decoder.ImageCallback() {

                        @Override
                        public void onResult(String imagePath) {
                            Log.d("com.palm.id.log", "saveAvatar success 2");
                        }
                    });
                }
            }
        } else {
            Glide.with(getApplicationContext()).load(account.avatarUrl).apply(getImageOptions()).into(ivAvatar);
        }
        TextView textNickname = findViewById(R.id.nickname_text);

        // The nickname line falls back to the username when the nickname is empty. For example,
        // nickname "" and username "u123" shows "u123" on both lines.
        textNickname.setText(TextUtils.isEmpty(account.nickname) ? account.username : account.nickname);

        TextView textUid = findViewById(R.id.username_text);
        textUid.setText(account.username);

        // ProfileClickListener passes "goPersonInfo" when it taps the profile row before any
        // account is loaded, so the profile opens once the account arrives.
        if ("goPersonInfo".equals(action)) {
            openPersonInfo();
        }

        TextView userInfo = findViewById(R.id.person_info_text);
        // This check reads userPresenter.account rather than the account argument. The profile
        // notice icon and label show only while that account's avatarUrl is empty.
        if (userPresenter.account != null && TextUtils.isEmpty(userPresenter.account.avatarUrl)) {
            userInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_notice, 0);
            findViewById(R.id.person_info_notice).setVisibility(View.VISIBLE);
        } else {
            userInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            findViewById(R.id.person_info_notice).setVisibility(View.GONE);
        }

        // 1: no password set, 2: neither phone nor email bound, -1: nothing to show
        int bindType;
        AccountRes current = userPresenter.account;
        if (current != null && !TextUtils.isEmpty(current.xuanniaoId)) {
            if (!current.existPassword) {
                bindType = 1;
            } else if (TextUtils.isEmpty(current.phone) && TextUtils.isEmpty(current.email)) {
                bindType = 2;
            } else {
                bindType = -1;
            }
        } else {
            bindType = -1;
        }
        TextView safeCenter = findViewById(R.id.safe_center_text);
        TextView bindAccountTv = findViewById(R.id.bind_account_text);
        // Types 1 and 2 show the same notice icon and differ only in the text under the security
        // row.
        if (bindType == 1) {
            safeCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_notice, 0);
            bindAccountTv.setText(getString(R.string.password_not_set));
            bindAccountTv.setVisibility(View.VISIBLE);
        } else if (bindType == 2) {
            safeCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_notice, 0);
            bindAccountTv.setText(getString(R.string.account_not_bound));
            bindAccountTv.setVisibility(View.VISIBLE);
        } else {
            safeCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            bindAccountTv.setVisibility(View.GONE);
        }

    }

    /**
     * Builds new options on each call, using the default avatar as placeholder, as the fallback
     * for a null source and as the error image.
     */
    public final RequestOptions getImageOptions() {
        return new RequestOptions()
                .placeholder(R.drawable.default_avatar)
                .fallback(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);
    }


    public final void showLogoutDialog() {
        if (logoutDialog == null) {
            // The positive button only calls confirm. The negative button also calls confirm and
            // then removes the account, clearing data per R.bool.clear_on_logout.
            logoutDialog = new ResetPrompt(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logoutDialog.confirm(UserCenterActivity.this);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logoutDialog.confirm(UserCenterActivity.this);
                    boolean cleanData = getResources().getBoolean(R.bool.clear_on_logout);
                    userPresenter.removeAccount(cleanData);
                }
            });
        }
        ResetPrompt prompt = logoutDialog;
        Dialog dialog = prompt.dialog;
        // The dialog is built only once. Later calls show it again only when it is hidden, and do
        // nothing while it is already on screen.
        if (dialog == null) {
            AppDialog.Builder builder = new AppDialog.Builder(prompt.context, R.style.dialog_theme)
                    .setView(R.layout.dialog_reset_prompt)
                    .setTitle(prompt.context.getString(R.string.reset_prompt_title))
                    .setCancelable(false)
                    .setOnDismissListener(new ResetDismissListener(prompt));
            // Buttons are added only for non-null listeners; both are non-null here because they
            // were created just above.
            if (prompt.positiveListener != null) {
                builder.setPositiveButton(prompt.context.getString(R.string.reset_prompt_positive), prompt.positiveListener);
            }
            if (prompt.negativeListener != null) {
                builder.setNegativeButton(prompt.context.getString(R.string.reset_prompt_negative), prompt.negativeListener);
            }
            prompt.dialog = builder.show();
            // The positive button is kept on the prompt so that the agreement branch below can
            // disable it.
            prompt.positiveButton = prompt.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ((TextView) prompt.dialog.findViewById(R.id.dialog_message)).setText(
                    AppUtils.formatText(prompt.context.getString(R.string.reset_prompt_message, "Sample Account")));
            if (PreferenceStore.getInstance(prompt.context).isAgreementRequired()) {
                // 勾选同意后才能点击确认
                prompt.positiveButton.setEnabled(false);
                ((CheckBox) prompt.dialog.findViewById(R.id.agree_checkbox)).setOnCheckedChangeListener(new AgreeCheckListener(prompt));
                // The agreement text is filled with the terms and privacy names, and each name is
                // then made a clickable span.
                prompt.agreementText = (TextView) prompt.dialog.findViewById(R.id.agreement_text);
                String terms = prompt.context.getString(R.string.terms_of_use);
                String privacy = prompt.context.getString(R.string.privacy_policy);
                String agreement = AppUtils.formatText(prompt.context.getString(R.string.agreement_format, "Sample Account", terms, privacy));
                SpannableString spannable = new SpannableString(agreement + " ");
                // Span bounds come from a case-insensitive search of the formatted text. For
                // example, "Read Terms and Privacy" with terms "terms" gives a start of 5 and an
                // end of 5 + 5 = 10.
                int termsStart = agreement.toLowerCase().indexOf(terms.toLowerCase());
                spannable.setSpan(new ClickSpan(prompt.context, new TermsSpanClick(prompt)), termsStart,
                        terms.length() + termsStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int privacyStart = agreement.toLowerCase().indexOf(privacy.toLowerCase());
                spannable.setSpan(new ClickSpan(prompt.context, new PrivacySpanClick(prompt)), privacyStart,
                        privacy.length() + privacyStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                prompt.agreementText.setText(spannable);
                // LinkMovementMethod is needed so that taps on the ClickSpans reach their
                // handlers.
                prompt.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // When no agreement is required, the agreement area is hidden and the positive
                // button keeps its default enabled state.
                prompt.dialog.findViewById(R.id.agreement_layout).setVisibility(View.GONE);
            }
        } else if (!dialog.isShowing()) {
            prompt.dialog.show();
        }
    }

    public final void toggleMenuPopup() {
        if (menuPopup == null) {
            final View contentView = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
            ListView listView = contentView.findViewById(R.id.menu_list);
            OptionAdapter adapter = new OptionAdapter(this, userPresenter.getOptionItems());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this::onMenuItemSelected);
            // The content is measured unconstrained before it is shown, so that its natural width
            // is known. The popup width is that width plus 36dp.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            menuPopup = new PopupWindow(this, null, 0, R.style.popup_menu);
            menuPopup.setContentView(contentView);
            menuPopup.setWidth(contentView.getMeasuredWidth() + DensityConverter.dpToPx(36.0F));
            menuPopup.setOutsideTouchable(true);
            menuPopup.setFocusable(true);
        }
        // The same call opens or closes the popup, so the menu icon works as a toggle.
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            // In right-to-left layouts the horizontal offset is mirrored (-16dp instead of 16dp).
            // Both directions anchor at END under the action bar's custom view, 1dp higher.
            if (ConfigSync.isRtl()) {
                menuPopup.showAsDropDown(getActionBar().getCustomView(), DensityConverter.dpToPx(-16.0F), DensityConverter.dpToPx(-1.0F), Gravity.END);
            } else {
                menuPopup.showAsDropDown(getActionBar().getCustomView(), DensityConverter.dpToPx(16.0F), DensityConverter.dpToPx(-1.0F), Gravity.END);
            }
        }
    }

    @Override
    public Context getContext() {
        return UserCenterActivity.this;
    }

    @Override
    public void showClearing() {
        // Runs on every resume, and does something only while the "is_logged_in" preference is
        // true.
        SharedPreferences accountPreferences = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        boolean loggedIn = accountPreferences.getBoolean("is_logged_in", false);
        if (loggedIn) {
            boolean isAddTUdc = accountPreferences.getBoolean("key_tudc_relogin", false);
            // A set "key_tudc_relogin" flag is cleared and the privacy check is skipped for this
            // one resume; the next resume checks normally.
            if (isAddTUdc) {
                SharedPreferences.Editor perferdEditor = accountPreferences.edit();
                perferdEditor.putBoolean("key_tudc_relogin", false);
                perferdEditor.apply();
                return;
            }
            try {
                // The privacy prompt is shown only when CloudConfigRes.privacyNeedAgree says so.
                // Any exception from the check or the dialog is only logged.
                if (CloudConfigRes.privacyNeedAgree(this)) {
                    if (privacyChecker == null) {
                        privacyChecker = new PrivacyPolicyPrompt(this, new PrivacyCallback());
                    }
                    privacyChecker.showDialog();
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void onClearDone() {
        // Cleared before logout so that nothing depending on this flag treats the screen as ready
        // while it finishes.
        contentReady = false;
        AccountLogout.logout(this);
        Broadcaster.send(this, ConfigProvider.get(), null);
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit();
        // "user_log_out" is written to the same "AccountPrefs" file that holds "is_logged_in".
        editor.putBoolean("user_log_out", true);
        editor.apply();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("com.palm.id.log", "onActivityResult " + requestCode + "," + resultCode);
        // Clearing needLogin stops onSaveInstanceState from reporting a pending login. Login
        // success builds the content, and any other result closes this screen.
        if (requestCode == requestLogin) {//登陆
            needLogin = false;
            if (resultCode == RESULT_OK) {
                initContent();
            } else {
                finish();
            }
        } else if (requestCode == requestSetup) {
            if (resultCode == RESULT_OK) {
                contentReady = true;
            } else {
                finish();
            }
        } else if (requestCode == 9001) {
            // After a RESULT_OK for 9001, the account is marked as having a password, saved,
            // rendered again, and the profile is opened, so openPersonInfo no longer stops at the
            // password guide for an account with a xuanniaoId.
            if (resultCode == RESULT_OK) {
                if (userPresenter != null) {
                    AccountRes account = userPresenter.account;
                    if (account != null) {
                        account.existPassword = true;
                    }
                    AccountManager.AccountManagerHolder.INSTANCE.saveAccount(this, account);
                    onAccountLoaded(userPresenter.account, null);
                    openPersonInfo();
                }
            }
        } else if (requestCode == requestReload) {
            initContent();
        } else if (requestCode == requestLogout) {
            // A RESULT_OK logout runs the same teardown as onClearDone. Otherwise the account is
            // only reread from the store, without rendering it again.
            if (resultCode == RESULT_OK) {
                onClearDone();
            } else if (userPresenter != null) {
                userPresenter.account = AccountManager.AccountManagerHolder.INSTANCE.getAccount(this);
            }
        } else if (requestCode == requestSafeCenter) {
            if (userPresenter != null) {
                userPresenter.account = AccountManager.AccountManagerHolder.INSTANCE.getAccount(this);
                onAccountLoaded(userPresenter.account, null);
            }
        } else if (requestCode == requestPersonInfo) {
            if (userPresenter != null) {
                userPresenter.account = AccountManager.AccountManagerHolder.INSTANCE.getAccount(this);
                onAccountLoaded(userPresenter.account, null);
            }
        }
        // Every result, whatever its request code, is also passed to the avatar helper after the
        // branches above.
        if (avatarPicker != null) {
            avatarPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedReferences = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        boolean isLogin = sharedReferences.getBoolean("is_logged_in", false);
        // When not logged in, the login screen is started unless the saved state says a login
        // request is already pending. This avoids a second login screen when the activity is
        // recreated.
        if (!isLogin) {
            if (savedInstanceState == null || !savedInstanceState.getBoolean("isReqLogin")) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("source", getIntent().getStringExtra("source"));
                intent.putExtra("isFinish", true);
                startActivityForResult(intent, requestLogin);
            }
            // Set even when no login screen is started here, so the pending state is saved again
            // on the next onSaveInstanceState.
            needLogin = true;
        } else {
            initContent();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userPresenter != null) {
            // Detaches this activity from the presenter so that the presenter no longer holds it
            // as its delegate.
            userPresenter.delegate = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button finishes the screen, and the item is still passed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results to the avatar helper.
        avatarPicker.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the avatar-picking state written by onSaveInstanceState under the same keys,
        // only once the helper exists; an empty "imageUri" string is not parsed.
        if (avatarPicker != null && getFilesDir() != null) {
            if (savedInstanceState.containsKey("currentPhotoPath")) {
                avatarPicker.imagePath = savedInstanceState.getString("currentPhotoPath");
            }
            if (savedInstanceState.containsKey("imageUri") && !TextUtils.isEmpty(savedInstanceState.getString("imageUri"))) {
                avatarPicker.imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
            if (savedInstanceState.containsKey("outFile")) {
                avatarPicker.imageFile = new File(savedInstanceState.getString("outFile"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // showClearing runs on every resume, before the contentReady check; the refresh work below
        // runs only after initContent.
        showClearing();
        if (contentReady) {
            View navigationBg = findViewById(R.id.navigation_bar_bg);
            ViewGroup.LayoutParams layoutParams = navigationBg.getLayoutParams();
            layoutParams.height = getNavigationBarHeight();
            navigationBg.setLayoutParams(layoutParams);
            if (CloudConfigRes.needRefresh(this)) {
                UploadPortraitPresenter presenter = userPresenter;
                Context context = presenter.getActivity();
                // 仅在有可用网络时刷新云端配置
                boolean networkAvailable = false;
                if (context != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        try {
                            Network activeNetwork = connectivityManager.getActiveNetwork();
                            if (activeNetwork != null) {
                                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                                // A network counts as available only when there is an active
                                // network whose capabilities include a Wi-Fi, cellular, VPN or
                                // Ethernet transport. Any exception is treated as no network.
                                networkAvailable = capabilities != null
                                        && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            networkAvailable = false;
                        }
                    }
                }
                if (networkAvailable) {
                    // The config API object is created on first use and kept on the presenter for
                    // later refreshes.
                    if (presenter.presenterHelper == null) {
                        presenter.presenterHelper = new CloudConfigApi();
                    }
                    presenter.presenterHelper.getCloudConfig(presenter.getActivity(),
                            new CloudConfigCallback(presenter, presenter.getActivity(), CloudConfigRes.class));
                }
            }
            SharedPreferences accountPreferences = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            // The center-shown event is tracked only while the "is_logged_in" preference is true.
            if (accountPreferences.getBoolean("is_logged_in", false)) {
                AccountTracker.getInstance(this).trackUserCenterShow();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are paired with onRestoreInstanceState. "outFile" is written only when a file
        // exists, and "imageUri" may be stored as null.
        if (avatarPicker != null && getFilesDir() != null) {
            outState.putString("currentPhotoPath", avatarPicker.imagePath);
            outState.putString("imageUri", avatarPicker.imageUri != null ? avatarPicker.imageUri.toString() : null);
            if (avatarPicker.imageFile != null) {
                outState.putString("outFile", avatarPicker.imageFile.getAbsolutePath());
            }
        }
        // Always saved, so that onCreate can tell after recreation that a login screen is already
        // open.
        outState.putBoolean("isReqLogin", needLogin);
    }

    @Override
    public void hideLoading() {
        // Deletes the avatar helper's image file when it is an existing regular file. Failures are
        // printed and do not propagate.
        if (avatarPicker != null) {
            try {
                if (avatarPicker.imageFile != null && avatarPicker.imageFile.isFile()) {
                    avatarPicker.imageFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public File getAvatarFile() {
        // Returns the avatar helper's current image file, which may be null.
        return this.avatarPicker.imageFile;
    }

    /**
     * Hears the privacy prompt: declining the updated policy signs the account out here.
     */
    public class PrivacyCallback implements PrivacyPolicyPrompt.PrivacyPromptCallback {
        public void onDeny() {
            if (userPresenter != null) {
                // Passes true, so data is cleared whatever R.bool.clear_on_logout says.
                userPresenter.removeAccount(true);
            }
        }
    }

    /**
     * One listener serves the profile, security, privacy, username and avatar views and picks its
     * action by view id; the username view matches none of the ids checked here.
     */
    public class ProfileClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            if (view.getId() == R.id.person_info_layout) {
                AccountTracker.getInstance(UserCenterActivity.this).trackPersonInfoClick();
                // When no account is loaded yet, the account is loaded with "goPersonInfo" so that
                // onAccountLoaded opens the profile afterwards.
                if (userPresenter.account == null) {
                    userPresenter.loadAccount("goPersonInfo");
                } else {
                    openPersonInfo();
                }
            } else if (view.getId() == R.id.safe_center_layout) {// 账号安全
                AccountTracker.getInstance(UserCenterActivity.this).trackSafeCenterClick();
                Intent intent = new Intent(UserCenterActivity.this, SafeCenterActivity.class);
                startActivityForResult(intent, requestSafeCenter);
            } else if (view.getId() == R.id.privacy_center_layout) {//隐私中心
                AccountTracker.getInstance(UserCenterActivity.this).trackPrivacyCenterClick();
                Intent intent = new Intent(UserCenterActivity.this, PrivacyCenterActivity.class);
                startActivity(intent);
            }
            // Checked separately from the chain above. An empty avatarUrl, or no account, opens
            // the picker when checkPermissions returns true; otherwise the current avatar is
            // opened in the preview screen.
            if (view.getId() == R.id.avatar) {
                String avatarUrl = userPresenter.account != null ? userPresenter.account.avatarUrl : "";
                if (TextUtils.isEmpty(avatarUrl)) {
                    AccountTracker.getInstance(UserCenterActivity.this).trackAvatarClick();
                    if (avatarPicker.checkPermissions()) {
                        avatarPicker.showPickDialog();
                    }
                } else {
                    Intent intent = new Intent(UserCenterActivity.this, PortraitPreviewActivity.class);
                    intent.putExtra("url", userPresenter.account != null ? userPresenter.account.avatarUrl : "");
                    startActivity(intent);
                }
            }
        }
    }
}
