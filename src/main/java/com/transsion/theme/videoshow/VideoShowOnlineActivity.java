/*
 * Hosts a video list fragment in a single container and logs lifecycle steps. onCreate adds a
 * VideoListFragment tagged "video_show" only when the fragment manager does not already hold one,
 * as after recreation; otherwise it shows the existing fragment. onStart reports a discovery video
 * view to analytics each time the screen becomes visible.
 */
package com.transsion.theme.videoshow;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsReporter;
import app.recycler2.BaseThemeFragmentActivity;
import app.resources.IdRes;
import app.resources.LayoutRes;
import video.VideoListFragment;

public class VideoShowOnlineActivity extends BaseThemeFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VideoShowOnlineActivity", "onCreate: start");
        setContentView(LayoutRes.videoShowOnlineActivity);
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // After recreation the fragment manager restores the tagged fragment itself, so adding a
        // new one would place two lists in the container.
        Fragment videoFragment = manager.findFragmentByTag("video_show");
        if (videoFragment == null) {
            VideoListFragment videoListFragment = VideoListFragment.newInstance("video_show");
            transaction.add(IdRes.fragmentContainer, videoListFragment, "video_show");
        } else {
            transaction.show(videoFragment);
        }
        // The transaction is committed in every case, showing the existing fragment or adding the
        // new one.
        transaction.commit();
        Log.d("VideoShowOnlineActivity", "onCreate: end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VideoShowOnlineActivity", "onDestroy: -----");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("VideoShowOnlineActivity", "onPause: -----");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, so one visit can log several
        // times.
        AnalyticsReporter.instance.logDiscoveryVideoShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("VideoShowOnlineActivity", "onResume: ---");
    }
}
