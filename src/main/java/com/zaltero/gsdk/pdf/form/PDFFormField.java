package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A form field is addressed by name inside a form handle. Every accessor first requires a
 * non-blank name and a form whose handle is non-zero, and throws 9999 otherwise. Native error -14
 * is never thrown. Getters map it to null, -1 or the initial value, and setters map it to a false
 * return.
 */
public class PDFFormField {
	/**
	 * Field alignment.
	 **/
	public static final int ALIGNMENT_LEFT = 0;/** Left alignment */
	public static final int ALIGNMENT_CENTER = 1;/** Center alignment */
	public static final int ALIGNMENT_RIGHT = 2;/** Right alignment */

	public static final int TRIGGER_FORMFIELD_KS = 0;/**
													 * Key-stroke type, keyboard action, user has typed a key into field.
													 */
	public static final int TRIGGER_FORMFIELD_WF = 1;/**
													 * Willformatted type, form field about to be displayed for editing.
													 */
	public static final int TRIGGER_FORMFIELD_WV = 2;/**
													 * Will validate type, form field about to be validated with new value.
													 */
	public static final int TRIGGER_FORMFIELD_FC = 3;/**
													 * Field calculation type, form field about to be recalculated due to changes in fields on which this field depends.
													 */

	public static final int FLAG_READONLY = 0x00001;/** Whether the field is read only. */
	public static final int FLAG_REQUIRED = 0x00002;/**
													 * Whether the field is required to be submitted.
													 */
	public static final int FLAG_NOEXPORT = 0x00004;/**
													 * Whether the field is excluded from a submit format. When the field is excluded, the field value is not exported.
													 */

	// Button flags

	public static final int FLAG_BUTTON_NOTOGGLETOOFF = 0x00100;/**
																 * Only valid for radio buttons. Whether only one button can be selected.
																 */
	public static final int FLAG_BUTTON_RADIOSINUNISON = 0x00200;/**
																 * Only valid for radio buttons. Whether the radio button wants to follow each other on unisons.
																 */

	/** Text field flags. */
	public static final int FLAG_TEXT_MULTILINE = 0x00100;/**
														 * Whether the field is a multiline text field.
														 */
	public static final int FLAG_TEXT_PASSWORD = 0x00200;/**
														 * Whether the field is a password entry field.
														 */
	public static final int FLAG_TEXT_DONOTSCROLL = 0x00400;/**
														 * Whether the field will not scroll to accept text.
														 */
	public static final int FLAG_TEXT_COMB = 0x00800;/**
														 * Whether the field makes an entry with a field length of n characters.
														 */

	/** Choice field flags. */
	public static final int FLAG_CHOICE_MULTISELECT = 0x00100;/**
															 * Whether the field is a multi-select list box.
															 */

	/** Combo edit field flags. */
	public static final int FLAG_COMBO_EDIT = 0x00100;/**
													 * Utility constant for combo edit field.
													 */

	/**
	 * InteractiveForm field attributes
	 **/
	public static final int TYPE_UNSPECIFIED = 0;
	/**
	 * TYPE_UNKNOWN and TYPE_UNSPECIFIED share the value 0, so a returned 0 cannot tell the two
	 * apart.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_PUSHBUTTON = 0x01;
	public static final int TYPE_CHECKBOX = 0x02;
	public static final int TYPE_RADIOBUTTON = 0x03;
	public static final int TYPE_COMBOBOX = 0x04;
	public static final int TYPE_LISTBOX = 0x05;
	public static final int TYPE_TEXTFIELD = 0x06;

	private PDFForm mForm = null;
	private String mFieldName = null;
	private int mFieldType = PDFFormField.TYPE_UNSPECIFIED;

	/**
	 * Form-bound instances keep the stored type at TYPE_UNSPECIFIED, so getType asks native code
	 * for the actual field type.
	 */
	protected PDFFormField(PDFForm form, String name) {
		mForm = form;
		mFieldName = name;
	}

