package action;

import com.transsion.xuanniao.account.center.view.AccountIdConfirmHandler;

/**
 * Sends the user name confirmed in the user name dialog.
 */
public class ConfirmTask implements Runnable {
    public final AccountIdConfirmHandler handler;

    public ConfirmTask(AccountIdConfirmHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!handler.activity.isFinishing() && handler.activity.presenter != null) {
            handler.activity.presenter.updateUsername();
        }
    }
}
