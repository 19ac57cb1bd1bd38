package com.zaltero.gsdk.pdf.annots;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

/**
 * [abstract]  PDF Annotation. For more information, please refer to Section 8.4 of the PDF reference. <br>
 * Made annotation common interfaces. <br>
 * All annotation could be handled according to annotation types, for example:<br>
 * {@code
 * Annot annot = XXX();// XXX is method to get annotation
 *  if (annot.getType().equals(Annot.TYPE_CIRCLE)) {
 *      Circle circle = (Circle) annot;
 *      float []margin = circle.getInnerRectMargin();
 *      long circleColor = circle.getFillColor();
 *  } else if (annot.getType().equals(Annot.TYPE_XXX)) {
 *      XXX xxx = (XXX)annot;
 *  }
 * }
 */
public class Annot {
    /** The {@code Invisible} flag. For information, please refer to Section 8.4.2 in the PDF standards.*/
    public static final int FLAG_INVISIBLE = 0x0001;
    /** The {@code Hidden} flag. For information, please refer to Section 8.4.2 in the PDF standards. */
    public static final int FLAG_HIDDEN = 0x0002;
    /** The {@code Print} flag. For information, please refer to Section 8.4.2 in the PDF standards.*/
    public static final int FLAG_PRINT = 0x0004;
    /** The {@code NoZoom} flag. For information, please refer to Section 8.4.2 in the PDF standards. */
    public static final int FLAG_NOZOOM = 0x0008;
    /** The {@code NoRotate} flag. For information, please refer to Section 8.4.2 in the PDF standards.*/
    public static final int FLAG_NOROTATE = 0x0010;
    /** The {@code NoView} flag. For information, please refer to Section 8.4.2 in the PDF standards.*/
    public static final int FLAG_NOVIEW = 0x0020;
    /** The {@code ReadOnly} flag. For information, please refer to Section 8.4.2 in the PDF standards.*/
    public static final int FLAG_READONLY = 0x0040;
    /** The {@code Locked} flag. For information, please refer to Section 8.4.2 in the PDF standards.*/
    public static final int FLAG_LOCKED = 0x0080;
    /** The {@code ToggleNoView} flag. For information, please refer to Section 8.4.2 in the PDF standards.*/
    public static final int FLAG_TOGGLENOVIEW = 0x0100;
    /** The {@code LockedContents} flag. For information, please refer to Section 8.4.2 in the PDF standards.*/
    public static final int FLAG_LOCKEDCONTENTS = 0x0200;

    /** The {@code Text} annotation.*/
    public static final String TYPE_TEXT = "Text";
    /** The {@code Link} annotation.*/
    public static final String TYPE_LINK = "Link";
    /** The {@code FreeText} annotation.*/
    public static final String TYPE_FREETEXT = "FreeText";
    /** The {@code Line} annotation.*/
    public static final String TYPE_LINE = "Line";
    /** The {@code Square} annotation.*/
    public static final String TYPE_SQUARE = "Square";
    /** The {@code Circle} annotation.*/
    public static final String TYPE_CIRCLE = "Circle";
    /** The {@code Polygon} annotation.*/
    public static final String TYPE_POLYGON = "Polygon";
    /** The {@code Polyline} annotation.*/
    public static final String TYPE_POLYLINE = "PolyLine";
    /** The {@code Highlight} annotation.*/
    public static final String TYPE_HIGHLIGHT = "Highlight";
    /** The {@code Underline} annotation.*/
    public static final String TYPE_UNDERLINE = "Underline";
    /** The {@code Squiggly} annotation.*/
    public static final String TYPE_SQUIGGLY = "Squiggly";
    /** The {@code StrikeOut} annotation.*/
    public static final String TYPE_STRIKEOUT = "StrikeOut";
    /** The {@code Stamp} annotation.*/
    public static final String TYPE_STAMP = "Stamp";
    /** The {@code Caret} annotation.*/
    public static final String TYPE_CARET = "Caret";
    /** The {@code Ink} annotation.*/
    public static final String TYPE_INK = "Ink";
    /** The {@code Popup} annotation.*/
    public static final String TYPE_POPUP = "Popup";
    /** The {@code FileAttachment} annotation.*/
    public static final String TYPE_FILEATTACHMENT = "FileAttachment";
    /** The {@code Sound} annotation.*/
    public static final String TYPE_SOUND = "Sound";
    /** The {@code Movie} annotation.*/
    public static final String TYPE_MOVIE = "Movie";
    /** The {@code Widget} annotation.*/
    public static final String TYPE_WIDGET = "Widget";
    /** The {@code Screen} annotation.*/
    public static final String TYPE_SCREEN = "Screen";
    /** The {@code PrinterMark} annotation.*/
    public static final String TYPE_PRINTERMARK = "PrinterMark";
    /** The {@code TrapNet} annotation.*/
    public static final String TYPE_TRAPNET = "TrapNet";
    /** The {@code Watermark} annotation.*/
    public static final String TYPE_WATERMARK = "Watermark";
    /** The {@code 3D} annotation.*/
    public static final String TYPE_3D = "3D";
    /** The {@code PSInk} annotation.*/
    public static final String TYPE_PSI = "PSInk";

