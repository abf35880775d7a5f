/*
 * Parcelable creator that rebuilds a zzag from a SafeParcel-encoded object holding a name, a zzad,
 * an origin string and a long time.
 */
package measurement.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzad;
import com.google.android.gms.measurement.internal.zzag;

public final class EventParcelCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String name = null;
		zzad params = null;
		String origin = null;
		long time = 0;
		// Fields are matched by ID until the header's end position. Unknown IDs are skipped, and
		// absent fields keep null or 0.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 2 :
					name = SafeParcelReader.createString(parcel, header);
					break;
				case 3 :
					params = (zzad) SafeParcelReader.createParcelable(parcel, header, zzad.CREATOR);
					break;
				case 4 :
					origin = SafeParcelReader.createString(parcel, header);
					break;
				case 5 :
					time = SafeParcelReader.readLong(parcel, header);
					break;
				default :
					SafeParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		// For example, a parcel holding only fields 2 and 5 yields a zzag with that name and time,
		// and with null params and origin.
		return new zzag(name, params, origin, time);
	}

	@Override
	public final Object[] newArray(int i) {
		return new zzag[i];
	}
}
