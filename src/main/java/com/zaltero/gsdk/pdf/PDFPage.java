package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.archive.Archive;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.pdf.form.PDFFormControl;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.utils.SizeF;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Class PDFPage can be used to get a page's properties, such as page size,
 * rotation and boxes, to parse and render the page, and to work with its
 * annotations, actions, watermarks and signatures.
 */
public class PDFPage {
	/**
	 * 0 means no native page. Public methods throw 9999 while it is 0.
	 */
	private long mPageHandle = 0;
	private int mPageindex = 0;
	private PageObjects pageObjects = null;
	private PDFDocument mDocument = null;
	/**
	 * Maps native annot handles to their Annot wrappers, so a handle resolves to one object while
	 * it stays cached. Access goes through a lock on this map.
	 */
	private HashMap<Long, Object> mAnnots = null;
	/**
	 * Whether loadAnnots() has succeeded. Every annotation accessor requires it to be true.
	 */
	private Boolean isLoaded = new Boolean(false);
	/**
	 * Guards isLoaded and the native annotation state. Its identity never changes.
	 */
	private final Object mAnnotsLock = new Object();
    protected boolean isNewCreated = false;
	
    /**
	 * Initializes a PDFPage with its document, handle and index.
	 * 
	 * @param pdfDocument
	 * @param page_handle
	 * @param pageIndex
	 */
	protected PDFPage(PDFDocument pdfDocument, long page_handle, int pageIndex) {
		mDocument = pdfDocument;
		mPageHandle = page_handle;
		mPageindex = pageIndex;
		mAnnots = new HashMap<Long, Object>();
	}

	/**
	 * The handle is an internal identity for a PDFPage . This method is left
	 * public for other developer's expansion.
	 * 
	 * @return the internal identity
	 */
	public long getHandle() {
		return mPageHandle;
	}

	/**
	 * Get a PDFPage's PDFDocument.
	 * 
	 * @return Return the PDFPage's PDFDocument.
	 */
	public PDFDocument getDocument() {
		return mDocument;
	}

	/**
	 * Resets the page's annotation state. It marks annotations as unloaded, clears the Annot
	 * cache, and drops the cached PageObjects. The native unload call is not made here.
	 */
	protected void empty() {
		synchronized (mAnnotsLock) {
			isLoaded = false;
			synchronized (mAnnots) {
				// The clear is skipped when the map is already empty.
				if (mAnnots != null && !mAnnots.isEmpty())
					mAnnots.clear();
			}
		}
		
		if(pageObjects != null)
			pageObjects = null;
	}

	protected void setHandle(long pageHandle) {
		mPageHandle = pageHandle;
	}
	
	protected native int Na_render(long pageHandle, Rect rect, Matrix matrix, Bitmap bm, int renderFlag);
	/**
	 * To get page parse status.
	 * 
	 * @return true if the page is parsed, false it not.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public boolean isParsed() throws PDFException {
		// Every public operation first rejects a page whose handle is 0 with 9999, before any
		// argument checks.
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// The Boolean is passed to native code to be filled in as an out value. The return value
		// is the native status code.
		Boolean isParsed = new Boolean(false);
		int errorCode = Na_isParsed(mPageHandle, isParsed);
		if (errorCode == 0)
			return isParsed;
		else
			throw new PDFException(errorCode);
	}
	
	protected native int Na_isParsed(long pageHandle, Boolean isParsed);
	
	/**
	 * Get the PDFPage's size.
	 * 
	 * @return a SizeF object that stores the PDFPage's size. 
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public SizeF getSize() throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		SizeF size = new SizeF();
		int errCode = Na_getSize(mPageHandle, size);
		if (errCode == 0)
			return size;
		else
			throw new PDFException(errCode);
	}
	
	protected native int Na_getSize(long pageHandle, SizeF size);
	
	protected native int Na_getDisplayMatrix(long handle, int left, int top, int width, int height, int rotate, Matrix displayMatrix);
	/**
	 * Get the display matrix of the PDFPage.
	 * <p>
	 * It is used to calculate the device mapping information of the PDFPage.
	 * 
	 * @param startX
	 *            An offset that indicates the x position of the starting point
	 *            for both PDFPage and renderer.
	 * @param startY
	 *            An offset that indicates the y position of the starting point
	 *            for both PDFPage and renderer.
	 * @param sizeX
	 *            The width of device.
	 * @param sizeY
	 *            The height of device.
	 * @param rotation
	 *            Rotation value. The value should be one of the values as
	 *            following:
	 *            <ul>
	 *            	<li>{@link #ROTATION_0}</li>
	 *            	<li>{@link #ROTATION_90}</li>
	 *            	<li>{@link #ROTATION_180}</li>
	 *            	<li>{@link #ROTATION_270}</li>
	 *            </ul>
	 * @return The Matrix object that can be used to transform the specified
	 *         PDFPage to bitmap.
	 * @throws PDFException
	 *             If any error occurs, exception contains the error code.
	 */
	public Matrix getDisplayMatrix(int startX, int startY, int sizeX, int sizeY, int rotation) throws PDFException {
		if(mPageHandle == 0) throw new PDFException(9999);
		
		// Rotation must be one of the four ROTATION_ constants, 0 to 3, and is not in degrees. For
		// example, 90 is rejected with -9 and ROTATION_90 (1) is accepted.
		if (rotation < ROTATION_0 || rotation > ROTATION_270) {
			throw new PDFException(-9);
		}
		
		Matrix displayMatrix = new Matrix();
		int errCode = Na_getDisplayMatrix(mPageHandle, startX, startY, sizeX, sizeY, rotation, displayMatrix);
		
		if(errCode == 0)
			return displayMatrix;
		else
			throw new PDFException(errCode);
	}
	/**
	 * Get the PDFPage's index that in its document.
	 * <p>The index always start with 0.</p>
	 * @return the PDFPage's index
	 */
	public int getIndex() {
		return mPageindex;
	}

	protected native int Na_getRotation(long pageHandle, Integer rotation);
	/**
	 * Get the PDFPage's rotation.
     * 
     * @return rotation the PDFPage's rotation. Reference with 
     * 		{@link #ROTATION_0},
     * 		{@link #ROTATION_90},
     * 		{@link #ROTATION_180},
     * 		{@link #ROTATION_270}
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public int getRotation() throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		// Starts at -1 and is filled in by native code. It is returned only when the status is 0.
		Integer rotation = new Integer(-1);
		int errorCode = Na_getRotation(mPageHandle, rotation);
		if (errorCode == 0)
			return rotation.intValue();
		else
			throw new PDFException(errorCode);
	}

	protected native int Na_transformPageToDevice(RectF pageRect, Rect deviceRect, int rotation, Matrix matrix);
	
	/**
	 * Get the Matrix object that used to transform the PDFPage coordinate rect
	 * to the device coordinate rect;
	 * <p>
	 * Each PDFPage has a display size with a specific rotation. If PDFPage is
	 * rendered to a bitmap, there will be different coordinate systems between
	 * PDFPage and bitmap. To show annotation in the correct position of bitmap,
	 * it's necessary to transform page coordinate to bitmap coordinate.
	 * </p>
	 * 
	 * @param pageRect
	 *            The PDF page's coordinate rect.
	 * 
	 * @param deviceRect
	 *            The coordinate rect of the target bitmap to draw the PDF page.
	 * 
	 * @param rotation
	 *            Rotation value. The value should be one of the values as
	 *            following:
	 *            <ul>
	 *            	<li>{@link #ROTATION_0}</li>
	 *            	<li>{@link #ROTATION_90}</li>
	 *            	<li>{@link #ROTATION_180}</li>
	 *            	<li>{@link #ROTATION_270}</li>
	 *            </ul>
	 * 
	 * @return The Matrix object that can be used to transform the specified
	 *         PDFPage rect to device rect.
	 * @throws PDFException
	 *             If any error occurs, exception contains the error code.
	 */
	public Matrix transformPageToDevice(RectF pageRect, Rect deviceRect, int rotation) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		// Null rects and rotation outside 0 to 3 are rejected with -9 before the matrix is
		// allocated.
		if (null == pageRect || null == deviceRect || rotation < ROTATION_0
				|| rotation > ROTATION_270) {
			throw new PDFException(-9);
		}

