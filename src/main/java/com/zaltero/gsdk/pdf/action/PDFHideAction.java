/*
 * Wraps a native action handle whose settings are a list of field names and a hide flag, reading
 * and writing them through native calls. Each public method first rejects a zero dataHandle with
 * code 9999 and then delegates to native code; the field getter and setter raise a non-zero native
 * error as a PDFException.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFHideAction extends PDFAction 
{	
	protected PDFHideAction(long nativePtr) 
	{
		super(nativePtr);
		// actionType is assigned after super(nativePtr) returns, fixing it to 7 for every instance
		// of this class.
		actionType = 7;
	}

	public String[] getFields() throws PDFException
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Integer errCode = new Integer(0);
		String[] arrFieldName = Na_getFields(dataHandle, errCode);
		
		if(errCode.intValue() != 0)
			throw new PDFException(errCode);
		
		return arrFieldName;
	}

	public void setFields(String[] fields) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);

		if(fields == null || fields.length <= 0)
			throw new PDFException(-9);

		int len = fields.length;
		// Each name must be non-null and contain a non-whitespace character; for {"a", " "} the
		// loop fails at index 1 with -9, and nothing reaches native code.
		for(int i = 0; i < len; i++)
			if(fields[i] == null || fields[i].trim().length() == 0)
				throw new PDFException(-9);
		
		int err = Na_setFields(dataHandle, fields, len);
		if(err != 0)
			throw new PDFException(err);
	}

	public boolean isHide() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Boolean bHide = new Boolean(false);
		Na_isHide(dataHandle, bHide);
		
		return bHide.booleanValue();
	}

	public void setHide(boolean hide) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Na_setHide(dataHandle, hide);
	}

    protected native String[] Na_getFields(long pdfaction, Integer ec);
    
    protected native int      Na_setFields(long pdfaction, String[] fields, int len);
    
    protected native int      Na_isHide   (long pdfaction, Boolean hide);
    
    protected native int      Na_setHide  (long pdfaction, boolean hide);
}
