/*
 * Collects optional parameter bundles for one named analytics event, then sends them with the
 * event's numeric value to the Tracker instance chosen by that value.
 */
package tracking;

import android.os.Bundle;

import com.transsion.athena.data.TrackData;
import com.transsion.ga.Tracker;

@SuppressWarnings({"WeakerAccess"})
public class TrackEvent {
    private String eventName;
    private final TrackData trackData;
    private long value;

    public TrackEvent(String eventName, int value) {
        this.value = value;
        this.eventName = eventName;
        trackData = new TrackData();
    }

    private void addBundle(String bundleID, Bundle bundle) {
        if (bundle != null) {
            trackData.add(bundleID, bundle);
        }
    }

    public void send() {
        Tracker.getInstance(value).track(eventName, trackData, value);
    }

    // Null bundles are skipped. Returns this, so the call can be chained before send().
    public TrackEvent withParams(Bundle eParams, Bundle extParams) {
        addBundle("eparam", eParams);
        addBundle("ext", extParams);
        return this;
    }
}