    /**
     * {@link Annot} border style enumeration.
     */
    public static final int    BORDERSTYLE_SOLID = 0;		/**<Solid border.*/
    public static final int    BORDERSTYLE_DASHED = 1;		/**<Dashed border.*/
    public static final int    BORDERSTYLE_UNDERLINE = 2;	/**<Underline border.*/
    public static final int    BORDERSTYLE_BEVELED = 3;		/**<Beveled border.*/
    public static final int    BORDERSTYLE_INSET = 4;		/**<Inset border.*/
    public static final int    BORDERSTYLE_CLOUDY = 5;		/**<Clouded border.*/

    /**
     * {@link Annot} border highlighting mode enumeration.
     */
    public static final int    HIGHLIGHTINGMODE_NONE = 0;		/**<No highlighting mode*/
    public static final int    HIGHLIGHTINGMODE_INVERT = 1;		/**<Invert highlighting mode.*/
    public static final int    HIGHLIGHTINGMODE_OUTLINE = 2;	/**<Outline highlighting mode.*/
    public static final int    HIGHLIGHTINGMODE_PUSH = 3;		/**<Push button down highlighting mode.*/
    public static final int    HIGHLIGHTINGMODE_TOGGLE = 4;		/**<Toggle highlighting mode.*/

    /**
     * {@link Annot} MK entry enumeration.
     */
    public static final int    MKENTRY_ROTATION = 0;		/**<Rotation of widget annotations.*/
    public static final int    MKENTRY_BORDERCOLOR = 1;		/**<Border color.*/
    public static final int    MKENTRY_BACKGROUNDCOLOR = 2;		/**<Background color.*/
    public static final int    MKENTRY_NORMALCAPTION = 3;		/**<Text caption in the normal state.*/
    public static final int    MKENTRY_ROLLOVERCAPTION = 4;		/**<Text caption in the mouse-over state, when any mouse button is pressed, similar to pressed state.*/
    public static final int    MKENTRY_DOWNCAPTION = 5;		/**<Text caption in the pressed state.*/
    public static final int    MKENTRY_NORMALICON = 6;		/**<Icon in the normal state*/
    public static final int    MKENTRY_ROLLOVERICON = 7;		/**<Icon in the mouse-over state.*/
    public static final int    MKENTRY_DOWNICON  = 8;		/**<Icon in the pressed state.*/
    public static final int    MKENTRY_ICONFIT = 9;			/**<Configur settings on how to scale and position the appearance.*/
    public static final int    MKENTRY_TEXTPOSITION = 10;	/**<Position of text relative to the icon*/

    /**
     * {@link Annot} trigger type enumeration.
     */
    public static final int    TRIGGER_ANNOT_CE = 0;		/**<An action to be performed when the cursor enters the annotation's active area.*/
    public static final int    TRIGGER_ANNOT_CX = 1;		/**<An action to be performed when the cursor exits the annotation's active area*/
    public static final int    TRIGGER_ANNOT_MD = 2;		/**<An action to be performed when the mouse button is pressed inside the annotation's active area.*/
    public static final int    TRIGGER_ANNOT_MU = 3;		/**<An action to be performed when the mouse button is released inside the annotation's active area.*/
    public static final int    TRIGGER_ANNOT_FO = 4;		/**<An action to be performed when the annotation receives the input focus.*/
    public static final int    TRIGGER_ANNOT_FL = 5;		/**<An action to be performed when the annotation loses the input focus.*/
    public static final int    TRIGGER_ANNOT_PO = 6;		/**<An action to be performed when the page containing the annotation is opened.*/
    public static final int    TRIGGER_ANNOT_PC = 7;		/**<An action to be performed when the page containing the annotation is closed.*/
    public static final int    TRIGGER_ANNOT_PV = 8;		/**<An action to be performed when the page containing the annotation is visible in the viewer application's user interface.*/
    public static final int    TRIGGER_ANNOT_PI = 9;		/**<An action to be performed when the page containing the annotation is no longer visible in the viewer application's user interface.*/

