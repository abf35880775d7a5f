package wallpaper;

import android.content.Context;

import com.lzy.okgo.model.HttpParams;
import com.transsion.theme.net.HttpCallBack;

import account.AccountManager;

public class UserParamsProvider {

    /**
     * Params passed in get the account's open id as userId, replacing an earlier one. A null
     * argument yields new params carrying it.
     */
    public HttpParams addUserParams(Context context, HttpCallBack httpCallBack, HttpParams httpParams) {
        HttpParams tempParams = httpParams;
        if (tempParams == null) {
            tempParams = new HttpParams();
        }
        tempParams.put("userId", AccountManager.getInstance().getProfile().accountOpenId, new boolean[0]);
        return tempParams;
    }

}
