/*
 * Two static helpers. One maps a string to the value at the same position in a parallel array; the
 * other copies an object through Java serialization in memory.
 */
package measurement.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class ObjectUtils {

	// Returns the value at the index of the first matching key, or null if none matches.
	public static String lookupMappedValue(String stringToDetect, String[] stringsToDetect, String[] mappedValues) {
		boolean equals;
		com.google.android.gms.common.internal.Preconditions.checkNotNull(stringsToDetect);
		com.google.android.gms.common.internal.Preconditions.checkNotNull(mappedValues);
		// Only positions present in both arrays are searched. With keys {a, b, c} and values {x,
		// y}, looking up b returns y, but c returns null because index 2 is never reached.
		int min = Math.min(stringsToDetect.length, mappedValues.length);
		for (int i = 0; i < min; i++) {
			String candidate = stringsToDetect[i];
			// A null key matches a null entry, and a null key never matches a non-null one.
			if (stringToDetect == null && candidate == null) {
				equals = true;
			} else {
				equals = stringToDetect == null ? false : stringToDetect.equals(candidate);
			}
			if (equals) {
				return mappedValues[i];
			}
		}
		return null;
	}

	// Copies the object by serializing and deserializing it; returns null on I/O or class errors.
	public static Object deepCopy(Object object) {
		ObjectInputStream objectInputStream = null;
		ObjectOutputStream objectOutputStream;
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			try {
				// Throws an IOException, so the method returns null, when the object or anything
				// it references is not serializable.
				objectOutputStream.writeObject(object);
				objectOutputStream.flush();
				objectInputStream = new ObjectInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
				return objectInputStream.readObject();
			} finally {
				if (objectOutputStream != null) {
					objectOutputStream.close();
				}
				if (objectInputStream != null) {
					objectInputStream.close();
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