    protected long 						mAnnotHandle = 0;
    
    protected Annot(long handle){
		mAnnotHandle = handle;
	}

    /**
     * Get the handle of current annotation.
     *
     * @return [Object] the handle of current annotation.
     */
	public long getHandle(){ return mAnnotHandle; }
	
	/**
	 * Builds the typed wrapper for a native handle by asking the native layer for the annotation's
	 * PDF subtype name and matching it against the TYPE_ constants. A handle of 0 is rejected with
	 * -9 before any native call. A subtype that matches none of the listed names returns null
	 * rather than a plain Annot, so callers must handle null. A new subtype needs both a constant
	 * and a branch here, or it will come back as null.
	 */
	private static Annot create(long handle) throws PDFException{
		Annot ret = null;
		
		// The error value starts at 0. The native call writes a nonzero code into it only on
		// failure, which the check below reports.
		Integer err = new Integer(0);
		
		if(handle == 0)
			throw new PDFException(-9);
		
	    // The native call reports its error through the Integer argument, not through the return
	    // value. The returned type string is used only after that error is confirmed to be 0.
	    String type = Na_getType(handle, err);
    	if(err != 0x0)
    		throw new PDFException(err);
    	
    	// Matching uses contentEquals, so it compares characters, not references. The names are
    	// case-sensitive: "PolyLine" matches TYPE_POLYLINE, but "Polyline" matches nothing and
    	// yields null.
    	if(type.contentEquals(TYPE_TEXT))
    		ret = new Text(handle);
    	else if(type.contentEquals(TYPE_LINK))
    		ret = new Link(handle);
    	else if(type.contentEquals(TYPE_FREETEXT))
    		ret = new FreeText(handle);
    	else if(type.contentEquals(TYPE_LINE))
    		ret = new Line(handle);
    	else if(type.contentEquals(TYPE_SQUARE))
    		ret = new Square(handle);
    	else if(type.contentEquals(TYPE_CIRCLE))
    		ret = new Circle(handle);
    	else if(type.contentEquals(TYPE_POLYGON))
    		ret = new Polygon(handle);
    	else if(type.contentEquals(TYPE_POLYLINE))
    		ret = new Polyline(handle);
    	else if(type.contentEquals(TYPE_HIGHLIGHT))
    		ret = new Highlight(handle);
    	else if(type.contentEquals(TYPE_UNDERLINE))
    		ret = new UnderLine(handle);
    	else if(type.contentEquals(TYPE_SQUIGGLY))
    		ret = new Squiggly(handle);
    	else if(type.contentEquals(TYPE_STRIKEOUT))
    		ret = new StrikeOut(handle);
    	else if(type.contentEquals(TYPE_STAMP))
    		ret = new RubberStamp(handle);
    	else if(type.contentEquals(TYPE_CARET))
    		ret = new Caret(handle);
    	else if(type.contentEquals(TYPE_INK))
    		ret = new Ink(handle);
    	else if(type.contentEquals(TYPE_POPUP))
    		ret = new Popup(handle);
    	else if(type.contentEquals(TYPE_FILEATTACHMENT))
    		ret = new FileAttachment(handle);
    	else if(type.contentEquals(TYPE_SOUND))
    		ret = new Sound(handle);
    	else if(type.contentEquals(TYPE_MOVIE))
    		ret = new Movie(handle);
    	else if(type.contentEquals(TYPE_WIDGET))
    		ret = new Widget(handle);
    	else if (type.contentEquals(TYPE_SCREEN))
        	ret = new Screen(handle);
    	else if (type.contentEquals(TYPE_PRINTERMARK))
    		ret = new PrinterMark(handle);
    	else if (type.contentEquals(TYPE_TRAPNET))
            ret = new TrapNet(handle);
    	else if (type.contentEquals(TYPE_WATERMARK))
            ret = new Watermark(handle);
    	else if (type.contentEquals(TYPE_PSI))
    		ret = new PSInk(handle);
    	else if (type.contentEquals(TYPE_3D))
    		ret = new Annot3D(handle);
		
		// ret is still null when no branch matched.
		return ret;
	}

