package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.utils.SizeF;

/**
 * The class of PDF watermark.
 */
public class PDFWatermark 
{	
	/**
	 * Native watermark handle; 0 means not created or already released, and every instance method
	 * checks it first.
	 */
	protected long mWatermarkHandle = 0;
	
	/**
	 * position.
	 */
	 
	/** Top left. */
	public static final int POS_TOPLEFT		= 0;
	/** Top center. */	
	public static final int POS_TOPCENTER	= 1;
	/** Top right. */	
	public static final int POS_TOPRIGHT	= 2;
	/** Center left. */	
	public static final int POS_CENTERLEFT	= 3;
	/** Center. */	
	public static final int POS_CENTER		= 4;	
	/** Center right. */	
	public static final int POS_CENTERRIGHT	= 5;	
	/** Bottom left. */	
	public static final int POS_BOTTOMLEFT	= 6;	
	/** Bottom center. */	
	public static final int POS_BOTTOMCENTER= 7;	
	/** Bottom right. */	
	public static final int POS_BOTTOMRIGHT	= 8;	

	/**
	 * Watermark setting.
	 */
	public static class WatermarkSetting
	{
		/** Position, see POS_XXX. */
		public int		position = POS_TOPLEFT;
		/** Offsets of the watermark, used together with position. */
		public float	offsetX = 0.0f;
		public float	offsetY = 0.0f;
		/** Scale factors of the watermark. */
		public float	scaleX = 1.0f;
		public float	scaleY = 1.0f;
		/** In clockwise direction. */
		public float	rotation = 0.0f;
		/** Alpha transparency, one byte, [0-255]. */
		public int		opacity = 0;
		/** Refer to FLAG_XXX. */
		public int		flags = 0;
	}
	
	/**
	 * Flags.
	 */
	public static final int FLAG_ASPAGECONTENTS	= 0;//puts the watermark contents to the page content stream
	public static final int FLAG_ASANNOT		= 1;//puts the watermark contents to an annotation
	/**
	 * A bit flag meant to be OR-ed with FLAG_ASPAGECONTENTS, which is 0 and so adds no bits
	 * itself.
	 */
	public static final int FLAG_ONTOP			= 2;//when the watermark is drawn to the page content stream, see FLAG_ASPAGECONTENTS, set it to be the top stream, or the bottom stream.
	/**
	 * Bit flags 2, 4 and 8 combine freely; for example FLAG_ASANNOT | FLAG_NOPRINT gives 5.
	 */
	public static final int FLAG_NOPRINT		= 4;//when the watermark is drawn as an annotation, see FLAG_ASANNOT, set the print flag of the annotation
	public static final int FLAG_INVISIBLE		= 8;//when the watermark is drawn as an annotation, see FLAG_ASANNOT, set the hidden flag of the annotation.	
	
	/**
	 * Text alignment.
	 */
	/** Left alignment. */
	public static final int TEXTALIGNMENT_LEFT		= 0;	
	/** Center alignment. */
	public static final int TEXTALIGNMENT_CENTER	= 1;	
	/** Right alignment. */
	public static final int TEXTALIGNMENT_RIGHT		= 2;	
	
	/**
	 * Text font style.
	 */	
	/** Normal text style. */
	public static final int FONTSTYLE_NORMAL	= 0;
	/** Underlined text style. */
	public static final int FONTSTYLE_UNDERLINE	= 1;

	/**
	 * Text properties of watermark.
	 */
	public static class WatermarkTextProperty
	{
		/** Font of the watermark text. */
		public Font		font = null;
		/** Font size of the watermark text. */
		public float	fontSize = 10.0f;
		/** Color of the watermark text. */
		public long		color = 0;
		/** Font style of the watermark text, see FONTSTYLE_XXX. */
		public int		fontStyle = FONTSTYLE_NORMAL;
		/** Line spacing of the watermark text, default value = 1.0f. */
		public float	lineSpace = 1.0f;
		/** Text alignment for one or multiple lines. */
		public int		alignment = TEXTALIGNMENT_LEFT;
	}

