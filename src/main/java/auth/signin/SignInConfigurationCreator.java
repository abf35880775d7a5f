/*
 * Parcelable creator that rebuilds a SignInConfiguration from a SafeParcel-encoded object.
 */
package auth.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInConfigurationCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		// The header gives the end position, and fields are read by ID until that point, in any
		// order.
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String name = null;
		GoogleSignInOptions googleSignInOptions = null;
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 2 :
					name = SafeParcelReader.createString(parcel, header);
					break;
				case 5 :
					googleSignInOptions = SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
					break;
				// Unknown field IDs are skipped rather than rejected. A field that never appears
				// leaves its value null.
				default :
					SafeParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		// Throws if reading stopped anywhere other than the end position given by the header.
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new SignInConfiguration(name, googleSignInOptions);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SignInConfiguration[size];
	}
}
