/*
 * Binder interface with two calls that take no arguments: sign out and revoke access.
 */
package auth.signin;

import android.os.IInterface;

public interface RevocationService extends IInterface {

	void revokeAccess();

	void signOut();
}
