package adid;

/**
 * The advertising id last read on this device, sent with the account config requests; "" until
 * one is read.
 */
public abstract class AdIdHelper {
    public static volatile String gaid = "";

    public static String getGaid() {
        return gaid;
    }
}
