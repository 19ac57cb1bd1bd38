package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.objects.Dictionary;

import java.lang.reflect.Constructor;

/**
 * Marked content of a page object, holding tagged items whose values may be dictionaries.
 */
public class MarkedContent {
	
	/**
	 * no param 
	 */
	public static final int PARAMTYPE_NONE = 0;
	
	/** 
	 * properties dict param 
	 */
	public static final int PARAMTYPE_PROPERTIESDICT = 1;
	
	/**
	 * direct dict param 
	 */
	public static final int PARAMTYPE_DIRECTDICT = 2;
	
	private long mcHandle = 0;
		

	private PDFPage pdfPage = null;

	/**
	 * Initialize object. This method should not be called by user.
	 * 
	 * @param pdfPage		see {@link PDFPage}
	 * @param mcHandle		marked content handle
	 */
	private MarkedContent(PDFPage pdfPage, long mcHandle) {
		// Built only through reflection by PageObject.getMarkedContent, since this constructor is
		// private.
		this.mcHandle = mcHandle;
		this.pdfPage = pdfPage;
	}
	
	/**
	 * gets the count for MC.
	 * 
	 * @return the count of MC.
	 * 
	 * @throws PDFException if the object is not initialized or counting fails.
	 */
	public int countItems() throws PDFException {
		// 9999 covers a zero handle, no page, and a page with a zero handle; the same guard opens
		// every method.
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}

