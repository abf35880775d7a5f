package broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tells this app's receivers that the account changed. The extras say what changed ("notify",
 * "is_login"); null sends none.
 */
public abstract class Broadcaster {
    /**
     * Flags of the last broadcast; none are defined, so it stays 0.
     */
    public static int flag;

    public static void send(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, Bundle extras) {
        send(context, action, extras);
    }

    public static void notifyChange(Context context, String action, Bundle extras) {
        send(context, action, extras);
    }
}
