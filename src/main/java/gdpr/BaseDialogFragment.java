/*
 * Base class for dialog fragments whose Dialog is built by a subclass. onCreateDialog checks
 * whether the host activity is in multi-window mode, passes that to createDialog and keeps the
 * result in mDialog for later use. show replaces any fragment already registered under the same
 * tag and commits at once.
 */
package gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Dialog mDialog;

    protected abstract Dialog createDialog(boolean isInMultiWindowMode);

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // A detached fragment has no activity, so multi-window is then treated as false.
        boolean inMultiWindowMode = activity != null && activity.isInMultiWindowMode();
        Dialog dialog = createDialog(inMultiWindowMode);
        mDialog = dialog;
        return dialog;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Fragment oldFragment = manager.findFragmentByTag(tag);
            FragmentTransaction transaction = manager.beginTransaction();
            if (oldFragment != null) {
                transaction.remove(oldFragment);
            }
            transaction.add(this, tag);
            // A destroyed manager skips the commit. An IllegalStateException from the transaction
            // is swallowed, so show then leaves nothing shown.
            if (!manager.isDestroyed()) {
                transaction.commitNowAllowingStateLoss();
            }
        } catch (IllegalStateException ignore) {
        }
    }

}
