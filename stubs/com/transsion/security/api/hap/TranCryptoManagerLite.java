// Stand-in for the maker's key-store crypto entry (com.transsion.security.api.hap
// TranCryptoManagerLite), kept in the shape its caller uses: b.a(context) answers the process's
// crypto manager. The manager itself is the project's own hap code
// (com.transsion.security.aosp.hap.base), which is not assembled in this build yet, so asking for
// it fails plainly instead of answering a fake.
package com.transsion.security.api.hap;

import android.content.Context;

public final class TranCryptoManagerLite {
    public static final Provider b = new Provider();

    public static final class Provider {
        public Object a(Context context) {
            throw new IllegalStateException("no hap crypto manager in this build");
        }
    }
}
