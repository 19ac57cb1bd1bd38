/*
 * Persists a category row through ORMLite and turns its text columns into typed values when asked.
 * Image-id lists and metadata are stored as JSON strings. The matching getters parse them on first
 * call and keep the result in unmapped fields. The item type is kept both as a numeric column and
 * as a cached CategoryTypeOfItems. Categories form a tree: each row holds its parent's id in an
 * indexed foreign column and exposes its children as a lazily loaded foreign collection, while
 * equality and hashing depend on the id alone.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.observer.IObserver;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appsupport.HashUtils;

@DatabaseTable(tableName = Category.DB_TABLE_NAME)
public final class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String DB_TABLE_NAME = "Category";

	public final static String ID_FIELD_NAME = "id";

	public final static String NAME_FIELD_NAME = "name";

	public final static String DESCRIPTION_FIELD_NAME = "description";

	public final static String HEADER_TEXT_FIELD_NAME = "headerText";

	public final static String HEADER_IMAGES_IDS_FIELD_NAME = "headerImagesIds";

	public final static String IMAGES_IDS_FIELD_NAME = "imagesIds";
	
	public final static String TYPE_OF_ITEMS_FIELD_NAME = "typeOfItems";

	public final static String ITEMS_COUNT_FIELD_NAME = "itemsCount";

	public final static String SUBCATEGORIES_COUNT_FIELD_NAME = "subcategoriesCount";

	public final static String METADATA_FIELD_NAME = "metadata";

	public final static String CATEGORY_PARENT_ID_FIELD_NAME = "categoryParentId";

	public final static String CATEGORIES_FIELD_NAME = "categories";

	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private String _id;

	@DatabaseField(columnName = NAME_FIELD_NAME)
	private String _name;

	@DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
	private String _description;

	@DatabaseField(columnName = HEADER_TEXT_FIELD_NAME)
	private String _headerText;

	/**
	 * Raw JSON array text as stored; getHeaderImagesIds parses it, and the column text "null" in
	 * any letter case counts as no value.
	 */
	@DatabaseField(columnName = HEADER_IMAGES_IDS_FIELD_NAME)
	private String _headerImagesIdsString;

	@DatabaseField(columnName = IMAGES_IDS_FIELD_NAME)
	private String _imagesIdsString;
	
	/**
	 * Numeric item-type code and the persisted form of the type; setTypeOfItems updates it
	 * together with the cached enum so the two stay in step.
	 */
	@DatabaseField(columnName = TYPE_OF_ITEMS_FIELD_NAME)
	private int _typeOfItems;

	@DatabaseField(columnName = ITEMS_COUNT_FIELD_NAME)
	private int _itemsCount;

	@DatabaseField(columnName = SUBCATEGORIES_COUNT_FIELD_NAME)
	private int _subcategoriesCount;

	@DatabaseField(columnName = METADATA_FIELD_NAME)
	private String _metadatasString;

	/**
	 * Parsed caches with no column mapping: they start null after a load and are filled by the
	 * getters. They are not transient, so Java serialization copies them along with the strings.
	 */
	private HashMap<String, Object> _metadatas;

	private List<String> _headerImageIdsList;

	private List<String> _imageIdsList;
	
	private CategoryTypeOfItems _categoryTypeOfItems;

	/**
	 * Stored as the parent's id; with ORMLite's default foreign handling a loaded parent object
	 * carries its id but not its other fields until it is refreshed.
	 */
	@DatabaseField(columnName = CATEGORY_PARENT_ID_FIELD_NAME, foreign = true, index = true)
	protected Category _categoryParent;

	/**
	 * Not eager, so ORMLite queries the child rows when the collection is iterated, not when this
	 * row is read.
	 */
	@ForeignCollectionField(columnName = CATEGORIES_FIELD_NAME, eager = false)
	private ForeignCollection<Category> _subcategories;

	/**
	 * Transient, so Java serialization drops it and it comes back null.
	 */
	private transient List<IObserver> _observers;

	public Category() {

	}

	@Override
    public boolean equals(Object object) {
		if (!(object instanceof Category)) {
			return false;
		}
		Category category = (Category) object;
        // Only ids are compared: two instances with id "c1" are equal whatever their names, and
        // two with null ids are equal too.
        return _id == null ? category.getId() == null : _id.equals(category.getId());
    }

	public List<String> getHeaderImagesIds() {

		// Parsed once; later calls return the same list object, so changes to it reach other
		// callers but not _headerImagesIdsString, and a later setHeaderImagesIdsString does not
		// replace a list already built.
		if (_headerImageIdsList == null) {
			if (_headerImagesIdsString == null || _headerImagesIdsString.equalsIgnoreCase("null")) {
				_headerImageIdsList = new ArrayList<String>();
			}
			else {
				_headerImageIdsList = JsonUtils.createListFromJsonArray(_headerImagesIdsString);
			}
		}

		return _headerImageIdsList;
	}

	public List<String> getImagesIds() {

		if (_imageIdsList == null) {
			if (_imagesIdsString == null || _imagesIdsString.equalsIgnoreCase("null")) {
				_imageIdsList = new ArrayList<String>();
			}
			else {
				_imageIdsList = JsonUtils.createListFromJsonArray(_imagesIdsString);
			}
		}

		return _imageIdsList;
	}

	public HashMap<String, Object> getMetaDatas() {

		// Same parse-once rule as the image lists, but the JSON must describe an object rather
		// than an array.
		if (_metadatas == null) {
			if (_metadatasString == null || _metadatasString.equalsIgnoreCase("null")) {
				_metadatas = new HashMap<String, Object>();
			}
			else {
				_metadatas = JsonUtils.dictionaryWithJsonString(_metadatasString);
			}
		}

		return _metadatas;
	}

	public CategoryTypeOfItems getTypeOfItems() {
		if (_categoryTypeOfItems == null) {
			// The enum is looked up from the stored code on the first call only; later changes to
			// the code go through setTypeOfItems, which replaces the cache.
			_categoryTypeOfItems = CategoryTypeOfItems.valueOf(_typeOfItems);
		}
		return _categoryTypeOfItems;
	}

	public void setTypeOfItems(CategoryTypeOfItems typeOfItems) {
		_categoryTypeOfItems = typeOfItems;
		_typeOfItems = typeOfItems.getCode();
	}

	public Category getCategoryParent() {
		return _categoryParent;
	}

	public String getDescription() {
		return _description;
	}

	public String getHeaderImagesIdsString() {
		return _headerImagesIdsString;
	}

	public String getHeaderText() {
		return _headerText;
	}

	public String getId() {
		return _id;
	}

	public String getImagesIdsString() {
		return _imagesIdsString;
	}

	public int getItemsCount() {
		return _itemsCount;
	}

	public String getMetaDatasString() {
		return _metadatasString;
	}

	public String getName() {
		return _name;
	}

	public ForeignCollection<Category> getSubcategories() {
		return _subcategories;
	}

	public int getSubcategoriesCount() {
		return _subcategoriesCount;
	}

	@Override
	public int hashCode() {
		// Seeded with the class's hash and mixed with _id alone, so it depends on the same field
		// as equals.
		final int initialValue = Category.class.hashCode();
		return HashUtils.hashOf(initialValue, this._id);
	}

	public void setCategoryParent(Category categoryParent) {
		_categoryParent = categoryParent;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setHeaderImagesIdsString(String headerImagesIdsString) {
		_headerImagesIdsString = headerImagesIdsString;
	}

	public void setHeaderText(String headerText) {
		_headerText = headerText;
	}

	public void setId(String id) {
		_id = id;
	}

	public void setImagesIdsString(String imagesIdsString) {
		_imagesIdsString = imagesIdsString;
	}

	public void setItemsCount(int itemsCount) {
		_itemsCount = itemsCount;
	}

	public void setMetaDatasString(String metaDatasString) {
		_metadatasString = metaDatasString;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setSubcategories(ForeignCollection<Category> subcategories) {
		_subcategories = subcategories;
	}

	public void setSubcategoriesCount(int subcategoriesCount) {
		_subcategoriesCount = subcategoriesCount;
	}


	@Override
	public String toString() {
		// _metadatas is filled only by getMetaDatas, so before that call this prints
		// metadatas:null even when the column holds JSON.
		return "{Category id:" + _id + " name:" + _name + " metadatas:" + _metadatas + "}";
	}

}
