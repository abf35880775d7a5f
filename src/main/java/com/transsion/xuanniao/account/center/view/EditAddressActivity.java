/*
 * Runs the screen for adding a new postal address or editing an existing one. onCreate creates an
 * EditAddressPresenter with this activity as its delegate, binds the inputs, and pre-fills them
 * when an "address" extra is supplied. The country, dialing code and label chosen on screen are
 * written into presenter fields, and the presenter reads them back with the form text through the
 * EditAddressView getters. Save checks the contact, phone and country, then updates the existing
 * address or calls presenter.save for a new one, and onSuccess closes the screen. Form state and
 * the focused field are kept in the instance-state Bundle across recreation.
 */
package com.transsion.xuanniao.account.center.view;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.account.CountryListCallback;
import app.account.EditAddressPresenter;
import app.account.EditAddressView;
import app.account.SaveAddressCallback;
import app.account.api.CountryDataStore;
import app.base.BaseActivity;
import app.dialog.AppDialog;
import listener.ContactClickListener;
import listener.ContactFocusListener;
import listener.LabelLayoutListener;
import listener.LabelPopupTask;
import listener.PhoneFocusListener;
import listener.PhoneInputListener;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Menus;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import text.ConfigSync;
import analytics.AccountTracker;
import util.CastUtils;
import ui.ClickHandler;
import widget.RegionPopup;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.NormalInput;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.AddAddressReq;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.io.Serializable;

/**
 * Acts as the presenter's view: the presenter reads the form through the getters below and reports
 * back through dismissLoading, onSuccess and refreshCountry.
 */
public class EditAddressActivity extends BaseActivity implements EditAddressView {
    /**
     * Label index that means no label is chosen: setLabelIndex shows the hint for it, and
     * isFormEmpty counts it as empty.
     */
    public static final int DEFAULT_INDEX = 0;
    public ErrorView contactError;
    public ContactInput contactInput;
    public ErrorView countryError;
    public RelativeLayout countryLayout;
    public TextView countryText;
    public PhoneInput phoneInput;
    public ErrorView phoneError;
    public ImageView loadingIcon;

    public NormalInput addressInput;
    public NormalInput provinceInput;
    public NormalInput districtInput;
    public NormalInput postcodeInput;
    public TextView labelText;

    public EditAddressPresenter presenter;
    public ContactPicker contactPicker;
    public RegionPopup regionPopup;
    public OverBoundNestedScrollView scrollView;
    /**
     * Request codes that onActivityResult uses to tell a dialing-code result from a
     * country-selection result.
     */
    public int ccRequestCode = 1001;
    public int countryRequestCode = 1003;

    /**
     * Read by AddressTextWatcher, which hides an error view on the next edit only while its flag
     * is true.
     */
    public boolean contactErrorShown = false;
    public boolean phoneErrorShown = false;
    /**
     * Guards showExitDialog against opening a second dialog, and is cleared when the dialog is
     * dismissed.
     */
    public boolean exitDialogShowing = false;

    public final ViewClickHandler clickListener = new ViewClickHandler();

    /**
     * elapsedRealtime of the last save tap that was accepted; -1 means there has been none yet.
     */
    public long lastClickTime = -1;

    /**
     * The setters below write a flag on the given activity and return the same value, so a caller
     * can set the flag and test it in one expression.
     */
    public static boolean setPhoneErrorShown(EditAddressActivity activity, boolean shown) {
        activity.phoneErrorShown = shown;
        return shown;
    }

    public static boolean setContactErrorShown(EditAddressActivity activity, boolean shown) {
        activity.contactErrorShown = shown;
        return shown;
    }

