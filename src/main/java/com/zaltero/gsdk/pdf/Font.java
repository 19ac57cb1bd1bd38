package com.zaltero.gsdk.pdf;

import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;

/**
 * A class which represents a font.
 * 
 * <b>Note</b> A font should be released by manager {@link FontManager}.
 */
public class Font {

    /**
     * Zero means no native font is held. FontManager.release sets it back to zero after freeing
     * the font.
     */
    protected long fontHandle = 0;

    protected Font(long handle) {
        this.fontHandle = handle;
    }

    /**
     * Returns the raw native handle, which may be zero once FontManager.release has run.
     */
    public long getHandle() {
        return this.fontHandle;
    }

    /**
     * Get the maximum height of a font.
     * 
     * @return {@code int} Value of font ascent.
     * @exception PDFException
     *                There are four possible exception errors.
     *                <li>Error_HandleInvalid</li> the font handle is invalid.
     *                <li>Error_Time_Expires</li> the loader is time-expired.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public int getAscent() throws PDFException {
        // Each accessor rejects a zero handle with code 9999 before calling native code.
        if (fontHandle == 0) {
            throw new PDFException(9999);
        }

        // The native call writes its result into this box. If the call fails, its value is never
        // read.
        Integer v = new Integer(0);
        int ret = Na_getAscent(fontHandle, v);

        if (ret != 0) {
            throw new PDFException(ret);
        }
        // Auto-unboxes the value filled in by the native call.
        return v;
    }

    protected native int Na_getAscent(long fontHandle, Integer value);

    /**
     * Get the maximum descent of font.
     * 
     * @return {@code int} value of font descent.
     * @exception PDFException
     *                There are four possible exception errors.
     *                <li>Error_HandleInvalid</li> the font handle is invalid.
     *                <li>Error_Time_Expires</li> the loader is time-expired.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public int getDescent() throws PDFException {
        if (fontHandle == 0) {
            throw new PDFException(9999);
        }

        // This is the same out-parameter pattern as getAscent. The native side fills the box, and
        // it is read only when ret is 0.
        Integer v = new Integer(0);
        int ret = Na_getDescent(fontHandle, v);

        if (ret != 0) {
            throw new PDFException(ret);
        }
        return v;
    }

    protected native int Na_getDescent(long fontHandle, Integer value);

    /**
     * Get the bounding box of a character.
     * 
     * @param charcter
     *            Unicode of a character.
     * @return {@link Rect}.
     * @exception PDFException
     *                There are four possible exception errors.
     *                <li>Error_HandleInvalid</li> the font handle is invalid.
     *                <li>Error_Time_Expires</li> the loader is time-expired.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public Rect getCharBBox(char charcter) throws PDFException {
        if (fontHandle == 0) {
            throw new PDFException(9999);
        }

        // An empty Rect is passed in for native code to fill. On failure the exception is thrown
        // and the Rect is discarded.
        Rect rect = new Rect();
        int ret = Na_getCharBBox(fontHandle, charcter, rect);

        if (ret != 0) {
            throw new PDFException(ret);
        }
        return rect;
    }

    protected native int Na_getCharBBox(long fontHandle, char charcter,
                    Rect rect);

    /**
     * Get the width of a character.
     * 
     * @param charcter
     *            Unicode of a character. <b>Note</b> It does not support the font width of vertical mode.
     * @return {@link Float}.
     * @exception PDFException
     *                There are four possible exception errors.
     *                <li>Error_HandleInvalid</li> the font handle is invalid.
     *                <li>Error_Time_Expires</li> the loader is time-expired.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public float getCharWidth(char charcter) throws PDFException {
        if (fontHandle == 0) {
            throw new PDFException(9999);
        }

        // The native side stores the width into this box. It is read only after a zero return
        // code.
        Float width = new Float(0.0f);
        int ret = Na_getCharWidth(fontHandle, charcter, width);

        if (ret != 0) {
            throw new PDFException(ret);
        }
        return width.floatValue();
    }

    protected native int Na_getCharWidth(long fontHandle, char charcter,
                    Float width);

    /**
     * Get italic property of a font.
     * 
     * @return the italic property of a font object.
     * @exception PDFException
     *                There are four possible exception errors.
     *                <li>Error_HandleInvalid</li> the font handle is invalid.
     *                <li>Error_Time_Expires</li> the loader is time-expired.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public boolean isItalic() throws PDFException {
        if (fontHandle == 0) {
            throw new PDFException(9999);
        }

        // The result box stays false unless the native call writes into it, and it is read only
        // after a zero return.
        Boolean result = new Boolean(false);
        int ret = Na_isItalic(fontHandle, result);

        if (ret != 0) {
            throw new PDFException(ret);
        }
        return result.booleanValue();
    }

    protected native int Na_isItalic(long fontHandle, Boolean result);

    /**
     * Get bold property of a font.
     * 
     * @return The bold property of a font object is {@code true} or {@code false}.
     * @exception PDFException
     *                There are four possible exception errors.
     *                <li>Error_HandleInvalid</li> the font handle is invalid.
     *                <li>Error_Time_Expires</li> the loader is time-expired.
     *                <li>Error_NoError</li>
     *                <li>Error_OutOfMemory</li>
     */
    public boolean isBold() throws PDFException {
        if (fontHandle == 0) {
            throw new PDFException(9999);
        }

        // Same pattern as isItalic: the box is read only after a zero return code.
        Boolean result = new Boolean(false);
        int ret = Na_isBold(fontHandle, result);

        if (ret != 0) {
            throw new PDFException(ret);
        }
        return result.booleanValue();
    }

    protected native int Na_isBold(long fontHandle, Boolean result);

    /**
     * Get the font family.
     * 
     * @return {@code String} a font face.
     * @exception PDFException
     *                Possible exception errors:
     *                <li>Error_HandleInvalid</li>
     *                <li>Error_NoError</li>
     *                <li>Error_InvalidBuf</li>.
     *                <li>Error_OutOfMemory</li>
     *                <li> If the status is {@code Error_InternalError} during the call to
     *                {@link #getFaceName}, it means an <i>illegal unicode</i> is in the font name.
     */
    public String getFaceName() throws PDFException {
        if (fontHandle == 0) {
            throw new PDFException(9999);
        }

        // The string is returned directly, so the error code arrives through this box instead of a
        // return value. It must be checked before v is used.
        Integer status = new Integer(0);
        String v = Na_getFaceName(fontHandle, status);

        // A non-zero status means v must not be returned, even if it is non-null.
        if (status.intValue() != 0) {
            throw new PDFException(status);
        }
        return v;
    }

    protected native String Na_getFaceName(long fontHandle, Integer status);
}
