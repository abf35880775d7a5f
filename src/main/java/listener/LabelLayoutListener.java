package listener;

import android.view.ViewTreeObserver;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;

/**
 * Once the label list has been laid out, the form scrolls to its end so the list shows.
 */
public class LabelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EditAddressActivity activity;

    public LabelLayoutListener(EditAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.scrollView.fullScroll(android.view.View.FOCUS_DOWN);
    }
}
