/*
 * Wraps a native action handle that refers to a file attachment and exposes it as a PDFAttachment.
 * The getter reads a native attachment handle and wraps it with createAttachment. The setter
 * rejects a null attachment or a zero handle with -9 before passing the handle down.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

public class PDFImportDataAction extends PDFAction 
{
	protected PDFImportDataAction(long nativePtr) 
	{
		super(nativePtr);
		actionType = 11;
	}

	public PDFAttachment getAttachment() throws PDFException 
	{
		if(dataHandle == 0)
			throw new PDFException(9999);
		
		Long fileHandle = new Long(0);
		Na_getAttachment(dataHandle, fileHandle);
		
		// A zero handle means there is no attachment, so null is returned without calling
		// createAttachment.
		if(fileHandle == 0)
			return null;
		
		try 
		{
			return createAttachment(fileHandle);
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
		
		if(fileAttachment == null || fileAttachment.getHandle() == 0)
			throw new PDFException(-9);
		
		// A non-zero native result code is raised as an exception.
		int ret = Na_setAttachment(dataHandle, fileAttachment.getHandle());
		if(ret != 0)
			throw new PDFException(ret);
	}

    protected native int Na_getAttachment(long pdfaction, Long fileHandle);
    
    protected native int Na_setAttachment(long pdfaction, long fileHandle);
}
