package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The <code>PDFAttachment</code> class represents a file attached in a PDF file.
 */
public class PDFAttachment {
	/**
	 * Zero means no native attachment is held. It becomes zero again after release.
	 */
	private long mAttachmentHandle = 0;

	/**
	 * Private constructor. PDFAttachments builds instances for existing handles through
	 * reflection, and create() builds new ones.
	 */
	private PDFAttachment(long attachmentHandle) {
		mAttachmentHandle = attachmentHandle;
	}

	/**
	 * Get attachment handle.
	 * 
	 * @return an attachment handle
	 */
	public long getHandle() {
		return mAttachmentHandle;
	}

	/**
	 * Create an attachment object.
	 * 
	 * @param document
	 *            a PDF document.
	 * @return {@link PDFAttachment}
	 */
	static public PDFAttachment create(PDFDocument document)
			throws PDFException {
		// A null document or a document with a zero handle is rejected before the native call.
		if (document == null || document.getHandle() == 0) {
			throw new PDFException(-9);
		}

		Long handle = new Long(0);
		int ret = Na_create(document.getHandle(), handle);

		if (ret != 0) {
			throw new PDFException(ret);
		}

		return new PDFAttachment(handle);
	}

	static protected native int Na_create(long document, Long handle);

	/**
	 * Release a PDFAttachment object.
	 * 
	 * @return void.
	 * @exception PDFException
	 */
	public void release() throws PDFException {

		// Release refuses a zero handle, so calling release twice throws 9999 the second time.
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_release(mAttachmentHandle);

		if (ret != 0) {
			throw new PDFException(ret);
		}

		// Cleared only after native success. Every later method on this object then throws 9999.
		mAttachmentHandle = 0;
	}

	protected native int Na_release(long mAttachmentHandle);

	/**
	 * Check whether the attachment is embedded in the current PDF file.
	 * 
	 * @return {@code boolean} true means the PDF attachment is embedded in the
	 *         current PDF file.
	 * @exception PDFException
	 *                Possible exception errors:
	 *                <li>Error_HandleInvalid</li>
	 *                <li>Error_NoError</li>
	 *                <li>Error_Time_Expires</li> the loader is time-expired.
	 *                <li>Error_OutOfMemory</li>
	 */
	public boolean isEmbedded() throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		Boolean result = new Boolean(false);
		int ret = Na_isEmbedded(mAttachmentHandle, result);

		if (ret != 0) {
			throw new PDFException(ret);
		}

