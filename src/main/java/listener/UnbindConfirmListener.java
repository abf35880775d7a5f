package listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;

/**
 * Confirms unlinking a third-party account, which goes through the same page in the browser.
 */
public class UnbindConfirmListener implements DialogInterface.OnClickListener {
    public final TripartiteListActivity activity;
    public final int type;

    public UnbindConfirmListener(TripartiteListActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new BindRetryListener(activity, type).onClick(dialog, which);
    }
}
