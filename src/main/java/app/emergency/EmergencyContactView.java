/*
 * Contract the emergency-contact screen fulfils for its presenter. It supplies the form fields and
 * receives the country-loaded and saved notifications.
 */
package app.emergency;

import mvp.MvpView;

public interface EmergencyContactView extends MvpView {
    String getUserName();
    String getEmail();
    String getPhone();
    /**
     * saveContact tests this raw text for emptiness before reading getPhone.
     */
    CharSequence getPhoneText();

    void onCountryLoaded();

    void onSuccess();
}
