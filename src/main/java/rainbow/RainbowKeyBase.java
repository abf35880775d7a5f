package rainbow;

import keyparams.KeyBaseParams;

public abstract class RainbowKeyBase extends KeyBaseParams {
    /**
     * Every Rainbow key type passes false to KeyBaseParams; subclasses cannot choose otherwise.
     */
    protected RainbowKeyBase() {
        super(false);
    }
}
