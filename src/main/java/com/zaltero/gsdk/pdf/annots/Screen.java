package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * A class implement {@link Annot} interface.
 * <p>This object represents an annotation that specifies a region on a page within which media clips may be played.
 * It also serves as an object from which actions may be defined to cause an associated media clip to be played.
 */
public class Screen extends Annot {
	/**
	 * <p>Constructor.</p>
	 * @param handle A value returned by native layer indicating this object.
	 */
	protected Screen(long handle) {
		super(handle);
	}

	/**
	 * Checks whether an appearance state entry in the MK dictionary exists, which is an auxiliary dictionary for an annotation dictionary.The appearance state entry may be normal, down or rollover.
	 * @param entry The MK entry, in the range 0 to 10.
	 * @return <code>true</code> if this appearance state entry in the MK dictionary exists; <code>false</code> otherwise.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrParam}, {@link Global#e_ErrHandle}.
	 */
	public boolean hasMKEntry(int entry) throws PDFException {
		// A zero handle means no native object is attached, so the call is refused before reaching
		// native code.
		if (0 == mAnnotHandle)
			throw new PDFException(9999);
		if (entry < 0 || entry > 10)
			throw new PDFException(-9);
		
		// The native call writes the result into this boxed object, and its initial false is what
		// is returned when the native call reports -14.
		Boolean hasMKErtry = new Boolean(false);
		int errCode = Na_hasMKEntry(mAnnotHandle, entry, hasMKErtry);
		// The code -14 is treated as "not found" rather than an error, so the method returns the
		// default value instead of throwing.
		if (errCode == 0 || errCode == -14)
			return hasMKErtry;
		else
			throw new PDFException(errCode);
	}
	
	/**
	 * Removes an appearance state entry from the MK dictionary.
	 * @param entry The MK entry, in the range 0 to 10.
	 * @return <code>true</code> if this appearance state entry in MK dictionary is successfully removed;
	 * 		   <code>false</code> otherwise, which means this appearance state entry does not exist.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrParam}, {@link Global#e_ErrHandle}.
	 */
	public boolean removeMKEntry(int entry) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);
		if (entry < 0 || entry > 10)
			throw new PDFException(-9);
		
		int errCode = Na_removeMKEntry(mAnnotHandle, entry);
		
		// A -14 result means the entry was not there, which this method reports as false rather
		// than as an exception.
		if (0 == errCode || -14 == errCode)
			return errCode != -14;
		else
			throw new PDFException(errCode);
	}
	
	/**
	 * Gets rotation of the annotation.
	 * @return The rotation.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public int getMKRotation() throws PDFException{
		if (0 == mAnnotHandle)
			throw new PDFException(9999);
		
		// When the native call returns -14, the rotation stays at its initial 0.
		Integer rotation = new Integer(0);
		int errCode = Na_getMKRotation(mAnnotHandle, rotation);
		if (errCode == 0 || errCode == -14)
			return rotation;
		else
			throw new PDFException(errCode);
	}
	
	/**
	 * Sets rotation of the annotation.
	 * @param rotation The rotation to set. It must be a multiple of 90.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void setMKRotation(int rotation) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);
		
		// Negative multiples are accepted as well, for example -90 % 90 is 0, while 45 is rejected
		// with -9.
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
		if (0 == mAnnotHandle)
			throw new PDFException(9999);
		
		// Only 1 and 2 are accepted; any other value is rejected before the native call.
		if (colorType != 1 && colorType != 2)
			throw new PDFException(-9);
		
		// When the native call returns -14, the color stays at its initial 0.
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
		if (0 == mAnnotHandle)
			throw new PDFException(9999);
		
		if (colorType != 1 && colorType != 2)
			throw new PDFException(-9);
		
		int errCode = Na_setMKColor(mAnnotHandle, colorType, color);
		
		if (errCode != 0)
			throw new PDFException(errCode);
	}
}
