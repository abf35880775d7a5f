/*
 * Third option of the verification dialog. It only closes the dialog and leaves the third-party
 * list screen as it was.
 */
package listener;

import android.app.Dialog;
import android.view.View;

import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;

/**
 * Third option of the verification dialog: not now.
 */
public class NotNowOptionListener implements View.OnClickListener {
    public final TripartiteListActivity activity;
    public final Dialog dialog;

    public NotNowOptionListener(TripartiteListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog comes from the constructor, since a view click does not carry one.
        dialog.dismiss();
    }
}