	/** 
	 * @see com.zaltero.gsdk.pdf.PDFWatermark#create(PDFDocument document, String text, WatermarkTextProperty textProperty, WatermarkSetting wmSetting)
	 */
	protected static native int Na_createFromText(long docHandle, String strText, WatermarkTextProperty textProperty, WatermarkSetting wmSetting, Long wmHandle);
	/**
	 * Create a watermark from a text string.
 	 * @param document handle to the document
	 * @param text text to mark
	 * @param textProperty text's properties
	 * @param wmSetting refer to WatermarkSetting	 
	 * @return {@link PDFWatermark}
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public static PDFWatermark create(PDFDocument document, String text, WatermarkTextProperty textProperty, WatermarkSetting wmSetting) throws PDFException
	{
		// -9 is the argument error code used throughout; it is thrown before any native call.
		if (document == null || document.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		// Text made only of whitespace counts as empty and is rejected like null.
		if (text == null || text.trim().length() == 0 || textProperty == null)
		{
			throw new PDFException(-9);
		}

        if (wmSetting == null)
        {
            throw new PDFException(-9);
        }

		// Out-parameter filled by native code; the returned handle is read back from this object.
		Long wmHandle = new Long(0);
		int nError = Na_createFromText(document.getHandle(), text, textProperty, wmSetting, wmHandle);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
		
		// The handle is only wrapped after a zero error code, so a failed creation never yields an
		// instance.
		return new PDFWatermark(wmHandle);
	}
	
	/** 
	 * @see com.zaltero.gsdk.pdf.PDFWatermark#create(PDFDocument document, Image image, WatermarkSetting wmSetting)
	 */
    protected static native int Na_createFromBitmap(long docHandle, Bitmap bmp, WatermarkSetting wmSetting, Long wmHandle);
	/** 
	 * @see com.zaltero.gsdk.pdf.PDFWatermark#create(PDFDocument document, Image image, WatermarkSetting wmSetting)
	 */
	protected static native int Na_createFromImage(long docHandle, long imageHandle, WatermarkSetting wmSetting, Long wmHandle);
	/**
	 * Create a watermark from an image.
 	 * @param document handle to the document
	 * @param image instance of {@link com.zaltero.gsdk.image.Image}, An image may be the logo of the company.
	 * @param wmSetting refer to WatermarkSetting	 
	 * @return {@link PDFWatermark}
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
    public static PDFWatermark create(PDFDocument document, Image image, WatermarkSetting wmSetting) throws PDFException
    {
    	if (document == null || document.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		if (image == null)
		{
			throw new PDFException(-9);
		}

        if (wmSetting == null)
        {
            throw new PDFException(-9);
        }

		int nError;
		Long wmHandle = new Long(0);
		// Android bitmaps take the bitmap path with the current frame; other images must carry a
		// non-zero native handle.
		if (image.isAndroidBitmap())
		{
			nError = Na_createFromBitmap(document.getHandle(), image.getCurrentFrameBitmap(), wmSetting, wmHandle);
		}
		else
		{
			// Only checked on the non-bitmap branch, because bitmap-backed images are passed
			// without a handle.
			if (image.getHandle() == 0)
		    {
			    throw new PDFException(-9);
		    }
			nError = Na_createFromImage(document.getHandle(), image.getHandle(), wmSetting, wmHandle);
		}
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
		
		return new PDFWatermark(wmHandle);
    }
	
	/**
	 * Create a watermark from a PDF page.
 	 * @param document document handle
	 * @param page source page of the watermark
	 * @param wmSetting refer to WatermarkSetting	 
 	 * @return {@link PDFWatermark}
	 * @throws PDFException If an error occurs, an exception will be thrown including error code.
	 */
    protected static native int Na_createFromPage(long docHandle, long pageHandle, WatermarkSetting wmSetting, Long wmHandle);
    public static PDFWatermark create(PDFDocument document, PDFPage page, WatermarkSetting wmSetting) throws PDFException
    {
    	if (document == null || document.getHandle() == 0 ||
    		page == null || page.getHandle() == 0)
		{
			throw new PDFException(-9);
		}

        if (wmSetting == null)
        {
            throw new PDFException(-9);
        }

		Long wmHandle = new Long(0);
		int nError = Na_createFromPage(document.getHandle(), page.getHandle(), wmSetting, wmHandle);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
		
		return new PDFWatermark(wmHandle);
    }
    
    /**
     * Create a watermark from a Bitmap.
     * @param document document handle
     * @param bmp Bitmap handle
     * @param wmSetting refer to WatermarkSetting
     * @return {@link PDFWatermark}
     * @throws PDFException If an error occurs, an exception will be thrown including error code.
     */
    public static PDFWatermark create( PDFDocument document, Bitmap bmp, WatermarkSetting wmSetting) throws PDFException
    {
        // Same argument rule as the other factories: document, its handle and the bitmap must all
        // be present.
        if (document == null || document.getHandle() == 0 || bmp == null)
        {
            throw new PDFException(-9);
        }

        if (wmSetting == null)
        {
            throw new PDFException(-9);
        }

        Long wmHandle = new Long(0);
        int nError = Na_createFromBitmap(document.getHandle(), bmp, wmSetting, wmHandle);
        if (nError != 0)
        {
            throw new PDFException(nError);
        }

        return new PDFWatermark(wmHandle);
    }
	
	protected PDFWatermark(long handle)
	{
		mWatermarkHandle = handle;
	}
	
	/**
	 * @see com.zaltero.gsdk.pdf.PDFWatermark#getSize()
	 */
    protected native int Na_getSize(long wmHandle, SizeF size);
	/**
	 * Get the size of a watermark.
	 * @return {@link com.zaltero.gsdk.utils.SizeF}
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public SizeF getSize() throws PDFException
	{
		// 9999 is the code for using an object with no live handle, distinct from -9 for bad
		// arguments.
		if (mWatermarkHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		SizeF size = new SizeF();
		int nError = Na_getSize(mWatermarkHandle, size);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
		
		return size;
	}
	
	protected native int Na_release(long wmHandle);
	public void release() throws PDFException
	{
		// Releasing twice throws, because the handle is reset to 0 after the first successful
		// release.
		if (mWatermarkHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int nError = Na_release(mWatermarkHandle);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
		
		// The handle is cleared only on success, so a failed release leaves it in place for a
		// retry.
		mWatermarkHandle = 0;
	}
	
	/** 
	 * @see com.zaltero.gsdk.pdf.PDFWatermark#insertToPage(PDFPage page)
	 */
	protected native int Na_insertToPage(long wmHandle, long pageHandle);
	/**
	 * Insert this watermark into the specified page.
	 * @param page inserted into this page
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public void insertToPage(PDFPage page) throws PDFException
	{
		if (mWatermarkHandle == 0)
		{
			throw new PDFException(9999);
		}
		if (page == null || page.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		
		// Page handle validity is checked here so native code never sees a zero page handle.
		int nError = Na_insertToPage(mWatermarkHandle, page.getHandle());
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}
	
	public long getHandle()
	{
		return mWatermarkHandle;
	}
}
