package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;

/**
 * The class of Renderer.
 */
public class Renderer 
{
	/*==========================*
	 *  Flags for renderer      *
	 *==========================*/
	 
	/** the bgr stripe order. */
	public final static int FLAG_BGRSTRIPE = 0x0002;
	/** Gray scale. */
	public final static int FLAG_GRAYSCALE = 0x0008;
	/** render text using the bgr stripe order. */
	public final static int FLAG_LCDTEXT = 0x0001;
	/** render text using its own format. */
	public final static int FLAG_NONATIVETEXT = 0x0010;
	/** gamma correction for gray scale. */
	public final static int FLAG_TEXTGAMMA = 0x0020;
	/**
	 *  Use anti-aliasing for paths and images.
	 */
	public final static int FLAG_USEANTIALIAS = 0x0004;
	
	/**
	 * Native renderer handle bound to the bitmap given to create; 0 after release.
	 */
	private long mRendererHandle = 0;
	
	/** 
	 * @see com.zaltero.gsdk.pdf.Renderer#create(android.graphics.Bitmap bmp)
	 */
	protected static native int Na_create(Bitmap bmp, Long rendererHandle);
	/**
	 * Create a Renderer, according to the properties like width, height, bpp, of the {@link android.graphics.Bitmap}.
	 * @param bmp see bmp in {@link android.graphics.Bitmap}	
	 * @return {@link Renderer}
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public static Renderer create(Bitmap bmp) throws PDFException
	{
		if (bmp == null)
		{
			throw new PDFException(-9);
		}
		
		Long rHandle = new Long(0);
		// The native renderer takes width, height and bit depth from this bitmap.
		int nError = Na_create(bmp, rHandle);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
		
		return new Renderer(rHandle);
	}
	
	protected Renderer(long handle)
	{
		mRendererHandle = handle;
	}
	
	protected native int Na_release(long rendererHandle);
	/**
	 * Throws 9999 on a second call because the handle is reset only after native release succeeds.
	 */
	public void release() throws PDFException
	{
		if (mRendererHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int nError = Na_release(mRendererHandle);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
		
		mRendererHandle = 0;
	}
	
	protected native int Na_setFlags(long rendererHandle, int flags);
	/**
	 * Set a series of flags on a renderer to carry out certain tasks.
	 * @param flags refer to FLAG_XXX.
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public void setFlags(int flags) throws PDFException
	{
		// Negative values are rejected; flags are OR-ed FLAG_ bits, for example FLAG_LCDTEXT |
		// FLAG_USEANTIALIAS is 0x0005.
		if (flags < 0)
		{
			throw new PDFException(-9);
		}

		if (mRendererHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int nError = Na_setFlags(mRendererHandle, flags);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}

	protected native int Na_setDitherBits(long rendererHandle, int dither);
	/**
	 * Set dither bits used when reducing the color depth of rendered bitmaps.
	 * @param dither dither bits.
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public void setDitherBits(int dither) throws PDFException
	{
		if (mRendererHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// The dither value is passed through without any range check on the Java side.
		int nError = Na_setDitherBits(mRendererHandle, dither);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}

	protected native int Na_setClipRect(long rendererHandle, Rect rect);
	/**
	 * Set the clipping rectangle of a renderer.
	 * @param rect Rectangle to be clipped.
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public void setClipRect(Rect rect) throws PDFException
	{
		if (mRendererHandle == 0)
		{
			throw new PDFException(9999);
		}
		if (rect == null)
		{
			throw new PDFException(-9);
		}
		
		int nError = Na_setClipRect(mRendererHandle, rect);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}
	
	protected native int Na_drawBitmap(long rendererHandle, Point srcPt, Bitmap src, Rect rcSrc);
	/**
	 * Draw a rectangular portion of a {@link android.graphics.Bitmap} on a specific point of the renderer bitmap.
	 * @param destPt offsets of its destination bitmap on the x-(0) and y-(1) axises.
	 * @param srcBitmap bitmap source
	 * @param rcSrc rectangle to be clipped
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public void drawBitmap(Point destPt, Bitmap srcBitmap, Rect rcSrc) throws PDFException
	{
		if (mRendererHandle == 0)
		{
			throw new PDFException(9999);
		}
		// All three arguments are required; the source rectangle selects which part of srcBitmap
		// is drawn.
		if (destPt == null || srcBitmap == null || rcSrc == null)
		{
			throw new PDFException(-9);
		}
		
		int nError = Na_drawBitmap(mRendererHandle, destPt, srcBitmap, rcSrc);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}
	
	protected native static int Na_setGamma(float gamma);
	/**
	 * Set the gamma for global rendering.
	 * @param gamma must be greater than 0.
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public static void setGamma(float gamma) throws PDFException
	{
		// Static and global: it affects all rendering rather than one renderer, and zero or
		// negative gamma is rejected.
		if (gamma <= 0)
		{
			throw new PDFException(-9);
		}
		
		int nError = Na_setGamma(gamma);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}
	
	public long getHandle()
	{
		return mRendererHandle;
	}
}
