package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

/**
 * Markup annotation is a base class for more specical annotations.
 */

public class Markup extends Annot {
	/**
	 * The state model of markup annotations. Used in
	 * {@link #countStateAnnots(int)},{@link #addState(int,int)} and
	 * {@link #setState(int,int)} methods.
	 */
	public static final int STATEMODEL_MARKED = 0;
	/** Review state model. */
	public static final int STATEMODEL_REVIEW = 1;

	/**
	 * Marked state. Used in {@link #addState(int,int)} and
	 * {@link #setState(int,int)} methods.
	 */
	public static final int STATE_MARKED_MARKED = 0;
	/**
	 * Unmarked state. Used in {@link #addState(int,int)} and
	 * {@link #setState(int,int)} methods.
	 */
	public static final int STATE_MARKED_UNMARKED = 1;
	/** Review state. Accepted. */
	public static final int STATE_REVIEW_ACCEPTED = 0;
	/** Review state. Rejected. */
	public static final int STATE_REVIEW_REJECTED = 1;
	/** Review state. Cancelled. */
	public static final int STATE_REVIEW_CANCELLED = 2;
	/** Review state. Completed */
	public static final int STATE_REVIEW_COMPLETED = 3;
	/** Review state. None. */
	public static final int STATE_REVIEW_NONE = 4;

	/**
	 * The line ending style of the annotation. May be used in
	 * {@link Line#setLineEndingStyle(String, String)},
	 * {@link Polyline#setLineEndingStyle(String, String)}
	 */
	public static final String LINEENDINGSTYLE_BUTT = "Butt";
	/** Line ending style. Circle. */
	public static final String LINEENDINGSTYLE_CIRCLE = "Circle";
	/** Line ending style. Square. */
	public static final String LINEENDINGSTYLE_SQUARE = "Square";
	/** Line ending style. Closed arrow. */
	public static final String LINEENDINGSTYLE_CLOSEDARROW = "ClosedArrow";
	/** Line ending style. Open arrow. */
	public static final String LINEENDINGSTYLE_OPENARROW = "OpenArrow";
	/** Line ending style. None. */
	public static final String LINEENDINGSTYLE_NONE = "None";
	/** Line ending style. Diamond. */
	public static final String LINEENDINGSTYLE_DIAMOND = "Diamond";
	/** Line ending style. Reverse open arrow. */
	public static final String LINEENDINGSTYLE_REVERSEOPENARROW = "ROpenArrow";
	/** Line ending style. Reverse closed arrow. */
	public static final String LINEENDINGSTYLE_REVERSECLOSEDARROW = "RClosedArrow";
	/** Line ending style. Slash. */
	public static final String LINEENDINGSTYLE_SLASH = "Slash";

	/**
	 * The intent of the annotation. Used by {@link #setIntent(String)} and
	 * {@link #getIntent()}. <br>
	 * <code>Note:<br>
	 * 1. A Line annotation can't set the intent as {@link Markup#INTENTNAME_LINE_DIMENSION}.<br>
	 * 2. A Ployline annotation can't set the intent as {@link Markup#INTENTNAME_POLYLINE_DIMENSION}.<br>
	 * 3. A Polygon annotation can't set the intent as {@link Markup#INTENTNAME_POLYGON_DIMENSION}.
	 */
	public static final String INTENTNAME_LINE_DIMENSION = "LineDimension";
	/** The intent policy of annotation name is polyline dimension. */
	public static final String INTENTNAME_POLYLINE_DIMENSION = "PolyLineDimension";
	/** The intent policy of annotation name is polygon dimension. */
	public static final String INTENTNAME_POLYGON_DIMENSION = "PolygonDimension";
	/** The intent policy of annotation name is free text Callout */
	public static final String INTENTNAME_FREETEXT_CALLOUT = "FreeTextCallout";
	/** The intent policy of annotation name is free text typewriter. */
	public static final String INTENTNAME_FREETEXT_TYPEWRITER = "FreeTextTypewriter";
	/** The intent policy of annotation name is line arrow. */
	public static final String INTENTNAME_LINE_ARROW = "LineArrow";
	/** The intent policy of annotation name is polygon cloud. */
	public static final String INTENTNAME_POLYGON_CLOUD = "PolygonCloud";

