package velbelor;

import android.os.Bundle;

import tracking.TrackEvent;

public abstract class AuthResultReporter {
    /**
     * Same as building the TrackEvent inline; extParams is passed through unchanged as the second
     * params argument.
     */
    public static void sendResult(String eventName, int eventId, Bundle eParams, Bundle extParams) {
        new TrackEvent(eventName, eventId).withParams(eParams, extParams).send();
    }
}
