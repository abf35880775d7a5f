package app.thread;

import android.content.res.Resources;

import app.resources.ResourceIds;
import app.resources.ThemeManager;

/**
 * Every getter reads the value through ThemeManager's context at call time. That context must be
 * set before the first call, and each resource id must exist, otherwise Resources.getInteger
 * throws NotFoundException.
 */
public abstract class ResourceIntegers {
    public static int getIntegerKappa() {
        return getResources2().getInteger(ResourceIds.integerKappa);
    }

    public static int getIntegerIota() {
        return getResources2().getInteger(ResourceIds.integerIota);
    }

    public static int getIntegerTheta() {
        return getResources2().getInteger(ResourceIds.integerTheta);
    }

    public static int getIntegerZeta() {
        return getResources2().getInteger(ResourceIds.integerZeta);
    }

    public static int getIntegerEta() {
        return getResources2().getInteger(ResourceIds.integerEta);
    }

    public static int getIntegerAlpha() {
        return getResources2().getInteger(ResourceIds.integerAlpha);
    }

    public static int getIntegerBeta() {
        return getResources2().getInteger(ResourceIds.integerBeta);
    }

    public static int getIntegerGamma() {
        return getResources2().getInteger(ResourceIds.integerGamma);
    }

    public static int getIntegerDelta() {
        return getResources2().getInteger(ResourceIds.integerDelta);
    }

    public static int getIntegerEpsilon() {
        return getResources2().getInteger(ResourceIds.integerEpsilon);
    }

    /**
     * Nothing is cached here, so values follow whatever configuration the context currently has.
     */
    private static Resources getResources2() {
        return ThemeManager.getContext().getResources();
    }

}
