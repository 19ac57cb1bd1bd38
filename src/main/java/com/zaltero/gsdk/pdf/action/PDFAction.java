package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

import java.lang.reflect.Constructor;

/**
 * Wrapper around a native action handle. Subclasses set actionType in their constructors; a bare
 * PDFAction keeps TYPE_UNSUPPORTED, and release() resets it to TYPE_UNSUPPORTED with a zero
 * handle.
 */
public class PDFAction {	
	
	public static final int TYPE_UNSUPPORTED		= 0;	/**< Unsupported action type. */
	public static final int TYPE_GOTO				= 1;	/**< Go to action. */
	public static final int TYPE_REMOTEGOTO			= 2;	/**< Remote go to action. */
	public static final int TYPE_EMBEDDEDGOTO		= 3;	/**< Embedded Go to action. */
	public static final int TYPE_URI				= 4;	/**< URI action. */
	public static final int TYPE_LAUNCH				= 5;	/**< Launch action. */
	public static final int TYPE_JAVASCRIPT			= 6;	/**< Javascript action. */
	public static final int TYPE_HIDE				= 7;	/**< Hide action. */
	public static final int TYPE_NAMED				= 8;	/**< Named action. */
	public static final int TYPE_SUBMITFORM			= 9;	/**< Submit form action. */
	public static final int TYPE_RESETFORM			= 10;	/**< Reset form action. */
	public static final int TYPE_IMPORTDATA			= 11;	/**< Import data action. */
	public static final int TYPE_RENDITION			= 12;	/**< Rendition action. */

	protected long dataHandle	= 0;
	protected int	actionType	= PDFAction.TYPE_UNSUPPORTED;
	
	protected PDFAction(long handle){
		this.dataHandle = handle;
		this.actionType = PDFAction.TYPE_UNSUPPORTED;
	}

	/** @ingroup PDFAction
	 * @brief Get the action handle.
	 * @return The handle of action.
	 */
	public long getHandle(){
		return dataHandle;
	}

	protected static native int Na_newAction(int type, Long retAction);

