package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * MS RMS encryption parameters class.
 * Used to set up RMS encryption parameters.
 * 
 */
public class RMSEncryptionParams extends EncryptionParams {
	protected String publishLicense = null;
	protected String[] serverEulList = null;
	/**
	 * Stored as given with no range check.
	 */
	protected int irmVersion = 1;

	protected RMSEncryptionParams(PDFDocument document) {
		this.document = document;
		this.type = 5;
		this.filter = "MicrosoftIRMServices";
	}

	/**
	 * An empty Constructor.
	 */
	public RMSEncryptionParams() {
		this(null);
	}

	/**
	 * Set the publish license.
	 * 
	 * @param license - Publish license.
	 * @throws PDFException
	 */
	public void setPublishLicense(String license) throws PDFException {
		if (null != license && license.trim().length()!=0)
		{
			this.publishLicense = license;
		} 
		else 
		{
			throw new PDFException(-9);
		}
	}

	/**
	 * Set the RMS service EUL list. 
	 * The <code>eulList</code> must be <code>null</code> or hold an even number of strings, at least two.
	 * 
	 * @param eulList - EUL list.
	 * @throws PDFException
	 */
	public void setServerEulList(String[] eulList) throws PDFException {
		// Null clears the list. Otherwise lengths 2, 4 and so on are accepted; 0, 1 or 3 throw -9.
		if (null==eulList || (eulList.length >= 2 && (eulList.length % 2) == 0)) {
			this.serverEulList = eulList;
		}
		else{
			throw new PDFException(-9);
		}
	}

	/**
	 * Set IRM Server version.
	 * 
	 * @param version - The version number of IRM Server.
	 */
	public void setIrmVersion(int version) {
		this.irmVersion = version;
	}

}
