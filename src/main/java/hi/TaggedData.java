/*
 * Base for tagged key parameters: passes the public or private flag to AsymmetricKeyParameter and
 * keeps a final tag string.
 */
package hi;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public abstract class TaggedData extends AsymmetricKeyParameter {
    private final String tag;
    protected TaggedData(boolean isPublic, String tag) {
        super(isPublic);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
