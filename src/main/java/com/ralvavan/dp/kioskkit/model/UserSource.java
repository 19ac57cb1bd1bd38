/*
 * Stores a per-user copy of a Source's DRM and URL as its own ORMLite row, keyed by email, issue
 * id and source id together. The DRM kept here is the value Source.getDRM returns after
 * decryption, not the encrypted column.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = UserSource.DB_TABLE_NAME)
public class UserSource implements Serializable {

	public static final String DB_TABLE_NAME = "UserSource";
	public static final String DATA_DRM = "drm";
	public static final String DATA_URL = "url";
	public static final String DATA_EMAIL = "email";
	public static final String DATA_KEY_FIELD_NAME = "key";

	private static final long serialVersionUID = 1L;

	public static String getInternalId(String email, String issueId, String sourceId) {
		return email+ "#" +issueId + "#" + sourceId;
	}

	@DatabaseField(columnName = DATA_EMAIL, dataType = DataType.STRING, index = true) private String _email;
	@DatabaseField(columnName = DATA_KEY_FIELD_NAME, id = true, dataType = DataType.STRING) private String _key;
	@DatabaseField(columnName = DATA_DRM, dataType = DataType.STRING) private String _drm;
	@DatabaseField(columnName = DATA_URL, dataType = DataType.STRING) private String _url;
	/**
	 * Points at the Source row by its primary key, the internal id, and is loaded in full when a
	 * UserSource is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true) private Source _source;

	/**
	 * Empty constructor that ORMLite needs to create objects from rows.
	 */
	public UserSource() {

	}

	public UserSource(String email, Source source) {
		this._email = email;
		this._source = source;
		// Key, DRM and URL are filled only with a non-empty email and a source; otherwise they
		// stay null. The source must have an issue set.
		if(!TextUtils.isEmpty(_email) && source != null)
		{
			this._key = getInternalId(this._email, source.getIssue().getId(), source.getId());
			this._drm = source.getDRM();
			this._url = source.getUrl();
		}
	}

	public String getDrm() {
		return _drm;
	}

	public String getKey() {
		return _key;
	}

	public Source getSource() {
		return _source;
	}

	public String getUrl() {
		return _url;
	}

	public void setDrm(String drm) {
		this._drm = drm;
	}

	public void setSource(Source source) {
		this._source = source;
	}

	public void setUrl(String url) {
		this._url = url;
	}
}
