package signature;

import util.Preconditions;

import keys.Key;

import java.security.MessageDigest;

/**
 * A {@link Key} that wraps an object. The object's {@link Object#toString()} is used for the
 * digest, so it should be consistent.
 */
public final class ObjectKey implements Key {
  private final Object object;

  public ObjectKey(Object object) {
    this.object = Preconditions.checkNotNull(object);
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    // The digest depends on toString(), while equals and hashCode use the wrapped object's own
    // methods. Equal objects therefore need equal strings to produce equal digests.
    messageDigest.update(object.toString().getBytes(CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{" + "object=" + object + '}';
  }
}
