/*
 * Client proxy for the sign-in service. Each call packs the callbacks binder and the options into
 * a parcel and sends it with its own transaction code.
 */
package auth.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInServiceProxy extends binder.BaseProxy {
	SignInServiceProxy(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
	}

	public final void revokeAccess(SignInCallbacks callbacks, GoogleSignInOptions signInOptions) throws RemoteException {
		Parcel data = obtainParcel();
		// The callbacks are written before the options. Only transaction code 103 versus 102 tells
		// the two calls apart on the wire.
		binder.ParcelHelper.writeStrongInterface(data, callbacks);
		binder.ParcelHelper.writeTypedObject(data, signInOptions);
		sendTransaction(103, data);
	}


	public final void signOut(SignInCallbacks callbacks, GoogleSignInOptions signInOptions) throws RemoteException {
		Parcel data = obtainParcel();
		binder.ParcelHelper.writeStrongInterface(data, callbacks);
		binder.ParcelHelper.writeTypedObject(data, signInOptions);
		sendTransaction(102, data);
	}
}
