package com.transsion.theme.mine.resource;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.transsion.theme.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertEquals;

/**
 * My always-on displays, opened from the mine tab: with no system theme service on the device
 * nothing is installed, and the screen shows its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalResListActivityTest {

    @Test
    public void withoutTheSystemThemeServiceTheListIsEmpty() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocalResListActivity.class).putExtra("rescource_type", 4);
        LocalResListActivity activity = Robolectric.buildActivity(LocalResListActivity.class, intent).setup().get();
        Screen.settle(2000);
        assertEquals(List.of("Always-on display", "Nothing installed yet"), Screen.texts(activity.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_res_empty).getVisibility());
    }
}
