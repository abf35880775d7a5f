package example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a test reads off a screen: lets background work finish, then collects the shown texts. */
public final class Screen {
    private Screen() {
    }

    /** Lets the main looper and the app's background work run for about ms milliseconds. */
    public static void settle(long ms) throws InterruptedException {
        StartExample.settle(ms);
    }

    /**
     * Starts the one activity that the package manager resolves the link (an implicit intent, as
     * the app or another program sends it) to, as Android does, and returns it.
     */
    public static Activity open(Intent link) throws Exception {
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, targets.size());
        String name = targets.get(0).activityInfo.name;
        Intent intent = new Intent(link).setClassName(targets.get(0).activityInfo.packageName, name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** The shown row of the list whose text view titleId bears this name. */
    public static View row(ViewGroup list, int titleId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(titleId);
            if (title != null && name.contentEquals(title.getText())) {
                return child;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    /** The texts of the shown text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
