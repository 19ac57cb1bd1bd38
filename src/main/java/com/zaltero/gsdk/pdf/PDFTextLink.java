package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * Wraps the native link list of a plain text page; handle 0 means released, and every method then
 * throws 9999.
 */
public class PDFTextLink {

	private long mTextLinkHandle = 0;
 
	protected PDFTextLink(long handle) {
		mTextLinkHandle = handle;
	}
 
	/** 
	 * Count the links in the plain text page.
	 *      
	 * @return the number of links on success.
	 * @exception PDFException
	 */	 
	public int countLinks() throws PDFException {
		if (0 == mTextLinkHandle)
			throw new PDFException(9999);

		// Starts at -1 so a value the native call leaves unset stays visible as invalid.
		Integer count = new Integer(-1);
		int errCode = Na_countLinks(mTextLinkHandle, count);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return count.intValue();
	}
	
	/** 
	 * Get the URL of a detected link in the plain text page.
	 *      
	 * @param index 	[in] the index of the link.
	 * @return the URL string.
	 * @exception PDFException
	 */	 
	public String getLink(int index) throws PDFException {
		if (0 == mTextLinkHandle)
			throw new PDFException(9999);

		// A negative index yields null without calling native code, rather than an exception.
		if (index < 0)
			return null;
		
		Integer errCode = new Integer(0);
		String linkStr = Na_getLink(mTextLinkHandle, index, errCode);
		// -14 is not treated as an error here; the native result, possibly null, is returned.
		if (errCode != 0
				&& errCode != -14)
			throw new PDFException(errCode);
		
		return linkStr;
	}	
	
	/** 
	 * Release the text links object.
	 *      
	 * @exception PDFException
	 */	 
	public void release() throws PDFException {
		if (0 == mTextLinkHandle)
			throw new PDFException(9999);
		
		int errCode = Na_release(mTextLinkHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		mTextLinkHandle = 0;
	}
	
	/** 
	 * Select the specified link in the plain text page.
	 *      
	 * @param index 	[in] the index of the link.
	 * @return a PDFTextSelection object.
	 * @exception PDFException
	 */	 
	public PDFTextSelection getSelection(int index) throws PDFException {
		if (0 == mTextLinkHandle)
			throw new PDFException(9999);

		if (index < 0)
			return null;
		
		Long selectionHandle = new Long(0);
		int errCode = Na_getSelection(mTextLinkHandle, index, selectionHandle);
		if (errCode != 0
			&& errCode != -14)
			throw new PDFException(errCode);
		
		// -14 maps to a null selection instead of an exception, so callers must check for null.
		if (errCode == -14)
			return null;
		
		return new PDFTextSelection(selectionHandle);
	}

	protected native int Na_countLinks(long handle, Integer count);
	
	protected native String Na_getLink(long handle, int no, Integer error);
	
	protected native int Na_release(long handle);
	
	protected native int Na_getSelection(long handle, int no,
			Long selectionHandle);
}
