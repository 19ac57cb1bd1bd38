package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;

/**
 * <p><CN> FreeText 类。 </p>
 * <p><EN> The FreeText class.</p>
 */
public class FreeText extends Markup {
	protected FreeText(long annotHandle) {
		super(annotHandle);
	}

	/**
	 * <p><CN> 获取 FreeText 的填充颜色。</p>
	 * <p><EN> Gets the filling color of FreeText.</p>
	 * 
	 * @return <p><CN> 一个长整数，表示FreeText的填充颜色。</p>
	 * 		   <p><EN> A long integer representing the filling color of FreeText.</p>
	 */
	public long getFillColor() throws PDFException {
		// A zero handle means the wrapper has no native annotation, so 9999 is thrown before
		// calling native code.
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Long returnvalue = new Long(0);
		// The boolean argument true selects the fill color, matching the setColor call in
		// setFillColor.
		int nRet = Na_getColor(mAnnotHandle, true, returnvalue);
		// On -14 the initial 0 is returned, so an unset fill color cannot be told apart from a
		// color of 0.
		if (nRet == 0 || nRet == -14) {
			return returnvalue;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取 FreeText 的对齐类型。</p>
	 * <p><EN> Gets the alignment type of FreeText.</p>
	 * 
	 * @return <p><CN> 对齐类型，可取值及意义如下：</p>
	 * 		   <p><EN> The alignment type. The value and its meaning are as follows:</p>
	 *         <ul>
	 * 			<li>{@link Constants#e_AlignmentLeft}</li>
	 * 			<li>{@link Constants#e_AlignmentCenter}</li>
	 * 			<li>{@link Constants#e_AlignmentRight}</li>
	 * 	       </ul>
	 * 		   <p><CN> 未设置对齐类型时返回-1。</p>
	 * 		   <p><EN> Returns -1 if no alignment is set.</p>
	 */
	public int getAlignment() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Integer returnvalue = new Integer(0);
		int nRet = Na_getAlignment(mAnnotHandle, returnvalue);
		if (nRet == 0 || nRet == -14) {
			// -14 means no alignment is stored and becomes -1, which lies outside the 0 to 2 range
			// that setAlignment accepts.
			if (nRet == -14)
				returnvalue = -1;
			return returnvalue;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取该FreeText注释的直线Callout样式的3个PDF坐标点。</p>
	 * <p><EN> Gets the 3 PDF coordinates of Callout line style of this FreeText annotation.</p>
	 * 
	 * @return <p><CN> 长度为3的PDF坐标点数组。如果是无效的 FreeText 注释，则将返回null。</p>
	 * 		   <p><EN> An array of PDF coordinates with 3 points. Returns null if it is not a valid FreeText annotation.</p>
	 */
	public PointF[] getCalloutLinePoints() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// The native call reports its status through this Integer, separately from the returned
		// array.
		Integer errcode = new Integer(0);
		PointF[] returnValue = Na_getCalloutLinePoints(mAnnotHandle, errcode);
		// On -14 the native array is passed through unchanged, unlike getInnerRectMargin, which
		// maps -14 to null.
		if (errcode.intValue() == 0
				|| errcode.intValue() == -14) {
			return returnValue;
		} else {
			throw new PDFException(errcode);
		}
	}

	/**
	 * <p><CN> 获取FreeText注释使用的内嵌矩形.</p>
	 * <p><EN> Gets the inner rectangle of FreeText annotation.</p>
	 * 
	 * @return <p><CN> 一个PDF坐标矩形内的4个边距数组。返回的一个数组。如果是无效的 FreeText 注释，则将返回null。</p>
	 * 		   <p><EN> A float array which includes 4 margin values of the inner PDF coordinate rectangle.</p>
	 */
	public float[] getInnerRectMargin() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		// Native code fills this four-element array in place with the margin values.
		float[] returnvalue = new float[4];
		int nRet = Na_getInnerRectMargin(mAnnotHandle, returnvalue);
		if (nRet == 0 || nRet == -14) {
			// -14 returns null rather than a zero-filled array, so an unset margin is not read as
			// four zeros.
			if (nRet == -14)
				returnvalue = null;
			return returnvalue;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取FreeText注释的起点结束位的行尾样式字符串。</p>
	 * <p><EN> Gets the line-end style string at the medial position of FreeText annotation.</p>
	 * 
	 * @return <p><CN> 包含两个元素的字符串数组，表示该字符串的起始点的类型为 String。如果是无效的 FreeText 注释，则将返回null。</p>
	 * 		   <p><EN> A string array which includes two elements, which represents the type of starting point of the string. The type is String. Returns null if it is not a valid FreeText annotation.</p>
	 */
	public String[] getLineEndingStyles() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Integer errcode = new Integer(0);
		String[] returnvalue = Na_getLineEndingStyles(mAnnotHandle, errcode);
		if (errcode.intValue() != 0
				&& errcode.intValue() != -14) {
			throw new PDFException(errcode);
		}
		// -14 is turned into null so that callers can tell no styles apart from an empty result.
		if (errcode.intValue() == -14) {
			returnvalue = null;
		}
		return returnvalue;
	}

	/**
	 * <p><CN> 为FreeText注释的起始点设置行尾结束样式字符串。</p>
	 * <p><EN> Sets the line-end style string at the starting point of FreeText annotation.</p>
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
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// Strings made only of whitespace are rejected the same way as null or empty ones, because
		// trim() is applied before the length check.
		if (start == null || start.trim().length() == 0
				|| end == null || end.trim().length() == 0) {
			throw new PDFException(-9);
		}

		int nRet = Na_setLineEndingStyles(mAnnotHandle, start, end);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取FreeText注释的默认外观字符串，称为DA。</p>
	 * <p><EN> Gets default appearance string, named DA, of FreeText annotation.</p>
	 * 
	 * @return <p><CN> {@link DefaultAppearance}对象表示默认外观（DA）。</p>
	 * 		   <p><EN> A {@link DefaultAppearance} instance.</p>
	 */
	public DefaultAppearance getDefaultAppearance() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// Native code fills this new object in place; on -14 it is dropped and null is returned.
		DefaultAppearance DAObj = new DefaultAppearance();
		int nRet = Na_getDefaultAppearance(mAnnotHandle, DAObj);
		if (nRet == 0 || nRet == -14) {
			if (nRet == -14) {
				DAObj = null;
			}
			return DAObj;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 为FreeText注释设置默认外观，称为DA。</p>
	 * <p><EN> Sets default appearance , named DA, string for FreeText annotation.</p>
	 * 
	 * @param defaultAppearance
	 * 			<p><CN> DefaultAppearance对象表示默认外观,不能为null,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			<p><EN> The default appearance string of the annotation. If it is null, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void setDefaultAppearance(DefaultAppearance defaultAppearance) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		if (defaultAppearance == null) {
			throw new PDFException(-9);
		}
		int nRet = Na_setDefaultAppearance(mAnnotHandle, defaultAppearance);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 设置FreeText注释的填充颜色。</p>
	 * <p><EN> Sets the filling color of FreeText annotation.</p>
	 * 
	 * @param color 
	 * 				<p><CN>表示FreeText注释的背景颜色,该值不能小于0,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 				<p><EN> The filling color of FreeText annotation. It should not be lower than 0. Otherwise, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void setFillColor(long color) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// Negative values are rejected, so colors must be non-negative longs; the upper bound is
		// left to native code.
		if (color < 0) {
			throw new PDFException(-9);
		}
		int nRet = Na_setColor(mAnnotHandle, true, color);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 为FreeText注释设置对齐类型。</p>
	 * <p><EN> Sets the alignment type of FreeText annotation.</p>
	 * 
	 * @param alignment 
	 * 				<p><CN> FreeText注释的对齐类型。可取值如下：</p>
	 * 				<p><EN> Alignment type of FreeText annotation. Value could be:</p>
	 *         		<ul>
	 * 					<li>{@link Constants#e_AlignmentLeft}</li>
	 * 					<li>{@link Constants#e_AlignmentCenter}</li>
	 * 					<li>{@link Constants#e_AlignmentRight}</li>
	 * 	          	</ul>
	 * 				<p><CN> 如果不是以上的任一种，则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 				<p><EN> If it is none of the value above, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void setAlignment(int alignment) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// Only 0, 1 and 2 are accepted; -1 from getAlignment cannot be passed back to clear the
		// alignment.
		if (alignment < 0 || alignment > 2) {
			throw new PDFException(-9);
		}

		int nRet = Na_setAlignment(mAnnotHandle, alignment);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 设置FreeText注释的Callout线点（如果有）。</p>
	 * <p><EN> Sets the Callout line point of FreeText annotation (if any).</p>
	 * 
	 * @param callout1 
	 * 			<p><CN> Callout线的第一个点的坐标,不能为null,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			<p><EN> Coordinates of the first line point of Callout. If it is null, {@link Constants#e_ErrParam} will be thrown.</p> 
	 * 		  
	 * @param callout2 
	 * 			<p><CN> Callout线的第二个点的坐标,不能为null,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			<p><EN> Coordinates of the second line point of Callout. If it is null, {@link Constants#e_ErrParam} will be thrown.</p>
	 *        
	 * @param callout3 
	 * 			<p><CN> Callout线的第三个点的PDF坐标位置,不能为null，否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			<p><EN> Coordinates of the third line point of Callout. If it is null, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void setCalloutLinePoints(PointF callout1, PointF callout2, PointF callout3) throws PDFException {
		// Here the null-point check runs before the handle check, so a null point on an unbound
		// wrapper fails with -9 and not 9999.
		if (callout1 == null || callout2 == null || callout3 == null) {
			throw new PDFException(-9);
		}
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		int nRet = Na_setCalloutLinePoints(mAnnotHandle, callout1, callout2, callout3);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 为FreeText注释设置内嵌矩形的四个值边距。</p>
	 * <p><EN> Sets the 4 margin values of the inner rectangle of FreeText annotation.</p>
	 * 
	 * @param margin
	 * 			<p><CN> 浮点数组表示边距的数量。不能为null并且长度也不能为0,数目必须为4,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			<p><EN> An array of float means margin number. If it is null or length equals to 0, {@link Constants#e_ErrParam} will be thrown. Margin number should be 4.</p>
	 */
	public void setInnerRectMargin(float[] margin) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// Exactly four margins are required; a length of 3 or 5 fails with -9, as does any
		// negative margin.
		if (margin == null || margin.length != 4) {
			throw new PDFException(-9);
		}
		for (int i = 0; i < margin.length; i++) {
			if (margin[i] < 0) {
				throw new PDFException(-9);
			}
		}

		int nRet = Na_setInnerRectMargin(mAnnotHandle, margin);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 重新生成FreeText注释的外观。</p>
	 * <p><EN> Generates the appearance of FreeText annotation.</p>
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

	protected native int Na_getAlignment(long annot, Integer alignment);

	protected native PointF[] Na_getCalloutLinePoints(long annot, Integer errcode);

	protected native int Na_getDefaultAppearance(long annot, DefaultAppearance defaultAppearance);

	protected native int Na_setAlignment(long annot, int alignment);

	protected native int Na_setCalloutLinePoints(long annot, PointF cp1, PointF cp2, PointF cp3);

	protected native int Na_setDefaultAppearance(long annot, DefaultAppearance defaultAppearance);
}