    /**
     * Check whether the current annotation is a kind of markup annotation (ref Section 8.4.5 of the PDF reference). <br>
     * Note: Except Link, Popup, Movie, Widget, Screen, PrinterMark, TrapNet ,WaterMark, 3D and PSInk annotations, others are markup annotations.
     *
     * @return [boolean] {@code true} means the annotation is a kind of markup annotation; {@code false} if not.
     * @throws PDFException One of the following exceptions will be thrown:<br>
     * {@link PDFException#INVALID_INSTANCE}
     *
     */
	public boolean isMarkup() throws PDFException{
		// Every instance method begins with this check. A handle of 0 means no native object is
		// attached, and it is reported with code 9999 before any native call is made.
		if(mAnnotHandle == 0)
			throw new PDFException(9999);

        // Same out-parameter pattern as in create: the error starts at 0, and only a failure
        // written by the native call stops the method.
        Integer err = new Integer(0);

	    String type = Na_getType(mAnnotHandle, err);
    	if(err != 0x0)
    		throw new PDFException(err);
    	
    	// Markup status comes only from the subtype name, not from the Java class of this object.
    	// Every name not in this list counts as markup, including subtypes that create does not
    	// recognize.
    	return !(type.contentEquals(TYPE_LINK) || type.contentEquals(TYPE_POPUP) 
    			|| type.contentEquals(TYPE_MOVIE) || type.contentEquals(TYPE_WIDGET) ||
                type.contentEquals(TYPE_SCREEN) || type.contentEquals(TYPE_PRINTERMARK) ||
                type.contentEquals(TYPE_TRAPNET) || type.contentEquals(TYPE_WATERMARK) || type.contentEquals(TYPE_3D)
                || type.contentEquals(TYPE_PSI));
	}

    /**
     * Get the index of current annotation's field in the annotation array of the specified page which current annotation belongs to.
     *
     * @param key [in] the key string of the specified field.
     * @return [int] the index of current annotation's field.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     * {@link PDFException#INVALID_INSTANCE}
     */
    public int getIndex(String key) throws PDFException{
        // The zero-handle guard comes first, so an unbound object never reaches the native call.
        if (mAnnotHandle == 0)
            throw new PDFException(9999);

        // ret keeps -1 when the native call writes nothing, including the -14 case accepted below.
        // A caller can therefore receive -1 as the index.
        Integer ret = new Integer(-1);
        int err = Na_getIndex(mAnnotHandle, key, ret);
        // -14 (not supported) is not treated as an error
        if (err != 0 && err != -14)
            throw new PDFException(err);
        // Unboxes the Integer passed to the native call. It is -1 unless that call stored another
        // value.
        return ret.intValue();
    }

    /**
     * Get the type of current annotation.
     *
     * @return [String] type of annotation.
     * @throws PDFException One of the following exceptions will be thrown:<br>
     * {@link PDFException#INVALID_INSTANCE}
     */
    public String getType() throws PDFException{
        // No -14 tolerance here: any nonzero error from the type lookup throws, unlike most of the
        // getters below.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // As in isMarkup, the error starts at 0. The result depends on the native call writing
        // any failure into it.
        Integer errcode = new Integer(0x0);
        String type = Na_getType(mAnnotHandle, errcode);
        if(errcode != 0x0)
            throw new PDFException(errcode);

        return type;
    }

