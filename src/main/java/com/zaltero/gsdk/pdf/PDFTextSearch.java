package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * Search state over a text page; it gets a handle either from PDFTextPage.startSearch or from
 * startSearch here.
 */
public class PDFTextSearch {
	public final static int FLAG_MATCHCASE = 0x00000001;
	public final static int FLAG_MATCHWHOLEWORD = 0x00000002;
	public final static int FLAG_CONSECUTIVE = 0x00000004;

	private PDFTextPage mTextPage = null;
	private long mTextSearchHandle = 0;

	protected PDFTextSearch(long handle)
	{
		mTextSearchHandle = handle;
	}
	
	/**
	 * This form has no handle until startSearch succeeds; before that, every method except
	 * startSearch throws 9999.
	 */
	public PDFTextSearch(PDFTextPage textPage)
	{
		mTextPage = textPage;
	}
	
	public long getHandle()
	{
		return mTextSearchHandle;
	}

	/** 
	 * start search in the plain text page
	 * @param searchStr [in] the string to search.
	 * @param flags 	[in] search flags.
	 * the value of flags can be FLAG_MATCHCASE FLAG_MATCHWHOLEWORD FLAG_CONSECUTIVE or their combination.
	 * which have the following significance:
	 * FLAG_MATCHCASE:          whether match case.
	 * FLAG_MATCHWHOLEWORD:     whether match whole word.
	 * FLAG_CONSECUTIVE:        whether start a consecutive search.
	 * @param nStartCharIndex the start index of the character 
	 * to be located within the plain text page,
	 * this parameter is valid when nStartCharIndex >= -1, otherwise return false.
	 * @return if success return true, otherwise return false.
	 * @exception PDFException
	 */	
	public boolean startSearch(String searchStr, int flags, int nStartCharIndex) throws PDFException {
		// Only instances built from a text page can start a search; handle-based ones throw here.
		if (mTextPage == null)
			throw new PDFException(9999);
		if (searchStr == null || searchStr.trim().length() == 0  
				|| flags < 0 || flags > (PDFTextSearch.FLAG_MATCHCASE + PDFTextSearch.FLAG_MATCHWHOLEWORD + PDFTextSearch.FLAG_CONSECUTIVE))
			throw new PDFException(-9);
		if ( nStartCharIndex < -1 )
			return false;
		
		Long searchHandle = new Long(0);
		int errCode = Na_startSearch(mTextPage.getHandle(), searchStr, flags, nStartCharIndex, searchHandle);
		// -14 is reported as false, meaning no search was created, and the existing handle stays
		// unchanged.
		if (errCode != 0 && errCode != -14)
			throw new PDFException(errCode);
		
		if (errCode == -14)
			return false;
		
		// An earlier search handle is overwritten without being released, so release() it before
		// searching again.
		this.mTextSearchHandle = searchHandle;
		return true;
	}	
	
	/** 
	  * Release the text search object.
	  * @exception PDFException
	  */	
	public void release() throws PDFException {
		if (0 == mTextSearchHandle)
			throw new PDFException(9999);

		int errCode = Na_release(mTextSearchHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		mTextSearchHandle = 0;
	}	
	
	/** 
	  * Find next matched string.
	  * @return true if there is a next matched string, otherwise return false.
	  * @exception PDFException
	  */	 
	public boolean findNext() throws PDFException {
		if (0 == mTextSearchHandle)
			throw new PDFException(9999);

		Integer matched = new Integer(0);
		int errCode = Na_findText(mTextSearchHandle, true, matched);
		if (errCode != 0)
			throw new PDFException(errCode);				
		
		// Auto-unboxing compares the value set by native code; any nonzero result means a match.
		return matched != 0;
	}
	
	/** 
	  * Find previous matched string.
	  * @return true if there is a previous matched string, otherwise return false.
	  * @exception PDFException
	  */	 
	public boolean findPrev() throws PDFException {
		if (0 == mTextSearchHandle)
			throw new PDFException(9999);

		Integer matched = new Integer(0);
		int errCode = Na_findText(mTextSearchHandle, false, matched);
		if (errCode != 0)
			throw new PDFException(errCode);				
		
		return matched != 0;		
	}	
	
	/** 
	  * Get selection from the matched string.
	  * @return a PDFTextSelection object.
	  * @exception PDFException
	  */	 
	public PDFTextSelection getSelection() throws PDFException {
		if (0 == mTextSearchHandle)
			throw new PDFException(9999);

		Long selectionHandle = new Long(0);
		int errCode = Na_getSelection(mTextSearchHandle, selectionHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return new PDFTextSelection(selectionHandle);
	}	
	
	// JNI methods
	protected native int Na_release(long textSearchHandle);
	
	protected native int Na_startSearch(long pageHandle, String search_str, int flags, int  nStartCharIndex, Long textSearchHandle);
	
	protected native int Na_findText(long textSearchHandle, boolean bNext, Integer matched);
	
	protected native int Na_getSelection(long textSearchHandle, Long selectionHandle);	
}
