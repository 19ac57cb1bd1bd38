package com.zaltero.gsdk.pdf;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.Layer;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;

import java.lang.reflect.Constructor;

/**
 * Wrapper over a native selection; handle 0, including the no-argument constructor, makes every
 * method throw 9999.
 */
public class PDFTextSelection {
	protected PDFTextSelection() {
		mSelectionHandle = 0;
	}

	protected PDFTextSelection(long handle) {
		mSelectionHandle = handle;
	}

	private long mSelectionHandle = 0;

	/** 
	  * Count rectangle pieces in the text selection.
	  * @return the number of rectangles in this text selection object.
	  * @exception PDFException
	  */		 
	public int countPieces() throws PDFException {
		if (0 == mSelectionHandle)
			throw new PDFException(9999);

		// Starts at 0 so an unset native result reads as an empty selection.
		Integer count = new Integer(0);
		int errCode = Na_countPieces(mSelectionHandle, count);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return count.intValue();
	}	
	
	/** 
	  * Get a rectangle from those in a text selection.
	  * @param nPieceIndex [in] index of the target rectangle.
	  * @return the rectangle which described by left,top,right and 
	  * bottom in a descartes coordinate system.
	  * @exception PDFException
	  */	 
	public RectF getPieceRect(int nPieceIndex) throws PDFException {
		if (0 == mSelectionHandle)
			throw new PDFException(9999);

		if (nPieceIndex < 0)
			return null;
		
		RectF rect = new RectF();
		int errCode = Na_getPieceRect(mSelectionHandle, nPieceIndex, rect);
		if (errCode != 0 && errCode != -14)
			throw new PDFException(errCode);
		
		// An index past the last piece comes back as -14 and gives null.
		if (errCode == -14)
			return null;
		
		return rect;
	}	
	
	/** 
	  * Release the text selection object.
	  * @exception PDFException
	  */	 
	public void release() throws PDFException {
		if (0 == mSelectionHandle)
			throw new PDFException(9999);
		
		int errCode = Na_release(mSelectionHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		mSelectionHandle = 0;
	}

	/** 
	  * Get bounding rectangle of a PDFTextSelection object.
	  * @return rectangle of the text selection.
	  * @exception PDFException
	  */	 
	public RectF getBBox() throws PDFException {
		if (0 == mSelectionHandle)
			throw new PDFException(9999);
		
		RectF rect = new RectF();
		int errCode = Na_getBBox(mSelectionHandle, rect);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return rect;
	}	
	
	/** 
	  * Get text string of a PDFTextSelection object.
	  * @return a string of chars for the PDFTextSelection object.
	  * @exception PDFException
	  */	 
	public String getChars() throws PDFException {
		if (0 == mSelectionHandle)
			throw new PDFException(9999);
		
		Integer errCode = new Integer(0);
		String textStr = Na_getChars(mSelectionHandle, errCode);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return textStr;
	}
	
	/** 
	  *  Get the range of characters in the plain text page related to the selected rectanglar piece in the text selection object.
	  * @param nPieceIndex [in] index of the rectanglar piece.
	  * @param charRange [in] not used.
	  * @return the number of characters in the range of characters.
	  * @exception PDFException
	  */
	public int getPieceCharRange(int nPieceIndex, Integer charRange) throws PDFException {
		if (0 == mSelectionHandle)
			throw new PDFException(9999);

		if (nPieceIndex < 0)
			return -1;
		
		Integer charCount = new Integer(-1);
		Integer startIndex = new Integer(-1); 
		int errCode = Na_getPieceCharRange(mSelectionHandle, nPieceIndex, startIndex, charCount);
		if (errCode != 0 && errCode != -14)
			throw new PDFException(errCode);
		
		// Stays -1 when native code returns -14, the same value returned for a negative index.
		return charCount;
	}
	
	/** 
	  *  Get the text rotation of a rectangle piece in a text selection object.
	  * @param nPieceIndex [in] index of the rectangle piece.
	  * @return the direction in which a user is facing while reading the text.
	  * @exception PDFException
	  */
	public int getPieceRotation(int nPieceIndex) throws PDFException {
		if (0 == mSelectionHandle)
			throw new PDFException(9999);

		if (nPieceIndex < 0)
			return -1;
		
		Integer rotation = new Integer(-1);
		int errCode = Na_getPieceRotation(mSelectionHandle, nPieceIndex, rotation);
		if (errCode != 0 && errCode != -14)
			throw new PDFException(errCode);
		
		// -1 means no rotation could be read, either from a negative index or a -14 result.
		return rotation;
	}	
	
	/** 
	  * Get the layers which draw this selection.
	  * @param root [in] the root layer node.
	  * @exception PDFException
	  */	 	
	public Layer[] getLayerArray(LayerNode root) throws PDFException, Exception {
		if (0 == mSelectionHandle)
			throw new PDFException(9999);

		if (null == root || 0 == root.getHandle())
			throw new PDFException(-9);
		
		Integer errCode = new Integer(-1);
		long[] handleArray = Na_getLayerArray(mSelectionHandle,
				root.getHandle(), errCode);
		// The array is read only after errCode is checked.
		if (errCode != 0)
			throw new PDFException(errCode);

		int arrayLength = handleArray.length;
		Layer[] layers = new Layer[arrayLength];

		for(int i = 0; i < arrayLength; i++){
			layers[i] = create(handleArray[i]);
		}
		return layers;
	}
	
	// Layer's handle constructor is not public, so it is invoked via reflection.
	private Layer create(long handle) throws Exception{
		Constructor<Layer> m = Layer.class.getDeclaredConstructor(long.class);
		m.setAccessible(true);
		Layer layer = m.newInstance(handle);
		// Restores the constructor's accessibility flag after use.
		m.setAccessible(false);
		return layer;
	}

	/** 
	  * get visible selection in the context
	  * @param context [in] the context which used to create visible selection.
	  * @exception PDFException
	  */	
	public PDFTextSelection getVisibleSelection(LayerContext context) throws PDFException {	
		if(0 == mSelectionHandle)
			throw new PDFException(9999);
		
		if(null == context || 0 == context.getHandle())
			throw new PDFException(-9);
		
		Long visibleSelHandle = new Long(0);
		int errCode = Na_getVisibleSelection(mSelectionHandle, context.getHandle(),visibleSelHandle);
		if(errCode != 0)
			throw new PDFException(errCode);
		
		// The visible selection is a separate native object and must be released on its own.
		return new PDFTextSelection(visibleSelHandle);
	}
	
	// JNI methods
	protected native int Na_countPieces(long handle, Integer count);

	protected native int Na_getPieceRect(long handle, int index, RectF rect);

	protected native int Na_release(long handle);

	protected native int Na_getBBox(long handle, RectF rect);

	protected native String Na_getChars(long handle, Integer error);

	protected native int Na_getPieceCharRange(long handle, int nPieceIndex, Integer startIndex, Integer count);
	
	protected native int Na_getPieceRotation(long handle, int nPiceIndex, Integer rotation);	
	
	protected native long[] Na_getLayerArray(long handle, long root,
			Integer error);
	
	protected native int Na_getVisibleSelection(long handle, long context, Long visibleSelHandle);
	
}
