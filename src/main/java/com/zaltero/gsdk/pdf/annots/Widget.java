package com.zaltero.gsdk.pdf.annots;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A class implement {@link Annot} interface.
 * <p>An annotation that represents an interactive user interface element that a user may manipulate.
 *    The element is typically used for linking the pages of PDF document, generating the document's fields/form or activating actions or events.
 */
public class Widget extends Annot {
	/**
	 * <p>Constructor.</p>
	 * @param handle A value returned by native layer indicating this object.
	 */
	protected Widget(long handle){
		super(handle);
	}
	
	/**
	 * Gets the annotation's highlight mode when the mouse button is pressed or held down.
	 *
	 * @return One of five modes, in the range 0 to 4.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public int getHighlightingMode() throws PDFException {
		if(mAnnotHandle == 0)
			throw new PDFException(9999);

		// When the native call returns -14, the mode stays at its initial 0.
		Integer hMode = new Integer(0);
		int errCode = Na_getHighLightingMode(mAnnotHandle, hMode);

		if (errCode == 0 || errCode == -14)
			return hMode;
		else
			throw new PDFException(errCode);
	}

	/**
	 * Sets an annotation's highlight mode when the mouse button is pressed or held down.
	 * @param mode One of five modes, in the range 0 to 4.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void setHighLightingMode(int mode) throws PDFException {
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		
		if(mode > 4 || mode < 0)
			throw new PDFException(-9);
		
		int errCode = Na_setHighLightingMode(mAnnotHandle, mode);
		if (errCode != 0)
			throw new PDFException(errCode);
		
	}

	/**
	 * Gets the annotation's icon fit object.The object defines 
	 * how an icon shall be scaled (enlarged or reduced) when it is displayed within an annotation rectangle.
	 *
	 * @return the annotation's icon fit object, or null if there is none.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public AnnotIconFit getIconFit() throws PDFException {
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		
		// The native call fills this object's fields; it is returned only on success.
		AnnotIconFit annotIconFit = new AnnotIconFit();
		int errCode = Na_getIconFit(mAnnotHandle, annotIconFit);
		
		if (errCode == 0 || errCode == -14)
			return errCode != -14 ? annotIconFit : null;
		else
			throw new PDFException(errCode);
	}

	/**
	 * Sets the annotation's icon fit object.The object defines 
	 * how an icon shall be scaled (enlarged or reduced) when it is displayed within an annotation rectangle.
	 * @param iconFit The icon fit object {@link Widget.AnnotIconFit}.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void setIconFit(AnnotIconFit iconFit) throws PDFException {
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		
		if (iconFit == null)
			throw new PDFException(-9);
		
		int errCode = Na_setIconFit(mAnnotHandle, iconFit);
		if(errCode != 0)
			throw new PDFException(errCode);
	}
	
	/**
	 * Checks whether an entry in the MK dictionary exists for the widget annotation's appearance characteristics.
	 * The appearance state entries may be normal, down or rollover.
	 * 
	 * @param entry The MK entry, in the range 0 to 10.
	 * @return <code>true</code> if this appearance state entry in the MK dictionary exists; <code>false</code> otherwise.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public boolean hasMKEntry(int entry) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		if (entry < 0
				|| entry > 10)
			throw new PDFException(-9);

		Boolean hasMKErtry = new Boolean(false);
		int errCode = Na_hasMKEntry(mAnnotHandle, entry, hasMKErtry);
		if (errCode == 0 || errCode == -14)
			return hasMKErtry;
		else
			throw new PDFException(errCode);
	}
	
	/**
	 * Removes an entry from the MK dictionary of the widget annotation's appearance characteristics.
	 * 
	 * @param entry The MK entry, in the range 0 to 10.
	 * @return <code>true</code> if this appearance state entry in MK dictionary is successfully removed;
	 * 		   <code>false</code> otherwise, which means this appearance state entry does not exist.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public boolean removeMKEntry(int entry) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		if (entry < 0
				|| entry > 10)
			throw new PDFException(-9);

		int errCode = Na_removeMKEntry(mAnnotHandle, entry);

		if (0 == errCode || -14 == errCode)
			return errCode != -14;
		else
			throw new PDFException(errCode);
	}
	
	/**
	 * Gets rotation of the widget annotation.
	 * @return The rotation.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public int getMKRotation() throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		Integer rotation = new Integer(0);
		int errCode = Na_getMKRotation(mAnnotHandle, rotation);
		if (errCode == 0 || errCode == -14)
			return rotation;
		else
			throw new PDFException(errCode);
	}
	
	/**
	 * Sets rotation of the widget annotation.
	 * @param rotation The rotation to set. It must be a multiple of 90.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void setMKRotation(int rotation) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		if (rotation % 90 != 0)
			throw new PDFException(-9);
		
		int errCode = Na_setMKRotation(mAnnotHandle, rotation);
		if (errCode != 0)
			throw new PDFException(errCode);
	}
	
	/**
	 * Gets a RGB color.
	 * @param colorType One of two types: 1 for the border color, 2 for the background color.
	 * @return The color in 0xargb format (32 bit length).
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}...
	 */
	public long getMKColor(int colorType) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// Only 1 and 2 are accepted, the same rule as the separate != checks in Screen.
		if (1 > colorType
				|| colorType > 2)
			throw new PDFException(-9);
		
