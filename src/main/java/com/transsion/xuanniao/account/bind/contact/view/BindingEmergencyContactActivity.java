/*
 * A form for adding or editing one emergency contact, made of a name plus a phone number, an email
 * address, or both. onCreate creates an EmergencyContactPresenter and points its delegate at this
 * activity. Any contact passed in under the "emergency" extra seeds the presenter and the three
 * inputs, and a country-data load then starts asynchronously. One shared TextWatcher keeps the
 * save button enabled only while the input is plausible, and the save click re-checks each
 * non-empty field before asking the presenter to save. onSuccess hands the entered values back to
 * the caller as a new Emergency.
 */
package com.transsion.xuanniao.account.bind.contact.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base.BaseActivity;
import app.account.api.CountryDataStore;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;
import app.emergency.EmergencyContactPresenter;
import app.emergency.EmergencyContactView;
import app.emergency.EmergencyCountryCallback;
import handler.ContactClickHandler;
import handler.ContactHandler;
import handler.EmailAssociationHandler;
import listener.PhoneInputListener;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.center.view.ContactPicker;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import java.io.Serializable;

import analytics.AccountTracker;
import ui.ClickHandler;

public class BindingEmergencyContactActivity extends BaseActivity implements EmergencyContactView {

    /**
     * Starting value of pickerIndex.
     */
    public static final int DEFAULT_INDEX = 0;
    public ContactInput contactInput;
    public PhoneInput phoneInput;
    public EmailInput emailInput;
    public RelativeLayout rootLayout;
    /**
     * A result arriving with this code is read as a country choice in onActivityResult, from the
     * "key_cc" and "key_name_en" extras.
     */
    public int requestCode = 1001;

    public EmergencyContactPresenter contactModel;
    public ContactPicker resultDispatcher;
    public int pickerIndex = DEFAULT_INDEX;
    public int pickerMode = 0;
    /**
     * Set in onStop when the email suggestion list was open and cleared in onResume once it is
     * shown again.
     */
    public boolean emailFocusPending = false;

    @Override
    public String getUserName() {
        return contactInput.getText();
    }

    @Override
    public String getPhone() {
        // Joins the presenter's country code and the typed digits with a hyphen, so "44" and
        // "7000000" give "44-7000000". onCreate splits stored phones on that same hyphen.
        return contactModel.getCountryCode() + "-" + phoneInput.getText();
    }

    @Override
    public CharSequence getPhoneText() {
        return phoneInput.getText();
    }

    @Override
    public String getEmail() {
        // The email is trimmed, but the phone text from getPhoneText is returned as typed.
        return emailInput.getText().trim();
    }

