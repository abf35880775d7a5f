package signature;

import android.content.Context;
import android.content.res.Configuration;

import keys.Key;

import util.HashUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A {@link Key} that combines the app version signature with the night bits of {@link
 * android.content.res.Configuration#uiMode}, so that cached results differ between day and
 * night mode.
 */
public final class UiModeSignature implements Key {

  private final int uiMode;
  private final Key key;

  private UiModeSignature(int uiMode, Key key) {
    this.uiMode = uiMode;
    this.key = key;
  }

  /**
   * Returns a new signature initialized with the night bits of the current {@link
   * android.content.res.Configuration#uiMode}.
   *
   * @param context A {@link android.content.Context}.
   */
  public static Key create(Context context) {
    final Key key = AppVersionSignature.obtain(context);
    // Only the night bits are kept, so changing the UI mode type leaves the signature unchanged;
    // only switching between day and night alters it.
    int currentUiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    return new UiModeSignature(currentUiMode, key);
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    key.updateDigest(messageDigest);
    // The mode is added after the version key as four big-endian bytes. Digests match only when
    // both parts match.
    messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof UiModeSignature) {
      UiModeSignature other = (UiModeSignature) o;
      return uiMode == other.uiMode && key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return HashUtil.hash(key, uiMode);
  }
}