		Long color = new Long(0);
		int errCode = Na_getMKColor(mAnnotHandle, colorType, color);

		if (errCode == 0 || errCode == -14)
			return color;
		else
			throw new PDFException(errCode);
		
	}
	
	/**
	 * Sets a RGB color.
	 * @param colorType One of two types: 1 for the border color, 2 for the background color.
	 * @param color The color in 0xargb format (32 bit length).
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}...
	 */
	public void setMKColor(int colorType, long color) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (1 > colorType
				|| colorType > 2)
			throw new PDFException(-9);
		
		int errCode = Na_setMKColor(mAnnotHandle, colorType, color);
		
		if (errCode != 0)
			throw new PDFException(errCode);
	}
	
	/**
	 * Gets a caption.A appearance state of the widget before an action is associated like how the widget will look in normal mode.
	 * @param captionType indicate one of three caption types, in the range 3 to 5 (normal, down, rollover).
	 * 
	 * @return The caption value.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public String getMKCaption(int captionType) throws PDFException
	{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (3 > captionType 
				|| captionType > 5)
			throw new PDFException(-9);
		
		// The status is reported through this boxed value rather than the return value.
		Integer errorCode = new Integer(0);
		String caption = Na_getMKCaption(mAnnotHandle, captionType, errorCode);

		if (errorCode.intValue() == 0 || errorCode.intValue() == -14)
			return caption;
		else
			throw new PDFException(errorCode);
	}
	
	/**
	 * Sets a caption.A appearance state of the widget before an action is associated like how the widget will look in normal mode.
	 * @param captionType indicate one of three caption types, in the range 3 to 5 (normal, down, rollover).
	 * @param caption The caption value.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void setMKCaption(int captionType, String caption) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (3 > captionType 
				|| captionType > 5)
			throw new PDFException(-9);
		
		int errCode = Na_setMKCaption(mAnnotHandle, captionType, caption);

		if (errCode != 0)
			throw new PDFException(errCode);
	}
	
	/**
	 * Gets an icon.The icon represent a appearance state of the widget like how the widget will look in normal mode.
	 * @param iconType indicate one of three icon types, in the range 6 to 8 (normal, down, rollover).
	 * 
	 * @return The {@link Bitmap} representing the icon, or null if the annot does not have a MK Icon.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public Bitmap getMKIconBitmap(int iconType) throws PDFException
	{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		// Icon types use 6 to 8, a range separate from the caption types 3 to 5.
		if (6 > iconType
				|| iconType > 8)
			throw new PDFException(-9);

		// The native call reports its status through this boxed value. On -14 the icon is returned
		// as is, which the method's contract documents as null.
		Integer errorCode = new Integer(0);
		Bitmap icon = Na_getMKIconBitmap(mAnnotHandle, iconType, errorCode);
		if (errorCode.intValue() == 0 || errorCode.intValue() == -14)
			return icon;
		else
			throw new PDFException(errorCode);
	}
	
	/**
	 * Set an icon using an {@link Image}.
	 * @param iconType indicate one of three icon types, in the range 6 to 8 (normal, down, rollover).
	 * @param image The image representing the icon.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void setMKIconImage(int iconType, Image image) throws PDFException
	{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		if (6 > iconType
				|| iconType > 8
				|| image == null)
			throw new PDFException(-9);

		int errorCode;

		// An image backed by an Android Bitmap is sent as its current frame. Any other image is
		// sent by its native handle. Each path rejects a missing source with -9.
		if (image.isAndroidBitmap()) {
			Bitmap bitmap = image.getCurrentFrameBitmap();
			if (bitmap == null)
				throw new PDFException(-9);
			errorCode = Na_setMKIconBitmapImage(mAnnotHandle, iconType, bitmap);
		}
		else {
			if (image.getHandle() == 0)
				throw new PDFException(-9);
			errorCode = Na_setMKIconImage(mAnnotHandle, iconType, image.getHandle());
		}

		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * Gets the number of actions of the widget annotation.
	 * @param triggerTpye one of ten trigger types, in the range 0 to 9.
	 * @return the number of the actions.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public int countActions(int triggerTpye) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (0 > triggerTpye
			     || triggerTpye> 9)
			throw new PDFException(-9);
		
		Integer acount = new Integer(0);
		int errCode = Na_countActions(mAnnotHandle, triggerTpye, acount);
		
		// Unlike the getters, -14 is not tolerated here and is thrown as an error.
		if (0 != errCode)
			throw new PDFException(errCode);
		return acount;
	}
	
	/**
	 * Gets an action by a zero-based index identifying it within the widget annotation's action list, which includes ten actions(maybe null object).
	 * @param triggerTpye one of ten trigger types, in the range 0 to 9.
	 * @param index from here to see how many actions this widget's action list has, which index in the range 0~(number_of_actions-1).
	 * @return The object representing the action denoted with the index (maybe null object),
	 * 		   or null, if the index is out of actions number.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public PDFAction getAction(int triggerTpye, int index) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (0 > triggerTpye
			     || triggerTpye> 9)
			throw new PDFException(-9);
		
		PDFAction null_action = null;
		// A negative index returns null rather than throwing.
		if (index < 0)
			return null_action;

		Long action_handle = new Long(0);
		
		int errCode = Na_getAction(mAnnotHandle, triggerTpye, index, action_handle);
		if (errCode == 0 || errCode == -14){
			// -14 means there is no action at this index, so null is returned.
			if (errCode == -14)
				return null_action;
		} else
			throw new PDFException(errCode);
		// The action wrapper is created through PDFAction's non-public static factory.
		Class<?> cls = PDFAction.class;
		Method mthd;
		try {
			// The factory takes the native handle as a primitive long. The boxed handle filled in
			// above is unboxed when passed to invoke, and the static target means a null receiver.
			mthd = cls.getDeclaredMethod("getAction", new Class[] {long.class});
			mthd.setAccessible(true);
			PDFAction action = null;
			try {
				action = (PDFAction) mthd.invoke(null, new Object[]{action_handle});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Accessibility is reset only if invoke returns or its exception is caught. The
			// printed exceptions leave action as null, so reflection failures reach the caller as
			// a null result, not as a PDFException.
			mthd.setAccessible(false);
			return action;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		// This is reached only when the factory method cannot be looked up.
		return null;
	}
	
	/**
	 * Sets an action to an appointed index within the widget annotation's action list, appointed as triggerTpye, which includes ten actions.
	 * @param triggerTpye one of ten trigger types, in the range 0 to 9.
	 * @param index from here to see to which index the action will be set.
	 * @param action denotes an action item. 
	 * 			Throw an exception, if this field has no handle.
	 * @return <code>true</code> if the action can be set successfully to the action list; <code>false</code>
	 * 		   otherwise, or if the index is negative.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public boolean setAction(int triggerTpye, int index, PDFAction action) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (0 > triggerTpye
			     || triggerTpye> 9)
			throw new PDFException(-9);
		
		// The action must carry a native handle, because only the handle is passed on.
		if ((action == null || action.getHandle() == 0))
			throw new PDFException(-9);
		
		// A negative index is reported as false without calling native code.
		if (index < 0)
			return false;
		
		int errCode = Na_setAction(mAnnotHandle, triggerTpye, index,
				action.getHandle());
		if (errCode == 0 || errCode == -14) {
			// -14 is reported as false, meaning the action was not set.
			if (errCode == -14)
				return false;
		}else
			throw new PDFException(errCode);
		return true;
	}
	
	/**
	 * Inserts an action to an appointed index within the widget annotation's action list, appointed as triggerTpye, which includes ten actions.
	 * <p>If the index is out of the actions count, then the "insert" will process append operation, because an action need not have 
	 *    continuous index (like int[0]=n; int[i]=n;, i!=0,1,2,3,...)
	 * @param triggerTpye one of ten trigger types, in the range 0 to 9.
	 * @param index from here to see to which index the action will be inserted.
	 * @param action denotes an action item. 
	 * 			Throw an exception, if this field has no handle.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public void insertAction(int triggerTpye, int index, PDFAction action) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (0 > triggerTpye
			     || triggerTpye> 9)
			throw new PDFException(-9);
		
		if ((action == null || action.getHandle() == 0))
			throw new PDFException(-9);

		// No index check is done here; an out-of-range index is passed to native code, which the
		// contract says will append.
		int errCode = Na_insertAction(mAnnotHandle, triggerTpye, index,
				action.getHandle());
		if (errCode != 0)
			throw new PDFException(errCode);
	}
	
	/**
	 * Removes an action from the widget annotation's action list, appointed as triggerTpye that includes ten list items.
	 * @param triggerTpye one of ten trigger types, in the range 0 to 9.
	 * @param index the index of the action item that will be removed.
	 * @return <code>true</code> if the action can be removed successfully from the action list; <code>false</code>
	 * 			if failed, which means no this action.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public boolean removeAction(int triggerTpye, int index) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (0 > triggerTpye
			     || triggerTpye> 9)
			throw new PDFException(-9);
		
		// A negative index is reported as false, the same as a missing action.
		if (index < 0)
			return false;
		
		int errCode = Na_removeAction(mAnnotHandle, triggerTpye, index);
		if (errCode != 0 && errCode != -14)
			throw new PDFException(errCode);
		return errCode != -14;
	}
	
	/**
	 * Removes all actions from the widget annotation's action list,appointed as triggerTpye that includes the ten list items.
	 * @param triggerTpye one of ten trigger types, in the range 0 to 9.
	 * @return <code>true</code> if all actions can be removed successfully from the actions list; <code>false</code>
	 * 			if failed, or there is no action in the actions list.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public boolean removeAllActions(int triggerTpye) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (0 > triggerTpye
			     || triggerTpye> 9)
			throw new PDFException(-9);
		
		int errCode = Na_removeAllActions(mAnnotHandle, triggerTpye);
		if (errCode != 0 && errCode != -14)
			throw new PDFException(errCode);
		// -14 gives false, which covers a list that was already empty.
		return errCode != -14;
	}

	/**
	 * Resets the widget annotation's normal appearance from native Appearance of that widget annotation.
	 *
	 * @exception PDFException
	 * e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void resetAppearance() throws PDFException
	{
		if(0 == mAnnotHandle)
			throw new PDFException(9999);
		int errCode = Na_resetAppearance(mAnnotHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
	}

	/////////======================Native Method============================///
	protected native int Na_setMKIconBitmapImage(long handle, int iconType, Bitmap bitmap);

	protected native int Na_setMKIconImage(long handle, int iconType, long imgeHandle);

	protected native int Na_getIconFit(long handle, AnnotIconFit iconFit);

	protected native int Na_setIconFit(long handle, AnnotIconFit iconFit);

	protected native String Na_getMKCaption(long handle, int entry, Integer errorCode);

	protected native int Na_setMKCaption(long handle, int entry, String value);
	
	protected native Bitmap Na_getMKIconBitmap(long handle, int entry, Integer errorCode);

	/**
	 * <p>This class defines how annotation's icons shall be scaled and positioned within the annotation's rectangle
	 * 	  when it is displayed.</p>
	 * <p>Detail about the public attributes of the class:
	 * 		++	flags: Specifies which of the other attributes are in use (see the FLAG_ constants).
	 * 		++ scaleWay: Indicates the circumstances when scaling of the icon will be used.
	 * 		++ originalRatio: Whether the icon shall be scaled non-proportionally or in proportion to its aspect ratio (width-to-height ratio).
	 * 		++ left, bottom: represent a user-specified position within the icon that shall be coincide with the one within
	 * 			the annotation rectangle (specified by "Rect" of annotation), if the icon need not be completely fill
	 * 			in the rectangle.
	 * 		++ fitBounds: Whether the icon shall be scaled to fit the annotation bounds.
	 * </p>
	 */
	public static class AnnotIconFit {
		/** Scale icon to fit the highlight area no matter the size. */
		public final static int 	SCALEWAY_ALWAYS 		 	= 0;
		/** Scale icon only when the icon is bigger than the area. */
		public final static int 	SCALEWAY_BIGGER 		 	= 1;
		/** Scale icon only when the icon is smaller than the area. */
		public final static int 	SCALEWAY_SMALLER 		 	= 2;
		/** Never scale the icon. */
		public final static int 	SCALEWAY_NEVER 			 	= 3;

		/** Specified whether there is an scale way during drawing appearance. */
		public final static int 	FLAG_SCALEWAY		 		= 1;
		/** Specified whether there is an aspect ratio during drawing appearance. */
		public final static int 	FLAG_ASPECTRATIO  			= 2;
		/** Specified whether there is an position during drawing appearance. */
		public final static int 	FLAG_POSITION 				= 4;
		/** Specified whether there is an bounds during drawing appearance. */
		public final static int 	FLAG_FITBOUNDS 				= 8;

		/**
		 * A bit mask of the FLAG_ values. For example, 1 | 8 = 9 marks scaleWay and fitBounds as
		 * in use.
		 */
		public int 		flags 		= 0;
		/**
		 * Should be one of the SCALEWAY_ values, 0 to 3.
		 */
		public int	 	scaleWay	= SCALEWAY_ALWAYS;
		public boolean 	originalRatio	= false;
		public float 		left = 0;
		public float 		bottom = 0;
		public boolean      	fitBounds      =  false;
	}
}
