package com.zaltero.gsdk.archive;

import com.zaltero.gsdk.PDFException;

/**
 * This class represents an archive object.
 * 
 */
public class Archive {

	/**
	 * An unique identifier for accessing specific archive through <i>jni</i>.
	 */
	protected long mArchiveHandle = 0L;

	
	
	/**
	 * A constructor. Constructing a new <code>Archive</code> object with its handle
	 * 
	 * @param archiveHandle The archive handle.
	 */
	protected Archive(long archiveHandle) {
		// A handle of 0 means no native archive. Every instance method checks for it first.
		mArchiveHandle = archiveHandle;
	}

	
	
	/**
	 * Get the handle of the archive object. which is an unique identifier for accessing specific archive object through <i>jni</i>.
	 * 
	 * @return long 64-bit integer which is the handle of the archive object 
	 */
	public long getHandle(){
		return mArchiveHandle;
	}

	
	/**
	 * Creates an archive instance.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #create() create()}</li>
	 * 	</ul>
	 * @return Archive
	 */
	public static Archive create() throws PDFException {
		
		// Na_create writes the new handle into this Long, and the int return value is the error
		// code.
		Long archiveHandle = new Long(0);
		int ret = Na_create(archiveHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		return new Archive(archiveHandle);
	}	
	/**
	 * Native output parameter holding the created handle.
	 */
	protected static native int Na_create(Long archive);

	
	
	/**
	 * Releases the archive.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #release() release()}</li>
	 * 	</ul>
	 */
	public void release( ) throws PDFException  {
		
		// 9999 means use of an archive that was never created or has already been released.
		if( mArchiveHandle == 0 ) {
			throw new PDFException(9999);
		}
		
		int ret = Na_release( mArchiveHandle );
		if( ret != 0 ) {
			throw new PDFException(ret);
		}
		
		// Cleared only after native release succeeds. A failed release leaves the handle set so
		// the call can be retried, and a second successful release is caught by the zero check
		// above.
		mArchiveHandle = 0;
	}
	protected native int Na_release(long archive);
	

	
	/**
	 * Get the data of the archive.
	 *
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #getData() getData()}</li>
	 * 	</ul>
	 * @return byte[]
	 */
	public byte[] getData() throws PDFException{
		
		if( mArchiveHandle == 0 ) {
			throw new PDFException(9999);
		}
		
		// The native call returns the bytes and reports its error code through nSize, despite the
		// name. Any non-zero value is thrown.
		Integer nSize = new Integer(0);
		byte[] data = Na_getData(mArchiveHandle, nSize);
		
		if(nSize.intValue() != 0){
			throw new PDFException(nSize.intValue());
		}
		return data;
	}
	protected native byte[] Na_getData(long archive, Integer nSize);
	
	
	
	/**
	 *  Loads data from the buffer.
	 *
	 * @param data data to load
	 * @throws PDFException If an error occurred in this method.
	 * <p>The methods may throw this exception are:</p>
	 * 	<ul>
	 * 		<li>{@link #loadData(byte[]) loadData(byte[])}</li>
	 * 	</ul>
	 */
	public void loadData(byte[] data) throws PDFException{
		
		if( mArchiveHandle == 0 ) {
			throw new PDFException(9999);
		}
		
		// Null or empty buffers are rejected with -9 before the native call.
		if( data == null || data.length == 0){
			throw new PDFException(-9);
		}
		
		int ret = Na_loadData(mArchiveHandle, data);
		
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	protected native int Na_loadData(long archive, byte[] data);
}
