/*
 * Holds one featured entry for ORMLite persistence, filled either from an ItemContent or by the
 * ORM from its columns. Image and parallax id lists are stored as JSON array strings and parsed on
 * first request into unmapped list fields. The raw source map is wrapped in InfoSerializable and
 * stored as one serialized column. Callers read typed values through getters, including a
 * background-image list that prefers a single image URL over the id list, and an image id taken
 * from that URL's query string.
 */
package com.ralvavan.dp.kioskkit.model;

import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.utils.JsonUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = FeaturedItem.DB_TABLE_NAME)
public class FeaturedItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String DB_TABLE_NAME = "FeaturedItem";

	public final static String ID_FIELD_NAME = "id";

	public final static String ITEM_ID_FIELD_NAME = "item_id";

	public final static String INTERNAL_ID_FIELD_NAME = "internalId";

	public final static String KEY_FIELD_NAME = "key";

	public final static String DATA_FIELD_NAME = "data";

	public final static String INDEX_FIELD_NAME = "index";

	public final static String ENABLED_FIELD_NAME = "enabled";

	public final static String LINK_TYPE_FIELD_NAME = "link_type";

	public final static String LINK_SOURCE_FIELD_NAME = "link_source";

	public final static String IMAGE_SOURCE_FIELD_NAME = "image_source";

	public final static String IMAGE_PHONE_LD_SOURCE_FIELD_NAME = "image_phone_ld_source";

	public final static String IMAGE_PHONE_HD_SOURCE_FIELD_NAME = "image_phone_hd_source";

	public final static String IMAGE_TABLET_LD_SOURCE_FIELD_NAME = "image_tablet_ld_source";

	public final static String IMAGE_TABLET_HD_SOURCE_FIELD_NAME = "image_tablet_hd_source";

	public final static String PARALLAX_BACKGROUND_FIELD_NAME = "parallaxedBackgroundIds";

	public final static String PARALLAX_ELEMENT_FIELD_NAME = "parallaxElementIds";

	public final static String PARALLAX_ELEMENT_HTML_FIELD_NAME = "parallaxElementHtml";

	public final static String PUBLIC_IDENTIFIER_FIELD_NAME = "public identifier";

	public final static String START_DATE_FIELD_NAME = "start_date";

	public final static String END_DATE_FIELD_NAME = "end_date";

	public final static String MEDIA_TYPE_FIELD_NAME = "media_type";

	public final static String MEDIA_SOURCE_FIELD_NAME = "media_source";

	public final static String IMAGE_IDS_FIELD_NAME = "imageIds";

	/**
	 * Wraps the source map so ORMLite can store it as one Java-serialized column; every value
	 * placed in the map must be Serializable or writing the row fails.
	 */
	protected static class InfoSerializable implements Serializable {
		private static final long serialVersionUID = 1L;

		private Map<String, Object> _data;

		public InfoSerializable() {
			_data = new HashMap<String, Object>();
		}

		public Map<String, Object> getData() {
			return _data;
		}

		public void setData(Map<String, Object> data) {
			this._data = data;
		}
	}

	@DatabaseField(columnName = ID_FIELD_NAME, dataType = DataType.STRING, id = true)
	protected String _id;

	@DatabaseField(columnName = KEY_FIELD_NAME, dataType = DataType.STRING)
	protected String _key;

	@DatabaseField(columnName = ITEM_ID_FIELD_NAME, dataType = DataType.STRING)
	protected String _itemId;

	@DatabaseField(columnName = PUBLIC_IDENTIFIER_FIELD_NAME, dataType = DataType.STRING)
	protected String _publicIdentifier;

	@DatabaseField(columnName = START_DATE_FIELD_NAME, dataType = DataType.DATE)
	protected Date _startDate;

	@DatabaseField(columnName = END_DATE_FIELD_NAME, dataType = DataType.DATE)
	protected Date _endDate;

	@DatabaseField(columnName = INDEX_FIELD_NAME, dataType = DataType.INTEGER)
	protected int _index;

	@DatabaseField(columnName = ENABLED_FIELD_NAME, dataType = DataType.BOOLEAN)
	protected boolean _isEnabled;

	/**
	 * Stored as the enum constant's name, so a renamed constant no longer matches rows stored
	 * under the old name.
	 */
	@DatabaseField(columnName = LINK_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
	protected ItemContent.LinkType _linkType;

	@DatabaseField(columnName = LINK_SOURCE_FIELD_NAME, dataType = DataType.STRING)
	protected String _linkSrc;

	@DatabaseField(columnName = MEDIA_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
	protected ItemContent.MediaType _mediaType;

	@DatabaseField(columnName = MEDIA_SOURCE_FIELD_NAME, dataType = DataType.STRING)
	protected String _mediaSrc;

	/**
	 * The ItemContent constructor fills both this string and _imageIdsList, while a row loaded by
	 * ORMLite fills only this string.
	 */
	@DatabaseField(columnName = IMAGE_IDS_FIELD_NAME, dataType = DataType.STRING)
	private String _imageIdsString;

	private List<String> _imageIdsList;

	@DatabaseField(columnName = PARALLAX_BACKGROUND_FIELD_NAME, dataType = DataType.STRING)
	private String _parallaxedBackgroundIdsString;

	private List<String> _parallaxedBackgroundIdList;

	@DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME, dataType = DataType.STRING)
	private String _parallaxedElementIdsString;

	private List<String> _parallaxedElementIdsList;

	@DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME, dataType = DataType.STRING)
	private String _parallaxedElementHtml;

	@DatabaseField(columnName = IMAGE_SOURCE_FIELD_NAME, dataType = DataType.STRING)
	protected String _imageSource;

	@DatabaseField(columnName = IMAGE_PHONE_LD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
	protected String _imagePhoneLdSource;

	@DatabaseField(columnName = IMAGE_PHONE_HD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
	protected String _imagePhoneHdSource;

	@DatabaseField(columnName = IMAGE_TABLET_LD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
	protected String _imageTabletLdSource;

	@DatabaseField(columnName = IMAGE_TABLET_HD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
	protected String _imageTabletHdSource;

	@DatabaseField(columnName = DATA_FIELD_NAME, dataType = DataType.SERIALIZABLE)
	private InfoSerializable _infos;

	public FeaturedItem() {
		_id = "";
		// Starts as an empty wrapper; when ORMLite loads a row it assigns the stored column value
		// to this field.
		_infos = new InfoSerializable();
	}

	public FeaturedItem(ItemContent itemContent) {
		// This runs only Object's constructor, not this(), so _id is not preset to "" and _infos
		// gets its own wrapper further down.
		super();
		_id = itemContent.getContentId();
		_key = itemContent.getOwnerId();
		_itemId = itemContent.getItemId();
		_publicIdentifier = itemContent.getPublicIdentifier();
		_startDate = itemContent.getStartDate();
		_endDate = itemContent.getEndDate();
		_index = itemContent.getIndex();
		_isEnabled = itemContent.isEnabled();
		_linkType = itemContent.getLinkType();
		_linkSrc = itemContent.getLinkSrc();
		_mediaType = itemContent.getMediaType();
		_mediaSrc = itemContent.getMediaSrc();
		// When ItemContent supplies a non-null list, the list getter returns it as is and never
		// parses the matching string.
		_imageIdsList = itemContent.getImages();
		_imageIdsString = itemContent.getImagesString();
		_parallaxedBackgroundIdList = itemContent.getFirstImageIds();
		_parallaxedBackgroundIdsString = itemContent.getFirstImageSrc();
		_parallaxedElementIdsList = itemContent.getSecondImageIds();
		_parallaxedElementIdsString = itemContent.getSecondImageSrc();
		_parallaxedElementHtml = itemContent.getHtml();
		_imageSource = itemContent.getImageUrl();
		_imagePhoneLdSource = itemContent.getPhoneLdSrc();
		_imagePhoneHdSource = itemContent.getPhoneHdSrc();
		_imageTabletLdSource = itemContent.getTabletLdSrc();
		_imageTabletHdSource = itemContent.getTabletHdSrc();

		_infos = new InfoSerializable();
		// The wrapper holds the map returned by getSource itself, not a copy.
		_infos.setData(itemContent.getSource());
	}

	public List<String> getBackgroundImageList() {
		// Example: with _imageSource "img.jpg" the result is the one-element list ["img.jpg"];
		// with null or "" it falls back to getImageIdsList.
		if (!TextUtils.isEmpty(_imageSource)) {
			List<String> backgroundlist = new ArrayList<String>();
			backgroundlist.add(_imageSource);
			return backgroundlist;
		} else {
			return getImageIdsList();
		}
	}

	public Date getEndDate() {
		return _endDate;
	}

	public String getId() {
		return _id;
	}

	/**
	 * If you want to build an url which handle the image id,
	 * please use getImageIdFromImageSource()
	 */
	@Deprecated
    public String getImageSource() {
		return _imageSource;
	}

	public String getImageIdFromImageSource() {
		String id = null;
		Uri uri = null;
		// Example: a source ending in "/image?id=42&w=300" gives "42", and an empty source or one
		// without an id parameter gives null; on a non-hierarchical source such as "abc:def",
		// Android's getQueryParameter throws UnsupportedOperationException.
		if (!TextUtils.isEmpty(_imageSource)) {
			uri = Uri.parse(_imageSource);
			id = uri.getQueryParameter("id");
		}
		return id;
	}

	public List<String> getImageIdsList() {
		if (_imageIdsList == null) {
			// Empty text and the text "null" in any letter case both give a new empty list.
			if (TextUtils.isEmpty(_imageIdsString) || _imageIdsString.equalsIgnoreCase("null")) {
				_imageIdsList = new ArrayList<String>();
			} else {
				_imageIdsList = JsonUtils.createListFromJsonArray(_imageIdsString);
			}
			// Cleared after parsing, so only the list holds the ids from here on, and a later save
			// of this item writes null to the column.
			_imageIdsString = null;
		}
		return _imageIdsList;
	}

	public int getIndex() {
		return _index;
	}

	public String getItemId() {
		return _itemId;
	}

	public String getLinkSource() {
		return _linkSrc;
	}

	public ItemContent.LinkType getLinkType() {
		return _linkType;
	}

	public String getMediaSrc() {
		return _mediaSrc;
	}

	public ItemContent.MediaType getMediaType() {
		return _mediaType;
	}

	public List<String> getParallaxedBackgroundIdList() {
		// Unlike the image and element lists, the background string is kept after parsing, so its
		// column keeps its value on a later save.
		if (_parallaxedBackgroundIdList == null) {
			if (TextUtils.isEmpty(_parallaxedBackgroundIdsString)
					|| _parallaxedBackgroundIdsString.equalsIgnoreCase("null")) {
				_parallaxedBackgroundIdList = new ArrayList<String>();
			} else {
				_parallaxedBackgroundIdList = JsonUtils.createListFromJsonArray(_parallaxedBackgroundIdsString);
			}
		}

		return _parallaxedBackgroundIdList;
	}

	public List<String> getParallaxedElementIdsList() {
		if (_parallaxedElementIdsList == null) {
			if (TextUtils.isEmpty(_parallaxedElementIdsString) || _parallaxedElementIdsString.equalsIgnoreCase("null")) {
				_parallaxedElementIdsList = new ArrayList<String>();
			} else {
				_parallaxedElementIdsList = JsonUtils.createListFromJsonArray(_parallaxedElementIdsString);
			}
			// Cleared as in getImageIdsList, with the same effect on a later save.
			_parallaxedElementIdsString = null;
		}
		return _parallaxedElementIdsList;
	}

	public String getParallaxedElementHtml() {
		return _parallaxedElementHtml;
	}

	public String getPhoneHdImageSource() {
		return _imagePhoneHdSource;
	}

	public String getPhoneLdImageSource() {
		return _imagePhoneLdSource;
	}

	public String getPublicIdentifier() {
		return _publicIdentifier;
	}

	public Date getStartDate() {
		return _startDate;
	}

	public String getTabletHdImageSource() {
		return _imageTabletHdSource;
	}

	public String getTabletLdImageSource() {
		return _imageTabletLdSource;
	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		_isEnabled = isEnabled;
	}

	@Deprecated
    public void setImageSource(String imageSource) {
		this._imageSource = imageSource;
	}

	public void setIndex(int index) {
		this._index = index;
	}

	public void setLinkType(ItemContent.LinkType linkType) {
		this._linkType = linkType;
	}

	public void setMediaType(ItemContent.MediaType mediaType) {
		this._mediaType = mediaType;
	}

	@Override
	public String toString() {
		// Shows only the id, which is an empty string for an item made with the no-argument
		// constructor.
		return "{FeaturedItem - id:" + _id + "}";
	}

}
