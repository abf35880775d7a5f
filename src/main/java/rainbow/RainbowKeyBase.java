package rainbow;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public abstract class RainbowKeyBase extends AsymmetricKeyParameter {
    /**
     * Every Rainbow key type passes false to AsymmetricKeyParameter; subclasses cannot choose otherwise.
     */
    protected RainbowKeyBase() {
        super(false);
    }
}
