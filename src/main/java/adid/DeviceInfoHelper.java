package adid;

import android.content.Context;
import android.telephony.TelephonyManager;

import core.AppInitializer;

/**
 * Device identifiers read from the platform's telephony service.
 */
public abstract class DeviceInfoHelper {

    /**
     * The SIM's subscriber id (IMSI), or "" without a context, service or SIM. Without the phone
     * state permission the platform throws SecurityException, which is passed on.
     */
    public static String getSubscriberId() {
        Context context = AppInitializer.getContext();
        TelephonyManager telephony = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = telephony == null ? null : telephony.getSubscriberId();
        return id == null ? "" : id;
    }
}