	/**
	 * Builds the Java subclass that matches the native type of an existing handle. A zero handle
	 * throws -9, an unknown type throws -15, and TYPE_RENDITION returns null.
	 */
	private static PDFAction getAction(long handle) throws PDFException
	{
		if(handle == 0) {
			throw new PDFException(-9);
		}

		// The native call writes the type into this boxed Integer, so it must start as an object
		// and not as a primitive. The return code of Na_getActionType is ignored, so a failed
		// lookup leaves the type at 0, which lands in the default branch.
		Integer type = new Integer(0);		
		Na_getActionType(handle, type);		

		PDFAction action;
		// Each case must stay in step with the TYPE_ constants. A new type with no case here ends
		// up as exception -15.
		switch( type.intValue() ){
		case TYPE_GOTO:
			action = new PDFGotoAction(handle);
			break;
		case TYPE_REMOTEGOTO:
			action = new PDFRemoteGotoAction(handle);
			break;
		case TYPE_EMBEDDEDGOTO:
			action = new PDFEmbeddedGotoAction(handle);
			break;
		case TYPE_URI:
			action = new PDFURIAction(handle);
			break;
		case TYPE_LAUNCH:
			action = new PDFLaunchAction(handle);
			break;
		case TYPE_JAVASCRIPT:
			action = new PDFJavascriptAction(handle);
			break;
		case TYPE_HIDE:
			action = new PDFHideAction(handle);
			break;
		case TYPE_NAMED:
			action = new PDFNamedAction(handle);
			break;
		case TYPE_SUBMITFORM:
			action = new PDFSubmitFormAction(handle);
			break;
		case TYPE_RESETFORM:
			action = new PDFResetFormAction(handle);
			break;
		case TYPE_IMPORTDATA:
			action = new PDFImportDataAction(handle);
			break;
		case TYPE_RENDITION:
			// Rendition actions have no wrapper class.
			return null;
		default:
			throw new PDFException(-15);
		}
		return action;
	}
	protected static native int Na_getActionType(long action, Integer retType);
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_GOTO.
	 * @param dest				[IN] Destination.
	 */
	public static PDFAction createGotoAction(PDFDestination dest) throws PDFException
	{
		if(dest == null){
			throw new PDFException(-9);
		}
		
		// Na_newAction writes the new handle into this boxed Long. When the Long is passed to a
		// constructor that takes a long, it is unboxed.
		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_GOTO, action);
		if(error_code != 0) {
			throw new PDFException(error_code);
		}
		PDFGotoAction gotoaction = new PDFGotoAction(action);
		gotoaction.setDestination( dest );
		return gotoaction;
	}	
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_HIDE.
	 * @param fields			[IN] Array of field names.
	 * @param is_hidden			[IN] Flag indicates if the fields should be hidden. 
	 */
	public static PDFAction createHideAction(String[] fields, boolean is_hidden) throws PDFException
	{
		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_HIDE, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFHideAction hide_action = new PDFHideAction(action);
		hide_action.setFields(fields);
		hide_action.setHide(is_hidden);

		return hide_action;
	}
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_JAVASCRIPT.
	 * @param javascript		[IN] Javascripts.
	 */
	public static PDFAction createJavascriptAction(String javascript) throws PDFException
	{
		if (javascript == null)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_JAVASCRIPT, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFJavascriptAction jsscript_action = new PDFJavascriptAction(action);
		jsscript_action.setJavascript(javascript);

		return jsscript_action;
	}

	/**
	 * Create a PDFAction of type PDFAction::TYPE_URI.
	 * @param uri				[IN] The file path of URI.
	 * @param mapmousepos		[IN] Specify whether to transform the mouse position when the contex menu is triggered by a mouse event.
	 */
	public static PDFAction createURIAction(String uri, boolean mapmousepos) throws PDFException
	{
		if (uri == null)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_URI, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFURIAction uri_action = new PDFURIAction(action);
		uri_action.setURL(uri);
		uri_action.setMapMousePos(mapmousepos);
		return uri_action;
	}	

	/**
	 * Create a PDFAction of type PDFAction::TYPE_LAUNCH.
	 * @param filename			[IN] The specified file name.
	 * @param path				[IN] The default path.
	 * @param operation			[IN] The operation. It may be "open", "print", and so on.
	 * @param param				[IN] The parameters.
	 * @param newwindow			[IN] Whether open the file in new window.
	 */
	public static PDFAction createLaunchAction(String filename, String path, String operation, String param, boolean newwindow) throws PDFException
	{
		if (filename == null || filename.trim().length()==0)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_LAUNCH, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFLaunchAction launch_action = new PDFLaunchAction(action);
		launch_action.setFileName(filename);
		launch_action.setDefaultPath(path);
		launch_action.setOperation(operation);
		launch_action.setParameters(param);
		launch_action.setNewWindow(newwindow);

		return launch_action;
	}	
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_NAMED.
	 * @param name				[IN] The named action.
	 */
	public static PDFAction createNamedAction(String name) throws PDFException
	{
		if (name == null)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_NAMED, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFNamedAction named_action = new PDFNamedAction(action);
		named_action.setName(name);

		return named_action;
	}	

	/**
	 * Create a PDFAction of type PDFAction::TYPE_RESETFORM.
	 * @param flags				[IN] Flags to specify the reset operations. For details, please see \ref ResetForm_Flags.
	 * @param fields			[IN] Array of field names.
	 */
	public static PDFAction createResetFormAction(int flags, String[] fields) throws PDFException
	{
		if (fields == null)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_RESETFORM, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFResetFormAction resetform_action = new PDFResetFormAction(action);
		resetform_action.setFields(fields);
		resetform_action.setFlags(flags);

		return resetform_action;
	}
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_SUBMITFORM.
	 * @param flags				[IN] Flags to specify the submitting operations. For details, please see \ref Field_Export_Format.
	 * @param fields			[IN] Array of field names.
	 * @param attachment		[IN] Submit destination.
	 */
	public static PDFAction createSubmitFormAction(int flags, String[] fields, PDFAttachment attachment) throws PDFException
	{
		if (fields == null || fields.length == 0 || attachment == null)
			throw new PDFException(-9);

		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] == null || fields[i].trim().length() == 0)
				throw new PDFException(-9);
		}

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_SUBMITFORM, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFSubmitFormAction submitform_action = new PDFSubmitFormAction(action);
		submitform_action.setFields(fields);
		submitform_action.setFlags(flags);
		submitform_action.setAttachment(attachment);
		return submitform_action;
	}
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_IMPORTDATA.
	 * @param attachment		[IN] The attachment.
	 */
	public static PDFAction createImportDataAction(PDFAttachment attachment) throws PDFException
	{
		// The attachment must also have a live, nonzero handle; a null attachment alone is not the
		// only failure.
		if (attachment == null || attachment.getHandle()==0)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_IMPORTDATA, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFImportDataAction import_action = new PDFImportDataAction(action);
		import_action.setAttachment(attachment);
		return import_action;
	}
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_REMOTEGOTO.
	 * @param filename			[IN] Remote file name.
	 * @param dest				[IN] Remote destination.
	 */
	public static PDFAction createRemoteGotoAction(String filename, PDFDestination dest) throws PDFException
	{
		if (filename == null || dest == null)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_REMOTEGOTO, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFRemoteGotoAction remotegoto_action = new PDFRemoteGotoAction(action);
		// The destination is set before the file name. If either setter throws, the native action
		// is left allocated.
		remotegoto_action.setDestination(dest);
		remotegoto_action.setFileName(filename);
		return remotegoto_action;
	}
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_REMOTEGOTO.
	 * @param filename			[IN] Remote file name.
	 * @param destname			[IN] Remote named destination.
	 */
	public static PDFAction createRemoteGotoAction(String filename, String destname) throws PDFException
	{
		if (filename == null || destname == null)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_REMOTEGOTO, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFRemoteGotoAction remotegoto_action = new PDFRemoteGotoAction(action);
		remotegoto_action.setDestName(destname);
		remotegoto_action.setFileName(filename);
		return remotegoto_action;
	}
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_EMBEDDEDGOTO.
	 * @param target			[IN] Target.
	 * @param attachment		[IN] Embedded file attachment.
	 * @param destname			[IN] Named destination.
	 * @param newwindow			[IN] Specify whether to open the embedded file in a new window.
	 */
	public static PDFAction createEmbeddedGotoAction(PDFEmbeddedGotoActionTarget target, PDFAttachment attachment, String destname, boolean newwindow) throws PDFException
	{
		if (destname == null)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_EMBEDDEDGOTO, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFEmbeddedGotoAction embedded_goto = new PDFEmbeddedGotoAction(action);
		// Setters run in this order: name, target, new-window flag, attachment. Whatever is set
		// before a failing setter stays set on the native action.
		embedded_goto.setDestName(destname);
		embedded_goto.setTarget(target);
		embedded_goto.setNewWindow(newwindow);
		embedded_goto.setAttachment(attachment);

		return embedded_goto;
	}
	
	/**
	 * Create a PDFAction of type PDFAction::TYPE_EMBEDDEDGOTO.
	 * @param target			[IN] Target.
	 * @param attachment		[IN] Embedded file attachment.
	 * @param dest				[IN] Embedded file destination.
	 * @param newwindow			[IN] Specify whether to open the embedded file in a new window.
	 */
	public static PDFAction createEmbeddedGotoAction(PDFEmbeddedGotoActionTarget target, PDFAttachment attachment, PDFDestination dest, boolean newwindow) throws PDFException
	{
		if (dest == null)
			throw new PDFException(-9);

		Long action = new Long(0);
		int error_code = Na_newAction(TYPE_EMBEDDEDGOTO, action);

		if (error_code != 0)
			throw new PDFException(error_code);

		PDFEmbeddedGotoAction embedded_goto = new PDFEmbeddedGotoAction(action);
		embedded_goto.setDestination(dest);
		embedded_goto.setTarget(target);
		embedded_goto.setNewWindow(newwindow);
		embedded_goto.setAttachment(attachment);

		return embedded_goto;
	}	
	
	/**
	 * Get the action type defined in PDFAction.
	 * @return Type of action.
	 */
	public int getType(){
		return actionType;
	}

	/**
	 * Release the action.
	 * @exception PDFException raised by JNI.
	 * @note After calling the release method, you should no longer use the action.
	 */
	public void release() throws PDFException
	{	
		int error_code = Na_release(dataHandle);				
		if( error_code != 0 ){
			throw new PDFException(error_code);
		}
		actionType = PDFAction.TYPE_UNSUPPORTED;
		dataHandle = 0;
		return;
	}
	
	protected native int Na_release(long action);
	
	/**
	 * Reflection opens the handle constructor and closes it again once the instance is made. Any
	 * reflective failure reaches the caller as an Exception.
	 */
	protected PDFAttachment createAttachment(long nativeHandle) throws Exception{
		// PDFAttachment's handle constructor is not accessible from this package.
		Constructor<PDFAttachment> constructor = PDFAttachment.class.getDeclaredConstructor(long.class);
		constructor.setAccessible(true);
		PDFAttachment obj = constructor.newInstance(nativeHandle);
		constructor.setAccessible(false);
		return obj;
	}
	
}
