/*
 * Checks that XNManager.init leaves a stored account config whose public key matches the one the
 * StandIns account server holds for that config's key id. No config may exist beforehand. After
 * init the test polls up to 60 rounds, each sleeping 50 ms and advancing the main looper 50 ms, so
 * about 3 s in all, until hasConfig turns true.
 */
package com.transsion.xuanniao.account.api;

import android.content.Context;
import android.os.Looper;

import com.transsion.palmsdk.account.XNManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import account.AccountManager;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's init registers this install's key with the account server.
 */
@RunWith(RobolectricTestRunner.class)
public class PalmInitializeTest {

    @Test
    public void initRegistersTheKey() throws Exception {
        StandIns.start();
        Context app = RuntimeEnvironment.getApplication();
        StandIns.onWifi();
        AccountManager manager = AccountManager.getInstance();
        assertFalse(manager.hasConfig(app));

        XNManager.getInstance().init(app, "carrier", 0);
        for (int i = 0; i < 60 && !manager.hasConfig(app); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(manager.hasConfig(app));
        assertEquals(manager.getPublicKey(app), StandIns.account.deviceKey(manager.getKeyId(app)));
    }
}
