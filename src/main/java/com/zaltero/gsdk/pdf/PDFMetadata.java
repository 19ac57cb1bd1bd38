package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

/**
 *<p>com.zaltero.gsdk.pdf.PDFMetadata</p> 
 *<p>Description: This class represents a document's metadata and implements reading and writing its entries.</p>
 */
public class PDFMetadata {

	private PDFDocument mdoc = null;
	
	protected PDFMetadata(PDFDocument doc){
		this.mdoc = doc;
	}
	
	/**
	 * Get metadata entry.
	 * @param key Key name, for example, "Title", "CreationDate".
	 * @return Metadata string.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public String getString(String key) throws PDFException{
		if( mdoc == null || mdoc.getHandle() == 0 ){
			throw new PDFException(9999);
		}
		
		// Keys that are null, empty or only whitespace are rejected with -9; for example "  "
		// fails the check.
		if( key == null || key.trim().length() == 0 ){
			throw new PDFException(-9);
		}
		
		// The native call returns the string directly and reports its status through this object
		// instead of a return code.
		Integer errCode = new Integer(0);
		String metastring = Na_getString(mdoc.getHandle(), key, errCode);
		
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		// A missing entry (-14) gives null; other non-zero codes throw.
		return errCode == -14 ? null : metastring;
	}

	/**
	 * Get metadata datetime entry.
	 * @param key Key String, for example, "CreationDate", "ModDate".
	 * @return Metadata DateTime.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public DateTime getDateTime(String key) throws PDFException{
		// Only the document reference is checked here, not whether its handle is zero.
		if( mdoc == null ){
			throw new PDFException(9999);
		}
		if( key == null || key.trim().length() == 0 ){
			throw new PDFException(-9);
		}
		
		DateTime datetime = new DateTime();
		int errCode = Na_getDateTime(this.mdoc.getHandle(), key, datetime);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		// A missing date entry gives null rather than a partly filled DateTime.
		return errCode == -14 ? null : datetime;
	}
	
	/**
	 * Set metadata entry.
	 * @param key Key String, for example, "CreationDate", "ModDate".
	 * @param metadata Metadata string.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void setString(String key, String metadata) throws PDFException{
		if( mdoc == null ){
			throw new PDFException(9999);
		}
		// An empty metadata string passes this check; only null is rejected.
		if( key == null || key.trim().length() == 0 || metadata == null ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_setString(mdoc.getHandle(), key, metadata);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Set metadata datetime entry.
	 * @param key Key String, for example, "CreationDate", "ModDate".
	 * @param metadata_datetime Metadata DateTime.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void setDateTime(String key, DateTime metadata_datetime) throws PDFException{
		if( mdoc == null ){
			throw new PDFException(9999);
		}
		if( key == null || key.trim().length() == 0 || metadata_datetime == null ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_setDateTime(mdoc.getHandle(), key, metadata_datetime);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
	}

	protected native String Na_getString(long doc, String key, Integer errCode);
	protected native int Na_getDateTime(long doc, String key, DateTime datetime);
	protected native int Na_setString(long doc, String key, String metadata);
	protected native int Na_setDateTime(long doc, String key, DateTime metadata_datetime);	
}
