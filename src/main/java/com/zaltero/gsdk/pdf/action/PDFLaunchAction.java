/*
 * Wraps a native action handle that holds an attachment, four string properties (file name,
 * default path, operation and parameters) and a new-window flag. Each accessor rejects a zero
 * dataHandle with 9999 before calling native code. The string getters raise a non-zero error code
 * read from the Integer they pass in, and they turn null into "", so callers never see null. The
 * string setters reject null with -9 and raise a non-zero native result. The attachment getter
 * wraps a non-zero native handle with createAttachment and otherwise returns null.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

public class PDFLaunchAction extends PDFAction 
{
	protected PDFLaunchAction(long nativePtr) 
	{
		super(nativePtr);
		// actionType is set to 5 after the base constructor runs, so every instance carries that
		// value.
		actionType = 5;
	}

	public PDFAttachment getAttachment() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Long attachmentHandle = new Long(0);
		Na_getAttachment(dataHandle, attachmentHandle);
		
		// Zero means there is no attachment. Any exception from createAttachment below is printed
		// and also ends in null, so a null result covers both cases.
		if(attachmentHandle == 0)
			return null;
		
		try 
		{
			return createAttachment(attachmentHandle);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	public void setAttachment(PDFAttachment fileAttachment)	throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		// Only null is rejected here. The handle from getHandle() is passed on as it is, with no
		// zero check.
		if(fileAttachment == null)
			throw new PDFException(-9);
		
		int errCode = Na_setAttachment(dataHandle, fileAttachment.getHandle());
		
		if(errCode != 0)
			throw new PDFException(errCode);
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
		
		// An empty name passes this check, because only null is rejected.
		if(name == null)
			throw new PDFException(-9);
		
		int errCode = Na_setFileName(dataHandle, name);
		
		if(errCode != 0)
			throw new PDFException(errCode);
	}

	public String getDefaultPath() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Integer ec = new Integer(0);
		String sRet = Na_getDefaultPath(dataHandle, ec);
		
		if(ec.intValue() != 0)
			throw new PDFException(ec);
		
		if(sRet == null)
			sRet = "";
		
		return sRet;
	}

	public void setDefaultPath(String defPath) throws PDFException {
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		if(defPath == null)
			throw new PDFException(-9);
		
		int errCode = Na_setDefaultPath(dataHandle, defPath);
		
		if(errCode != 0)
			throw new PDFException(errCode);
	}

	public String getOperation() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Integer ec = new Integer(0);
		String sRet = Na_getOperation(dataHandle, ec);
		
		if(ec.intValue() != 0)
			throw new PDFException(ec);
		
		if(sRet == null)
			sRet = "";
		
		return sRet;
	}

	public void setOperation(String op) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		if(op == null)
			throw new PDFException(-9);
		
		int errCode = Na_setOperation(dataHandle, op);
		
		if(errCode != 0)
			throw new PDFException(errCode);
	}

	public String getParameters() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Integer ec = new Integer(0);
		String sRet = Na_getParameters(dataHandle, ec);
		
		if(ec.intValue() != 0)
			throw new PDFException(ec);
		
		if(sRet == null)
			sRet = "";
		
		return sRet;
	}

	public void setParameters(String param) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		if(param == null)
			throw new PDFException(-9);
		
		int errCode = Na_setParameters(dataHandle, param);
		
		if(errCode != 0)
			throw new PDFException(errCode);
	}

	public boolean isNewWindow() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Boolean bNew = new Boolean(false);
		Na_isNewWindow(dataHandle, bNew);
		
		// Returns bNew as it stands after the native call; it starts as false.
		return bNew.booleanValue();
	}

	public void setNewWindow(boolean newWin) throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		// The native result code is not used, so only a zero handle raises an exception here.
		Na_setNewWindow(dataHandle, newWin);
	}

    protected native int Na_getAttachment(long annot, Long fileattachment);
    
    protected native int Na_setAttachment(long annot, long fileattachment);
    
    protected native String Na_getFileName(long annot, Integer ec);
    
    protected native int Na_setFileName(long annot, String sFilename);    
    
    protected native String Na_getDefaultPath(long annot, Integer ec);
    
    protected native int Na_setDefaultPath(long annot, String sDefdir);
    
    protected native String Na_getOperation(long annot, Integer ec);
    
    protected native int Na_setOperation(long annot, String sOperation);
    
    protected native String Na_getParameters(long annot, Integer ec);
    
    protected native int Na_setParameters(long annot, String sParam);
    
    protected native int Na_isNewWindow(long annot, Boolean bNew);
    
    protected native int Na_setNewWindow(long annot, boolean newWin);
}
