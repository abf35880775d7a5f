/*
 * Shows and edits the signed-in account's profile (avatar, nickname, username, full name, gender,
 * birthday, region, addresses, signature). onCreate checks a login flag in shared preferences; if
 * it is not set, it launches LoginActivity for a result and builds the screen only after RESULT_OK
 * comes back. initContent creates a ProfilePresenter with this activity as its AccountView
 * delegate, shows the cached account at once, and requests addresses and country data; the
 * presenter's results come back through showAccount, showEmergencyContacts, showError and the
 * other AccountView methods. ProfileClickListener sends each row tap to a dialog, whose callback
 * calls presenter.updateProfile, or to a child activity whose result returns through
 * onActivityResult (1007 for region, 1008 for addresses). The avatar flow runs through
 * AvatarPhotoHelper, whose pending image path, URI and file are saved and restored across
 * recreation.
 */
package com.transsion.xuanniao.account.center.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseActivity;
import broadcast.Broadcaster;
import broadcast.ConfigProvider;
import app.state2.ValueHolder;
import app.dialog.AppDialog;
import app.dialog.DateTimePickerBuilder;
import listeners.BirthdayCancelClick;
import listeners.BirthdayDateSetListener;
import listeners.BirthdayDismissListener;
import listeners.FullNameCancelClick;
import listeners.FullNameClearClick;
import listeners.FullNameShowListener;
import listeners.GenderCancelClick;
import listeners.SignatureCancelClick;
import listeners.SignatureClearClick;
import listeners.SignatureFocusRunnable;
import app.account.api.CountryDataStore;
import net.MainThreadPoster;
import app.account.AccountView;
import app.account.AvatarImageStore;
import app.account.CountryCallback;
import app.account.ProfilePresenter;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;
import res.StyleRes;
import account.AccountManager;
import analytics.AccountTracker;
import ui.ClickHandler;
import ui.NicknameCancelClick;
import ui.NicknameConfirmClick;
import ui.NicknameDialogHolder;
import ui.NicknameDismissListener;
import ui.NicknameShowListener;
import util.AccountKeys;
import util.AvatarSaveTask;
import util.Base64Decoder;
import util.DateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.NickNameInput;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements AccountView so that ProfilePresenter can push account data, avatar results and clear
 * outcomes back into this screen.
 */
public class PersonInfoActivity extends BaseActivity implements AccountView {

    /**
     * Text of the address row; onPause writes it to the ValueHolder singleton and initContent
     * reads it back, so the last shown address text appears before the address list is reloaded.
     */
    public TextView addressView;
    /**
     * Created only in initContent, so it stays null while the login activity is in front; most
     * lifecycle callbacks null-check it for that reason.
     */
    public AvatarPhotoHelper portraitHelper;
    /**
     * Created in initContent; until then it is null, which is why onActivityResult and onDestroy
     * check it before use.
     */
    public ProfilePresenter presenter;
    /**
     * Assigned only when the username row is tapped and a username change is still allowed;
     * showLoading and onClearSuccess read it afterwards.
     */
    public AccountIdDialog accountIdDialog;
    /**
     * Request code for the login activity; onActivityResult compares against it to decide between
     * building the screen and finishing.
     */
    public int loginRequestCode = 1001;

    /**
     * Becomes true once showAccount has run and is kept in the saved instance state; when it is
     * true, initContent skips the network account load.
     */
    public boolean dataReady = false;

