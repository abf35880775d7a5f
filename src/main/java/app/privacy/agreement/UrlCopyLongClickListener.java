/*
 * On a long press, copies the stored url to the clipboard as plain text labelled "url" and shows a
 * centered, long toast with the copied message. The system service and strings come from the
 * host's activity.
 */
package app.privacy.agreement;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.common.res.StringRes;

import com.transsion.xuanniao.account.help.view.ErrorDialogHelper;

public class UrlCopyLongClickListener implements View.OnLongClickListener {
    public final ErrorDialogHelper host;
    public final String url;

    public UrlCopyLongClickListener(ErrorDialogHelper host, String url){
        this.host = host;
        this.url = url;
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager cmb = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("url", url));
        Toast toast = Toast.makeText(host.activity.getApplicationContext(), host.activity.getString(StringRes.COPIED), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Returning true marks the long press as handled, so the view does not also fire a normal
        // click when the finger lifts.
        return true;
    }
}
