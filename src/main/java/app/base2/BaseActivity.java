/*
 * Base for activities paired with a presenter. onCreate fixes the screen orientation, asks the
 * subclass for a presenter and attaches this activity to it, and onDestroy detaches it. Clicks
 * through onClick reach onSingleClick only when the throttle allows.
 */
package app.base2;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.util.FoldingScreenUtils;
import app.util.ThrottleUtil;

public abstract class BaseActivity<P extends BasePresenter> extends FragmentActivity implements View.OnClickListener {
    protected P presenter;

    /**
     * 用于在 onCreate() 阶段创建 Presenter（由子类决定具体类型）
     */
    protected abstract P createPresenter();

    /**
     * 子类实现：单击业务逻辑
     */
    public abstract void onSingleClick(View view);

    protected void applyOrientation() {
       // Locks the screen to portrait on ordinary devices; on a folding screen the orientation is
       // left unspecified so the system may rotate.
       int orientation = !FoldingScreenUtils.isFoldingScreen(getApplicationContext())? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
       setRequestedOrientation(orientation);
    }


    @Override
    public void onClick(View v) {
        if (ThrottleUtil.isClickIntervalPassed()) {
            onSingleClick(v);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientation();
        presenter = createPresenter();  // 多态：由子类创建绑定 Presenter
        // createPresenter must not return null, or this call and the detach in onDestroy throw.
        presenter.attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
