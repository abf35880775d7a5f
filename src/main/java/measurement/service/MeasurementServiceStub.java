/*
 * Server-side binder stub for the measurement service. d reads each call's arguments from the
 * incoming parcel in parameter order, invokes the matching interface method and writes the reply.
 * Void calls write only the no-exception header. Calls with results append a typed list, a string
 * or a byte array after that header.
 */
package measurement.service;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.b0_2;
import com.google.android.gms.internal.measurement.i0_2;
import com.google.android.gms.measurement.internal.zzag;
import com.google.android.gms.measurement.internal.zzfu;
import com.google.android.gms.measurement.internal.zzk;
import com.google.android.gms.measurement.internal.zzo;

import java.util.List;

public abstract class MeasurementServiceStub extends b0_2 implements MeasurementService {

	public MeasurementServiceStub() {
		super("com.google.android.gms.measurement.internal.IMeasurementService");
	}

	// Maps incoming transaction codes to the service methods and writes their replies.
	@Override
	protected final boolean d(int key, Parcel p, Parcel parcel_reply, int flags) throws RemoteException {
		// Codes 3 and 8, like any other code not listed, reach the default branch and return
		// false, leaving the reply untouched.
		switch (key) {
			case 1 :
				// Java evaluates arguments left to right, so the event is read before the app;
				// swapping the two casts would change what the parcel must contain.
				logEvent((zzag) i0_2.b(p, zzag.CREATOR), (zzk) i0_2.b(p, zzk.CREATOR));
				// Skipped if logEvent throws, because the exception leaves d before any reply is
				// written.
				parcel_reply.writeNoException();
				break;
			case 2 :
				logUserProperty((zzfu) i0_2.b(p, zzfu.CREATOR), (zzk) i0_2.b(p, zzk.CREATOR));
				parcel_reply.writeNoException();
				break;
			case 4 :
				clearData((zzk) i0_2.b(p, zzk.CREATOR));
				parcel_reply.writeNoException();
				break;
			case 5 :
				storeEvent((zzag) i0_2.b(p, zzag.CREATOR), p.readString(), p.readString());
				parcel_reply.writeNoException();
				break;
			case 6 :
				registerApp((zzk) i0_2.b(p, zzk.CREATOR));
				parcel_reply.writeNoException();
				break;
			case 7 :
				// The result is written after the no-exception header, which the caller reads
				// first.
				List userProperties = getUserProperties((zzk) i0_2.b(p, zzk.CREATOR), i0_2.d(p));
				parcel_reply.writeNoException();
				parcel_reply.writeTypedList(userProperties);
				break;
			case 9 :
				// The array is written as returned; Parcel.writeByteArray also accepts null.
				byte[] eventBytes = getEventBytes((zzag) i0_2.b(p, zzag.CREATOR), p.readString());
				parcel_reply.writeNoException();
				parcel_reply.writeByteArray(eventBytes);
				break;
			case 10 :
				logEventAtTime(p.readLong(), p.readString(), p.readString(), p.readString());
				parcel_reply.writeNoException();
				break;
			case 11 :
				String appInstanceId = getAppInstanceId((zzk) i0_2.b(p, zzk.CREATOR));
				parcel_reply.writeNoException();
				parcel_reply.writeString(appInstanceId);
				break;
			case 12 :
				setConditionalUserProperty((zzo) i0_2.b(p, zzo.CREATOR), (zzk) i0_2.b(p, zzk.CREATOR));
				parcel_reply.writeNoException();
				break;
			case 13 :
				removeConditionalUserProperty((zzo) i0_2.b(p, zzo.CREATOR));
				parcel_reply.writeNoException();
				break;
			case 14 :
				// The two strings are read before the flag and the app, matching the parameter
				// order of getUserPropertiesForApp.
				List userPropertiesForApp = getUserPropertiesForApp(p.readString(), p.readString(), i0_2.d(p), (zzk) i0_2.b(p, zzk.CREATOR));
				parcel_reply.writeNoException();
				parcel_reply.writeTypedList(userPropertiesForApp);
				break;
			case 15 :
				// Here the flag follows three strings, unlike code 14, where it sits between the
				// strings and the app.
				List userPropertiesByOrigin = getUserPropertiesByOrigin(p.readString(), p.readString(), p.readString(), i0_2.d(p));
				parcel_reply.writeNoException();
				parcel_reply.writeTypedList(userPropertiesByOrigin);
				break;
			case 16 :
				List conditionalUserProperties = getConditionalUserProperties(p.readString(), p.readString(), (zzk) i0_2.b(p, zzk.CREATOR));
				parcel_reply.writeNoException();
				parcel_reply.writeTypedList(conditionalUserProperties);
				break;
			case 17 :
				List queryConditionalUserProperties = queryConditionalUserProperties(p.readString(), p.readString(), p.readString());
				parcel_reply.writeNoException();
				parcel_reply.writeTypedList(queryConditionalUserProperties);
				break;
			case 18 :
				resetAppData((zzk) i0_2.b(p, zzk.CREATOR));
				parcel_reply.writeNoException();
				break;
			default :
				return false;
		}
		return true;
	}
}
