package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Custom encryption parameters class. 
 * Used to set up custom encryption parameters.
 *
 */
public class CustomEncryptionParams extends EncryptionParams {
	protected String encryptInfo = null;
	protected SecurityHandler securityHandler = null;

	protected CustomEncryptionParams(PDFDocument document) {
		this.document = document;
		// Type 4 has no default filter; checkEncryptionParams returns -9 until setFilter stores a
		// non-blank name.
		this.type = 4;
	}

	/**
	 * An empty Constructor.
	 */
	public CustomEncryptionParams() {
		this(null);
	}

	/**
	 * Set the custom handler name.
	 * 
	 * @param filter - The custom handler name.
	 * @throws PDFException
	 */
	public void setFilter(String filter) throws PDFException {
		if (null != filter && filter.trim().length()!=0)
		{
			this.filter = filter;
		} 
		else 
		{
			throw new PDFException(-9);
		} 
	}

	/**
	 * Set custom subordinate filter name.
	 * 
	 * @param subFilter  - The subordinate filter name.
	 */
	public void setSubFilter(String subFilter) {
		// This is not validated, so null or blank values are stored as given.
		this.subFilter = subFilter;
	}

	/**
	 * Set encryption information.
	 * 
	 * @param encryptInfo - Encryption information.
	 */
	public void setEncryptInfo(String encryptInfo) {
		this.encryptInfo = encryptInfo;
	}
}
