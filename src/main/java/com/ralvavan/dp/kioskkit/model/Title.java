package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.PublicationCollection;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import appsupport.HashUtils;

/**
 * Represente un Title.
 */
@DatabaseTable(tableName = Title.DB_TABLE_NAME)
public final class Title implements Serializable {
	public static final String HIDE_MORE_ISSUES = "hideMoreIssues";
	public static final String LANGUAGE_CODE_FIELD_NAME = "languageCode";
	public static final String DESCRIPTION_FIELD_NAME = "description";
	public static final String TYPE_FIELD_NAME = "type";
	public static final String NAME_FIELD_NAME = "name";
	public static final String PERIODICITY_FIELD_NAME = "periodicity";
	public static final String CREATION_DATE_FIELD_NAME = "creationDate";
	public static final String ID_FIELD_NAME = "id";
	public static final String ICON_ID_FIELD_NAME = "iconId";
	public static final String VERSION_FIELD_NAME = "version";
	public static final String ENABLE_FIELD_NAME = "enable";
	public static final String PRODUCTS_FIELD_NAME = "products";
	public static final String ISSUES_FIELD_NAME = "issues";
	public static final String HEADER_IMAGES = "headerImages";
	public static final String METADATA_FIELD_NAME = "metadata";
	public static final String DB_TABLE_NAME = "Title";

