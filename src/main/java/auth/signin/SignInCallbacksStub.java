/*
 * Binder stub that delivers sign-in results. Codes 101, 102 and 103 unpack an account and a
 * status, or a status alone, and call onSignedIn, onSignOutResult or onRevokeResult.
 */
package auth.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends binder.BaseStub implements SignInCallbacks {

	public SignInCallbacksStub() {
		super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
	}

	// Maps incoming transaction codes to the callback methods.
	@Override
	protected final boolean dispatchTransaction(int key, Parcel p, Parcel parcel_reply, int flags) {
		GoogleSignInAccount account;
		Status status;
		switch (key) {
			case 101 :
				// The account is read before the status, so the sender must write them in that
				// order.
				account = (GoogleSignInAccount) binder.ParcelHelper.createTypedObject(p, GoogleSignInAccount.CREATOR);
				status = (Status) binder.ParcelHelper.createTypedObject(p, Status.CREATOR);
				binder.ParcelHelper.enforceNoDataAvail(p);
				onSignedIn(account, status);
				break;
			case 102 :
				status = (Status) binder.ParcelHelper.createTypedObject(p, Status.CREATOR);
				binder.ParcelHelper.enforceNoDataAvail(p);
				onSignOutResult(status);
				break;
			case 103 :
				status = (Status) binder.ParcelHelper.createTypedObject(p, Status.CREATOR);
				binder.ParcelHelper.enforceNoDataAvail(p);
				onRevokeResult(status);
				break;
			default :
				return false;
		}
		// Reached only for handled codes; an unknown code has already returned false without
		// touching the reply.
		parcel_reply.writeNoException();
		return true;
	}
}
