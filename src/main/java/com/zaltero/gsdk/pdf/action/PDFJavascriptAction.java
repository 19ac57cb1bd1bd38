/*
 * Reads and writes the script text of a native action handle. Both methods reject a zero
 * dataHandle with 9999. The getter turns a native error code into an exception and a null script
 * into "". The setter rejects null with -9 but accepts an empty string.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFJavascriptAction extends PDFAction 
{
	protected PDFJavascriptAction(long nativePtr) 
	{
		super(nativePtr);
		actionType = 6;
	}

	public String getJavascript() throws PDFException 
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		Integer errCode = new Integer(0);
		String sRet = Na_getJavascript(dataHandle, errCode);
		
		if (errCode.intValue() != 0) 
			throw new PDFException(errCode);
		
		if(sRet == null)
			sRet = "";
		
		return sRet;
	}

	public void setJavascript(String javaScript) throws PDFException 
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		if (javaScript == null) 
			throw new PDFException(-9);
		
		int errCode = Na_setJavascript(dataHandle, javaScript);
		
		if (errCode != 0) 
			throw new PDFException(errCode);
	}

    protected native String Na_getJavascript(long pdfaction, Integer ec);
    
    protected native int Na_setJavascript(long pdfaction, String script);
}
