/*
 * Produces a Base64 HMAC of UTF-8 input with a Base64-encoded secret, taking the Mac algorithm
 * name from the SignAlgorithm constant's name.
 */
package app.crypto;

import android.util.Base64;

import com.transsion.infra.gateway.core.sercurity.SignAlgorithm;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.log.ErrorLogger;

public class HmacSigner extends Signer {
    private final String secretKey;

    public HmacSigner(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public String sign(SignAlgorithm algorithm, String input) {
        try {
            Mac mac = Mac.getInstance(algorithm.name());
            mac.init(new SecretKeySpec(Base64.decode(secretKey, Base64.NO_WRAP), algorithm.name()));
            return Base64.encodeToString(mac.doFinal(input.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.INSTANCE.report(e);
            // Any failure, such as an unknown algorithm name or a bad key, is printed and
            // reported, and an empty string is returned instead of an exception.
            return "";
        }
    }
}
