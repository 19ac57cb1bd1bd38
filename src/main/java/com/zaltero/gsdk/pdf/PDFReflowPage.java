package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.Point;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.SizeF;

/**
 * Java wrapper over a native reflow page handle; a handle of 0 means not created or already
 * released, and every method except getHandle then throws PDFException(9999).
 */
public class PDFReflowPage {
	protected PDFReflowPage(long handle)
	{
		mReflowPageHandle = handle;
	}
	
	private long mReflowPageHandle = 0;

	public long getHandle()
	{
		return mReflowPageHandle;
	}

	/** 
	 * Create a reflow page from pdf page.
	 * @param page 	[in] the pdf page object.
	 * @return a reflow page object.
	 * @exception PDFException
	 */
	public static PDFReflowPage create(PDFPage page) throws PDFException
	{
		if (page == null || 0 == page.getHandle())
			throw new PDFException(-9);

		// The native call writes the new handle into this boxed Long, so a fresh object is passed
		// rather than a cached constant.
		Long reflowPageHandle = new Long(0);
		int errCode = Na_create(page.getHandle(), reflowPageHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		// Auto-unboxing of the Long filled in by the native call; the new object owns the native
		// handle until release().
		return new PDFReflowPage(reflowPageHandle);
	}	
	
	/** 
	  * Release the reflow page object.
	  * @exception PDFException
	  */	 
	public void release() throws PDFException
	{
		// Releasing twice throws here instead of handing a stale handle to native code.
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);
		
		int errCode = Na_release(mReflowPageHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		// Cleared only after a successful native release, so a failed release leaves the handle
		// usable for a retry.
		mReflowPageHandle = 0;
	}
	
	public static final int REFLOWFLAG_NORMAL		= 0;
	public static final int REFLOWFLAG_IMAGE		= 1;
	
	/** 
	  * Get the information to transform the reflow page to end user.
	  * @param deviceWidth 		[in] The width of the reflow page when it was rendered in the viewport.
	  * @param leftMargin 		[in] The left margin of the reflow page content.
	  * @param rightMargin 		[in] The right margin of the reflow page content.
	  * @param step 			[in] The step value passed to the native transformation.
	  * @param flags 			[in] Flags, value range is between 0 and 3.
	  * @return a matrix for transformation.
	  * @exception PDFException
	  */	 
	public Matrix getMatrix(int deviceWidth, int leftMargin, int rightMargin, int step, int flags)
			throws PDFException
	{
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);
		// Flags occupy two bits, so only 0 to 3 are accepted; REFLOWFLAG_NORMAL and
		// REFLOWFLAG_IMAGE are the named values.
		if (flags < 0 || flags > 3)
			throw new PDFException(-9);
		
		// The native call fills this matrix in place; a new one per call keeps returned matrices
		// independent.
		Matrix matrix = new Matrix();
		int errCode = Na_getMatrix(mReflowPageHandle, deviceWidth, leftMargin, rightMargin, step, flags, matrix);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return matrix;
	}
	

	/** 
	  * Set line space.
	  * @param lineSpace 	[in] line space (include text height).
	  * @exception PDFException
	  */	 
	public void setLineSpace(float lineSpace) throws PDFException
	{
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);
		