		Integer count = new Integer(0);
		int errCode = Na_countItems(pdfPage.getHandle(), mcHandle, count);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		return count;
	}
	
	/**
	 * gets the index tag name for MC.
	 * 
	 * @param index		tag index. the range is 0 to(countItems()-1).
	 * 
	 * @return the tag name. if index<0 or the item is not found, will return null .
	 * @throws PDFException if the object is not initialized or the lookup fails.
	 */
	public String getTagName(int index) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// A negative index returns null without a native call; the upper bound is countItems()
		// minus 1.
		if (index < 0) {
			return null;
		}
		
		Integer errCode = new Integer(0);
		String name = Na_getTagName(pdfPage.getHandle(), mcHandle, index, errCode);
		
		// -14 means no item at this index and turns into null; other nonzero codes throw.
		if(errCode == -14){
			name = null;
		}
		else if(errCode != 0){
			throw new PDFException(errCode);
		}
		
		return name;
	}
	
	/**
	 * check whether has tag name for MC.
	 * 
	 * @param tag		tag name
	 * 
	 * @return true if has tag name,otherwise false
	 * @throws PDFException if the object is not initialized, the tag is empty or the check fails.
	 */
	public boolean hasTag(String tag) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		if (tag == null || tag.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		// The native call returns the answer and reports failure through this slot; the answer is
		// used only when it stays 0.
		Integer errCode = new Integer(0);
		boolean has = Na_hasTag(pdfPage.getHandle(), mcHandle, tag, errCode);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
	
		return has;
	}
	
	/**
	 * Dictionary's constructor is protected, so reflection lets this class wrap a native handle
	 * with its document.
	 */
	private Dictionary createDictionary(PDFDocument document, long objHandle) throws Exception {
		Class<?>[] paramTypes = { PDFDocument.class, Long.TYPE };
		Constructor<Dictionary> constructor = Dictionary.class
				.getDeclaredConstructor(paramTypes);
		constructor.setAccessible(true);
		Dictionary obj = constructor.newInstance(new Object[] { document,
				objHandle });
		constructor.setAccessible(false);
		return obj;
	}
	
	private Object createItemObject(Integer paramType,Long objHandle) throws PDFException{
		Object obj = null;
		// Only the two dictionary types produce an object; NONE and unknown types give null.
		switch (paramType) {
		case PARAMTYPE_NONE:
			obj = null;
			break;
		case PARAMTYPE_PROPERTIESDICT:
		case PARAMTYPE_DIRECTDICT:
			try {
				// The dictionary is tied to the page's document, so its later operations use that
				// document handle.
				obj = createDictionary(pdfPage.getDocument(), objHandle);
			} catch (Exception e) {
				e.printStackTrace();
				// Any reflection failure is reported as -1 rather than returned as null.
				throw new PDFException(-1);
			}
			break;
		default:
			obj = null;
			break;
		}

		return obj;
	}

	/**
	 * gets the param Object for MC.
	 * 
	 * @param key		param key
	 * 
	 * @return the Object, or null if the item has no dictionary value.
	 * @throws PDFException if the object is not initialized, the key is empty or the lookup fails.
	 */
	public Object getItemValue(String key) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}

		if (key == null || key.trim().length() == 0) {
			throw new PDFException(-9);
		}

		Long objHandle = new Long(0);
		Integer paramType = new Integer(0);
		
		int errCode = Na_getItemParam(pdfPage.getHandle(), mcHandle, key, paramType, objHandle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}		

		// Unlike getItemType, a missing key (-14) throws here instead of returning a sentinel.
		return createItemObject(paramType, objHandle);
	}
	
	/**
	 * gets the item paramType for MC.
	 * 
	 * @param key		param key
	 * 
	 * @return the paramType(see {@link #PARAMTYPE_NONE},{@link #PARAMTYPE_PROPERTIESDICT},{@link #PARAMTYPE_DIRECTDICT})
	 * 			,if can't find the specified key, will return -1.
	 * @throws PDFException if the object is not initialized, the key is empty or the lookup fails.
	 */
	public int getItemType(String key) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		if (key == null || key.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		Long objHandle = new Long(0);
		Integer paramType = new Integer(0);
		
		int errCode = Na_getItemParam(pdfPage.getHandle(), mcHandle, key, paramType, objHandle);
		// A missing key returns -1, which lies outside the PARAMTYPE range.
		if(errCode == -14){
			return -1;
		}
		else if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		return paramType;
		
	}
	
	/**
	 * add the key-value pair to MC
	 * 
	 * @param key		param key 
	 * @param paramType the value paramType(see {@link #PARAMTYPE_NONE},{@link #PARAMTYPE_PROPERTIESDICT},{@link #PARAMTYPE_DIRECTDICT})
	 * @param obj       the New value(see {@link Dictionary}). if paramType == {@link #PARAMTYPE_NONE},
	 * 					pass null. 
	 * 
	 * @throws PDFException if the object is not initialized, a parameter is invalid or adding fails.
	 */
	public void addItem(String key, int paramType, Object obj)
			throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}

		if (key == null || key.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		// Only 0 to 2 are accepted; see the PARAMTYPE constants.
		if(paramType < PARAMTYPE_NONE || paramType > PARAMTYPE_DIRECTDICT){
			throw new PDFException(-9);
		}
		
		// The dictionary types need a value, and NONE must have none; either mismatch is -9.
		if((PARAMTYPE_PROPERTIESDICT == paramType || PARAMTYPE_DIRECTDICT == paramType) && obj == null){
			throw new PDFException(-9);
		}
		
		if(paramType == PARAMTYPE_NONE && obj != null){
			throw new PDFException(-9);
		}
		
		// A value of the wrong class is -15, kept apart from -9 for a missing or extra value.
		if((PARAMTYPE_PROPERTIESDICT == paramType || PARAMTYPE_DIRECTDICT == paramType) && !(obj instanceof Dictionary)){
			throw new PDFException(-15);
		}
		
		Long defaultHandle = new Long(0);
		
		// NONE passes handle 0; otherwise the handle of the given dictionary is sent.
		Long objHandle = (paramType == PARAMTYPE_NONE) ? defaultHandle : Long.valueOf(((Dictionary) obj).getHandle());

		int errCode = Na_addItem(pdfPage.getHandle(), mcHandle, key, paramType,
				objHandle);
		
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * delete the specified MC item
	 * 
	 * @param key		param key
	 * 
	 * @throws PDFException if the object is not initialized, the key is empty or deleting fails.
	 */	
	public void deleteItem(String key) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}

		if (key == null || key.trim().length() == 0) {
			throw new PDFException(-9);
		}
				
		int errCode = Na_deleteItem(pdfPage.getHandle(), mcHandle, key);
		
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	protected native int Na_countItems(long pageHandle, long mcHandle,Integer count);
	
	protected native String Na_getTagName(long pageHandle,long mcHandle,int index,Integer errCode);
	
	protected native boolean Na_hasTag(long pageHandle,long mcHandle,String tag,Integer errCode);	
	
	protected native int Na_getItemParam(long pageHandle,long mcHandle,String key,Integer paramType,Long objHandle);

	protected native int Na_addItem(long pageHandle,long mcHandle,String key,int paramType, long objHandle);

	protected native int Na_deleteItem(long pageHandle,long mcHandle,String key);

	
}