	/**
	 * Constructor, for internal usage only.
	 * 
	 * @param handle
	 *            The handle of the markup annotation.
	 */
	protected Markup(long handle) {
		super(handle);
	}

	/**
	 * Check whether this markup annotation is text markup.
	 * 
	 * @return true means that the markup is text markup, false means it is not.
	 * @throws PDFException
	 */
	public boolean isTextMarkup() throws PDFException {
		// Every method first rejects a zero handle with code 9999, so no native call ever receives
		// a released or unset annotation handle.
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// The native call reports its status through this boxed Integer rather than a return
		// value; any nonzero status is raised as an exception before the type string is read.
		Integer error = new Integer(0);
		String type = Na_getType(mAnnotHandle, error);
		if (error.intValue() != 0)
			throw new PDFException(error);

		// Only these four subtypes count as text markup; the comparison is exact and
		// case-sensitive, so "highlight" would not match.
		return type.contentEquals("Highlight")
				|| type.contentEquals("Underline")
				|| type.contentEquals("Squiggly")
				|| type.contentEquals("StrikeOut");
	}

	/**
	 * Get the subject of this markup annotation.
	 * 
	 * @return The subject string. If the renditioin or the returned value are
	 *         not valid, an exception will be thrown out.
	 */
	public String getSubject() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// A status of -14 is not an error here: the call returns normally with whatever subject
		// the native side gave, so callers should expect null when the subject is absent.
		Integer error = new Integer(0);
		String subject = Na_getSubject(mAnnotHandle, error);
		if (error.intValue() != 0
				&& error.intValue() != -14)
			throw new PDFException(error);

