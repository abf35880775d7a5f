/*
 * Binder stub that turns transaction code 1 into signOut and code 2 into revokeAccess. Neither
 * case reads arguments or writes a reply, and any other code returns false.
 */
package auth.signin;

import android.os.Parcel;

public abstract class RevocationServiceStub extends binder.BaseStub implements RevocationService {

	public RevocationServiceStub() {
		super("com.google.android.gms.auth.api.signin.internal.IRevocationService");
	}

	// Maps incoming transaction codes to the service methods.
	@Override
	protected final boolean dispatchTransaction(int key, Parcel p, Parcel parcel_reply, int flags) {
		switch (key) {
			case 1 :
				signOut();
				break;
			case 2 :
				revokeAccess();
				break;
			default :
				return false;
		}
		return true;
	}
}