    public static boolean setExitDialogShowing(EditAddressActivity activity, boolean showing) {
        activity.exitDialogShowing = showing;
        return showing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below.
        setContentView(Layouts.xn_acc_activity_edit_address);
        presenter = new EditAddressPresenter();
        // The delegate is set before the country list is requested, so CountryListCallback can
        // reach this view through presenter.getView().
        presenter.delegate = this;
        new CountryDataStore().loadCountryDataAsync(presenter.getView(),
                new CountryListCallback(presenter, presenter.getView(), CountryData.class));
        ActionBar actionBar = getActionBar();
        actionBar.setHomeAsUpIndicator(ConfigSync.getDrawable(ConfigSync.backIcon));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The "title" extra holds a string resource id (MyAddressActivity passes
        // add_address_title); -1 keeps the layout's own title.
        int title = getIntent().getIntExtra("title", -1);
        if (title != -1) {
            actionBar.setTitle(getString(title));
        }

        countryText = findViewById(Ids.post_mail_country_tv);
        contactInput = findViewById(Ids.contact_input);
        phoneInput = findViewById(Ids.phone_input);
        addressInput = findViewById(Ids.detail_input);
        provinceInput = findViewById(Ids.province_input);
        districtInput = findViewById(Ids.district_input);
        postcodeInput = findViewById(Ids.postcode_input);

        contactError = findViewById(Ids.contact_input_error);
        phoneError = findViewById(Ids.phone_input_error);
        countryError = findViewById(Ids.country_input_error);
        loadingIcon = findViewById(Ids.loading_icon);
        labelText = findViewById(Ids.address_label_select);
        countryLayout = findViewById(Ids.address_label_layout);
        scrollView = findViewById(Ids.address_scrollview);

        scrollView.enableOverBound();
        // Each error view gets its text here, and later code only toggles its visibility.
        contactError.setErrorText(getString(StringRes.contact_empty_error));
        phoneError.setErrorText(getString(StringRes.phone_empty_error));
        countryError.setErrorText(getString(StringRes.country_empty_error));

        // ContactPicker receives the activity and permission results that this activity forwards
        // to it.
        this.contactPicker = new ContactPicker(this, new AddressFillListener(this));
        phoneInput.setInputListener(new PhoneInputListener(this));
        // One watcher is shared by the phone and contact fields, so an edit in either field hides
        // both flagged errors.
        AddressTextWatcher addressTextWatcher = new AddressTextWatcher();
        phoneInput.editText.addTextChangedListener(addressTextWatcher);
        contactInput.editText.addTextChangedListener(addressTextWatcher);
        contactInput.setClickContact(new ContactClickListener(this));
        findViewById(Ids.post_mail_country_layout).setOnClickListener(clickListener);
        countryLayout.setOnClickListener(clickListener);
        phoneInput.setEditFocus(new PhoneFocusListener(this));
        contactInput.setEditFocus(new ContactFocusListener(this));

        // 初始化地址信息
        Serializable address = getIntent().getSerializableExtra("address");
        // A missing extra is null and fails instanceof, which leaves the form blank and
        // presenter.address null; save then takes the add path instead of the update path.
        if (address instanceof AddressesListRes.Address) {
            AddressesListRes.Address addr = (AddressesListRes.Address) address;
            presenter.address = addr;
            presenter.countryCode = addr.countryCode;
            contactInput.setText(addr.userName);
            // The phone is stored as "dial-number". It is split only when there are exactly two
            // parts: "44-123456" gives dial code "44" and number "123456", while "1-2-3" leaves
            // the phone field empty.
            if (addr.phone != null && addr.phone.contains("-")) {
                String[] fullPhone = addr.phone.split("-");
                if (fullPhone.length == 2) {
                    presenter.dialCode = fullPhone[0];
                    phoneInput.setCc(presenter.getDialingCode());
                    phoneInput.setText(fullPhone[1]);
                }
            }

            String country = addr.country;
            presenter.country = country;
            presenter.countryCode = addr.countryCode;

            // An empty country keeps the hint text and its hint appearance.
            if (!TextUtils.isEmpty(country)) {
                countryText.setText(addr.country);
                countryText.setTextAppearance(ThemeColors.value_text);
            }

            addressInput.setText(addr.address);
            provinceInput.setText(addr.province);
            districtInput.setText(addr.district);
            postcodeInput.setText(addr.postalCode);
            // An empty label leaves labelIndex unchanged, so the label row keeps its hint.
            if (!TextUtils.isEmpty(addr.label)) {
                presenter.label = addr.label;
                TextView label = findViewById(Ids.address_label_select);
                label.setText(presenter.getLabel());
                label.setTextAppearance(ThemeColors.value_text);
            }
            // isDefault later reads this same switch.
            Switch sw = findViewById(Ids.address_default_sel_switch);
            sw.setChecked(addr.defaultFlag);
        }
    }

    @Override
    public String getUserName() {
        return contactInput.getText();
    }

    @Override
    public String getProvince() {
        return provinceInput.getText();
    }

    @Override
    public String getDistrict() {
        return districtInput.getText();
    }

    @Override
    public String getPostalCode() {
        return postcodeInput.getText();
    }

    @Override
    public String getPhone() {
        // Builds the same "dial-number" form that onCreate splits: dial code "44" and text
        // "123456" give "44-123456".
        return presenter.getDialingCode() + "-" + phoneInput.getText();
    }

    @Override
    public String getAddress() {
        return addressInput.getText();
    }

    @Override
    public void setLabelIndex(int progress) {
        presenter.labelIndex = progress;
        if (progress == DEFAULT_INDEX) {
            labelText.setText(getString(StringRes.label_hint));
            labelText.setTextAppearance(ThemeColors.hint_text);
            presenter.label = "";
        } else {
            String label = RegionPopup.getLabels(this)[progress];
            presenter.label = label;
            labelText.setText(presenter.getLabel());
            labelText.setTextAppearance(ThemeColors.value_text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A dialing-code result updates the dial code and the English country name, then redraws
        // the phone prefix through getDialingCode.
        if (requestCode == ccRequestCode) {
            if (resultCode == RESULT_OK) {
                presenter.dialCode = data.getStringExtra("key_cc");
                presenter.countryNameEn = data.getStringExtra("key_name_en");
                phoneInput.setCc(presenter.getDialingCode());
            }
        } else if (requestCode == countryRequestCode && resultCode == RESULT_OK && data != null) {
            presenter.country = data.getStringExtra("key_name");
            presenter.countryCode = data.getStringExtra("key_cc");
            TextView countryTv = findViewById(Ids.post_mail_country_tv);
            countryTv.setText(presenter.country);
            countryTv.setTextAppearance(ThemeColors.value_text);
            countryError.setVisibility(View.INVISIBLE);
            // The tracker's region code is written only when it is still empty, so a region code
            // that is already set is kept.
            if (TextUtils.isEmpty(AccountTracker.get(getApplicationContext()).getRegionCode())) {
                AccountTracker.get(getApplicationContext()).setRegionCode(data.getStringExtra("key_cc"));
            }
        }
        // The picker is passed every request code, including the two handled above.
        contactPicker.onActivityResult(requestCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each field is stored as a String. Region and regionCode are stored only when non-empty,
        // so the containsKey checks on restore leave the presenter's values alone otherwise.
        super.onSaveInstanceState(outState);
        outState.putString("contact", contactInput.getText());
        outState.putString("phone", phoneInput.getText());
        outState.putInt("labelSelect", presenter.labelIndex);
        outState.putString("label", presenter.getLabel());
        if (!TextUtils.isEmpty(presenter.country))
            outState.putString("region", presenter.country);
        if (!TextUtils.isEmpty(presenter.countryCode)) {
            outState.putString("regionCode", presenter.countryCode);
        }

        outState.putString("address", addressInput.getText());
        outState.putString("province", provinceInput.getText());
        outState.putString("district", districtInput.getText());
        outState.putString("postcode", postcodeInput.getText());

        // The "countryCode" key holds the dialing code, while presenter.countryCode is stored
        // under "regionCode".
        outState.putString("countryCode", presenter.getDialingCode());

        // Records the first focused edit in this order under a fixed name; nothing is stored when
        // no edit has focus.
        String focusedEt = "";
        if (contactInput.getEdit().hasFocus()) {
            focusedEt = "contactInput";
        } else if (phoneInput.getEdit().hasFocus()) {
            focusedEt = "phoneInput";
        } else if (addressInput.getEdit().hasFocus()) {
            focusedEt = "addressDetailInput";
        } else if (provinceInput.getEdit().hasFocus()) {
            focusedEt = "provinceInput";
        } else if (districtInput.getEdit().hasFocus()) {
            focusedEt = "districtInput";
        } else if (postcodeInput.getEdit().hasFocus()) {
            focusedEt = "postcodeInput";
        }
        if (!TextUtils.isEmpty(focusedEt)) {
            outState.putString("hasFocus", focusedEt);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the keys written by onSaveInstanceState and then sets the phone prefix from the
        // restored dial code.
        super.onRestoreInstanceState(savedInstanceState);
        contactInput.setText(CastUtils.cast(savedInstanceState.get("contact"), String.class));
        phoneInput.setText(CastUtils.cast(savedInstanceState.get("phone"), String.class));
        if (savedInstanceState.containsKey("region")) {
            presenter.country = savedInstanceState.getString("region");
            countryText.setText(presenter.country);
        }
        if (savedInstanceState.containsKey("regionCode")) {
            presenter.countryCode = savedInstanceState.getString("regionCode");
        }
        addressInput.setText(CastUtils.cast(savedInstanceState.get("address"), String.class));
        provinceInput.setText(CastUtils.cast(savedInstanceState.get("province"), String.class));
        districtInput.setText(CastUtils.cast(savedInstanceState.get("district"), String.class));
        postcodeInput.setText(CastUtils.cast(savedInstanceState.get("postcode"), String.class));
        presenter.label = CastUtils.cast(savedInstanceState.get("label"), String.class);
        presenter.labelIndex = savedInstanceState.getInt("labelSelect");
        presenter.dialCode = savedInstanceState.getString("countryCode");
        phoneInput.setCc(presenter.getDialingCode());
        // With an empty label, setLabelIndex rebuilds the row from the saved index (index 0 shows
        // the hint); otherwise the saved label text is shown directly.
        if (TextUtils.isEmpty(presenter.getLabel())) {
            setLabelIndex(presenter.labelIndex);
        } else {
            labelText.setTextAppearance(ThemeColors.value_text);
            labelText.setText(presenter.getLabel());
        }

        // Maps the saved name back to its edit view and gives it focus; an unknown name leaves
        // focus unchanged.
        String focusedEt = savedInstanceState.getString("hasFocus");
        if (!TextUtils.isEmpty(focusedEt)) {
            View view = null;
            if (focusedEt.equals("contactInput")) {
                view = contactInput.getEdit();
            } else if (focusedEt.equals("phoneInput")) {
                view = phoneInput.getEdit();
            } else if (focusedEt.equals("addressDetailInput")) {
                view = addressInput.getEdit();
            } else if (focusedEt.equals("provinceInput")) {
                view = provinceInput.getEdit();
            } else if (focusedEt.equals("districtInput")) {
                view = districtInput.getEdit();
            } else if (focusedEt.equals("postcodeInput")) {
                savedInstanceState.putString("hasFocus", "postcodeInput");
                view = postcodeInput.getEdit();
            }
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    @Override
    public void dismissLoading() {
        // Hides the label list and swaps the loading icon for the finish drawable.
        findViewById(Ids.address_label_select_list_layout).setVisibility(View.GONE);
        loadingIcon.setImageResource(Drawables.xn_acc_ic_finish);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the popup's and presenter's references to this activity once it is destroyed.
        if (regionPopup != null) regionPopup.listener = null;
        if (presenter != null) presenter.delegate = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.xn_acc_menu_post_mail_edit, menu);
        menu.getItem(0).setEnabled(true);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when the form has content; an empty form closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFormEmpty()) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Ids.menu_postmail_save) {
            // 防止一秒内重复点击保存
            long timeStamp = SystemClock.elapsedRealtime();
            // Debounce: the first tap compares against -1 and is accepted. A tap 400 ms after an
            // accepted one gives 400 < 1000, so it is ignored and passed to super without
            // validation or tracking.
            if (lastClickTime != 0 && timeStamp - lastClickTime < 1000) {
                return super.onOptionsItemSelected(item);
            }
            lastClickTime = timeStamp;

            boolean validated = true;
            // The contact is trimmed, so a name made only of spaces fails. All three checks run,
            // so several errors can show at the same time.
            if (TextUtils.isEmpty(contactInput.getText().trim())) {
                contactError.setVisibility(View.VISIBLE);
                validated = false;
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                phoneError.setVisibility(View.VISIBLE);
                validated = false;
            } else if (!phoneInput.getText().matches("^[0-9]{6,15}$")) {
                showToast(getString(StringRes.phone_format_error));
                validated = false;
            }
            if (TextUtils.isEmpty(presenter.country)) {
                countryError.setVisibility(View.VISIBLE);
                validated = false;
            }
            if (validated) {
                // 已有地址则更新，否则新增
                if (presenter.address != null) {
                    presenter.getView().showMessageDialog(presenter.getView().getString(StringRes.saving));
                    AddAddressReq req = presenter.buildRequest(presenter.address.id);
                    // If the update call throws, the saving dialog is closed and a request-failed
                    // toast is shown instead.
                    try {
                        presenter.model.updateAddress(presenter.getView(), req,
                                new SaveAddressCallback(presenter, presenter.getView(), BaseEncryptRes.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                        presenter.getView().dismissDialog();
                        presenter.getView().showToast(presenter.getView().getString(StringRes.request_failed));
                    }
                } else {
                    presenter.save();
                }
            }
            // Reached for every accepted tap, whether or not validation passed.
            AccountTracker.get(this).trackEditAction("save");
        }
        // Home is tracked as a cancel, then closes at once when the form is empty or asks for
        // confirmation otherwise.
        if (item.getItemId() == android.R.id.home) {
            AccountTracker.get(this).trackEditAction("cancel");
            if (isFormEmpty()) {
                finish();
            } else {
                showExitDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The positive button finishes the activity, and the dismiss listener clears the flag so the
     * dialog can open again.
     */
    public final void showExitDialog() {
        if (!exitDialogShowing) {
            new AppDialog.Builder(this, ThemeColors.dialog_theme).setMessage(getString(StringRes.exit_edit_message))
                    .setPositiveButton(getString(StringRes.exit_edit_confirm), (dialog, which) -> finish())
                    .setNegativeButton(getString(StringRes.cancel), null)
                    .setOnDismissListener(dialog -> exitDialogShowing = false).show();
            exitDialogShowing = true;
        }
    }

    /**
     * Texts are not trimmed, so a single space counts as content. The dialing code is not part of
     * the check.
     */
    public final boolean isFormEmpty() {
        return TextUtils.isEmpty(contactInput.getText())
                && TextUtils.isEmpty(addressInput.getText())
                && TextUtils.isEmpty(phoneInput.getText())
                && TextUtils.isEmpty(provinceInput.getText())
                && TextUtils.isEmpty(districtInput.getText())
                && TextUtils.isEmpty(postcodeInput.getText())
                && presenter.labelIndex == DEFAULT_INDEX
                && TextUtils.isEmpty(presenter.country)
                && !((Switch) findViewById(Ids.address_default_sel_switch)).isChecked();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the contact picker can act on its own permission request.
        contactPicker.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onSuccess() {
        // RESULT_OK tells a caller such as MyAddressActivity to reload its address list.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean isDefault() {
        return ((Switch) findViewById(Ids.address_default_sel_switch)).isChecked();
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void refreshCountry() {
        // Called by the presenter to redraw the phone prefix from its current dialing code.
        phoneInput.setCc(presenter.getDialingCode());
    }

    // 点击位置不在任何输入框内时返回 true
    @Override
    public boolean isTouchOutsideEditText(View view, MotionEvent event) {
        // Returns true only when the touch lies outside all six edit fields.
        return !isTouchInsideView(contactInput.getEdit(), event) && !isTouchInsideView(phoneInput.getEdit(), event)
                && !isTouchInsideView(provinceInput.getEdit(), event) && !isTouchInsideView(districtInput.getEdit(), event)
                && !isTouchInsideView(postcodeInput.getEdit(), event) && !isTouchInsideView(addressInput.getEdit(), event);
    }

    public class AddressTextWatcher implements TextWatcher {

        AddressTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (contactErrorShown) {
                contactError.setVisibility(View.INVISIBLE);
            }
            if (phoneErrorShown) {
                phoneError.setVisibility(View.INVISIBLE);
            }
        }
    }

    public class ViewClickHandler extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            // The country row opens CountrySelectActivity with the current code, falling back to a
            // lookup by name in the presenter's country list when the code is empty.
            if (view.getId() == Ids.post_mail_country_layout) {
                // 选择国家
                Intent countryIntent = new Intent(EditAddressActivity.this, CountrySelectActivity.class);
                String countryCode = presenter.countryCode;
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = CountryData.getCode(EditAddressActivity.this, presenter.country, presenter.getCountries());
                }
                countryIntent.putExtra("countryCode", countryCode);
                countryIntent.putExtra("countryName", presenter.country);
                countryIntent.putExtra("notShowCode", true);
                startActivityForResult(countryIntent, countryRequestCode);
            } else if (view.getId() == Ids.address_label_layout) {
                // 标签选择
                findViewById(Ids.address_label_select_list_layout).setVisibility(View.VISIBLE);
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new LabelLayoutListener(EditAddressActivity.this));
                if (regionPopup == null) {
                    regionPopup = new RegionPopup(EditAddressActivity.this, null, 0, ThemeColors.popup_style);
                    regionPopup.listener = EditAddressActivity.this;
                    EditAddressActivity.this.regionPopup.setWidth(countryLayout.getWidth());
                }
                scrollView.postDelayed(new LabelPopupTask(EditAddressActivity.this), 120);
            }
        }
    }
}
