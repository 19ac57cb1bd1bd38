package com.zaltero.gsdk.image;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The class represents an image file, which is responsible for creating a new image file.
 * 
 */
public class ImageFile {

	/**
	 * An unique identifier for accessing specific image file through <i>jni</i>.
	 */
	protected long handle = 0;
	
	
	
	/**
	 * Protected constructor.
	 * 
	 * @param handle Handle of the image file .
	 */
	protected ImageFile(long handle){
		// Handle 0 means released or never created, and the instance methods check for it.
		this.handle = handle;
	}
	
	
	/**
	 * Get the handle of the image file object. which is an unique identifier for accessing specific image file through <i>jni</i>.
	 *
	 * @return long 64-bit integer which is the handle of the image file 
	 */
	public long getHandle(){
		return handle;
	}
	
	
	/**
	 * This is a factory method for creating an empty image file.
	 *
	 * @param fileHandler A <code>FileHandler</code> object specifying the image file or data to be created.
	 * @param nType An integer specifying the type of the image file to be created, as specified in the <i>TYPE_*</i> constants defined in <code>Image</code> class.
	 * @param nFrames An integer specifying the maximum number of frames allowed for the image file to be created. Normally, this value is set to be 1, unless nType is set as <i>TYPE_TIF</i>.
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #create(FileHandler, int, int) create(FileHandler, int, int)}</li>
	 * 	</ul>
	 * @return ImageFile
	 */
	public static ImageFile create(FileHandler fileHandler, int nType, int nFrames) throws PDFException{
		
		//Verify wether the parameters are valid
		if(fileHandler == null 
				|| fileHandler.getHandle() == 0
				|| nFrames < 1
				|| nType > Image.TYPE_JPX
				|| nType < Image.TYPE_BMP){
			throw new PDFException(-9);
		}

		//Verify wether the frame is correct
		if ((nType != Image.TYPE_TIF && nFrames != 1) || Image.TYPE_GIF == nType) {
			throw new PDFException(-16);
		}

		//Verify wether the file mode is correct
		int fileMode = 1;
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
		
		// Read-only is the only mode Image.load accepts. Here it is refused with -9, and any other
		// mode passes.
		if(fileMode == FileHandler.FILEMODE_READONLY){
			throw new PDFException(-9);
		}

		Long handle = new Long(0);
		// The native call writes the new file handle into this Long.
		int ret = Na_create(fileHandler.getHandle(), nType, nFrames, handle);

		if (ret != 0) {
			throw new PDFException(ret);
		}

		return new ImageFile(handle);
	}
	protected native static int Na_create(long fileHandler, int nType, int nFrames, Long handle);
	
	
	/**
	 * Adds a new frame to the image file.
	 *
	 * @param bitmap A <code>Bitmap</code> object specifying the frame image.
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #addFrame(Bitmap) addFrame(Bitmap)}</li>
	 * 	</ul>
	 */
	public void addFrame(Bitmap bitmap) throws PDFException{
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		if(bitmap == null){
			throw new PDFException(-9);
		}
		
		// The native call receives the Bitmap as-is. Its pixel format is not checked here.
		int ret = Na_addFrame(handle, bitmap);
		if(ret != 0){
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_addFrame(long handle, Bitmap bitmap);
	
	
	/**
	 * Set the native resolution of the image file.
	 *
	 * @param dpi An integer array specifying the x- and y-resolution respectively in the array order.
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #setDPI(int[]) setDPI(int[])}</li>
	 * 	</ul>
	 */
	public void setDPI(int dpi[]) throws PDFException{
		
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		// Exactly two values are required, x resolution then y.
		if(dpi == null || dpi.length != 2){
			throw new PDFException(-9);
		}
		
		int ret = Na_setDPI(handle, dpi);
		if(ret != 0){
			throw new PDFException(ret);
		}
	}
	protected native int Na_setDPI(long handle, int[] dpi);
	
	
	/**
	 * Releases the image file.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #release() release()}</li>
	 * 	</ul>
	 */
	public void release() throws PDFException{
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		int ret = Na_release(handle);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		// The handle is cleared only after a successful native release, so a repeat call gives
		// 9999.
		handle = 0;
	}
	protected native int Na_release(long handle);
	
}
