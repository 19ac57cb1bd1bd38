/*
 * Converts objects to and from byte arrays with the FST serialization library, using one shared
 * configuration for both directions. A null argument gives a null result. A failed read or write
 * prints its stack trace and also returns null, so callers must treat null as failure.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.zave.ZavePart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

import ioutils.ByteSizeFormat;

public class FastSerializer {

	private static FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();
	static {
		// Registration is part of the shared configuration, so bytes must be read with the same
		// registrations they were written with.
		conf.registerClass(ZavePart.class);
	}

	public static Object fromByteArray(byte[] buffer) {
		return fromByteArray(buffer, Object.class);
	}

	public static byte[] toByteArray(Object object) {
		return toByteArray(object, Object.class);
	}

	public static Object fromByteArray(byte[] buffer, Class clazz) {
		Object res = null;

		if (buffer != null) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
			FSTObjectInput objectInput = conf.getObjectInput(byteArrayInputStream);
			try {
				// Any exception here, including data that does not match clazz, is caught and
				// leaves res null.
				res = objectInput.readObject(clazz);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ByteSizeFormat.closeQuietly(byteArrayInputStream);
			}
		}

		return res;

	}

	public static byte[] toByteArray(Object object, Class clazz) {
		byte[] res = null;

		if (object != null) {

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			FSTObjectOutput objectOutputStream = conf.getObjectOutput(byteArrayOutputStream);
			try {
				objectOutputStream.writeObject(object, clazz);
				// Flushed before toByteArray so buffered output reaches the byte stream; only
				// IOException is caught, so runtime errors propagate to the caller.
				objectOutputStream.flush();
				res = byteArrayOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				ByteSizeFormat.closeQuietly(byteArrayOutputStream);
			}

		}

		return res;

	}
}