    @Override
    public Context getContext() {
        // The presenter reaches the activity context through this, because the view is held only
        // as an AccountView.
        return PersonInfoActivity.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag defaults to false, so a missing preference is treated as logged out and the
        // login screen is started instead of the profile.
        if (!getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false)) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Passes the caller's "source" extra on to login, and "isFinish" asks login to return
            // a result; on RESULT_OK onActivityResult calls initContent.
            intent.putExtra("source", getIntent().getStringExtra("source"));
            intent.putExtra("isFinish", true);
            startActivityForResult(intent, loginRequestCode);
        } else {
            // The flag is restored before initContent runs, so after a rotation in which an
            // account was already shown, the account is not fetched again.
            if (savedInstanceState != null) {
                dataReady = savedInstanceState.getBoolean("isDataReady", false);
            }
            initContent();
        }
    }

    public final void initContent() {
        // The layout must be set before any findViewById below, because every row lookup depends
        // on it.
        setContentView(LayoutRes.activity_person_info);

        presenter = new ProfilePresenter();
        // The delegate is set before loadAccount because the presenter reports its result by
        // casting delegate back to AccountView.
        presenter.delegate = this;
        if (!dataReady) {
            presenter.loadAccount(null);
        }

        // 先显示本地缓存的帐号信息
        AccountRes cachedAccount = AccountManager.Holder.INSTANCE.load(this);
        // The cached account seeds presenter.account and presenter.state so the click handlers
        // have current values before the network answer arrives; the showAccount call here also
        // sets dataReady true, but only after the load decision above.
        if (cachedAccount != null) {
            presenter.account = cachedAccount;
            presenter.state = cachedAccount.state;
            ((AccountView) presenter.delegate).showAccount(cachedAccount);
        }
        // Addresses are requested on every build, even when dataReady skipped the account load;
        // the result arrives in showEmergencyContacts.
        presenter.loadAddresses();
        // 设置ActionBar
        getActionBar().setTitle(getString(StringRes.person_info_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // PortraitCallback links the photo helper back to this activity when an avatar image is
        // ready.
        portraitHelper = new AvatarPhotoHelper(this, new PortraitCallback(this));
        //点击事件
        ProfileClickListener clickListener = new ProfileClickListener();
        findViewById(IdRes.avatar_image).setOnClickListener(clickListener);
        findViewById(IdRes.nickname_item).setOnClickListener(clickListener);
        findViewById(IdRes.username_item).setOnClickListener(clickListener);
        findViewById(IdRes.full_name_item).setOnClickListener(clickListener);
        findViewById(IdRes.gender_item).setOnClickListener(clickListener);
        findViewById(IdRes.birthday_item).setOnClickListener(clickListener);
        findViewById(IdRes.region_item).setOnClickListener(clickListener);
        findViewById(IdRes.address_item).setOnClickListener(clickListener);
        findViewById(IdRes.signature_item).setOnClickListener(clickListener);

        addressView = findViewById(IdRes.address_text);
        String value = ValueHolder.getInstance().getValue();
        // Shows "not set" when the holder has no text yet, for example on the first launch in a
        // process.
        addressView.setText(TextUtils.isEmpty(value) ? getString(StringRes.not_set) : ValueHolder.getInstance().getValue());

        ((OverBoundNestedScrollView)findViewById(IdRes.scroll_view)).enableOverBound();
        //用户绑定
        AccountTracker.getInstance(this).bindAccount(AccountKeys.of(presenter.account));

        CountryDataStore dataStore = new CountryDataStore();
        // Country data loads asynchronously; CountryCallback receives the presenter, which is
        // where presenter.countryData is later read by the region row and onClearFailed.
        dataStore.loadCountryDataAsync(presenter.getActivity(), new CountryCallback(presenter, presenter.getActivity(), CountryData.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("com.palm.id.log", "requestCode:" + requestCode + "  resultCode:" + resultCode);
        // A login result either builds the screen now (RESULT_OK) or closes this activity, so the
        // profile is never shown without a login.
        if (requestCode == loginRequestCode) {
            //获取登录成功数据
            if (resultCode == Activity.RESULT_OK) {
                initContent();
            } else {
                finish();
            }

        } else if (requestCode == 1007) {
            //获取指定国家
            if (resultCode == Activity.RESULT_OK && data != null) {
                String name = data.getStringExtra("key_name");
                String cc = data.getStringExtra("key_cc");
                String nameEn = data.getStringExtra("key_name_en");
                HashMap<String, Object> profileParams = new HashMap<>();
                profileParams.put("state", name);
                profileParams.put("countryCode", cc);
                profileParams.put("countryName", nameEn);
                // The presenter's reply comes back through the AccountView callbacks, which
                // refresh the region row.
                presenter.updateProfile(profileParams, "state", true);
                // Set country code for tracker2
                AccountTracker.getInstance(getApplicationContext()).updateCountryCode(cc);
            }
        } else if (requestCode == 1008 && data != null) {
            try {
                if (presenter != null) {
                    presenter.addresses = (ArrayList<AddressesListRes.Address>) data.getSerializableExtra("addresses");
                    showEmergencyContacts(presenter.addresses);
                }
            } catch (Exception e) {
                String stackTraceString = Log.getStackTraceString(e);
                Log.d("com.palm.id.log", stackTraceString);
            }
        }

        // Runs for every request code after the branches above, so the helper can pick out its own
        // photo and crop results; after a login result, portraitHelper may exist only because
        // initContent just ran.
        if (portraitHelper != null) {
            portraitHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the same account keys that initContent bound, then drops the presenter's
        // reference to this activity.
        if (presenter != null) {
            AccountTracker.getInstance(getApplication()).unbindAccount(AccountKeys.of(presenter.account));
            presenter.delegate = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow closes the screen; the call still falls through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // addressView is null if the screen was never built (login still pending), so nothing is
        // stored in that case.
        if (addressView != null){
            ValueHolder.getInstance().setValue(addressView.getText().toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results for the avatar's permission request go to the helper, which decides
        // whether to continue picking a photo.
        portraitHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back both in onCreate (before initContent) and in onRestoreInstanceState.
        outState.putBoolean("isDataReady", dataReady);
        if (portraitHelper != null) {
            // The pending photo path, URI and output file are saved so that a camera or crop
            // result delivered after the activity is recreated can still find its target file.
            outState.putString("currentPhotoPath", portraitHelper.imagePath);
            outState.putString("imageUri", portraitHelper.imageUri != null ? portraitHelper.imageUri.toString() : null);

            if (portraitHelper.imageFile != null) {
                outState.putString("outFile", portraitHelper.imageFile.getAbsolutePath());
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to false when the key is absent.
        dataReady = savedInstanceState.getBoolean("isDataReady");

        // This callback runs after onCreate, so portraitHelper exists here only if initContent
        // ran, that is, only when the user was logged in.
        if (portraitHelper != null) {
            if (savedInstanceState.containsKey("currentPhotoPath")) {
                portraitHelper.imagePath = savedInstanceState.getString("currentPhotoPath");
            }

            // The URI is saved as null when none was pending, so it is parsed only when the saved
            // string is non-empty.
            if (savedInstanceState.containsKey("imageUri") && !TextUtils.isEmpty(savedInstanceState.getString("imageUri"))) {
                portraitHelper.imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
            if (savedInstanceState.containsKey("outFile")) {
                    portraitHelper.imageFile = new File(savedInstanceState.getString("outFile"));
            }
        }
    }

    @Override
    public File getAvatarFile() {
        // Gives the presenter the helper's current avatar image file through the AccountView
        // interface.
        return portraitHelper.imageFile;
    }

    //更新头像
    @Override
    public void showError(String url) {
        RoundImageView imageView = findViewById(IdRes.avatar_image);
        String base64Portrait = "";
        //保存头像为base64到本地
        if (getFilesDir() != null) {
            // Reads the helper's current image file; a decode failure only prints the stack trace
            // and leaves bitmap null.
            String imagePath = portraitHelper.imageFile.getPath();
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(imagePath);
            } catch (Exception w) {
                w.printStackTrace();
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                ByteArrayOutputStream outputStream = null;
                try {
                    outputStream = new ByteArrayOutputStream();
                    // Re-encodes the decoded bitmap as JPEG at quality 100; the Base64 text is
                    // what is stored as base64Avatar in the account cache below.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    byte[] bytes = outputStream.toByteArray();
                    base64Portrait = Base64.encodeToString(bytes, Base64.DEFAULT);
                } catch (IOException exception) {
                    exception.printStackTrace();
                    // On an encoding error the stored Base64 value becomes null; if the bitmap
                    // could not be decoded, it stays the empty string set above.
                    base64Portrait = null;
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Runs when the background save finishes and only calls hideLoading, which deletes the
            // helper's temporary image file.
            Base64Decoder.ImageCallback callback = new Base64Decoder.ImageCallback() {
                @Override
                public void onResult(String url) {
                    hideLoading();
                }
            };
            // The copy is made only for a URL that contains a slash; the file name keeps that
            // slash, so "x/y/p.jpg" gives "/p.jpg" and the path ".../OriPicture/avatar//p.jpg".
            if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1 && getFilesDir() != null) {
                String imageName = url.substring(url.lastIndexOf("/"));
                File dir = new File(AvatarImageStore.getPicturesDir(this).getAbsolutePath() + "/OriPicture/avatar");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filePath = dir.getPath() + "/" + imageName;
                AvatarSaveTask task = new AvatarSaveTask(bitmap, url, filePath, callback);
                // The bitmap is written on a new plain thread so the file I/O stays off the main
                // thread.
                new Thread(task).start();
            } else {
                // Without a usable URL, no copy is made and the temporary file is deleted at once.
                hideLoading();
            }
        }
        //将头像base64保存起来
        AccountRes account = presenter.account;
        // The encoded avatar is saved into the cached account so the next initContent can show it
        // before any network reply.
        if (account != null) {
            account.base64Avatar = base64Portrait;
            AccountManager.Holder.INSTANCE.save(this, account);
        }
        // Sends the broadcast built from ConfigProvider, also done after a successful clear.
        Broadcaster.send(this, ConfigProvider.get(), null);
    }

    @Override
    public void showLoading() {
        AccountRes account = presenter.account;
        accountIdDialog.showDialog(this, account != null ? account.username : "");
        if (accountIdDialog != null) {
            accountIdDialog.formatView.setError(0);
            accountIdDialog.confirmButton.setEnabled(false);
            // originalId holds the text shown when the dialog reopens, so later input can be
            // compared against it.
            accountIdDialog.originalId = accountIdDialog.accountIdInput.getText();
        }
    }

    @Override
    public void hideLoading() {
        if (portraitHelper != null) {
            try {
                if (portraitHelper.imageFile != null && portraitHelper.imageFile.isFile()) {
                    portraitHelper.imageFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //更新个人信息
    @Override
    public void showAccount(AccountRes account) {
        dataReady = true;
        AccountManager.Holder.INSTANCE.save(this, account);
        // Kept on the presenter because the region row prefers this code and falls back to
        // deriving one from presenter.state only when it is empty.
        presenter.countryCode = account.countryCode;
        RoundImageView imageView = findViewById(IdRes.avatar_image);
        if (getFilesDir() != null) {
            AvatarImageStore avatarStore = AvatarImageStore.Holder.INSTANCE;
            // A locally stored avatar bitmap is tried first; only when there is none is a download
            // started.
            Bitmap bitmap = avatarStore.loadAvatar(this, account.avatarUrl);
            if (bitmap == null) {
                avatarStore.downloadAvatar(this, account.avatarUrl, new Base64Decoder.ImageCallback() {
                    @Override
                    public void onResult(String result) {
                        // Glide is given the application context, so the image request follows the
                        // application's lifecycle rather than this activity's.
                        Context context = getApplicationContext();
                        // A null download result falls back to the account's remote avatar URL;
                        // the default avatar is used while loading and on error.
                        if (result == null) {
                            result = account.avatarUrl;
                        }
                        RequestOptions options = new RequestOptions()
                                .placeholder(DrawableRes.default_avatar)
                                .error(DrawableRes.default_avatar);
                        Glide.with(context).load(result).apply(options).into(imageView);
                    }
                });
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            RequestOptions options = new RequestOptions()
                    .placeholder(DrawableRes.default_avatar)
                    .error(DrawableRes.default_avatar);
            // Without a files directory, the local store is skipped and Glide loads the remote URL
            // directly.
            Glide.with(getApplicationContext()).load(account.avatarUrl).apply(options).into(imageView);
        }

        //昵称
        ((TextView) findViewById(IdRes.nickname_text)).setText(TextUtils.isEmpty(account.nickname) ? account.username : account.nickname);
        //帐号
        ((TextView) findViewById(IdRes.username_text)).setText(valueOrUnset(account.username));
        //姓名
        ((TextView) findViewById(IdRes.full_name_text)).setText(valueOrUnset(account.fullName));
        //性别
        ((TextView) findViewById(IdRes.gender_text)).setText(getString(
                (presenter.getGender() == 1) ? StringRes.gender_male : ((presenter.getGender() == 2) ? StringRes.gender_female : StringRes.gender_unspecified)));

        TextView birthdayView = findViewById(IdRes.birthday_text);
        // The server date "yyyy-MM-dd" is shown in the locale's long date form, so "1990-05-17"
        // might read "May 17, 1990"; a parse failure shows the raw string, and an empty value
        // shows "not set".
        if (!TextUtils.isEmpty(account.birthday)) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = dateFormat.parse(account.birthday);
                birthdayView.setText(DateFormat.getLongDateFormat(this).format(date.getTime()));
            } catch (Exception e) {
                birthdayView.setText(account.birthday);
            }
        } else {
            birthdayView.setText(StringRes.not_set);
        }

        //国家和地区
        ((TextView) findViewById(IdRes.region_text)).setText(valueOrUnset(account.state));
        //地址
        TextView addressTextView = findViewById(IdRes.address_text);
        //个性签名
        ((TextView) findViewById(IdRes.signature_text)).setText(valueOrUnset(account.signature));

        // Renaming is blocked only when an account exists with no remaining rename attempts: 0
        // remaining gives false and dims the arrow to 40% opacity, and a null account counts as
        // allowed.
        boolean canModifyUsername = !(presenter.account != null && presenter.account.usernameModifyRemainTimes <= 0);
        if(!canModifyUsername) {
            findViewById(IdRes.username_arrow).setAlpha(0.4f);
        }
    }

    public final String valueOrUnset(String value) {
        // Shared fallback: a null or empty value shows the "not set" string.
        return TextUtils.isEmpty(value) ? getString(StringRes.not_set) : value;
    }

    @Override
    public void showEmergencyContacts(ArrayList<AddressesListRes.Address> addresses) {
        if (addresses != null && addresses.size() > 0) {
            AddressesListRes.Address defaultAddresses = null;
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).defaultFlag) {
                    defaultAddresses = addresses.get(i);
                    break;
                }
            }

            TextView textView = (TextView) findViewById(IdRes.address_text);
            if (defaultAddresses == null) {
                textView.setText(getStringSafe(StringRes.address_count, addresses.size()));
            } else {
                // A default entry with an empty label shows the generic default-address text;
                // otherwise the label text is shown followed by ":" and the label.
                textView.setText(TextUtils.isEmpty(defaultAddresses.label) ? getString(StringRes.address_default) : getString(StringRes.address_label) + ":" + defaultAddresses.label);
            }
        } else {
            // A null or empty list shows "not set".
            addressView.setText(getString(StringRes.not_set));
        }
    }

    @Override
    public void onClearSuccess() {
        // Closes the username dialog if it is still open and then sends the same broadcast as the
        // avatar update.
        Dialog dialog = accountIdDialog.dialog;
        if (dialog != null && dialog.isShowing()) {
            accountIdDialog.dialog.dismiss();
        }
        Broadcaster.send(this, ConfigProvider.get(), null);
    }

    @Override
    public void onClearFailed() {
        CountryData countryData = presenter.countryData;
        String countryCode = CountryData.getCode(this, presenter.state, countryData != null ? countryData.countries : null);

        AccountTracker.getInstance(getApplicationContext()).updateCountryCode(countryCode);
    }

    /**
     * Receives clicks from every profile row and dispatches on view id; each branch first records
     * an analytics event, then opens its dialog or child screen.
     */
    public class ProfileClickListener extends ClickHandler {

        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            if (id == IdRes.avatar_image) {
                AccountTracker.getInstance(PersonInfoActivity.this).trackAvatarClick();
                // The photo picker opens only when permissions are already granted; otherwise the
                // grant result reaches the helper through onRequestPermissionsResult.
                if (portraitHelper.checkPermissions()) {
                    portraitHelper.showPickDialog();
                }
            } else if (id == IdRes.nickname_item) {
                AccountTracker.getInstance(PersonInfoActivity.this).trackNicknameClick();
                // A new holder is made on every tap, so holder.dialog starts null and the dialog
                // is built afresh each time.
                NicknameDialogHolder holder = new NicknameDialogHolder();
                holder.callback = new NicknameDialogHolder.Callback(){
                    @Override
                    public void onNicknameChanged(String nickname) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("nickname", nickname);
                        // Each confirmed nickname is sent as one "nickname" update; unlike
                        // birthday and signature, it is not compared with the old value first.
                        presenter.updateProfile(params, "nickname", true);
                    }
                };
                // The dialog listeners receive the activity only through this weak reference.
                WeakReference<PersonInfoActivity> reference = new WeakReference<>(PersonInfoActivity.this);
                String currentNickname = presenter.account != null ? presenter.account.nickname : "";
                if (holder.dialog == null && reference.get() != null) {
                    (holder.dialog = new AppDialog.Builder(reference.get(), StyleRes.dialog_theme).setView(LayoutRes.dialog_nickname)
                            .setTitle(reference.get().getString(StringRes.nickname_dialog_title))
                            .setPositiveButton(reference.get().getString(StringRes.ok), null)
                            .setNegativeButton(reference.get().getString(StringRes.cancel), new NicknameCancelClick(holder, reference)).create())
                            .show();
                    holder.dialog.setOnShowListener(new NicknameShowListener(holder, reference));
                    (holder.confirmButton = holder.dialog.getButton(-1)).setOnClickListener(new NicknameConfirmClick(holder, reference));
                    NickNameInput input = holder.input = (NickNameInput) holder.dialog.findViewById(IdRes.nickname_input);
                    NicknameDialogHolder.InputWatcher watcher = holder.new InputWatcher();
                    input.editText.addTextChangedListener(watcher);
                    holder.dialog.setOnDismissListener(new NicknameDismissListener(holder));
                } else if (!holder.dialog.isShowing()) {
                    holder.dialog.show();
                }
                // The current nickname is filled in only when non-empty, so the input otherwise
                // keeps its default text.
                if (!TextUtils.isEmpty(currentNickname)) {
                    holder.input.setText(currentNickname);
                }
                // Confirm is enabled only while the input has text; the InputWatcher added above
                // follows later edits.
                holder.confirmButton.setEnabled(holder.input.getText().length() > 0);
                // Making the edit field focusable in touch mode before requestFocus lets it take
                // focus when the dialog opens.
                holder.input.getEdit().setFocusable(true);
                holder.input.getEdit().setFocusableInTouchMode(true);
                holder.input.getEdit().requestFocus();
            } else if (v.getId() == IdRes.username_item) {
                AccountTracker.getInstance(PersonInfoActivity.this).trackUsernameClick();
                // Same rule as in showAccount: a rename is refused only when an account exists and
                // has no remaining attempts left.
                boolean canModifyUsername = !(presenter.account != null && presenter.account.usernameModifyRemainTimes <= 0);
                if (!canModifyUsername) {
                    AccountTracker.getInstance(PersonInfoActivity.this).trackUsernameBlocked();
                    showToast(getString(StringRes.username_modify_limit));
                } else {
                    // A fresh dialog is created on every allowed tap; its confirm result goes to
                    // AccountIdConfirmHandler, and showLoading and onClearSuccess reuse this same
                    // instance.
                    accountIdDialog = new AccountIdDialog();
                    accountIdDialog.showDialog(PersonInfoActivity.this, presenter.account != null ? presenter.account.username : "");
                    accountIdDialog.callback = new AccountIdConfirmHandler(PersonInfoActivity.this);
                }
            } else if (v.getId() == IdRes.full_name_item) {
                AccountTracker.getInstance(PersonInfoActivity.this).trackFullNameClick();
                // A fresh full-name dialog per tap, so the build branch below runs each time.
                TextInputDialog fullNameDialog = new TextInputDialog();
                Context context = PersonInfoActivity.this;
                String fullName = presenter.account != null ? presenter.account.fullName : "";
                Dialog existingDialog = fullNameDialog.dialog;
                if (existingDialog == null) {
                    fullNameDialog.context = context;
                    (fullNameDialog.dialog = new AppDialog.Builder(context, StyleRes.dialog_theme).setView(LayoutRes.dialog_full_name)
                            .setTitle(context.getString(StringRes.full_name_dialog_title))
                            .setPositiveButton(context.getString(StringRes.ok), null)
                            .setNegativeButton(context.getString(StringRes.cancel), new FullNameCancelClick(fullNameDialog, context)).create())
                            .setOnShowListener(new FullNameShowListener(fullNameDialog, context));
                    fullNameDialog.dialog.show();
                    // Positive button again fetched by Android's BUTTON_POSITIVE index (-1) and
                    // given its own FullNameConfirmClick.
                    fullNameDialog.confirmButton = fullNameDialog.dialog.getButton(-1);
                    fullNameDialog.editText = (EditText) fullNameDialog.dialog.findViewById(IdRes.full_name_edit);
                    (fullNameDialog.clearView = fullNameDialog.dialog.findViewById(IdRes.clear_button)).setOnClickListener(new FullNameClearClick(fullNameDialog));
                    fullNameDialog.countView = (TextView) fullNameDialog.dialog.findViewById(IdRes.count_text);
                    fullNameDialog.underlineView = fullNameDialog.dialog.findViewById(IdRes.error_tip);
                    fullNameDialog.confirmButton.setOnClickListener(new FullNameConfirmClick(fullNameDialog, context));
                    fullNameDialog.editText.addTextChangedListener(fullNameDialog.new InputCounterWatcher());
                    fullNameDialog.editText.setOnFocusChangeListener(fullNameDialog.new InputFocusListener());
                } else if (!existingDialog.isShowing()) {
                    fullNameDialog.dialog.show();
                }
                // Pre-fills the current name, puts the cursor at the end and sets the counter
                // against a 50-character limit, so "Ann Lee" shows "7 / 50".
                fullNameDialog.editText.setText(fullName);
                CharSequence text = fullNameDialog.editText.getText();
                fullNameDialog.editText.setSelection(text.length());
                fullNameDialog.countView.setText(String.format(Locale.getDefault(), "%d / %d",
                        Integer.valueOf(fullNameDialog.editText.getText().toString().length()), Integer.valueOf(50)));
                // The callback is attached after the dialog is built; a failed input returns
                // false, and a success sends "full_name" tagged "fullName" without comparing it
                // with the old value.
                fullNameDialog.callback = new TextInputDialog.InputCallback() {
                    @Override
                    public boolean onInputFailed(String text) {
                        return false;
                    }

                    @Override
                    public void onInputSuccess(String text) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("full_name", text);
                        presenter.updateProfile(params, "fullName", true);
                    }
                };
            } else if (v.getId() == IdRes.gender_item) {
                AccountTracker.getInstance(PersonInfoActivity.this).trackGenderClick();
                ChoiceDialog choiceDialog = new ChoiceDialog();
                choiceDialog.callback = new ChoiceDialog.ChoiceCallback() {
                    @Override
                    public void onSelected(int which) {
                        // Only a gender different from the current one is sent to the server.
                        if (which != presenter.getGender()) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("gender", which);
                            presenter.updateProfile(params, "gender", true);
                        }
                    }
                };
                Context context = PersonInfoActivity.this;
                int gender = presenter.getGender();
                choiceDialog.context = context;
                // selectedIndex keeps the raw gender code, while checkedIndex below is the list
                // position.
                choiceDialog.selectedIndex = gender;
                // 性别1、2对应前两项，其余选中最后一项
                int checkedIndex = 2;
                int index = gender - 1;
                if (index == 0 || index == 1) {
                    checkedIndex = index;
                }
                String[] items = {context.getString(StringRes.gender_male), choiceDialog.context.getString(StringRes.gender_female),
                        choiceDialog.context.getString(StringRes.gender_unspecified)};
                Dialog existingDialog = choiceDialog.dialog;
                if (existingDialog == null) {
                    // The builder's show() both creates and displays the dialog; picking an item
                    // goes to GenderChoiceListener with the current gender code.
                    choiceDialog.dialog = new AppDialog.Builder(choiceDialog.context, StyleRes.dialog_theme)
                            .setTitle(choiceDialog.context.getString(StringRes.gender_dialog_title))
                            .setSingleChoiceItems(items, checkedIndex, new GenderChoiceListener(choiceDialog, gender))
                            .setNegativeButton(choiceDialog.context.getString(StringRes.cancel), new GenderCancelClick(choiceDialog)).show();
                } else if (!existingDialog.isShowing()) {
                    choiceDialog.dialog.show();
                }
            } else if (v.getId() == IdRes.birthday_item) {
                //点击生日，埋点
                AccountTracker.getInstance(getApplicationContext()).trackBirthdayClick();
                BirthdayDialog birthdayDialog = new BirthdayDialog();
                birthdayDialog.callback = new BirthdayDialog.BirthdayCallback() {
                    @Override
                    public void onSelected(String birthday) {
                        // Sends the picked "yyyy-MM-dd" string only when it differs from the
                        // stored birthday.
                        String oldBirthday = presenter.account != null ? presenter.account.birthday : "";
                        if (!TextUtils.equals(birthday, oldBirthday)) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("birthday", birthday);
                            presenter.updateProfile(params, "birthday", true);
                        }
                    }
                };
                WeakReference<PersonInfoActivity> reference = new WeakReference<>(PersonInfoActivity.this);
                String birthday = null;
                if (presenter.account != null) {
                    birthday = presenter.account.birthday;
                }
                // The picker defaults to today; Calendar.MONTH is zero-based, so 1 is added to get
                // a calendar month.
                int year = DateUtil.currentYear();
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                if (!TextUtils.isEmpty(birthday)) {
                    // A stored birthday with at least three dash-separated parts overrides the
                    // default: "1990-05-17" gives year 1990, month 5, day 17, and only then is it
                    // kept on the dialog.
                    String[] parts = birthday.split("-");
                    if (parts.length >= 3) {
                        birthdayDialog.birthday = birthday;
                        year = Integer.parseInt(parts[0]);
                        month = Integer.parseInt(parts[1]);
                        day = Integer.parseInt(parts[2]);
                    }
                }
                birthdayDialog.setDate(year, month, day);
                if (reference.get() != null) {
                    (birthdayDialog.picker = new DateTimePickerBuilder(reference.get(), year, month - 1, day)
                            .setTitle(reference.get().getString(StringRes.birthday_dialog_title))
                            .setPositiveButton(reference.get().getString(StringRes.ok),
                                    new BirthdayConfirmClick(birthdayDialog, reference))
                            .setNegativeButton(reference.get().getString(StringRes.cancel), new BirthdayCancelClick(birthdayDialog, reference))
                            .setOnDismissListener(new BirthdayDismissListener(birthdayDialog)))
                            .setYearRange(DateUtil.currentYear() - 99, DateUtil.currentYear());
                    // The picker formats its value as "yyyy-MM-dd", matching what showAccount
                    // parses.
                    birthdayDialog.picker.setFormat("yyyy-MM-dd");
                    birthdayDialog.picker.create().show();
                    // The date-set listener is attached after the picker is shown and passes picks
                    // back to the birthday dialog.
                    birthdayDialog.picker.setOnDateSetListener(new BirthdayDateSetListener(birthdayDialog));
                }
            } else if (v.getId() == IdRes.region_item) {
                AccountTracker.getInstance(PersonInfoActivity.this).trackCountryClick();
                Intent intent = new Intent(PersonInfoActivity.this, CountrySelectActivity.class);
                String countryCode = presenter.countryCode;
                // When the presenter has no stored code, one is derived from presenter.state and
                // the loaded country list, the same lookup as in onClearFailed.
                if (TextUtils.isEmpty(countryCode)) {
                    CountryData countryData = presenter.countryData;
                    countryCode = CountryData.getCode(PersonInfoActivity.this, presenter.state, countryData != null ? countryData.countries : null);
                }
                intent.putExtra("countryCode", countryCode);
                intent.putExtra("countryName", presenter.account != null ? presenter.account.countryName : "");
                intent.putExtra("notShowCode", true);
                // The picked country comes back under request code 1007 and is handled in
                // onActivityResult.
                startActivityForResult(intent, 1007);
            } else if (v.getId() == IdRes.address_item) {
                AccountTracker.getInstance(PersonInfoActivity.this).trackAddressClick();
                Intent intent = new Intent(PersonInfoActivity.this, MyAddressActivity.class);
                // The current list is passed to the address screen, and the edited list comes back
                // under request code 1008.
                intent.putExtra("addresses", presenter.addresses);
                startActivityForResult(intent, 1008);
            } else if (v.getId() == IdRes.signature_item) {
                AccountTracker.getInstance(PersonInfoActivity.this).trackSignatureClick();
                // A fresh signature dialog per tap; its success callback sends the text only when
                // it differs from the stored signature.
                NameInputDialog signatureDialog = new NameInputDialog();
                signatureDialog.callback = new NameInputDialog.NameInputCallback() {
                    @Override
                    public boolean onInputFailed(String text) {
                        return false;
                    }

                    @Override
                    public void onInputSuccess(String text) {
                        String oldSignature = presenter.account != null ? presenter.account.signature : "";
                        if (!TextUtils.equals(text, oldSignature)) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("signature", text);
                            presenter.updateProfile(params, "signature", true);
                        }
                    }
                };
                PersonInfoActivity activity = PersonInfoActivity.this;
                String signature = activity.presenter.account != null ? activity.presenter.account.signature : "";
                Dialog existingDialog = signatureDialog.dialog;
                if (existingDialog == null) {
                    // The activity is stored as the dialog's listener and handed to the cancel,
                    // focus and confirm handlers.
                    signatureDialog.listener = activity;
                    (signatureDialog.dialog = new AppDialog.Builder(activity, StyleRes.dialog_theme).setView(LayoutRes.dialog_signature)
                            .setTitle(activity.getString(StringRes.signature_dialog_title))
                            .setPositiveButton(activity.getString(StringRes.ok), null)
                            .setNegativeButton(activity.getString(StringRes.cancel), new SignatureCancelClick(signatureDialog, activity)).create()).show();
                    MainThreadPoster poster = MainThreadPoster.InstanceHolder.instance;
                    SignatureFocusRunnable focusRunnable = new SignatureFocusRunnable(signatureDialog, activity);
                    // Focus setup runs 200 ms after the dialog is shown, posted on the shared
                    // main-thread handler.
                    poster.mainHandler.postDelayed(focusRunnable, 200L);
                    // The positive button is found by Android's BUTTON_POSITIVE index (-1) and
                    // gets SignatureConfirmClick, because the builder gave it a null listener.
                    signatureDialog.confirmButton = signatureDialog.dialog.getButton(-1);
                    signatureDialog.editText = (EditText) signatureDialog.dialog.findViewById(IdRes.signature_edit);
                    (signatureDialog.clearView = signatureDialog.dialog.findViewById(IdRes.clear_button)).setOnClickListener(new SignatureClearClick(signatureDialog));
                    signatureDialog.countView = (TextView) signatureDialog.dialog.findViewById(IdRes.count_text);
                    signatureDialog.underlineView = signatureDialog.dialog.findViewById(IdRes.error_tip);
                    signatureDialog.confirmButton.setOnClickListener(new SignatureConfirmClick(signatureDialog, activity));
                    signatureDialog.editText.addTextChangedListener(signatureDialog.new NameCounterWatcher());
                    signatureDialog.editText.setOnFocusChangeListener(signatureDialog.new NameFocusListener());
                } else if (!existingDialog.isShowing()) {
                    signatureDialog.dialog.show();
                }
                TextView countView;
                String countText;
                // A non-empty signature is filled in with the cursor at its end and counted, for
                // example "Hi" shows "2 / 50"; an empty one leaves the field as built and shows "0
                // / 50".
                if (!TextUtils.isEmpty(signature)) {
                    signatureDialog.editText.setText(signature);
                    CharSequence text = signatureDialog.editText.getText();
                    signatureDialog.editText.setSelection(text.length());
                    countView = signatureDialog.countView;
                    countText = String.format(Locale.getDefault(), "%d / %d",
                            Integer.valueOf(signatureDialog.editText.getText().toString().length()), Integer.valueOf(50));
                } else {
                    countView = signatureDialog.countView;
                    countText = String.format(Locale.getDefault(), "%d / %d", Integer.valueOf(0), Integer.valueOf(50));
                }
                countView.setText(countText);
            }
        }

    }

    public static final int defaultIndex = 0;
}
