/*
 * Shows the privacy consent dialog and turns its buttons, back key and announcement links into
 * callbacks. On attach the fragment reads its theme. createDialog then picks a layout, fills the
 * texts from GdprConfig or from string defaults, and builds the window through DialogBuilder.
 * Listeners, spans and the refresh handler reach the fragment only through weak references and
 * report to one static callback. Configuration and multi-window changes call refresh, which
 * dismisses the fragment and shows it again under its stored manager and tag.
 */
package gdpr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.Bidi;

public class PrivacyDialogFragment extends BaseDialogFragment {
    /**
     * Static, so setCallback affects every dialog. The listeners check for null because
     * clearCallback can empty it.
     */
    private static GdprCallback callback;
    private Context context;
    private Activity activity;
    private GdprHelper.GdprConfig config;
    /**
     * When false, agree and back are refused while the device is in lock task mode.
     */
    private boolean cancelable;
    /**
     * Kept together with tag so refresh can show the fragment again with the same manager and tag
     * that showDialog used.
     */
    private FragmentManager fragmentManager;
    private String tag;
    private boolean dismissing;
    /**
     * Theme style read on attach; it is used to inflate the layout and to look up the link color.
     */
    private int themeRes;
    private RefreshHandler refreshHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The platform's onAttach(Context) forwards to this overload when the host is an activity;
        // this activity is what the callbacks receive.
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on every attach, so context and themeRes are set before onCreateDialog needs them.
        readThemeAttrs(context);
    }

    /**
     * Adds link spans to the already formatted default text. The first highlight links to the user
     * agreement and the second to the privacy policy, and each span covers only the first
     * occurrence of its string.
     */
    private CharSequence createDefaultText(String text) {
        SpannableString spannableString = new SpannableString(text);
        String first = getString(StringIds.firstHighlightText);
        applyClickSpan(spannableString, text, first, 0);
        String last = getString(StringIds.secondHighlightText);
        applyClickSpan(spannableString, text, last, 1);
        return spannableString;
    }

    /**
     * Returns the plain text unless both configured highlights are non-empty and found. Otherwise
     * every occurrence of each highlight gets a zero-width space appended, and the first
     * occurrence becomes a link. Example: "Read Terms and Privacy" with the highlights "Terms" and
     * "Privacy" gets the extra character at index 10, the agreement span [5,10) and the policy
     * span [16,23).
     */
    private CharSequence createAnnouncementText(String annText) {
        if (!TextUtils.isEmpty(annText) && config != null && !TextUtils.isEmpty(config.getFirstHighlight()) && !TextUtils.isEmpty(config.getSecondHighlight())) {
            int firstIdx = annText.indexOf(config.getFirstHighlight());
            int secondIdx = annText.indexOf(config.getSecondHighlight());
            if (firstIdx < 0 || secondIdx < 0) {
                return annText;
            }
            String newAnnouncement = "\u200b";
            annText = annText.replace(config.getFirstHighlight(), config.getFirstHighlight() + newAnnouncement)
                    .replace(config.getSecondHighlight(), config.getSecondHighlight() + newAnnouncement);
            SpannableString spannableString = new SpannableString(annText);
            applyClickSpan(spannableString, annText, config.getFirstHighlight(), 0);
            applyClickSpan(spannableString, annText, config.getSecondHighlight(), 1);
            return spannableString;
        } else {
            return annText;
        }
    }

    public static boolean isGestureNavigation(Context context) {
        // Reads the secure setting navigation_mode, which defaults to 0 when absent; only the
        // value 2 counts as gesture navigation.
        int mode = Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
        return mode == 2;
    }

    /**
     * Returns true and shows a toast while lock task mode is active, so callers can keep the
     * dialog open. The toast text depends on gesture navigation.
     */
    private boolean blockIfLockTask() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean locked = am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
        if (locked) {
            int tip = isGestureNavigation(context) ? StringIds.lockTaskToastGesture : StringIds.lockTaskToastDefault;
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private boolean isLeftToRightText(String text) {
        // The base direction comes from the first strong character. Text with no strong character,
        // such as digits only, counts as left to right.
        Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        return bidi.baseIsLeftToRight();
    }

    public static PrivacyDialogFragment newInstance() {
        return new PrivacyDialogFragment();
    }

    private void readThemeAttrs(Context context) {
        this.context = context;
        int[] attrs = new int[]{AttrIds.themeStyleAttr};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        // Falls back to defaultThemeStyle when the context's theme does not define the attribute.
        themeRes = typedArray.getResourceId(0, StyleIds.defaultThemeStyle);
        typedArray.recycle();
    }

    /**
     * Rebuilds the dialog for a new configuration unless the fragment is dismissing or has no
     * manager. It dismisses the current dialog, then posts message 1 so the handler shows the
     * fragment again with the stored manager and tag on a later loop pass.
     */
    private void refresh(boolean multiWindowMode) {
        if (!dismissing) {
            if (getFragmentManager() != null) {
                fragmentManager = getFragmentManager();
                onDismiss(mDialog);
                createDialog(multiWindowMode);
                if (refreshHandler == null) {
                    refreshHandler = new RefreshHandler(this);
                }
                refreshHandler.sendEmptyMessage(1);
            }
        }
    }

    public static void clearCallback() {
        callback = null;
    }

    public static void setCallback(GdprCallback gdprCallback) {
        if (gdprCallback != null) {
            callback = gdprCallback;
        }
        if (callback == null) {
            callback = new NoOpCallback();
        }
    }

    private void applyClickSpan(Spannable spannableString, String text, String highlight, int type) {
        // The span starts at the first occurrence of highlight; type 0 marks the user agreement
        // link and 1 the privacy policy link.
        int index = text.indexOf(highlight);
        spannableString.setSpan(new LinkSpan(this, type), index, index + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public Dialog createDialog(boolean isInMultiWindowMode) {
        boolean is6xUp = DeviceUtils.isOs6x() || DeviceUtils.isOsAbove6x();
        Log.d("onCreateDialog", "onCreateDialog: isHigher6xVersion = " + is6xUp + "isInMultiWindowMode == " + isInMultiWindowMode);
        int defaultLayout = is6xUp ? LayoutIds.layoutHigherDefault : LayoutIds.layoutLegacyDefault;
        // Multi-window or landscape on a screen that DeviceUtils does not report as large switches
        // to the landscape or compact layout.
        if ((isInMultiWindowMode || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && !DeviceUtils.isLargeScreen(context)) {
            if (is6xUp) {
                Log.d("onCreateDialog", "加载横屏资源 " + context.getResources().getConfiguration().orientation);
                defaultLayout = LayoutIds.layoutLandscape;
            } else {
                defaultLayout = LayoutIds.layoutCompact;
            }
        }
        // Checked after the landscape rule, so it overrides it. Example: multi-window, portrait,
        // not large, 6x or above first gets layoutLandscape and ends with layoutSmallPortrait.
        if (isInMultiWindowMode && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && !DeviceUtils.isLargeScreen(context)) {
            if (is6xUp) {
                Log.d("onCreateDialog", "小窗且识别为竖屏时 " + context.getResources().getConfiguration().orientation);
                defaultLayout = LayoutIds.layoutSmallPortrait;
            } else {
                defaultLayout = LayoutIds.layoutCompact;
            }
        }
        // Inflating through a ContextThemeWrapper applies the themeRes read on attach to the
        // layout's views.
        View root = View.inflate(new ContextThemeWrapper(context, themeRes), defaultLayout, null);
        if (is6xUp) {
            boolean gestureMode = isGestureNavigation(context);
            // Gesture navigation in portrait gets its own background, which the placement step
            // below may replace.
            if (gestureMode && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                root.setBackgroundResource(DrawableIds.navigationGestureBackground);
            }
        }
        TextView body = root.findViewById(ViewIds.bodyText);
        TextView title = root.findViewById(ViewIds.titleText);
        TextView announcement = root.findViewById(ViewIds.announcementText);
        Button common = root.findViewById(ViewIds.agreeButton);
        Button refuse = root.findViewById(ViewIds.rejectButton);
        // Each text uses the config value when it is non-empty and otherwise its string resource;
        // config itself may be null.
        title.setText(config != null && !TextUtils.isEmpty(config.getTitle()) ? config.getTitle() : getString(StringIds.titleDefaultText));
        body.setMovementMethod(new ScrollingMovementMethod());
        body.setText(config != null && !TextUtils.isEmpty(config.getBody()) ? config.getBody() : getString(StringIds.bodyDefaultText));
        refuse.setText(config != null && !TextUtils.isEmpty(config.getRejectText()) ? config.getRejectText() : getString(StringIds.rejectButtonText));
        common.setText(config != null && !TextUtils.isEmpty(config.getAgreeText()) ? config.getAgreeText() : getString(StringIds.agreeButtonText));
        // The title's direction sets the layout direction of the agree button's parent, so the
        // footer mirrors for right-to-left titles.
        boolean isRtl = !isLeftToRightText(title.getText().toString());
        View footerLayout = (View) root.findViewById(ViewIds.agreeButton).getParent();
        footerLayout.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        if (config != null && !TextUtils.isEmpty(config.getAnnouncement())) {
            announcement.setText(createAnnouncementText(config.getAnnouncement()));
            Log.d("dsxdsx", "onCreateDialog: mGdprConfig.getAnnouncementText() === " + config.getAnnouncement());
        } else {
            // The default format receives both highlight strings with a zero-width space appended,
            // and createDefaultText then links those highlights.
            String format = getString(StringIds.announcementFormat, getString(StringIds.firstHighlightText) + "\u200b", getString(StringIds.secondHighlightText) + "\u200b");
            announcement.setText(createDefaultText(format));
        }
        announcement.setClickable(true);
        // LinkMovementMethod routes taps on the ClickableSpans to LinkSpan.onClick; setClickable
        // alone does not do this.
        announcement.setMovementMethod(LinkMovementMethod.getInstance());
        if (DeviceUtils.isCompactWindow(context)) {
            announcement.setMaxHeight(context.getResources().getDimensionPixelSize(DimenIds.announcementMaxHeight));
        }
        ButtonClickListener listener = new ButtonClickListener(this);
        common.setOnClickListener(listener);
        refuse.setOnClickListener(listener);
        // The builder may already have set an orientation-based gravity; the placement step below
        // can override it.
        Dialog dialog = DialogBuilder.createBuilder(context).setContentView(root).setCancelOnTouchOutside(Boolean.FALSE).setFullWidth().build();
        // Reads as: not a large screen, or a foldable that is not unfolded. Those cases move to
        // the bottom only in a compact window. Large screens that are non-foldable or unfolded are
        // centered with a matching background.
        if (!DeviceUtils.isLargeScreen(context) || DeviceUtils.isFoldable(context) && !DeviceUtils.isUnfolded(context)) {
            if (DeviceUtils.isCompactWindow(context)) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                root.setBackgroundResource(DrawableIds.bottomBackground);
            }
        } else {
            dialog.getWindow().setGravity(Gravity.CENTER);
            root.setBackgroundResource(DrawableIds.centeredBackground);
        }
        DeviceUtils.adjustContentView(root);
        if (DeviceUtils.shouldSetWindowTitle()) {
            dialog.getWindow().setTitle(context.getString(StringIds.windowTitle));
            dialog.getWindow().getAttributes().setTitle(context.getString(StringIds.windowTitle));
        }
        dialog.setOnKeyListener(new KeyListener(this));
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change rebuilds the dialog and shows it again with multiWindowMode
        // false.
        refresh(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (isInMultiWindowMode) {
            refresh(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = mDialog;
        if (dialog != null) {
            DeviceUtils.adjustDialogWindow(context, dialog);
        }
    }

    public PrivacyDialogFragment setConfig(GdprHelper.GdprConfig config) {
        this.config = config;
        return this;
    }

    /**
     * The fields are set after show returns. The listeners read cancelable only when clicked, and
     * refresh needs fragmentManager and tag.
     */
    public void showDialog(FragmentManager fragmentManager, String tag, boolean cancelable) {
        this.show(fragmentManager, tag);
        this.cancelable = cancelable;
        this.fragmentManager = fragmentManager;
        this.tag = tag;
    }

    /**
     * Runs on the thread that created it. The weak reference means messages still pending for a
     * collected fragment are dropped, and message 1 shows the fragment again under its stored
     * manager and tag.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference fragmentRef;

        RefreshHandler(PrivacyDialogFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PrivacyDialogFragment fragment = (PrivacyDialogFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    fragment.dismissing = false;
                    break;
                case 1:
                    fragment.show(fragment.fragmentManager, fragment.tag);
            }
        }
    }

    /**
     * Agree is refused while the fragment is not cancelable and lock task mode is active.
     * Otherwise agree dismisses, then reports onDialogDismissed with byBackKey false followed by
     * onAgree. Refuse always dismisses and reports only onRefuse.
     */
    private static class ButtonClickListener implements View.OnClickListener {
        private final WeakReference fragmentRef;

        ButtonClickListener(PrivacyDialogFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onClick(View v) {
            PrivacyDialogFragment fragment = (PrivacyDialogFragment) fragmentRef.get();
            if (fragment != null) {
                if (v.getId() == ViewIds.agreeButton) {
                    if (!fragment.cancelable && fragment.blockIfLockTask()) {
                        return;
                    }
                    fragment.dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onDialogDismissed(fragment.activity, false);
                        callback.onAgree(fragment.activity);
                    }
                } else if (v.getId() == ViewIds.rejectButton) {
                    fragment.dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onRefuse(fragment.activity);
                    }
                }
            }
        }
    }

    private static class KeyListener implements DialogInterface.OnKeyListener {
        private final WeakReference fragmentRef;

        KeyListener(PrivacyDialogFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            PrivacyDialogFragment fragment = (PrivacyDialogFragment) fragmentRef.get();
            if (fragment != null) {
                // Only the release of a first, non-repeated back press counts, so one press causes
                // one dismissal.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && event.getRepeatCount() == 0) {
                    if (!fragment.cancelable && fragment.blockIfLockTask()) {
                        // Consuming the key keeps the dialog open while lock task mode blocks it.
                        return true;
                    }
                    fragment.dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onDialogDismissed(fragment.activity, true);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Fallback installed by setCallback, so link clicks still open their targets through
     * DefaultGdprCallback when no callback was given.
     */
    private static class NoOpCallback extends DefaultGdprCallback {
        @Override
        public void onRefuse(Activity activity) {

        }

        @Override
        public void onAgree(Activity activity) {

        }
    }

    /**
     * Clickable span for one announcement link. linkType 0 forwards the clicked widget to
     * onUserAgreementClicked and 1 to onPrivacyPolicyClicked.
     */
    public static class LinkSpan extends ClickableSpan {
        private final WeakReference fragmentRef;
        private final int linkType;

        public LinkSpan(PrivacyDialogFragment fragment, int linkType) {
            this.fragmentRef = new WeakReference(fragment);
            this.linkType = linkType;
        }

        @Override
        public void onClick(View v) {
            if (callback == null) {
                return;
            }
            switch (linkType) {
                case 0:
                    callback.onUserAgreementClicked(v);
                    return;
                case 1:
                    callback.onPrivacyPolicyClicked(v);
                default:

            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the paint's default link color and underline. They are replaced below
            // only while the fragment is still reachable.
            super.updateDrawState(ds);
            PrivacyDialogFragment fragment = (PrivacyDialogFragment) fragmentRef.get();
            if (fragment != null) {
                // 从主题中获取链接颜色
                int[] attrs = {AttrIds.linkColorAttr};
                TypedArray typedArray = fragment.context.obtainStyledAttributes(fragment.themeRes, attrs);
                // The color comes from linkColorAttr in the fragment's theme style and falls back
                // to fallbackLinkColor when the style lacks it.
                int colorAccent = typedArray.getColor(0, fragment.context.getResources().getColor(ColorIds.fallbackLinkColor));

                typedArray.recycle();

                // 设置文本样式
                ds.setColor(colorAccent);
                ds.setUnderlineText(false);
            }
        }
    }
}