    /**
     * Get annotation's rectangle area of the current annotation.
     *
     * @return [RectF] the rect area of this annotation.
     * @throws PDFException One of the following exceptions will be thrown:<br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#ERROR_HANDLE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
    public RectF getRect() throws PDFException{
        // Getter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // The rectangle starts as all zeros. If the native call returns -14, that zero rectangle
        // is returned instead of an exception.
        RectF rect = new RectF(0, 0, 0, 0);
        int err = Na_getRect(mAnnotHandle, rect);
        // -14 is accepted without an error, so an absent entry gives the default value that was
        // set up before the call.
        if(err != 0 && err != -14)
            throw new PDFException(err);

        return rect;
    }

    /**
     * Get the rect of current annotation which in device coordinate system.
     *
     * @param usePageRotate [in] whether use page's rotation or not.
     * @param matrix [in] device mapping matrix.
     * @return [Rect] rect area of this annotation which in device coordinate system.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     * {@link PDFException#INVALID_INSTANCE}
     */
    public Rect getDeviceRect(boolean usePageRotate, Matrix matrix) throws PDFException{
        // The handle check comes before the matrix check, so a detached annotation reports 9999
        // even when the matrix is also null.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // The matrix is required: null is rejected with -9 and never reaches the native call.
        if (matrix == null)
            throw new PDFException(-9);

        // This is an integer device Rect, not the RectF page rectangle returned by getRect. On -14
        // it stays all zeros.
        Rect rect = new Rect(0, 0, 0, 0);

        // usePageRotate and matrix are handed straight to the native call, which fills rect in
        // place.
        int err = Na_getDeviceRect(mAnnotHandle, usePageRotate, matrix, rect);
        if (err != 0 && err != -14)
            throw new PDFException(err);
        return rect;
    }

    /**
     * Get current annotation flags. This method is the get part of {@link #setFlags(int)}.
     *
     * @return [int] flags of this annotation.
     * @throws PDFException One of the following exceptions will be thrown:<br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#ERROR_HANDLE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
    public int getFlags() throws PDFException{
        // Getter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // Flags default to 0, meaning no flag bits are set, when the native call returns -14.
        Integer ret = new Integer(0);
        int err = Na_getFlags(mAnnotHandle, ret);
        // Only -14 is tolerated; any other nonzero code throws.
        if(err != 0 && err != -14)
            throw new PDFException(err);

        return ret.intValue();
    }

    /**
     * Get the name of current annotation.
     *
     * @return [String] the name of current annotation.
     * @throws PDFException One of the following exceptions will be thrown:<br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#ERROR_HANDLE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
    public String getName() throws PDFException{
        // Getter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        Integer err = new Integer(0);
        // The name comes back as the return value, with the error written through err. On -14 the
        // string is returned as the native call produced it.
        String ret = Na_getName(mAnnotHandle, err);
        if (err != 0 && err != -14)
            throw new PDFException(err);

        return ret;
    }

    /**
     * Get the text of current annotation.
     *
     * @return [String] text of current annotation.
     * @throws PDFException One of the following exceptions will be thrown:<br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#ERROR_HANDLE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
    public String getContents() throws PDFException{
        // Getter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        Integer err = new Integer(0);
        // Same pattern as getName: on -14 the string from the native call is returned unchanged.
        String ret = Na_getContents(mAnnotHandle, err);
        if (err != 0 && err != -14)
            throw new PDFException(err);

        return ret;
    }

    /**
     * Get the border information of current annotation.
     *
     * Note: If this annotation has no border information, {@code null} is returned.
     *
     * @return [Border] the border of current annotation.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#INVALID_INSTANCE}
     */
    public Border getBorder() throws PDFException{
        // Getter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // A fresh Border with default values is filled by the native call.
        Border ret = new Border();
        int err = Na_getBorder(mAnnotHandle, ret);
        if(err != 0 && err != -14)
            throw new PDFException(err);
        // -14 is turned into null here, so callers can tell "no border" apart from a default
        // border. getRect and getFlags do not do this.
        if(err == -14)
            ret = null;

        return ret;
    }

    /**
     * Get the 24-bit border color of current annotation that defined as a RRGGBB value.
     *
     * @return [long] the 24-bit border color defined as a RRGGBB value.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#INVALID_INSTANCE}
     */
    public long getBorderColor() throws PDFException{
        // Getter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // The color defaults to 0 when the native call returns -14, so a missing border color
        // reads the same as black (0x000000).
        Long ret = new Long(0x00);
        // false selects the border color. Circle passes true to the same native call to read the
        // fill color.
        int err = Na_getColor(mAnnotHandle, false, ret);
        if(err != 0 && err != -14)
            throw new PDFException(err);

        return ret.longValue();
    }

    /**
     * Get date-time that user last modified the annotation.
     *
     * Note: If this annotation has no modified date-time information, {@code null} is returned.
     *
     * @return [DateTime] date-time that user last modified the annotation.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#INVALID_INSTANCE}
     */
    public DateTime getModifiedDateTime() throws PDFException{
        // Getter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        DateTime ret = new DateTime();
        int err = Na_getModifiedDateTime(mAnnotHandle, ret);
        if(err != 0 && err != -14)
            throw new PDFException(err);
        // As in getBorder, -14 means no modified date, and null is returned instead of the empty
        // DateTime.
        if(err == -14)
            ret = null;

        return ret;
    }

