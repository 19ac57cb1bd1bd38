/*
 * Wraps a native crypto context that is created from a user key and a hashed device id. The native
 * handle is built in the constructor and shared by the encode and decrypt calls. Those calls are
 * serialized on one lock per instance, and the handle is released when the object is finalized.
 */
package com.ralvavan.dp.connection.utils;

import android.text.TextUtils;
import android.util.Base64;

public class DPConnect
{
	static
	{
		// The library must load before any native method is called; if it fails, an
		// UnsatisfiedLinkError is thrown when the class initializes.
		System.loadLibrary("dpconnect");
	}
	
	private final Object lock = new Object();
	
	private long handle;

	public DPConnect(String publicUserKey, String udidhashed) {
		this.handle = nInitCCCrypto(publicUserKey, udidhashed);
	}

	public String encodeData(String content) {
		synchronized (lock) {
            return nEncodedDataWithString(this.handle, content);
        }
	}

	public String decryptWithDictionary(String data, String dico, String ccToken) {

		// The method returns null without entering native code if any input is null or empty.
		if(TextUtils.isEmpty(data) || TextUtils.isEmpty(dico) || TextUtils.isEmpty(ccToken)) {
			return null;
		}
		
		// Each argument is Base64-decoded without line wrapping, and malformed input throws
		// IllegalArgumentException before the lock is taken.
		byte[] dataB64 = Base64.decode(data, Base64.NO_WRAP);
		byte[] dicoB64 = Base64.decode(dico, Base64.NO_WRAP);
		byte[] ccTokenB64 = Base64.decode(ccToken, Base64.NO_WRAP);

		synchronized (lock) {
            return nStringWithDataDictionary(this.handle, dataB64, dicoB64, ccTokenB64);
		}
		
	}

	public static native String nGetCCKey();
	
	private static native long nInitCCCrypto(String publicUserKey, String udidhashed);

	private static native String nEncodedDataWithString(long handle, String content);
	
	private static native String nStringWithDataDictionary(long handle, byte[] data, byte[] dico, byte[] ccToken);

	private static native void nFreeCCCrypto(long handle);

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // This frees the native context, so the handle must not be used afterwards.
        nFreeCCCrypto(this.handle);
    }
}
