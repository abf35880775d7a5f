/*
 * Copies the picked name, phone and email into the form's three inputs. Each value is checked on
 * its own, so a contact with only a phone number changes only the phone field.
 */
package handler;

import android.text.TextUtils;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.center.view.ContactPicker;

/**
 * Fills the emergency contact form from a picked contact; empty values leave their field as it is.
 */
public class ContactHandler implements ContactPicker.OnContactPickedListener {
    public final BindingEmergencyContactActivity activity;

    public ContactHandler(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactPicked(String name, String phone, String email) {
        if (!TextUtils.isEmpty(name)) {
            activity.contactInput.setText(name);
        }
        if (!TextUtils.isEmpty(phone)) {
            // Keeps digits only. For example, "+1 (555) 010-2030" becomes "15550102030", so the
            // plus sign and the spacing are lost.
            activity.phoneInput.setText(phone.replaceAll("[^0-9]", ""));
        }
        if (!TextUtils.isEmpty(email)) {
            activity.emailInput.setText(email);
        }
    }
}
