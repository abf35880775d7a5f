/*
 * Server side of the revocation binder. Each incoming call first rejects any caller whose UID
 * fails the Play services check, then acts on this context. One call clears the ThemeBitmaps
 * instance. The other signs out or revokes access through a sign-in client built from saved
 * options.
 */
package auth.signin;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class RevocationServiceImpl extends RevocationServiceStub {
	private final Context context;

	public RevocationServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * Throws SecurityException naming the calling UID when the check fails, so neither service
	 * method goes on for other callers.
	 */
	private final void enforcePlayServicesCaller() {
		if (!common.ActivityResultDispatcher.isGooglePlayServicesUid(this.context, Binder.getCallingUid())) {
			int callingUid = Binder.getCallingUid();
			throw new SecurityException(new StringBuilder(52).append("Calling UID ").append(callingUid).append(" is not Google Play services.").toString());
		}
	}

	@Override
	public final void revokeAccess() {
		enforcePlayServicesCaller();
		ThemeBitmaps.getInstance(this.context).clear();
	}

	@Override
	public final void signOut() {
		enforcePlayServicesCaller();
		SignInStorage storage = SignInStorage.getInstance(this.context);
		GoogleSignInAccount account = storage.getSavedAccount();
		// The default options stay in use unless a saved account exists; in that case the saved
		// options replace them, and the client below revokes instead of signing out.
		GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
		if (account != null) {
			googleSignInOptions = storage.getSavedOptions();
		}
		com.google.android.gms.auth.api.signin.GoogleSignInClient client = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this.context, googleSignInOptions);
		if (account != null) {
			client.revokeAccess();
		} else {
			client.signOut();
		}
	}
}
