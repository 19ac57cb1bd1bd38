package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *<p>com.zaltero.gsdk.pdf.PDFBookmarkIterator</p> 
 *<p>Description: This class represents a bookmark iterator which implements the basic bookmark operations.</p>
 */
public class PDFBookmarkIterator {
	public static final int POS_FIRSTCHILD = 0;
	public static final int POS_LASTCHILD = 1;
	public static final int POS_PREVIOUS = 2;
	public static final int POS_NEXT = 3;
	public static final int POS_FIRSTSIBLING = 4;
	public static final int POS_LASTSIBLING = 5;
	
	private PDFDocument document = null;
	private long bookmarkHandle = 0;
	
	protected PDFBookmarkIterator(PDFDocument doc, long bookmarkhandle){
		this.document = doc;
		this.bookmarkHandle = bookmarkhandle;
	}

	/**
	 * Move to the root bookmark in the bookmark tree.
	 * @throws PDFException 
	 */
	public void moveToRoot() throws PDFException {
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		int errCode = Na_moveToRoot(bookmarkHandle);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Move to the first child of the bookmark.
	 * @return true if there is a first child, else false.
	 * @throws PDFException
	 */
	public boolean moveToFirstChild() throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		int errCode = Na_moveToFirstChild(bookmarkHandle);
		// Result -14 is the one non-zero code that is not an error; it means there is nothing to
		// move to, and it is returned as false.
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}
	
