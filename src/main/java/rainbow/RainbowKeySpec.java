/*
 * Abstract subtype of RainbowKeyBase that declares no members of its own.
 */
package rainbow;

public abstract class RainbowKeySpec extends RainbowKeyBase {
}
