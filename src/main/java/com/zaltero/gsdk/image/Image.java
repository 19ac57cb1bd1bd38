package com.zaltero.gsdk.image;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.Size;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The class represents an image object.
 * 
 */
public class Image {

	/**
	 * <i>bmp</i> format.
	 */
	public static final int TYPE_BMP = 1;
	
	/**
	 * <i>jpg</i> format.
	 */
	public static final int TYPE_JPG = 2;
	
	/**
	 * <i>png</i> format.
	 */
	public static final int TYPE_PNG = 3;
	
	/**
	 * <i>gif</i> format.
	 */
	public static final int TYPE_GIF = 4;
	
	/**
	 * <i>tiff</i> format.
	 */
	public static final int TYPE_TIF = 5;
	/**
	 * TYPE_BMP through TYPE_JPX form the contiguous range 1..6 that ImageFile.create checks
	 * against.
	 */
	public static final int TYPE_JPX = 6;
	
	/**
	 * Internal pixel format codes used by native code when asking createBitmap for a target.
	 */
	protected static final int F_ALPHA_8 = 1;
	protected static final int F_ARGB_4444 = 2;
	protected static final int F_ARGB_8888 = 3;
	protected static final int F_RGB_565 = 4;
	
	/**
	 * Android bitmap
	 */
	protected Bitmap bitmap = null;

	/**
	 * An unique identifier for accessing specific image through <i>jni</i>.
	 */
	protected long handle = 0;
	
	protected FileHandler fileHandler = null;
	
	/**
	 * An Image is backed either by an Android Bitmap or by a native handle, never both. Most
	 * methods branch on bitmap != null first.
	 */
	private boolean isAndroidBitmap = false;
	
	/**
	 * Protected. Constructs a new image by specify its handle.
	 * 
	 * @param handle An unique identifier for an image object.
	 */
	protected Image(long handle) {
		this.handle = handle;
	}
	
	/**
	 * Protected constructor. Constructing an image object, initialize with Android bitmap.
	 * 
	 * @param bitmap bitmap used as the internal data of this image object
	 */
	protected Image(Bitmap bitmap){
		isAndroidBitmap = true;
		this.bitmap = bitmap;
	}
	
	/**
	 * Returns null for a zero width or height. An unknown format falls back to ARGB_8888.
	 */
	protected static Bitmap createBitmap(int width, int height, int format){
		if(width == 0 || height == 0){
			return null;
		}
		
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		
		switch(format){
			case F_ALPHA_8:{
				config = Bitmap.Config.ALPHA_8;
			}
			break;
			case F_ARGB_4444:{
				config = Bitmap.Config.ARGB_4444;
			}
			break;
			case F_ARGB_8888:{
				config = Bitmap.Config.ARGB_8888;
			}
			break;
			case F_RGB_565:{
				config = Bitmap.Config.RGB_565;
			}
			break;
		}
		
		return Bitmap.createBitmap(width, height, config);
	}
	
	/**
	 * Get the handle of the image object. which is an unique identifier for accessing specific image through <i>jni</i>.
	 * 
	 * @return long 64-bit integer which is the handle of the image 
	 */
	public long getHandle(){
		// Bitmap-backed images report handle 0, so native callers treat them as having no native
		// image.
		return bitmap != null ? 0 : handle;
	}
	
