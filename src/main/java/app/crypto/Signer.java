/*
 * Base for signers that produce a signature string from data and an algorithm.
 */
package app.crypto;

import com.transsion.infra.gateway.core.sercurity.SignAlgorithm;

public abstract class Signer {
    abstract String sign(SignAlgorithm algorithm, String data);
}
