/*
 * Opens the stored url from the host's activity when the view is clicked. Any exception from
 * parsing or starting, such as no app able to handle the link, is caught and dropped, so a failed
 * open has no visible effect.
 */
package app.privacy.agreement;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.transsion.xuanniao.account.help.view.ErrorDialogHelper;

/**
 * 通过系统 VIEW 意图打开链接
 */
public class UrlClickListener implements View.OnClickListener {
    public final ErrorDialogHelper host;
    public final String url;

    public UrlClickListener(ErrorDialogHelper host,String url){
        this.host = host;
        this.url = url;
    }
    @Override
    public void onClick(View v) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            host.activity.startActivity(intent);
        }catch (Exception e){

        }
    }
}
