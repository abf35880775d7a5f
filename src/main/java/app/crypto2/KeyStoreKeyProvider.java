/*
 * Creates and checks the RSA key pair that the Android Keystore holds under the alias "crypto",
 * through one lazily created shared instance. ensureKeyPair first asks hasKeyPair whether a
 * private-key entry exists under that alias. It generates a new pair only when none does, so
 * repeated calls keep the stored keys. Both methods hold the instance's lock, so the check and the
 * generation it guards run as one step. Any failure is swallowed and reported as false.
 */
package app.crypto2;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

public class KeyStoreKeyProvider {

    private KeyStoreKeyProvider() {
    }

    /**
     * The instance is built when SingletonHolder is first loaded, and class initialization makes
     * that happen once.
     */
    public synchronized static KeyStoreKeyProvider getInstance() {
        return SingletonHolder.instance;
    }

    private boolean hasKeyPair() {
        synchronized (this) {
            try {
                final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The keystore must be loaded before any lookup; the Android provider takes no
                // input stream, hence null.
                keyStore.load(null);
                // A missing alias, an entry of another kind, or any exception during the lookup
                // all count as "no pair".
                return keyStore.getEntry("crypto", null) instanceof KeyStore.PrivateKeyEntry;
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    public synchronized boolean ensureKeyPair(Context context) {
        if (hasKeyPair()) {
            return true;
        }

        final Calendar startDate = new GregorianCalendar();
        final Calendar endDate = new GregorianCalendar();
        // The certificate is valid from creation until 100 years later; a pair made in year N
        // expires in year N+100.
        endDate.add(Calendar.YEAR, 100);

        try {
            KeyPairGenerator keyPairGenerator;
            keyPairGenerator =
                    KeyPairGenerator.getInstance(
                            "RSA",
                            "AndroidKeyStore");

            // The key is allowed for both directions because KeystoreRsaCipher encrypts with the
            // public half and decrypts with the private half under this alias.
            KeyGenParameterSpec.Builder builder =
                    new KeyGenParameterSpec.Builder(
                            "crypto",
                            KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT);

            // The keystore refuses paddings that were not authorised at generation, so PKCS#1 here
            // must match the "RSA/ECB/PKCS1Padding" transformation the ciphers request.
            builder
                    .setCertificateSubject(
                            new X500Principal("CN=crypto"))
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setCertificateSerialNumber(BigInteger.valueOf(1337))
                    .setCertificateNotBefore(startDate.getTime())
                    .setCertificateNotAfter(endDate.getTime());

            keyPairGenerator.initialize(builder.build());
            // The returned pair is not kept; generation stores it in the keystore, and readers
            // fetch it again by alias.
            keyPairGenerator.generateKeyPair();

            return true;
        } catch (Exception ignore) {
        }
        return false;
    }

    private static abstract class SingletonHolder {
        private static final KeyStoreKeyProvider instance = new KeyStoreKeyProvider();
    }
}
