/*
 * Waits for a Firebase Remote Config task and, if it succeeded, starts a fetch. The fetch's
 * completion callback reads three string values by key and passes each one, with the application
 * context, to its own helper's saveConfig. The three keys are read and saved in a fixed order, and
 * none of them depends on another. A failed task stops the chain before any fetch.
 */
package app.config2;

import android.util.Log;

import theme.adslot.AdSlotHelper;
import app.discovery.DiscoveryConfigHelper;
import app.brironex.BriroNexHelper;
import app.util.DebugConfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigListener implements OnCompleteListener<Boolean> {
    @Override
    public void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            // The inner callback never checks its own task's result, so it reads whatever values
            // getString returns once the fetch finishes, whether or not that fetch succeeded.
            FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(new OnCompleteListener() {
                // Stores each remote config value once the follow-up request completes.
                @Override public void onComplete(Task task) {
                    String slotInfo = FirebaseRemoteConfig.getInstance().getString("ssp_adslot_info");
                    // The context is looked up again before each save rather than once, so a null
                    // context skips only that one save and leaves the other keys unaffected.
                    if (FirebaseApp.getInstance().getApplicationContext() != null) {
                        AdSlotHelper.saveConfig(FirebaseApp.getInstance().getApplicationContext(), slotInfo);
                    }
                    if (DebugConfig.debugEnabled) {
                        Log.d("ConfigListener", "get slot config success slot_info=" + slotInfo);
                    }

                    String dimConfig = FirebaseRemoteConfig.getInstance().getString("discovery_config");
                    if (FirebaseApp.getInstance().getApplicationContext() != null) {
                        DiscoveryConfigHelper.saveConfig(FirebaseApp.getInstance().getApplicationContext(), dimConfig );
                    }
                    if (DebugConfig.debugEnabled) {
                        Log.d("ConfigListener", "get dsy config success dsy_config=" + dimConfig );
                    }
                    String mainResConfig = FirebaseRemoteConfig.getInstance().getString("main_rec_config");
                    if (FirebaseApp.getInstance().getApplicationContext() != null) {
                        BriroNexHelper.saveConfig(FirebaseApp.getInstance().getApplicationContext(), mainResConfig );
                    }
                    if (DebugConfig.debugEnabled) {
                        Log.d("ConfigListener", "get dsy config success main_res_config=" + mainResConfig);
                    }

                }
            });
        } else {
            // A failed outer task ends here: nothing is fetched or saved, and the exception is
            // logged only while DebugConfig.debugEnabled is set.
            if (DebugConfig.debugEnabled) {
                Log.e("ConfigListener", "get font config failed. exception:" + task.getException());
            }
        }
    }
}