		Matrix pageToDeviceMatrix = new Matrix();
		int errCode = Na_transformPageToDevice(pageRect, deviceRect, rotation,
				pageToDeviceMatrix);

		if (errCode == 0) {
			return pageToDeviceMatrix;
		} else {
			throw new PDFException(errCode);
		}
	}

    protected native int Na_transformDeviceToPage(Rect deviceRect, RectF pageRect, int rotation, Matrix mappingMatrix);
    /**
     * Get the Matrix object that used to transform the device coordinate rect
	 * to the PDFPage coordinate rect;
	 * 
	 * @param deviceRect
	 *            The coordinate rect of the target bitmap to draw the PDF page.
	 * 
     * @param pageRect
     *            The PDF page's coordinate rect.
     *            
     * @param rotation
     *            Rotation value. The value should be one of the values as
     * 			  following:
     * 			  <ul>
     * 				<li>{@link #ROTATION_0}</li>
     * 				<li>{@link #ROTATION_90}</li>
     * 				<li>{@link #ROTATION_180}</li>
     * 				<li>{@link #ROTATION_270}</li>
     *			   </ul>
     * @return The Matrix object that can be used to transform the device rect to PDFPage rect.
     * @throws PDFException
     * 			If any error occurs, exception contains the error code.
     */
    public Matrix transformDeviceToPage(Rect deviceRect, RectF pageRect, int rotation) 
    		throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}

		if (null == deviceRect || null == pageRect || rotation < ROTATION_0
				|| rotation > ROTATION_270) {
			throw new PDFException(-9);
		}

		Matrix deviceToPageMatrix = new Matrix();
		int errCode = Na_transformDeviceToPage(deviceRect, pageRect, rotation, deviceToPageMatrix);

		if (errCode == 0) {
			return deviceToPageMatrix;
		} else {
			throw new PDFException(errCode);
		}
	}
    
    protected native int Na_calcContentBBox(long pageHandle, int mode, RectF bBox);
    
    public static final int
    MARGIN_CONTENTSBBOX = 0,
    MARGIN_DETECTION = 1;	
    
    /**
     * Calculate the bounding box of the page contents in the specified mode.
     * <br/>
     * <br/>
     * The detection of the bounding box can include two modes:
	 * <ul>
     * 	<li>{@link com.zaltero.gsdk.pdf.PDFPage#MARGIN_CONTENTSBBOX}</li>
     * 	<li>{@link com.zaltero.gsdk.pdf.PDFPage#MARGIN_DETECTION}</li>
     * </ul>
     * 
     * @param mode		the detection mode identity : 
     * 						{@link #MARGIN_CONTENTSBBOX} or
     * 						{@link #MARGIN_DETECTION}
     * @return The bounding box of the page contents.
     * @throws PDFException
     * 			if any error occurs, exception will be thrown with the error code.
     */
    public RectF calcContentBBox(int mode) throws PDFException{
    	if(0 == mPageHandle){
			throw new PDFException(9999);
		}
    	
		// Only MARGIN_CONTENTSBBOX (0) and MARGIN_DETECTION (1) are accepted.
		if (mode < MARGIN_CONTENTSBBOX || mode > MARGIN_DETECTION) {
			throw new PDFException(-9);
		}
    	RectF bBox = new RectF();

    	int errCode = Na_calcContentBBox(mPageHandle, mode, bBox);
    	
    	if(errCode == 0) {
    		return bBox;
    	}
    	else {
    		throw new PDFException(errCode);
    	}
    }
    
    protected native int Na_getBox(long pageHandle, int boxType, RectF box);
    
    public static final int BOX_MEDIABOX = 0, BOX_CROPBOX = 1, BOX_TRIMBOX = 2, BOX_ARTBOX = 3, BOX_BLEEDBOX = 4;
    /**
     * Get the page box specified by box type.
     * 
     * @param boxType
	 * 		The box type identity : 
	 * 			{@link #BOX_MEDIABOX} or
	 * 			{@link #BOX_CROPBOX} or
	 * 			{@link #BOX_TRIMBOX} or
	 * 			{@link #BOX_ARTBOX} or
	 * 			{@link #BOX_BLEEDBOX}
     * @return The rect of the assigned box type. <br/>
     * 			The RectF object is left empty when the box does not exist.
     * @throws PDFException
     *             if any error occurs, exception will be thrown with the error code.
     */
    public RectF getBox(int boxType) throws PDFException {
        if (0 == mPageHandle) {
        	throw new PDFException(9999);
        }
		// Box types are 0 to 4, from BOX_MEDIABOX to BOX_BLEEDBOX. Other values are rejected with
		// -9.
		if (boxType < BOX_MEDIABOX || boxType > BOX_BLEEDBOX) {
			throw new PDFException(-9);
		}
		
		RectF box = new RectF();
		
		int errCode = Na_getBox(mPageHandle, boxType, box);
		// -14 is not thrown. The RectF filled so far is returned instead, which the doc describes
		// as left empty when the box does not exist.
		if(errCode == 0 || errCode == -14) {
			return box;
		}
		else
			throw new PDFException(errCode);
    }
     
    
    protected native int Na_startParse(long pageHandle, int parseFlag, Long progressHandle);
    /**
	 * Start to parse the PDFPage.
	 * <p>
	 * Developer can control the progress status with help of the
	 * Progress functions like {@link Progress#continueProgress} ,
	 * {@link Progress#pauseProgress} and
	 * {@link Progress#cancelProgress}.
	 * If the page has already been parsed, the returned Progress has the
	 * handle -1.
	 * </p>
	 * 
	 * @param parse_flag
	 *            Parse flag to select parse mode. The value should be one of
	 *            the value as following:
	 *            	<ul>
	 *            		<li>{@link #PARSEFLAG_NORMAL}</li>
	 *            		<li>{@link #PARSEFLAG_TEXTONLY}</li>
	 *            	</ul>
	 * @return A Progress object which contains the parse result.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public Progress startParse(int parse_flag) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// The flags are compared one by one, so a combination such as 0x01 | 0x00 is accepted only
		// because it equals PARSEFLAG_TEXTONLY.
		if (parse_flag != PARSEFLAG_NORMAL
				&& parse_flag != PARSEFLAG_TEXTONLY) {
			throw new PDFException(-9);
		}

		Long progressHandle = new Long(0);
		int errCode = Na_startParse(mPageHandle, parse_flag, progressHandle);
		// A native result of 2 is not an error here. It replaces the progress handle with -1,
		// which the method doc gives as the handle returned when the page is already parsed.
		if (2 == errCode) {
			progressHandle = -1L;
		}
		// Both 0 and 2 yield a Progress. Every other code is thrown, so a caller never sees the
		// raw value 2.
		if (errCode == 0 || errCode == 2) {
			return new Progress(progressHandle);
		} else {
			throw new PDFException(errCode);
		}
	}
	
	protected native int Na_closeParseProgess(long pageHandle, long progressHandle);
	protected native int Na_continueParse(long pageHandle, int parseFlag);
	
	protected native int Na_Render_StartPage(long pageHandle, long rendercontextHandle,
			long rendererHandle, int flags, Long progressHandle);
	
	/**
	 * Start to render the PDFPage.
	 * <br/>
	 * <br/>
	 * PDFPage should be in status which has been parsed via calling:
	 * {@link com.zaltero.gsdk.pdf.PDFPage#startParse(int)}.
	 * <br/>
	 * <br/>
     * Developer can control the progress status with help of the Progress
     * functions like {@link Progress#continueProgress} ,
     * {@link Progress#pauseProgress} and
     * {@link Progress#cancelProgress}.
	 * 
	 * @param renderContext
	 *            renderContext
	 * @param renderer
	 *            the renderer
	 * @param flag
	 *            sets the render flag:
     *            	{@link #RENDERFLAG_NORMAL} or
     *            	{@link #RENDERFLAG_QUICKDRAW}.
	 * @return a {@link Progress} object.
	 * @throws PDFException
	 *             If any error occurs, exception contains the error code.
	 */
	public Progress startRender(RenderContext renderContext,
			Renderer renderer, int flag)
			throws PDFException {

		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		
		
		// Both native handles must be non-zero. The flag must be RENDERFLAG_NORMAL (0) or
		// RENDERFLAG_QUICKDRAW (1).
		if(renderContext == null || renderContext.getHandle() == 0 || renderer == null 
				|| renderer.getHandle() == 0 || flag < RENDERFLAG_NORMAL || flag > RENDERFLAG_QUICKDRAW) {
			throw new PDFException(-9);
		}

		Long progressHandle = new Long(0);
		int errcode = Na_Render_StartPage(mPageHandle, renderContext.getHandle(),
				renderer.getHandle(), flag, progressHandle);
		if(errcode == 0)
			return new Progress(progressHandle);
		else
			throw new PDFException(errcode);
	}

	protected native int Na_loadAnnots(long pageHandle);
	protected native int Na_unloadAnnots(long pageHandle);
	
	/**
	 * Load annotations in page so that page operations on annotations can be
	 * used.
	 * 
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public void loadAnnots() throws PDFException {
		// The handle and loaded checks run inside the same block as the native call, so concurrent
		// load and unload calls on this page are serialized.
		synchronized (mAnnotsLock) {
			if (0 == mPageHandle) {
				throw new PDFException(9999);
			}

			// Loading twice is a no-op. The native load runs only while isLoaded is false.
			if(isLoaded) return;
			
			int errCode = Na_loadAnnots(mPageHandle);
			if (errCode == 0) {
				// The flag changes only after a 0 result. After a failure, a later call retries
				// the load.
				isLoaded = new Boolean(true);
			} else {
				throw new PDFException(errCode);
			}
		}
	}

	/**
	 * Unload annotations from page.
	 * 
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public void unloadAnnots() throws PDFException {
		synchronized (mAnnotsLock) {
			if (0 == mPageHandle) {
				throw new PDFException(9999);
			}

			// Unloading when nothing is loaded returns without calling native code.
			if(!isLoaded) return;
			
			int errCode = Na_unloadAnnots(mPageHandle);
			if (errCode == 0) {
				isLoaded = false;
			} else {
				throw new PDFException(errCode);
			}
		}
	}

	protected native long[] Na_getAllAnnotsByTabOrder(long pageHandle, String subtype, Integer result);
	/**
	 * Get all annotations in the tab order.
	 * 
	 * @param annot_id
	 *            Annotation subtype, such as text, highlight, etc. It can be
	 *            NULL so that all the annotations are returned.
	 * @return A array of annotations in the tab order, or null if there are none.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public Annot[] getAllAnnotsByTabOrder(String annot_id) throws PDFException {
		synchronized (mAnnotsLock) {
			if (0 == mPageHandle) {
				throw new PDFException(9999);
			}

			// Every annotation accessor below requires loadAnnots() to have succeeded first.
			// Otherwise it throws -18.
			if(!isLoaded) {
				throw new PDFException(-18);
			}
		
			Integer result = new Integer(0);
			long[] annotHandleArray = Na_getAllAnnotsByTabOrder(mPageHandle, annot_id, result);
			
			// -14 and a null array both end in a null return rather than an empty array. Callers
			// must null-check before reading the length.
			if(result.intValue() == 0 || result.intValue() == -14 ) {
				if (result.intValue() == -14)
					return null;
				else if(annotHandleArray == null)
					return null;
			}
			else {
				// Only codes other than 0 and -14 reach this throw. After this if/else,
				// annotHandleArray is known to be non-null.
				throw new PDFException(result);
			}
			
			Annot[] annots = new Annot[annotHandleArray.length];
			for (int i = 0; i < annots.length; i++) {
				// Each handle goes through the shared cache. Repeated calls return the same Annot
				// instance for the same handle as long as it stays in mAnnots.
				annots[i] = createAnnot(annotHandleArray[i]);
			}
			
			return annots;
		}
	}
	
	protected native int Na_countAnnots(long pageHandle, String subtype, Integer annotCount);
	/**
	 * Get the number of the annotations contained in a page.
	 * 
	 * @param annot_id
	 *            Annotation subtype, such as text, highlight, etc. It can be
	 *            NULL so that all the annotations are counted.
	 * @return The annotations' count of current page.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public int countAnnots(String annot_id) throws PDFException {
		synchronized (mAnnotsLock) {
			if (0 == mPageHandle) {
				throw new PDFException(9999);
			}

			if(!isLoaded) {
				throw new PDFException(-18);
			}
			
			Integer annotCount = new Integer(0);
			int errorCode = Na_countAnnots(mPageHandle, annot_id,
					annotCount);
			// The count is valid only on a 0 status. Any other code is thrown.
			if (errorCode != 0)
				throw new PDFException(errorCode);
			return annotCount.intValue();
		}
	}
	
	protected native int Na_getAnnot(long pageHandle, String subtype, int index, Long annotHandle);
	protected native int Na_getAnnotAtPos(long pageHandle, String subtype, float pointX, 
			float pointY, float tolerance, Long annotHandle);
	
	protected native int Na_getAnnotAtDevicePos(long pageHandle, String subtype,
			Matrix displayMatrix, int x, int y, float tolerance, Long annotHandle);
	
	// Returns the cached Annot for the handle, creating it through Annot's non-public factory if needed.
	private Annot createAnnot(Long handle) {
		// Lookup and insertion happen under the mAnnots lock. Two threads resolving the same
		// handle cannot both build and store an Annot for it.
		synchronized (mAnnots) {
			// A 0 handle is never cached and always maps to null.
			if(handle == 0)
				return null;
			
			Annot annot = (Annot) mAnnots.get(handle);
			if(annot == null) {
				try {
					Class<Annot> c = Annot.class;
					Method method = c.getDeclaredMethod("create", long.class);
					method.setAccessible(true);
					try {
						// The factory is static, so the receiver is null. The long handle is
						// unboxed to match the long.class parameter.
						annot = (Annot) method.invoke(null, handle);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					// Accessibility is reset only when getDeclaredMethod succeeded. On the
					// reflection failures above, annot stays null.
					method.setAccessible(false);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				// A null result from a failed reflection call is still stored. Later lookups for
				// this handle keep getting null from the cache until the entry is cleared.
				mAnnots.put(handle, annot);
			}
			
			return annot;
		}
	}
	
	/**
	 * Get an Annot object at specific index.
	 * 
	 * @param annotType
	 *            Annotation subtype, such as text, highlight, etc.
	 * @param index
	 *            The index of an Annot object.
	 * @return The annotation, or null if there is none at the index.
	 * @throws PDFException
	 *             If any error occurs, exception contains the error code.
	 */
	public Annot getAnnot(String annotType, int index) throws PDFException {
		synchronized (mAnnotsLock) {
	    	if(0 == mPageHandle){
	    		throw new PDFException(9999);
	    	}
			
	    	if(!isLoaded) {
				throw new PDFException(-18);
			}
			
			// A negative index returns null without calling native code. It is not treated as an
			// argument error.
			if(index < 0) return null;
			
			Long annotHandle = new Long(0);
			int errCode = Na_getAnnot(this.mPageHandle, annotType, index, annotHandle);
			// -14 from the native lookup means no annotation at that index, so null is returned
			// instead of an exception.
			if(errCode == 0 || errCode == -14) {
				if(errCode == -14)
					return null;
			
				return createAnnot(annotHandle);
			}
			else
				throw new PDFException(errCode);
		}
	}
	
	/**
	 * Get the top annotation bearing the specific point from the annotation
	 * collection. The annotation belongs to the declared annot type included in
	 * the collection.
	 * 
	 * @param annotType
	 *            Annotation subtype, such as text, highlight, etc.
	 * @param pointF
	 *            The point in page coordinates.
	 * @param tolerance
	 *            A flexible range, from 0 to 30.
	 * @return The top annotation on the coordinate, or null if there is none.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public Annot getAnnotAtPos(String annotType, PointF pointF, float tolerance)
			throws PDFException {
		synchronized (mAnnotsLock) {
			if(0 == mPageHandle){
				throw new PDFException(9999);
			}

			if(!isLoaded) {
				throw new PDFException(-18);
			}
		
			// Tolerance must lie in 0 to 30 inclusive. For example, 30.0F passes and 30.5F is
			// rejected with -9.
			if (null == pointF ||  tolerance < 0 || tolerance > 30.0F)
				throw new PDFException(-9);
			
			Long annotHandle = new Long(0);
			
			int errCode = Na_getAnnotAtPos(this.mPageHandle, annotType, pointF.x, pointF.y, tolerance, annotHandle);
			
			if(errCode == 0 || errCode == -14) {
				if(errCode == -14)
					return null;
				return createAnnot(annotHandle);
			}
			else
				throw new PDFException(errCode);
		}
	}
	
	public Annot getAnnotAtDevicePos(String subtype, Matrix displayMatrix,
			Point point, float tolerance) throws PDFException {
		synchronized (mAnnotsLock) {
			if(0 == mPageHandle) {
				throw new PDFException(9999);
			}
			
			if(!isLoaded) {
				throw new PDFException(-18);
			}
			
			if (null == displayMatrix || null == point
					|| tolerance < 0 || tolerance > 30.0F)
				throw new PDFException(-9);
			
			Long annotHandle = new Long(0);
			
			int errCode = Na_getAnnotAtDevicePos(mPageHandle, subtype, displayMatrix, point.x, point.y, tolerance, annotHandle);
			
			if(errCode == 0 || errCode == -14) {
				if(errCode == -14)
					return null;
				
				return createAnnot(annotHandle);
			}
			else
				throw new PDFException(errCode);
		}
	}
	
	protected native int Na_addAnnot(long pageHandle, RectF annotRect, String subtype,
			String lineJoin, int color, Long annotHandle);
	
	/**
	 * Add specific type annotation in the rectangle.
	 * 
	 * @param annotRect
	 *            The annotation region, which should be a normalized rect.
	 * @param subtype
	 *            Annotation subtype, such as text, highlight, etc.
	 * @param annotJsonData
	 *            The annotation data.
	 * @param color
	 *            The annotation color.
	 * @return The new annotation added in current page.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public Annot addAnnot(RectF annotRect, String subtype,
			String annotJsonData, int color) throws PDFException {
		synchronized (mAnnotsLock) {
			if (0 == mPageHandle) {
				throw new PDFException(9999);
			}

			if(!isLoaded) {
				throw new PDFException(-18);
			}
			
			// A subtype that is only whitespace is rejected, the same as null or an empty string.
			// annotJsonData is passed through without any check.
			if (null == subtype || 0 == subtype.trim().length()
					|| null == annotRect) {
				throw new PDFException(-9);
			}

			Long annotHandle = new Long(0);
			int errorCode = Na_addAnnot(this.mPageHandle, annotRect, subtype,
					annotJsonData, color, annotHandle);
			// On success the new handle is wrapped and cached. A 0 handle would make createAnnot
			// return null.
			if (errorCode != 0)
				throw new PDFException(errorCode);
			
			return createAnnot(annotHandle);
		}
	}
	
	protected native int Na_removeAnnot(long pageHandle, long annotHandle);
		
	/**
	 * Remove an annotation from the page. Make sure that the target annotation
	 * is valid (has not been destroyed before).
	 * 
	 * @param annot
	 *            The target annotation.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public void removeAnnot(Annot annot) throws PDFException {
		synchronized (mAnnotsLock) {
			if (0 == mPageHandle) {
				throw new PDFException(9999);
			}

			if(!isLoaded) {
				throw new PDFException(-18);
			}
			
			if (null == annot || 0 == annot.getHandle()) {
				throw new PDFException(-9);
			}

			int errorCode = Na_removeAnnot(this.mPageHandle, annot.getHandle());
			if (errorCode != 0)
				throw new PDFException(errorCode);
			
			synchronized (mAnnots) {
				// The cache entry is dropped only after the native removal succeeded. On failure
				// the Annot stays cached and the exception propagates.
				mAnnots.remove(Long.valueOf(annot.getHandle()));
			}
		}
	}

	protected native int Na_startRenderAnnots(long pageHandle, long rendercontextHandle,
			long rendererHandle, Annot[] annots, int annotNum, Long progressHandle, Long annotOutHandle);

	
	/**
	 * Start to render some Annots of the PDFPage.
	 * <p>
	 * PDFPage should be in status which has been parsed via calling:
	 * {@link com.zaltero.gsdk.pdf.PDFPage#startParse(int)}.
	 * </p>
	 * 
	 * @param renderContext
	 *            The renderContext.
	 * @param renderer
	 *            The renderer.
	 * @param annots
	 *            annotations need to render.
	 * @return a {@link Progress} object.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public Progress startRenderAnnots(RenderContext renderContext,
			Renderer renderer, Annot[] annots) throws PDFException {
		synchronized (mAnnotsLock) {
			if (0 == mPageHandle) {
				throw new PDFException(9999);
			}

			if(!isLoaded) {
				throw new PDFException(-18);
			}
			
			if(renderContext == null || renderContext.getHandle() == 0 || renderer ==null ||
					renderer.getHandle() == 0 || annots == null || annots.length <= 0) {
				throw new PDFException(-9);
			}
			
			// Every element is checked before the native call. One null or 0-handle entry rejects
			// the whole batch with -9.
			for (int i = 0; i < annots.length; i++) {
				if(annots[i] == null || annots[i].getHandle() == 0)
					throw new PDFException(-9);
			}
			
			Long progressHandle = new Long(0);
			Long annotOutHandle = new Long(0);
			
			int errcode = Na_startRenderAnnots(mPageHandle, renderContext
					.getHandle(), renderer.getHandle(), annots, annots.length,
					progressHandle, annotOutHandle);
			if (errcode == 0) {
				Progress progress = new Progress(progressHandle);
				// The native call reports an extra annot handle. It is kept on the Progress so it
				// can be read back from there.
				progress.setAnnotHandle(annotOutHandle);
				return progress;
			} else {
				throw new PDFException(errcode);
			}
		}
	}
	
	protected native int Na_startRenderPageAnnots(long pageHandle, long rendercontextHandle,
			long rendererHandle, Long progressHandle);
	
	/**
	 * Start to render all Annots of the PDFPage.
	 * <p>
	 * PDFPage should be in status which has been parsed via calling:
	 * {@link com.zaltero.gsdk.pdf.PDFPage#startParse(int)}.
	 * </p>
	 * <p>
     * Developer can control the progress
     * status with help of the Progress functions like
     * {@link Progress#continueProgress} ,
     * {@link Progress#pauseProgress} and
     * {@link Progress#cancelProgress}.
     * </p>
	 * 
	 * @param renderContext
	 *            The renderContext.
	 * @param renderer
	 *            The renderer.
	 * @return a {@link Progress} object.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public Progress startRenderPageAnnots(RenderContext renderContext, Renderer renderer) throws PDFException {
		synchronized (mAnnotsLock) {
			if (0 == mPageHandle) {
				throw new PDFException(9999);
			}

			if(!isLoaded) {
				throw new PDFException(-18);
			}
			
			if(renderContext == null || renderContext.getHandle() == 0 || renderer == null || renderer.getHandle() == 0) {
				throw new PDFException(-9);
			}
			
			Long progressHandle = new Long(0);
			
			int errcode = Na_startRenderPageAnnots(mPageHandle, renderContext
					.getHandle(), renderer.getHandle(), progressHandle);
			if (errcode == 0) {
				return new Progress(progressHandle);
			} else {
				throw new PDFException(errcode);
			}
		}
	}
	
	protected native int Na_serializeAnnot(long pageHandle, long archiveHandle, long annotHandle);
	
	public void serializeAnnot(Archive archive, Annot annot) throws PDFException {
		synchronized (mAnnotsLock) {
			if(0 == mPageHandle){
				throw new PDFException(9999);
			}
			
			if(!isLoaded) {
				throw new PDFException(-18);
			}
			
			// Both the archive and the annotation must carry non-zero handles.
			if(archive == null || archive.getHandle() == 0 || annot == null || annot.getHandle() == 0) {
				throw new PDFException(-9);
			}
			
			int errcode = Na_serializeAnnot(mPageHandle, archive.getHandle(), annot.getHandle());
			if(errcode == 0) {
				return;
			} else {
				throw new PDFException(errcode);
			}
		}
	}
	
	protected native int Na_deserializeAnnot(long pageHandle, long archiveHandle, Long annotHandle);
	
	public Annot deserializeAnnot(Archive archive) throws PDFException {
		synchronized (mAnnotsLock) {
			if(0 == mPageHandle){
				throw new PDFException(9999);
			}
			
			if(!isLoaded) {
				throw new PDFException(-18);
			}
			
			if(archive == null || archive.getHandle() == 0) {
				throw new PDFException(-9);
			}
			
			Long annotHandle = new Long(0);
			int errcode = Na_deserializeAnnot(mPageHandle, archive.getHandle(), annotHandle);
			if(errcode == 0) {
				// The deserialized handle is wrapped and cached like any other annotation handle.
				return createAnnot(annotHandle);
			} else {
				throw new PDFException(errcode);
			}
		}
	}
	
	protected native int Na_startRenderFormControls(long rendercontextHandle,
			long rendererHandle, long[] formControlHandles, Long progressHandle, Long formControlOutHandle);

	/**
	 * Start to render some formControls of the PDFPage.
	 * <p>
	 * PDFPage should be in status which has been parsed via calling:
	 * {@link com.zaltero.gsdk.pdf.PDFPage#startParse(int)}.
	 * </p>
	 * <p>
     * Developer can control the progress
     * status with help of the Progress functions like
     * {@link Progress#continueProgress} ,
     * {@link Progress#pauseProgress} and
     * {@link Progress#cancelProgress}.
     * </p>
	 * 
	 * @param renderContext
	 *            The renderContext.
	 * @param renderer
	 *            The renderer.
	 * @param formControls
	 *            formcontrols need to render.
	 * @return a {@link Progress} object.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public Progress startRenderFormControls(RenderContext renderContext, Renderer renderer, PDFFormControl[] formControls) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		if(renderContext == null || renderContext.getHandle() == 0 || renderer ==null ||
				renderer.getHandle() == 0 || formControls == null || formControls.length <= 0) {
			throw new PDFException(-9);
		}
		
		Long progressHandle = new Long(0);

		// The page handle is not passed to this native call. Only the controls' own handles
		// identify what is rendered.
		long[] formControlHandles = new long[formControls.length];
		for (int i = 0; i < formControlHandles.length; i++) {
			// Unlike startRenderAnnots, this array is checked while it is being copied. An invalid
			// entry throws before anything is passed to native code.
			if(formControls[i] == null || formControls[i].getHandle() == 0)
				throw new PDFException(-9);
			formControlHandles[i] = formControls[i].getHandle();
		}
		
		Long formControOutHandle = new Long(0);
		int errcode = Na_startRenderFormControls(renderContext.getHandle(), renderer.getHandle(), formControlHandles, progressHandle, formControOutHandle);
		if (errcode == 0) {
			Progress progress = new Progress(progressHandle);
			// The extra form control handle from native code is attached to the returned Progress.
			progress.setFormControlHandle(formControOutHandle);
			return progress;
		} else {
			throw new PDFException(errcode);
		}
	}
	
	protected native int Na_startRenderPageFormControls(long pageHandle, long rendercontextHandle,
			long rendererHandle, Long progressHandle);

	/**
	 * Start to render all formControls of the PDFPage.
	 * <p>
	 * PDFPage should be in status which has been parsed via calling:
	 * {@link com.zaltero.gsdk.pdf.PDFPage#startParse(int)}.
	 * </p>
	 * 
	 * <p>
     * Developer can control the progress
     * status with help of the Progress functions like
     * {@link Progress#continueProgress} ,
     * {@link Progress#pauseProgress} and
     * {@link Progress#cancelProgress}.
     * </p>
     * 
	 * @param renderContext
	 *            The renderContext.
	 * @param renderer
	 *            The renderer.
	 * @return a {@link Progress} object.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public Progress startRenderPageFormControls(RenderContext renderContext,
			Renderer renderer) throws PDFException {
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}
		
		if(renderContext == null || renderContext.getHandle() == 0 || renderer == null || renderer.getHandle() == 0) {
			throw new PDFException(-9);
		}
		
		Long progressHandle = new Long(0);
		
		int errcode = Na_startRenderPageFormControls(mPageHandle, renderContext.getHandle(), renderer.getHandle(), progressHandle);
		if (errcode == 0) {
			return new Progress(progressHandle);
		} else {
			throw new PDFException(errcode);
		}
	}
	
	protected native int Na_countActions(long pageHandle, int type, Integer actionsCount);
	/**
	 * To get page's action count.
	 * <p>There are currently only two action types supported:</p>
	 * <ul>
	 * 	<li>{@link #TRIGGER_PAGE_PO}</li>
	 * 	<li>{@link #TRIGGER_PAGE_PC}</li>
	 * </ul>
	 * 
	 * @param type
	 *            PDF page action type.
	 * @return The declared action's count.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public int countActions(int type) throws PDFException {
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}
		
		// Only TRIGGER_PAGE_PO (0) and TRIGGER_PAGE_PC (1) are accepted.
		if(type !=  TRIGGER_PAGE_PO && type != TRIGGER_PAGE_PC) {
			throw new PDFException(-9);
		}
		
		Integer actionCount = new Integer(0);
		int errcode = Na_countActions(mPageHandle, type, actionCount);
		if(errcode == 0) {
			return actionCount.intValue();
		}
		else 
			throw new PDFException(errcode);
	}
	
	protected native int Na_getAction(long pageHandle, int type, int index, Long actionHandle);
	/**
	 * Get action at one position specified by its index.
	 * <p>If success, the action will be returned.
	 * If there was no action at the index, it will return null.</p>
	 * @param type
	 *            PDF page action type. There are currently only two types supported:
	 * 					{@link #TRIGGER_PAGE_PO}
	 * 					{@link #TRIGGER_PAGE_PC}
	 * @param index
	 *            The index of the action. 0 <= Action index < action count
	 * @return The PDF page's action.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public PDFAction getAction(int type, int index) throws PDFException {
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}
		
		if(type !=  TRIGGER_PAGE_PO && type != TRIGGER_PAGE_PC) {
			throw new PDFException(-9);
		}
		
		// A negative index returns null without calling native code, the same result as -14.
		if(index < 0) return null;
		
		Long actionHandle = new Long(0);
		int errcode = Na_getAction(mPageHandle, type, index, actionHandle);
		
		if(errcode == 0 || errcode == -14) {
			if(errcode == -14)
				return null;
		
			return getAction(actionHandle);
		}
		else {
			throw new PDFException(errcode);
		}
	}
	
	// Wraps the handle through PDFAction's non-public factory.
	private PDFAction getAction(Long actionHandle) {
		PDFAction action = null;
		try {
			Class<PDFAction> c = PDFAction.class;
			Method m = c.getDeclaredMethod("getAction", long.class);
			m.setAccessible(true);
			try {
				// The static factory is invoked with a null receiver. The handle is unboxed to
				// match the long.class parameter.
				action = (PDFAction) m.invoke(null, actionHandle);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			m.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		return action;
	}
	
	protected native int Na_setIndex(long pageHandle, int pageIndex);
	/**
	 * To set the index of the PDFPage in its document.
	 * 
	 * @param pageIndex
	 *            the new value of the PDFPage's index.<br/>
	 * 			0 <= pageIndex < document's page count
	 * 
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public void setIndex(int pageIndex) throws PDFException {
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}
		
		if(pageIndex < 0) throw new PDFException(-9);
		
		int errCode = Na_setIndex(mPageHandle, pageIndex);
		
		// The cached index is updated only after native code accepts it, so getIndex never reports
		// a rejected value.
		if(errCode == 0)
			mPageindex = pageIndex;
		else
			throw new PDFException(errCode);
	}
	
	protected native int Na_setSize(long pageHandle, float width, float height);
	/**
	 * To modify the PDFPage size.
	 * 
	 * @param width physical width 
	 * @param height physical height
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public void setSize(float width, float height) throws PDFException {
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}
		
		// Zero width or height passes this check. Only negative values are rejected here.
		if(width < 0 || height < 0) 
			throw new PDFException(-9);
		
		int errCode = Na_setSize(mPageHandle, width, height);
		
		if(errCode != 0) throw new PDFException(errCode);
	}

	protected native int Na_setRotation(long pageHandle, int rotation);
	/**
	 * To set the rotation for the Page
	 * <p>
	 * Available rotation value:
     * <ul>
     * 	<li>{@link #ROTATION_0}</li>
     * 	<li>{@link #ROTATION_90}</li>
     * 	<li>{@link #ROTATION_180}</li>
     * 	<li>{@link #ROTATION_270}</li>
     * </ul>
	 * </p>
	 * 
	 * @param rotation
	 *            new rotation value.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public void setRotation(int rotation) throws PDFException {
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}

		// Rotation uses the 0 to 3 constants, not degrees.
		if(rotation < ROTATION_0 || rotation > ROTATION_270){   
			throw new PDFException(-9);
    	}

		int ret = Na_setRotation(mPageHandle, rotation);
		
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_setBox(long pageHandle, int boxType, RectF box);
	/**
	 * Set the box for the Page
	 * 
	 * @param boxType
	 * 		The box type identity : 
	 * 			{@link #BOX_MEDIABOX} or
	 * 			{@link #BOX_CROPBOX} or
	 * 			{@link #BOX_TRIMBOX} or
	 * 			{@link #BOX_ARTBOX} or
	 * 			{@link #BOX_BLEEDBOX}
	 * @param box
	 *            new box rect.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public void setBox(int boxType, RectF box) throws PDFException {
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}

		// A null box or a type outside 0 to 4 is rejected with -9 before the native call.
		if(box == null || boxType < BOX_MEDIABOX || boxType > BOX_BLEEDBOX){   
			throw new PDFException(-9);
    	}
		
		int ret = Na_setBox(mPageHandle, boxType, box);
		
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_setAction(long pageHandle, int type, int index, long action_handle);
	/**
	 * Set action for current page.
	 *
	 * @param type
	 *            PDF page action type. There are currently only
     * 		{@link #TRIGGER_PAGE_PO} and
     * 		{@link #TRIGGER_PAGE_PC} supported.
	 * @param index
	 *            PDF page action index.
	 * @param action
	 *            PDF page's new action
	 * @return false if the index is negative or no action was found at it, true otherwise.
	 * @throws PDFException
	 *             if any error occurs, exception will be thrown with the error code.
	 */
	public boolean setAction(int type, int index, PDFAction action) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// The action must wrap a non-zero handle. Type and action are checked before the index.
		if ((type != TRIGGER_PAGE_PO && type != TRIGGER_PAGE_PC) || action == null
				|| action.getHandle() == 0) {
			throw new PDFException(-9);
		}
		// A negative index returns false without calling native code. -14 from native code gives
		// the same false result.
		if(index < 0) return false;

		int errorcode = Na_setAction(mPageHandle, type, index, action.getHandle());
		
		if(errorcode == 0 || errorcode == -14) {
			if(errorcode == -14)
				return false;
			return true;
		}
		else
			throw new PDFException(errorcode);
	}
	
	protected native int Na_insertAction(long pageHandle, int type, int index, long action_handle);

	/**
	 * To insert action for current page.
	 * 
	 * @param type
	 *            PDF page action type. There are currently only two types
	 *            supported: {@link #TRIGGER_PAGE_PO} and {@link #TRIGGER_PAGE_PC}
	 * @param index
	 *            PDF page action index.
	 * @param action
	 *            PDF page's new action
	 * @see #setAction(int, int, PDFAction)
     * @throws PDFException
     *             if any error occurs, exception will be thrown with the error code.
     */
	public void insertAction(int type, int index, PDFAction action) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		if ((type != TRIGGER_PAGE_PO && type != TRIGGER_PAGE_PC) || action == null
				|| action.getHandle() == 0) {
			throw new PDFException(-9);
		}

		// Unlike setAction, a negative index is not filtered here. Native code decides whether it
		// is valid.
		int errorcode = Na_insertAction(mPageHandle, type, index, action.getHandle());
		
		if(errorcode != 0)
					throw new PDFException(errorcode);
	}

	protected native int Na_removeAction(long pageHandle, int type, int index);
	/**
	 * To remove a action at the position specified by index parameter.
	 * 
	 * @param type
	 *            PDF page action type. There are currently only two types
	 *            supported: {@link #TRIGGER_PAGE_PO} and {@link #TRIGGER_PAGE_PC}
	 * @param index
	 *            The index of the action to be removed.
	 * @return false if the index is negative or no action was found at it, true otherwise.
     * @throws PDFException
     *             if any error occurs, exception will be thrown with the error code.
     */
	public boolean removeAction(int type, int index) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		if ((type != TRIGGER_PAGE_PO && type != TRIGGER_PAGE_PC)) {
			throw new PDFException(-9);
		}
		
		// A negative index returns false without calling native code.
		if(index < 0) return false;
		
		int errorcode = Na_removeAction(mPageHandle, type, index);
		
		if(errorcode == 0 || errorcode == -14) {
			if(errorcode == -14)
				return false;
			return true;
		}
		else
			throw new PDFException(errorcode);
		
	}
	
	protected native int Na_removeAllActions(long pageHandle, int type);
	/**
	 * To remove all actions of a special type.
	 * 
	 * @param type
	 *            PDF page action type. There are currently only 
     *            	{@link #TRIGGER_PAGE_PO} and
     *            	{@link #TRIGGER_PAGE_PC} supported.
	 * @return false if no action was found, true otherwise.
     * @throws PDFException
     *             if any error occurs, exception will be thrown with the error code.
     */
	public boolean removeAllActions(int type) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		if ((type != TRIGGER_PAGE_PO && type != TRIGGER_PAGE_PC)) {
			throw new PDFException(-9);
		}
		int errorcode = Na_removeAllActions(mPageHandle, type);
		// -14 means no actions of this type existed, so the result is false rather than an
		// exception.
		if(errorcode == 0 || errorcode == -14) {
			if(errorcode == -14)
				return false;
			return true;
		}
		else
			throw new PDFException(errorcode);		
	}
	
	protected native int Na_flatten(long pageHandle, int flattenFlag);
	
	/**
     * Flatten the annotation and form fields on the specific page.
     * 
     * @param flattenFlag	The flatten flag to specify what objects will be flatten. Value can be a combination of
     * 		{@link #FLATTENFLAG_NOANNOT},
     * 		{@link #FLATTENFLAG_NOFORMCONTROL},
     * 		{@link #FLATTENFLAG_PRINT} or
     * 		{@link #FLATTENFLAG_DISPLAY}
     * @throws PDFException
     * 		  if any error occurs, exception will be thrown with the error code.
     */
    public void flatten(int flattenFlag) throws PDFException {
		if(0 == mPageHandle) {
			throw new PDFException(9999);
		}
		
		// The upper bound is the bitwise OR of the three non-zero flags: 2 | 4 | 1 = 7. Any
		// combination of them, from 0 to 7, passes this check. FLATTENFLAG_DISPLAY is 0, so it
		// adds nothing to a combination. A value of 8 or more, or a negative value, is rejected
		// with -9 before the native call.
		if(flattenFlag < 0 || flattenFlag > (FLATTENFLAG_NOANNOT | FLATTENFLAG_NOFORMCONTROL | FLATTENFLAG_PRINT)) {
			throw new PDFException(-9);
		}
		
		int errCode = Na_flatten(mPageHandle, flattenFlag);
		if(errCode != 0) {
			throw new PDFException(errCode);
		}
    }

	/**
	 * Page trigger types used by the action methods and doJavaScriptAction. These are the only two
	 * values those methods accept.
	 */
	public static final int TRIGGER_PAGE_PO = 0, TRIGGER_PAGE_PC = 1;

    protected native int Na_doJavaScriptAction(long pageHandle, int triggerCondition);
    
    /**
	 * To execute the page's open/close JavaScript actions.
     * 
     * @param triggerCondition		The trigger condition, value can be :
     * 		{@link #TRIGGER_PAGE_PO} or
     * 		{@link #TRIGGER_PAGE_PC} 
     * 
     * @return True means the action exists and was executed without error. <br/>
     * 			False means no JavaScript action to execute, got nothing.
     * @throws PDFException
     * 			if any error occurs, exception will be thrown with the error code.
     */
    public boolean doJavaScriptAction(int triggerCondition) throws PDFException {
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}
		
		if(triggerCondition != TRIGGER_PAGE_PO && triggerCondition != TRIGGER_PAGE_PC)
			throw new PDFException(-9);

		int errCode = Na_doJavaScriptAction(mPageHandle, triggerCondition);
		
		 // -14 means there was no JavaScript action for the trigger. The caller gets false instead
		 // of an exception.
		 if(errCode == 0 || errCode == -14) {
			if(errCode == -14)
				 return false;
		 	return true;
		 }
		 else {
			 throw new PDFException(errCode);
		 }
    }
	
	protected native int Na_getPageObjects(long pageHandle, Long pageObjectsHandle);
	public PageObjects getPageObjects() throws PDFException{
		if(0 == mPageHandle) {
			throw new PDFException(9999);
		}
		
		// The first successful result is cached. Later calls return it without calling native code
		// until empty() clears it.
		if(pageObjects != null) return pageObjects;
		
		Long pageObjectsHandle = new Long(0);
		int errCode = Na_getPageObjects(mPageHandle, pageObjectsHandle);
		if(errCode != 0) throw new PDFException(errCode);
		
		try {
			// If construction fails, the error is only printed and pageObjects stays null. The
			// next call then retries the native lookup.
			pageObjects = createPageObjects(this, (long) pageObjectsHandle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pageObjects;
	}
	
	protected native int Na_addSignature(long pageHandle, RectF annotRect, Long signatureHandle);
	protected native int Na_startRenderPageSignatures(long pageHandle, long rendercontextHandle,
			long rendererHandle, Long progressHandle);
	/**
	 * Add a signature.
	 * 
	 * @param annotRect 	The annotation region, which should be a normalized rect.
	 * 
	 * @return A generated signature, or null if it could not be created.
	 * 
	 * @throws PDFException 
	 * 		if any error occurs, exception will be thrown with the error code.
	 */
	public Signature addSignature(RectF annotRect) throws PDFException {
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}
		
		if(null == annotRect) {
			throw new PDFException(-9);
		}
		
		Long signatureHandle = new Long(0);
		int errorCode = Na_addSignature(mPageHandle, annotRect, signatureHandle);
		
		if(errorCode != 0) throw new PDFException(errorCode);
		else {
			// A 0 result with a 0 handle is turned into -1, so a null-handle signature is never
			// constructed.
			if(0 == (long) signatureHandle)
				throw new PDFException(-1);
		}
        // Signature's constructor is not public, so it is built via reflection.
        Class[] cs = new Class[]{PDFDocument.class, long.class};
		try {
            Constructor<Signature> constructor = Signature.class.getDeclaredConstructor(cs);
            if (null != constructor) {
                constructor.setAccessible(true);
                Object[] os = new Object[]{mDocument, signatureHandle};
                try {
                    // The boxed handle is unboxed to the long parameter by newInstance.
                    Signature signature = constructor.newInstance(os);
                    constructor.setAccessible(false);
                    return signature;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Construction failures are printed and give null. The doc allows for this
                    // with "null if it could not be created".
                    return null;
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return null;

	}
	
	/**
	 * Start to render signatures.
	 * <p>
	 * PDFPage should be in status which has been parsed via calling:
	 * {@link com.zaltero.gsdk.pdf.PDFPage#startParse(int)}.
	 * </p>
	 * <p>
     * Developer can control the progress with help of the Progress
     * functions like {@link Progress#continueProgress} ,
     * {@link Progress#pauseProgress} and
     * {@link Progress#cancelProgress}.
     * </p>
     * 
	 * @param renderContext
	 *            The renderContext.
	 * @param renderer
	 *            The renderer.
	 * @return a {@link Progress} object.
	 * @throws PDFException 
	 * 		if any error occurs, exception will be thrown with the error code.
	 */
	public Progress startRenderPageSignatures(RenderContext renderContext, Renderer renderer) throws PDFException{
		if(0 == mPageHandle){
    		throw new PDFException(9999);
    	}
		
		if(renderContext == null || renderContext.getHandle() == 0 || renderer == null || renderer.getHandle() == 0) {
			throw new PDFException(-9);
		}
		
		Long progressHandle = new Long(0);
		
		int errCode = Na_startRenderPageSignatures(mPageHandle, renderContext.getHandle(), renderer.getHandle(), progressHandle);
		if(errCode != 0) throw new PDFException(errCode);
		else{
			// A successful call that yields a 0 progress handle is reported as -1 instead of
			// returning an unusable Progress.
			if(0 == (long) progressHandle)
				throw new PDFException(-1);
		}
		
		return new Progress(progressHandle);
	}
	
	protected native int Na_countWatermarks(long pageHandle, Integer watermarkCount);
	/**
	 * To get the watermark count added into the current PDFPage
	 * 
     * @return Watermark count. 
     * @throws PDFException 
     * 			if any error occurs, exception will be thrown with the error code.
     */
	public int countWatermarks() throws PDFException{
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		Integer watermarkCount = new Integer(0);
		
		int errorCode = Na_countWatermarks(mPageHandle, watermarkCount);
		if(errorCode == 0)
			return watermarkCount.intValue();
		else
			throw new PDFException(errorCode);
	}
	
	protected native int Na_removeWatermark(long pageHandle, int index);
	/**
	 * To remove the watermark at the position specified by index parameter
     * 
     * @param index the index of watermark to be removed.
     * @return True means watermark exist, and the watermark is removed without error.<br/>
     * 		   False means not found watermark to remove, got nothing.
     * @throws PDFException
     *             if any error occurs, exception will be thrown with the error code.
     */
	public boolean removeWatermark(int index) throws PDFException{
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		// A negative index returns false without calling native code.
		if(index < 0) return false;
		
		int errorCode = Na_removeWatermark(mPageHandle, index);
		// -14 means there is no watermark at that index, so the result is false.
		if(errorCode == -14) // found nothing
			return false;
		else if(errorCode != 0)
			throw new PDFException(errorCode);
		else
			return true;
	}
	
	
	protected native int Na_removeWatermarks(long pageHandle);
	/**
	 * To remove all the watermarks added into the current PDFPage
     * 
     * @throws PDFException
     *             if any error occurs, exception will be thrown with the error code.
     */
	public void removeWatermarks() throws PDFException{
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		int errorCode = Na_removeWatermarks(mPageHandle);
		if(errorCode != 0) throw new PDFException(errorCode);
	}
	
	private void setPageObjects(PageObjects pageObjects){
		this.pageObjects = pageObjects;
	}
	
	/**
	 * PageObjects has no public constructor, so it is built through reflection with this page and
	 * the native handle. Exceptions propagate to getPageObjects, which prints them.
	 */
	private PageObjects createPageObjects(PDFPage page, long handle) throws Exception {
		Constructor<PageObjects> constructor = PageObjects.class.getDeclaredConstructor(PDFPage.class, long.class);
		constructor.setAccessible(true);
		
		PageObjects pageObjects = constructor.newInstance(page, handle);
		
		// Accessibility is reset only on success. If newInstance throws, this line is skipped.
		constructor.setAccessible(false);
		
		return pageObjects;
	}
	
	/**
	 * Rotation define. Indicate rotate page 0 degree.
	 */
	public static final int ROTATION_0 = 0;
	/**
	 * Rotation define. Indicate rotate page 90 degree.
	 */
	public static final int ROTATION_90 = 1;
	/**
	 * Rotation define. Indicate rotate page 180 degree.
	 */
	public static final int ROTATION_180 = 2;
	/**
	 * Rotation define. Indicate rotate page 270 degree.
	 */
	public static final int ROTATION_270 = 3;
	
	/**
	 * Define PDFPage render flag. Indicate normal render.
	 * 	<p>{@link #startRender(RenderContext, Renderer, int)}</p>
	 */
	public static final int RENDERFLAG_NORMAL = 0x00;
	/**
	 * Define PDFPage render flag. Indicate quick draw.
	 * 	<p>{@link #startRender(RenderContext, Renderer, int)}</p>
	 */
	public static final int RENDERFLAG_QUICKDRAW = 0x01;

	/**
	 * 	Parse modes: 
	 * <ul>
	 * 	<li>{@link #PARSEFLAG_NORMAL}: Parse all the page objects</li>
	 * 	<li>{@link #PARSEFLAG_TEXTONLY}: Parse text only</li>
	 * </ul>
	 * <p>{@link PDFPage#startParse(int)}</p>
	 */
	public static final int PARSEFLAG_TEXTONLY = 0x01;
	/**
	 * startParse checks for exactly 0x00 or 0x01.
	 */
	public static final int PARSEFLAG_NORMAL = 0x00;
	
	/**
	 * FLATTENFLAG_DISPLAY is 0, so it is the value used when no other flag bit is set. The other
	 * flags are single bits that may be ORed together.
	 */
	public static final int FLATTENFLAG_DISPLAY = 0;
	public static final int FLATTENFLAG_PRINT = 1;
	public static final int FLATTENFLAG_NOANNOT = 2;
	public static final int FLATTENFLAG_NOFORMCONTROL = 4;
}
