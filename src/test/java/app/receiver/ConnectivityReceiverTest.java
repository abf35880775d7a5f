package app.receiver;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.transsion.push.config.PushRepository;
import com.transsion.push.utils.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connectivity broadcast as the system sends it to the app's receiver: it starts the push
 * SDK's config sync while the push settings allow it, and nothing once the server closed the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    @Test
    public void reconnectingStartsTheConfigSyncUnlessTheServerClosedIt() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ServiceUtils.ACTION_PUSH_SERVICE, sync.getAction());
        assertEquals("sync_config", sync.getStringExtra("service_type"));

        PushRepository.getInstance().putSpValue("app_close_sync_config", true);
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            PushRepository.getInstance().putSpValue("app_close_sync_config", false);
        }
    }
}
