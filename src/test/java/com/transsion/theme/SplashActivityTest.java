/*
 * Drives the launch chain under Robolectric. XThemeMain is built, the intent it starts is replayed
 * into SplashActivity, and launch() polls until the splash starts its next screen. The config the
 * splash fetches is both stored in the "xConfig" preferences and parsed into ConfigUtil's static
 * state, and the tests read back both. StandIns.start() runs in setUp and again in tearDown, so
 * the StandIns.stop() in the offline test is followed by a restart.
 */
package com.transsion.theme;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.transsion.theme.common.XThemeMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.recycler2.PreferenceUtils;
import app.util.ConfigUtil;
import example.StandIns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launcher entry, splash (config from the theme stand-in, cached), then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Set in setUp. It is used for permission grants and for reading the stored config back.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // The user has granted the media permissions the splash asks for before it leaves.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() throws Exception {
        // Restarts it after a test such as offlineSplashUsesCachedConfigAndProceeds has called
        // StandIns.stop().
        StandIns.start();
    }

    /** Runs XThemeMain, then the splash it starts, and returns the intent the splash leaves with. */
    private Intent launch() throws Exception {
        // setup() runs onCreate through onResume. By then main has already started the splash and
        // called finish, which the next three lines check.
        Activity main = Robolectric.buildActivity(XThemeMain.class).setup().get();
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        Intent next = null;
        // Polls in 50 ms steps for up to 15000 ms, which is 300 rounds. The sleep gives background
        // work such as the config fetch real time, and idleFor advances the main looper clock so
        // delayed posts run. The loop stops at the first started intent.
        for (int waited = 0; next == null && waited < 15000; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // If all 300 rounds pass with no started activity, the test fails here with this message.
        assertNotNull("the splash moved on", next);
        assertTrue(splash.isFinishing());
        return next;
    }

    private String cachedConfig() {
        // The default of "" means an unset preference returns an empty string, not null, so
        // contains() below simply returns false.
        return (String) PreferenceUtils.getPreference(app, "xConfig", "configdata", "");
    }

    @Test
    public void launcherChainFetchesConfigAndOpensMain() throws Exception {
        Intent next = launch();
        assertEquals("com.transsion.theme.MainActivity", next.getComponent().getClassName());
        assertTrue(cachedConfig().contains("\"navic\""));
        // The icon URL in the parsed navic config is on the loopback host, so the config came from
        // the local server started in setUp.
        assertTrue(ConfigUtil.getNavicConfig().getIc1().startsWith("http://127.0.0.1:"));
        // FirebaseApp starts with the app; with no Firebase project here the Remote Config fetch
        // fails and RemoteConfigListener takes its failure path.
        MainActivityTest.until(() -> !ShadowLog.getLogsForTag("ConfigListener").isEmpty(), 10000);
        assertTrue(ShadowLog.getLogsForTag("ConfigListener").get(0).msg.startsWith("get font config failed"));
    }

    @Test
    public void offlineSplashUsesCachedConfigAndProceeds() throws Exception {
        // A first launch with the server up fills the preference cache.
        launch();
        String cached = cachedConfig();
        StandIns.stop();
        // An empty config string clears ConfigUtil's in-memory navic config, as the next line
        // shows. The stored preference is left in place.
        ConfigUtil.initConfig(app, "", false);
        assertNull(ConfigUtil.getNavicConfig());
        // With the server down and memory cleared, the splash must still move on, and the navic
        // config is reloaded from the cache.
        Intent next = launch();
        assertEquals("com.transsion.theme.MainActivity", next.getComponent().getClassName());
        // The offline launch leaves the cached text exactly as the online launch wrote it.
        assertEquals(cached, cachedConfig());
        assertNotNull(ConfigUtil.getNavicConfig());
    }

    @Test
    public void configOfAnotherVersionIsIgnored() throws Exception {
        // Fetches the raw checkConfig JSON straight from the host named by the system property,
        // bypassing the app.
        String url = System.getProperty("gslb.theme.example") + "/api/apk/public/checkConfig";
        String json;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            json = response.body().string();
        }
        // The only change is "ver":3 to "ver":2, and that alone makes ConfigUtil reject the
        // config. The unchanged JSON on the second call is accepted.
        ConfigUtil.initConfig(app, json.replace("\"ver\":3", "\"ver\":2"), false);
        assertNull(ConfigUtil.getNavicConfig());
        assertFalse(ConfigUtil.getConfigReady());
        ConfigUtil.initConfig(app, json, false);
        assertNotNull(ConfigUtil.getNavicConfig());
    }
}
