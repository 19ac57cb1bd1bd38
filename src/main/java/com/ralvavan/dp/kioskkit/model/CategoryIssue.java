/*
 * Links an issue to a category as a persisted join row that carries an order value. Both sides are
 * stored as indexed foreign ids, and the row key is built from the two ids, so one pair maps to
 * one row.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = CategoryIssue.DB_TABLE_NAME)
public class CategoryIssue implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String DB_TABLE_NAME = "CategoryIssue";

	public final static String ID_FIELD_NAME = "id";

	public final static String ISSUE_ID_FIELD_NAME = "issueId";

	public final static String CATEGORY_ID_FIELD_NAME = "categoryId";

	public final static String ISSUE_ORDER_FIELD_NAME = "issueOrder";

	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private String _id;

	@DatabaseField(columnName = ISSUE_ID_FIELD_NAME, foreign = true, index = true)
	private Issue _issue;

	@DatabaseField(columnName = CATEGORY_ID_FIELD_NAME, foreign = true, index = true)
	private Category _category;

	/**
	 * Left at 0 by the two-argument constructor; getOrder boxes it, so it never returns null.
	 */
	@DatabaseField(columnName = ISSUE_ORDER_FIELD_NAME, dataType = DataType.INTEGER)
	private int _order;

	public CategoryIssue() {
	}

	public CategoryIssue(Issue issue, Category category) {
		_issue = issue;
		_category = category;
		if (category != null && issue != null) {
			// Composite key: category "c1" and issue "i9" give "c1_i9". The separator keeps pairs
			// such as "1"/"23" and "12"/"3" apart. The key stays null if either side is null.
			_id = category.getId() + "_" + _issue.getId();
		}
	}

	/**
	 * Contructor with order
	 */
	public CategoryIssue(Issue issue, Category category, int order) {
		_issue = issue;
		_category = category;
		_order = order;
		// Same key as the two-argument form; the order plays no part in it, so the same pair with
		// a different order yields the same key.
		if (category != null && issue != null) {
			_id = category.getId() + "_" + _issue.getId();
		}
	}

	public Category getCategory() {
		return _category;
	}

	public String getId() {
		return _id;
	}

	public Issue getIssue() {
		return _issue;
	}

	public Integer getOrder() {
		return _order;
	}

	/**
	 * The setters change the references but not _id, so after setCategory or setIssue the key
	 * still names the old pair unless setId is also called.
	 */
	public void setCategory(Category _category) {
		this._category = _category;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public void setIssue(Issue _issue) {
		this._issue = _issue;
	}

	public void setOrder(int _order) {
		this._order = _order;
	}

}
