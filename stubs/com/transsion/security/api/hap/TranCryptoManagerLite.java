// Stand-in for the maker's key-store crypto entry (com.transsion.security.api.hap
// TranCryptoManagerLite), kept in the shape its caller uses: b.a(context) answers the process's
// crypto manager. That manager is the project's own hap code: TranHapCryptoManagerV2Impl, its keys
// kept by TranHapKeyStoreLite in the encrypted store TranCipherStore over TranStorePrefs. What the
// SDK hands in besides is plain here: the caller checks pass, since this app is the only caller,
// and the key usage it reports is kept in memory.
package com.transsion.security.api.hap;

import android.content.Context;

import com.transsion.security.aosp.hap.base.auth.impl.TranHapKeyStoreLite;
import com.transsion.security.aosp.hap.base.impl.TranHapCryptoManagerV2Impl;
import com.transsion.security.aosp.hap.base.interstore.InterStoreApi;
import com.transsion.security.aosp.hap.base.interstore.TranCipherStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import crypto.tags.ImportTagSource;
import hyperion.interstore.impl.TranStorePrefs;
import support.AuthStatus;
import support.UsageStore;

public final class TranCryptoManagerLite {
    public static final Provider b = new Provider();

    public static final class Provider implements AuthStatus, UsageStore {
        private Object manager;
        private final List<String> used = new ArrayList<>();

        public synchronized Object a(Context context) {
            if (manager == null) {
                Context app = context.getApplicationContext();
                InterStoreApi store = new TranCipherStore(TranStorePrefs.Companion.getInstance(app, "tran_hap_store"));
                manager = new TranHapCryptoManagerV2Impl(app, this, this, store,
                        new TranHapKeyStoreLite(store), ImportTagSource.INSTANCE);
            }
            return manager;
        }

        @Override
        public void check() {
        }

        @Override
        public void checkAuthorized() {
        }

        @Override
        public void checkPersistAuthorized() {
        }

        @Override
        public void updatePersistKeys(List<String> keys) {
        }

        @Override
        public synchronized void record(String alias) {
            used.add(alias);
        }

        @Override
        public synchronized void recordUsage(String[] names, String[] strings, String[] persistStrings, byte[][] bytes) {
            used.addAll(Arrays.asList(names));
        }
    }
}
