/*
 * Shows the activity's regionPopup as a drop-down anchored under countryLayout, but only when the
 * screen can still take it.
 */
package listener;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;

/**
 * Shows the address label popup under the label row.
 */
public class LabelPopupTask implements Runnable {
    public final EditAddressActivity activity;

    public LabelPopupTask(EditAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skips a finishing activity, a popup not yet built, or one already open.
        if (!activity.isFinishing() && activity.regionPopup != null && !activity.regionPopup.isShowing()) {
            activity.regionPopup.showAsDropDown(activity.countryLayout);
        }
    }
}
