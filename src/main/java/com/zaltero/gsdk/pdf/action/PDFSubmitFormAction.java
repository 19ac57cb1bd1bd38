/*
 * Wraps a native action handle that holds an attachment, a list of field names and a flags bit set
 * described by the FLAGS_ constants. Every method rejects a zero dataHandle with 9999. The
 * attachment getter reads a native handle and wraps it with createAttachment, returning null for a
 * zero handle or on any exception. The setter passes the PDFAttachment object itself to native
 * code. Field lists must be non-empty and contain no null or blank names.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

public class PDFSubmitFormAction extends PDFAction 
{
    /** flags */   
    public static final long FLAGS_INCLUDE                = 1;
	/**
	 * Each constant is a distinct power of two, so values combine with |; for example FLAGS_XFDF |
	 * FLAGS_GETMETHOD is 32 + 8 = 40.
	 */
	public static final long FLAGS_INCLUDENOVALUEFIELDS   = 2;	
	public static final long FLAGS_EXPORTFORMAT           = 4;	
	public static final long FLAGS_GETMETHOD              = 8;	
	public static final long FLAGS_SUBMITCOORDINATES      = 16;	
	public static final long FLAGS_XFDF                   = 32;	
	public static final long FLAGS_INCLUDEAPPENDSAVES     = 64;	
	public static final long FLAGS_INCLUDEANNOTATIONS     = 128;	
	public static final long FLAGS_SUBMITPDF              = 256;	
	public static final long FLAGS_CANONICALFORMAT        = 512;	
	public static final long FLAGS_EXCLNONUSERANNOTS      = 1024;	
	public static final long FLAGS_EXCLFKEY               = 2048;	
	public static final long FLAGS_EMBEDFORM              = 8192;
    
	protected PDFSubmitFormAction(long nativePtr) 
	{
		super(nativePtr);
		actionType = 9;
	}

	public PDFAttachment getAttachment() throws PDFException {
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		Long fileId = new Long(0);
		Na_getAttachmentHandle(dataHandle, fileId);		
		
		// Zero means there is no attachment. Null also results when createAttachment throws,
		// because the exception is printed and swallowed.
		if (fileId == 0) 
			return null;
		
		try 
		{
			return createAttachment(fileId);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
		
		return null;
	}

	public void setAttachment(PDFAttachment fileAttachment)	throws PDFException {
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		if (fileAttachment == null) 
			throw new PDFException(-9);
		
		int errCode = Na_setAttachmentHandle(dataHandle, fileAttachment);
		if (errCode != 0)
			throw new PDFException(errCode);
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

	public long getFlags() throws PDFException 
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		Integer nRet = new Integer(-1);
		Na_getFlags(dataHandle, nRet);
		
		// The int read back from nRet, which starts at -1, is widened to long.
		return nRet.intValue();
	}

	/**
	 * flags is an int, so a combination of the long FLAGS_ constants needs a cast, for example
	 * (int) (FLAGS_XFDF | FLAGS_GETMETHOD).
	 */
	public void setFlags(int flags) throws PDFException 
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		
		Na_setFlags(dataHandle, flags);
	}
	
    protected native int    Na_getAttachmentHandle(long action, Long outId);
	
    protected native int    Na_setAttachmentHandle(long action, PDFAttachment attachment);    
	
	protected native String[] Na_getFields(long annot, Integer ec);
	
    protected native int      Na_setFields(long annot, String[] list, int cnt); 
    
    protected native int      Na_getFlags(long annot, Integer flags);
    
    protected native int      Na_setFlags(long annot, int flags);
}