    /**
     * Set the flags of current annotation. This method is the set part of {@code getFlags()}. <br>
     *  Note:
     *  (1) The flags of current annotation must be greater than or equal to zero.
     *  (2) If the state of an annotation is not set, meaning annotation has no explicit state in the pdf, an exception will be thrown with a value of {@code e_errNotSupported}
     *  (3) The valid values of flags are as follows: <br>
     *  1) FLAG_INVISIBLE <br>
     *  2) FLAG_HIDDEN <br>
     *  3) FLAG_PRINT <br>
     *  4) FLAG_NOZOOM <br>
     *  5) FLAG_NOROTATE <br>
     *  6) FLAG_NOVIEW <br>
     *  7) FLAG_READONLY <br>
     *  8) FLAG_LOCKED <br>
     *  9) FLAG_TOGGLENOVIEW <br>
     *  10) FLAG_LOCKEDCONTENTS <br>
     *
     * @param flags [in] flags of specified annotation.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
    public void setFlags(int flags) throws PDFException{
        // Setters share the zero-handle guard but, unlike the getters, treat every nonzero native
        // code as an error, including -14.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // Only negative values are rejected here; the other bits are passed on unchanged. For
        // example, FLAG_PRINT | FLAG_LOCKED = 0x0084 = 132 is accepted.
        if (flags < 0)
            throw new PDFException(-9);

        int err = Na_setFlags(mAnnotHandle, flags);
        if (err != 0)
            throw new PDFException(err);
    }

    /**
     * Move current annotation to a new location with a new width and height area size.
     *
     * Note: The width and the height of the rect area must both be greater than 10^(-5).
     *
     * @param rect [in] the new bbox (with a new location and a new width and height area size) of current annotation .
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     */
    public void move(RectF rect) throws PDFException{
        // Setter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // Width is right - left and height is top - bottom, so top must be greater than bottom.
        // For example, left 0, right 10, bottom 0, top 5 passes. A rectangle with top and bottom
        // swapped fails, as does one with a side of 1e-5 or less.
        if (rect == null || !(rect.right - rect.left > Math.pow(10.0, -5.0))
                || !(rect.top - rect.bottom > Math.pow(10.0, -5.0)))
            throw new PDFException(-9);

        // Any nonzero code from the native move throws.
        int err = Na_move(mAnnotHandle, rect);
        if (err != 0)
            throw new PDFException(err);
    }

    /**
     * Set the name of current annotation.
     *
     * @param name [in] the name of this annotation.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
    public void setName(String name) throws PDFException{
        // Setter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // name is not checked for null here, unlike Caret.setSymbol; null goes to the native call
        // as is.
        int err = Na_setName(mAnnotHandle, name);
        if(err != 0)
            throw new PDFException(err);
    }

    /**
     * Set the text of the current annotation.
     *
     * @param text [in] the text of the annotation.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
    public void setContents(String text) throws PDFException{
        // Setter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // text is not checked for null here; it goes to the native call as is.
        int err = Na_setContents(mAnnotHandle, text);
        if(err != 0)
            throw new PDFException(err);
    }

    /**
     * Set the border information of current annotation.
     *
     * Note: The value of border style must be in [0, 5]; for the dashed style (1), the dash pattern must not be null.
     *
     * @param border [in] border information.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     */
    public void setBorder(Border border) throws PDFException{
        // Setter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // The range 0..5 matches BORDERSTYLE_SOLID through BORDERSTYLE_CLOUDY. A style constant
        // added later must widen this check.
        if(border == null || border.borderStyle < 0 || border.borderStyle > 5)
            throw new PDFException(-9);

        // Only the dashed style (1) needs a dash pattern. Since Border.setDashPattern ignores null
        // or empty input, a pattern that was never set stays null and is rejected here.
        if(border.borderStyle == 1){
            if(border.dashPattern == null)
                throw new PDFException(-9);
        }

        int err = Na_setBorder(mAnnotHandle, border);
        if(err != 0)
            throw new PDFException(err);
    }

