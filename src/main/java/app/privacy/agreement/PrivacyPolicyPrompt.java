/*
 * Shows the privacy agreement dialog and fetches policy pages. showDialog builds a non-cancelable
 * dialog once, with agree and deny buttons and text in which the usage, policy and help labels
 * become tappable links handled by the three link listeners. The usage and policy listeners
 * debounce through lastClickTime and, when they have no local address, call back into
 * requestPolicy. requestPolicy shows a loading dialog, then either fetches the policy addresses
 * for a logged-in user and opens one in WebViewActivity, or sends the user to login.
 */
package app.privacy.agreement;

import util.AppUtils;
import util.LocaleUtils;
import guard.LoginGuard;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.base.BaseActivity;
import res.ColorRes;
import res.FeatureFlags;
import res.IdRes;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import app.dialog.AppDialog;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;
import java.util.Map;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import prefs.PreferenceStore;

import analytics.AccountTracker;

import span.ClickSpan;
import android.text.method.LinkMovementMethod;

public class PrivacyPolicyPrompt {

    /**
     * Built on the first showDialog call and kept for every later call.
     */
    public AppDialog dialog;
    /**
     * Elapsed-realtime milliseconds of the last accepted usage or policy link tap. It is shared by
     * both link listeners and starts at 0.
     */
    public long lastClickTime;
    /**
     * The deny button casts this to UserCenterActivity.PrivacyCallback and calls onDeny, so a
     * non-null callback must implement that type as well.
     */
    public PrivacyPromptCallback callback;
    public BaseActivity activity;

    public interface PrivacyPromptCallback {
    }

