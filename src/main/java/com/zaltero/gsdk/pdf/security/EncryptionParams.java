package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * General encryption parameters class.
 * Used to set up EncryptionParams by specific encryption type.
 * 
 */
public class EncryptionParams {
	/**
	 * Not encrypted.
	 */
	public static final int CIPHER_NONE = 0;
	/**
	 * RC4 encryption algorithm.
	 */
	public static final int CIPHER_RC4 = 1;
	/**
	 * AES encryption algorithm.
	 */
	public static final int CIPHER_AES = 2;
	
	/**
	 * Null when built through a public constructor. The getters then return null, or -1 for
	 * checkPassword, instead of calling native code.
	 */
	protected PDFDocument document = null;
	
	/**
	 * Set by each subclass constructor (1 to 5). 0 means no encryption type and fails
	 * checkEncryptionParams.
	 */
	protected int type = 0;
	/**
	 * Filter name.
	 */
	protected String filter = null;
	/**
	 * Subordinate filter name.
	 */
	protected String subFilter = null;
	/**
	 * Encryption cipher type.
	 */
	protected int cipher = CIPHER_NONE;
	/**
	 * Encryption cipher key length (in byte).
	 */
	protected int keyLen = -1;
	/**
	 * Whether metadata in PDF document should be encrypted or not.
	 */
	protected boolean encryptMetadata = false;
	
	/**
	 * Returns null for a missing document, type 0 or an unknown type, instead of throwing.
	 */
	protected static EncryptionParams create(PDFDocument document, int type) {
		
		EncryptionParams encryptionParams = null;
		
		if (null == document || 0 == document.getHandle() || 0 == type) {
			return null;
		}

		// 1: password, 2: certificate, 3: Zaltero DRM, 4: custom, 5: MS RMS
		switch (type) {
			case 1:
				encryptionParams = new PasswordEncryptionParams(document);
				break;
			case 2:
				encryptionParams = new CertificateEncryptionParams(document);
				break;
			case 3:
				encryptionParams = new ZalteroDRMEncryptionParams(document);
				break;
			case 4:
				encryptionParams = new CustomEncryptionParams(document);
				break;
			case 5:
				encryptionParams = new RMSEncryptionParams(document);
				break;
			default:
				break;
		}

		return encryptionParams;
	}
	
	/**
	 * Returns 0 if valid, -9 for missing required data, and -16 for an unsupported cipher or key
	 * length. The casts depend on type matching the subclass, which each constructor ensures.
	 */
	protected int checkEncryptionParams() {
		int result = -9;
		switch (getType()) {
		case 1:
			PasswordEncryptionParams passwordParams = (PasswordEncryptionParams)this;
			if (!checkCipher(passwordParams.cipher, passwordParams.keyLen, false)) {
				result = -16;
				break;
			}
			result = 0;
			break;
		case 2:
			CertificateEncryptionParams certParams = (CertificateEncryptionParams)this;
			if (null == certParams.certFilePath || certParams.certFilePath.trim().length()==0) {
				result = -9;
				break;
			}
			result = 0;
			break;
		case 3:
			// Passes only with a non-blank sub-filter and cryption params set. Otherwise result
			// stays at -9.
			ZalteroDRMEncryptionParams zalteroParams = (ZalteroDRMEncryptionParams)this;
			if (null != zalteroParams.subFilter && zalteroParams.subFilter.trim().length()!=0 &&
				null != zalteroParams.cryptionParams) {
				result = 0;
			}
			
			// Cipher NONE keeps the false passed in, so DRM params with cipher NONE give -16.
			if (null != zalteroParams.cryptionParams
					&& !checkCipher(zalteroParams.cryptionParams.cipher, zalteroParams.cryptionParams.keyLen, false)) {
				result = -16;
				break;
			}
			break;
		case 4:
			CustomEncryptionParams custParams = (CustomEncryptionParams)this;
			if (null == custParams.filter || custParams.filter.trim().length()==0){
				result = -9;
				break;
			}
			result = 0;
			break;
		case 5:
			RMSEncryptionParams rmsParams = (RMSEncryptionParams)this;
			// The EUL list may be null. If set, it needs an even length of at least 2, the same
			// rule that setServerEulList enforces.
			if (null == rmsParams.publishLicense || 
				(null != rmsParams.serverEulList && (rmsParams.serverEulList.length < 2 || (rmsParams.serverEulList.length % 2) != 0))) {
				result = -9;
				break;
			}
			result = 0;
			break;
		case 0:
		default:
			result = -9;
			break;
		}
		return result;
	}
	
