package signature;

import java.security.MessageDigest;

import keys.Key;

/**
 * A {@link Key} that is an empty signature that performs no updates.
 */
public final class EmptySignature implements Key {
  private static final EmptySignature INSTANCE = new EmptySignature();

  @SuppressWarnings("WeakerAccess")
  private EmptySignature() { }

  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  /**
   * Contributes no bytes, so the digest is the same as if this signature were absent.
   */
  @Override
  public void updateDigest(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
