/*
 * Writes the request's client id under appIdKey and the given version string under versionKey into
 * the bundle, replacing any earlier values.
 */
package velbelor;

import android.os.Bundle;

import com.transsion.palmsdk.data.PalmAuthRequest;

public abstract class AuthBundleHelper {
    public static void putAppInfo(PalmAuthRequest velbeLorRequest, Bundle bundle, String appIdKey, String versionKey, String version) {
        bundle.putString(appIdKey, velbeLorRequest.getAuthParam().getClientId());
        bundle.putString(versionKey, version);
    }
}
