package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

import java.lang.reflect.Constructor;

/**
 *  The <code>PDFAttachments</code> represents a collection of attached files in one PDF file.
 */
public class PDFAttachments  {
	/**
	 * Zero means the native collection has been released or was never set. Every method checks it
	 * first.
	 */
	private long mAttachmentsHandle = 0;
	/**
	 * Holds the owning document so that it stays reachable while this collection is in use.
	 */
	private PDFDocument document = null;
	
	protected PDFAttachments(long attachmentsHandle) {
		mAttachmentsHandle = attachmentsHandle;
	}
	
	protected void setDocument(PDFDocument document) {
	    this.document = document;
	}
	
	/**
	 * Get the number of file attachments in the PDF file.
	 * 
	 * @return int value.
	 * @exception PDFException
	 *                Possible exception errors:
	 *                <li>Error_HandleInvalid</li>
	 *                <li>Error_NoError</li>
	 *                <li>Error_Time_Expires</li> the loader is time-expired.
	 *                <li>Error_OutOfMemory</li>
	 */
	public int countAttachment() throws PDFException {
		if (mAttachmentsHandle == 0) {
			throw new PDFException(9999);
		}

		Integer count = new Integer(0);
		int ret = Na_countAttachment(mAttachmentsHandle, count);

		if (ret != 0) {
			throw new PDFException(ret);
		}

		// Auto-unboxes the count written by native code. It is reached only when ret is 0.
		return count;
	}

	protected native int Na_countAttachment(long mAttachmentsHandle,
			Integer count);

	/**
	 * Get an attachment in the collection by its index value.
	 * 
	 * @param index
	 *            The index value of the attachment to be retrieved.
	 * @return {@link PDFAttachment}, or <code>null</code> if the index is
	 *         negative or no attachment is found.
	 * @exception PDFException
	 *                Possible exception errors:
	 *                <li>Error_HandleInvalid</li>
	 *                <li>Error_Parameter</li>.
	 *                <li>Error_NoError</li>
	 *                <li>Error_InvalidBuf</li>.
	 *                <li>Error_OutOfMemory</li>
	 */
	public PDFAttachment getAttachment(int index) throws PDFException {
		if (mAttachmentsHandle == 0) {
			throw new PDFException(9999);
		}

		// A negative index returns null without a native call, not an exception.
		if (index < 0) {
			return null;
		}

		Long handle = new Long(0);
		int ret = Na_getAttachment(mAttachmentsHandle, index, handle);

		// A return of -14 means no attachment was found, and null is returned. Any other non-zero
		// code throws.
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		} else if (ret == -14) {
			return null;
		}
		
		// If the reflective construction fails, the error is printed and null is returned, so
		// callers must handle null even after native success.
		PDFAttachment attachment = null;
		try {
		    attachment = createAttachment(handle);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return attachment;
	}

	// The PDFAttachment constructor is private, so it is called through reflection.
	private PDFAttachment createAttachment(long handle) throws Exception{
	    Constructor<PDFAttachment> attachmentConstructor = PDFAttachment.class.getDeclaredConstructor(long.class);
	    attachmentConstructor.setAccessible(true);
	    PDFAttachment attachment;
        attachment = attachmentConstructor.newInstance(handle);
        // Access is turned back off only if newInstance succeeds. If it throws, this line is
        // skipped.
        attachmentConstructor.setAccessible(false);
        return attachment;
    }
	
	protected native int Na_getAttachment(long mAttachmentsHandle, int index,
			Long handle);

	/**
	 * Release a collection of attachment.
	 * 
	 * @return void.
	 * @exception PDFException
	 */
	public void release() throws PDFException {
		if (mAttachmentsHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_release(mAttachmentsHandle);

		if (ret != 0) {
			throw new PDFException(ret);
		}

		// Cleared only after a successful native release, so a failed release can be retried.
		mAttachmentsHandle = 0;
	}

	protected native int Na_release(long mAttachmentsHandle);

	/**
	 * Insert an attachment object into a collection of attachments at the position specified by the <i>index</i>.
	 * 
	 * @param index
	 *            The position at which the attachment will be inserted into the collection.
	 * @param attachment
	 *            the attachment to be inserted.
	 * @return void
	 * @exception PDFException
	 *                Possible exception errors:
	 *                <li>Error_HandleInvalid</li>
	 *                <li>Error_Parameter</li>.
	 *                <li>Error_NoError</li>
	 *                <li>Error_OutOfMemory</li>
	 */
	public void insertAttachment(int index, PDFAttachment attachment)
			throws PDFException {
		if (mAttachmentsHandle == 0) {
			throw new PDFException(9999);
		}

		// A negative index, a null attachment and a released attachment are all refused with -9.
		// An index past the end is left to native code.
		if (attachment == null || 0 == attachment.getHandle() || index < 0) {
			throw new PDFException(-9);
		}

		int ret = Na_insertAttachment(mAttachmentsHandle, index, attachment
				.getHandle());

		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native int Na_insertAttachment(long mAttachmentsHandle,
			int index, long attachment);

	/**
	 * Remove an attachment from the collection of attachments.
	 * 
	 * @param attachment
	 *            The attachment to be removed.
	 * @return {@code boolean} the value is true if success.
	 * @exception PDFException
	 *                Possible exception errors:
	 *                <li>Error_HandleInvalid</li> the loader handle is invalid.
	 *                <li>Error_Time_Expires</li> the loader is time-expired.
	 *                <li>Error_Parameter</li>.
	 *                <li>Error_NoError</li>
	 *                <li>Error_OutOfMemory</li>
	 */
	public boolean removeAttachment(PDFAttachment attachment)
			throws PDFException {
		if (mAttachmentsHandle == 0) {
			throw new PDFException(9999);
		}

		if (attachment == null || attachment.getHandle() == 0) {
			throw new PDFException(-9);
		}

		int ret = Na_removeAttachment(mAttachmentsHandle, attachment
				.getHandle());

		// A return of -14 means the attachment was not found in the collection, and false is
		// returned instead of throwing.
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		} else if (ret == -14) {
			return false;
		}

		return true;
	}

	protected native int Na_removeAttachment(long mAttachmentsHandle,
			long attachment);
}
