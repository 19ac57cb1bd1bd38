/*
 * Links a title to a category as a persisted join row with an order value, keyed by the two ids
 * joined with a separator. Both sides are stored as indexed foreign ids.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = CategoryTitle.DB_TABLE_NAME)
public class CategoryTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String DB_TABLE_NAME = "CategoryTitle";

	public final static String ID_FIELD_NAME = "id";

	public final static String TITLE_ID_FIELD_NAME = "titleId";

	public final static String CATEGORY_ID_FIELD_NAME = "categoryId";

	public final static String TITLE_ORDER_FIELD_NAME = "titleOrder";

	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private String _id;

	@DatabaseField(columnName = TITLE_ID_FIELD_NAME, foreign = true, index = true)
	private Title _title;

	@DatabaseField(columnName = CATEGORY_ID_FIELD_NAME, foreign = true, index = true)
	private Category _category;

	@DatabaseField(columnName = TITLE_ORDER_FIELD_NAME, dataType = DataType.INTEGER)
	private int _order;

	public CategoryTitle() {
	}

	public CategoryTitle(Title title, Category category) {
		// Order -1 differs from CategoryIssue's two-argument form, which leaves 0; an ascending
		// sort on titleOrder places these rows before any row with an order of 0 or more.
		this(title, category, -1);
	}

	/**
	 * Contructor with order
	 */
	public CategoryTitle(Title title, Category category, int order) {
		_title = title;
		_category = category;
		if (category != null && title != null) {
			// Same key scheme as CategoryIssue (ids joined with a separator); the key stays null if
			// either side is missing.
			_id = category.getId() + "_" + title.getId();
		}
		// Assigned after the key is built and never part of it.
		_order = order;
	}

	public Category getCategory() {
		return _category;
	}

	public String getId() {
		return _id;
	}

	public Integer getOrder() {
		return _order;
	}

	public Title getTitle() {
		return _title;
	}

	/**
	 * None of the setters rebuild _id, so changing the category or title leaves the key naming the
	 * old pair unless setId is also called.
	 */
	public void setCategory(Category _category) {
		this._category = _category;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public void setOrder(int _order) {
		this._order = _order;
	}

	public void setTitle(Title _title) {
		this._title = _title;
	}

}
