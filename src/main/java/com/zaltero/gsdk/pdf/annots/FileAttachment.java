package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

import java.lang.reflect.Constructor;

/**
 * <p><CN> FileAttachment类。</p>
 * <p><EN> The FileAttachment class.</p>
 */
public class FileAttachment extends Markup {

	/**
	 * <p><CN> Graph 表示一个记录批注的图形图标.</p>
	 * <p><EN> Graph: represents a record annotation graphics chart.</p>
	 */
	public static final String ICONNAME_GRAPH = "Graph";

	/**
	 * <p><CN> PaperClip: 表示一个回形针图标.</p>
	 * <p><EN> PaperClip: represents a paper clip icon.</p>
	 */
	public static final String ICONNAME_PAPERCLIP = "PaperClip";

	/**
	 * <p><CN> PushPin: 表示一个图钉图标.</p>
	 * <p><EN> PushPin:  represents a thumbtack icon.</p>
	 */
	public static final String ICONNAME_PUSHPIN = "PushPin";

	/**
	 * <p><CN> Tag: 表示一个标签图标.</p>
	 * <p><EN> Tag: represents a tab icon.</p>
	 */
	public static final String ICONNAME_TAG = "Tag";

	protected FileAttachment(long nativeHandleValue) {
		super(nativeHandleValue);
	}

	/**
	 * <p><CN> 设置文件附件的图标名称。</p>
	 * <p><EN> Sets the icon name of file attachment.</p>
	 * 
	 * @param iconName 
	 * 				<p><CN> 文件附件图标名称。</p>
	 * 				<p><EN> The icon name of the file attachment.</p>
	 */
	public void setIconName(String iconName) throws PDFException {
		// A zero handle means this wrapper is not bound to a native annotation, so it fails with
		// 9999 before any native call is made.
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		// Only the four ICONNAME_ constants pass, compared case-sensitively; null and every other
		// name fail with -9 before reaching native code.
		if (!ICONNAME_GRAPH.equals(iconName) && !ICONNAME_PAPERCLIP.equals(iconName) && !ICONNAME_PUSHPIN.equals(iconName)
				&& !ICONNAME_TAG.equals(iconName)) {
			throw new PDFException(-9);
		}

		int nRet = Na_setIconName(mAnnotHandle, iconName);

		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取文件附件的图形图标名称。</p>
	 * <p><EN> Gets the icon name of file attachment.</p>
	 */
	public String getIconName() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		// The native call reports its status through this boxed Integer rather than through its
		// return value.
		Integer errcode = new Integer(0);
		String result = Na_GetIconName(mAnnotHandle, errcode);
		// A -14 status is tolerated and the native result is returned as is; any other non-zero
		// status is thrown.
		if (errcode.intValue() != 0
				&& errcode.intValue() != -14) {
			throw new PDFException(errcode);
		}

		return result;
	}

	/**
	 * <p><CN> 设置对应于 {@link FileAttachment} 表示文件附件的 {@link PDFAttachment} 对象。 </p>
	 * <p><EN> Sets a {@link PDFAttachment} object related to {@link FileAttachment}, which represents a file	attachment..</p>
	 * 
	 * @param attachment
	 *            <p><CN> 表示指定文件附件的 {@link PDFAttachment} 对象。</p>
	 * 			  <p><EN> represents {@link PDFAttachment} for a designated attachment annotation.</p>
	 */
	public void setAttachment(PDFAttachment attachment) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		// A PDFAttachment whose handle is zero is rejected like null, so native code never
		// receives a zero attachment handle.
		if (attachment == null || attachment.getHandle() == 0) {
			throw new PDFException(-9);
		}

		int nRet = Na_setAttachment(mAnnotHandle, attachment.getHandle());
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取对应于 {@link FileAttachment} 表示文件附件的 {@link PDFAttachment} 对象。 </p>
	 * <p><EN> Gets {@link PDFAttachment} object related to {@link FileAttachment}, which represents a file	attachment.</p>
	 * 
	 * @return
	 *       	<p><CN> 表示指定文件附件的 {@link PDFAttachment} 对象。</p>
	 * 			<p><EN> A {@link PDFAttachment} object represents a file attachment.</p>
	 */
	public PDFAttachment getAttachment() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		// The native call receives the handle slot in this boxed Long, and its value is what gets
		// wrapped below.
		Long longobj = new Long(0);
		int nRet = Na_getAttachment(mAnnotHandle, longobj);
		if (nRet != 0 && nRet != -14) {
			throw new PDFException(nRet);
		}
		// -14 means no attachment is linked, so callers get null instead of an exception.
		if (nRet == -14)
			return null;
		PDFAttachment attachment = null;
		// If reflection fails, the stack trace is printed and null is returned, so null does not
		// always mean no attachment.
		try {
			attachment = createAttachment(longobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return attachment;
	}

	/**
	 * Reflection is used here because the PDFAttachment(long) constructor is not public to this
	 * package.
	 */
	private PDFAttachment createAttachment(long handle) throws Exception {
			final Constructor<PDFAttachment> constructor = PDFAttachment.class.getDeclaredConstructor(long.class);
			constructor.setAccessible(true);
	        final PDFAttachment result = constructor.newInstance(Long.valueOf(handle));
	        // Accessibility is switched back off once the instance is built; if newInstance
	        // throws, this line is never reached.
	        constructor.setAccessible(false);
	        return result;
	}
	
	/**
	 * <p><CN> 重新生成注释外观。</p>
	 * <p><EN> Generates the appearance of an annotation.</p>
	 */
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		int nRet = Na_resetAppearance(mAnnotHandle);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	protected native int Na_getAttachment(long annot, Long attachment);

	protected native int Na_setAttachment(long annot, long attachment);

}