    /**
     * Set the 24-bit border color defined as RRGGBB.
     *
     * @param border_color [in] the 24-bit border color defined as RRGGBB.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     */
    public void setBorderColor(long border_color) throws PDFException{
        // Setter guard: 9999 for a detached handle. Unlike Circle.setFillColor, negative colors
        // are not rejected here.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // false selects the border color rather than the fill color.
        int err = Na_setColor(mAnnotHandle, false, border_color);
        if(err != 0)
            throw new PDFException(err);
    }

    /**
     * Set the date-time that the annotation was last modified.
     *
     * @param date_time [in] the date-time that the annotation was last modified.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     */
    public void setModifiedDateTime(DateTime date_time) throws PDFException{
        // Setter guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // null is rejected before the native call.
        if(date_time == null)
            throw new PDFException(-9);

        int err = Na_setModifiedDateTime(mAnnotHandle, date_time);
        if(err != 0)
            throw new PDFException(err);
    }

    /**
     * Set the {@link AnnotIconProvider} for annotation icons. <br>
     * This method is static, so the provider is not bound to a single document.
     *
     * @param provider [in] the customized annotation icon provider.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     */
    public static void setIconProvider(AnnotIconProvider provider)
            throws PDFException {
        // This method is static, so there is no handle check; only the provider argument is
        // validated.
        if (provider == null)
            throw new PDFException(-9);

        int err = Na_setIconProvider(provider);
        if (err != 0)
            throw new PDFException(err);
    }
	
	/**
	 * Na_getType is static so that create can call it before any instance exists. The other
	 * natives are instance methods that take the handle as their first argument.
	 */
	protected static native String Na_getType(long rcid, Integer err);
    protected native int Na_getIndex(long rcid, String key, Integer ret);
	protected native int Na_getRect(long rcid, RectF bbox);
	protected native int Na_getFlags(long rcid, Integer flag);
    protected native String Na_getName(long rcid, Integer err);
	protected native String Na_getContents(long rcid, Integer err);
	protected native int Na_getBorder(long rcid, Border border);
	protected native int Na_getColor(long rcid,boolean fill, Long colred);
	protected native int Na_getModifiedDateTime(long rcid, DateTime dt);
    protected native int Na_getDeviceRect(long rcid, boolean usePageRotate, Matrix matrix, Rect rect);

	
	protected native int Na_setFlags(long rcid, int flag);
	protected native int Na_move(long rcid, RectF bbox);
	protected native int Na_setName(long rcid, String name);
	protected native int Na_setContents(long rcid, String contents);
	protected native int Na_setBorder(long rcid, Border border);
	protected native int Na_setColor(long rcid,boolean fill, long colred);
	protected native int Na_setModifiedDateTime(long rcid, DateTime dt);
	
	protected native int Na_getAction(long rcid, int nType, int count, Long pAction);
	protected native int Na_removeAction(long rcid, int nType, int count);
	protected native int Na_insertAction(long rcid, int nType, int AType, long pAction);
	protected native int Na_removeAllActions(long rcid, int Type);
	protected native int Na_setAction(long rcid, int nType, int count, long pAction);
    protected native int Na_countActions(long rcid, int Type, Integer count);

	protected native int Na_setOpenStatus(long rcid, boolean open);
	protected native int Na_getOpenStatus(long rcid, Boolean open);
	protected native int Na_getHighLightingMode(long rcid, Integer mod);
	protected native int Na_setHighLightingMode(long rcid, int mod);

    protected native QuadpointsF[] Na_getQuadPoints(long rcid, Integer count);
    protected native int Na_setQuadPoints(long rcid, QuadpointsF[] QuadPoints);
	
	protected native int Na_getMKRotation(long rcid, Integer rotation);
	protected native int Na_setMKRotation(long rcid, int rotation);
	protected native int Na_hasMKEntry(long rcid, int entry, Boolean exist);
	protected native int Na_removeMKEntry(long rcid, int entry);
    protected native int Na_getMKColor(long rcid, int nFlags, Long color);
    protected native int Na_setMKColor(long rcid, int nFlags, long color);
    /**
     * Static because the icon provider is set for the whole class, not per annotation.
     */
    protected static native int Na_setIconProvider(AnnotIconProvider provider);
	protected native int Na_resetAppearance(long rcid);

