package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

/**
 * Wrapper over a native plain text page; handle 0 means released, and calls then throw 9999.
 */
public class PDFTextPage {
	public static class CharInfo {
		public Font font = null;
		/**
		 * Holds one of the CHARSTATE_ constants declared at the end of this class.
		 */
		public int state = 0;       // the state of the char, value range is between CHARSTATE_NORMAL and CHARSTATE_NONUNICODE.
		
		public float fontSize = 0; 		// Size of the char.
		public float originX = 0;  		// X-coordinate of the char origin, in language space.
		public float originY = 0;  		// Y-coordinate of the char origin, in language space.
		public RectF bbox = new RectF(); 	// the char bounding box, in language space.
		public Matrix matrix = new Matrix();	// the matrix describes the font size, rotation, shear info
		
		/**
		 * Set by native code in getCharInfo and turned into a Font by createFont afterwards.
		 */
		protected long fontHandle = 0;
		
		protected void createFont(long fontHandle) {
			// A zero handle leaves font null instead of wrapping an invalid handle.
			if (fontHandle == 0)
				return;
			
			this.font = new Font(fontHandle);
		}
	}
	
	protected PDFTextPage(long handle) {
		mTextPageHandle = handle;
	}

	private long mTextPageHandle = 0;

	public long getHandle() {
		return mTextPageHandle;
	}
	