		return result.booleanValue();
	}

	protected native int Na_isEmbedded(long mAttachmentHandle, Boolean result);

	/**
	 * Set the name of the attachment. <b>Note</b> Attached file names should
	 * not be duplicated.
	 * 
	 * @param fileName
	 *            {@code String}.
	 * @param overwrite
	 *            whether rewrite the same file name.{@code boolean}
	 * @return void
	 */
	public void setFileName(String fileName, boolean overwrite)
			throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		// A null name, an empty name or a name of only whitespace is rejected. Whether duplicates
		// are replaced is left to the overwrite flag passed to native code.
		if (fileName == null || fileName.trim().length() == 0) {
			throw new PDFException(-9);
		}

		int ret = Na_setFileName(mAttachmentHandle, fileName, overwrite);

		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native int Na_setFileName(long mAttachmentHandle,
			String fileName, boolean overwrite);

	/**
	 * Get the attaching file name.
	 * 
	 * @return {@link String}.
	 * @exception PDFException
	 */
	public String getFileName() throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		// The name is the return value, so the error code comes back through this box and is
		// checked before the name is returned.
		Integer status = new Integer(0);
		String fileName = Na_getFileName(mAttachmentHandle, status);

		if (status.intValue() != 0) {
			throw new PDFException(status);
		}

		return fileName;
	}

	protected native String Na_getFileName(long mAttachmentHandle,
			Integer status);

	/**
	 * Set an attachment description.
	 * 
	 * @param des
	 *            The description to be set.
	 * @return void
	 * @exception PDFException
	 */
	public void setDescription(String des) throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		// An empty or whitespace-only description is refused, so a description cannot be cleared
		// through this method.
		if (des == null || des.trim().length() == 0) {
			throw new PDFException(-9);
		}

		int ret = Na_setDescription(mAttachmentHandle, des);

		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native int Na_setDescription(long mAttachmentHandle, String des);

	/**
	 * Get an attachment description.
	 * 
	 * @return {@link String}
	 * @exception PDFException
	 */
	public String getDescription() throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		Integer status = new Integer(0);
		String des = Na_getDescription(mAttachmentHandle, status);

		if (status.intValue() != 0) {
			throw new PDFException(status);
		}

		return des;
	}

	protected native String Na_getDescription(long mAttachmentHandle,
			Integer status);

	/**
	 * Get an attachment file size.
	 * 
	 * @return {@code long}
	 * @exception PDFException
	 */
	public long getSize() throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		// The native side writes the size into this box. It is unboxed only after a zero return.
		Long value = new Long(0);
		int ret = Na_getSize(mAttachmentHandle, value);

		if (ret != 0) {
			throw new PDFException(ret);
		}

		return value;
	}

	protected native int Na_getSize(long mAttachmentHandle, Long value);

	/**
	 * Set an embedded file MD5 checksum.
	 * 
	 * @param checksum
	 *            The array to store the MD5 checksum. Each value is stored as a byte.
	 * @return void
	 * @exception PDFException
	 */
	public void setCheckSum(int[] checksum) throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		// An empty array is rejected. The length itself is not checked here against any fixed
		// checksum size.
		if (checksum == null || checksum.length <= 0 ) {
			throw new PDFException(-9);
		}

		// Each int is narrowed to its low 8 bits. For example, 255 becomes (byte)-1, 0x1A stays
		// 26, and 256 would become 0.
		byte valueBuf[] = new byte[checksum.length];
		for (int index = 0; index < valueBuf.length; index++) {
			valueBuf[index] = (byte) (checksum[index]);
		}

		int ret = Na_setCheckSum(mAttachmentHandle, valueBuf);

		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native int Na_setCheckSum(long mAttachmentHandle, byte[] checksum);

	/**
	 * Get an embedded file MD5 checksum.
	 * 
	 * @return int[].
	 * @exception PDFException
	 */
	public int[] getCheckSum() throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		Integer status = new Integer(0);
		// The checksum bytes are the return value, and the error code comes back through status,
		// which is checked first.
		byte[] checksum = Na_getCheckSum(mAttachmentHandle, status);

		if (status.intValue() != 0) {
			throw new PDFException(status);
		}

		// Reverses the narrowing in setCheckSum so that each value is unsigned in the range
		// 0..255.
		int[] valueBuf = new int[checksum.length];
		for (int index = 0; index < valueBuf.length; index++) {
			if (checksum[index] < 0) {
				// Negative bytes are masked back to unsigned values. For example, (byte)-1 & 0xff
				// = 255 and (byte)-128 & 0xff = 128.
				valueBuf[index] = checksum[index] & 0xff;
			} else {
				valueBuf[index] = checksum[index];
			}
		}

		return valueBuf;
	}

	protected native byte[] Na_getCheckSum(long mAttachmentHandle,
			Integer status);

	/**
	 * Set an attachment creation time.
	 * 
	 * @param date
	 *            {@link DateTime}.
	 * @return void
	 * @exception PDFException
	 */
	public void setCreationDateTime(DateTime date) throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		// A null date is refused with -9. The fields of the date are not checked here.
		if (date == null) {
			throw new PDFException(-9);
		}

		int ret = Na_setCreationDateTime(mAttachmentHandle, date);

		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native int Na_setCreationDateTime(long mAttachmentHandle,
			DateTime date);

	/**
	 * Get an attachment file creation time.
	 * 
	 * @return {@link DateTime}
	 * @exception PDFException
	 */
	public DateTime getCreationDateTime() throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		// A fresh DateTime is handed to native code to fill. It is returned only after a zero
		// return code.
		DateTime date = new DateTime();
		int ret = Na_getCreationDateTime(mAttachmentHandle, date);

		if (ret != 0) {
			throw new PDFException(ret);
		}

		return date;
	}

	protected native int Na_getCreationDateTime(long mAttachmentHandle,
			DateTime pOutRet_in);

	/**
	 * Set an attachment modified time.
	 * 
	 * @param date
	 *            {@link DateTime}
	 * @return void
	 * @exception PDFException
	 */
	public void setModifiedDateTime(DateTime date) throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		if (date == null) {
			throw new PDFException(-9);
		}

		int ret = Na_setModifiedDateTime(mAttachmentHandle, date);

		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native int Na_setModifiedDateTime(long mAttachmentHandle,
			DateTime date);

	/**
	 * Get an attachment file modified time.
	 * 
	 * @return {@link DateTime}
	 * @exception PDFException
	 *                Possible exception errors:
	 *                <li>Error_HandleInvalid</li>
	 *                <li>Error_NoError</li>
	 *                <li>Error_OutOfMemory</li>
	 */
	public DateTime getModifiedDateTime() throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		DateTime date = new DateTime();
		int ret = Na_getModifiedDateTime(mAttachmentHandle, date);

		if (ret != 0) {
			throw new PDFException(ret);
		}

		return date;
	}

	protected native int Na_getModifiedDateTime(long mAttachmentHandle,
			DateTime pOutRet_in);

	/**
	 * Set an attachment file.
	 * @param file The attaching file.
	 * @return void
	 * @exception PDFException
	 */
	public void setFile(FileHandler file) throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		// The source handler must be non-null and have a non-zero handle. The file mode is not
		// checked here, unlike in writeToFile.
		if (file == null || file.getHandle() == 0) {
			throw new PDFException(-9);
		}

		int ret = Na_setFile(mAttachmentHandle, file.getHandle());

		if (ret != 0) {
			throw new PDFException(ret);
		}

	}

	protected native int Na_setFile(long mAttachmentHandle, long file);

	/**
	 * Write an attachment file into a new file.
	 * 
	 * @param newFile
	 *            A destination file.
	 * @return void
	 * @exception PDFException
	 */
	public void writeToFile(FileHandler newFile) throws PDFException {
		if (mAttachmentHandle == 0) {
			throw new PDFException(9999);
		}

		if (newFile == null || newFile.getHandle() == 0) {
			throw new PDFException(-9);
		}
		
		// Reads the handler's file mode through reflection.
		int fileMode = 1;
		try {
			// getFileMode is not public, so it is opened for this call and closed again
			// afterwards.
			Method getFileMode = FileHandler.class.getDeclaredMethod("getFileMode");
			getFileMode.setAccessible(true);
			try {
				fileMode = (Integer) getFileMode.invoke(newFile);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			getFileMode.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        // This is the reverse of FontManager.createFromFile: here a mode of 1 is refused and any
        // other mode is allowed to be written to.
        if (fileMode == 1) {
            throw new PDFException(-9);
        }

		int ret = Na_writeToFile(mAttachmentHandle, newFile.getHandle());

		if (ret != 0) {
			throw new PDFException(ret);
		}

	}

	protected native int Na_writeToFile(long mAttachmentHandle, long newFile);
}
