/*
 * Holds elliptic-curve agreement parameters: a curve, a domain point, two big integers and a seed.
 * Only the curve and the domain have getters, and only they take part in equals and hashCode.
 */
package crypto.spec;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class KeyAgreementParameterSpec implements AlgorithmParameterSpec {
    private ECCurve curve;
    private ECPoint domain;
    private BigInteger g;
    private BigInteger p;
    private byte[] seed;

    public KeyAgreementParameterSpec(ECCurve curve, ECPoint domain, BigInteger p, BigInteger g, byte[] seed) {
        this.curve = curve;
        // The domain is stored in normalized form, so getters, equals and hashCode all see it.
        // domain must not be null.
        this.domain = domain.normalize();
        this.p = p;
        this.g = g;
        this.seed = seed;
    }

    public ECCurve getCurve() {
        return this.curve;
    }

    public ECPoint getDomain() {
        return this.domain;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyAgreementParameterSpec)) {
            return false;
        }
        KeyAgreementParameterSpec other = (KeyAgreementParameterSpec) obj;
        // Specs that differ only in p, g or seed compare equal; a null or unrelated object fails
        // the instanceof test above.
        if (!getCurve().equals(other.getCurve()) || !getDomain().equals(other.getDomain())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal specs hash alike.
        return getCurve().hashCode() ^ getDomain().hashCode();
    }
}