	/** 
	 * @param pdfPage the page used to create the plain text page.
	 * @return a PDFTextPage object
	 * @exception PDFException
	 */	
	public static PDFTextPage create(PDFPage pdfPage) throws PDFException {
		if (pdfPage == null || 0 == pdfPage.getHandle())
			throw new PDFException(-9);

		Long textPageHandle = new Long(0);
		int errCode = Na_create(pdfPage.getHandle(), textPageHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return new PDFTextPage(textPageHandle);
	}	
	
	/** 
	 * Release the plain text page object.
	 * 
	 * @exception PDFException
	 */	 
	public void release() throws PDFException {
		if (0 == mTextPageHandle)
			throw new PDFException(9999);
		
		int errCode = Na_release(mTextPageHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		mTextPageHandle = 0;
	}

	/** 
	 * Count the chars in the plain text page.
	 * 
	 * @return Return the number chars in the plain text page, excluding the generated chars.
	 * @exception PDFException
	 */	
	public int countChars() throws PDFException {
		if (0 == mTextPageHandle)
			throw new PDFException(9999);

		Integer count = new Integer(-1);
		int errCode = Na_countChars(mTextPageHandle, count);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return count.intValue();
	}	
	
	/** 
	 * Get the chars of the plain text page.
	 * 
	 * @param start the index of the first character to retrieve
	 * @param count the number of characters to retrieve( when count is -1, characters are retrieved until the end of page ) 
	 * @return a string who contain the chars retrieved from the pdf page.
	 * @exception PDFException
	 */	
	public String getChars(int start, int count) throws PDFException {
		if (0 == mTextPageHandle)
			throw new PDFException(9999);

		// count is -1 for "to end of page" or else non-negative; values outside these ranges give
		// null, not an exception.
		if (start < 0 || count < -1)
			return null;
		
		Integer errCode = new Integer(0);
		String textStr = Na_getChars(mTextPageHandle, start, count, errCode);
		// -14 is tolerated and whatever string came back, possibly null, is returned.
		if (errCode != 0
				&& errCode != -14)
			throw new PDFException(errCode);		
		
		return textStr;
	}
	
	/** 
	 * Get the char index of the char which is closed to the page position.
	 * 
	 * @param x 0 - edge length, the unit is postscript point
	 * @param y 0 - edge height, the unit is postscript point
	 * @param tolerance the  range near the char around the coordinate, the unit is postscript point
	 * @return index of character at a specified position,-1 if the page does not contains text.
	 * @exception PDFException
	 */	
	public int getCharIndexAtPos(float x, float y, float tolerance) throws PDFException {
		if (0 == mTextPageHandle)
			throw new PDFException(9999);

		if (tolerance < 0)
			throw new PDFException(-9);
		
		// Stays -1 when the native call ends with -14, matching the documented "no text" result.
		Integer index = new Integer(-1);
		int errCode = Na_getCharIndexAtPos(mTextPageHandle, x, y, tolerance, index);
		if (errCode != 0
				&& errCode != -14)
			throw new PDFException(errCode);
		
		return index.intValue();
	}
	
	public final static int TEXTDIRECTION_LEFT = -1;
	public final static int TEXTDIRECTION_RIGHT = 1;
	public final static int TEXTDIRECTION_UP = -2;
	public final static int TEXTDIRECTION_DOWN = 2;	
	
	/** 
	 * Get the next char index of the targetCharIndex.
	 * 
	 * @param targetCharIndex Subscript of the character that needs to be found.
	 * @param direction Direction which finding the next character, its value should not be 0.( TEXTDIRECTION_RIGHT = 1; TEXTDIRECTION_LEFT = -1; TEXTDIRECTION_UP = -2; TEXTDIRECTION_DOWN = 2 )  
	 * @return corresponding next char index, -1 if get first char, -2 if get last char, -3 if other error.
	 * @exception PDFException
	 */		
	public int getNextCharIndexByDirection(int targetCharIndex, int direction)
			throws PDFException {
		if (0 == mTextPageHandle) {
			throw new PDFException(9999);
		}
		// Accepts only -2, -1, 1 and 2, the TEXTDIRECTION_ values; the zero test is already
		// covered by the range test.
		if ((direction == 0) || (direction < -2 || direction > 2)) {
			throw new PDFException(-9);
		}
		if (targetCharIndex < 0) {
			// A negative start index returns the documented -3 for other errors, without a native
			// call.
			return -3;
		}

		Integer nextCharIndex = new Integer(-3);
		int errCode = Na_getNextCharIndexByDirection(mTextPageHandle,
				targetCharIndex, direction, nextCharIndex);
		if ((errCode != 0)
				&& (errCode != -14)) {
			throw new PDFException(errCode);
		}

		return nextCharIndex.intValue();
	}	

	/** 
	 * Extract all the links in the plain text page.  
	 *      
	 * @return an PDFTextLink object.
	 * @exception PDFException
	 */	 
	public PDFTextLink extractLinks() throws PDFException {
		if (0 == mTextPageHandle)
			throw new PDFException(9999);

		Long linkHandle = new Long(0);
		int errCode = Na_extractLinks(mTextPageHandle, linkHandle);
		if (errCode != 0
				&& errCode != -14)
			throw new PDFException(errCode);
		
		// -14 means no links were produced; null is returned and there is nothing to release.
		if (errCode == -14)
			return null;
		
		return new PDFTextLink(linkHandle);
	}

	/** 
	 * Start to search for specified text in plain text page.  
	 *      
	 * @param searchStr 	[in] Text to search.
	 * @param flags 	[in] Search flags. Please see FLAG_xxx in PDFTextSearch for details.
	 * @param nStartCharIndex 	[in] The start char index of the plain text page which the search have to do.
	 * @return a PDFTextSearch object.
	 * @exception PDFException
	 */	 
	public PDFTextSearch startSearch(String searchStr, int flags,
			int nStartCharIndex) throws PDFException {
		if (0 == mTextPageHandle)
			throw new PDFException(9999);

		// Flags are a bit mask of PDFTextSearch flags; 1 + 2 + 4 = 7 is the largest allowed value.
		if (searchStr == null || searchStr.trim().length() == 0  
				|| flags < 0 || flags > (PDFTextSearch.FLAG_MATCHCASE + PDFTextSearch.FLAG_MATCHWHOLEWORD + PDFTextSearch.FLAG_CONSECUTIVE))
			throw new PDFException(-9);

		// -1 is allowed as a start index; anything lower yields null rather than an exception.
		if ( nStartCharIndex < -1 )
			return null;
		
		Long searchHandle = new Long(0);
		int errCode = Na_startSearch(mTextPageHandle, searchStr, flags, nStartCharIndex, searchHandle);
		if (errCode != 0
				&& errCode != -14)
			throw new PDFException(errCode);
		
		if (errCode == -14)
			return null;
		
		return new PDFTextSearch(searchHandle);
	}

	/**
	 * exports	plain text page content to a file.
	 * @param    fileHandler added to export plain text page content.
	 * @exception PDFException
	 */
	public void exportToFile(FileHandler fileHandler) throws PDFException {
		if( 0 == mTextPageHandle )
			throw new PDFException(9999);

		if( fileHandler == null ||  0 == fileHandler.getHandle() )
			throw new PDFException(-9);	

		int errCode = Na_exportToFile(mTextPageHandle, fileHandler.getHandle());
		if( errCode != 0 )
			throw new PDFException(errCode);
	}

	/** 
	 * Get the text selection which with specific range.
	 *      
	 * @param start 		[in] the index of the first character in the range to select. 
	 * @param count		   [in] the number of the characters to be selected.
	 * @return a PDFTextSelection object which with specific range.
	 * @exception PDFException
	 */	 
	public PDFTextSelection selectByRange(int start, int count) throws PDFException {
		if (0 == mTextPageHandle)
			throw new PDFException(9999);

		// Same range rules as getChars: count -1 or non-negative, start non-negative.
		if (start < 0 || count < -1)
			return null;
		
		Long selectionHandle = new Long(0);
		int errCode = Na_selectByRange(mTextPageHandle, start, count, selectionHandle);
		if (errCode != 0
				&& errCode != -14)
			throw new PDFException(errCode);
		
		if (errCode == -14)
			return null;
		
		return new PDFTextSelection(selectionHandle);
	}

	/** 
	 * Get the text selection in the specified rectangle area.
	 *      
	 * @param rect 		[in] the rectangle used to select characters. 
	 * @return a PDFTextSelection object in the specified rectangle area.
	 * @exception PDFException
	 */	 
	public PDFTextSelection selectByRectangle(RectF rect) throws PDFException {
		if (0 == mTextPageHandle)
			throw new PDFException(9999);
		
		if (rect == null)
			throw new PDFException(-9);
		
		Long selectionHandle = new Long(0);
		int errCode = Na_selectByRectangle(mTextPageHandle, rect, selectionHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return new PDFTextSelection(selectionHandle);
	}

	/** 
	 * Get char information for a specified character.
	 *      
	 * @param nCharIndex 		[in] Index of the character to get. 
	 * @return character information for a specified character.
	 * @exception PDFException
	 */	 	
	public CharInfo getCharInfo(int nCharIndex) throws PDFException {
		if (0 == mTextPageHandle)
			throw new PDFException(9999);

		if (nCharIndex < 0)
			return null;
		
		CharInfo textCharInfo = new CharInfo();
		int errCode = Na_getCharInfo(mTextPageHandle, nCharIndex, textCharInfo);
		if (errCode != 0 && errCode != -14)
			throw new PDFException(errCode);
		
		// Out-of-range indexes surface as -14 and give null instead of an exception.
		if (errCode == -14)
			return null;

		// Done only after a successful native call, so font is null unless native code reported a
		// font handle.
		textCharInfo.createFont(textCharInfo.fontHandle);
		
		return textCharInfo;
	}	
	
	// JNI methods
	protected static native int Na_create(long pageHandle, Long textPageHandle);

	protected native int Na_release(long textPageHandle);

	protected native int Na_countChars(long textPageHandle, Integer nCount);

	protected native String Na_getChars(long textPageHandle, int start,
			int count, Integer error);

	protected native int Na_getCharIndexAtPos(long textPageHandle, float x,
			float y, float deviation, Integer charIndex);
	
	protected native int Na_getNextCharIndexByDirection(long textPageHandle,
			int targetCharIndex, int direction, Integer nextCharIndex);
	
	protected native int Na_extractLinks(long textPageHandle, Long linkHandle);

	protected native int Na_startSearch(long textPageHandle, String search_str,
			int flags, int nStartCharIndex, Long searchHandle);
	
	protected native int Na_exportToFile(long textPageHandle, long fileHandle);

	protected native int Na_selectByRange(long textPageHandle, int start, int count, Long selectionHandle);
	
	protected native int Na_selectByRectangle(long textPageHandle,
			RectF rect, Long selectionHandle);

	protected native int Na_getCharInfo(long textPageHandle, int index,
			CharInfo textCharInfo);
	
	// plain text page creation with parse options
	private native static int Na_create(long pageHandle, int params,
			Long textPageHandle);

	public final static int TEXT_PARSEOPTION_STREAMORDER = 0x0001;
	public final static int TEXT_PARSEOPTION_OUTPUTHYPHEN = 0x0002;

	public static PDFTextPage create(PDFPage pdfPage, int params)
			throws PDFException {
		if (pdfPage == null || 0 == pdfPage.getHandle()) {
			throw new PDFException(-9);
		}
		// The options are bit flags, so 1 + 2 = 3 is the largest combination accepted.
		int all_options = (TEXT_PARSEOPTION_STREAMORDER + TEXT_PARSEOPTION_OUTPUTHYPHEN);
		if ((params < 0) || (params > all_options)) {
			throw new PDFException(-9);
		}

		Long textPageHandle = new Long(0);
		int errCode = Na_create(pdfPage.getHandle(), params, textPageHandle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		return new PDFTextPage(textPageHandle);
	}

	public final static int CHARSTATE_NORMAL = 0x0001;
	public final static int CHARSTATE_GENERATED = 0x0002;
	public final static int CHARSTATE_NONUNICODE = 0x0003;
}
