package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/** @ingroup PDFAction
 * @class PDFEmbeddedGotoAction
 * @brief This class represents an Embedded Go to action. 
 * @see PDFAction 
 */
public class PDFEmbeddedGotoAction extends PDFAction {
	protected PDFEmbeddedGotoAction(long handle){
		super(handle);
		actionType = PDFAction.TYPE_EMBEDDEDGOTO;
	}
	
	protected native int Na_getTarget(long action, Long retTarget);
	/**
	 * Get the target.
	 * @return Target, or null if there is none.
	 */
	public PDFEmbeddedGotoActionTarget getTarget() throws PDFException{
		// A released or never-created action has handle 0, and every accessor rejects it with
		// 9999.
		if( dataHandle == 0 ) throw new PDFException(9999);
		Long target =  new Long(0);
		// The native return code is ignored here; a zero handle written back means there is no
		// target, and the method returns null.
		Na_getTarget( dataHandle, target );
		
		if( target.longValue() == 0 )
			return null;
		return new PDFEmbeddedGotoActionTarget( target );
	}
	
	protected native int Na_setTarget(long action, long target);
	/**
	 * Set the target.
	 * @param target			[IN] Target.
	 */
	public void setTarget(PDFEmbeddedGotoActionTarget target) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		// The target must hold a live handle. The return code from Na_setTarget is ignored.
		if( target == null || target.getHandle() == 0 ) 
			throw new PDFException(-9);
		
		Na_setTarget( dataHandle, target.getHandle() );
		return;
	}

	protected native int Na_getAttachment(long action, Long retAttachment);
	/**
	 * Get the embedded file attachment in which the action should be done.
	 * @return Embedded file attachment, or null if there is none or it could not be created.
	 */
	public PDFAttachment getAttachment() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		Long attachment = new Long(0);
		// The return code is ignored here; an attachment handle of 0 means there is none.
		Na_getAttachment( dataHandle, attachment );
		if(attachment.longValue()==0) return null;
		PDFAttachment attach = null;
		// A failure to build the attachment is printed, not thrown, so the caller gets null.
		try{
			attach = createAttachment(attachment);
		}catch(Exception e){
			e.printStackTrace();
		}
		return attach;
	}	

	protected native int Na_setAttachment(long action, long attachment);
	/**
	 * Set the embedded file attachment.
	 * @param attachment		[IN] Embedded file attachment.
	 */
	public void setAttachment(PDFAttachment attachment) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		if( attachment == null || attachment.getHandle() == 0 ) 
			throw new PDFException(-9);

		int ret = Na_setAttachment( dataHandle, attachment.getHandle() );
		if (ret != 0) throw new PDFException(ret);
		return;
	}

	protected native int Na_setDestination(long action, PDFDestination destination);
	/**
	 * Set the destination information.
	 * @param destination		[IN] Destination to be set. For details, please see \ref PDFDestination.
	 */
	public void setDestination(PDFDestination destination) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		if( destination == null  )
			throw new PDFException(-9);
		
		int ret = Na_setDestination( dataHandle, destination );
		if (ret != 0) throw new PDFException(ret);
		return;
	}
	
	protected native int Na_getDestination(long action, PDFDestination retDestination);
	/**
	 * Get the destination information.
	 * @return Destination. Refer to PDFDestination for details.
	 */
	public PDFDestination getDestination() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		// Native code fills in this object. If the call fails, the result keeps the defaults from
		// the no-argument constructor.
		PDFDestination destination = new PDFDestination();
		Na_getDestination( dataHandle, destination );
		
		return destination;
	}
	
	protected native String Na_getDestName(long action, Integer retError);
	/**
	 * Get the named destination.
	 * @return Named destination, or an empty string if there is none.
	 */
	public String getDestName() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		Integer error_code = new Integer(0);
		String destname = Na_getDestName( dataHandle, error_code );
		if( error_code.intValue() != 0 ){
			throw new PDFException(error_code);
		}
		
		if( destname == null )
			return "";
		return destname;
	}
	
	protected native int Na_setDestName(long action, String destname);
	/**
	 * Set the named destination.
	 * @param destname			[IN] Named destination.
	 */
	public void setDestName(String destname) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		if( destname == null  )
			throw new PDFException(-9);
		
		int error_code = Na_setDestName( dataHandle, destname );
		if( error_code != 0 ){
			throw new PDFException(error_code);
		}
		
		return;
	}
	
	protected native int Na_isNewWindow(long action, Boolean newwindow);
	/**
	 * Determine whether to open the embedded file in a new window.
	 * @return Whether the new window flag is set.
	 */
	public boolean isNewWindow() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		// Native code sets the flag on this boxed object. The return value is then unboxed.
		Boolean new_window = new Boolean(false);
		Na_isNewWindow( dataHandle, new_window );
		
		return new_window;
	}	

	protected native int Na_setNewWindow(long action, boolean newwindow);
	/**
	 * Specify whether to open the embedded file in a new window.
	 * @param newwindow			[IN] Specify whether to open the embedded file in a new window.
	 */
	public void setNewWindow(boolean newwindow) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);

		Na_setNewWindow( dataHandle, newwindow );
		return;
	}
}
