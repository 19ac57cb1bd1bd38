package com.zaltero.gsdk.utils.codec;

import com.zaltero.gsdk.PDFException;

/**
 * <p>
 * <code>Base64</code> class encodes and decodes byte buffers through native code.
 */
public class Base64 {

	/**
	 * <p>
	 * Encode a buffer.
	 * 
	 * @param buffer
	 *            The buffer to encode.
	 * @return the encoded data.
	 * @throws PDFException
	 *             if the buffer is null or empty, or encoding failed.
	 */
	public static byte[] encode(byte[] buffer) throws PDFException {
		// Null and empty input both fail with -9 without calling native code.
		if ( buffer == null || buffer.length == 0)
		{
			throw new PDFException(-9);
		}
		
		// Starts as -1 so that an untouched error code counts as failure; the native side writes 0
		// on success.
		Integer errCode = new Integer( -1 );
		byte[] data = Na_encodeFromBuffer(buffer, errCode);
		 if( errCode.intValue() != 0 )
			 throw new PDFException( errCode );
		
		return data;
	}
	
	/**
	 * <p> Decode a buffer.
	 * 
	 * @param buffer
	 *            The buffer to decode.
	 * @return the decoded data.
	 * @throws PDFException
	 *             if the buffer is null or empty, or decoding failed.
	 */
	public static byte[] decode(byte[] buffer) throws PDFException{
		if( buffer == null || buffer.length == 0 )
		{
			throw new PDFException(-9);
		}
		
		// Starts at -1 for the same reason as in encode: only an explicit 0 from native code
		// counts as success.
		Integer errCode = new Integer(-1);
		byte[] data = Na_decodeToBuffer( buffer, errCode );
		if( errCode.intValue() != 0 )
			 throw new PDFException( errCode );
		return data;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// native methods.
	
	/**
	 * Encode a buffer.
	 * 
	 * @param buffer
	 *            A buffer to encode.
	 * @param errCode
	 *            The result of encoding, see e*Err* constant.
	 */
	protected static native byte[] Na_encodeFromBuffer(byte[] buffer, Integer errCode);
	
	/**
	 * Decode a buffer.
	 * 
	 * @param buffer
	 *            The buffer to decode.
	 * @param errCode
	 *            The result of decode, see e*Err* constant.
	 */
	protected static native byte[] Na_decodeToBuffer(byte[] buffer, Integer errCode);
}
