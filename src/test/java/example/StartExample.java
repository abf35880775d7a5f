package example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: does the host's part and no more. It starts the stand-in servers and maps
 * the app's hosts to them ({@link StandIns}), launches the manifest's launcher activity the way
 * Android starts it (or the activity named by -Dstart.activity, with string
 * extras from -Dstart.extras=key=value,key=value; device features from -Dstart.features=a,b),
 * follows each activity that the shown one starts, and prints what each screen shows: its visible texts and a screenshot under target/.
 * Run it with: mvn -B test -Dtest=StartExample [-Dstart.activity=... -Dstart.extras=... -Dstart.features=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandIns.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The device features of the run, e.g. -Dstart.features=tran_theme (the system theme service).
        for (String feature : System.getProperty("start.features", "").split(",")) {
            if (!feature.isEmpty()) {
                shadowOf(context.getPackageManager()).setSystemFeature(feature, true);
            }
        }
        Intent intent;
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
            intent = main.setClassName(context, found.get(0).activityInfo.name);
        } else {
            intent = new Intent().setClassName(context, name);
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        int screen = 0;
        while (intent != null && screen < 10) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(3000);
            // A permission request is answered as a user who allows it.
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("  allowed: " + String.join(", ", asked.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                settle(1000);
            }
            show(++screen, activity);
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("  started outside the app: " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** Lets the main looper and the app's background work run for about ms milliseconds. */
    static void settle(long ms) throws InterruptedException {
        for (long waited = 0; waited < ms; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void show(int screen, Activity activity) throws Exception {
        System.out.println("== screen " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        texts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            texts(dialog.getWindow().getDecorView());
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target", "start-" + screen + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file.getPath());
        }
    }

    static void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }
}