    public PrivacyPolicyPrompt(BaseActivity activity, PrivacyPromptCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The key is passed to the ApiCallback, and onRetry repeats the whole request with the same
     * key, loading dialog included. The loading dialog is dismissed either on success or when the
     * user is sent to login.
     */
    public void requestPolicy(String key) {
        activity.showMessageDialog(activity.getString(StringRes.LOADING));
        String language = LocaleUtils.getLanguage(activity);
        // The request type depends on which app hosts the account module:
        // "tech.palm.id" -> "palmId", any other package -> "sdk"
        String type = TextUtils.equals(activity.getPackageName(), "tech.palm.id") ? "palmId" : "sdk";
        ApiCallback callback = new ApiCallback(activity, key, PolicyRes.class) {
            @Override
            public void onSuccess(int code, Object data, String tag) {
                PolicyRes record = (PolicyRes) data;
                activity.dismissDialog();
                // Only the tag "usage" opens the usage URL; any other tag, such as "Policy", opens
                // the privacy URL.
                boolean isUsage = "usage".equals(tag);
                WebViewActivity.openInBrowser(activity,
                        isUsage ? StringRes.USAGE_LABEL : StringRes.POLICY_LABEL,
                        isUsage ? record.usageUrl : record.privacyUrl);
            }

            @Override
            public void onRetry() {
                requestPolicy(key);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // Every "+" in the language becomes "-", so for example "zh+CN" is sent as "zh-CN".
        params.put("language", language.replaceAll("\\+", "-"));
        params.put("brand", AppUtils.getBrand());
        // Only a logged-in user reaches the network. Otherwise the loading dialog is dismissed and
        // login starts, and nothing re-sends this request afterwards.
        LoginGuard accountAuthority = LoginGuard.LoginGuardHolder.INSTANCE;
        if (accountAuthority.isLoggedIn(activity)) {
            new NetClient().getAsync(activity, ApiPaths.build("/app/policy/get"), params, callback);
        } else {
            if (activity instanceof BaseActivity) {
                activity.dismissDialog();
            }
            if (activity instanceof Activity) {
                accountAuthority.gotoLogin(activity);
            }
        }
    }

    /**
     * The first call builds the dialog. Later calls reuse it. Every call shows it only when it is hidden.
     */
    public void showDialog() {
        // The tracker version is refreshed on each call, whether the dialog is newly built or
        // reused.
        AccountTracker.with(activity).setVersion(CloudConfigRes.privacyVersion(activity));

        if (dialog == null) {
            // Back presses and outside taps cannot close the dialog, so it ends only through the
            // agree or deny button.
            dialog = new AppDialog.Builder(activity, ThemeColors.DIALOG_THEME)
                    .setView(FeatureFlags.PRIVACY_LAYOUT)
                    .setTitle(activity.getString(StringRes.PRIVACY_TITLE))
                    .setPositiveButton(activity.getString(StringRes.AGREE), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The uid and access token from PreferenceStore travel with the
                            // tracked event, and the agreement itself is recorded through
                            // CloudConfigRes.
                            AccountTracker.with(activity).trackEvent("accept",
                                    PreferenceStore.getInstance(activity).getUid(),
                                    PreferenceStore.getInstance(activity).getAccessToken()
                            );
                            CloudConfigRes.privacyAgree(activity);
                        }
                    })
                    .setNegativeButton(activity.getString(StringRes.DENY), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountTracker.with(activity).trackEvent("deny",
                                    PreferenceStore.getInstance(activity).getUid(),
                                    PreferenceStore.getInstance(activity).getAccessToken()
                            );
                            // Without a callback, deny only records the event.
                            if (callback != null) {
                                ((UserCenterActivity.PrivacyCallback) callback).onDeny();
                            }
                        }
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
            // These lookups run right after create(), so the layout given to setView must contain
            // both text views.
            TextView privacyTextView = dialog.findViewById(IdRes.PRIVACY_TEXT_VIEW);

            String usageLabel = activity.getString(StringRes.USAGE_LABEL);
            String policyLabel = activity.getString(StringRes.POLICY_LABEL);
            String formatText = activity.getString(StringRes.PRIVACY_TEXT_FORMAT, usageLabel, policyLabel);
            formatText = AppUtils.formatHtml(formatText);
            SpannableString spannableCloudUrl = new SpannableString(formatText + " ");
            // Each link range comes from a case-insensitive search for its label in the formatted
            // text, and the first match is used. The format strings must contain the labels,
            // because indexOf gives -1 otherwise. Example: in "Read Terms and Privacy" the label
            // "Terms" is found at 5, so the span covers 5 to 10.
            int index = formatText.toLowerCase().indexOf(usageLabel.toLowerCase());
            // The color span and the click span cover the same range. SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge outside the link.
            spannableCloudUrl.setSpan(new ForegroundColorSpan(activity.getColor(ColorRes.LINK)), index, index + usageLabel.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableCloudUrl.setSpan(new ClickSpan(activity, new UsageLinkListener(this, activity)), index, index + usageLabel.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = formatText.toLowerCase().indexOf(policyLabel.toLowerCase());
            spannableCloudUrl.setSpan(new ForegroundColorSpan(activity.getColor(ColorRes.LINK)), index, index + policyLabel.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableCloudUrl.setSpan(new ClickSpan(activity, new PolicyLinkListener(this, activity)), index, index + policyLabel.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyTextView.setText(spannableCloudUrl);
            // LinkMovementMethod is what routes taps on the text to the ClickSpan handlers.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            TextView helpTextView = dialog.findViewById(IdRes.HELP_TEXT_VIEW);
            String helpLabel = activity.getString(StringRes.HELP_LABEL);
            String helpFormatText = activity.getString(StringRes.HELP_TEXT_FORMAT, helpLabel);
            helpFormatText = AppUtils.formatHtml(helpFormatText);
            SpannableString helpSpanText = new SpannableString(helpFormatText + " ");
            // The help label uses the same range search, but its taps skip the lastClickTime
            // debounce.
            int helpIndex = helpFormatText.toLowerCase().indexOf(helpLabel.toLowerCase());
            helpSpanText.setSpan(new ForegroundColorSpan(activity.getColor(ColorRes.LINK)), helpIndex, helpIndex + helpLabel.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helpSpanText.setSpan(new ClickSpan(activity, new HelpLinkListener(this, activity)), helpIndex, helpIndex + helpLabel.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helpTextView.setText(helpSpanText);
            helpTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

}
