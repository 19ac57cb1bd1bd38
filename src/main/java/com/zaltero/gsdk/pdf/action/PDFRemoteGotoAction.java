/*
 * Wraps a native action handle that carries a destination object, a file name and a destination
 * name. Each method rejects a zero dataHandle with 9999 first. The string getters raise a non-zero
 * error code and replace null with "". The setters reject null with -9 and raise a non-zero native
 * result.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFRemoteGotoAction extends PDFAction 
{
	protected PDFRemoteGotoAction(long nativePtr) 
	{
		super(nativePtr);
		actionType = 2;
	}

	public void setDestination(PDFDestination dest)	throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		if(dest == null)
			throw new PDFException(-9);
		
		// The destination object itself, not a handle, is handed to native code.
		int ret = Na_setDestination(dataHandle, dest);
		if(ret != 0)
			throw new PDFException(ret);
	}

	public PDFDestination getDestination() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		// A fresh PDFDestination goes to the native call and is returned whatever that call
		// reports, so the result is never null.
		PDFDestination dest = new PDFDestination();
		Na_getDestination(dataHandle, dest);
		return dest;
	}

	public String getFileName() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Integer ec = new Integer(0);
		String sRet = Na_getFileName(dataHandle, ec);
		
		if(ec.intValue() != 0)
			throw new PDFException(ec);
		
		if(sRet == null)
			sRet = "";
		
		return sRet;
	}

	public void setFileName(String name) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		if(name == null)
			throw new PDFException(-9);
		
		int errCode = Na_setFileName(dataHandle, name);
		
		if(errCode != 0)
			throw new PDFException(errCode);
	}

	public String getDestName() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Integer ec = new Integer(0);
		String sRet = Na_getDestName(dataHandle, ec);
		
		if(ec.intValue() != 0)
			throw new PDFException(ec);
		
		if(sRet == null)
			sRet = "";
		
		return sRet;
	}

	public void setDestName(String dest) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		if(dest == null)
			throw new PDFException(-9);
		
		int errCode = Na_setDestName(dataHandle, dest);
		
		if(errCode != 0)
			throw new PDFException(errCode);
	}

    protected native int Na_getDestination(long annot, PDFDestination dest);
    
    protected native int Na_setDestination(long annot, PDFDestination dest);
    
    protected native String Na_getFileName(long annot, Integer ec);
    
    protected native int Na_setFileName(long annot, String name);
    
    protected native String Na_getDestName(long annot, Integer ec);
    
    protected native int Na_setDestName(long annot, String dest);   
}
