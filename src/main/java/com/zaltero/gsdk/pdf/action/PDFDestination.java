package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/** @ingroup PDFAction
 * @class PDFDestination
 * @brief This class represents a destination with its view information. 
 */
public class PDFDestination {
	public static final int ZOOM_FACTOR = 1;       /**< Magnification factor */
	public static final int ZOOM_FITPAGE = 2;       /**< Fit the entire page */
	public static final int ZOOM_FITWIDTH= 3;       /**< Fit the page width */
	public static final int ZOOM_FITHEIGHT = 4;       /**< Fit the height of the page */
	public static final int ZOOM_FITRECT = 5;       /**< Fit a rectangle*/
	public static final int ZOOM_FITCONTENT = 6;       /**< Fit the page's content */
	public static final int ZOOM_FITCONTENTWIDTH = 7;       /**< Fit the width of the page's content */
	public static final int ZOOM_FITCONTENTHEIGHT = 8;      /**< Fit the height of the page's content */
	
	
	private int		pageIndex	= 0; 	/**< [IN] Page index.*/
	/**
	 * The zoom mode decides how many entries params must hold; create and setParams enforce that
	 * count.
	 */
	private int		zoomMode	= 0;	/**< [IN] Zoom mode. For details, please see \ref Destination_Zoom_Mode.*/
	private float[]	params		= null;
	
	/**
	 * Starts with page 0, mode 0 and null params. Native getters fill it in, and mode 0 is outside
	 * the ZOOM_ range.
	 */
	protected PDFDestination(){
	}
	/**
	 * Create a destination.
	 * @param pageIndex			[IN] Specify the page index in the document.
	 * @param zoomMode			[IN] Zoom mode. For details, please see \ref Destination_Zoom_Mode
	 * @param param				[IN] Zoom parameters.
	 */
	protected PDFDestination(int pageIndex, int zoomMode,float[] param){
		this.pageIndex = pageIndex;
		this.zoomMode = zoomMode;
		this.params = param;
	}
	
	/**
	 * Create a destination.
	 * @param pageIndex			[IN] Specify the page index in the document.
	 * @param zoomMode			[IN] Zoom mode. For details, please see \ref Destination_Zoom_Mode
	 * @param param				[IN] Zoom parameters: 3 values for ZOOM_FACTOR, 4 for ZOOM_FITRECT, 1 for the width and height modes, optional for ZOOM_FITPAGE and ZOOM_FITCONTENT.
	 * @return The new destination.
	 */
	public static PDFDestination create(int pageIndex, int zoomMode,float[] param) throws PDFException
    {
		// Null params are allowed only for ZOOM_FITPAGE and ZOOM_FITCONTENT. This check runs
		// before the range check, so an out-of-range mode with null params reports -9 rather than
		// -16.
		if (param == null && zoomMode != PDFDestination.ZOOM_FITPAGE && zoomMode != PDFDestination.ZOOM_FITCONTENT)
			throw new PDFException(-9);

		if (zoomMode<PDFDestination.ZOOM_FACTOR || zoomMode>PDFDestination.ZOOM_FITCONTENTHEIGHT)
			throw new PDFException(-16);

		switch(zoomMode)
		{
		case PDFDestination.ZOOM_FACTOR:
			if (param==null) throw new PDFException(-9);
			if (param.length!=3) throw new PDFException(-9);
			break;
		case PDFDestination.ZOOM_FITPAGE:
			//do nothing
			break;
		case PDFDestination.ZOOM_FITWIDTH:
		case PDFDestination.ZOOM_FITHEIGHT:
		case PDFDestination.ZOOM_FITCONTENTWIDTH:
		case PDFDestination.ZOOM_FITCONTENTHEIGHT:
			if (param==null) throw new PDFException(-9);
			if (param.length!=1) throw new PDFException(-9);
			break;
		case PDFDestination.ZOOM_FITRECT:
			if (param==null) throw new PDFException(-9);
			if (param.length!=4) throw new PDFException(-9);
			break;
		case PDFDestination.ZOOM_FITCONTENT:
			//do nothing
			break;
		}

		return new PDFDestination(pageIndex, zoomMode, param);
    }
	
	/**
	 * Getter of page index.
	 * @return Destination page index.
	 */
	public int getPageIndex(){
		return pageIndex;
	}
	/**
	 * Setter of page index.
	 * @param pageIndex Destination page index.
	 */
	public void setPageIndex(int pageIndex){
		this.pageIndex = pageIndex;
	}
	/**
	 * Getter of zoom mode.
	 * @return Destination zoom type.
	 */
	public int getZoomMode(){
		return zoomMode;
	}

	/**
	 * Setter of zoom mode.
	 * @param zoomMode Destination zoom type.
	 */
	public void setZoomMode(int zoomMode) throws PDFException{
		 // Only the range is checked here. params are not checked again, so after a mode change
		 // they may no longer match the new mode.
		 if (zoomMode<PDFDestination.ZOOM_FACTOR || zoomMode>PDFDestination.ZOOM_FITCONTENTHEIGHT)
	            throw new PDFException(-16);
		this.zoomMode = zoomMode;
	}

	/**
	 * Getter of destination parameters.
	 * @return Destination parameters. 
	 */
	public float[] getParams(){
		return params;
	}

	/**
	 * Checks the new params against the current zoom mode. When mode and params must both change,
	 * set the mode first.
	 */
	public void setParams(float[] param) throws PDFException{
		if (param == null && zoomMode != PDFDestination.ZOOM_FITPAGE && zoomMode != PDFDestination.ZOOM_FITCONTENT)
			throw new PDFException(-9);

		switch(zoomMode)
		{
		case PDFDestination.ZOOM_FACTOR:
			if (param==null) throw new PDFException(-9);
			if (param.length!=3) throw new PDFException(-9);
			break;
		case PDFDestination.ZOOM_FITPAGE:
			//do nothing
			break;
		case PDFDestination.ZOOM_FITWIDTH:
		case PDFDestination.ZOOM_FITHEIGHT:
		case PDFDestination.ZOOM_FITCONTENTWIDTH:
		case PDFDestination.ZOOM_FITCONTENTHEIGHT:
			if (param==null) throw new PDFException(-9);
			if (param.length!=1) throw new PDFException(-9);
			break;
		case PDFDestination.ZOOM_FITRECT:
			if (param==null) throw new PDFException(-9);
			if (param.length!=4) throw new PDFException(-9);
			break;
		case PDFDestination.ZOOM_FITCONTENT:
			//do nothing
			break;
		}
		// The caller's array is stored as given, not copied, so later changes to that array affect
		// this destination.
		params = param;
	}
}
