package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/** @ingroup PDFAction
 * @class PDFEmbeddedGotoActionTarget 
 * @brief This class represents the target of the embedded Go-to action. 
 */
public class PDFEmbeddedGotoActionTarget {
	/**
	 * The handle of a native target object. It is 0 after release, and every accessor then throws
	 * 9999.
	 */
	protected long dataHandle = 0;
	
	protected PDFEmbeddedGotoActionTarget(long handle){
		dataHandle = handle;
	}

	/** @ingroup PDFEmbeddedGotoActionTarget
	 * @brief Get the target's handle.
	 * @return The target's handle.
	 *
	 */
	public long getHandle(){
		return dataHandle;
	}
	
	/**
	 * Create a PDFEmbeddedGotoActionTarget object. 
	 * @param relation			[IN]Relationship.
	 * @param filename			[IN] File name.
	 * @param destname			[IN] Named destination.
	 * @param annotname			[IN] Annotation name.
	 * @param pageindex			[IN] Page index.
	 * @param annotindex		[IN] Annotation index.
	 * @return The new target, or null if none was created.
	 */
	public static PDFEmbeddedGotoActionTarget create(String relation, String filename, String destname, String annotname, int pageindex, int annotindex) throws PDFException{
		Long handle = new Long(0);
		int error_code = Na_createNewTarget(relation, filename, destname, annotname, pageindex, annotindex, handle);
		
		if (error_code != 0){
			throw new PDFException(error_code);
		}		
		if(handle.longValue() == 0) return null;
		return new PDFEmbeddedGotoActionTarget( handle );
		
	}	

	protected static native int Na_createNewTarget(String relation, String filename, String destname, String annotname, int pageindex, int annotindex,Long target);

	protected native int Na_release(long target);
	
	/**
	 * Release this PDFEmbeddedGotoActionTarget object.
	 */
	public void release() throws PDFException{
		// Releasing an object that is already released throws 9999 instead of releasing it twice.
		if( dataHandle == 0 ) throw new PDFException(9999);
		int error_code = Na_release( dataHandle );
		
		if( error_code != 0 ){
			throw new PDFException(error_code);
		}
		// The handle is cleared only after the native release succeeds.
		dataHandle = 0;
		return;
	}

	/**
	 * Targets form a chain: each one links to the next child target.
	 */
	protected native int Na_getNextTarget(long target, Long target_child);
	/**
	 * Get another PDFEmbeddedGotoActionTarget object, which is of child folders
	 * relative to the current PDFEmbeddedGotoActionTarget object.
	 * @return Another PDFEmbeddedGotoActionTarget object, or null if there is none.
	 */
	public PDFEmbeddedGotoActionTarget getNextTarget() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		Long child = new Long(0);
		// The return code is ignored; a child handle of 0 ends the chain and the method returns
		// null.
		Na_getNextTarget( dataHandle, child );
		if( child.longValue() == 0 )
			return null;
		