	/**
	 * Get type of encryption method.
	 *  
	 * @return The encryption method type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get filter name of current encryption.
	 * 
	 * @return Filter name.
	 * @throws PDFException
	 */
	public String getFilter() throws PDFException {
		String filter = null;
		
		if (null == document || 0 == document.getHandle()) {
			return filter;
		}
		
		Integer inErrorCode = new Integer(0);
		filter = Na_getEncryptionFilter(document.getHandle(), inErrorCode);
		// -14 is treated as "nothing found" and gives a null result, not an exception.
		if (0 != inErrorCode && -14 != inErrorCode) {
			throw new PDFException(inErrorCode);
		}

		return filter;
	}

	/**
	 * Get the sub-filter name of current encryption.
	 * 
	 * @return Sub-filter name.
	 * @throws PDFException
	 */
	public String getSubFilter() throws PDFException {
		String subfilter = null;

		if (null == document || 0 == document.getHandle()) {
			return subfilter;
		}
		
		Integer inErrorCode = new Integer(0);
		subfilter = Na_getEncryptionSubFilter(document.getHandle(), inErrorCode);
		if (0 != inErrorCode && -14 != inErrorCode) {
			throw new PDFException(inErrorCode);
		}
		
		return subfilter;
	}

	/**
	 * Get the value of the specified encryption <code>param</code>.
	 * 
	 * @param key - Encryption param name.
	 * @return Param value.
	 * @throws PDFException
	 */
	public String getParam(String key) throws PDFException {
		String value = null;
		
		if (null == document || 0 == document.getHandle()) {
			return value;
		}
		if (null==key || key.trim().length()<1) {
			throw new PDFException(-9);
		}
		Integer inErrorCode = new Integer(0);

		value = Na_getEncryptionParam(document.getHandle(), key, inErrorCode);
		
		if (0 != inErrorCode && -14 != inErrorCode) {
			throw new PDFException(inErrorCode);
		}

		return value;
	}

	/**
	 * Whether metadata in PDF document should be encrypted or not.
	 * 
	 * @param set - <code>true</code> means encrypted, otherwise <code>false</code>.
	 */
	public void setEncryptMetadata(boolean set) {
		this.encryptMetadata = set;
	}
	
	protected native String Na_getEncryptionFilter(long document, Integer errorCode);
	protected native String Na_getEncryptionSubFilter(long document, Integer errorCode);
	protected native String Na_getEncryptionParam(long document, String param, Integer errorCode);
	
	/**
	 * RC4 accepts 5 to 16 byte keys and AES only 16 or 32. For NONE the third argument is returned
	 * unchanged, so callers passing false reject NONE.
	 */
	protected boolean checkCipher(int cipher, int keyLen, boolean result) {
		if (CIPHER_RC4 == cipher){
			if (keyLen < 5 || keyLen > 16) {
				result = false;
			} else {
				result = true;
			}
		} else if (CIPHER_AES == cipher){
			if (keyLen != 16 && keyLen != 32){
				result = false;
			} else {
				result = true;
			}
		} else if (CIPHER_NONE == cipher){
			// the passed-in value is returned unchanged
			return result;
		} else {
			result = false;
		}
		return result;
	}
}
