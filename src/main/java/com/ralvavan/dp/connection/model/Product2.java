/*
 * Builds a product or issue from a loosely typed map, flattening its fields, dates, resources and
 * sources into typed values. Most text fields default to null here rather than "", while the four
 * resource IDs default to "" and their lists to empty lists. parseResources keeps each single
 * resource ID and its list consistent with each other. addSources turns the "sources" and
 * "openbookSources" arrays into one list of SourceInfo, in that order. After construction, the
 * object is read through getters only.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import app.account.ProductConstants;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Product2
{

	private String id;
	private String name;
	private String description;
	private String htmlDescription;
	private int version;
	private String typeId;
	private String sku;
	private String titleBundleId;
	private String titleId;
	private String titleName;
	private String number;
	private List<String> headlines;
	private String productType;
	private Map<String, Object> metadata;
	private List<String> coverIds;
	private List<String> thumbnailIds;
	private List<String> summaryIds;
	private List<String> previewIds;
	private boolean test;
	/**
	 * Converted from the "availability" text by ProductConstants.IssueAvailability.fromString; an
	 * absent key passes "".
	 */
	private ProductConstants.IssueAvailability availability;

	private String coverId;
	private String thumbnailId;
	private String summaryId;
	private String previewId;

	private Date publicationDate;
	private Date endDate;

	/**
	 * Holds the entries from "sources" first, followed by those from "openbookSources", each
	 * tagged with its origin.
	 */
	private List<SourceInfo> sources;

	// whether the title is acquired or not
	private boolean acquired;
	private boolean inAppLibrary;
	private boolean acquirableViaSubscription;

	private PublicationCollection titleInfo;

	private boolean restrictedAccess;

	@SuppressWarnings("unchecked")
	public Product2(Map<String, Object> productMap)
	{
		// Missing text keys give null, not "". The "metadata" value is cast straight to HashMap
		// below, so it must be a HashMap or absent; any other type throws ClassCastException.
		id = CollectionsUtils.optStringFromMap(productMap, "id", null);
		name = CollectionsUtils.optStringFromMap(productMap, "name", null);
		description = CollectionsUtils.optStringFromMap(productMap, "description", null);
		htmlDescription = CollectionsUtils.optStringFromMap(productMap, "htmlDescription", null);
		version = CollectionsUtils.optIntFromMap(productMap, "version", 0);
		typeId = CollectionsUtils.optStringFromMap(productMap, "typeId", null);
		sku = CollectionsUtils.optStringFromMap(productMap, "sku", null);
		titleBundleId = CollectionsUtils.optStringFromMap(productMap, "titleBundleId", null);
		titleId = CollectionsUtils.optStringFromMap(productMap, "titleId", null);
		titleName = CollectionsUtils.optStringFromMap(productMap, "titleName", null);
		number = CollectionsUtils.optStringFromMap(productMap, "number", null);
		productType = CollectionsUtils.optStringFromMap(productMap, "productType", null);
		test = CollectionsUtils.optBooleanFromMap(productMap, "test", false);

		acquired = CollectionsUtils.optBooleanFromMap(productMap, "acquired", false);
		inAppLibrary = CollectionsUtils.optBooleanFromMap(productMap, "inAppLibrary", false);
		acquirableViaSubscription = CollectionsUtils.optBooleanFromMap(productMap, "acquirableViaSubsciption", false);

		restrictedAccess = CollectionsUtils.optBooleanFromMap(productMap, "restrictedAccess", false);

		String availabilityStr = CollectionsUtils.optStringFromMap(productMap, "availability", "");
		availability = ProductConstants.IssueAvailability.fromString(availabilityStr);

		// The map holds Unix time in seconds, which is multiplied by 1000 because Date takes
		// milliseconds; for example, 1500000000 becomes 1500000000000 ms.
		long dateTimestamp = CollectionsUtils.optLongFromMap(productMap, "publicationDate", -1L);
		publicationDate = new Date(dateTimestamp * 1000L);

		// An end date of 0, a negative one or a missing one leaves endDate null.
		long endDateTimestamp = CollectionsUtils.optLongFromMap(productMap, "endDate", 0L);
		if (endDateTimestamp > 0)
		{
			endDate = new Date(endDateTimestamp * 1000L);
		}

		// Parse the headlines
		headlines = CollectionsUtils.optStringListFromMap(productMap, "headlines", new ArrayList<String>());

		// Parse the metadata
		metadata = (HashMap<String, Object>)productMap.get("metadata");

		// Parse the resources
		coverId = "";
		thumbnailId = "";
		summaryId = "";
		previewId = "";
		// These defaults hold when "resources" is absent or empty, since parseResources then
		// changes nothing.
		coverIds = new ArrayList<String>();
		thumbnailIds = new ArrayList<String>();
		summaryIds = new ArrayList<String>();
		previewIds = new ArrayList<String>();

		HashMap<String, Object> resourceMap = CollectionsUtils.optHashMapFromMap(productMap, "resources", null);
		// Must run after the defaults above, because it only overwrites them when resources are
		// present.
		parseResources(resourceMap);

		// Parse the sources
		sources = new ArrayList<SourceInfo>();
		List<HashMap<String, Object>> sourcesMap = CollectionsUtils.optHashMapListFromMap(productMap, "sources", null);
		// The id field is already set at this point and is handed to every SourceInfo.
		addSources(SourceInfo.Origin.SOURCES, sourcesMap, sources);

		sourcesMap = CollectionsUtils.optHashMapListFromMap(productMap, "openbookSources", null);
		addSources(SourceInfo.Origin.OPENBOOK, sourcesMap, sources);

	}

	/**
	 * Fills each resource ID in two directions. An empty single ID takes the first list entry, and
	 * then an empty list takes the single ID. For example, coverId "" with coverIds ["x","y"]
	 * gives coverId "x", while coverId "z" with no list gives coverIds ["z"].
	 */
	private void parseResources(final Map<String, Object> resourceMap)
	{
		// An empty map is treated like a missing one.
		if (resourceMap != null && resourceMap.size() > 0)
		{

			coverId = CollectionsUtils.optStringFromMap(resourceMap, "coverId", "");
			thumbnailId = CollectionsUtils.optStringFromMap(resourceMap, "thumbnailId", "");
			summaryId = CollectionsUtils.optStringFromMap(resourceMap, "summaryId", "");
			previewId = CollectionsUtils.optStringFromMap(resourceMap, "previewId", "");

			coverIds = CollectionsUtils.optStringListFromMap(resourceMap, "coverIds", new ArrayList<String>());
			thumbnailIds = CollectionsUtils.optStringListFromMap(resourceMap, "thumbnailIds", new ArrayList<String>());
			summaryIds = CollectionsUtils.optStringListFromMap(resourceMap, "summaryIds", new ArrayList<String>());
			previewIds = CollectionsUtils.optStringListFromMap(resourceMap, "previewIds", new ArrayList<String>());

			// When both the single ID and the list are given, the single ID wins, even if it
			// differs from the first list entry.
			if (TextUtils.isEmpty(coverId) && coverIds.size() > 0)
			{
				coverId = coverIds.get(0);
			}
			if (TextUtils.isEmpty(thumbnailId) && thumbnailIds.size() > 0)
			{
				thumbnailId = thumbnailIds.get(0);
			}
			if (TextUtils.isEmpty(summaryId) && summaryIds.size() > 0)
			{
				summaryId = summaryIds.get(0);
			}
			if (TextUtils.isEmpty(previewId) && previewIds.size() > 0)
			{
				previewId = previewIds.get(0);
			}

			// Add the Id in the list
			if (!TextUtils.isEmpty(coverId) && coverIds.size() == 0)
			{
				// Only adds when the list is empty, so an ID that is already listed is never
				// duplicated.
				coverIds.add(coverId);
			}
			if (!TextUtils.isEmpty(thumbnailId) && thumbnailIds.size() == 0)
			{
				thumbnailIds.add(thumbnailId);
			}
			if (!TextUtils.isEmpty(summaryId) && summaryIds.size() == 0)
			{
				summaryIds.add(summaryId);
			}
			if (!TextUtils.isEmpty(previewId) && previewIds.size() == 0)
			{
				previewIds.add(previewId);
			}
		}
	}

	/**
	 * Appends one SourceInfo per map to this product's sources; a null or empty array adds
	 * nothing.
	 */
	private void addSources(final SourceInfo.Origin origin, List<HashMap<String, Object>> sourcesMap, List<SourceInfo> sources)
	{
		if (sourcesMap != null && !sourcesMap.isEmpty())
		{
			for (HashMap<String, Object> sourceInfoMap : sourcesMap)
			{
				SourceInfo si = new SourceInfo(origin, sourceInfoMap, "appId", id);
				this.sources.add(si);
			}
		}
	}

	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		// Reports whether titleInfo is null and whether metadata is null or empty, rather than
		// printing their contents.
		str.append("[").append(name).append(", type:").append(typeId).append(", sku:").append(sku).append(", titleInfoNull?")
				.append(titleInfo == null).append(", aquired:").append(acquired).append(", inLibrary:").append(inAppLibrary)
				.append(", metadatasNull?").append(metadata == null || metadata.size() == 0).append("]");
		return str.toString();
	}

	public boolean isInAppLibrary()
	{
		return inAppLibrary;
	}

	public boolean isRestrictedAccess()
	{
		return restrictedAccess;
	}

	public boolean isTest()
	{
		return test;
	}

	public ProductConstants.IssueAvailability getAvailability()
	{
		return availability;
	}

	public String getCoverId()
	{
		return coverId;
	}

	public List<String> getCoverIds()
	{
		return coverIds;
	}

	public String getDescription()
	{
		return description;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public String getHtmlDescription()
	{
		return htmlDescription;
	}

	public String getId()
	{
		return id;
	}

	public Map<String, Object> getMetadata()
	{
		return metadata;
	}

	public String getName()
	{
		return name;
	}

	public String getNumber()
	{
		return number;
	}

	public String getPreviewId()
	{
		return previewId;
	}

	public List<String> getPreviewIds()
	{
		return previewIds;
	}

	public String getProductType()
	{
		return productType;
	}

	public Date getPublicationDate()
	{
		return publicationDate;
	}

	public String getSku()
	{
		return sku;
	}

	public List<SourceInfo> getSources()
	{
		return sources;
	}

	public String getSummaryId()
	{
		return summaryId;
	}

	public List<String> getSummaryIds()
	{
		return summaryIds;
	}

	public String getThumbnailId()
	{
		return thumbnailId;
	}

	public List<String> getThumbnailIds()
	{
		return thumbnailIds;
	}

	public String getTitleBundleId()
	{
		return titleBundleId;
	}

	public String getTitleName()
	{
		return titleName;
	}

	public String getTypeId()
	{
		return typeId;
	}

	public int getVersion()
	{
		return version;
	}

	public boolean isAcquirableViaSubscription()
	{
		return acquirableViaSubscription;
	}

	public boolean isAcquired()
	{
		return acquired;
	}

}