		return new PDFEmbeddedGotoActionTarget( child );
	}

	/**
	 * Append another PDFEmbeddedGotoActionTarget object, which is of child folders
	 * relative to the current PDFEmbeddedGotoActionTarget object.
	 * @param target_child		[IN]Child PDFEmbeddedGotoActionTarget object
	 */
	public void setNextTarget(PDFEmbeddedGotoActionTarget target_child) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		// The child must have a live handle. The return code from Na_setNextTarget is ignored.
		if( target_child == null || target_child.getHandle() == 0)
			throw new PDFException( -9 );
		
		Na_setNextTarget( dataHandle, target_child.getHandle() );
		return;
	}	

	protected native int Na_setNextTarget(long target,long target_child);
	
	protected native String Na_getRelationship(long target, Integer error_code);
	/**
	 * Get the relationship information of the targeted embedded file relative to the document that triggers the action.
	 * @return Relationship, or an empty string if there is none.
	 */
	public String getRelationship() throws PDFException{	
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		Integer error_code = new Integer(0);
		// A nonzero error code takes priority. A null string with no error means the field is not
		// set and comes back as an empty string.
		String str = Na_getRelationship(dataHandle, error_code);	
		if(error_code.intValue()!=0){
			throw new PDFException(error_code);
		}
		if(str==null) return "";
		return str;
	}
	
	protected native int Na_setRelationship(long target, String relationship);
	/**
	 * Set the relationship information of the targeted embedded file relative to the document that triggers the action.
	 * @param relationship		[IN] Relationship.
	 */
	public void setRelationship(String relationship) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		if( relationship == null )
			throw new PDFException( -9 );
		
		int error_code= Na_setRelationship( dataHandle, relationship );
		if( error_code != 0 ){
			throw new PDFException(error_code);
		}
		
		return;
	}
	
	protected native String Na_getFileName(long target, Integer error_code);
	/**
	 * Get the file name.
	 * @return File name, or an empty string if there is none.
	 */
	public String getFileName() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		Integer error_code = new Integer(0);
		String filename = Na_getFileName( dataHandle, error_code );
		
		if( error_code.intValue() != 0 )
			throw new PDFException( error_code );
		
		if( filename == null )
			return "";
		return filename;
	}
	
	protected native int Na_setFileName(long target, String filename);
	/**
	 * Set the file name information.
	 * @param filename			[IN] File name.
	 */
	public void setFileName(String filename) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		if( filename == null )
			throw new PDFException(-9);
		
		int erro_code = Na_setFileName( dataHandle, filename );
		if( erro_code != 0 ){
			throw new PDFException(erro_code);
		}
		return;
	}
	
	protected native String Na_getDestName(long target, Integer error_code);
	/**
	 * Get the named destination in the embedded file corresponding to the given PDFEmbeddedGotoActionTarget object.
	 * @return Named destination in the embedded file, or an empty string if there is none.
	 */
	public String getDestName() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		Integer error_code = new Integer(0);
		String destname = Na_getDestName( dataHandle, error_code );
		if( error_code.intValue() != 0 ){
			throw new PDFException( error_code );
		}
		if(destname == null)
			return "";
		return destname;
	}

	protected native int Na_setDestName(long target, String destname);
	/**
	 * Set the named destination for the embedded file.
	 * @param destname			[IN] Named destination.
	 */
	public void setDestName(String destname) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		if( destname == null )
			throw new PDFException(-9);
		
		int error_code = Na_setDestName( dataHandle, destname );
		if( error_code != 0 ){
			throw new PDFException(error_code);
		}
		return;
	}
	
	protected native String Na_getAnnotName(long target, Integer error_code);
	/**
	 * Get the annotation name in the embedded file corresponding to the given PDFEmbeddedGotoActionTarget object.
	 * @return Annotation name, or an empty string if there is none.
	 */
	public String getAnnotName() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		Integer error_code = new Integer(0);
		String annotname = Na_getAnnotName( dataHandle, error_code );
		if( error_code.intValue() != 0 ) {
			throw new PDFException( error_code );
		}
		if(annotname == null)
			return "";
		return annotname;
	}

	protected native int Na_setAnnotName(long target, String annotname);
	/**
	 * Set the annotation name.
	 * @param annotname			[IN] Annotation name.
	 */
	public void setAnnotName(String annotname) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		if( annotname == null )
			throw new PDFException(-9);
		
		int error_code = Na_setAnnotName( dataHandle, annotname );
		if( error_code != 0 ){
			throw new PDFException(error_code);
		}
		return;
	}

	protected native int Na_getPageIndex(long target, Integer page_index); 
	/**
	 * Get the page index.
	 * @return The page index.
	 */
	public int getPageIndex() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		// Starts at -1, so a value the native side never writes stays -1 rather than looking like
		// a valid index 0.
		Integer page_index = new Integer(-1);
		int error_code = Na_getPageIndex( dataHandle, page_index );
		if( error_code != 0 ) {
			throw new PDFException( error_code );
		}
		return page_index.intValue();
	}

	protected native int Na_setPageIndex(long target, int page_index);
	/**
	 * Set the page index.
	 * @param page_index		[IN] Page index.
	 */
	public void setPageIndex(int page_index) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		int error_code = Na_setPageIndex( dataHandle, page_index );
		if( error_code != 0 ){
			throw new PDFException(error_code);
		}
		return;
	}

	protected native int Na_getAnnotIndex(long target, Integer annot_index); 
	/**
	 * Get the annotation index.
	 * @return Annotation index.
	 */
	public int getAnnotIndex() throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		// Starts at -1 for the same reason as the page index.
		Integer annot_index = new Integer(-1);
		int error_code = Na_getAnnotIndex( dataHandle, annot_index );
		if( error_code != 0 ) {
			throw new PDFException( error_code );
		}
		return annot_index.intValue();
	}	
	
	protected native int Na_setAnnotIndex(long target, int annot_index);
	/**
	 * Set the annotation index.
	 * @param annot_index		[IN] Annotation index.
	 */
	public void setAnnotIndex(int annot_index) throws PDFException{
		if( dataHandle == 0 ) throw new PDFException(9999);
		
		int error_code = Na_setAnnotIndex( dataHandle, annot_index );
		if( error_code != 0 ){
			throw new PDFException(error_code);
		}
		return;
	}
}
