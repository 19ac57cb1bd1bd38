/*
 * Wraps a native action handle that holds a list of field names and an int flags value. Every
 * method rejects a zero dataHandle with 9999 before calling native code.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFResetFormAction extends PDFAction 
{
	protected PDFResetFormAction(long nativePtr) 
	{
		super(nativePtr);
		actionType = 10;
	}

	public String[] getFields() throws PDFException 
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		Integer errCode = new Integer(0);
		String[] arrFields = Na_getFields(dataHandle, errCode);
		
		if (errCode != 0) 
			throw new PDFException(errCode);
		
		return arrFields;
	}

	public void setFields(String[] fields) throws PDFException 
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		// Rejects a null or empty array, and then any null or blank entry, with -9. For {"name",
		// ""} the loop stops at index 1 and native code is never called.
		if (fields == null || fields.length == 0) 
			throw new PDFException(-9);

		int len = fields.length;
		for (int i = 0; i < len; i++) 
		{
			if (fields[i] == null || fields[i].trim().length() == 0) 
				throw new PDFException(-9);
		}
		
		int errCode = Na_setFields(dataHandle, fields, len);
		
		if (errCode != 0) 
			throw new PDFException(errCode);
	}

	public int getFlags() throws PDFException 
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		// nRet starts at -1, and the value it holds after the native call is returned; the native
		// result code is not inspected.
		Integer nRet = new Integer(-1);
		Na_getFlags(dataHandle, nRet);
		
		return nRet.intValue();
	}

	public void setFlags(int flags) throws PDFException {
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		Na_setFlags(dataHandle, flags);
	}

    protected native String[] Na_getFields(long annot, Integer ec);
	
    protected native int      Na_setFields(long annot, String[] list, int cnt); 
    
    protected native int      Na_getFlags(long annot, Integer flags);
    
    protected native int      Na_setFlags(long annot, int flags);
}
