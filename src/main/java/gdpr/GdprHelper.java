/*
 * Static entry point for the privacy dialog. Every call keys the fragment by the same tag string,
 * so show, isShowing and dismiss act on one dialog per fragment manager. setCallback and
 * clearCallback change a single callback shared by all dialog instances, and GdprConfig carries
 * optional texts that override the defaults.
 */
package gdpr;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public abstract class GdprHelper {
    public static void setCallback(GdprCallback gdprCallback) {
        // A null argument keeps the current callback; a no-op one is installed only if none exists
        // yet.
        PrivacyDialogFragment.setCallback(gdprCallback);
    }

    public static boolean isShowing(FragmentManager fragmentManager) {
        Fragment dialog = fragmentManager.findFragmentByTag("privacy_fragment_tag");
        boolean shown = dialog != null;
        // A fragment found by tag counts as showing only while it is still added to its manager.
        if (shown) {
            shown = dialog.isAdded();
        }
        return shown;
    }

    public static void clearCallback() {
        PrivacyDialogFragment.clearCallback();
    }

    public static void dismiss(FragmentManager fragmentManager) {
        Fragment dialog = fragmentManager.findFragmentByTag("privacy_fragment_tag");
        if (dialog != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(dialog);
            // The removal is scheduled rather than run at once. State loss is allowed so the
            // removal still goes through after the activity has saved its state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public static void show(FragmentManager fragmentManager, boolean cancel, GdprConfig gdprConfig) {
        // A new fragment is created on each call, and its show removes any earlier one under the
        // same tag. cancel becomes the fragment's cancelable flag, which decides whether lock task
        // mode can block agree and back.
        PrivacyDialogFragment dialog = PrivacyDialogFragment.newInstance();
        dialog.setConfig(gdprConfig).showDialog(fragmentManager, "privacy_fragment_tag", cancel);
    }


    /**
     * A plain holder of optional texts; a null or empty field makes the dialog use its string
     * resource instead. The two highlights become links only when both are non-empty and appear in
     * the announcement.
     */
    public static class GdprConfig {
        private String body;
        private String title;
        private String announcement;
        private String firstHighlight;
        private String secondHighlight;
        private String rejectText;
        private String agreeText;

        public String getAnnouncement() {
            return this.announcement;
        }

        public String getSecondHighlight() {
            return this.secondHighlight;
        }

        public String getFirstHighlight() {
            return this.firstHighlight;
        }

        public String getBody() {
            return this.body;
        }

        public String getAgreeText() {
            return this.agreeText;
        }

        public String getRejectText() {
            return this.rejectText;
        }

        public String getTitle() {
            return this.title;
        }

        public void setAnnouncement(String firstHighlight) {
            this.announcement = firstHighlight;
        }

        public void setSecondHighlight(String firstHighlight) {
            this.secondHighlight = firstHighlight;
        }

        public void setFirstHighlight(String firstHighlight) {
            this.firstHighlight = firstHighlight;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setAgreeText(String agreeText) {
            this.agreeText = agreeText;
        }

        public void setRejectText(String rejectText) {
            this.rejectText = rejectText;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

}
