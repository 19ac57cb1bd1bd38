package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.LayerContext;

/**
 * The class of RenderContext.
 */
public class RenderContext 
{
	/**
	 * Native render context handle; 0 after release or before creation.
	 */
	private long mRContextHandle = 0;
	
	/*==============================*
	 *  Flags for render context    *
	 *==============================*/

	/** Render annotations except popup one <br>Annotation waiver are not considers. */
	public final static int FLAG_ANNOT = 0x0001;
	/** Drop all scanned objects, only graphical ones are rendered. */
	public final static int FLAG_DROPOBJECTS = 0x0002;
	/** Not render widget annotations. */
	public final static int FLAG_NOWIDGET = 0x0004;
	/** Not transform icons when drawing WIDGET annotations. */
	public final static int FLAG_NOTTRANSFORMICON = 0x0008;
	/** Limit the images cached in one page. */
	public final static int FLAG_LIMITEDIMAGECACHE = 0x0010;
	/** Not draw signature annotations. */
	public final static int FLAG_NOSIGNATURE = 0x0020;
	/** Blur a signature annotation before rendering it. */
	public final static int FLAG_SIGNATUREGUASSBLUR = 0x0040;
	/** Render a signature into gray scale image. */
	public final static int FLAG_SIGNATUREGRAYSCALE = 0x0080;
	/** Render by default OCG print state. */
	public final static int FLAG_OCGPRINT = 0x0100;
	/** Render by default OCG design state. */
	public final static int FLAG_OCGDESIGN = 0x0200;
	/** Render by default OCG export state. */
	public final static int FLAG_OCGEXPORT = 0x0400;

	protected native int Na_release(long RContextHandle);
	public void release() throws PDFException
	{
		if (mRContextHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int nError = Na_release(mRContextHandle);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}	
		
		// Cleared only after native release succeeds; a second release then throws 9999.
		mRContextHandle = 0;
	}
	
	protected native int Na_setFlags(long RContextHandle, int flags);
	/**
	 * Set flags for rendering engine.
	 * @param flags refer to FLAG_XXX.
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public void setFlags(int flags) throws PDFException
	{
		// Negative values are rejected; flags are OR-ed FLAG_ bits, for example FLAG_ANNOT |
		// FLAG_NOWIDGET is 0x0005.
		if (flags < 0)
		{
			throw new PDFException(-9);
		}
		// The argument is checked before the handle here, whereas the other setters check the
		// handle first.
		if (mRContextHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int nError = Na_setFlags(mRContextHandle, flags);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}
	
	protected native int Na_setMatrix(long RContextHandle, Matrix matrix);
	/**
	 * Set an matrix. By default, this matrix is a clockwise rotation of several degrees around the origin of the page space.
	 * If not, all rendered objects on the bitmap are rotated around the active renderer origin.
	 * @param matrix refer to {@link android.graphics.Matrix}
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public void setMatrix(Matrix matrix) throws PDFException
	{
		if (mRContextHandle == 0)
		{
			throw new PDFException(9999);
		}
		if (matrix == null)
		{
			throw new PDFException(-9);
		}
		
		int nError = Na_setMatrix(mRContextHandle, matrix);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}
	
	protected native int Na_setHalftoneLimit(long RContextHandle, int iPixs);
	/**
	 * Set the threshold of effective area of the rendered page,
	 * images within pixels less than this value are drawn using halftone methods.
	 * @param iPixs must greater than zero.
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public void setHalftoneLimit(int iPixs) throws PDFException
	{	
		if (mRContextHandle == 0)
		{
			throw new PDFException(9999);
		}
		// Zero and negative thresholds are rejected, so the smallest accepted value is 1.
		if (iPixs < 1)
		{
			throw new PDFException(-9);
		}
		
		int nError = Na_setHalftoneLimit(mRContextHandle, iPixs);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}
	
	protected native int Na_setOption(long RContextHandle, int option, RenderOption renderOption);
	/**
	 * Set a RenderOption.
	 * @param option option type.
	 * @param renderOption refer to {@link com.zaltero.gsdk.pdf.RenderOption}
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public void setOption(int option, RenderOption renderOption) throws PDFException
	{
		if (mRContextHandle == 0)
		{
			throw new PDFException(9999);
		}
		// The option type is passed to native code unchecked; only the option object is tested for
		// null.
		if (renderOption == null)
		{
			throw new PDFException(-9);
		}
		
		int nError = Na_setOption(mRContextHandle, option, renderOption);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}
	
	protected RenderContext(long handle)
	{
		mRContextHandle = handle;
	}
	
	/**
	 * Create a RenderContext.
	 * @return {@link RenderContext}
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	protected static native int Na_create(Long rcHandle);
	public static RenderContext create() throws PDFException
	{
		Long rcHandle = new Long(0);
		// Out-parameter filled natively; the context is created only after a zero error code.
		int nError = Na_create(rcHandle);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
		
		return new RenderContext(rcHandle);
	}
	
	/**
	 * Set LayerContext.
	 * @param lc layer context
	 * @see com.zaltero.gsdk.pdf.layer.LayerContext
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	private native int Na_setLayerContext(long renderContextHandle, long layerContextHandle);
	public void setLayerContext(LayerContext lc) throws PDFException
	{
		if (mRContextHandle == 0)
		{
			throw new PDFException(9999);
		}
		// A layer context without a native handle is treated as an invalid argument.
		if (lc == null || lc.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		
		int nError = Na_setLayerContext(mRContextHandle, lc.getHandle());
		if (nError != 0)
		{
			throw new PDFException(nError);
		}
	}
	
	public long getHandle()
	{
		return mRContextHandle;
	}
}
