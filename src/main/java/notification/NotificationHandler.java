package notification;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a push notification's click, which reaches the app through the push SDK's transparent
 * screen, to the app's receiver for it (NotificationClickReceiver): a broadcast in this package
 * with the click's action (action_fcm_theme_click and the others) and extras.
 */
public abstract class NotificationHandler {

    public static void handleNotificationClick(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }
        Intent click = new Intent(intent.getAction());
        click.putExtras(intent);
        click.setPackage(context.getPackageName());
        context.sendBroadcast(click);
    }
}
