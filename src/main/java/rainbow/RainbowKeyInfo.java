package rainbow;

import java.security.Key;

/**
 * Declares no members; subclasses supply everything Key requires.
 */
public abstract class RainbowKeyInfo implements Key {
}
