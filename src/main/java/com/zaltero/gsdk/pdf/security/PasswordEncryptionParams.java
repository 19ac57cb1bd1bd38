package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Password encryption parameters class.
 * Used to set up password encryption parameters. 
 * 
 */
public class PasswordEncryptionParams extends EncryptionParams {
	protected long userPermissions = 0;
	protected byte[] userPassword = null;
	protected byte[] ownerPassword = null;

	/**
	 * Type 1 needs a cipher set through setCipher to pass checkEncryptionParams, since the default
	 * CIPHER_NONE fails.
	 */
	protected PasswordEncryptionParams(PDFDocument document) {
		this.document = document;
		this.type = 1;
		this.filter = "Standard";
	}

	/**
	 * An empty Constructor.
	 */
	public PasswordEncryptionParams() {
		this(null);
	}

	/**
	 * Check the specified password.
	 * 
	 * @param password - Password content.
	 * @return The password check result, or -1 if there is no document.
	 * @throws PDFException
	 */
	public int checkPassword(byte[] password) throws PDFException {
		if (null == document || 0 == document.getHandle()) {
			return -1;
		}
		// An empty password is rejected as -9 before any native call.
		if (null == password || password.length == 0) {
			throw new PDFException(-9);
		}

		Integer inResult = new Integer(0);

		int inErrorCode = Na_checkPassword(document.getHandle(), password, inResult);
		if (0 != inErrorCode) {
			throw new PDFException(inErrorCode);
		}

		return (int) inResult;
	}

	/**
	 * Set authorized user permissions.
	 * 
	 * @param permissions - User permissions.
	 */
	public void setUserPermissions(long permissions) {
		this.userPermissions = permissions;
	}

	/**
	 * Set user password with byte array format.
	 * 
	 * @param password - An empty byte array or byte array data.
	 */
	public void setUserPassword(byte[] password) {
		// A null or empty array is ignored and keeps the earlier password. The bytes are copied,
		// so later changes to the caller's array have no effect.
		if (null != password && password.length > 0) {
			userPassword = new byte[password.length];
			System.arraycopy(password, 0, userPassword, 0, password.length);
		}
	}

	/**
	 * Set owner password with byte array format.
	 * 
	 * @param password - An empty byte array or byte array data.
	 */
	public void setOwnerPassword(byte[] password) {
		if (null != password && password.length > 0) {
			ownerPassword = new byte[password.length];
			System.arraycopy(password, 0, ownerPassword, 0, password.length);
		}
	}

	/**
	 * Set encryption algorithm. The cipher can be one of {@link EncryptionParams#CIPHER_RC4 CIPHER_RC4} or {@link EncryptionParams#CIPHER_AES CIPHER_AES}.
	 * 
	 * @param cipher - <code>CIPHER_RC4</code> or <code>CIPHER_AES</code>.
	 * @param keyLen - Key length (in byte). For AES encryption, the length can only be 16 or 32 byte; for RC4 encryption, the length can only be from 5 to 16 byte.
	 * @throws PDFException <br>
	 * 1) cipher unsupported(keyLen is invalid). <br>
	 * 2) cipher unknown.
	 */
	public void setCipher(int cipher, int keyLen) throws PDFException {
		// Both values are stored only after they pass together. For example RC4 with 4 bytes or
		// AES with 24 bytes throws -16 and leaves the old cipher in place.
		if(!checkCipher(cipher, keyLen, false)) {
			throw new PDFException(-16);
		}
		this.cipher = cipher;
		this.keyLen = keyLen;
	}
	
	private native int Na_checkPassword(long document, byte[] password, Integer result);
}
