package app.analytics2;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/** Analytics connector. */
public interface AnalyticsConnector {

  /**
   * Retrieve the current value of all user properties set in your app.
   *
   * @param includeInternalUserProperties true if you'd like to include internal user properties.
   * @return user properties.
   */
  Map getUserProperties(boolean includeInternalUserProperties);

  /**
   * Sets a Conditional User Property.
   *
   * @param conditionalUserProperty to be set.
   */
  void setConditionalProperty(ConditionalProperty conditionalUserProperty);

  /**
   * Log an event.
   *
   * @param origin of this event.
   * @param name of this event.
   * @param bundle for this event.
   */
  void logEvent(String origin, String name, Bundle bundle);

  /**
   * Remove a Conditional User Property that was previously set with {@code
   * setConditionalProperty}.
   *
   * @param origin to be cleared.
   * @param name to be cleared.
   * @param bundle to be cleared.
   */
  void clearConditionalProperty(String origin, String name, Bundle bundle);

  /**
   * Retrieve a List of the Conditional User Properties for the given origin and name.
   *
   * @param origin to retrieve properties.
   * @param name to retrieve properties.
   * @return List of ConditionalUserProperties set by the app.
   */
  List getConditionalProperties(String origin, String name);

  /**
   * Sets user property.
   *
   * @param origin of this property.
   * @param name of this property.
   * @param value of this property.
   */
  void setUserProperty(String origin, String name, Object value);

  /**
   * Get the maximum number of user properties that may be set by this app.
   *
   * @param origin of the app
   * @return maximum number of properties allowed
   */
  int getMaxUserProperties(String origin);

  /** A Conditional User Property. */
  public static class ConditionalProperty {

    /**
     * Plain mutable holder with no checks of its own. The implementation runs it through
     * EventValidator before storing it, and builds new instances from stored properties when
     * listing them.
     */
    public String expiredEventName;

    public Bundle expiredEventParams;

    public String triggeredEventName;

    public Bundle triggeredEventParams;

    /**
     * Unset long fields here stay 0 and unset references stay null. Nothing in this class fills
     * them in, so callers must set every field they rely on.
     */
    public long triggerTimestamp;

    public String appPackageName;

    public long timeToLive;

    public String origin;

    public String name;

    public Object value;

    public long creationTimestamp;
  }
}
