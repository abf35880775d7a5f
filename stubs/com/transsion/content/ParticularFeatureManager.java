// Stand-in for the maker's device feature lookup (com.transsion.content.ParticularFeatureManager):
// asks the package manager for the system feature, so a machine has none unless a test sets one.
package com.transsion.content;

import android.content.Context;

public class ParticularFeatureManager {
    private final Context context;

    private ParticularFeatureManager(Context context) {
        this.context = context;
    }

    public static ParticularFeatureManager get(Context context) {
        return new ParticularFeatureManager(context.getApplicationContext());
    }

    public boolean hasFeature(String name) {
        return context.getPackageManager().hasSystemFeature(name);
    }
}
