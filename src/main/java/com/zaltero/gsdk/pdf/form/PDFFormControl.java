package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Widget;

/**
 * Represents a PDF form field control, it is an annotation too.
 *
 */

public class PDFFormControl extends Widget{
	/**
	 * A separate copy of the control handle. getHandle returns this copy, not the value passed to
	 * the superclass.
	 */
	private long mformControlHandle = 0;
	private PDFForm mForm = null;
	/**
	 * Only PDFForm's wrapper map should create these, so each native control has one wrapper.
	 */
	protected PDFFormControl(PDFForm form, long controlHandle)
	{
		super(controlHandle);
        this.mformControlHandle = controlHandle;
		this.mForm = form;
	}
	
	/**
     * Gets the handle of the annotation.
     * 
     * @return the handle of the annotation.
     */
    @Override
    public long getHandle(){
        return this.mformControlHandle;
    }
	
	/**
	 * Gets the full name of the field containing this control.
	 * @return The control name.
	 * @throws PDFException  If the form is invalid, or with any other error (use PDFError).
	 */
	public String getFieldName() throws PDFException{
		if(mformControlHandle == 0){
			throw new PDFException(9999);
		}
		Integer errorCode = new Integer(0);
		String fieldName = Na_getFieldName(this.mformControlHandle, errorCode);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		return fieldName;
	}
	
	/**
	 * Gets export value for radio or checkbox control. For other type fields, this function returns null.
	 * 
	 * @return The export value.
	 * @throws PDFException  If the form is invalid, or with any other error (use PDFError).
	 */
	public String getExportValue() throws PDFException{
		if(mformControlHandle == 0){
			throw new PDFException(9999);
		}
		Integer errorCode = new Integer(0);
		String exportValue = Na_getExportValue(mformControlHandle, errorCode);
		// -14 is not an error here. Controls other than radio buttons and checkboxes return null
		// instead of throwing.
		if(errorCode != 0 && errorCode != -14){
			throw new PDFException(errorCode);
		}
		
		return exportValue;
	}
	
	/**
	 * Whether the form field control is checked. This property is used for a check box
	 * or radio button field.
	 * <p>Note: if the form field control is a radio button, this function will
	 * return false unless the field it belongs to has value equal to its export
	 * value.</p>
	 * @return True means the field is checked; False otherwise.
	 * @throws PDFException  If the form is invalid, or with any other error (use PDFError).
	 */
	public boolean isChecked() throws PDFException{
		if(mformControlHandle == 0){
			throw new PDFException(9999);
		}
		
		Integer errorCode = new Integer(0);
		boolean checked = Na_isChecked(mformControlHandle, errorCode);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		return  checked;
	}
	
	/**
	 * Whether the control is default checked.
	 * 
	 * @return True means control is checked; False otherwise.
	 * @throws PDFException  If the form is invalid, or with any other error (use PDFError).
	 */
	public boolean isDefaultChecked() throws PDFException{
		if(mformControlHandle == 0){
			throw new PDFException(9999);
		}
		
		Integer errorCode = new Integer(0);
		boolean isChecked = Na_isDefaultChecked(mformControlHandle, errorCode);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		return  isChecked;
	}
	
	/**
	 * Sets an export value for radio or checkbox control.
     * 
	 * @param value The value to be set. The value string will automatically
     *                        be converted to PDFString type if possible.
	 * @throws PDFException  If the form is invalid, or with any other error (use PDFError).
	 */
	public void setExportValue(String value) throws PDFException{
		if(mformControlHandle == 0){
			throw new PDFException(9999);
		}
		
		// A blank or whitespace-only value is rejected before the native call.
		if(value == null || value.trim().length()<1){
			throw new PDFException(-9);
		}
		int retVal = Na_setExportValue(this.mformControlHandle, value);
		if(retVal != 0){
			throw new PDFException(retVal);
		}
	}
	
	/**
	 * Sets whether the control is checked.
	 * 
	 * @param dotCheck True to check the control and false otherwise.
	 * @throws PDFException  If the form is invalid, or with any other error (use PDFError).
	 */
	public void setChecked(boolean dotCheck) throws PDFException{
		if(mformControlHandle == 0){
			throw new PDFException(9999);
		}
		int retVal = Na_setChecked(this.mformControlHandle, dotCheck);
		if(retVal != 0){
			throw new PDFException(retVal);
		}
	}
	
	/**
	 * Sets the default checking state.
	 * 
	 * @param checked True to check the control and false otherwise.
	 * @throws PDFException  If the form is invalid, or with any other error (use PDFError).
	 */
	public void setDefaultChecked(boolean checked) throws PDFException{
		if(mformControlHandle == 0){
			throw new PDFException(9999);
		}
		int retVal = Na_setDefaultChecked(mformControlHandle, checked);
		if(retVal != 0){
			throw new PDFException(retVal);
		}
	}
	
	/**
	 * Calls the super method to perform an action. The field control may have
	 * several actions that are derived from its parent field.
	 * if the action occurs in this control.
	 * @param action id
	 * @return The action result, it is represented by the return value of
     *         <code>JavaScriptAction.HandleEvent</code>.
     *         It return true if the control has action; Otherwise, it return
     *         false, not throws exception.
	 * @throws PDFException  If the control does not exist, or with any other error (use PDFError).
	 */
	public boolean doJavaScriptAction(int action) throws PDFException{
		if(mformControlHandle == 0){
			throw new PDFException(9999);
		}
		// Action ids must be in the range 0 to 9.
		if(action < 0 || action > 9){
			throw new PDFException(-9);
		}
		int retVal = Na_doJavaScriptAction(this.mformControlHandle, action);
		if(retVal != 0 && retVal != -14){
			throw new PDFException(retVal);
		}
		
		// -14 means the control has no such action, so the method returns false instead of
		// throwing.
		return  retVal != -14;
	}

	/**
	 * Gets the zero-based index into the array of form controls for this form control.
	 * 
	 * @return The index.
	 * @throws PDFException  If the form is invalid, or with any other error (use PDFError).
	 */
	public int getIndex() throws PDFException{
		// The index is computed against the owning form, so a released form, with handle 0, makes
		// this throw 9999.
		if(mformControlHandle == 0 || mForm.getHandle() == 0){
			throw new PDFException(9999);
		}
		
		// Output holder that the native call fills with the zero-based index.
		Integer index = new Integer(0);
		int retVal = Na_getIndex(mForm.getHandle(), this.mformControlHandle, index);
		if(retVal != 0){
			throw new PDFException(retVal);
		}

		return index;
	}
	
	protected native String Na_getFieldName(long controlHandle,Integer errorCode);
	
	protected native String Na_getExportValue(long controlHandle,Integer errorCode);

	protected native boolean Na_isChecked(long controlHandle,Integer errorCode);

	protected native boolean Na_isDefaultChecked(long controlHandle,Integer errorCode);

	protected native int Na_setExportValue(long controlHandle,String value);

	protected native int Na_setChecked(long controlHandle,boolean dotCheck);
	
	protected native int Na_setDefaultChecked(long controlHandle,boolean checked);
	
	protected native int Na_doJavaScriptAction(long controlHandle,int action);
	
	protected native int Na_getIndex(long formlHandle,long controlHandle,Integer index);

	public Widget getWidgetAnnot() {
		// The control is already a Widget, so it returns itself and no new wrapper is made.
		return this;
	}

}