    /**
     * It is a class that defines the border of annotation. <br>
     * All members of this class are described as follows: <br>
      borderStyle: [int] the border style of the specified annotation, the value of borderStyle is in :<br>
      BORDERSTYLE_SOLID <br>
      BORDERSTYLE_DASHED <br>
      BORDERSTYLE_UNDERLINE <br>
      BORDERSTYLE_BEVELED <br>
      BORDERSTYLE_INSET <br>
      BORDERSTYLE_CLOUDY <br>
      borderStyle = BORDERSTYLE_SOLID by default;

      borderWidth: [float] the line width of the boder of the specified annotation;
      borderWidth = 0 by default;

      cloudIntensity: [float] the cloudy intensity of the specified annotation
      cloudIntensity = -1.0 by default.

      dashPattern: [float array] alternating pattern of dashes and gaps, max capacity number of array is 16.
      dashPattern = null by default.

      dashPhase: [float] the starting position within the dash pattern.
      dashPhase = 0.0 by default.
     */
	public static class Border{
		/**
		 * These fields are package-private with no setter for borderStyle range checks;
		 * Annot.setBorder is what validates them. The defaults are a solid style, width 0, cloud
		 * intensity -1, phase 0 and no dash pattern.
		 */
		float        borderWidth = 0.0f;
		int          borderStyle = 0;
		float        cloudIntensity = -1.0f;
		float        dashPhase = 0.0f;
		float[]		 dashPattern = null;

        /**
         * Get the cloudy intensity of the specified annotation.
         *
         * @return [float] the cloudy intensity of the specified annotation.
         */
		public float getCloudIntensity() {
			return this.cloudIntensity;
		}

        /**
         * Set the cloudy intensity of the specified annotation.
         *
         * @param cloundIntensity [in] the cloudy intensity of the specified annotation.
         */
		public void setCloudIntensity(float cloundIntensity) {
			this.cloudIntensity = cloundIntensity;
		}

        /**
         * Get the dash pattern of the specified annotation.
         *
         * @return [float array] the dash pattern.
         */
		public float[] getDashPattern() {
			return this.dashPattern;
		}

        /**
         * Get the border style of the specified annotation.
         *
         * @return [int] the border style of the specified annotation.
         */
		public int getStyle() {
			return this.borderStyle;
		}

        /**
         * Get the line width of the specified annotation.
         *
         * @return [float] the line width of the specifed annotation.
         */
		public float getWidth() {
			return this.borderWidth;
		}

        /**
         * Get the dash phase of the specified annotation.
         *
         * @return [float] the dash phase of the specified annotation.
         */
		public float getDashPhase() {
			return this.dashPhase;
		}

        /**
         * Set the dash pattern of the specified annotation. At most 16 entries are copied; a null or empty array is ignored.
         *
         * @param pattern [in] the dash pattern.
         */
		public void setDashPattern(float[] pattern) {
			// A null or empty pattern leaves the current pattern unchanged; it does not clear it.
			if(pattern != null && pattern.length > 0){
				// The pattern is capped at 16 entries. For example, a 20-entry array keeps only
				// its first 16 values.
				int len = pattern.length <= 16 ? pattern.length : 16;
				// The values are copied into a new array, so later changes to the caller's array
				// do not affect this Border.
				this.dashPattern = new float[len];
				System.arraycopy(pattern, 0, this.dashPattern, 0, len);
			}
		}

        /**
         * Set the border style of the specified annotation.
         *
         * @param style [in] the border style of the specified annotation.
         */
		public void setStyle(int style) {
			this.borderStyle = style;
		}

        /**
         * Set the line width of the boder of the specified annotation.
         *
         * @param width [in] the line width of the boder of the specified annotation.
         */
		public void setWidth(float width) {
			this.borderWidth = width;
		}

        /**
         * Set the dash phase of the specified annotation.
         *
         * @param dashPhase [in] the dash phase.
         */
		public void setDashPhase(float dashPhase) {
			this.dashPhase = dashPhase;
		}
	};

    /**
     * It is a class of {@link QuadpointsF}, a quadrilateral given by four points. <br>
     * All members of this class are the coordinates (x1, y1) to (x4, y4) of the four points.
     *
     */
    public static class QuadpointsF{
        /**
         * Each quadrilateral is four points stored as plain floats, all 0 by default. The point
         * order is passed to the native side unchanged.
         */
        public float x1 = 0.0f;
        public float y1 = 0.0f;
        public float x2 = 0.0f;
        public float y2 = 0.0f;
        public float x3 = 0.0f;
        public float y3 = 0.0f;
        public float x4 = 0.0f;
        public float y4 = 0.0f;
    }
}
