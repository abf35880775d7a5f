/*
 * Receives PaymentPresenter results; an empty string or 0 signals failure.
 */
package theme.paid;

public interface PaymentCallback {
    void onPriceLoaded(long time);
    void onOrderChecked(String json);
    void onPaymentResult(String json);
}
