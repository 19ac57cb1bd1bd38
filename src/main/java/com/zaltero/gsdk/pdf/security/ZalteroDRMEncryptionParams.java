package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

import java.util.HashMap;

/**
 * Zaltero DRM encryption parameters class.
 * Used to set up ZalteroDRM encryption parameters.
 * 
 */
public class ZalteroDRMEncryptionParams extends EncryptionParams {
	protected ZalteroDRMHandler.CryptionParams cryptionParams = null;
	protected HashMap<String, String> drmParamMap = null;
	
	protected ZalteroDRMEncryptionParams(PDFDocument document) {
		this.document = document;
		this.type = 3;
		// Type 3 is validated in checkEncryptionParams using subFilter and cryptionParams, not
		// this filter.
		this.filter = "ZalteroDRM";
	}

	/**
	 * An empty Constructor.
	 */
	public ZalteroDRMEncryptionParams() {
		this(null);
	}

	/**
	 * Check ZalteroDRM encryption parameters.
	 * 
	 * @return <code>true</code> verify successfully, otherwise <code>false</code>.
	 * @throws PDFException
	 */
	public boolean verifyDRMParams() throws PDFException {
		boolean verified = false;

		if (null == document || 0 == document.getHandle()) {
			return verified;
		}

		Boolean isVerify = new Boolean(false);
		// The verdict comes back through the boxed Boolean. A nonzero return code throws instead.
		int inErrorCode = Na_verifyZalteroDRMEncryptionParams(document.getHandle(), isVerify);
		if (0 != inErrorCode) {
			throw new PDFException(inErrorCode);
		}
		verified = isVerify;

		return verified;
	}

	/**
	 * Get DRM related parameters. 
	 * 
     * @param key - Param name.
     * @return Param value.
	 * @throws PDFException
	 */
	public String getDRMParam(String key) throws PDFException {
		String value = null;

		if (null == document || 0 == document.getHandle()) {
			return value;
		}
		if (null == key || key.trim().length() == 0) {
			throw new PDFException(-9);
		}
		Integer inErrorCode = new Integer(0);

		value = Na_getZalteroDRMEncryptionParamValue(document.getHandle(), key, inErrorCode);
		// Unlike EncryptionParams.getParam, -14 is not tolerated here and throws as well.
		if (0 != inErrorCode) {
			throw new PDFException(inErrorCode);
		}

		return value;
	}

	/**
	 * Set DRM related parameter. 
	 * Only the parameter name is validated; the value is not stored.
	 * 
	 * @param key - Param name.
	 * @param value - Param value.
	 * @throws PDFException
	 */
	public void setDRMParam(String key, String value) throws PDFException {
		// Only the key is checked; neither the key nor the value is kept, and drmParamMap is never
		// filled here.
		if (null == key || key.trim().length() == 0) {
			throw new PDFException(-9);
		}
	}

	/**
	 * Set encryption algorithm parameters.
	 * 
     * @param cryptionParams Encryption algorithm parameter.
	 * @throws PDFException
	 */
	public void setCryptionParams(ZalteroDRMHandler.CryptionParams cryptionParams) throws PDFException {
		// Its cipher and key length are checked later, in checkEncryptionParams, not here.
		if (null == cryptionParams) {
			throw new PDFException(-9);
		}
		this.cryptionParams = cryptionParams;
	}

	/**
	 * Set encrypt filter type.
	 * 
	 * @param subFilter  - Encrypt filter type.
	 * @throws PDFException
	 */
	public void setSubFilter(String subFilter) throws PDFException {
		if (null == subFilter || subFilter.trim().length() == 0) {
			throw new PDFException(-9);
		}
		this.subFilter = subFilter;
		
	}
	
	private native int Na_verifyZalteroDRMEncryptionParams(long document, Boolean verified);
	private native String Na_getZalteroDRMEncryptionParamValue(long document, String key, Integer error);
}
