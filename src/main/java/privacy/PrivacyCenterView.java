package privacy;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.PolicyRes;

import mvp.MvpView;

/**
 * The privacy centre as its presenter sees it.
 */
public interface PrivacyCenterView extends MvpView {
    Context getViewContext();

    /** Opens the page of pageId ("policy", "usage" or "faq") from the addresses fetched. */
    void openPolicyPage(PolicyRes policyRes, String pageId);
}
