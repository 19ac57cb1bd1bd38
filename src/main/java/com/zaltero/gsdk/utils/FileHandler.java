package com.zaltero.gsdk.utils;

import com.zaltero.gsdk.PDFException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a native file handle; a handle of 0 means not created or already released, and most
 * methods refuse to run on it.
 */
public class FileHandler {	
	
	private final static int DEFAULT_BUFFER_SIZE = 1024 * 4;
	
	private final static int SKIP_BUFFER_SIZE = 1024 * 4;
	
    /**
     * Static, so the skip buffer and stream are shared by every instance, and releasing any one
     * instance clears them for all.
     */
    private static byte[] skipBuffer;
    
    private static BufferedInputStream randomStream;
    
    private final static int EOF = -1;
    
	/**
	 * The file open mode. Open file for writing.
	 */
	public static final int FILEMODE_WRITE = 0;

	/**
	 * The file open mode. Open file for reading.
	 */
	public static final int FILEMODE_READONLY = 1;

	/**
	 * The file open mode. Open a file for both reading and writing, truncating
	 * it to zero length if it already exists.
	 */
	public static final int FILEMODE_TRUNCATE = 2;

	/**
	 * <p> The native handle of the file.
	 * It is allocated by calling <code>create</code> method.
	 * It will be used in some native method.
	 */
	protected long handle = 0;

	/**
	 * <p> The file open mode.
	 */
	private int fileMode = FILEMODE_READONLY;

	// Native handle passed along when releasing the file.
	private long jniFileHandle = 0;

	/**
	 * Constructor.
	 * 
	 * @param handle
	 *            the native handle of the file.
	 */
	protected FileHandler(long handle) {
		this.handle = handle;
	}

	/**
	 * Keeps the second native handle that Na_release needs for files made from memory.
	 */
	private FileHandler(long handle, long jniFileHandle) {
		this.handle = handle;
		this.jniFileHandle = jniFileHandle;
	}
	public long getHandle() {
		return this.handle;
	}

	private int getFileMode() {
		return fileMode;
	}

	/**
	 * Creates a <code>FileHandler</code> instance from the specified file name.
	 * 
	 * @param fileName
	 *            the file name.
	 * @param fileMode
	 *            the file open mode, it is one of FILEMODE_* constant.
	 * @return the created <code>FileHandler</code> instance.
	 * @throws PDFException
	 *             if parameter is invalid, or failed to create instance.
	 */
	public static FileHandler create(String fileName, int fileMode)
			throws PDFException {
		// Valid modes are 0 to 2; anything else, or a blank name, fails with -9 before native code
		// runs.
		if (fileName == null || fileName.trim().length() == 0 || fileMode < 0
				|| fileMode > 2)
			throw new PDFException(-9);

		// The native call writes the new handle into this Long; a fresh object is needed for each
		// call.
		Long fileHandle = new Long(0);
		int errCode = Na_createFromFileName(fileName, fileMode, fileHandle);
		if (errCode != 0)
			throw new PDFException(errCode);

		FileHandler file = new FileHandler(fileHandle.longValue());
		file.fileMode = fileMode;
		return file;
	}

	/**
	 * Creates a <code>FileHandler</code> instance from the specified byte
	 * array.
	 * 
	 * @param fileData
	 *            A byte array contains file data.
	 * @param fileMode
	 *            The file open mode. it is one of FILEMODE_* constant.
	 *            currently only support FILEMODE_READONLY, FILEMODE_TRUNCATE.
	 * @return The created <code>FileHandler</code> instance.
	 * @throws PDFException
	 *             if parameter is invalid, or failed to create instance.
	 */
	public static FileHandler create(byte[] fileData, int fileMode)
			throws PDFException {
		if (fileData == null || fileData.length < 1)
			throw new PDFException(-9);

		// currently only support FILEMODE_READONLY and FILEMODE_TRUNCATE
		if (fileMode != FILEMODE_READONLY && fileMode != FILEMODE_TRUNCATE)
			throw new PDFException(-9);

		// The memory variant also returns jniFileHandle_tmp, which the instance keeps so that
		// release can pass it back.
		Long fileHandle = new Long(0);
		Long jniFileHandle_tmp = new Long(0);
		int errCode = Na_createFromMemory(fileData, fileMode, fileHandle,
				jniFileHandle_tmp);
		if (errCode != 0)
			throw new PDFException(errCode);

		FileHandler file = new FileHandler(fileHandle.longValue(), jniFileHandle_tmp.longValue());
		file.fileMode = fileMode;
		return file;
	}

	/**
	 * Close the current file handle.
	 * 
	 * @throws PDFException
	 *             if failed to release.
	 */
	public void release() throws PDFException {
		// Releasing twice fails with 9999 because the handle is zeroed only after a successful
		// native release.
		if (handle == 0)
			throw new PDFException(9999);

			if ( skipBuffer != null )
			{
				skipBuffer = null;
			}
			
			// A close failure is only printed, so the native release still runs.
			try {
				if( randomStream != null )
				    randomStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		int errCode = Na_release(handle, jniFileHandle);
		if (errCode != 0)
			throw new PDFException(errCode);
		// Cleared only on success; if Na_release fails, the handle stays set and release can be
		// retried.
		this.handle = 0;
		this.jniFileHandle = 0;
	}

	/**
	 * Get the size of file.
	 * 
	 * @return the size of file.
	 * @throws PDFException
	 *             if failed to get the size of cure file handle.
	 */
	public int getSize() throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);

