/*
 * Opens the activity with a JSON "message" extra. It checks that the activity has finished by the
 * end of setup, and that the first service it started carries the push action, service_type
 * "message" and the same JSON.
 */
package com.transsion.pushui.activity;

import android.app.Application;
import android.content.Intent;

import com.transsion.push.utils.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push SDK's invisible screen as a push message opens it: the message goes on to the push
 * service, and the screen finishes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {

    @Test
    public void aPushMessageGoesToThePushServiceAndTheScreenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TransparentActivity.class)
                .putExtra("message", "{\"messageId\":42,\"title\":\"New themes\"}");
        // setup runs create, start and resume, so isFinishing being true shows that finish was
        // called within them.
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        // getNextStartedService takes the earliest recorded start, so the forward has to be the
        // first service started.
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(ServiceUtils.ACTION_PUSH_SERVICE, forwarded.getAction());
        assertEquals("message", forwarded.getStringExtra("service_type"));
        assertTrue(forwarded.getStringExtra("message").contains("\"messageId\":42"));
    }
}
