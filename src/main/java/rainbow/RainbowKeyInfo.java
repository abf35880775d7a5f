package rainbow;

import keyinfo.KeyInfoProvider;

/**
 * Declares no members; subclasses supply everything KeyInfoProvider requires.
 */
public abstract class RainbowKeyInfo implements KeyInfoProvider {
}