	/**
	 * UID.
	 */
	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = ID_FIELD_NAME, id = true) private String _id;
	@DatabaseField(columnName = PERIODICITY_FIELD_NAME) private String _periodicity;
	@DatabaseField(columnName = DESCRIPTION_FIELD_NAME) private String _description;
	@DatabaseField(columnName = TYPE_FIELD_NAME) private String _type;
	@DatabaseField(columnName = ICON_ID_FIELD_NAME) private String _iconId;
	@DatabaseField(columnName = NAME_FIELD_NAME) private String _name;
	@ForeignCollectionField(columnName = ISSUES_FIELD_NAME, eager = false) private ForeignCollection<Issue> _issues;
	@DatabaseField(columnName = LANGUAGE_CODE_FIELD_NAME) private String _languageCode;

	@DatabaseField(columnName = HEADER_IMAGES, dataType = DataType.BYTE_ARRAY) private byte[] _headerImagesBin;
	protected List<String> _headerImages;
	@DatabaseField(columnName = METADATA_FIELD_NAME, dataType = DataType.BYTE_ARRAY) protected byte[] _metadata;
	public HashMap<String, Object> _metadatas;

	/**
	 * Date de creation du title.
	 */
	@DatabaseField(columnName = CREATION_DATE_FIELD_NAME, dataType = DataType.DATE_LONG) private Date _creationDate;

	/**
	 * Numero de version du title.
	 */
	@DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER) private int _version;

	/**
	 * Est ce que le title est activé.
	 */
	@DatabaseField(columnName = ENABLE_FIELD_NAME) private boolean _enable;

	/**
	 * The metadata cast assumes the source map is a HashMap; any other Map type throws
	 * ClassCastException. Version is not copied and stays 0.
	 */
	public static Title getTitleFromTitleInfo(PublicationCollection titleInfo) {
		Title title = new Title();

		title.setCreationDate(titleInfo.getDate());
		title.setDescription(titleInfo.getDescription());
		title.setEnable(titleInfo.isAvailable());
		title.setId(titleInfo.getId());
		title.setName(titleInfo.getName());
		title.setLanguageCode(titleInfo.getLanguageCode());
		title.setPeriodicity(titleInfo.getPeriodicity());
		title.setMetadatas((HashMap<String, Object>) titleInfo.getMetadata());
		title.setType(titleInfo.getType());
		title.setHeaderImages(titleInfo.getHeaderImages());
		title.setIconId(titleInfo.getIconId());

		return title;
	}

	/**
	 * Methode Override de {@link Object#equals(Object)}.
	 * @param obj obj
	 * @return true si les 2 objets sont equivalent
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// Exact class comparison rather than instanceof. _id must be non-null on this instance or
		// this throws.
		if (obj != null && Title.class == obj.getClass()) {
			final Title title = (Title) obj;
			return _id.equals(title._id);
		}
		return false;
	}
	
	public List<String> getHeaderImages() {
		if (_headerImages == null) {
			_headerImages = (List<String>) FastSerializer.fromByteArray(_headerImagesBin);
			if (_headerImages == null) {
				_headerImages = new ArrayList<String>();
			}
		}
		return _headerImages;
	}
	
	/**
	 * On renvoie une liste et pas un lazy liste
	 * @return List<Issue>
	 */
	public List<Issue> getIssues() {
		List<Issue> issues = new ArrayList<Issue>();
		try {
			if (_issues != null) {
				issues = new ArrayList<Issue>(_issues);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return issues;
	}

	/**
	 * Recupere les metadatas de Title.
	 * @return HashMap<String,Object> Metadatas hashmap
	 */
	public HashMap<String, Object> getMetaDatas() {
		if (_metadatas == null) {
			_metadatas = (HashMap<String, Object>) FastSerializer.fromByteArray(_metadata);
		}
		return _metadatas;
	}
	
	/**
	 * Defaults to false when metadata is absent or the key is missing. A non-Boolean value under
	 * the key throws ClassCastException.
	 */
	public boolean hideMoreIssues() {
		HashMap<String, Object> metaDatas = getMetaDatas();
		Boolean hide = Boolean.FALSE;
		if (metaDatas != null) {
			Boolean match = (Boolean) metaDatas.get(HIDE_MORE_ISSUES);
			if (match != null) {
				hide = match;
			}
		}
		return hide;
	}
	
	/**
	 * A null or empty list leaves the previous blob untouched, as in setMetadatas.
	 */
	public void setHeaderImages(List<String> headerImages) {
		_headerImages = headerImages;
		if (headerImages != null && !headerImages.isEmpty()) {
			_headerImagesBin = FastSerializer.toByteArray(headerImages);
		}
	}
	
	/**
	 * Empty or null maps are not serialized, so the stored blob keeps its old value while the
	 * cache changes.
	 */
	public void setMetadatas(HashMap<String, Object> metadatas) {
		_metadatas = metadatas;
		if (metadatas != null && !metadatas.isEmpty()) {
			_metadata = FastSerializer.toByteArray(metadatas);
		}
	}
	
	/**
	 * Replaces the raw blob only. A map cached earlier by getMetaDatas stays stale.
	 */
	public void setMetadatas(byte[] metaData){
		_metadata = metaData;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Creation date de Title.
	 * @return La date de creation.
	 */
	public Date getCreationDate() {
		return _creationDate;
	}

	/**
	 * Description de Title.
	 * @return Description.
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * Renvoie l'Id de l'icon.
	 * @return String Id.
	 */
	public String getIconId() {
		return _iconId;
	}

	/**
	 * Renvoie l'id de Title.
	 * @return the _id
	 */
	public String getId() {
		return _id;
	}

	/**
	 * @return the _languageCode
	 */
	public String getLanguageCode() {
		return _languageCode;
	}
	
	
	public byte[] getMetaData() {
		return _metadata;
	}

	/**
	 * Nom de Title.
	 * @return Nom.
	 */
	public String getName() {
		return _name;
	}
	
	/**
	 * Récupère la périodicité du title.
	 * @return périodicité
	 */
	public String getPeriodicity() {
		return _periodicity;
	}

	/**
	 * @return the _type
	 */
	public String getType() {
		return _type;
	}

	/**
	 * Récupère la version en base du title.
	 * @return Version
	 */
	public int getVersion() {
		return _version;
	}

	/**
	 * Methode Override de {@link Object#hashCode}.
	 * @return hash
	 */
	@Override
	public int hashCode() {
		return HashUtils.hashOf(Title.class.hashCode(), _id);
	}

	/**
	 * Verification si le title est activé.
	 * @return true si le title est activé
	 */
	public boolean isEnable() {
		return _enable;
	}

	/**
	 * Set la date de création de Title.
	 * @param creationDate Date de creation
	 */
	public void setCreationDate(Date creationDate) {
		_creationDate = creationDate;
	}

	/**
	 * Set la description de Title.
	 * @param description Description de Title
	 */
	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * Set le status d'activation de Title.
	 * @param enable true si le title est activé
	 */
	public void setEnable(boolean enable) {
		_enable = enable;
	}

	/**
	 * @param iconId the iconId to set
	 */
	public void setIconId(String iconId) {
		_iconId = iconId;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		_id = id;
	}

	/**
	 * @param issues the _issues to set
	 */
	public void setIssues(ForeignCollection<Issue> issues) {
		_issues = issues;
	}

	/**
	 * @param languageCode the languageCode to set
	 */
	public void setLanguageCode(String languageCode) {
		this._languageCode = languageCode;
	}

	/**
	 * @param headerImagesBin the _headerImagesBin to set
	 */
	public void setHeaderImagesBin(byte[] headerImagesBin) {
		_headerImagesBin = headerImagesBin;
	}
	
	/**
	 * Set le nom de title.
	 * @param name Nom
	 */
	public void setName(String name) {
		_name = name;
	}
	
	/**
	 * Set la périodicité du Title.
	 * @param periodicity Périodicité
	 */
	public void setPeriodicity(String periodicity) {
		_periodicity = periodicity;
	}
	
	/**
	 * @param type the _type to set
	 */
	public void setType(String type) {
		_type = type;
	}
	
	/**
	 * Set la version en base du title.
	 * @param version Version
	 */
	public void setVersion(int version) {
		_version = version;
	}
	
	@Override
	public String toString() {
		return "{Title id:" + _id + " name:" + _name + "}";
	}
}
