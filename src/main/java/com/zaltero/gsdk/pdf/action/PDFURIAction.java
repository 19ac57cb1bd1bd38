/*
 * Reads and writes the URL string and a mouse-position mapping flag of a native action handle. All
 * four methods reject a zero dataHandle with 9999. getURL raises a non-zero native error code and
 * returns "" in place of null, and setURL rejects null with -9.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFURIAction extends PDFAction 
{
	protected PDFURIAction(long nativePtr) 
	{
		super(nativePtr);
		actionType = 4;
	}

	public String getURL() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Integer errCode = new Integer(0);
		String sRet = Na_getURL(dataHandle, errCode);
		
		if(errCode.intValue() != 0)
			throw new PDFException(errCode);
		
		if(sRet == null)
			sRet = "";
		
		return sRet;
	}

	public void setURL(String sURL) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		if(sURL == null)
			throw new PDFException(-9);
		
		int errCode = Na_setURL(dataHandle, sURL);
		
		if(errCode != 0)
			throw new PDFException(errCode);
	}

	public boolean isMapMousePos() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Boolean bRet = new Boolean(false);
		Na_isMapPosition(dataHandle, bRet);
		
		// The flag is read back from bRet after the native call; bRet starts as false.
		return bRet.booleanValue();
	}

	public void setMapMousePos(boolean isMapMousePos) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		// Only a zero handle can raise an exception here, because the native result code is not
		// used.
		Na_setMapPosition(dataHandle, isMapMousePos);
	}

    protected native String   Na_getURL          (long pdfaction, Integer ec);
    
    protected native int      Na_setURL          (long pdfaction, String sUrl);
    
    protected native int      Na_isMapPosition   (long pdfaction, Boolean isMap);
    
    protected native int      Na_setMapPosition  (long pdfaction, boolean isMap);
}
