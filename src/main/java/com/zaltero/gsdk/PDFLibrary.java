package com.zaltero.gsdk;

import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Entry point of the PDF SDK: initialization, licensing, fonts and recovery.
 * 
 */
public class PDFLibrary {
	
	/**
	 * The unlock key received is not valid.
	 */
	public static final int		LICENSETYPE_INVALID = -10;
	
	/**
	 * The unlock key received is valid and the license is authorized.
	 */
	public static final int		LICENSETYPE_AUTHORIZED = 0;
	
	/**
	 * The unlock key received is expired.
	 */
	public static final int		LICENSETYPE_EXPIRED = 2;
	
	/**
	 * The unlock key received is valid for trial evaluation.
	 */
	public static final int		LICENSETYPE_EVALUATION = 1;
	
	
	/**
	 * PDF Document Object
	 */
	public static final int OBJECTTYPE_DOCUMENT = 1;

	
	/**
	 * PDF Page Object
	 */
	public static final int OBJECTTYPE_PAGE = 3;

	/**
	 * Page Style Information Object
	 */
	public static final int OBJECTTYPE_PSI = 9;

	
	
	/**
	 * The private constructor together with SingletonHolder keeps a single instance per class
	 * loader.
	 */
	private PDFLibrary(){
	}
	
	/**
	 * Get the unique instance of PDFLibrary
	 * 
	 * @return PDFLibrary the instance
	 */
	public static PDFLibrary getInstance(){
		// The holder class is loaded on first call, which gives lazy, thread-safe creation without
		// locking.
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Returns the singleton instance.
	 * 
	 * @return PDFLibrary the instance
	 */
	private Object readResovle(){
		return getInstance();
	}
		
	
	/**
	 * Static inner class as singleton holder
	 */
	private static class SingletonHolder {
		//Unique instance is only created when this class is first call. That is when the
		//method getInstance() is call the first time.
		private static final PDFLibrary INSTANCE = new PDFLibrary();
	}

	
	

	/**
	 * This method initializes the SDK. 
	 *
	 * @param nMaxMemory The maximum memory usage. It must be at least 8 MB.
	 * @param bTextOnly The text only flag. (Indicating whether only text data is wanted in some interfaces.)
	 * @throws PDFException If an error occurred in this method. 
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #initialize(int, boolean) initialize(int, boolean)}</li>
	 * 	</ul>
	 */
	public void initialize(int nMaxMemory, boolean bTextOnly) throws PDFException {

		// Rejects anything below 8 MB (8 * 1024 * 1024 = 8388608 bytes) with -9 before touching
		// native code.
		if( nMaxMemory < 1024 * 1024 * 8 ) {
			throw new PDFException(-9);
		}

		int ret = Na_initialize(nMaxMemory, bTextOnly);
		// Native code 2 is accepted as well as 0, so initialize succeeds for both. Every other
		// code is thrown.
		if( ret != 0 && ret != 2){
			throw new PDFException(ret);
		}
	}
	
	
	protected native int Na_initialize(int nMaxMemory, boolean bTextOnly);
	

	
	/**
	 * This method sets the unlock key to this library. 
	 *
	 * @param szName The software name.
	 * @param szKey The unlock key.
	 * @throws PDFException If an error occurred in this method. 
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #unlock(String, String) unlock(String, String)}</li>
	 * 	</ul>
	 */
	public void unlock(String szName, String szKey) throws PDFException {

		// Names or keys that are null, empty or whitespace-only are rejected with -9 and never
		// reach native code.
		if (szName == null || szKey == null || szName.trim().length() == 0 || szKey.trim().length() == 0) {
			throw new PDFException(-9);
		}

		int ret = Na_unlock(szName, szKey);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	
	protected native int Na_unlock(String szName, String szKey);

	
	/**
	 * This method releases the SDK. 
	 *
	 */
	public void destroy(){
		Na_destroy();
	}
	
	
	protected native void Na_destroy();

	/**
	 * This method adds a built-in font from the specified font file. 
	 *
	 * @param fileHandler The font file.
	 * @throws PDFException If an error occurred in this method. 
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #addFontFile(FileHandler) addFontFile(FileHandler)}</li>
	 * 	</ul>
	 */
	public void addFontFile(FileHandler fileHandler) throws PDFException {
		
		// Verify whether the parameters is valid.
		if (fileHandler == null || fileHandler.getHandle() == 0) {
			throw new PDFException(-9);
		}

		int ret = Na_addFontFile(fileHandler.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	
	protected native int Na_addFontFile(long fileHandler);

	
	/**
	 * This method tests for the license type of this library. 
	 *
	 * @throws PDFException If an error occurred in this method. 
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #getLicenseType() getLicenseType()}</li>
	 * 	</ul>
	 * @return Reference of retrieved license type.
	 */
	public int getLicenseType() throws PDFException {
		
		// The native call writes the license type into this Integer rather than returning it. The
		// return value carries only the error code.
		Integer nLicenseType = new Integer(0);
		int ret = Na_getLicenseType(nLicenseType);

		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		// The result is auto-unboxed. Compare it against the LICENSETYPE_* constants.
		return nLicenseType;
	}
	
	protected native int Na_getLicenseType(Integer nLicenseType);

	
	/**
	 * This method sets a customized <code>IApp</code> callback implementation entry to this library. 
	 *
	 * @param appCallback The customized <code>IApp</code> callback implementation.
	 * @throws PDFException If an error occurred in this method. 
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #setAppHandler(IApp) setAppHandler(IApp)}</li>
	 * 	</ul>
	 */
	public static void setAppHandler(IApp appCallback) throws PDFException{
		
		// Verify whether the parameters is valid.
		if (appCallback == null) {
			// A null callback throws 9999, unlike the -9 used for bad arguments in the other
			// methods here.
			throw new PDFException(9999);
		}

		int ret = Na_setAppHandler(appCallback);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native static int Na_setAppHandler(IApp appCallback);
	
	/**
	 * This method will recover the object which has been damaged because of OOM(out of memory). 
	 *
	 * @param doc The current document.
	 * @throws PDFException If an error occurred in this method. 
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #oomRecover(PDFDocument) oomRecover(PDFDocument)}</li>
	 * 	</ul>
	 */
	public static void oomRecover(PDFDocument doc) throws PDFException{

		// Verify whether the parameters is valid.
		if (doc == null || doc.getHandle() == 0) {
			throw new PDFException(-9);
		}
		
		//Empty the document before recovering it
		empty(doc);		
		
		int ret = Na_oomRecover(doc);
		// -14 from recovery is not treated as an error, so the method returns normally for it.
		if (ret != 0 && -14 != ret) {
			throw new PDFException(ret);
		}
	}
	
	
	protected native static int Na_oomRecover(PDFDocument document);

	
	
	/**
	 * This method will recover the object which has been canceled. 
	 *
	 * @param taskObj The canceled object.
	 * @param nType The type of the object, either <i>OBJECTTYPE_DOCUMENT</i> or <i>OBJECTTYPE_PAGE</i>.
	 * @throws PDFException If an error occurred in this method. 
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #triggerRecover(Object, int) triggerRecover(Object, int)}</li>
	 * 	</ul>
	 */
	public static void triggerRecover(Object taskObj, int nType) throws PDFException {
		
		if(taskObj == null)
		{
			throw new PDFException(-9);
		}
		
		// Only document and page objects can be recovered. OBJECTTYPE_PSI and any other value give
		// -9.
		if( nType != OBJECTTYPE_DOCUMENT && nType != OBJECTTYPE_PAGE )
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_triggerRecover(taskObj, nType);
		
		if (ret != 0 ) {
			throw new PDFException(ret);
		}
		
	}
	
	protected native static int Na_triggerRecover(Object taskObj, int nType);
	
	
	/**
	 * Calls the private empty() method of the document to prepare for recover
	 * @param doc The document to empty.
	 */
	private static void empty(PDFDocument doc){
		try {
			Method emptyMethod = PDFDocument.class.getDeclaredMethod("empty");
			emptyMethod.setAccessible(true);
			try {
				emptyMethod.invoke(doc);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Restores the accessibility flag. This is skipped if lookup throws, and in that case
			// the flag was never changed.
			emptyMethod.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

}
