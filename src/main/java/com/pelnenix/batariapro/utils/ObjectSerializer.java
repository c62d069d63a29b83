package com.pelnenix.batariapro.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a serializable object, such as the list of battery timestamps, into a string that fits in
 * SharedPreferences, and back.
 */
public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		// close flushes the bytes the object stream has buffered; calling toByteArray before it
		// could return a shortened result.
		out.close();
		// NO_WRAP keeps the string on one line; deserialize must decode with the same flag.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * A class that cannot be found ends in an IOException, the one error its callers catch.
	 */
	public static Object deserialize(String str) throws IOException {
		try {
			// Malformed Base64 throws IllegalArgumentException, which is not turned into an
			// IOException here.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				// The stream is closed even when readObject throws.
				in.close();
			}
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		}
	}
}