		return subject;
	}

	/**
	 * Get the title of this markup annotation.
	 * 
	 * @return The title string. If the renditioin or the returned value are not
	 *         valid, an exception will be thrown out.
	 */
	public String getTitle() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Integer error = new Integer(0);
		String title = Na_getTitle(mAnnotHandle, error);
		// As in getSubject, a status of -14 is not raised, so a title that is absent comes back
		// as null rather than as an exception.
		if (error.intValue() != 0
				&& error.intValue() != -14)
			throw new PDFException(error);

		return title;
	}

	/**
	 * Get the opacity of this markup annotation. The range of value should be
	 * in [0, 1].
	 * 
	 * @return The opacity. If the renditioin or the returned value are not
	 *         valid, an exception will be thrown out.
	 * @throws PDFException
	 */
	public float getOpacity() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// The opacity comes back through this boxed Float. On status -14 the method does not throw
		// and returns that Float as it stands, and the returned value is unboxed to a primitive
		// float.
		Float opacity = new Float(0f);
		int error = Na_getOpacity(mAnnotHandle, opacity);
		if (error != 0 && error != -14)
			throw new PDFException(error);

		return opacity;
	}

	/**
	 * Get the creation date time of this markup annotation. If there isn't
	 * creation date times property, null will be returned.
	 * 
	 * @return The object of {@link com.zaltero.gsdk.utils.DateTime}, 'null' means
	 *         that there isn't creation date time.
	 */
	public DateTime getCreationDateTime() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		DateTime date = new DateTime();
		int error = Na_getCreationDateTime(mAnnotHandle, date);
		// Status -14 is split from other failures: it returns null below instead of throwing, and
		// that null is the documented sign that the annotation has no creation date.
		if (error != 0 && error != -14)
			throw new PDFException(error);
		if (error == -14)
			return null;

		return date;
	}

	/**
	 * Get the name of the markup intent.
	 * 
	 * @return The name of the intent. 'null' means that this markup doesn't
	 *         have an intent.
	 * @throws PDFException
	 */
	public String getIntent() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Integer error = new Integer(0);
		String intent = Na_getIntent(mAnnotHandle, error);
		// A status of -14 means the annotation has no intent and is passed through, so the null
		// described in the method comment reaches the caller instead of an exception.
		if (error.intValue() != 0
				&& error.intValue() != -14)
			throw new PDFException(error);

		return intent;
	}

	/**
	 * Set the subject of this markup annotation.
	 * 
	 * @param subject
	 *            The subject string. If there is no value with this property,
	 *            the value must be null.
	 */
	public void setSubject(String subject) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// Null is passed straight to the native side and is the documented way to clear the
		// subject; there is no blank-string check, unlike setIntent.
		int error = Na_setSubject(mAnnotHandle, subject);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Set the title of this markup annotation.
	 * 
	 * @param title
	 *            The title string. If there is no value with this property, the
	 *            value must be null.
	 */
	public void setTitle(String title) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		int error = Na_setTitle(mAnnotHandle, title);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Set the opacity of this markup annotation. The range of value should be
	 * in [0, 1].
	 * 
	 * @param opacity
	 *            The opacity.
	 * @throws PDFException
	 */
	public void setOpacity(float opacity) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// Values outside the closed range [0, 1] are rejected with -9 before the native call; both
		// 0 and 1 themselves are accepted.
		if (opacity < 0 || opacity > 1)
			throw new PDFException(-9);

		int error = Na_setOpacity(mAnnotHandle, opacity);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Set the creation date time for markup annotation. If
	 * <b>creationDateTime</b> is null, an exception will be thrown out.
	 * 
	 * @param creationDateTime
	 *            The instance of com.zaltero.gsdk.utils.DateTime, for creation
	 *            date&time.
	 */
	public void setCreationDateTime(DateTime creationDateTime)
			throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// A null date is refused with -9, so there is no way through this method to remove an
		// existing creation date.
		if (creationDateTime == null)
			throw new PDFException(-9);

		int error = Na_setCreationDateTime(mAnnotHandle, creationDateTime);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Set the intent of markup annotation.
	 * 
	 * @param name
	 *            The intent name. The value of 'name' must not be null or
	 *            blank.
	 */
	public void setIntent(String name) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// A null name, or a name that is only whitespace, is rejected, so "   " fails the same way
		// as "". Any non-blank text passes this check, not just the INTENTNAME_ constants.
		if (name == null || name.trim().length() < 1)
			throw new PDFException(-9);

		// Each dimension intent is refused only for the subtype of the same name, with code -16. A
		// Line may still take PolyLineDimension, and the check runs before any native write, so a
		// refused intent leaves the annotation unchanged.
		if ((getType().contentEquals("Line") && name
				.contentEquals(INTENTNAME_LINE_DIMENSION))
				|| (getType().contentEquals("PolyLine") && name
						.contentEquals(INTENTNAME_POLYLINE_DIMENSION))
				|| (getType().contentEquals("Polygon") && name
						.contentEquals(INTENTNAME_POLYGON_DIMENSION)))
			throw new PDFException(-16);

		int error = Na_setIntent(mAnnotHandle, name);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * For marked markups, we can mark a markup and then unmark it. We can also
	 * set the states of annotation with review and then, all states of an
	 * annotation can be traversed. The initial state of an annotation is the
	 * default state, and the last state in the list of the state history is the
	 * current state.
	 * 
	 * @param stateModel
	 *            The name of the state model, the value must be one of
	 *            {@link #STATEMODEL_MARKED} and {@link #STATEMODEL_REVIEW}.
	 * @return The number of related annotations based on the state model.
	 */
	public int countStateAnnots(int stateModel) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// Only 0 (STATEMODEL_MARKED) and 1 (STATEMODEL_REVIEW) are accepted; this range check must
		// be widened if another model constant is ever added.
		if (stateModel < 0 || stateModel > 1)
			throw new PDFException(-9);

		Integer num = new Integer(0);
		int error = Na_countStateAnnots(mAnnotHandle, stateModel, num);
		// Status -14 is not raised and the boxed count is returned as it stands, which stays 0
		// unless the native side wrote to it.
		if (error != 0 && error != -14)
			throw new PDFException(error);

		return num;
	}

	/**
	 * Add a state to a markup based on the state model. If 'state' is
	 * {@link Markup#STATE_MARKED_MARKED} then it will create a new markup
	 * annotation with the marked state, and it will be added to the list of the
	 * marked state of the current annotation. If the model of the current
	 * markup has existed in a marked state, no new markup annotation will be
	 * created and the method will return null.
	 * 
	 * @param stateModel
	 *            The name of the state model, the value must be one of
	 *            {@link #STATEMODEL_MARKED} and {@link #STATEMODEL_REVIEW}.
	 * @param state
	 *            The specific state. The available value for STATEMODEL_MARKED
	 *            is either STATE_MARKED_MARKED or STATE_MARKED_UNMARKED. The
	 *            available value for STATEMODEL_REVIEW is one of values
	 *            STATE_REVIEW_ACCEPTED, STATE_REVIEW_REJECTED,
	 *            STATE_REVIEW_CANCELLED, STATE_REVIEW_COMPLETED or
	 *            STATE_REVIEW_NONE.
	 * @return The markup annotation that related to the added state. If the
	 *         added state exists, null will be returned.
	 */
	public Markup addState(int stateModel, int state) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// checkState validates the model and state together, so a review state such as 3 is
		// refused under the marked model.
		if (!checkState(stateModel, state))
			throw new PDFException(-9);

		Long handle = new Long(0);
		int error = Na_addState(mAnnotHandle, stateModel, state, handle);
		if (error != 0 && error != -14)
			throw new PDFException(error);
		// Status -14 yields null; the method comment gives this as the case where the state
		// already exists and no new state annotation is created.
		if (error == -14)
			return null;

		// The result is always wrapped as a plain Markup, never as a subclass, whatever the
		// annotation's real subtype.
		return new Markup(handle);
	}

	/**
	 * Get the state annotation from the related annotaion of any annotation.
	 * The state of this annotation is the <code>index</code>th state of the
	 * state history based on the <b>stateModel</b>.
	 * <code>Remember: this method does not create a new annotation.</code>
	 * 
	 * @param stateModel
	 *            The name of the state model, the value must be one of
	 *            {@link #STATEMODEL_MARKED} and {@link #STATEMODEL_REVIEW}.
	 * @param index
	 *            The index of the states that's in the state history, the first
	 *            valid value is 0.
	 * @return The <code>index</code>-th state annot.
	 */
	public Markup getStateAnnot(int stateModel, int index) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (stateModel < 0 || stateModel > 1)
			throw new PDFException(-9);

		// A negative index returns null at once without a native call; an index past the end
		// reaches the native side and comes back as null through status -14.
		if (index < 0)
			return null;

		Long handle = new Long(0);
		int error = Na_getStateAnnot(mAnnotHandle, stateModel, index, handle);
		if (error != 0 && error != -14)
			throw new PDFException(error);
		if (error == -14)
			return null;

		return new Markup(handle);
	}

	/**
	 * Sets the state of a markup.
	 * 
	 * @param stateModel
	 *            The name of the state model, the value must be one of
	 *            {@link #STATEMODEL_MARKED} and {@link #STATEMODEL_REVIEW}.
	 * @param state
	 *            The specific state. The available value for STATEMODEL_MARKED
	 *            is either STATE_MARKED_MARKED or STATE_MARKED_UNMARKED. The
	 *            available value for STATEMODEL_REVIEW is one of values
	 *            STATE_REVIEW_ACCEPTED, STATE_REVIEW_REJECTED,
	 *            STATE_REVIEW_CANCELLED, STATE_REVIEW_COMPLETED or
	 *            STATE_REVIEW_NONE.
	 */
	public void setState(int stateModel, int state) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (!checkState(stateModel, state))
			throw new PDFException(-9);

		// The same checkState rule as addState applies, but here every nonzero native status
		// throws; -14 is not tolerated.
		int error = Na_setState(mAnnotHandle, stateModel, state);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Retrieves the states of a markup, the array must have at least two
	 * elements (the first element corresponds to <b>stateModel</b>). If
	 * successful, the states of the markup will be returned, otherwise an
	 * exception will be thrown.
	 * 
	 * @return An integer array corresponding to <b>stateModel</b> and
	 *         {@link #STATEMODEL_REVIEW}, using the same values as the
	 *         corresponding parameters of {@link #setState}. If there is no
	 *         state with review for the markup, the value of the second element
	 *         in the array is {@link #STATE_REVIEW_NONE}.
	 */
	public int[] getState() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Integer e = new Integer(0);
		// The native side returns the state array directly. It is handed back without any length
		// check, so the two-element layout described above depends on the native side.
		int[] states = Na_getState(mAnnotHandle, e);
		if (e.intValue() != 0)
			throw new PDFException(e);

		return states;
	}

	/** Deletes all states of a markup. */
	public void removeAllStates() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		int error = Na_removeAllStates(mAnnotHandle);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Indicate whether the markup is grouped with other annotations.
	 * 
	 * @return The markup is grouped with other annotations or not.
	 */
	public boolean isGrouped() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Boolean grouped = new Boolean(false);
		int error = Na_isGrouped(mAnnotHandle, grouped);
		if (error != 0)
			throw new PDFException(error);

		return grouped.booleanValue();
	}

	/**
	 * Group the markup with other related annotations. If the group failed, an
	 * exception will be thrown out. If the status of one markup annotation is
	 * updated, the status of other annotations will be updated as well.
	 * 
	 * @param annotsIn
	 *            The annots to be grouped.
	 * @param index
	 *            If index-th annot is the group header, the value of the index
	 *            starts from 0 and it must be less than the count of the
	 *            array.
	 */
	public static void setGroup(Markup[] annotsIn, int index)
			throws PDFException {
		// A group needs at least two members; a null array or a single annotation is refused with
		// -9 before anything else is checked.
		if (annotsIn == null || annotsIn.length < 2)
			throw new PDFException(-9);

		// Every member must be non-null and hold a live handle. Validation completes before the
		// native call, so a bad entry never leaves a group half-formed.
		for (int i = 0; i < annotsIn.length; i++) {
			if (annotsIn[i] == null || annotsIn[i].getHandle() == 0)
				throw new PDFException(-9);
		}

		// The header index must point inside the array, so for 3 members only 0, 1 or 2 are
		// accepted.
		if (index < 0 || index >= annotsIn.length)
			throw new PDFException(-9);

		int error = Na_setGroup(annotsIn, index);
		if (error != 0)
			throw new PDFException(error);
	}

	/** Un-group the markup with other related annotations. */
	public void unGroup() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		int error = Na_unGroup(mAnnotHandle);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Get the head annot of the grouped markups.
	 * 
	 * @return The head annot of the grouped markups. If the current markup or
	 *         the returned value is invalid, an exception will be thrown out.
	 *         If the current markup doesn't have group head ,the return value
	 *         will be 'null'.
	 */
	public Markup getGroupHeader() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Long handle = new Long(0);
		int error = Na_getGroupHeader(mAnnotHandle, handle);
		// A markup with no group head reports -14, which becomes null rather than an exception.
		if (error != 0 && error != -14)
			throw new PDFException(error);
		if (error == -14)
			return null;

		return new Markup(handle);
	}

	/**
	 * Get all annots that have been grouped with annots handle included.
	 * 
	 * @return The all annots that have been grouped with the current annot. The
	 *         first one is the head annot. 'null' means that the current markup
	 *         doesn't have group elements.
	 */
	public Markup[] getGroupElements() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Integer e = new Integer(0);
		long[] handles = Na_getGroupElements(mAnnotHandle, e);
		if (e.intValue() != 0
				&& e.intValue() != -14)
			throw new PDFException(e);
		// Status -14 means the markup has no group, and null is returned. On success the handles
		// are wrapped in native order, which puts the head first as the method comment states.
		if (e.intValue() == -14)
			return null;

		Markup[] annots = new Markup[handles.length];
		// Each handle becomes a new Markup wrapper, so identity comparison with other wrappers of
		// the same annotation fails even when the handles match.
		for (int i = 0, len = annots.length; i < len; i++) {
			annots[i] = new Markup(handles[i]);
		}

		return annots;
	}

	/**
	 * Retrieves the number of replies to an annotation.
	 * 
	 * @return The number of replies to an annotation.
	 */
	public int countReplies() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Integer count = new Integer(0);
		int error = Na_countReplies(mAnnotHandle, count);
		// Every nonzero status throws here, even -14, unlike the other count method
		// countStateAnnots.
		if (error != 0)
			throw new PDFException(error);

		return count;
	}

	/**
	 * Retrieves the <code>index</code>th reply of an annotation.
	 * 
	 * @param index
	 *            The index number of the annotation to be retrieved, the index
	 *            of the first annotation is 0.
	 * @return The reply of the <code>index</code>th reply of an annotation, if
	 *         <b>index</b> is larger than the number of reply annots, the value
	 *         will be null.
	 */
	public Markup getReply(int index) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// A negative index gives null without a native call; an index past the last reply gives
		// null through status -14.
		if (index < 0)
			return null;

		Long handle = new Long(0);
		int error = Na_getReply(mAnnotHandle, index, handle);
		if (error != 0 && error != -14)
			throw new PDFException(error);
		if (error == -14)
			return null;

		return new Markup(handle);
	}

	/**
	 * Insert an annotation as a reply to an annotation.
	 * 
	 * @param index
	 *            The index number of the annotation to reply to.
	 * @return The markup annotation that has been added as reply, 'null' if the
	 *         reply is not added successfully.
	 */
	public Markup insertReply(int index) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Long handle = new Long(0);
		// The index is not range-checked on the Java side; what an out-of-range value does is left
		// to the native call, and its status -14 becomes null.
		int error = Na_insertReply(mAnnotHandle, index, handle);
		if (error != 0 && error != -14)
			throw new PDFException(error);
		if (error == -14)
			return null;

		return new Markup(handle);
	}

	/**
	 * Delete an annotation by reply index.
	 * 
	 * @param index
	 *            The index number of the annotation to be deleted, the index of
	 *            the first annotation is 0.
	 * @return true, indicates that the annotation has been removed; false, the
	 *         annotation is not deleted.
	 */
	public boolean removeReply(int index) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// A negative index returns false without touching the native side, matching the -14 case
		// below where nothing was removed.
		if (index < 0)
			return false;

		int error = Na_removeReply(mAnnotHandle, index);
		if (error != 0 && error != -14)
			throw new PDFException(error);

		// True only on status 0, because every other status except -14 has already thrown.
		return error != -14;
	}

	/** Remove all the replies of the annotation. */
	public void removeAllReplies() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		int error = Na_removeAllReplies(mAnnotHandle);
		if (error != 0)
			throw new PDFException(error);
	}

	protected static native int Na_setGroup(Markup[] annotsIn, int index);

	protected native String Na_GetIconName(long handle, Integer e);

	protected native int Na_addState(long handle, int stateModel, int state,
			Long outHandle);

	protected native int Na_countReplies(long handle, Integer count);

	protected native int Na_countStateAnnots(long handle, int stateModel,
			Integer num);

	protected native int Na_getCreationDateTime(long handle, DateTime date);

	protected native long[] Na_getGroupElements(long handle, Integer e);

	protected native int Na_getGroupHeader(long handle, Long outHandle);

	protected native int Na_getInnerRectMargin(long handle, float[] leftTopRight);

	protected native String Na_getIntent(long handle, Integer err);

	protected native String[] Na_getLineEndingStyles(long handle, Integer err);

	protected native int Na_getOpacity(long handle, Float opacity);

	protected native int Na_getReply(long handle, int index, Long outHandle);

	protected native int[] Na_getState(long handle, Integer e);

	protected native int Na_getStateAnnot(long handle, int stateModel,
			int index, Long outHandle);

	protected native String Na_getSubject(long handle, Integer err);

	protected native String Na_getTitle(long handle, Integer err);

	protected native float[] Na_getVertices(long handle, Integer err);

	protected native int Na_insertReply(long handle, int index, Long outHandle);

	protected native int Na_isGrouped(long handle, Boolean grouped);

	protected native int Na_removeAllReplies(long handle);

	protected native int Na_removeAllStates(long handle);

	protected native int Na_removeReply(long handle, int index);

	protected native int Na_setCreationDateTime(long handle, DateTime date);

	protected native int Na_setIconName(long handle, String name);

	protected native int Na_setInnerRectMargin(long handle, float[] leftTopRight);

	protected native int Na_setIntent(long handle, String iname);

	protected native int Na_setLineEndingStyles(long handle, String istart,
			String iend);

	protected native int Na_setOpacity(long handle, float opacity);

	protected native int Na_setState(long handle, int stateModel, int state);

	protected native int Na_setSubject(long handle, String subject);

	protected native int Na_setTitle(long handle, String t);

	protected native int Na_setVertices(long handle, float[] vertices);

	protected native int Na_unGroup(long handle);

	protected boolean checkState(int stateModel, int state) {
		// The marked model accepts only states 0 and 1. The review model accepts 0 to 4 inclusive,
		// which is STATE_REVIEW_ACCEPTED through STATE_REVIEW_NONE, so adding a review state also
		// means raising the bound of 5.
		return ((STATEMODEL_MARKED == stateModel && (STATE_MARKED_UNMARKED == state || STATE_MARKED_MARKED == state)) || (STATEMODEL_REVIEW == stateModel && state > -1 && state < 5));
	}
}
