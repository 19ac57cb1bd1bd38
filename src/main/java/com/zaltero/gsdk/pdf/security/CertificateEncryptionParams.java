package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * 
 * Certificate encryption parameters class.
 * Used to set up certificate encryption parameters.
 *
 */
public class CertificateEncryptionParams extends EncryptionParams {
	protected String certFilePath = null;

	/**
	 * Type 2 is the certificate branch in checkEncryptionParams. Filter and sub-filter are fixed
	 * here, and this class gives no setter for them.
	 */
	protected CertificateEncryptionParams(PDFDocument document) {
		this.document = document;
		this.type = 2;
		this.filter = "Adobe.PubSec";
		this.subFilter = "adbe.pkcs7.s5";
	}

	/**
	 * An empty Constructor.
	 */
	public CertificateEncryptionParams() {
		this(null);
	}

	/**
	 * Set certificate file path.
	 * 
	 * @param filePath - The certificate file path.
	 * @throws PDFException
	 */
	public void setFilePath(String filePath) throws PDFException {
		// Blank or whitespace-only paths are rejected now, so checkEncryptionParams should never
		// see an empty path set through here.
		if (null != filePath && filePath.trim().length()!=0)
		{
			this.certFilePath = filePath;
		} 
		else 
		{
			throw new PDFException(-9);
		}
	}

	/**
	 * Set encrypt algorithm. The <code>cipher</code> can be one of {@link #CIPHER_AES} or {@link #CIPHER_RC4}.
	 * See {@link EncryptionParams#CIPHER_AES} and {@link EncryptionParams#CIPHER_RC4}.
	 * 
	 * @param cipher  - Encryption cipher type.
	 * @throws PDFException
	 */
    public void setCipher(int cipher) throws PDFException {
    	// CIPHER_NONE is rejected, and no key length is stored, so keyLen keeps its default of -1.
    	if ((CIPHER_AES == cipher) || (CIPHER_RC4 == cipher))
    	{
    		this.cipher = cipher;
    	} else {
    		throw new PDFException(-9);
    	}
    }
}
