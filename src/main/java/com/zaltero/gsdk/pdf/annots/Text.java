package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * A class implement {@link Annot} interface.
 * <p>This object is called "Text annotation". It is initially represented on a display by an icon, which may believe to
 * 	  a small rectangle in a specified position.
 * <p>The icon for this annotation may be specified by a name.
 */
public class Text extends Markup {
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_NOTE = "Note";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_COMMENT = "Comment";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_HELP = "Help";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_KEY = "Key";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_NEWPARAGRAPH = "NewParagraph";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_PARAGRAPH = "Paragraph";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_RIGHPOINTER = "RightPointer";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_CIRCLE = "Circle";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_STAR = "Star";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_CROSS = "Cross";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_UPARROW = "UpArrow";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_UPLEFTARROW = "UpLeftArrow";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_RIGHARROW = "RightArrow";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_CHECKMARK = "Checkmark";
	/** Name used to set icon of this annotation. The name refers to an icon to be used in displaying the annotation. */
	public final static String ICONNAME_INSERT = "Insert";

	/**
	 * Constructor; the handle is the native object this wrapper refers to.
	 */
	protected Text(long handle) {
		super(handle);
	}
	
	/**
	 * Names used to set icon of this annotation. These names refer to icons to be used in displaying the annotation.
	 * Required if the appearance dictionary AP does not include a normal appearance stream (see normal appearance).
	 * @return The name of icon.The name refers to {@link #ICONNAME_NOTE }, {@link #ICONNAME_COMMENT }, {@link #ICONNAME_HELP }, 
	 * 				{@link #ICONNAME_KEY }, {@link #ICONNAME_NEWPARAGRAPH }, {@link #ICONNAME_PARAGRAPH }, {@link #ICONNAME_RIGHPOINTER },
	 * 				{@link #ICONNAME_CIRCLE }, {@link #ICONNAME_STAR }, {@link #ICONNAME_CROSS }, {@link #ICONNAME_UPARROW }, 
	 * 				{@link #ICONNAME_UPLEFTARROW }, {@link #ICONNAME_RIGHARROW }, {@link #ICONNAME_CHECKMARK }, {@link #ICONNAME_INSERT}.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public String getIconName() throws PDFException  {
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		
		// The native call returns the name and reports its status through this boxed value.
		Integer errCode = new Integer(0);
		String iconName = Na_GetIconName(mAnnotHandle, errCode);
		
		// On -14 the name returned by the native call is passed through unchanged, which may be
		// null.
		if (errCode == 0 || errCode == -14)
			return iconName;
		else
			throw new PDFException(errCode);
	}

	/**
	 * An indicator if the annotation shall initially be displayed open. Default value: {@code false}.
	 * @return <code>true</code> if the annotation shall initially be displayed open; <code>false</code> if it shall be closed.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public boolean getOpenStatus() throws PDFException{
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		
		// When the native call returns -14, the result stays at false, which matches the
		// documented default.
		Boolean isOpened = new Boolean(false);
		int errCode= Na_getOpenStatus(mAnnotHandle, isOpened);
		
		if (errCode == 0 || errCode == -14)
			return isOpened;
		else
			throw new PDFException(errCode);
	}

	/**
	 * Set name of the icon that is used in displaying the annotation.
	 * @param name This name is one of the predefined names or a name defined by a conforming reader
	 * 			   (refer to {@link Text#getIconName()}).
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void setIconName(String name) throws PDFException {
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		
		// A name that is only whitespace counts as empty and is rejected with -9, although an
		// accepted name is passed on without trimming.
		if(name == null || name.trim().length() < 1)
			throw new PDFException(-9);
		
		int errCode = Na_setIconName(mAnnotHandle, name);
		if(errCode != 0)
			throw new PDFException(errCode);
	}
	
	/**
	 * Set this annotation open or not.
	 * @param open The value to set. If {@code true}, this annotation will show its property popup window.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void setOpenStatus(boolean open) throws PDFException{
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		
		int errCode = Na_setOpenStatus(mAnnotHandle, open);
		if(errCode != 0)
			throw new PDFException(errCode);
	}

	/**
	 * Resets the annotation's normal appearance from native Appearance of that annotation.
	 *
	 * @exception PDFException
	 * e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void resetAppearance() throws PDFException
	{
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		int errorCode = Na_resetAppearance(mAnnotHandle);
		if (0 != errorCode)
			throw new PDFException(errorCode);
	}
}
