/*
 * Drives GdprHelper on a bare Activity through its framework FragmentManager. Each call to show()
 * puts the dialog up and idles the main looper so it appears. The test clicks agree and checks the
 * dialog is gone, then shows it again and clicks refuse. The callback records each call in order,
 * so the final list proves each button reached it exactly once.
 */
package gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run privacy dialog as the main screen shows it (GdprHelper with a config and a
 * callback): it shows the given texts with links on both highlights; agree and refuse each close it
 * and reach the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogFragmentTest {

    @Test
    public void agreeAndRefuseCloseTheDialogAndReachTheCallback() {
        // A plain Activity is enough; the dialog needs only its fragment manager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // The callback is set through a static call, before either show, and is used for both
        // clicks.
        GdprHelper.setCallback(new DefaultGdprCallback() {
            @Override
            public void onAgree(Activity a) {
                calls.add("agree");
            }

            @Override
            public void onRefuse(Activity a) {
                calls.add("refuse");
            }
        });
        GdprHelper.GdprConfig config = new GdprHelper.GdprConfig();
        config.setTitle("Privacy notice");
        config.setAnnouncement("Read the Terms and the Policy.");
        config.setFirstHighlight("Terms");
        config.setSecondHighlight("Policy");
        config.setAgreeText("Agree");
        config.setRejectText("Disagree");

        Dialog dialog = show(activity, config);
        assertEquals("Privacy notice", ((TextView) dialog.findViewById(ViewIds.titleText)).getText().toString());
        Spanned announcement = (Spanned) ((TextView) dialog.findViewById(ViewIds.announcementText)).getText();
        // One ClickableSpan for each highlight, "Terms" and "Policy", both found in the
        // announcement text.
        assertEquals(2, announcement.getSpans(0, announcement.length(), ClickableSpan.class).length);
        dialog.findViewById(ViewIds.agreeButton).performClick();
        // Runs the work the click queued on the main looper before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // GdprHelper must also report no dialog for this fragment manager, not just a hidden
        // window.
        assertFalse(GdprHelper.isShowing(activity.getFragmentManager()));

        // Showing again with the same config proves the dialog can reopen after an agree.
        dialog = show(activity, config);
        dialog.findViewById(ViewIds.rejectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("agree", "refuse"), calls);
    }

    private static Dialog show(Activity activity, GdprHelper.GdprConfig config) {
        GdprHelper.show(activity.getFragmentManager(), true, config);
        // Lets the show run on the main looper, so that getLatestDialog returns the dialog just
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(GdprHelper.isShowing(activity.getFragmentManager()));
        return dialog;
    }
}
