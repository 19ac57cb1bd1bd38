/*
 * Reads and writes the name string of a native action handle. A zero dataHandle raises 9999. The
 * getter maps a native error code to an exception and null to "", and the setter rejects null with
 * -9.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFNamedAction extends PDFAction 
{
	protected PDFNamedAction(long nativePtr) 
	{
		super(nativePtr);
		actionType = 8;
	}

	public String getName() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Integer errCode = new Integer(0);
		String sRet = Na_getName(dataHandle, errCode);
		
		if(errCode.intValue() != 0)
			throw new PDFException(errCode);
		
		if(sRet == null)
			sRet = "";
		
		return sRet;
	}

	public void setName(String sName) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		if(sName == null)
			throw new PDFException(-9);
		
		int errCode = Na_setName(dataHandle, sName);
		
		if(errCode != 0)
			throw new PDFException(errCode);
	}

    protected native String Na_getName(long pdfaction, Integer ec);
    protected native int Na_setName(long pdfaction, String sName);
}