		Integer size = new Integer(0);
		int errCode = Na_getSize(handle, size);
		if (errCode != 0)
			throw new PDFException(errCode);

		return size.intValue();
	}

	/**
	 * Read a file for the required quantity of bytes from offset.
	 * 
	 * @param offset
	 *            the start offset of the required data to read.
	 * @param size
	 *            the number of bytes to be read.
	 * @return the read data.
	 * @throws PDFException
	 *             if failed to read the file.
	 */
	public byte[] read(int offset, int size) throws PDFException {
		if (0 == handle)
			throw new PDFException(9999);

		// A size of 0 is rejected, so an empty read is never passed to native code.
		if ( offset < 0 || size <= 0)
			throw new PDFException(-9);

		Integer errCode = new Integer(0);
		byte[] data = Na_read(handle, offset, size, errCode);
		if (errCode.intValue() != 0)
			throw new PDFException(errCode);

		return data;
	}

	/**
	 * Reads length bytes starting offset bytes from the current mark and then rewinds, so the
	 * stream position does not change; limitSize must cover offset plus length or reset can fail.
	 */
	private static byte[] readBuffer(int limitSize, int offset, int length) {
		
		randomStream.mark(limitSize + 1);
		
		// Read entirely
		byte[] nextPage = new byte[ length ];
		
		try {
			skip(randomStream, offset);
			int i = 0;
			while (i < length) {
				// read returns -1 at end of stream, and the sum can drop i below 0, which ends the
				// loop early.
				i += randomStream.read(nextPage, i, length - i);
				if (i < 0) 
				{
					break;
				}
			}
			
			// Without mark support, null is returned even though the bytes were read.
			if ( !randomStream.markSupported())
			{
				return null;
			}
			// Go back to the marked position
			randomStream.reset();
			
		} catch (IOException e) {

			e.printStackTrace();
	}		
		return nextPage;
	}
	
	/**
	 * Skips by reading into a shared 4 KB buffer; for example, skipping 10000 bytes takes reads of
	 * 4096, 4096 and 1808. Returns the count actually skipped, which is less at end of stream, or
	 * -1 for a negative request.
	 */
	private static long skip(InputStream input, long toSkip) throws IOException {
		if (toSkip < 0) {
			return EOF;
		}
		if (toSkip == 0) {
			return 0;
		}
		if (skipBuffer == null) {
			skipBuffer = new byte[SKIP_BUFFER_SIZE];
		}
		long remain = toSkip;
		while (remain > 0) {
			// The cast is safe because the value is at most SKIP_BUFFER_SIZE.
			long n = input.read(skipBuffer, 0, (int) Math.min(remain,
					SKIP_BUFFER_SIZE));
			if (n < 0) { // EOF
				break;
			}
			remain -= n;
		}
		return toSkip - remain;
	}
	// ////////////////////////////////////////////////////////////////////////////////////////
	// native method about file.
	/**
	 * Creates a <code>FileHandler</code> instance from the specified file name.
	 * 
	 * @param fileName
	 *            the file name.
	 * @param fileMode
	 *            the file open mode, it is one of FILEMODE_* constant.
	 * @param fileHandle
	 *            the file handle to be created, on failure, it is 0.
	 * @return the error code. it is one of e*Err* constant.
	 */
	protected static native int Na_createFromFileName(String fileName, int fileMode, Long fileHandle);

	/**
	 * Creates a <code>FileHandler</code> instance from the specified byte
	 * array.
	 * 
	 * @param fileData
	 *            A byte array contains file data.
	 * @param fileMode
	 *            The file open mode. it is one of FILEMODE_* constant.
	 *            currently only support FILEMODE_READONLY, FILEMODE_TRUNCATE.
	 * @param fileHandle
	 *            The file handle to be created, on failure, it is 0.
	 * @param jniFileHandle
	 *            When need to release this handle, it is needed.
	 * @return The error code. it is one of e*Err* constant.
	 */
	protected static native int Na_createFromMemory(byte[] fileData, int fileMode,
			Long fileHandle, Long jniFileHandle);
	
	/**
	 * Has the same signature as Na_createFromMemory.
	 */
	protected static native int Na_createFromStream(byte[] fileData, int fileMode,
			Long fileHandle,Long jniFileHandle);
	/*
	 * Release a file handle.
	 */
	protected native int Na_release(long handle, long jniFileHandle);

	/**
	 * Get size of the file.
	 * 
	 * @param handle
	 *            the handle of the file.
	 * @param size
	 *            the size of the file.
	 * @return the error code. it is one of e*Err* constant.
	 */
	protected static native int Na_getSize(long handle, Integer size);

	/**
	 * Read a file for the required quantity of bytes from offset.
	 * 
	 * @param offset
	 *            the start offset of the required data to read.
	 * @param size
	 *            the number of bytes to be read.
	 * @param errCode
	 *            on success, the error code is e_errSuccess, otherwise it is
	 *            failure code.
	 * @return the read data.
	 */
	protected static native byte[] Na_read(long handle, int offset, int size, Integer errCode);

}
