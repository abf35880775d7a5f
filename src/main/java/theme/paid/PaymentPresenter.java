/*
 * Sends three payment server requests through PayRequestManager and forwards each reply to a
 * PaymentCallback that is held weakly. Each reply looks the callback up again and is dropped if it
 * has been collected. JSON replies whose parsed status is 200 are passed on unchanged. Any other
 * status, and the onCount path, report an empty string, except the server time request, whose
 * onCount reports 0.
 */
package theme.paid;

import android.content.Context;

import app.json.JsonAnalysis;
import app.server.ParseCallback;

import com.transsion.theme.pay.PayRequestManager;

import java.lang.ref.WeakReference;

public class PaymentPresenter {
    private WeakReference<Context> contextRef;
    /**
     * Weak so the presenter does not keep the callback alive.
     */
    private WeakReference<PaymentCallback> callbackRef;

    public PaymentPresenter(PaymentCallback callback, Context context) {
        this.callbackRef = new WeakReference<PaymentCallback>(callback);
        this.contextRef = new WeakReference<Context>(context);
    }

    private PaymentCallback getCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    /**
     * Example: a reply that parses to status 200 reaches onPaymentResult as the full JSON, while
     * status 404 or an onCount call gives onPaymentResult with an empty string.
     */
    public void submitPayment(long themeId, String orderType) {
        PayRequestManager.getUserBuyList(themeId, orderType, new ParseCallback() {
            @Override
            public void onParsed(String json) {
                PaymentCallback callback = getCallback();
                if (callback != null) {
                    int code = JsonAnalysis.parseStatus(json);
                    if (code == 200) {
                        callback.onPaymentResult(json);
                    } else {
                        callback.onPaymentResult("");
                    }
                }
            }

            @Override
            public void onCount(int count) {
                PaymentCallback callback = getCallback();
                if (callback != null) {
                    callback.onPaymentResult("");
                }
            }
        });
    }

    /**
     * Passes JsonAnalysis.parseDataLong of the getServerTime reply to onPriceLoaded without
     * checking the status; the onCount branch reports 0.
     */
    public void fetchPrice() {
        PayRequestManager.getServerTime(new ParseCallback() {
            @Override
            public void onParsed(String json) {
                PaymentCallback callback = getCallback();
                if (callback != null) {
                    callback.onPriceLoaded(JsonAnalysis.parseDataLong(json));
                }
            }

            @Override
            public void onCount(int count) {
                PaymentCallback callback = getCallback();
                if (callback != null) {
                    callback.onPriceLoaded(0);
                }
            }
        });
    }

    /**
     * Follows the same status-200 rule as submitPayment, but uses the trial list request and
     * reports through onOrderChecked.
     */
    public void checkOrder(long themeId) {
        PayRequestManager.getUserTrialList(themeId, new ParseCallback() {
            @Override
            public void onParsed(String json) {
                PaymentCallback callback = getCallback();
                if (callback != null) {
                    int code = JsonAnalysis.parseStatus(json);
                    if (code == 200) {
                        callback.onOrderChecked(json);
                    } else {
                        callback.onOrderChecked("");
                    }
                }
            }

            @Override
            public void onCount(int count) {
                PaymentCallback callback = getCallback();
                if (callback != null) {
                    callback.onOrderChecked("");
                }
            }
        });
    }

    /**
     * Delegates to PayRequestManager.cancelAllRequests; the presenter keeps no request state of
     * its own.
     */
    public void cancelPending() {
        PayRequestManager.cancelAllRequests();
    }
}
