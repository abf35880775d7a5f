package velbelor;

import android.os.Bundle;

import tracking.TrackEvent;

public abstract class AuthResultReporter {
    /**
     * Same as building the TrackEvent inline; bundle2 is passed through unchanged as the second
     * params argument.
     */
    public static void sendResult(String eventName, int eventId, Bundle bundle, Bundle bundle2) {
        new TrackEvent(eventName, eventId).withParams(bundle, bundle2).send();
    }
}
