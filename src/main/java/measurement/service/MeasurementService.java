/*
 * Binder interface of the measurement service. MeasurementServiceStub decodes each incoming
 * transaction into one of these calls, so the parameter order here fixes the order in which the
 * parcel is read. Most calls also carry a zzk argument.
 */
package measurement.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzag;
import com.google.android.gms.measurement.internal.zzfu;
import com.google.android.gms.measurement.internal.zzk;
import com.google.android.gms.measurement.internal.zzo;

import java.util.List;

public interface MeasurementService extends IInterface {
	
	void logEvent(zzag event, zzk app) throws RemoteException;

	void logUserProperty(zzfu property, zzk app) throws RemoteException;

	String getAppInstanceId(zzk app) throws RemoteException;

	/**
	 * Unlike getUserPropertiesForApp, this takes three strings and no zzk, and the stub reads the
	 * strings before the flag.
	 */
	List getUserPropertiesByOrigin(String first, String second, String third, boolean flag) throws RemoteException;

	List getUserPropertiesForApp(String first, String second, boolean flag, zzk app) throws RemoteException;

	List getConditionalUserProperties(String first, String second, zzk app) throws RemoteException;

	List queryConditionalUserProperties(String first, String second, String third) throws RemoteException;

	/**
	 * The stub reads the long first, then the three strings in order.
	 */
	void logEventAtTime(long time, String first, String second, String third) throws RemoteException;

	void removeConditionalUserProperty(zzo conditionalProperty) throws RemoteException;

	void setConditionalUserProperty(zzo conditionalProperty, zzk app) throws RemoteException;

	List getUserProperties(zzk app, boolean flag) throws RemoteException;

	void clearData(zzk app) throws RemoteException;

	void resetAppData(zzk app) throws RemoteException;

	/**
	 * The only method here that does not declare RemoteException; the stub writes its returned
	 * array into the reply.
	 */
	byte[] getEventBytes(zzag event, String first);

	void storeEvent(zzag event, String first, String second) throws RemoteException;

	void registerApp(zzk app) throws RemoteException;
}
