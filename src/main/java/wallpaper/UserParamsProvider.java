package wallpaper;

import android.content.Context;

import com.lzy.okgo.model.HttpParams;
import com.transsion.theme.net.HttpCallBack;

import account.AccountManager;

public class UserParamsProvider {

    /**
     * Params passed in are returned unchanged, without a userId. Only a null argument yields new
     * params carrying the account's open id.
     */
    public HttpParams addUserParams(Context context, HttpCallBack httpCallBack, HttpParams httpParams) {
        HttpParams params = httpParams;
        if (params != null) {
            return params;
        }
        HttpParams tempParams = new HttpParams();
        tempParams.put("userId", AccountManager.getInstance().getProfile().accountOpenId, new boolean[0]);
        return tempParams;
    }

}