		int errCode = Na_setLineSpace(mReflowPageHandle, lineSpace);
		if (errCode != 0)
			throw new PDFException(errCode);	
	}
	
	/** 
	  * Set reflow content page size.
	  * @param width 		[in]page width.
	  * @param height 		[in]page height.
	  * @exception PDFException
	  */	 
	public void setSize(float width, float height) throws PDFException
	{
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);
		
		// Both sides must exceed 20; exactly 20 is rejected with -9, and so is a NaN width or
		// height, since NaN fails the comparison.
		if (width <= 20 || height <= 20)
			throw new PDFException(-9);			
		
		int errCode = Na_setSize(mReflowPageHandle, width, height);
		if (errCode != 0)
			throw new PDFException(errCode);		
	}

	/** 
	  * Get official reflow content size, all the reflow content exist in it.
	  * this function should be invoked after startParse().
	  * @return a size, its width and height are the reflow content size.
	  * @exception PDFException
	  */	 
	public SizeF getContentSize() throws PDFException
	{
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);
		
		// Filled in by native code; per the contract above it is meaningful only after
		// startParse() has run.
		SizeF sizeF = new SizeF();
		int errCode = Na_getContentSize(mReflowPageHandle, sizeF);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return sizeF;
	}
	
	/** 
	  * Get the reflow page's focus data.
	  * @param matrix 		[in] matrix to be convert.
	  * @param pt 			[in] the point to get focus data for.
	  * @return a string of focus data.
	  * @exception PDFException
	  */	 
	public String getFocusData(Matrix matrix, Point pt) throws PDFException
	{
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);
		
		if (matrix == null || pt == null)
			throw new PDFException(-9);
			
		// Native code reports failure through this boxed Integer while the String is the return
		// value.
		Integer errCode = new Integer(0);
		String str = Na_getFocusData(mReflowPageHandle, matrix, pt, errCode);
		if (errCode != 0)
			throw new PDFException(errCode.intValue());	
		
		return str;		
	}
	
	/** 
	  * Get the reflow page's focus position.
	  * @param matrix 		[in] matrix to be convert.
	  * @param strFocusData [in] Focus data that is return from getFocusData.
	  * @exception PDFException
	  */	 
	public Point getFocusPos(Matrix matrix, String strFocusData) throws PDFException
	{
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);

		// Focus data that is empty or only whitespace is rejected before reaching native code.
		if (matrix == null || strFocusData == null || strFocusData.trim().length() < 1)
			throw new PDFException(-9);

		Point pt = new Point();
		int errCode = Na_getFocusPos(mReflowPageHandle, matrix, strFocusData, pt);
		if (errCode != 0)
			throw new PDFException(errCode);		
		
		return pt;
	}	
	
	/** 
	  * Parse the reflow page.
	  * @param flag 	[in] parse flag.
	  * @return a progress object.
	  * @exception PDFException
	  */	 
	public Progress startParse(int flag) throws PDFException
	{
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);

		Long progressHandle = new Long(0);
		int errCode = Na_startParse(mReflowPageHandle, flag, progressHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		// The progress object wraps a separate native handle and does not keep this reflow page
		// alive.
		return new Progress(progressHandle);		
	}	

	/** 
	  * Render reflow page.
	  * @param ctxContent 	[in] Render region and some other settings ( such as whether render annotations).
	  * @param renderer 	[in] the renderer to draw with.
	  * @return a progress object.
	  * @exception PDFException
	  */	 
	public Progress startRender(RenderContext ctxContent, Renderer renderer) throws PDFException
	{
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);	
		
		// Both objects must hold live native handles; a released context or renderer (handle 0) is
		// rejected with -9.
		if (ctxContent == null || 0 == ctxContent.getHandle()
				|| renderer == null || 0 == renderer.getHandle())
			throw new PDFException(-9); 
		
		Long progressHandle = new Long(0);
		int errCode = Na_startRender(mReflowPageHandle, ctxContent.getHandle(), renderer.getHandle(), progressHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		return new Progress(progressHandle);	
	}

	/** 
	  * Get plain text page from this reflow page.
	  * @return a plain text page for getting text information.
	  * @exception PDFException
	  */	 
	public PDFTextPage getTextPage() throws PDFException
	{
		if (0 == mReflowPageHandle)
			throw new PDFException(9999);	
		
		Long textPageHandle = new Long(0);
		int errCode = Na_getTextPage(mReflowPageHandle, textPageHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		
		// The returned text page gets its own handle and needs its own release() call.
		return new PDFTextPage(textPageHandle);	
	}	
	
	// JNI methods
	protected static native int  Na_create(long pageHandle, Long reflowPageHandle);

	protected native int  Na_release(
			long reflowPageHandle
			);
	
	protected native int  Na_getMatrix(
			long reflowPageHandle,
			int deviceWidth,
			int leftMargin,
			int rightMargin,
			int step,
			int flags,
			Matrix matrix
			);

	protected native int  Na_setLineSpace(
			long reflowPageHandle,
			float lineSpace
			);
	
	protected native int  Na_setSize(
			long reflowPageHandle,
			float width,
			float height
			);
	
	protected native int  Na_getContentSize(
			long reflowPageHandle,
			SizeF sizeF
			);
	
	protected native String  Na_getFocusData(
			long reflowPageHandle,
			Matrix matrix,
			Point pt,
			Integer error
			);

	protected native int  Na_getFocusPos(
			long reflowPageHandle,
			Matrix matrix,
			String str,
			Point pt
			);
	
	protected native int  Na_startParse(
			long reflowPageHandle,
			int flag,
			Long progressHandle
			);
	
	protected native int  Na_startRender(
			long reflowPageHandle,
			long contextHandle,
			long rendererHandle,
			Long progressHandle
			);	
	
	protected native int  Na_getTextPage(
			long reflowPageHandle,
			Long textPageHandle
			);
}
