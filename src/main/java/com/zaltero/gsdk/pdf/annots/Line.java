package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/**
 * <p><CN> Line 类。</p>
 * <p><EN> The Line class.</p>
 */
public class Line extends Markup {
	protected Line(long annotHandle) {
		super(annotHandle);
	}

	/**
	 * <p><CN> 获取Line注释的起始点的行尾样式字符串。</p>
	 * <p><EN> Gets the line-end style string at the starting point of Line annotation.</p>
	 * 
	 * @return <p><CN> 包含两个元素的字符串数组，分别代表起始点和结束点的行尾样式，类型字符串。返回null代表获取失败，即该Line注释是无效的。</p>
	 * 		   <p><EN> The string array which includes two elements. The two elements are the line-end style string at the starting and ending points.</p>
	 */
	public String[] getLineEndingStyles() throws PDFException {
		// A zero handle means the wrapper has no native annotation, so 9999 is thrown before any
		// native call.
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		Integer errcode = new Integer(0);
		String[] returnvalue = Na_getLineEndingStyles(mAnnotHandle, errcode);
		if (errcode.intValue() != 0
				&& errcode.intValue() != -14) {
			// Only statuses other than 0 and -14 are thrown; -14 is handled below.
			throw new PDFException(errcode);
		}

		// -14 means no styles are stored; callers get null, not a partly filled array.
		if (errcode.intValue() == -14) {
			returnvalue = null;
		}
		return returnvalue;
	}

	/**
	 * <p><CN> 为Line注释的起始点设置行尾结束样式字符串。</p>
	 * <p><EN> Sets the line-end style string at the starting point of Line annotation.</p>
	 * 
	 * @param start 
	 * 				<p><CN> 起始点的行尾的类型,不能为null并且长度也不能为0,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 				<p><EN> The type of line-end at the starting point. If it is null or length equals to 0, {@link Constants#e_ErrParam} will be thrown.</p>
	 *        
	 * @param end 
	 * 				<p><CN> 结束点的行尾的类型,不能为null并且长度也不能为0,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 				<p><EN> The type of line-end at the end point. If it is null or length equals to 0, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void setLineEndingStyle(String start, String end) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Whitespace-only names are rejected like null or empty ones, because trim() runs before
		// the length check.
		if (start == null || start.trim().length() == 0 || end == null
				|| end.trim().length() == 0) {
			throw new PDFException(-9);
		}

		int nRet = Na_setLineEndingStyles(mAnnotHandle, start, end);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> Gets the PDF coordinates of Line annotation.</p>
	 * <p><EN> Gets the PDF coordinates of line annotation.</p>
	 * 
	 * @return <p><CN> 包含两个元素的PDF坐标点数组,分别代表每个点开始和结束位置的行的坐标。 返回null表示失败，即该Line注释无效。</p>
	 * 		   <p><EN> The PDF coordinate array which includes two elements. The two elements are the starting and ending coordinates of the line annotation. Returns null if this is not a valid Line annotation.</p>
	 */
	public PointF[] getLinePosition() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Both points start at (0, 0) and native code writes the coordinates into them in place.
		PointF startPoint = new PointF(0, 0);
		PointF endPoint = new PointF(0, 0);
		int nRet = Na_getLinePosition(mAnnotHandle, startPoint, endPoint);
		if (nRet != 0 && nRet != -14) {
			throw new PDFException(nRet);
		}
		// -14 means the annotation has no line position, so null is returned instead of two (0, 0)
		// points.
		if (nRet == -14) {
			return null;
		}

