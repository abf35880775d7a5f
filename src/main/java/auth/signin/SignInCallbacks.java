/*
 * Binder interface for receiving sign-in results: a signed-in account with its status, and the
 * sign-out and revoke statuses.
 */
package auth.signin;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface SignInCallbacks extends IInterface {

	void onRevokeResult(Status status);

	void onSignedIn(GoogleSignInAccount googleSignInAccount, Status status);

	void onSignOutResult(Status status);
}
