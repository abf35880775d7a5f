package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import keys.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A cache key that uses the version code from an application's {@link
 * android.content.pm.PackageInfo}, or if unavailable a random {@link java.util.UUID}.
 *
 * <p> This key causes the cache to be invalidated and cache entries to be reloaded after upgrades.
 * </p>
 */
public abstract class AppVersionSignature {
  /**
   * Holds one key per package name for the life of the process.
   */
  private static final ConcurrentMap<String, Key> cache = new ConcurrentHashMap<>();

  private static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
      return null;
    }
  }

  @SuppressWarnings("deprecation")
  private static String getVersion(PackageInfo packageInfo) {
    // Without package info, a random UUID is used. Because obtain caches it, the UUID stays fixed
    // within the process but differs on every launch.
    return (packageInfo != null) ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
  }

  public static Key obtain(Context context) {
    String packageName = context.getPackageName();
    Key result = cache.get(packageName);
    if (result == null) {
      result = create(context);
      // If two threads both missed the cache, putIfAbsent keeps the first stored key, and the
      // other thread returns that key instead of its own.
      Key currentResult = cache.putIfAbsent(packageName, result);
      if (currentResult != null) {
        result = currentResult;
      }
    }
    return result;
  }

  private static Key create(Context context) {
    PackageInfo packageInfo = getPackageInfo(context);

    String version = getVersion(packageInfo);
    return new ObjectKey(version);
  }
}
