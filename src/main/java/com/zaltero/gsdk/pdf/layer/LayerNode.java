package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Each layer node represents a membership of optional content groups.
 * 
 **/
public class LayerNode {
	/**
	 * isRoot is passed to Na_clear, so the native side can treat the tree root differently.
	 */
	private long    handle = 0;
	private boolean isRoot = false;

	/**
	 * Constructor.LayerNode can be returned by {@link LayerNode#getChildren(int)}.
	 * 
	 * @param handle
	 *            The layer node handle.
	 * @param isRoot
	 *            <b>true</b> indicates that the node is layer tree root node.
	 * 
	 *            This method should not be called by user.
	 * 
	 **/
	private LayerNode(long handle, boolean isRoot) {
		// Children are always built with isRoot false by getChildren; only callers outside this
		// class create roots.
		this.handle = handle;
		this.isRoot = isRoot;
	}

	/**
	 * @return The layer node handle.
	 */
	public long getHandle() {
		return handle;
	}

	/**
	 * @return The text string representing the name of the layer node.
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.
	 */
	public String getName() throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);
		// No error code is checked here; whatever the native call returns, null included, goes to
		// the caller.
		return (Na_getName(handle));
	}

	/**
	 * @return The {@link Layer} reference instance. If it has no this instance, return <b>null</b>.
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *             <li>9999 : means that the object is not initialized properly.</li>
	 *             </ul>
	 */
	public Layer getLayer() throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);
		// Shadows the field; the field is used explicitly as this.handle below.
		Long handle = new Long(0);

		Na_getLayer(this.handle, handle);

		// A zero layer handle means the node has no layer, such as a pure grouping node, and
		// yields null.
		if (0 == handle)
			return null;
		else {
			Layer layer = null;
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = { Long.TYPE };
			try {
				// Layer's constructor is private, so reflection is the only way to build one from
				// here.
				Constructor<Layer> constructor = Layer.class.getDeclaredConstructor(paramTypes);
				constructor.setAccessible(true);

				try {
					// Reflection failures are printed and swallowed, so the method can return null
					// even when a layer handle exists.
					layer = constructor.newInstance(new Object[] { handle });
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// Accessibility is reset only after a successful lookup; it stays on the local
				// Constructor instance only.
				constructor.setAccessible(false);
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return layer;
		}
	}

	/**
	 * @return The number of children of the layer node.
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *             <li>9999 : means that the object is not initialized properly.</li>
	 *             </ul>
	 */
	public int countChildren() throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);
		// Returned as is; the native call reports no error code, so a failure reads as the initial
		// value.
		Integer count = new Integer(0);
		Na_countChildren(handle, count);
		return count;
	}

	/**
	 * @param index
	 *            The zero based index of the child to be retrieved.
	 * @return The specified layer node;if has no any child, return <b>null</b>.
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *             <li>9999 : means that the object is not initialized properly.</li>
	 *             <li>-9 : means that the input parameter is invalid.</li>
	 *             </ul>
	 */
	public LayerNode getChildren(int index) throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);

		// Only negative indexes are rejected here; indexes past the end are left to the native
		// call.
		if (index < 0) {
			throw new PDFException(-9);
		}

		Long nodeHandle = new Long(0);
		int errcode = Na_getChildren(handle, index, nodeHandle);
		// -14 from native means no such child, and returns null instead of throwing.
		if (-14 == errcode) {
			return null;
		} else if (0 == errcode || -14 == errcode) {
			return new LayerNode(nodeHandle, false);
		} else {
			throw new PDFException(errcode);
		}

	}

	/**
	 * Clear the layer.
	 * 
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.
	 */
	public void clear() throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);

		// The handle is zeroed only after native success, so any later call on this node throws
		// 9999.
		int errcode = Na_clear(handle, isRoot);
		if (errcode != 0) {
			throw new PDFException(errcode);
		}
		handle = 0;
	}

	private native String Na_getName(long handle);

	private native void Na_countChildren(long handle, Integer count);

	/* output of handle maybe be 0 */
	private native int Na_getChildren(long handle, int index, Long childHandle);

	private native void Na_getLayer(long handle, Long layerHandle);

	private native int Na_clear(long handle, boolean isRoot);
}
