// Stand-in for the maker's Athena analytics event payload (com.transsion.athena.data.TrackData):
// named parameter bundles collected for one event.
package com.transsion.athena.data;

import android.os.Bundle;

public class TrackData {
    private final Bundle bundles = new Bundle();

    /** Adds a parameter bundle under its name ("eparam", "ext"). */
    public TrackData add(String name, Bundle bundle) {
        bundles.putBundle(name, bundle);
        return this;
    }

    public Bundle toBundle() {
        return new Bundle(bundles);
    }
}