    @Override
    public void onSuccess() {
        // return the saved contact to the caller
        EmergencyListRes.Emergency newEmergency = new EmergencyListRes.Emergency();
        newEmergency.id = contactModel.getEmergencyId();
        newEmergency.email = emailInput.getText().trim();
        // An empty phone is stored as "" rather than as a country code with a trailing hyphen, so
        // an email-only contact carries no phone.
        newEmergency.phone = TextUtils.isEmpty(phoneInput.getText()) ? "" : getPhone();
        newEmergency.userName = contactInput.getText();
        Intent intent = new Intent();
        // ManageEmergencyContactActivity reads this same "emergency" key in its onActivityResult.
        intent.putExtra("emergency", newEmergency);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onCountryLoaded() {
        // Refreshes the country prefix shown in the phone field, which onCreate set before the
        // country data had loaded.
        phoneInput.setCc(contactModel.getFullCountryCode());
    }

    /**
     * A single instance listens to all three fields, so editing any of them recomputes the button
     * state from all three.
     */
    public class SaveButtonWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            findViewById(IdRes.operate_button).setEnabled((contactInput.getText().trim().length() > 0)
                    && (phoneInput.getText().matches("^[0-9]{6,15}$")
                    || emailInput.getText().trim().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")));
        }
    }

    public class SaveClickListener extends ClickHandler {

        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            if (id == IdRes.operate_button) {
                AccountTracker.getInstance(BindingEmergencyContactActivity.this).reportSaveClick();
                // Only fields that were filled in are checked. A valid email with a malformed
                // phone enables the button through the watcher's OR, but it is still stopped here
                // with the phone toast.
                if (!TextUtils.isEmpty(phoneInput.getText()) && !phoneInput.getText().matches("^[0-9]{6,15}$")) {
                    showToast(getString(StringRes.invalid_phone_number));
                } else if (!TextUtils.isEmpty(emailInput.getText()) && !emailInput.getText().trim().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")) {
                    showToast(getString(StringRes.invalid_email));
                } else {
                    contactModel.saveContact();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check guards against a result that carries no Intent.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            contactModel.countryCode = data.getStringExtra("key_cc");
            phoneInput.setCc(contactModel.getFullCountryCode());
            contactModel.countryNameEn = data.getStringExtra("key_name_en");
        }
        // Every result is forwarded, whatever its code or status, so the contact picker can pick
        // out its own codes.
        resultDispatcher.onActivityResult(requestCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_binding_emergency_contact);

        contactModel = new EmergencyContactPresenter();
        contactModel.delegate = this;
        // The instanceof check turns a missing or wrongly typed extra into add mode, leaving the
        // presenter's emergency null.
        Serializable extra = getIntent().getSerializableExtra("emergency");
        if (extra instanceof EmergencyListRes.Emergency) {
            contactModel.emergency = (EmergencyListRes.Emergency)extra;
            String phone = contactModel.emergency.phone;
            // The country code is the text before the first hyphen: "44-7000000" gives "44", and a
            // phone without a hyphen gives "".
            contactModel.countryCode = (TextUtils.isEmpty(phone) || !phone.contains("-")) ? "" : phone.substring(0, phone.indexOf("-"));
        }

        getActionBar().setTitle(getString(StringRes.add_emergency_contact));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout = findViewById(IdRes.root_layout);
        contactInput = findViewById(IdRes.contact_input);
        phoneInput = findViewById(IdRes.phone_input);
        emailInput = findViewById(IdRes.email_input);

        // Sets the prefix from whatever country code is known now. onCountryLoaded updates it
        // after the async load.
        phoneInput.setCc(contactModel.getFullCountryCode());
        contactInput.setStartLogoVisible(View.VISIBLE);

        findViewById(IdRes.operate_button).setOnClickListener(new SaveClickListener());

        resultDispatcher = new ContactPicker(this, new ContactHandler(this));

        phoneInput.setInputListener(new PhoneInputListener(this));

        contactInput.setClickContact(new ContactClickHandler(this));

        emailInput.setAssociationListener(new EmailAssociationHandler(this));

        // 输入时监控保存按钮
        SaveButtonWatcher watch = new SaveButtonWatcher();
        // The watcher is attached before the fields are prefilled below, so prefilled text can
        // already update the save button.
        contactInput.editText.addTextChangedListener(watch);
        phoneInput.editText.addTextChangedListener(watch);
        emailInput.editText.addTextChangedListener(watch);

        contactInput.setText(contactModel.emergency != null ? contactModel.emergency.userName : "");
        String[] phoneParts;
        // Shows the second hyphen-separated piece: "44-7000000" shows "7000000", while
        // "44-700-0000" shows only "700".
        phoneInput.setText(contactModel.emergency != null && !TextUtils.isEmpty(contactModel.emergency.phone)
                && contactModel.emergency.phone.contains("-")
                && (phoneParts = contactModel.emergency.phone.split("-")).length > 1 ? phoneParts[1] : "");
        emailInput.setText(contactModel.emergency != null ? contactModel.emergency.email : "");

        ((OverBoundNestedScrollView) findViewById(IdRes.scroll_view)).enableOverBound();

        AccountTracker.getInstance(this).reportPageShow();
        // The callback receives the presenter, so loaded country data goes to it rather than
        // straight to this view.
        new CountryDataStore().loadCountryDataAsync(contactModel.getActivity(),
                new EmergencyCountryCallback(contactModel, contactModel.getActivity(), CountryData.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contactModel != null) {
            // Detaches the view so the presenter no longer references this finished activity.
            contactModel.delegate = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaves without calling setResult, so the caller receives RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the contact picker handle the outcome of permissions it requested.
        resultDispatcher.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // A touch counts as outside only when it misses all three edit boxes.
        return !isTouchInsideView(contactInput.getEdit(), event)
                && !isTouchInsideView(phoneInput.getEdit(), event)
                && !isTouchInsideView(emailInput.getEdit(), event);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so restored text replaces the values prefilled from the
        // passed-in contact.
        contactInput.setText(savedInstanceState.getString("contact"));
        phoneInput.setText(savedInstanceState.getString("phone"));
        emailInput.setText(savedInstanceState.getString("email"));
    }

    @Override
    public void onResume() {
        super.onResume();
        View mRootViewStatusBar = findViewById(IdRes.navigation_bar_space);
        ViewGroup.LayoutParams lp = mRootViewStatusBar.getLayoutParams();
        lp.height = getNavigationBarHeight();
        mRootViewStatusBar.setLayoutParams(lp);
        // 重新弹出在onStop时收起的邮箱提示框
        if (emailInput != null && !TextUtils.isEmpty(emailInput.getText()) && emailInput.getEdit().hasFocus() && emailFocusPending) {
            emailFocusPending = false;
            emailInput.showAssociation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contact", contactInput.getText());
        outState.putString("phone", phoneInput.getText());
        outState.putString("email", emailInput.getText());
    }

    @Override
    public void onStop() {
        super.onStop();
        // 收起正在显示的邮箱提示框，onResume时再弹出
        if (emailInput != null && emailInput.isAssociationShowing()) {
            emailFocusPending = true;
            emailInput.dismissAssociation();
        }
    }

}