		// Index 0 holds the start point and index 1 the end point, matching the order of
		// setLinePosition's arguments.
		PointF[] result = { startPoint, endPoint };
		return result;
	}

	/**
	 * <p><CN> Sets the PDF coorinates of Line annotation.</p>
	 * <p><EN> Sets the PDF coordinates of Line annotation.</p>
	 * 
	 * @param startPoint 
	 * 			<p><CN> Line注释的起始点的PDF坐标。若为null则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			<p><EN> The PDF coordinates of starting point for Line annotation. If it is null, {@link Constants#e_ErrParam} will be thrown.</p>
	 *        	 
	 *        
	 * @param endPoint 
	 * 			<p><CN> Line注释的结束点的PDF坐标。若为null则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			<p><EN> The PDF coordinates of ending point for Line annotation. If it is null, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void setLinePosition(PointF startPoint, PointF endPoint) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}

		if (startPoint == null || endPoint == null) {
			throw new PDFException(-9);
		}

		int nRet = Na_setLinePosition(mAnnotHandle, startPoint, endPoint);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取引导线的长度。</p>
	 * <p><EN> Gets the leader line length.</p>
	 * 
	 * @return <p><CN> 引导线的长度。</p>
	 * 		   <p><EN> The leader line length.</p>
	 */
	public float getLeaderLineLength() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Float returnvalue = new Float(0.0f);
		int nRet = Na_getLeaderLineLength(mAnnotHandle, returnvalue);
		// On -14 the initial 0.0 is returned, so an unset leader line length reads the same as a
		// length of 0.
		if (nRet == 0 || nRet == -14) {
			return returnvalue;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 为Line注释设置引导线的长度。</p>
	 * <p><EN> Sets length of leader lines of Line annotation.</p>
	 * 
	 * @param length
	 *            <p><CN> 引导线的长度。</p>
	 * 			  <p><EN> The leader line length.</p>
	 */
	public void setLeaderLineLength(float length) throws PDFException {
		// No range check is applied here, unlike extension and offset, so negative lengths reach
		// native code.
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}

		int nRet = Na_setLeaderLineLength(mAnnotHandle, length);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}

	}

	/**
	 * <p><CN> 获取每个Line注释的引导线端点从连接线偏移的距离。</p>
	 * <p><EN> Gets the offset length of end points for each leader line of Line annotations away from the connecting lines.</p>
	 * 
	 * @return <p><CN> 引导线延长线终端点从连接线偏移的距离。</p>
	 * 		   <p><EN> The leader line extension end point offset length.</p>
	 */
	public float getLeaderLineExtension() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		Float returnvalue = new Float(0.0f);
		int nRet = Na_getLeaderLineExtension(mAnnotHandle, returnvalue);
		// On -14 the result is 0.0, the same value as an explicit extension of zero.
		if (nRet == 0 || nRet == -14) {
			return returnvalue;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 为每个Line注释的引导线设置端点从连接线偏移的距离。</p>
	 * <p><EN> Sets the offset length of end points for each leader line of Line annotations away from the connecting lines.</p>
	 * 
	 * @param length
	 *            <p><CN> 引导线延长线终端点从连接线偏移的距离,大于等于0,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			  <p><EN> The leader line extension end point offset length. It should be greater than or equal to 0. Otherwise, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void setLeaderLineExtension(float length) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Negative extensions are rejected with -9; zero is allowed.
		if (length < 0) {
			throw new PDFException(-9);
		}

		int nRet = Na_setLeaderLineExtension(mAnnotHandle, length);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取每个Line注释的引导线端点从连接线偏移的距离。</p>
	 * <p><EN> Gets the offset length of end points of each leader line of Line annotation away from the connecting lines.</p>
	 * 
	 * @return <p><CN> 引导线的引导线端点从连接线起始点偏移的距离。</p>
	 * 		   <p><EN> The leader line offset length of end points from the start point of the connecting lines.</p>
	 */
	public float getLeaderLineOffset() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		Float returnvalue = new Float(0.0f);
		int nRet = Na_getLeaderLineOffset(mAnnotHandle, returnvalue);
		// On -14 the result is 0.0, the same value as an explicit offset of zero.
		if (nRet == 0 || nRet == -14) {
			return returnvalue;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 为每个Line注释的引导线设置端点从连接线偏移的距离。</p>
	 * <p><EN> Sets the offset length of end points of each leader line of Line annotation away from the connecting lines.</p>
	 * 
	 * @param offset
	 *            <p><CN> 引导线的引导线端点从连接线起始点偏移的距离,该值大于等于0,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			  <p><EN> The leader line offset length of end points from the start point of the connecting lines. It should be greater than or equal to 0. Otherwise, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void setLeaderLineOffset(float offset) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Negative offsets are rejected with -9; zero is allowed.
		if (offset < 0) {
			throw new PDFException(-9);
		}

		int nRet = Na_setLeaderLineOffset(mAnnotHandle, offset);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取该Line注释是否有标题。</p>
	 * <p><EN> Checks whether Line annotation has a caption.</p>
	 * 
	 * @return <p><CN> 是则返回true,否则返回false。</p>
	 * 		   <p><EN> Returns true if there is a caption, else returns false.</p>
	 */
	public boolean hasCaptionContents() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		Boolean returnvalue = new Boolean(false);
		int nRet = Na_hasCaptionContents(mAnnotHandle, returnvalue);
		// On -14 the initial false is returned, so a missing entry reads the same as no caption.
		if (nRet == 0 || nRet == -14) {
			return returnvalue;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 设置Line注释的文本标题的可见性。Line注释显示不显示标题取决于Line注释的Cap属性。</p>
	 * <p><EN> Sets the caption visibility of Line annotation. Whether the line annotation shows caption or not depends on the Cap property of the Line annotation.</p>
	 * 
	 * @param bVisibly 
	 * 			<p><CN> True表示文本标题可见，false表示文本标题不可见。</p>
	 *          <p><EN> True means the text caption is visible, and false means the text caption is invisible.</p>
	 */
	public void setCaptionVisibility(boolean bVisibly) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}

		int nRet = Na_setCaptionVisibility(mAnnotHandle, bVisibly);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取Line注释上标题的位置类型。</p>
	 * <p><EN> Gets the type of caption position on Line annotation.</p>
	 * 
	 * @return <p><CN> Caption类型,可取值如下: </p>
	 *         <p><EN> Caption type. Values could be: </p>
	 *         <ul>
	 * 			<li>Inline ：表示Caption位于Line注释上。</li>
	 * 			<li>Top ： 表示Caption位于Line注释的顶部。</li>
	 * 		   </ul>
	 */
	public String getCaptionPosition() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		Integer errcode = new Integer(0);
		String returnvalue = Na_getCaptionPosition(mAnnotHandle, errcode);
		// -14 is tolerated and the native string is returned unchanged, which may be null.
		if (errcode.intValue() != 0
				&& errcode.intValue() != -14) {
			throw new PDFException(errcode);
		}

		return returnvalue;
	}

	/**
	 * <p><CN> 设置Line注释上标题的位置类型。</p>
	 * <p><EN> Sets the type of caption position on Line annotation.</p>
	 * 
	 * @param position 
	 * 			<p><CN> Caption的类型，可取值如下：</p>
	 * 			<p><EN> The type of caption. Values could be: </p>
	 *      	<ul>
	 * 				<li>Inline： 表示Caption位于Line注释上。</li>
	 * 				<li>Top    ： 表示Caption位于Line注释的顶部。</li>
	 * 			</ul>
	 * 				<p><CN> 如果不是以上的任一种，则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 				<p><EN> If it is none of the value above, {@link Constants#e_ErrParam} will be thrown.</p>
	 */

	public void setCaptionPosition(String position) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Only the exact, case-sensitive strings "Inline" and "Top" are accepted; null also fails
		// with -9.
		if (!"Inline".equals(position)
				&& !"Top".equals(position)) {
			throw new PDFException(-9);
		}
		int nRet = Na_setCaptionPosition(mAnnotHandle, position);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取Lint注释的Cap在CP属性指定的编码系统中的组件偏移量。</p>
	 * <p><EN> Gets the  component offset of Line annotation's Cap in the encoding system designated by the CP property.</p>
	 * 
	 * @return <p><CN> 由两个元素组成的浮点数组，分别表示Cap距离线中心的水平和垂直的偏移量值。</p>
	 * 		   <p><EN> The float array which includes two elements, which are the values of horizontal and vertical offset of Cap away from the center line.</p>
	 */
	public float[] getCaptionOffset() throws PDFException{
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Unlike the other getters, the status starts at -1 and -14 is not tolerated, so any
		// non-zero status is thrown.
		Integer errcode = new Integer(-1);
		float[] offset = Na_getCaptionOffset(mAnnotHandle, errcode);
		if (errcode.intValue() != 0) {
			throw new PDFException(errcode);
		}
		return offset;
	}
	
	/**
	 * <p><CN> 设置Line注释的Cap在CP属性指定的编码系统中的组件偏移量。</p>
	 * <p><EN> Sets the  component offset of Line annotation's Cap in the encoding system designated by the CP property.</p>
	 * 
	 * @param offsetX 
	 * 			<p><CN> Cap距离线中心的水平偏移量。</p>
	 * 			<p><EN> The horizontal offset of Cap away from the center line.</p>
	 * 
	 * @param offsetY 
	 * 			<p><CN> Cap距离线中心的垂直偏移量的值。</p>
	 * 			<p><EN> The vertical offset of Cap away from the center line.</p>
	 */

	public void setCaptionOffset(float offsetX, float offsetY) throws PDFException{
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		int nRet = Na_setCaptionOffset(mAnnotHandle, offsetX, offsetY);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}
	
	/**
	 * <p><CN> 重新生成Line注释的外观。</p>
	 * <p><EN> Generates the appearance of Line annotation.</p>
	 */
	public void resetAppearance() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}

		int nRet = Na_resetAppearance(mAnnotHandle);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	protected native float[] Na_getCaptionOffset(long annot, Integer errcode);
	
	protected native String Na_getCaptionPosition(long annot, Integer errcode);

	protected native int Na_getLeaderLineExtension(long annot, Float returnvalue);

	protected native int Na_getLeaderLineLength(long annot, Float returnvalue);

	protected native int Na_getLeaderLineOffset(long annot, Float returnvalue);

	protected native int Na_getLinePosition(long annot, PointF startPoint, PointF endPoint);

	protected native int Na_hasCaptionContents(long annot, Boolean returnvalue);

	protected native int Na_setCaptionOffset(long annot, float offsetX, float offsetY);

	protected native int Na_setCaptionPosition(long annot, String position);

	protected native int Na_setCaptionVisibility(long annot, boolean bVisibly);

	protected native int Na_setLeaderLineExtension(long annot, float length);

	protected native int Na_setLeaderLineLength(long annot, float length);

	protected native int Na_setLeaderLineOffset(long annot, float offset);

	protected native int Na_setLinePosition(long annot, PointF startPoint, PointF endPoint);
}
