package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static factory and releaser for Font objects. Every Font created here should be passed back to
 * release() to free its native handle.
 */
public class FontManager {

    // Font style
    public static final int FONTSTYLE_FIXEDPITCH = 0x00000001;
    public static final int FONTSTYLE_SERIF = 0x00000002;
    public static final int FONTSTYLE_SYMBOLIC = 0x00000004;
    /** Script */
    public static final int FONTSTYLE_SCRIPT = 0x00000008;
    public static final int FONTSTYLE_NONSYMBOLIC = 0x00000020;
    public static final int FONTSTYLE_ITALIC = 0x00000040;
    public static final int FONTSTYLE_ALLCAP = 0x00010000;
    public static final int FONTSTYLE_SMALLCAP = 0x00020000;
    public static final int FONTSTYLE_BOLD = 0x00040000;

    /**
     * charset enumerate type.
     */
    public static final int CHARSET_EASTEUROPE = 0xEE;
    
    public static final int CHARSET_RUSSIAN = 0xCC;
    
    public static final int CHARSET_GREEK = 0xA1;
    
    public static final int CHARSET_TURKISH = 0xA2;
    
    public static final int CHARSET_HEBREW = 0xB1;
    
    public static final int CHARSET_ARABIC = 0xB2;
    
    public static final int CHARSET_BALTIC = 0xBA;
    
    public static final int CHARSET_THAI = 0xDE;

    public static final int CHARSET_ANSI = 0;

    public static final int CHARSET_DEFAULT = 1;

    public static final int CHARSET_SYMBOL = 2;

    public static final int CHARSET_SHIFTJIS = 128;

    public static final int CHARSET_HANGEUL = 129;

    public static final int CHARSET_GB2312 = 134;

    public static final int CHARSET_CHINESEBIG5 = 136;
    
    /**
     * Standard font types in enumeration.
     */

    public static final int STDFONT_COURIER = 0x00;

    public static final int STDFONT_COURIER_B = 0x01;

    public static final int STDFONT_COURIER_BI = 0x02;

    public static final int STDFONT_COURIER_I = 0x03;

    public static final int STDFONT_HELVETICA = 0x04;

    public static final int STDFONT_HELVETICA_B = 0x05;

    public static final int STDFONT_HELVETICA_BI = 0x06;

    public static final int STDFONT_HELVETICA_I = 0x07;

    public static final int STDFONT_TIMES = 0x08;

    public static final int STDFONT_TIMES_B = 0x09;

    public static final int STDFONT_TIMES_BI = 0x0a;

    public static final int STDFONT_TIMES_I = 0x0b;

    public static final int STDFONT_SYMBOL = 0x0c;

    public static final int STDFONT_ZAPFDINGBATS = 0x0d;

    /** Create a custom font from a system font in the current platform.
     * @param faceName the name of font face.
     * @param charset font charset refers to {@code FontManager.CHARSET_ANSI}
     * 						{@code FontManager.CHARSET_DEFAULT}
     * 						{@code FontManager.CHARSET_SYMBOL}
     * 						{@code FontManager.CHARSET_SHIFTJIS}
     * 						{@code FontManager.CHARSET_HANGEUL}
     * 						{@code FontManager.CHARSET_GB2312}
     * 						{@code FontManager.CHARSET_CHINESEBIG5}
     *                  and so on.
     * @param style Font style refers to {@code FontManager.FONTSTYLE_FIXEDPITCH}
     * 						{@code FontManager.FONTSTYLE_SERIF}
     * 						{@code FontManager.FONTSTYLE_SYMBOLIC}
     * 						{@code FontManager.FONTSTYLE_SCRIPT}
     * 						{@code FontManager.FONTSTYLE_NONSYMBOLIC}
     * 						{@code FontManager.FONTSTYLE_ITALIC}
     * 						{@code FontManager.FONTSTYLE_ALLCAP}
     * 						{@code FontManager.FONTSTYLE_SMALLCAP}
     * 						{@code FontManager.FONTSTYLE_BOLD }
     * @param weight font weight.
     * @return Return the font instance.
     * @exception PDFException
     *                Possible exception errors:
     *                <li>Error_HandleInvalid</li> the loader handle is invalid.
     *                <li>Error_Parameter</li>.
     *                <li>Error_NoError</li>
     *                <li>Error_InvalidBuf</li>.
     *                <li>Error_OutOfMemory</li>
     */
    public static Font create(String faceName, int style, int weight,
                    int charset) throws PDFException {
        // A null name, an empty name or a name of only whitespace is rejected with -9 before any
        // native call.
        if (faceName == null || faceName.trim().length() == 0) {
            throw new PDFException(-9);
        }

        // The native call stores the new font handle into this box. It is used only after a zero
        // return.
        Long handle = new Long(0);
        int ret = Na_create(faceName, style, weight, charset, handle);

        if (ret != 0) {
            throw new PDFException(ret);
        }

        return new Font(handle);
    }

    protected static native int Na_create(String faceName, int style,
                    int weight, int charset, Long handle);

