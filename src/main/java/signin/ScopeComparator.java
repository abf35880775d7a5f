/*
 * Orders Google sign-in Scope objects by the string order of their scope URIs, using one shared
 * stateless instance; an argument of any other type throws ClassCastException.
 */
package signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator {
    public static final ScopeComparator INSTANCE = new ScopeComparator();

    private ScopeComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        Scope scope = (Scope) first;
        Scope other = (Scope) second;
        Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
        // String.compareTo is case-sensitive, and equal URIs compare as 0.
        return scope.getScopeUri().compareTo(other.getScopeUri());
    }
}
