/*
 * Persists one issue of a title as an ORMLite row and carries it through the app as a Serializable
 * value. getIssueFromIssueInfo copies a Product2 into a new, unsaved instance. Plain fields map
 * straight to columns. The cover, preview, thumbnail and summary id lists and the metadata map are
 * stored as byte arrays through FastSerializer and decoded into cached fields on first read. Price
 * is kept on the linked Sku, and availability is kept as the numeric code of
 * ProductConstants.IssueAvailability.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.Product2;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.account.ProductConstants;

@DatabaseTable (tableName = Issue.DB_TABLE_NAME)
public class Issue implements Serializable
{
    private static final long serialVersionUID = 1L;

    // ORMLite maps fields to columns by these strings, so changing a value points its field at a
    // different column than the one rows were stored under.
    public static final String ID_FIELD_NAME = "id";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String NAME_FIELD_NAME = "name";
    public static final String PUBLICATIONDATE_FIELD_NAME = "publicationDate";
    public static final String END_PUBLICATIONDATE_FIELD_NAME = "endPublicationDate";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String VERSION_FIELD_NAME = "version";
    public static final String TITLE_BUNDLE_ID_FIELD_NAME = "titleBundleId";
    public static final String TITLE_NAME_FIELD_NAME = "titleName";
    public static final String NUMBER_FIELD_NAME = "numberState";
    public static final String TEST_FIELD_NAME = "test";
    public static final String COVER_ID_FIELD_NAME = "coverId";
    public static final String PREVIEW_ID_FIELD_NAME = "previewId";
    public static final String THUMBNAIL_ID_FIELD_NAME = "thumbnailId";
    public static final String SUMMARY_ID_FIELD_NAME = "summaryId";
    public static final String THUMBNAIL_IDS_FIELD_NAME = "thumbnailIds";
    public static final String PREVIEW_IDS_FIELD_NAME = "previewIds";
    public static final String HTML_DESCRIPTION_FIELD_NAME = "htmlDescription";
    public static final String MANIFEST_FIELD_NAME = "manifest";
    public static final String KIND_FIELD_NAME = "kind";
    public static final String COVER_IDS_FIELD_NAME = "coverIds";
    public static final String METADATA_FIELD_NAME = "metadata";
    public static final String ACQUIRED_FIELD_NAME = "acquired";
    public static final String ACQUIRABLEVIASUBSCRIPTION_FIELD_NAME = "acquirableViaSubscription";
    public static final String SOURCES_FIELD_NAME = "sources";
    public static final String AVAILABLE_FIELD_NAME = "available";
    public static final String RESTRICTED_ACCESS_FIELD_NAME = "restrictedAccess";
    public static final String SUMMARY_IDS_FIELD_NAME = "summaryIds";
    public static final String PRODUCT_TYPE_FIELD_NAME = "productType";
    public static final String INLIBRARY_FIELD_NAME = "inLibrary";
    public static final String BUYING_FIELD_NAME = "buuyingState";

    public static final String READ_FIELD_NAME = "read";
    public static final String READDATE_FIELD_NAME = "readDate";
    public static final String DOWNLOADDATE_FIELD_NAME = "downloadDate";

    public static final String DB_TABLE_NAME = "Issue";

    // Primary key: ORMLite identifies the row by it, and equals and hashCode use nothing else, so
    // it must be set before an issue is compared, hashed or saved.
    @DatabaseField(columnName = ID_FIELD_NAME, id = true, dataType = DataType.STRING)
    protected String _id;

    @DatabaseField(columnName = DESCRIPTION_FIELD_NAME, dataType = DataType.STRING)
    protected String _description;

    @DatabaseField(columnName = NAME_FIELD_NAME, dataType = DataType.STRING)
    protected String _name;

    // Stored as a long millisecond value and indexed, like the end date below, so queries that
    // filter or sort by date can use the index.
    @DatabaseField(columnName = PUBLICATIONDATE_FIELD_NAME, index = true, dataType = DataType.DATE_LONG)
    protected Date _publicationDate;

    @DatabaseField(columnName = END_PUBLICATIONDATE_FIELD_NAME, index = true, dataType = DataType.DATE_LONG)
    protected Date _endPublicationDate;

    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.STRING)
    protected String _type;

    @DatabaseField(columnName = KIND_FIELD_NAME, dataType = DataType.STRING)
    protected String _kind;

    @DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER)
    protected int _version;

    // Holds the numeric code of an ProductConstants.IssueAvailability. The isAvailable, isSoldOut
    // and isRemoveFromSale checks compare against this code.
    @DatabaseField(columnName = AVAILABLE_FIELD_NAME, dataType = DataType.INTEGER)
    protected int _availability;

    @DatabaseField(columnName = NUMBER_FIELD_NAME, dataType = DataType.STRING)
    protected String _number;

    @DatabaseField(columnName = TITLE_BUNDLE_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _titleBundleId;

    @DatabaseField(columnName = TITLE_NAME_FIELD_NAME, dataType = DataType.STRING)
    protected String _titleName;

    @DatabaseField(columnName = TEST_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _test;

    @DatabaseField(columnName = COVER_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _coverId;

    // Serialized form of the cover id list, decoded once by getCoverIds into _coverIdsList; the
    // preview, thumbnail and summary byte arrays and _metadata pair with their caches the same
    // way.
    @DatabaseField(columnName = COVER_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _coverIdsBin;

    @DatabaseField(columnName = PREVIEW_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _previewId;

    @DatabaseField(columnName = THUMBNAIL_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _thumbnailId;

    @DatabaseField(columnName = SUMMARY_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _summaryId;

    @DatabaseField(columnName = PREVIEW_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _previewIdsBin;

    @DatabaseField(columnName = THUMBNAIL_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _thumbnailIdsBin;

    @DatabaseField(columnName = SUMMARY_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _summaryIdsBin;

    @DatabaseField(columnName = HTML_DESCRIPTION_FIELD_NAME, dataType = DataType.STRING)
    protected String _htmlDescription;

    @DatabaseField(columnName = MANIFEST_FIELD_NAME, dataType = DataType.STRING)
    protected String _manifest;

    @DatabaseField(columnName = METADATA_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _metadata;

    @DatabaseField(columnName = ACQUIRED_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _acquired;

    @DatabaseField(columnName = ACQUIRABLEVIASUBSCRIPTION_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _acquirableViaSubscription;

    // Filled by ORMLite with the Source rows that point at this issue, loaded together with the
    // issue because eager is set; it stays null on an instance built with new, such as one from
    // getIssueFromIssueInfo.
    @ForeignCollectionField (columnName = SOURCES_FIELD_NAME, eager = true)
    protected ForeignCollection<Source> _sources;

    // In-memory sources that getSources returns while _sources is null; it has no column, so it is
    // never saved.
    private Collection<Source> _sourcesList;

    @DatabaseField(columnName = "restrictedAccess", dataType = DataType.BOOLEAN)
    protected boolean _restrictedAccess;

    @DatabaseField(columnName = PRODUCT_TYPE_FIELD_NAME, dataType = DataType.STRING)
    protected String _productType;

    // Only the Sku's id is written into the issue row; foreignAutoRefresh makes ORMLite load the
    // whole Sku when the issue is queried, so getPrice works on loaded issues.
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    protected Sku _sku;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    protected Title _title;

    // Decoded caches of the byte-array columns; null means the bytes have not been decoded yet.
    protected List<String> _coverIdsList;
    protected List<String> _previewIdsList;
    protected List<String> _thumbnailIdsList;
    protected List<String> _summaryIdsList;
    protected HashMap<String, Object> _metadatas;

    @DatabaseField (columnName = INLIBRARY_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _inLibrary;

    @DatabaseField (columnName = BUYING_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _isBuying = false;

    @DatabaseField (columnName = READ_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _read;

    @DatabaseField (columnName = READDATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    protected Date _readDate;


    // Builds an unsaved issue from a Product2. The metadata cast needs the product's metadata to
    // be a HashMap or null; any other Map type throws ClassCastException. Because the list setters
    // serialize only non-empty lists, a product with no covers leaves _coverIdsBin null and keeps
    // just the empty cached list. Manifest, sources, title, read state and the buying flag keep
    // their defaults.
    public static Issue getIssueFromIssueInfo(Product2 info) {
        Issue issue = new Issue();

        issue.setAvailability(info.getAvailability());
        issue.setAcquired(info.isAcquired());
        issue.setInLibrary(info.isInAppLibrary());
        issue.setAcquirableViaSubscription(info.isAcquirableViaSubscription());
        issue.setRestrictedAccess(info.isRestrictedAccess());

        Sku sku = new Sku.Builder(info.getSku()).build();
        issue.setSku(sku);

        issue.setDescription(info.getDescription());
        issue.setHtmlDescription(info.getHtmlDescription());
        issue.setId(info.getId());
        issue.setName(info.getName());
        issue.setPublicationDate(info.getPublicationDate());
        issue.setEndPublicationDate(info.getEndDate());
        issue.setTest(info.isTest());
        issue.setTitleBundleId(info.getTitleBundleId());
        issue.setTitleName(info.getTitleName());
        issue.setNumber(info.getNumber());

        issue.setType(info.getTypeId());
        issue.setVersion(info.getVersion());

        issue.setMetadatas((HashMap<String, Object>) info.getMetadata());

        issue.setCoverId(info.getCoverId());
        issue.setCoverIds(info.getCoverIds());

        issue.setPreviewId(info.getPreviewId());
        issue.setPreviewIds(info.getPreviewIds());

        issue.setThumbnailId(info.getThumbnailId());
        issue.setThumbnailIds(info.getThumbnailIds());

        issue.setSummaryId(info.getSummaryId());
        issue.setSummaryIds(info.getSummaryIds());

        issue.setProductType(info.getProductType());
        return issue;
    }

    /**
     * @return list of coverIds or thumbnails ids if list of covers is empty
     */
    public List<String> getCoverIdList() {
        // Example: with no stored cover bytes getCoverIds yields an empty list, so the thumbnail
        // list is returned instead, and it may itself be empty. The list returned is the live
        // cache, so editing it changes later results but not the stored bytes.
        List<String> coverIds = getCoverIds();
        if (!coverIds.isEmpty()) {
            return coverIds;
        } else {
            return getThumbnailIds();
        }
    }

    public List<String> getCoverIds() {
        // Decoding runs only while the cache is null; a null decode result is replaced by an empty
        // list, so this getter never returns null.
        if (_coverIdsList == null) {
            _coverIdsList = (List<String>) FastSerializer.fromByteArray(_coverIdsBin);
            if (_coverIdsList == null) {
                _coverIdsList = new ArrayList<String>();
            }
        }

        return _coverIdsList;
    }

    public HashMap<String, Object> getMetaDatas() {
        if (_metadatas == null) {
            // Same lazy decode as getCoverIds, ending with an empty map rather than null.
            _metadatas = (HashMap<String, Object>) FastSerializer.fromByteArray(_metadata);
            if (_metadatas == null) {
                _metadatas = new HashMap<String, Object>();
            }
        }

        return _metadatas;
    }

    public List<String> getPreviewIds() {
        // Same lazy decode as getCoverIds, for the preview bytes.
        if (_previewIdsList == null) {
            _previewIdsList = (List<String>) FastSerializer.fromByteArray(_previewIdsBin);
            if (_previewIdsList == null) {
                _previewIdsList = new ArrayList<String>();
            }
        }

        return _previewIdsList;
    }

    public Collection<Source> getSources() {
        // Once ORMLite has filled _sources it replaces whatever setSourcesList stored; otherwise
        // the in-memory list, possibly null, is returned.
        if (getForeignSources() != null) {
            _sourcesList = _sources;
        }

        return _sourcesList;
    }

    public List<String> getSummaryIds() {
        // Same lazy decode as getCoverIds, for the summary bytes.
        if (_summaryIdsList == null) {
            _summaryIdsList = (List<String>) FastSerializer.fromByteArray(_summaryIdsBin);
            if (_summaryIdsList == null) {
                _summaryIdsList = new ArrayList<String>();
            }
        }

        return _summaryIdsList;
    }

    public List<String> getThumbnailIds() {
        // Same lazy decode as getCoverIds, for the thumbnail bytes.
        if (_thumbnailIdsList == null) {
            _thumbnailIdsList = (List<String>) FastSerializer.fromByteArray(_thumbnailIdsBin);

            if (_thumbnailIdsList == null) {
                _thumbnailIdsList = new ArrayList<String>();
            }
        }

        return _thumbnailIdsList;
    }

    // Keeps only the enum's numeric code, which getAvailability turns back with fromCode; a null
    // argument throws NullPointerException.
    public void setAvailability(ProductConstants.IssueAvailability availability) {
        _availability = availability.getIssueAvailability();
    }

    // The cache keeps the caller's list itself, and the bytes are written only here, so later
    // edits to that list are not stored. A null or empty list leaves earlier bytes in place, so
    // after saving and reloading the earlier ids come back; a null list also clears the cache, so
    // the next getCoverIds decodes those earlier bytes.
    public void setCoverIds(List<String> coverIds) {
        _coverIdsList = coverIds;

        if (coverIds != null && !coverIds.isEmpty()) {
            _coverIdsBin = FastSerializer.toByteArray(coverIds);
        }
    }

    // Same rules as setCoverIds(List): the map is serialized at this moment and only when it is
    // non-empty.
    public void setMetadatas(HashMap<String, Object> metadatas) {
        _metadatas = metadatas;

        if (metadatas != null && !metadatas.isEmpty()) {
            _metadata = FastSerializer.toByteArray(metadatas);
        }
    }

    // Same rules as setCoverIds(List), for preview ids.
    public void setPreviewIds(List<String> previewIds) {
        _previewIdsList = previewIds;

        if (previewIds != null && !previewIds.isEmpty()) {
            _previewIdsBin = FastSerializer.toByteArray(previewIds);
        }
    }

    // Price lives on the linked Sku; with no Sku the call does nothing and getPrice keeps
    // returning null.
    public void setPrice(String price) {
        if (getSku() != null) {
            getSku().setPrice(price);
        }
    }

    // Same rules as setCoverIds(List), for summary ids.
    public void setSummaryIds(List<String> summaryIds) {
        _summaryIdsList = summaryIds;

        if (summaryIds != null && !summaryIds.isEmpty()) {
            _summaryIdsBin = FastSerializer.toByteArray(summaryIds);
        }
    }

    // Same rules as setCoverIds(List), for thumbnail ids.
    public void setThumbnailIds(List<String> thumbnailIds) {
        _thumbnailIdsList = thumbnailIds;

        if (thumbnailIds != null && !thumbnailIds.isEmpty()) {
            _thumbnailIdsBin = FastSerializer.toByteArray(thumbnailIds);
        }
    }

    // Takes the raw code as given; a code matching none of ReadyForSale, SoldOut or RemoveFromSale
    // makes isAvailable, isSoldOut and isRemoveFromSale all false.
    public void setAvailability(int availability) {
        _availability = availability;
    }

    // Replaces only the stored bytes; a cover list already decoded stays cached, so getCoverIds
    // keeps returning it until the cache is cleared by setCoverIds with a null list.
    public void setCoverIds(byte[] coverIds) {
        _coverIdsBin = coverIds;
    }

    // Like setCoverIds(byte[]): an already decoded _metadatas is not reset.
    public void setMetadatas(byte[] metadata) {
        _metadata = metadata;
    }

    // Like setCoverIds(byte[]): an already decoded preview list is not reset.
    public void setPreviewIds(byte[] previewIds) {
        _previewIdsBin = previewIds;
    }

    // Like setCoverIds(byte[]): an already decoded summary list is not reset.
    public void setSummaryIds(byte[] summaryIds) {
        _summaryIdsBin = summaryIds;
    }

    // Like setCoverIds(byte[]): an already decoded thumbnail list is not reset.
    public void setThumbnailIds(byte[] thumbnailIds) {
        _thumbnailIdsBin = thumbnailIds;
    }

    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality is by id alone. A non-Issue argument is unequal, and a null _id throws
        // NullPointerException.
        return other instanceof Issue && _id.equals(((Issue) other).getId());
    }

    public ProductConstants.IssueAvailability getAvailability()
    {
        // What this returns for a stored code that no enum constant matches is decided by
        // fromCode.
        return ProductConstants.IssueAvailability.fromCode(_availability);
    }

    public String getCoverId()
    {
        return _coverId;
    }

    // Raw stored bytes, not the decoded list; null until bytes are set or loaded from the row.
    public byte[] getCoverIdsDatas() {
        return _coverIdsBin;
    }

    public String getDescription()
    {
        return _description;
    }

    public Date getEndPublicationDate()
    {
        return _endPublicationDate;
    }

    // The ORMLite collection itself, which is null on an issue not loaded from the database.
    public ForeignCollection<Source> getForeignSources()
    {
        return _sources;
    }

    public String getHtmlDescription()
    {
        return _htmlDescription;
    }

    public String getId()
    {
        return _id;
    }

    public String getManifest()
    {
        return _manifest;
    }

    public byte[] getMetaData() {
        return _metadata;
    }

    public String getName()
    {
        return _name;
    }

    public String getNumber()
    {
        return _number;
    }

    public String getPreviewId()
    {
        return _previewId;
    }

    public byte[] getPreviewIdsDatas() {
        return _previewIdsBin;
    }

    public String getPrice() {
        // Null both when there is no Sku and when the Sku has no price.
        return getSku() != null ? getSku().getPrice() : null;
    }

    public String getProductType()
    {
        return _productType;
    }

    public Date getPublicationDate()
    {
        return _publicationDate;
    }

    public Date getReadDate() {
        return _readDate;
    }

    public Sku getSku() {
        return _sku;
    }

    // Returns the in-memory field directly, without first taking _sources as getSources does.
    public Collection<Source> getSourcesList()
    {
        return _sourcesList;
    }

    public String getSummaryId()
    {
        return _summaryId;
    }

    public byte[] getSummaryIdsDatas() {
        return _summaryIdsBin;
    }

    public String getThumbnailId()
    {
        return _thumbnailId;
    }

    public byte[] getThumbnailIdsDatas() {
        return _thumbnailIdsBin;
    }

    public Title getTitle() {
        return _title;
    }

    public String getTitleBundleId()
    {
        return _titleBundleId;
    }

    public String getTitleName()
    {
        return _titleName;
    }

    public String getType()
    {
        return _type;
    }

    public int getVersion()
    {
        return _version;
    }

    @Override
    public int hashCode()
    {
        // Uses only _id so it agrees with equals; a null _id throws NullPointerException here too.
        return 70957241 + _id.hashCode();
    }

    /**
     * An issue is free when it has no sku or its sku has no product id.
     *
     * @return true if issue is free
     */
    public boolean isFree() {
        // TextUtils.isEmpty treats null and "" alike, so an Sku whose product id is empty also
        // makes the issue free.
        return getSku() == null || TextUtils.isEmpty(getSku().getProductId());
    }

    public boolean isAcquirableViaSubscription()
    {
        return _acquirableViaSubscription;
    }

    public boolean isAcquired()
    {
        return _acquired;
    }

    public boolean isAvailable()
    {
        // True only for the ReadyForSale code; every other stored code, known or not, counts as
        // not available.
        return _availability == ProductConstants.IssueAvailability.ReadyForSale.getIssueAvailability();
    }

    public boolean isBuying() {
        return _isBuying;
    }

    public boolean isInLibrary() {
        return _inLibrary;
    }

    public boolean isRead() {
        return _read;
    }

    public boolean isRemoveFromSale()
    {
        // True only when the stored code equals the RemoveFromSale code.
        return _availability == ProductConstants.IssueAvailability.RemoveFromSale.getIssueAvailability();
    }

    public boolean isRestrictedAccess()
    {
        return _restrictedAccess;
    }

    public boolean isSoldOut()
    {
        // True only when the stored code equals the SoldOut code.
        return _availability == ProductConstants.IssueAvailability.SoldOut.getIssueAvailability();
    }

    public boolean isTest() {
        return _test;
    }

    public void setAcquirableViaSubscription(boolean acquirableViaSubscription)
    {
        _acquirableViaSubscription = acquirableViaSubscription;
    }

    public void setAcquired(boolean acquired)
    {
        _acquired = acquired;
    }

    // Stored in its own column, so the flag survives a reload of the issue.
    public void setBuying(boolean isBuying) {
        _isBuying = isBuying;
    }

    public void setCoverId(String coverId)
    {
        _coverId = coverId;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public void setEndPublicationDate(Date endPublicationDate)
    {
        _endPublicationDate = endPublicationDate;
    }

    public void setHtmlDescription(String htmlDescription)
    {
        _htmlDescription = htmlDescription;
    }

    public void setId(String id)
    {
        _id = id;
    }

    public void setInLibrary(boolean inLibrary) {
        _inLibrary = inLibrary;
    }

    public void setManifest(String manifest)
    {
        _manifest = manifest;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public void setNumber(String number)
    {
        _number = number;
    }

    public void setPreviewId(String previewId)
    {
        _previewId = previewId;
    }

    public void setProductType(String productType)
    {
        _productType = productType;
    }

    public void setPublicationDate(Date publicationDate)
    {
        _publicationDate = publicationDate;
    }

    public void setRead(boolean isRead) {
        _read = isRead;
    }
    public void setReadDate(Date readDate) {
        _readDate = readDate;
    }

    public void setRestrictedAccess(boolean restrictedAccess)
    {
        _restrictedAccess = restrictedAccess;
    }

    // Saving the issue writes only this Sku's id, since the foreign field does not create the Sku
    // row itself.
    public void setSku(Sku sku) {
        _sku = sku;
    }

    // Normally filled by ORMLite; once non-null, getSources returns it instead of _sourcesList.
    public void setSources(ForeignCollection<Source> sources)
    {
        _sources = sources;
    }

    // Read by getSources only while _sources is null, and replaced by _sources on the first
    // getSources call after ORMLite fills it.
    public void setSourcesList(Collection<Source> sourcesList)
    {
        _sourcesList = sourcesList;
    }

    public void setSummaryId(String summaryId)
    {
        _summaryId = summaryId;
    }

    public void setTest(boolean test) {
        _test = test;
    }

    public void setThumbnailId(String thumbnailId)
    {
        _thumbnailId = thumbnailId;
    }

    public void setTitle(Title title) {
        _title = title;
    }

    public void setTitleBundleId(String titleBundleId)
    {
        _titleBundleId = titleBundleId;
    }

    public void setTitleName(String titleName)
    {
        _titleName = titleName;
    }

    public void setType(String type)
    {
        _type = type;
    }

    public void setVersion(int version)
    {
        _version = version;
    }

    @Override
    public String toString() {
        // Price goes through getPrice, so it prints null when there is no Sku; the other values
        // are printed as stored.
        return "[Issue id=" + _id + ", name=" + _name + ",  price=" + getPrice() + ", read=" + _read + ", readDate=" + _readDate + "]";
    }

}
