/*
 * Builds the /app/policy/get query from the package name, language and brand, and hands the reply
 * to PrivacyCenterView.openPolicyPage together with the page id it was asked for. While the
 * request runs, a loading dialog shows if the view's context is a BaseActivity.
 */
package privacy;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

import app.base.BaseActivity;
import app.common.res.StringRes;
import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;
import util.AppUtils;
import util.LocaleUtils;

/**
 * Fetches the addresses of the privacy policy, the terms of use and the FAQ (/app/policy/get) and
 * has the privacy centre open the one asked for.
 */
public class PrivacyCenterPresenter {
    public PrivacyCenterView view;

    public void openPage(final String pageId) {
        if (view == null) {
            return;
        }
        Context context = view.getViewContext();
        // Only a BaseActivity context gets the loading dialog; other contexts load without one.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showMessageDialog(context.getString(StringRes.LOADING));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("type", TextUtils.equals(context.getPackageName(), "tech.palm.id") ? "palmId" : "sdk");
        params.put("language", LocaleUtils.getLanguage(context));
        params.put("brand", AppUtils.getBrand());
        new NetClient().getAsync(context, ApiPaths.resolve("/app/policy/get"), params,
                new ApiCallback<PolicyRes>(context, pageId, PolicyRes.class) {
                    @Override
                    public void onSuccess(int code, PolicyRes res, String tag) {
                        if (view == null) {
                            return;
                        }
                        if (view.getViewContext() instanceof BaseActivity) {
                            ((BaseActivity) view.getViewContext()).dismissDialog();
                        }
                        // The dialog is closed even when the reply is null, but then no page
                        // opens.
                        if (res != null) {
                            view.openPolicyPage(res, tag);
                        }
                    }

                    @Override
                    public void onRetry() {
                        openPage(pageId);
                    }
                });
    }
}