	/**
	 * Creates an image instance and loads an image from the data in a <code>FileHandler</code> object, which must be opened read-only.
	 *
	 * @param fileHandler A <code>FileHandler</code> object encapsulating the image file or data.
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #load(FileHandler) load(FileHandler)}</li>
	 * 	</ul>
	 * @return Image
	 */
	public static Image load(FileHandler fileHandler) throws PDFException{
		if(fileHandler == null || fileHandler.getHandle() == 0){
			throw new PDFException(-9);
		}

		// The default of 2 is kept if the reflective lookup fails. That fails the read-only check
		// below, so load fails closed.
		int fileMode = 2;
		try {
			Method getFileModeMethod = FileHandler.class.getDeclaredMethod("getFileMode");
			getFileModeMethod.setAccessible(true);
			
			try {
				fileMode = (Integer)getFileModeMethod.invoke(fileHandler);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
			getFileModeMethod.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		// Read-only is the only mode accepted here, matching the documented requirement. Any
		// other mode, or a failed lookup, throws -1.
		if(fileMode != FileHandler.FILEMODE_READONLY){
			throw new PDFException(-1);
		}
		
		Long handle = new Long(0);
		// The native call writes the new image handle into this Long.
		int ret = Na_load(fileHandler.getHandle(), handle);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return new Image(handle.longValue());
	}
	protected static native int Na_load(long fileHandler, Long handle);
	
	/**
	 * Wraps an Android bitmap as an image.
	 */
	public static Image load(Bitmap bitmap) throws PDFException{
		return new Image(bitmap);
	}
	
	public boolean isAndroidBitmap(){
		return isAndroidBitmap;
	}
	
	
	/**
	 * Get the type of the image.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #getType() getType()}</li>
	 * 	</ul>
	 * @return An integer <i>TYPE_*</i> representing the image type retrieved, as specified in the <i>TYPE_*</i> constants defined in <code>Image</code> class.
	 */
	public int getType() throws PDFException {
		
		if(bitmap != null){
			// A wrapped Bitmap always reports TYPE_BMP, whatever its source format.
			return TYPE_BMP;
		}
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		Integer type = new Integer(0);
		int ret = Na_getType(handle, type);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return type;
	}
	protected native int Na_getType(long imageHandle, Integer type);
	
	
	/**
	 * Get the bitmap size of the image.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #getSize() getSize()}</li>
	 * 	</ul>
	 * @return
	 */
	public Size getSize() throws PDFException {
		
		if(bitmap != null){
			Size size = new Size();
			size.setHeight(bitmap.getHeight());
			size.setWidth(bitmap.getWidth());
			return size;
		}
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		Size size = new Size();
		int ret = Na_getSize(handle, size);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return size;
	}
	protected native int Na_getSize(long imageHandle, Size size);
	
	
	/**
	 * Get the number of frames.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #countFrames() countFrames()}</li>
	 * 	</ul>
	 * @return An integer indicating the number of frames retrieved.
	 */
	public int countFrames() throws PDFException {
		
		if(bitmap != null){
			return 1;
		}
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		Integer count = new Integer(0);
		int ret = Na_countFrames(handle, count);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return count;
	}
	protected native int Na_countFrames(long imageHandle, Integer count);
	
	
	/**
	 * Load a single frame from a set of frames.
	 *
	 * @param index The index of frame which to be loaded. Index starts from zero.
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #loadFrame(int) loadFrame(int)}</li>
	 * 	</ul>
	 * @return A boolean which determines whether the frame is loaded successfully.
	 */
	public boolean loadFrame(int index) throws PDFException {
		
		// A negative index returns false instead of throwing.
		if(index < 0){
			return false;
		}
		
		if(bitmap != null){
			// A wrapped Bitmap has exactly one frame, so only index 0 succeeds.
			return (index == 0);
		}
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		int ret = Na_loadFrame(handle, index);
		// Native code -14 is reported as a false return rather than an exception. Any other
		// non-zero code is thrown.
		if(ret != 0 && ret != -14){
			throw new PDFException(ret);
		}
		
		return ret != -14;
	}
	protected native int Na_loadFrame(long imageHandle, int index);
	
	
	/**
	 * Get the bitmap size of the currently loaded frame.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #getCurrentFrameSize() getCurrentFrameSize()}</li>
	 * 	</ul>
	 * @return
	 */
	public Size getCurrentFrameSize() throws PDFException {
		
		if(bitmap != null){
			return getSize();
		}
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		Size size = new Size();
		int ret = Na_getCurrentFrameSize(handle, size);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return size;
	}
	protected native int Na_getCurrentFrameSize(long imageHandle, Size size);

	
	/**
	 * Get the bitmap of the image.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #getCurrentFrameBitmap() getCurrentFrameBitmap()}</li>
	 * 	</ul>
	 * @return
	 */
	public Bitmap getCurrentFrameBitmap() throws PDFException {
		
		if(bitmap != null){
			return bitmap;
		}
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		Integer nReturn = new Integer(0);
		// The native call returns the bitmap and reports its error code through nReturn.
		Bitmap outBitmap = Na_getCurrentFrameBitmap(handle, nReturn);
		
		int error = nReturn.intValue();
		if(error != 0){
			throw new PDFException(nReturn);
		}
		
		return outBitmap;
	}
	protected native Bitmap Na_getCurrentFrameBitmap(long imageHandle, Integer nReturn);
	
	
	/**
	 * Get the native resolution of the image in unit of dpi (dots per inch). 
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #getDPI() getDPI()}</li>
	 * 	</ul>
	 * @return An integer array with two elements indicating the image's resolution in x- and y- direction in order.
	 */
	public int[] getDPI() throws PDFException {
		
		int[] dpi = new int[2];
		
		// For a wrapped Bitmap this returns {-1, -1} instead of calling native code.
		if(bitmap != null){
			// Unknown in Android, return -1 here
			dpi[0] = -1;
			dpi[1] = -1;
			return dpi;
		}
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		// Native code fills both elements of the array in place, x first and then y.
		int ret = Na_getDPI(handle, dpi);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return dpi;
	}
	protected native int Na_getDPI(long imageHandle, int[] dpi);
	
	
	/**
	 * Releases the image.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #release() release()}</li>
	 * 	</ul>
	 */
	public void release() throws PDFException{
		
		// A wrapped Bitmap is recycled, and the Image still holds it afterwards. A second release
		// recycles it again, and other calls keep using the bitmap branch.
		if(bitmap != null){
			bitmap.recycle();
			return;
		}
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		int ret = Na_release(handle);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		// The handle is zeroed only on success, so later calls throw 9999.
		handle = 0;
	}
	protected native int Na_release(long imageHandle);
}
