package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p><CN> Link类。</p>
 * <p><EN> The Link class.</p>
 */
public class Link extends Annot {
	/**
	 * The handle is passed to Annot unchanged; every method below checks mAnnotHandle against 0
	 * before use.
	 */
	protected Link(long annotHandle) {
		super(annotHandle);
	}

	/**
	 * <p><CN> 获取Link注释的高亮模式。</p>
	 * <p><EN> Gets the highlight mode of Link annotation.</p>
	 * 
	 * @return <p><CN> 高亮模式。可取值如下：</p>
	 *         <p><EN> The highlight mode.  Value could be: </p>
	 *         <ul>
	 * 				<li>{@link Constants#e_HighLightModeNone}     无高亮效果。</li>
	 * 				<li>{@link Constants#e_HighLightModeInvert}   反转键框的内容</li>
	 * 				<li>{@link Constants#e_HighLightModeOutline}  反转键框内容的外标记（见PDF参考手册）。</li>
	 * 				<li>{@link Constants#e_HighLightModePush}     按机关中显示内容（见PDF参考手册）。PDF 1.5。</li>
	 * 	      	    <li>{@link Constants#e_HighLightModeToggle}： 与按机关模式相同。 </li>
	 * 		   </ul>
	 */
	public int getHighlightingMode() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Integer returnvalue = new Integer(0);
		int nRet = Na_getHighLightingMode(mAnnotHandle, returnvalue);
		// On -14 the initial 0 is returned, which cannot be told apart from a stored mode 0.
		if (nRet == 0 || nRet == -14) {
			return returnvalue;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 设置Link注释的高亮模式。</p>
	 * <p><EN> Sets the highlight mode of Link annotation.</p>
	 * 
	 * @param mode 
	 * 				<p><CN> 高亮模式，该参数可取值如下。</p>
	 * 				<p><EN> Highlight mode. The value could be: </p>
	 *       		<ul>
	 * 					<li>{@link Constants#e_HighLightModeNone}     无高亮效果。</li>
	 * 					<li>{@link Constants#e_HighLightModeInvert}   反转键框的内容。</li>
	 * 					<li>{@link Constants#e_HighLightModeOutline}  反转键框内容的外标记（见PDF参考手册）。</li>
	 * 					<li>{@link Constants#e_HighLightModePush}     按机关中显示内容（见PDF参考手册）。PDF 1.5。</li>
	 * 	          	</ul>
	 * 				<p><CN> 如果参数不属于以上任何一种，将会抛出异常 {@link Constants#e_ErrParam}。</p>
	 * 				<p><EN> {@link Constants#e_ErrParam} will be thrown if it is other values.</p>
	 */
	public void setHighLightingMode(int mode) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// 0 to 4 is the mode range, but 4 is reported separately below with -16 instead of -9.
		if (mode > 4 || mode < 0) {
			throw new PDFException(-9);
		}
		// Mode 4 passes the range check yet fails with -16, so getHighlightingMode may return a
		// value this setter refuses.
		if (mode == 4) {
			throw new PDFException(-16);
		}
		int nRet = Na_setHighLightingMode(mAnnotHandle, mode);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取Link注释内的四边形QuadPoints。</p>
	 * <p><EN> Gets the QuadPointsF within Link annotation.</p>
	 * 
	 * @return <p><CN> Link注释内的四边形QuadPoints，如果该Link注释是一个无效注释，则将返回null。</p>
	 * 		   <p><EN> The QuadPoints within Link annotation. If it is an invalid Link annotation, then returns null.</p>
	 */
	public QuadpointsF[] getQuadPoints() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Integer errcode = new Integer(0);
		QuadpointsF[] returnValue = Na_getQuadPoints(mAnnotHandle, errcode);
		if (errcode.intValue() == 0
				|| errcode.intValue() == -14) {
			// -14 is turned into null so that a missing QuadPoints entry is not returned as an
			// empty array.
			if (errcode.intValue() == -14)
				returnValue = null;
			return returnValue;
		} else {
			throw new PDFException(errcode);
		}
	}

	/**
	 * <p><CN> 在Link注释内设置四边形QuadPoints。</p>
	 * <p><EN> Sets the QuadPointsF within Link annotation.</p>
	 * 
	 * @param quadpoints 
	 * 				<p><CN> 要添加到该注释的四边形QuadPoints,不能为null,否则抛出异常{@link Constants#e_ErrParam}。。</p>
	 * 				<p><EN> The QuadPointsF to be added to the annotation. If it is null, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void setQuadPoints(QuadpointsF[] quadpoints) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// An empty array is rejected like null, and each element is checked below, so native code
		// never sees a null entry.
		if (quadpoints == null || quadpoints.length == 0) {
			throw new PDFException(-9);
		}
		for(int i = 0; i < quadpoints.length; i++){
			if(quadpoints[i] == null){
				throw new PDFException(-9);
			}
		}
		int nRet = Na_setQuadPoints(mAnnotHandle, quadpoints);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 获取被动作关联事件的数量。</p>
	 * <p><EN> Gets the number of action that is associated with the action.</p>
	 * 
	 * @param type 
	 * 				<p><CN> 事件的类型，该参数可取值如下。</p>
	 * 				<p><EN> Event type. The value could be: </p>
	 *        		<ul>
	 * 					<li>{@link Constants#e_ActionTypeUnknown}</li>
	 * 	        	    <li>{@link Constants#e_ActionTypeGoto}</li>
	 * 					<li>{@link Constants#e_ActionTypeLaunch}</li>
	 * 	            </ul>
	 *              <p><CN> 如果type不在上面的范围，则会抛出异常{@link Constants#e_ErrParam}。</p>
	 *              <p><EN> If it is beyond the value above, {@link Constants#e_ErrParam} will be thrown.</p> 
	 */
	public int countActions(int type) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// The type must lie in 0 to 9; -14 is not tolerated here, so any non-zero status is
		// thrown.
		if (type < 0 || 9 < type){
			throw new PDFException(-9);
		}
		Integer count = new Integer(0);
		int nRet = Na_countActions(mAnnotHandle, type, count);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
		return count;
	}

	/**
	 * <p><CN> 获取指定的动作。</p>
	 * <p><EN> Gets the specified action.</p>
	 * 
	 * @param type 
	 * 			<p><CN> 事件的类型，该参数可取值如下。</p>
	 * 			<p><EN> Event type. The value could be: </p>
	 *      	<ul>
	 * 				<li>{@link Constants#e_ActionTypeUnknown}</li>
	 * 				<li>{@link Constants#e_ActionTypeGoto}</li>
	 * 				<li>{@link Constants#e_ActionTypeLaunch}</li>
	 * 	        </ul>
	 * 			<p><CN> 如果type不在上面的范围,则会抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			<p><EN> If it is beyond the value above, {@link Constants#e_ErrParam} will be thrown.</p> 
	 * 
	 * @param index 
	 * 			<p><CN> 当返回一个数组动作的容器时，用此参数来标记操作的索引，这可能是null（注释关键字的条目 AA 是一个词典，而不是数组），在这种情况下将索引设置为-1，否则正确的索引必须为包含ActionID的动作。</p>
	 * 			<p><EN> When returning an array action container, the index of operation is marked by this parameter, which could be null (it is a directory of annotation keyword item AA, rather than an array). In this case, set the index to -1. Otherwise, the correct index must be contained in the action of ActionID.</p>
	 * 
	 * @return <p><CN> {@link PDFAction}的对象。</p>
	 * 		   <p><EN> A {@link PDFAction} object.</p> 
	 */
	public PDFAction getAction(int type, int index) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// The type range 0 to 9 is checked before the index; a bad type throws even when the index
		// is negative.
		if(type < 0 || type > 9){
			throw new PDFException(-9);
		}
		PDFAction action = null;

		// An index below -1 returns null without calling native code; index -1 is passed on to
		// Na_getAction for a dictionary action container.
		if (index < -1)
			return null;

		Long longobj = new Long(0);
		int nRet = Na_getAction(mAnnotHandle, type, index, longobj);
		if (nRet == 0 || nRet == -14) {
			// -14 means no action exists at that type and index, so null is returned.
			if(nRet == -14){
				return null;
			}
			// PDFAction.getAction(long) is not accessible to this package, so it is called through
			// reflection as a static method.
			try {
				final Method method = PDFAction.class.getDeclaredMethod("getAction", long.class);
				method.setAccessible(true);
				// Reflection failures are printed and swallowed, so null is returned and no
				// exception reaches the caller.
				try {
					action = (PDFAction) method.invoke(null, longobj);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// Accessibility is reset only when the invoke block completes normally; the inner
				// catches keep this line reachable for the listed exceptions.
				method.setAccessible(false);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			return action;
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 设置指定的动作。</p>
	 * <p><EN> Sets the specified action.</p>
	 * 
	 * @param type 
	 * 				<p><CN> 事件类型，该参数可取值如下。</p>
	 * 				<p><EN> Event type. The value could be: </p>
	 *            	<ul>
	 * 					<li>{@link Constants#e_ActionTypeUnknown}</li>
	 * 					<li>{@link Constants#e_ActionTypeGoto}</li>
	 * 					<li>{@link Constants#e_ActionTypeLaunch}</li>
	 * 		 	   </ul>
	 * 			   <p><CN> 如果type不在上面的范围内，则会抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			   <p><EN> If it is beyond the value above, {@link Constants#e_ErrParam} will be thrown.</p>
	 * 
	 * @param index 
	 * 				<p><CN> 当返回一个数组动作的容器时，用此参数来标记操作的索引，这可能是null（注释关键字的条目 AA 是一个词典，而不是数组），在这种情况下将索引设置为-1，否则正确的索引必须为包含ActionID的动作。</p>
	 * 				<p><EN> When returning an array action container, the index of operation is marked by this parameter, which could be null (it is a directory of annotation keyword item AA, rather than an array). In this case, set the index to -1. Otherwise, the correct index must be contained in the action of ActionID.</p>
	 * 
	 * @param action 
	 * 				<p><CN> 要设置动作,不能为null,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 				<p><EN> {@link PDFAction} to be set. If it is null, {@link Constants#e_ErrParam} will be thrown.</p>
	 * 
	 * @return <p><CN> 如果成功，则为true,否则返回false。</p>
	 * 		   <p><EN> Returns true if it is succeeded, else returns false.</p> 
	 */
	public boolean setAction(int type, int index, PDFAction action) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// An action with a zero handle is rejected like null, together with a type outside 0 to 9.
		if(action == null || action.getHandle() == 0 || type < 0 || type > 9){
			throw new PDFException(-9);
		}
		// An index below -1 returns false without calling native code; index -1 is passed on for a
		// dictionary action container.
		if (index < -1)
			return false;

		int nRet = Na_setAction(mAnnotHandle, type, index, action.getHandle());
		if (nRet == 0 || nRet == -14) {
			// false is returned only for -14; other non-zero statuses are thrown.
			return (nRet != -14);
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 插入指定的动作。</p>
	 * <p><EN> Inserts the specified action.</p>
	 * 
	 * @param type 
	 * 				<p><CN> 事件类型，该参数可取值如下。</p>
	 * 				<p><EN> Event type. The value could be: </p>
	 *            	<ul>
	 * 					<li>{@link Constants#e_ActionTypeUnknown}</li>
	 * 					<li>{@link Constants#e_ActionTypeGoto}</li>
	 * 					<li>{@link Constants#e_ActionTypeLaunch}</li>
	 * 		 	   </ul>
	 * 			   <p><CN> 如果type不在上面的范围内，则会抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			   <p><EN> If it is beyond the value above, {@link Constants#e_ErrParam} will be thrown.</p>
	 * 
	 * @param index 
	 * 					<p><CN> 当返回一个数组动作的容器时，用此参数来标记操作的索引，这可能是null（注释关键字的条目 AA 是一个词典，而不是数组），在这种情况下将索引设置为-1，否则正确的索引必须为包含ActionID的动作。</p>
	 * 					<p><EN> When returning an array action container, the index of operation is marked by this parameter, which could be null (it is a directory of annotation keyword item AA, rather than an array). In this case, set the index to -1. Otherwise, the correct index must be contained in the action of ActionID.</p>
	 * 
	 * @param action 
	 * 				<p><CN> 要插入的动作,不能为null,否则抛出异常{@link Constants#e_ErrParam}。</p>
	 * 				<p><EN> {@link PDFAction} to be inserted. If it is null, {@link Constants#e_ErrParam} will be thrown.</p>
	 */
	public void insertAction(int type, int index, PDFAction action) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		if(action == null || action.getHandle() == 0 || type < 0 || type > 9){
			throw new PDFException(-9);
		}
		// The index is passed on with no sign check, unlike setAction and removeAction, which
		// return early on an index below -1.
		int nRet = Na_insertAction(mAnnotHandle, type, index, action.getHandle());
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 删除指定的动作。</p>
	 * <p><EN> Removes the specified action.</p>
	 * 
	 * @param type 
	 * 				<p><CN> 事件类型，该参数可取值如下。</p>
	 *              <p><EN> Event type. The value could be: </p>
	 *            	<ul>
	 * 					<li>{@link Constants#e_ActionTypeUnknown}</li>
	 * 					<li>{@link Constants#e_ActionTypeGoto}</li>
	 * 					<li>{@link Constants#e_ActionTypeLaunch}</li>
	 * 		 	   </ul>
	 * 			   <p><CN> 如果type不在上面的范围,则会抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			   <p><EN> If it is beyond the value above, {@link Constants#e_ErrParam} will be thrown.</p>
	 * 
	 * @param index 
	 * 				<p><CN> 当返回一个数组动作的容器时，用此参数来标记操作的索引，这可能是null（注释关键字的条目 AA 是一个词典，而不是数组），在这种情况下将索引设置为-1，否则正确的索引必须为包含ActionID的动作。</p>
	 * 				<p><EN> When returning an array action container, the index of operation is marked by this parameter, which could be null (it is a directory of annotation keyword item AA, rather than an array). In this case, set the index to -1. Otherwise, the correct index must be contained in the action of ActionID.</p>
	 * 
	 * @return <p><CN> 成功时返回true，否则返回false。</p>
	 * 		   <p><EN> Returns true if removing action is succeeded, otherwise returns false.</p> 
	 */
	public boolean removeAction(int type, int index) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		if (type < 0 || 9 < type){
			throw new PDFException(-9);
		}
		// An index below -1 returns false without calling native code, the same way as setAction.
		if (index < -1)
			return false;

		int nRet = Na_removeAction(mAnnotHandle, type, index);
		if (nRet == 0 || nRet == -14) {
			return (nRet != -14);
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 删除注释关键字的条目 AA下面已指定键的所有条目的字典。</p>
	 * <p><EN> Removes all dictionary entries below the keyword entries of specified key for the annotation keyword item AA.</p>
	 * 
	 * @param type 
	 * 				<p><CN> 事件类型，该参数可取值如下。</p>
	 * 				<p><EN> Event type. The value could be: </p>
	 *            	<ul>
	 * 					<li>{@link Constants#e_ActionTypeUnknown}</li>
	 * 					<li>{@link Constants#e_ActionTypeGoto}</li>
	 * 					<li>{@link Constants#e_ActionTypeLaunch}</li>
	 * 		 	   </ul>
	 * 			   <p><CN> 如果type不在上面的范围,则会抛出异常{@link Constants#e_ErrParam}。</p>
	 * 			   <p><EN> If it is beyond the value above, {@link Constants#e_ErrParam} will be thrown.</p>
	 * 
	 * @return <p><CN> 成功时返回true，否则返回false。</p>
	 *         <p><EN> Returns true if removing action is succeeded, otherwise returns false.</p>
	 */
	public boolean removeAllActions(int type) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		if (type < 0 || 9 < type){
			throw new PDFException(-9);
		}
		int nRet = Na_removeAllActions(mAnnotHandle, type);
		// -14 gives false, meaning nothing was removed for this type; any other failure is thrown.
		if (nRet == 0 || nRet == -14) {
			return (nRet != -14);
		} else {
			throw new PDFException(nRet);
		}
	}

	/**
	 * <p><CN> 重新生成Link注释的外观。</p>
	 * <p><EN> Generates the appearance of Link annotation.</p>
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

}
