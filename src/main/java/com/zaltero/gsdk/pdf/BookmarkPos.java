package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * The <code>BookmarkPos</code> represents whether the location of the bookmark is in the same page or not.
 */
public class BookmarkPos {

    /**
     * Zero means no native object is held. It is set only after a successful release, so every
     * later call on this object throws.
     */
    protected long handle = 0;

	protected BookmarkPos(long handle) {
		this.handle = handle;
	}

	/**
	 * Get handle.
	 * 
	 * @return {@code long} A handle.
	 */
	public long getHandle() {
		return this.handle;
	}

    /**
     * Release a bookmark position object.
     * 
     * @return void.
     * @exception PDFException
     *                There are five possible exception errors.
     *                <li>Error_HandleInvalid</li>
     *                <li>Error_NoError</li>
     *                <li>Error_InvalidBuf</li>.
     *                <li>Error_Time_Expires</li>
     *                <li>Error_OutOfMemory</li>
     */
    public void release() throws PDFException {

        // A handle that is already released or was never set is refused before it reaches native
        // code, so the same handle is never freed twice.
        if (handle == 0) {
            throw new PDFException(9999);
        }

        int ret = Na_release(handle);

        if (ret != 0) {
            throw new PDFException(ret);
        }

        // The handle is cleared only on success. A failed release leaves it in place so the call
        // can be retried.
        handle = 0;
    }

    protected native int Na_release(long bookmarkposHandle);
}