	/**
	 * Move to the next sibling of the bookmark.
	 * @return true if has, else false.
	 * @throws PDFException
	 */
	public boolean moveToNextSibling()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		int errCode = Na_moveToNextSibling(bookmarkHandle);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}

	/**
	 * Move to the parent of the bookmark
	 * @return true if has, else false.
	 * @throws PDFException
	 */
	public boolean moveToParent()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		int errCode = Na_moveToParent(bookmarkHandle);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}

	/**
	 * Move to the previous sibling of the bookmark.
	 * @return true if has, else false.
	 * @throws PDFException
	 */
	public boolean moveToPrevSibling()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		int errCode = Na_moveToPrevSibling(bookmarkHandle);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}
	
	/**
	 * Move to a given position of the bookmark
	 * @param pos A bookmark position object.
	 * @return true if move successfully, else false.
	 * @throws PDFException
	 */
	public boolean moveToPos(BookmarkPos pos)  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// A position object whose handle is zero is rejected with -9 before native code sees it.
		if( pos == null || pos.getHandle() == 0 ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_moveToPos(bookmarkHandle, pos.getHandle());
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		return errCode != -14;
	}

	/**
	 * Check if current bookmark is root.
	 * @return true if is root, else false.
	 * @throws PDFException
	 */
	public boolean isRoot()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// The native call is expected to report its answer through this object; the initial value
		// false is what gets returned if it is left as is.
		Boolean isroot = new Boolean(false);
		int errCode = Na_isRoot(bookmarkHandle, isroot);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
		
		return isroot.booleanValue();
	}

	/**
	 * Check if currents bookmark is last child.
	 * @return true if is, else false.
	 * @throws PDFException
	 */
	public boolean isLastChild()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		Boolean islastchild = new Boolean(false);
		int errCode = Na_isLastChild(bookmarkHandle, islastchild);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
		
		return islastchild.booleanValue();
	}

	/**
	 * Check if currents bookmark is first child.
	 * @return true if is, else false.
	 * @throws PDFException
	 */
	public boolean isFirstChild()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		Boolean isfirstchild = new Boolean(false);
		int errCode = Na_isFirstChild(bookmarkHandle, isfirstchild);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
		
		return isfirstchild.booleanValue();
	}
	
	/**
	 * Check if currents bookmark has child.
	 * @return true if has, else false.
	 * @throws PDFException
	 */
	public boolean hasChild()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		Boolean ischild = new Boolean(false);
		int errCode = Na_hasChild(bookmarkHandle, ischild);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
		
		return ischild.booleanValue();
	}

	/**
	 * Get the number of actions currents bookmark has.
	 * @return the count of actions.
	 * @throws PDFException
	 */
	public int countActions()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// The count starts at 0 and is filled in by the native call.
		Integer count = new Integer(0);
		int errCode = Na_countActions(bookmarkHandle, count);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
		
		return count.intValue();
	}

	/**
	 * Get an action of the current bookmark object by index.
	 *<p>Note: The null return value is only a normal return value, but not an exception.</p>
	 * @param index The index in the bookmark's action array, must be in rang[0, count).
	 * @return If the action is found, return this action object, else return null.
	 * @throws PDFException
	 */
	public PDFAction getAction(int index)  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		PDFAction action = null;
		
		// A negative index returns null without calling native code, matching the -14 outcome for
		// an index out of range.
		if( index < 0) return action; 
		
		Long action_handle = new Long(0);
		// The native call writes the action handle into action_handle; a -14 result means no
		// action at that index and becomes null instead of an exception.
		int errCode = Na_getAction(bookmarkHandle, index, action_handle);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		if( errCode == -14 ) return null;
		
		// Any reflection failure is only printed, so the method then returns null just as it does
		// for a missing action.
		try {
			// PDFAction.getAction(long) is not accessible from here, so it is called by reflection
			Method method = PDFAction.class.getDeclaredMethod("getAction",long.class);
			// Access is opened only around the invoke and closed again right after.
			method.setAccessible(true);
			try {
				action = (PDFAction)method.invoke(null, action_handle.longValue());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			method.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		return action;
	}

	/**
	 * Get a bookmark's data.
	 * @return The bookmark data object.
	 * @throws PDFException
	 */
	public BookmarkData getBookmarkData()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// The native call fills this object in place; it is returned only if the call succeeds.
		BookmarkData data = new BookmarkData();
		int errCode = Na_getBookmarkData(bookmarkHandle, data);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
		
		return data;
	}
	
	/**
	 * Set a bookmark's data.
	 * @param data The bookmark data object.
	 * @throws PDFException
	 */
	public void setBookmarkData(BookmarkData data)  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// A null data object is rejected with -9 before reaching native code.
		if( data == null ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_setBookmarkData(bookmarkHandle, data);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Insert a bookmark before/after/to child the current bookmark object.
	 * @param pos The insert position, one of the POS_ constants.
	 * @param data The bookmark data object.
	 * @throws PDFException
	 */
	public void insert(int pos, BookmarkData data)  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// Only the six POS_ constants, 0 through 5, are accepted; any other value is rejected with
		// -9.
		if( data == null || pos < POS_FIRSTCHILD || pos > POS_LASTSIBLING ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_insert(bookmarkHandle, pos, data);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
	}

	/**
	 * Remove a bookmark from document.
	 * @throws PDFException
	 */
	public void remove()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		int errCode = Na_remove(bookmarkHandle);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
	}

	/**
	 * Set an action by index.
	 * @param index The index in bookmark's action array, must be in rang [0, count). Count is the bookmark's action count.
	 * @param action The action object.
	 * @return true if set successfully, else false.
	 * @throws PDFException
	 */
	public boolean setAction(int index, PDFAction action)  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		if(  action == null ){
			throw new PDFException(-9);
		}
		
		// A negative index returns false without a native call; a native -14 result, for an index
		// out of range, also gives false.
		if( index < 0 ) return false;
		
		int errCode = Na_setAction(bookmarkHandle, index, action.getHandle());
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}

	/**
	 * Insert an action in the bookmark by index.
	 * @param index The index in bookmark's action array, must be in rang [0, count). Count is the bookmark's action count.
	 * @param action The action object.
	 * @throws PDFException
	 */
	public void insertAction(int index, PDFAction action)  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		if( action == null ){
			throw new PDFException(-9);
		}
		
		// Unlike setAction and removeAction, the index goes to native code unchecked, and any
		// non-zero result throws.
		int errCode = Na_insertAction(bookmarkHandle, index, action.getHandle());
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
	}

	/**
	 * Remove an action from the bookmark by index.
	 * @param index The index in bookmark's action array, must be in rang [0, count). Count is the bookmark's action count.
	 * @return true if remove successfully, else false.
	 * @throws PDFException
	 */
	public boolean removeAction(int index)  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// A negative index is answered with false before reaching native code.
		if( index < 0 ) return false;
		
		int errCode = Na_removeAction(bookmarkHandle, index);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}

	/**
	 * Remove all actions from the bookmark.
	 * @return true if remove successfully, else false.
	 * @throws PDFException
	 */
	public boolean removeAllActions()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// Result -14 gives false, for example when there is nothing to remove.
		int errCode = Na_removeAllActions(bookmarkHandle);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}
	
	/**
	 * Clone a bookmark instance from an existing bookmark instance. The returned object is a new instance of the bookmark object class.
	 * @return A clone bookmark object.
	 * @throws PDFException
	 */
	public PDFBookmarkIterator cloneBookmark() throws PDFException{
		// Cloning also needs the document, because the new iterator is bound to the same document
		// as this one.
		if( bookmarkHandle == 0 || document == null ){
			throw new PDFException(9999);
		}
		
		Long clone_handle = new Long(0);
		int errCode = Na_cloneBookmark(bookmarkHandle, clone_handle);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
		
		// The clone carries its own handle, so it must be released separately from this iterator.
		return new PDFBookmarkIterator(document, clone_handle);
	}

	/**
	 * Release current bookmark instance. After released, the object can not be used any more.
	 * @throws PDFException
	 */
	public void release() throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		int errCode = Na_release(bookmarkHandle);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
		
		// The handle is zeroed only after the native release succeeds; if that release fails, the
		// iterator stays usable and release() can be retried.
		this.bookmarkHandle = 0;
	}

	/**
	 * Update changes made to the bookmark.
	 * @return If the bookmark does not need changes, return false, and won't throw exceptions, else return true.
	 * @throws PDFException
	 */
	public boolean update()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		int errCode = Na_update(bookmarkHandle);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		// Result -14 means there was nothing to update and is reported as false, not as an
		// exception.
		return errCode == -14 ? false : true;
	}

	/**
	 * Insert a bookmark at a given position.
	 * @param pos A bookmark position object.
	 * @param pos_type The insert position type.
	 * @return true if insert successfully, else false.
	 * @throws PDFException
	 */
	public boolean insertAtPos(BookmarkPos pos, int pos_type)  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		if( pos == null || pos.getHandle() == 0 ){
			throw new PDFException(-9);
		}
		
		// pos_type is handed to native code as is; only pos itself is checked here.
		int errCode = Na_insertAtPos(bookmarkHandle, pos.getHandle(), pos_type);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}

	/**
	 * Get the current bookmark's position.
	 * @return The bookmark's position object.
	 * @throws PDFException
	 */
	public BookmarkPos getPos()  throws PDFException{
		if( bookmarkHandle == 0 ){
			throw new PDFException(9999);
		}
		
		Long nativehandle = new Long(0);
		int errCode = Na_getPos(bookmarkHandle, nativehandle);
		if( errCode != 0 ){
			throw new PDFException(errCode);
		}
		
		// Every non-zero code has already thrown above, so at this point errCode is 0 and the
		// result is always a new position.
		if( errCode == -14 ) return null;
		
		return new BookmarkPos(nativehandle);
	}
	
	/**
	 * Plain value holder passed to the native layer, which reads these fields on set and insert
	 * and fills them on get.
	 */
	public static class BookmarkData {
		public static final int STATUS_NORMAL = 0;            /**< Normal style. */
		public static final int STATUS_BOLD = 1;              /**< Bold style. */
		public static final int STATUS_ITALIC = 2;            /**< Italic style. */
		/**
		 * The status values are distinct bits, so they can be combined, for example STATUS_BOLD |
		 * STATUS_ITALIC | STATUS_EXPANDED gives 7.
		 */
		public static final int STATUS_EXPANDED = 4;          /**< Expanded. */
		
		public String title = null;
		public int color = 0;
		public int status = STATUS_NORMAL;
	}
	
	protected native int Na_moveToRoot(long bookmark);
	protected native int Na_moveToFirstChild(long bookmark);
	protected native int Na_moveToNextSibling(long bookmark);
	protected native int Na_moveToParent(long bookmark);
	protected native int Na_moveToPrevSibling(long bookmark);
	protected native int Na_moveToPos(long bookmark, long pos);
	
	protected native int Na_isRoot(long bookmark, Boolean isroot);
	protected native int Na_isLastChild(long bookmark, Boolean islastchild);
	protected native int Na_isFirstChild(long bookmark, Boolean isfirstchild);
	protected native int Na_hasChild(long bookmark, Boolean ischild);
	
	protected native int Na_countActions(long bookmark, Integer count);
	protected native int Na_getAction(long bookmark, int index, Long action_handle);
	
	protected native int Na_getBookmarkData(long bookmark, BookmarkData data);
	protected native int Na_setBookmarkData(long bookmark, BookmarkData data);
	
	protected native int Na_insert(long bookmark, int pos, BookmarkData data);
	protected native int Na_remove(long bookmark);
	
	protected native int Na_setAction(long bookmark, int index, long action_handle);
	protected native int Na_insertAction(long bookmark, int index, long action_handle);
	protected native int Na_removeAction(long bookmark, int index);
	protected native int Na_removeAllActions(long bookmark);
	
	protected native int Na_cloneBookmark(long bookmark, Long clone_handle);
	
	protected native int Na_release(long bookmark);
	protected native int Na_update(long bookmark);
	
	protected native int Na_insertAtPos(long bookmark, long pos, int pos_type);
	protected native int Na_getPos(long bookmark, Long pos_handle);
}