    /**
     * Create a standard font.
     * 
     * @param stdId the type of standard font. Please refer to the above definition of the standard font.
     * @return {@link Font} If fault the returned value is <code>null</code>.
     * @exception PDFException
     *                Possible exception errors:
     *                <li>Error_HandleInvalid</li> the loader handle is invalid.
     *                <li>Error_Parameter</li>.
     *                <li>Error_Time_Expires</li> the loader is time-expired.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public static Font createStandard(int stdId) throws PDFException {

        // Ids outside COURIER..ZAPFDINGBATS (0 to 13) are rejected here, so the native side only
        // sees listed ids.
        if (stdId < STDFONT_COURIER || stdId > STDFONT_ZAPFDINGBATS) {
            throw new PDFException(-9);
        }

        Long handle = new Long(0);
        int ret = Na_createStandard(stdId, handle);

        // A return of -14 is not an error here. The method returns null instead of throwing, and
        // every other non-zero code throws.
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        } else if (ret == -14) {
            return null;
        }

        return new Font(handle);
    }

    protected static native int Na_createStandard(int stdId, Long handle);

    /**
     * Create fonts from the set index number of a sub-font in the font file.
     * 
     * @param file
     *            The font file.
     * @param fontNumber
     *            The number of a sub-font in a file.
     * @param weight
     *                font weight.
     * @return Return the font instance.
     * @exception PDFException
     *                Possible exception errors:
     *                <li>Error_HandleInvalid</li> the loader handle is invalid.
     *                <li>Error_Parameter</li>.
     *                <li>Error_Time_Expires</li>
     *                <li>Error_FileAccess</li> Read stream is error.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public static Font createFromFile(FileHandler file, int fontNumber,
                    int weight) throws PDFException {
        
        // A zero file handle or a negative sub-font index is rejected. A fontNumber of 0 is
        // accepted.
        if (file == null || file.getHandle() == 0 || fontNumber < 0) {
            throw new PDFException(-9);
        }
        
        // Reads the handler's file mode through reflection.
        int fileMode = 2;
        try {
            // getFileMode is not public, so it is looked up and opened for this one call, then
            // closed again below.
            Method getFileMode = FileHandler.class.getDeclaredMethod("getFileMode");
            getFileMode.setAccessible(true);
            try {
                fileMode = (Integer) getFileMode.invoke(file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Access is turned back off after the call, whether or not the invoke succeeded.
            getFileMode.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Only a handler whose mode is exactly 1 is accepted for loading a font.
        if (fileMode != 1) {
            throw new PDFException(-1);
        }
        
        Long handle = new Long(0);
        int ret = Na_createFromFile(file.getHandle(), fontNumber, weight, handle);

        if (ret != 0) {
            throw new PDFException(ret);
        }

        return new Font(handle);
    }

    protected static native int Na_createFromFile(long fileHandle,
                    int fontNumber, int weight, Long handle);

    /**
     * Read the contents of all the sub-fonts in the font file.
     * 
     * @param file
     *            The font file.
     * @return {@link FontFace} The returned value is <code>null</code> if fault.
     * @exception PDFException
     *                Possible exception errors:
     *                <li>Error_HandleInvalid</li> the loader handle is invalid.
     *                <li>Error_Parameter</li>.
     *                <li>Error_Time_Expires</li>
     *                <li>Error_FileAccess</li> Read stream is error.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public static FontFace[] enumFaces(FileHandler file) throws PDFException {
    	
    	if (file == null || file.getHandle() == 0) {
            throw new PDFException(-9);
        }
    	
        Integer status = new Integer(0);
        // Faces come back as the return value and the error code as the out-parameter, so status
        // must be checked before faces is used.
        FontFace[] faces = Na_enumFaces(file.getHandle(), status);

        if (status.intValue() != 0) {
            throw new PDFException(status);
        }
        return faces;
    }

    protected static native FontFace[] Na_enumFaces(long fileHandle,
                    Integer status);

    /**
     * Release a font object.
     * 
     * @param font
     *            {@link Font}.
     * @return void.
     * @exception PDFException
     *                Possible exception errors:
     *                <li>Error_HandleInvalid</li> the font handle is invalid.
     *                <li>Error_Parameter</li>.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public static void release(Font font) throws PDFException {

        // Only a null font is checked. The handle is passed to native code as it is.
        if (font == null) {
            throw new PDFException(-9);
        }

        int ret = Na_release(font.getHandle());

        if (ret != 0) {
            throw new PDFException(ret);
        }

        // The font's handle is cleared only after a successful release, so the Font object reads
        // as released afterwards.
        font.fontHandle = 0;
    }

    protected static native int Na_release(long fontHandle);

    /**
     * The <code>FontFace</code> represents the font substitute mode.
     */
    public static class FontFace {
        String faceName = null;

        boolean bold = false;

        boolean italic = false;

        /**
         * @return {@code boolean} The returned value true means bold style of font.
         */
        public boolean isBold() {
            return bold;
        }

        /**
         * @param b especifies whether the font is bold style.
         * @return void.
         */
        public void setBold(boolean b) {
            bold = b;
        }

        /**
         * @return {@code boolean} The returned value true means italic style of font.
         */
        public boolean isItalic() {
            return italic;
        }

        /**
         * @param b especifies whether the font is italic style.
         * @return void.
         */
        public void setItalic(boolean b) {
            italic = b;
        }

        /**
         * @return the font face.
         */
        public String getFontFace() {
            return faceName;
        }

        /**
         * @return void.
         */
        public void setFontFace(String fontFace) {
            faceName = fontFace;
        }
    }
}
