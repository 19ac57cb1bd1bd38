/*
 * Persists one source of an issue as an ORMLite row, built either from a SourceInfo or by copying
 * another Source. The row key joins the issue id and source id, while equality and hashing use the
 * source id alone. The DRM string is stored encrypted through SecurePrefs and decrypted on each
 * read. Image ids and parts are kept as serialized byte columns; getters decode them on first use
 * and cache the lists, and setters write bytes only for non-empty input.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.zave.ZavePart;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.crypto.SecurePrefs;

@DatabaseTable(tableName = Source.DB_TABLE_NAME)
public class Source implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DB_TABLE_NAME = "Source";
	public static final String ID_FIELD_NAME = "id";
	public static final String VERSION_FIELD_NAME = "zave_version";
	public static final String HASH_FIELD_NAME = "hash";
	public static final String HASH_UBIH_FIELD_NAME = "hash_ubih";
	public static final String URL_FIELD_NAME = "url";
	public static final String TEST_FIELD_NAME = "test";
	public static final String FILE_SIZE_FIELD_NAME = "file_size";
	public static final String KIND_FIELD_NAME = "kind";
	public static final String TYPE_FIELD_NAME = "type";
	public static final String FORMAT_TYPE_FIELD_NAME = "format_type";
	public static final String SCREEN_DENSITY_FIELD_NAME = "screen_density";
	public static final String SCREEN_SIZE_FIELD_NAME = "screen_size";
	public static final String SCREEN_DIAGONAL_FIELD_NAME = "screen_diagonal";
	public static final String RESOLUTION_FIELD_NAME = "resolution";
	public static final String ORIGIN_FIELD_NAME = "origin";
	public static final String MANIFEST_ID_FIELD_NAME = "manifest_id";
	public static final String DRM_FIELD_NAME = "drm";
	public static final String INTERNAL_ID_FIELD_NAME = "internal_id";
	public static final String ZAVE_PARTS_BYTE_ARRAY_FIELD_NAME = "zave_parts_byte_array";
	public static final String IMAGE_IDS_FIELD_NAME = "image_ids";
	public static final String ZAVE_PARTS_JSON_FIELD_NAME = "zave_parts_json";
	public static final String ISSUE_ID_FIELD_NAME = "issue_id";

	@DatabaseField(columnName = HASH_FIELD_NAME, dataType = DataType.STRING) protected String _hash;
	@DatabaseField(columnName = HASH_UBIH_FIELD_NAME, dataType = DataType.STRING) protected String _hashUBIH;
	@DatabaseField(columnName = DRM_FIELD_NAME, dataType = DataType.STRING) protected String _drm;
	@DatabaseField(columnName = URL_FIELD_NAME, dataType = DataType.STRING) protected String _url;
	@DatabaseField(columnName = ID_FIELD_NAME, dataType = DataType.STRING) protected String _id;
	@DatabaseField(columnName = TEST_FIELD_NAME, dataType = DataType.BOOLEAN) protected boolean _test;	
	@DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER) protected int _version;
	@DatabaseField(columnName = ORIGIN_FIELD_NAME, dataType = DataType.ENUM_STRING) protected SourceInfo.Origin _origin;
	@DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING) protected SourceInfo.SourceType _type;
	@DatabaseField(columnName = KIND_FIELD_NAME, dataType = DataType.ENUM_STRING) protected SourceInfo.SourceKind _kind;
	@DatabaseField(columnName = FORMAT_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING) protected SourceInfo.FormatType _formatType;
	@DatabaseField(columnName = SCREEN_DENSITY_FIELD_NAME, dataType = DataType.ENUM_STRING) protected SourceInfo.ScreenDensity _screenDensity;
	@DatabaseField(columnName = SCREEN_SIZE_FIELD_NAME, dataType = DataType.ENUM_STRING) protected SourceInfo.ScreenSize _screenSize;
	@DatabaseField(columnName = SCREEN_DIAGONAL_FIELD_NAME, dataType = DataType.FLOAT) protected float _screenDiagonal;
	@DatabaseField(columnName = RESOLUTION_FIELD_NAME, dataType = DataType.STRING) protected String _resolution;
	@DatabaseField(columnName = FILE_SIZE_FIELD_NAME, dataType = DataType.LONG) protected long _fileSize;
	@DatabaseField(columnName = MANIFEST_ID_FIELD_NAME, dataType = DataType.STRING) protected String _manifestId;
	/**
	 * Primary key, built by getInternalId from the issue and source ids; the no-argument
	 * constructor leaves it null until a copy or SourceInfo constructor sets it.
	 */
	@DatabaseField(columnName = INTERNAL_ID_FIELD_NAME, dataType = DataType.STRING, id = true) protected String _internalId;
	/**
	 * foreignAutoRefresh makes ORMLite load the full Issue whenever a Source row is read, so
	 * getIssue().getId() is usable right after a query.
	 */
	@DatabaseField(columnName = ISSUE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true) private Issue _issue;

	/**
	 * Persisted form of the parts list; _parts below has no column and is only a decoded cache of
	 * these bytes.
	 */
	@DatabaseField(columnName = ZAVE_PARTS_BYTE_ARRAY_FIELD_NAME, dataType = DataType.BYTE_ARRAY) protected byte[] _zavePartsBin;
	protected List<ZavePart> _parts;

	/**
	 * Persisted form of the image id list; _imageList is its decoded cache and is not stored
	 * itself.
	 */
	@DatabaseField(columnName = IMAGE_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY) protected byte[] _imageIdsBin;
	protected List<String> _imageList;

	/**
	 * Used by ORMLite before it fills in columns; -1 for version and file size and empty strings
	 * are the starting values, and the key and issue stay null.
	 */
	public Source() {
		_id = "";
		_url = "";
		_test = false;
		_hash = "";
		_hashUBIH = "";
		_version = -1;
		_origin = SourceInfo.Origin.SOURCES;
		_type = SourceInfo.SourceType.CONTENT;
		_kind = SourceInfo.SourceKind.SINGLE_PART;
		_formatType = SourceInfo.FormatType.UNKNOW;
		_screenDensity = SourceInfo.ScreenDensity.LDPI;
		_screenSize = SourceInfo.ScreenSize.NORMAL;
		_screenDiagonal = 0;
		_resolution = "";
		_fileSize = -1;
		_manifestId = "";
		_drm = "";
	}
	
	/**
	 * Joins the two ids with an underscore, e.g. issue "42" and source "pdf" give "42_pdf".
	 */
	public static String getInternalId(String issueId, String sourceId) {
		return issueId + "_" + sourceId;
	}
	
	/**
	 * Equality looks only at _id, not at the internal key, so one source stored under two issues
	 * compares equal. hashCode is derived from _id to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof Source) {
			return ((Source) o)._id.equals(this._id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return _id == null ? 0 : _id.hashCode();
	}

	/**
	 * Returns null both when no DRM is stored (null or empty) and when decryption throws.
	 */
	public String getDRM() {
		if (!TextUtils.isEmpty(_drm)) {
			try {
				return SecurePrefs.decryptString(_drm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Decodes the bytes once and caches the list; when the bytes decode to null the cache becomes
	 * an empty list, so callers never get null here.
	 */
	public List<String> getImageList() {
		if (_imageList == null) {
			_imageList = (List<String>) FastSerializer.fromByteArray(_imageIdsBin);
			if (_imageList == null) {
				_imageList = new ArrayList<String>();
			}
		}
		return _imageList;
	}

	/**
	 * Unlike getImageList, this returns null when no part bytes were ever stored.
	 */
	public List<ZavePart> getParts() {
		if (_parts == null) {
			if (_zavePartsBin != null) {
				_parts = (List<ZavePart>) FastSerializer.fromByteArray(_zavePartsBin);
			}
		}
		return _parts;
	}

	/**
	 * A non-empty value is encrypted before storage; null or empty clears the field to null. If
	 * encryption throws, the field keeps its earlier value.
	 */
	public void setDRM(String drm) {
		if (!TextUtils.isEmpty(drm)) {
			try {
				_drm = SecurePrefs.encryptString(drm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			_drm = null;
		}
	}

	/**
	 * The cache is always replaced, but bytes are written only for a non-empty list, so null or
	 * empty input leaves the earlier stored bytes in the column.
	 */
	public void setImageList(List<String> imageIds) {
		_imageList = imageIds;
		if (imageIds != null && !imageIds.isEmpty()) {
			_imageIdsBin = FastSerializer.toByteArray(imageIds, Object.class);
		}
	}

	/**
	 * Only the bytes change; a list already cached in _parts by getParts is not reset and keeps
	 * being returned.
	 */
	public void setParts(List<ZavePart> parts) {
		if (parts != null && !parts.isEmpty()) {
			_zavePartsBin = FastSerializer.toByteArray(parts);
		}
	}

	/**
	 * Copies every column from another Source and recomputes the key from its issue and id, so
	 * source.getIssue() must be non-null.
	 */
	public void updateSource(Source source) {
		_internalId = getInternalId(source.getIssue().getId(), source.getId());
		this._issue = source.getIssue();

		_id = source.getId();
		_version = source.getVersion();
		_url = source.getUrl();
		_test = source.isTest();
		_hash = source.getHash();
		_hashUBIH = source.getHashUBIH();
		_origin = source.getOrigin();
		_type = source.getType();
		_kind = source.getKind();
		_formatType = source.getFormatType();
		_screenDensity = source.getScreenDensity();
		_screenSize = source.getScreenSize();
		_screenDiagonal = source.getScreenDiagonal();
		_resolution = source.getResolution();
		_fileSize = source.getFileSize();
		_manifestId = source.getManifestId();
		
		// The stored string is copied as is, already encrypted, so no decrypt and re-encrypt round
		// trip happens.
		_drm = source._drm;
		
		// The byte arrays and cached lists are shared by reference with the other Source, not
		// duplicated.
		_imageIdsBin = source._imageIdsBin;
		_imageList = source._imageList;
		
		_zavePartsBin = source._zavePartsBin;
		_parts = source._parts;
	}
	
	public String getInternalId() {
		return _internalId;
	}
	
	/**
	 * Builds a new row from connection data; issue must be non-null for the key. DRM, image ids
	 * and parts go through their setters so they are encrypted or serialized like any later
	 * update.
	 */
	public Source(Issue issue, SourceInfo sourceInfo) {
		_internalId = getInternalId(issue.getId(), sourceInfo.getId());
		this._issue = issue;

		_id = sourceInfo.getId();
		_version = sourceInfo.getVersion();
		_url = sourceInfo.getUrl();
		_test = sourceInfo.isTest();
		_hash = sourceInfo.getHash();
		_hashUBIH = sourceInfo.getHashUbih();
		_origin = sourceInfo.getOrigin();
		_type = sourceInfo.getType();
		_kind = sourceInfo.getKind();
		_formatType = sourceInfo.getFormatType();
		_screenDensity = sourceInfo.getScreenDensity();
		_screenSize = sourceInfo.getScreenSize();
		_screenDiagonal = sourceInfo.getScreenDiagonal();
		_resolution = sourceInfo.getResolution();
		_fileSize = sourceInfo.getFileSize();
		_manifestId = sourceInfo.getManifestId();
		setDRM(sourceInfo.getDrm());
		setImageList(sourceInfo.getImageIds());
		setParts(sourceInfo.getParts());
	}

	/**
	 * Shallow copy through updateSource, so the other Source must already have an issue.
	 */
	public Source(Source source) {
		updateSource(source);
	}

	public long getFileSize() {
		return _fileSize;
	}

	public SourceInfo.FormatType getFormatType() {
		return _formatType;
	}

	public String getHash() {
		return _hash;
	}

	public String getHashUBIH() {
		return _hashUBIH;
	}

	public String getId() {
		return _id;
	}

	public Issue getIssue() {
		return _issue;
	}

	public SourceInfo.SourceKind getKind() {
		return _kind;
	}

	public String getManifestId() {
		return _manifestId;
	}

	public SourceInfo.Origin getOrigin() {
		return _origin;
	}

	public String getResolution() {
		return _resolution;
	}

	public SourceInfo.ScreenDensity getScreenDensity() {
		return _screenDensity;
	}

	public float getScreenDiagonal() {
		return _screenDiagonal;
	}

	public SourceInfo.ScreenSize getScreenSize() {
		return _screenSize;
	}

	public SourceInfo.SourceType getType() {
		return _type;
	}

	public String getUrl() {
		return _url;
	}

	public int getVersion() {
		return _version;
	}

	public boolean isTest() {
		return _test;
	}

	public void setFileSize(long fileSize) {
		this._fileSize = fileSize;
	}

	public void setFormatType(SourceInfo.FormatType formatType) {
		this._formatType = formatType;
	}

	public void setHash(String hash) {
		this._hash = hash;
	}

	public void setId(String id) {
		this._id = id;
	}

	public void setIssue(Issue issue) {
		this._issue = issue;
	}

	public void setKind(SourceInfo.SourceKind kind) {
		this._kind = kind;
	}

	public void setManifestId(String manifestId) {
		this._manifestId = manifestId;
	}

	public void setOrigin(SourceInfo.Origin origin) {
		this._origin = origin;
	}

	public void setResolution(String resolution) {
		this._resolution = resolution;
	}

	public void setScreenDensity(SourceInfo.ScreenDensity screenDensity) {
		this._screenDensity = screenDensity;
	}

	public void setScreenDiagonal(float screenDiagonal) {
		this._screenDiagonal = screenDiagonal;
	}

	public void setScreenSize(SourceInfo.ScreenSize screenSize) {
		this._screenSize = screenSize;
	}

	public void setTest(boolean test) {
		_test = test;
	}

	public void setType(SourceInfo.SourceType type) {
		this._type = type;
	}

	public void setUrl(String url) {
		this._url = url;
	}

	public void setVersion(int version) {
		this._version = version;
	}

	@Override
	public String toString() {
		return "{Source - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:" + _kind + "}";
	}

	/**
	 * Holds a list of ZaveParts that starts empty; setZaveParts swaps in the given reference.
	 */
	protected static class ZavePartsSerializable implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<ZavePart> _zaveParts;

		public ZavePartsSerializable() {
			_zaveParts = new ArrayList<ZavePart>();
		}

		public List<ZavePart> getZaveParts() {
			return _zaveParts;
		}

		public void setZaveParts(List<ZavePart> zaveParts) {
			this._zaveParts = zaveParts;
		}
	}
}
