/*
 * Wraps one AppMeasurement behind the AnalyticsConnector interface as a lazily created,
 * process-wide singleton. getInstance builds it once under a class lock. For the default
 * FirebaseApp, it also subscribes to data-collection changes so they switch measurement on or off
 * on that same instance. The writing methods check their arguments with EventValidator and return
 * silently when a check fails, so rejected input gives the caller no error. The reading methods
 * pass straight through, with conditional properties converted between AppMeasurement's type and
 * ConditionalProperty.
 */
package app.analytics2;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.j_2;
import com.google.android.gms.measurement.internal.r0_2;
import com.google.firebase.FirebaseApp;

import validation.EventValidator;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** {@link AnalyticsConnector} implementation. */
public class AnalyticsConnectorImpl implements AnalyticsConnector {

  /**
   * Volatile so that the unlocked first null check in getInstance sees a fully built object
   * published by another thread.
   */
  private static volatile AnalyticsConnector instance;
  private final AppMeasurement measurement;
  final Map listeners;

  private AnalyticsConnectorImpl(AppMeasurement measurement) {
    Preconditions.checkNotNull(measurement);
    this.measurement = measurement;
    this.listeners = new ConcurrentHashMap();
  }

  /**
   * Returns non-null {@link AnalyticsConnector} instance. Instance will be
   * created if it does not exist yet.
   */
  public static AnalyticsConnector getInstance(
      FirebaseApp firebaseApp, Context context, Subscriber subscriberRegistry) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriberRegistry);
    Preconditions.checkNotNull(context.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          // A capacity of one fits the single flag added below; for a non-default app the bundle
          // stays empty.
          Bundle bundle = new Bundle(1);
          if (firebaseApp.isDefaultApp()) {
            // Runnable::run delivers each change event on the thread that publishes it.
            subscriberRegistry.subscribe(com.google.firebase.DataCollectionDefaultChange.class, Runnable::run, event -> {
              boolean changed = event.getPayload().enabled;
              // The class lock makes an event from another thread wait until instance is set.
              synchronized (AnalyticsConnectorImpl.class) {
                ((AnalyticsConnectorImpl) instance).measurement.setMeasurementEnabled(changed);
              }
            });

            boolean enabled = firebaseApp.isDataCollectionDefaultEnabled();
            bundle.putBoolean("dataCollectionDefaultEnabled", enabled);
          }
          // The bundle, which holds the data-collection flag only for the default app, is passed
          // into the chain that yields the AppMeasurement.
          instance = new AnalyticsConnectorImpl(r0_2.g(context, j_2.a(bundle)).H());
        }
      }
    }
    return instance;
  }

  @Override
  public Map getUserProperties(boolean includeInternalUserProperties) {
    return measurement.getUserProperties(includeInternalUserProperties);
  }

  @Override
  public void setConditionalProperty(ConditionalProperty conditionalUserProperty) {
    if (!EventValidator.isValidConditionalProperty(conditionalUserProperty)) {
      return;
    }

    measurement.setConditionalUserProperty(EventValidator.toUserProperty(conditionalUserProperty));
  }

  @Override
  public void logEvent(String origin, String name, Bundle nonNullParams) {
    // A null bundle becomes an empty one so the validators and logEventInternal never receive
    // null.
    if (nonNullParams == null) {
      nonNullParams = new Bundle();
    }

    // Checks run on the origin, then the parameters, then the whole event; the first failure drops
    // the event with nothing reported to the caller.
    if (!EventValidator.isValidOrigin(origin)) {
      return;
    }
    if (!EventValidator.isValidParams(name, nonNullParams)) {
      return;
    }
    if (!EventValidator.isValidEvent(origin, name, nonNullParams)) {
      return;
    }

    measurement.logEventInternal(origin, name, nonNullParams);
  }

  @Override
  public int getMaxUserProperties(String origin) {
    return measurement.getMaxUserProperties(origin);
  }

  @Override
  public void clearConditionalProperty(String origin, String name,
      Bundle nonNullParams) {
    // A null name skips parameter validation and clears directly; unlike logEvent, a null bundle
    // is passed on unchanged.
    if ((name == null) || EventValidator.isValidParams(name, nonNullParams)) {
      this.measurement.clearConditionalUserProperty(origin, name, nonNullParams);
    }
  }

  @Override
  public List getConditionalProperties(String origin,
      String name) {
    // Each AppMeasurement property is converted with fromUserProperty into a new list in the same
    // order; no matches give an empty list.
    List conditionalUserProperties = new ArrayList();

    List list =
        this.measurement.getConditionalUserProperties(origin, name);

    Iterator iterator = list.iterator();

    while (iterator.hasNext()) {
      AppMeasurement.ConditionalUserProperty conditionalUserProperty =
          (AppMeasurement.ConditionalUserProperty) iterator.next();

      ConditionalProperty conditionalUserPropertyParam =
          EventValidator.fromUserProperty(conditionalUserProperty);

      conditionalUserProperties.add(conditionalUserPropertyParam);
    }
    return conditionalUserProperties;
  }

  @Override
  public void setUserProperty(String origin, String name, Object value) {
    if (!EventValidator.isValidOrigin(origin)) {
      return;
    }
    if (!EventValidator.isValidUserProperty(origin, name)) {
      return;
    }
    // Only the origin and name are validated; the value reaches the measurement call unchecked.
    measurement.g(origin, name, value);
  }
}
