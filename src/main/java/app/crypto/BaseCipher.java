package app.crypto;

import android.util.Base64;

/**
 * Base of the RSA ciphers: keys come as Base64 text.
 */
public abstract class BaseCipher {

    protected static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