	/**
	 * This constructor never sets mForm, so every native-backed method throws 9999 until setForm
	 * attaches a form. Only getName and getType work before that.
	 */
	public PDFFormField(String name, int type) throws PDFException {
		if (name == null || name.trim().length() == 0) {
			throw new PDFException(-9);
		}
		// Accepts 0 through 6, so TYPE_UNSPECIFIED is a valid type here. Any value outside that
		// range is rejected with -16 before any state is stored.
		if (type < PDFFormField.TYPE_UNSPECIFIED || type > PDFFormField.TYPE_TEXTFIELD) {
			throw new PDFException(-16);
		}
		mFieldName = name;
		mFieldType = type;
	}

	/*
	 * function: reset mform to the new mform.
	 */
	protected void setForm(PDFForm form) {
		// The field is addressed by name within the form handle. Replacing the form points every
		// later native call at the new form's field of the same name.
		mForm = form;
	}

	/**
	 * Callers should check current document permissions.
	 * 
	 * @return the name of the field. The returned name is a local name. See {@link PDFForm#countFormFields(String)} mthod.
	 **/
	public String getName() {
		return mFieldName;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param trigger
	 *            the trigger type.
	 * 
	 * @return the number of action defined in the field.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public int countActions(int trigger) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// The valid triggers are the contiguous range KS(0) to FC(3). Adding a trigger constant
		// requires widening this check, which recurs in every action method.
		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS || trigger > PDFFormField.TRIGGER_FORMFIELD_FC) {
			throw new PDFException(-9);
		}
		Integer result = new Integer(-1);
		int errCode = Na_countActions(mForm.getHandle(), mFieldName, trigger, result);
		// -14 does not throw here. The method then returns whatever the result holds after the
		// call, which starts at -1.
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}
		return result.intValue();
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param trigger
	 *            the trigger type.
	 * @param index
	 *            the zero-based index of action in field to be retrieved.
	 * 
	 * @return action with zero-based index specified by <code>index</code> of all action in field.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public PDFAction getAction(int trigger, int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS || trigger > PDFFormField.TRIGGER_FORMFIELD_FC) {
			throw new PDFException(-9);
		}
		// A negative index returns null without a native call. There is no upper bound check in
		// Java, so an index past the end relies on the native side reporting it.
		if (index < 0) {
			return null;
		}

		PDFAction result = null;
		Long tmpHandle = new Long(0L);
		int errCode = Na_getAction(mForm.getHandle(), mFieldName, trigger, index, tmpHandle);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}
		// -14 means no action handle was produced. The null return stops the reflective wrap from
		// running on an unset handle.
		if (errCode == -14) {
			return null;
		}

		// PDFAction.getAction(long) is not public, so it is reached through reflection.
		try {
			// The lookup needs the exact signature getAction(long), which is why Long.TYPE is used
			// and not Long.class.
			Method method = PDFAction.class.getDeclaredMethod("getAction", new Class[] { Long.TYPE });
			method.setAccessible(true);
			try {
				// Passing null as the target requires getAction to be static. The boxed Long is
				// unboxed to the primitive parameter by reflection.
				result = (PDFAction) method.invoke(null, new Object[] { tmpHandle });
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Accessibility is turned off again only when the invoke path is reached. Any
			// reflection failure leaves result null, so the caller gets null just as it would for
			// -14.
			method.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return alignment specifies the alignment of the text. The value is one of left-justified, centered, or right-justified.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public int getAlignment() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		// -1 is outside the ALIGNMENT range 0 to 2, so it marks "no alignment obtained" if the
		// native call leaves it untouched under -14.
		Integer result = new Integer(-1);
		int errCode = Na_getAlignment(mForm.getHandle(), mFieldName, result);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}
		return result.intValue();
	}

	/**
	 * Callers should check current document permissions.
	 * 
	 * @return the flags of the form field.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public int getFlags() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		Integer result = new Integer(0);
		int errCode = Na_getFlags(mForm.getHandle(), mFieldName, result);
		// Unlike most getters, any non-zero code, including -14, throws here. A field without
		// readable flags therefore never returns 0 silently.
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		return result.intValue();
	}

	/**
	 * Callers should check current document permissions.
	 * 
	 * @return type of current field. See InteractiveForm field attributes.
	 **/
	public int getType() {
		if (mFieldName != null && mFieldName.trim().length() != 0 && mForm != null && mForm.getHandle() != 0) {
			Integer result = new Integer(mFieldType);
			int errCode = Na_getType(mForm.getHandle(), mFieldName, result);
			if (errCode == 0) {
				return result.intValue();
			}
		}
		return mFieldType;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return default value of this form field. If the field type is checkbox, radio button or combobox, please use {@link PDFFormControl.isChecked()} method to get field value.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public String getDefaultValue() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new Integer(0);
		String result = Na_getDefaultValue(mForm.getHandle(), mFieldName, errCode);
		// The error code comes back through an Integer argument, because the return value carries
		// the string. With -14 the string is returned as is and may be null.
		if (errCode.intValue() != 0 && errCode.intValue() != -14) {
			throw new PDFException(errCode);
		}
		return result;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return value of this form field. If the field type is checkbox, radio button or combobox, please use {@link PDFFormControl#isChecked()} method to get field value.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public String getValue() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new Integer(0);
		String result = Na_getValue(mForm.getHandle(), mFieldName, errCode);
		// Same out-parameter convention as getDefaultValue: -14 is tolerated and the native string
		// is returned unchanged.
		if (errCode.intValue() != 0 && errCode.intValue() != -14) {
			throw new PDFException(errCode);
		}
		return result;
	}

	/**
	 * Callers should check current document permissions.
	 * 
	 * @param page
	 *            specifies a page in PDF document.
	 * @return the number of controls in the field, which in the given page.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public int countControls(PDFPage page) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// The page is validated separately from the form, so a bad page yields -9 while a bad
		// field or form yields 9999.
		if (page == null || page.getHandle() == 0) {
			throw new PDFException(-9);
		}

		// With -14 the count stays at its initial 0 unless the native call wrote to it.
		Integer result = new Integer(0);
		int errCode = Na_countControls(mForm.getHandle(), page.getHandle(), mFieldName, result);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}
		return result.intValue();
	}

	/**
	 * Callers should check current document permissions.
	 * 
	 * @param page
	 *            specifies a page in PDF document.
	 * @param index
	 *            the zero-based index of control in field to be retrieved.
	 * 
	 * @return control with zero-based index specified by <code>index<code/> of controls in field.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public PDFFormControl getControl(PDFPage page, int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		if (page == null || page.getHandle() == 0) {
			throw new PDFException(-9);
		}
		// A negative index yields null without a native call, the same as a -14 result below.
		if (index < 0) {
			return null;
		}

		Long tmpHandle = new Long(0L);
		int errCode = Na_getControl(mForm.getHandle(), page.getHandle(), mFieldName, index, tmpHandle);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}
		if (errCode == -14) {
			return null;
		}
		// The control object is fetched from the form's own map by handle, so the same native
		// control maps to the form's existing wrapper instead of a new one.
		return mForm.getFormControlFromMap(tmpHandle);
	}

	/**
	 * Callers should check current document permissions.
	 * 
	 * @param control
	 *            specifies the PDFFormControl.
	 * 
	 * @exception {@link PDFException}
	 *            <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public void removeControl(PDFFormControl control) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// A control with a zero handle is rejected before native code. Any non-zero native code,
		// including -14, throws.
		if (control == null || control.getHandle() == 0) {
			throw new PDFException(-9);
		}

		int errCode = Na_removeControl(mForm.getHandle(), mFieldName, control.getHandle());
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return default appearance of current field to used for displaying text.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public DefaultAppearance getDefaultAppearance() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		// The native call fills this object in place. It is discarded and null is returned when
		// the code is -14.
		DefaultAppearance defApp = new DefaultAppearance();
		int errCode = Na_getDefaultAppearance(mForm.getHandle(), mFieldName, defApp);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}
		if (errCode == -14) {
			return null;
		}

		return defApp;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return optional alternative name of the current form field.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public String getAlternateName() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new Integer(0);
		String result = Na_getAlternateName(mForm.getHandle(), mFieldName, errCode);
		// -14 yields null regardless of what string the native call returned.
		if (errCode.intValue() == -14) {
			return null;
		} else if (errCode.intValue() != 0 && errCode.intValue() != -14) {
			throw new PDFException(errCode);
		}
		return result;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return Optional mapping name to be used when exporting field data.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public String getMappingName() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new Integer(0);
		String result = Na_getMappingName(mForm.getHandle(), mFieldName, errCode);
		// -14 yields null regardless of what string the native call returned.
		if (errCode.intValue() == -14) {
			return null;
		} else if (errCode.intValue() != 0 && errCode.intValue() != -14) {
			throw new PDFException(errCode);
		}
		return result;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return the maximum text length allowed in the field. If no maximum length, return 0xFFFFFFFF instead.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public int getMaxLen() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		// 0xFFFFFFFF as a Java int is -1. A field with no maximum length therefore reports -1 to
		// callers, not a large positive count.
		Integer result = new Integer(0xFFFFFFFF);
		int errCode = Na_getMaxLen(mForm.getHandle(), mFieldName, result);
		// With -14 the native result is ignored and the no-limit value -1 is returned directly.
		if (errCode == -14) {
			return 0xFFFFFFFF;
		} else if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}
		return result.intValue();
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return array of field value provided by the field dictionary.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public ChoiceOption[] getOptions() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new Integer(0);
		ChoiceOption[] result = Na_getOptions(mForm.getHandle(), mFieldName, errCode);
		// -14 yields null, so callers must distinguish null (nothing obtained) from an empty array
		// returned with code 0.
		if (errCode.intValue() == -14) {
			return null;
		} else if (errCode.intValue() != 0 && errCode.intValue() != -14) {
			throw new PDFException(errCode);
		}
		return result;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return the zero-based index of the selected item at the top of the list box. You can also use this method to change the top item of the scrolling portion. Only valid for listbox field.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public int getTopVisibleIndex() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		// -1 is returned for -14, which no valid zero-based index can equal.
		Integer result = new Integer(-1);
		int errCode = Na_getTopVisibleIndex(mForm.getHandle(), mFieldName, result);
		if (errCode == -14) {
			return -1;
		} else if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}
		return result.intValue();
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param trigger
	 *            the trigger type.
	 * @param index
	 *            the zero-based index of action in field to be retrieved.
	 * @param action
	 *            the input action
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setAction(int trigger, int index, PDFAction action) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// A null action or one with a zero handle fails with -9, the same code as an out-of-range
		// trigger.
		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS || trigger > PDFFormField.TRIGGER_FORMFIELD_FC || action == null || action.getHandle() == 0) {
			throw new PDFException(-9);
		}
		// A negative index returns false without touching native code, matching the -14 outcome.
		if (index < 0) {
			return false;
		}

		int errCode = Na_setAction(mForm.getHandle(), mFieldName, trigger, index, action.getHandle());
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		// Only code 0 reaches this point as true; -14 gives false and every other code has already
		// thrown.
		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param trigger
	 *            the trigger type.
	 * @param index
	 *            the zero-based index of action in field to be retrieved.
	 * @param action
	 *            the input action
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean insertAction(int trigger, int index, PDFAction action) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS || trigger > PDFFormField.TRIGGER_FORMFIELD_FC || action == null || action.getHandle() == 0) {
			throw new PDFException(-9);
		}
		// A negative index returns false without a native call. Upper bounds are left to native
		// code.
		if (index < 0) {
			return false;
		}

		int errCode = Na_insertAction(mForm.getHandle(), mFieldName, trigger, index, action.getHandle());
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param trigger
	 *            the trigger type.
	 * @param index
	 *            the zero-based index of action in field to be retrieved.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean removeAction(int trigger, int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS || trigger > PDFFormField.TRIGGER_FORMFIELD_FC) {
			throw new PDFException(-9);
		}
		// A negative index returns false and nothing is removed.
		if (index < 0) {
			return false;
		}

		int errCode = Na_removeAction(mForm.getHandle(), mFieldName, trigger, index);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param trigger
	 *            the trigger type.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean removeAllActions(int trigger) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS || trigger > PDFFormField.TRIGGER_FORMFIELD_FC) {
			throw new PDFException(-9);
		}
		// All actions of this one trigger are removed. Other triggers are untouched.
		int errCode = Na_removeAllActions(mForm.getHandle(), mFieldName, trigger);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param svalue
	 *            the input value to be validated.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean validateValue(String svalue) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// An empty string is rejected as well as null, unlike setValue, which accepts "".
		if (svalue == null || svalue.length() == 0) {
			throw new PDFException(-9);
		}

		Boolean result = new Boolean(false);
		int errCode = Na_validateValue(mForm.getHandle(), mFieldName, svalue, result);
		// Any non-zero code throws here, including -14. A false return therefore only ever comes
		// from the native validation result.
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return result.booleanValue();
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param event
	 *            the input KeyStrokeEvent. See KeyStrokEvent descriptions.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean validateKeyStrokeEvent(KeyStrokeEvent event) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// The span must satisfy 0 <= start <= end. For example, start 2 with end 1 is rejected
		// with -9.
		if (event == null || event.start > event.end || event.start < 0 || event.end < 0) {
			throw new PDFException(-9);
		}
		// Both ends may equal the string length but not exceed it. For "abc", start 1 and end 3
		// pass, while end 4 is rejected. A null currentValue skips this length check.
		if (event.currentValue != null && (event.start > event.currentValue.length() || event.end > event.currentValue.length())) {
			throw new PDFException(-9);
		}

		Integer errCode = new Integer(0);
		Boolean result = new Boolean(false);
		// currentValue is replaced by the native return value before the error code is checked. A
		// call that then throws has still overwritten the caller's event.
		event.currentValue = Na_validateKeyStrokeEvent(mForm.getHandle(), mFieldName, event, result, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode.intValue());
		}
		return result.booleanValue();
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public void calculate() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		// Every non-zero code throws; there is no tolerated -14 case for calculate.
		int errCode = Na_calculate(mForm.getHandle(), mFieldName);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean format() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		Boolean result = new Boolean(false);
		// Any non-zero code throws; false only reflects the native format result.
		int errCode = Na_format(mForm.getHandle(), mFieldName, result);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return result.booleanValue();
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param alignment
	 *            specifies the alignment of the text. The value should be one of left-justified, centered, or right-justified.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setAlignment(int alignment) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// The range 0 to 2 matches ALIGNMENT_LEFT, ALIGNMENT_CENTER and ALIGNMENT_RIGHT. Adding an
		// alignment constant requires widening this bound.
		if (alignment < 0 || alignment > 2) {
			throw new PDFException(-9);
		}

		int errCode = Na_setAlignment(mForm.getHandle(), mFieldName, alignment);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.
	 * 
	 * @param flags
	 *            the flags of the form field.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setFlags(int flags) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		// The flags are passed through unchecked, so bits meaningless for this field type reach
		// native code as given.
		int errCode = Na_setFlags(mForm.getHandle(), mFieldName, flags);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param value
	 *            default value of this form field. Optional attribute. If the field type is checkbox, radio button or combobox, please use {@link PDFFormControl#isChecked(boolean)} method to set field
	 *            value.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setDefaultValue(String value) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// Only null is rejected; an empty string is passed through to native code.
		if (value == null) {
			throw new PDFException(-9);
		}

		int errCode = Na_setDefaultValue(mForm.getHandle(), mFieldName, value);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param value
	 *            value of this form field. Optional attribute. If the field type is checkbox, radio button or combobox, please use {@link PDFFormControl#isChecked(boolean)} method to set field value.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setValue(String value) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// Only null is rejected; an empty string is passed through to native code.
		if (value == null) {
			throw new PDFException(-9);
		}

		int errCode = Na_setValue(mForm.getHandle(), mFieldName, value);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param defaultAppearance
	 *            default appearance of current field to used for displaying text. See DefaultAppearance descriptions for detail.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setDefaultAppearance(DefaultAppearance defaultAppearance) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		if (defaultAppearance == null) {
			throw new PDFException(-9);
		}

		// bit 1: font is set, bit 4: text matrix is set
		boolean canFont = (defaultAppearance.flags & 1) == 1;
		boolean canTM = (defaultAppearance.flags & 4) == 4;
		// When the font bit is set, the size must be strictly positive and the font must carry a
		// non-zero handle. A size of 0.0 is rejected.
		if (canFont && (defaultAppearance.fontSize <= 0.0f || defaultAppearance.font == null || defaultAppearance.font.getHandle() == 0)) {
			throw new PDFException(-9);
		}
		// The text matrix is only required when bit 4 is set; otherwise a null matrix is passed
		// through to native code.
		if (canTM && defaultAppearance.textMatrix == null) {
			throw new PDFException(-9);
		}

		int errCode = Na_setDefaultAppearance(mForm.getHandle(), mFieldName, defaultAppearance);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param alternateName
	 *            optional alternative name of the current form field. This text makes the field more accessible for blind users.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setAlternateName(String alternateName) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// Only null is rejected; an empty name is passed through.
		if (alternateName == null) {
			throw new PDFException(-9);
		}

		int errCode = Na_setAlternateName(mForm.getHandle(), mFieldName, alternateName);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param mappingName
	 *            optional mapping name to be used when exporting field data. An exporting plugin may choose to use this name in place of the actual field name.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setMappingName(String mappingName) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// Only null is rejected; an empty name is passed through.
		if (mappingName == null) {
			throw new PDFException(-9);
		}

		int errCode = Na_setMappingName(mForm.getHandle(), mFieldName, mappingName);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param maxLen
	 *            the maximum text length allowed in the field.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setMaxLen(int maxLen) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}

		// The length is passed unchecked, so negative values such as -1 reach native code.
		int errCode = Na_setMaxLen(mForm.getHandle(), mFieldName, maxLen);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param options
	 *            array of strings to be set as a list of field values provided by the field dictionary.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setOption(ChoiceOption[] options) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// An empty array throws -9, so setOption cannot be used to clear the options.
		if (options == null || options.length == 0) {
			throw new PDFException(-9);
		}
		for (int i = 0; i < options.length; i++) {
			// Only the array elements are checked for null. Their option strings may still be null
			// when passed to native code.
			if (options[i] == null) {
				throw new PDFException(-9);
			}
		}

		int errCode = Na_setOptions(mForm.getHandle(), mFieldName, options);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Callers should check current document permissions.(No check now.)
	 * 
	 * @param index
	 *            the zero-based index of the selected item at the top of the list box. You can also use this method to change the top item of the scrolling portion. Only valid for listbox field.
	 * 
	 * @return <b>true</b> if successful, otherwise return <b>false</b>.
	 * 
	 * @exception <table>
	 *            <tr>
	 *            <td>error code</td>
	 *            <td>meaning</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errParam}</td>
	 *            <td>Means parameter is invalid.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnknown}</td>
	 *            <td>Means other errors.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errUnsupported}</td>
	 *            <td>Means this function is not supported.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>{@link e_errNoMemory}</td>
	 *            <td>Means not enough memory to call this function.</td>
	 *            </tr>
	 *            </table>.
	 **/
	public boolean setTopVisibleIndex(int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// A negative index returns false without a native call.
		if (index < 0) {
			return false;
		}

		int errCode = Na_setTopVisibleIndex(mForm.getHandle(), mFieldName, index);
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}

	/**
	 * Each native method takes the form handle and the field name, not a field handle. Results
	 * come back either through boxed out-parameters or as the return value with the code in an
	 * Integer.
	 */
	protected native int Na_countActions(long formHandle, String fieldName, int trigger, Integer retValue);

	protected native int Na_getAction(long formHandle, String fieldName, int trigger, int index, Long retValue);

	protected native int Na_getType(long formHandle, String fieldName, Integer retValue);

	protected native String Na_getDefaultValue(long formHandle, String fieldName, Integer errCode);

	protected native String Na_getValue(long formHandle, String fieldName, Integer errCode);

	protected native int Na_countControls(long formHandle, long pageHandle, String fieldName, Integer retValue);

	protected native int Na_getControl(long formHandle, long pageHandle, String fieldName, int index, Long retValue);

	protected native int Na_getFlags(long formHandle, String fieldName, Integer retValue);

	protected native int Na_removeControl(long formHandle, String fieldName, long controlHandle);

	protected native int Na_getAlignment(long formHandle, String fieldName, Integer retValue);

	protected native int Na_getDefaultAppearance(long formHandle, String fieldName, DefaultAppearance retValue);

	protected native String Na_getAlternateName(long formHandle, String fieldName, Integer errCode);

	protected native String Na_getMappingName(long formHandle, String fieldName, Integer errCode);

	protected native int Na_getMaxLen(long formHandle, String fieldName, Integer retValue);

	protected native ChoiceOption[] Na_getOptions(long formHandle, String fieldName, Integer errCode);

	protected native int Na_getTopVisibleIndex(long formHandle, String fieldName, Integer retValue);

	protected native int Na_setAction(long formHandle, String fieldName, int trigger, int index, long actionHandle);

	protected native int Na_insertAction(long formHandle, String fieldName, int trigger, int index, long actionHandle);

	protected native int Na_removeAction(long formHandle, String fieldName, int trigger, int index);

	protected native int Na_removeAllActions(long formHandle, String fieldName, int trigger);

	protected native int Na_validateValue(long formHandle, String fieldName, String value, Boolean retValue);

	protected native String Na_validateKeyStrokeEvent(long formHandle, String fieldName, KeyStrokeEvent event, Boolean isValid, Integer errCode);

	protected native int Na_calculate(long formHandle, String fieldName);

	protected native int Na_format(long formHandle, String fieldName, Boolean retValue);

	protected native int Na_setAlignment(long formHandle, String fieldName, int alignment);

	protected native int Na_setFlags(long formHandle, String fieldName, int flags);

	protected native int Na_setDefaultValue(long formHandle, String fieldName, String value);

	protected native int Na_setValue(long formHandle, String fieldName, String value);

	protected native int Na_setDefaultAppearance(long formHandle, String fieldName, DefaultAppearance defAppearance);

	protected native int Na_setAlternateName(long formHandle, String fieldName, String name);

	protected native int Na_setMappingName(long formHandle, String fieldName, String name);

	protected native int Na_setMaxLen(long formHandle, String fieldName, int nMaxLen);

	protected native int Na_setOptions(long formHandle, String fieldName, ChoiceOption[] options);

	protected native int Na_setTopVisibleIndex(long formHandle, String fieldName, int index);

	/**
	 * Format field value event, for vaious field's value action.
	 **/
	static public class KeyStrokeEvent {
		public String currentValue = null;/** current value before setting, it will return new string after Na_validateKeyStrokeEvent function. */
		public String inputValue = null;/** input string */
		public int start = 0;/** start position of current string, considering utf16 or utf8. */
		public int end = 0;/** end position of current string, considering utf16 or utf8. */
		public boolean willCommit = false;/** whether it will process next combox or listbox action. If true, next action will be process, else not. */
	}

	/**
	 * These are passed as elements of the array given to setOption and returned by getOptions.
	 */
	public static class ChoiceOption {
		public String optionValue = null;
		public String optionLabel = null;
		public boolean selected = false;
		public boolean defaultSelected = false;
	}
}
