package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/** @ingroup PDFAction
 * @class PDFGotoAction
 * @brief This class represents a go to action. 
 * @see PDFAction 
 */
public class PDFGotoAction extends PDFAction {	
	protected PDFGotoAction(long handle){
		super(handle);
		actionType = PDFAction.TYPE_GOTO;
	}

	/**
	 * Set the destination information.
	 * @param destination		[IN] Destination to be set. For details, please see \ref  PDFDestination.
	 */
	public void setDestination(PDFDestination destination) throws PDFException{	
		// A handle of 0 means the action was released; 9999 tells that apart from a bad argument,
		// which gives -9.
		if( dataHandle == 0 ) throw new PDFException(9999);
		if(destination==null) throw new PDFException( -9 );
		// A nonzero return code from the native setter is raised as an exception.
		int ret = Na_setDestination(dataHandle,destination);
		if (ret != 0) throw new PDFException(ret);
		return;
	}
	protected native int Na_setDestination(long action, PDFDestination destination);

	/**
	 * Get the destination information.
	 * @return Destination. Refer to PDFDestination for details.
	 */
	public PDFDestination getDestination() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		// An empty destination that the native call fills in.
		PDFDestination destination = new PDFDestination();
		int ret = Na_getDestination( dataHandle, destination );
		if (ret != 0) throw new PDFException(ret);
		
		return destination;
	}
	protected native int Na_getDestination(long action, PDFDestination destination);
}
