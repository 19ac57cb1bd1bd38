/*
 * Builds an immutable publication-collection model from a decoded map, such as one parsed from
 * JSON. The constructor does all the work: it copies the scalar fields, converts the creation
 * timestamp, and wraps each entry of the "products" and "issues" lists in an Offer or a Product2.
 * Getters then return the stored values and lists without copying them.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PublicationCollection {

	private String id;
	private String name;
	private String description;
	private String type;
	private String periodicity;
	private String languageCode;
	private int version;
	private Date creationDate;
	private boolean available;
	private List<String> headerImages;
	private String iconId;
	private List<Offer> products;
	private List<Product2> issues;
	private Map<String, Object> metadata;

	public PublicationCollection(Map<String, Object> publiCollectionInfo) {
		this.id = (String) publiCollectionInfo.get("id");
		this.name = (String) publiCollectionInfo.get("name");
		this.description = (String) publiCollectionInfo.get("description");
		this.type = (String) publiCollectionInfo.get("type");
		this.periodicity = (String) publiCollectionInfo.get("periodicity");
		this.languageCode = (String) publiCollectionInfo.get("languageCode");
		// The version falls back to the default of 0 that is passed in when the map has no usable
		// value.
		this.version = CollectionsUtils.optIntFromMap(publiCollectionInfo, "version", 0);

		// The value must be a String of seconds, which is multiplied into milliseconds, so "1500"
		// becomes Date(1500000). A missing key or non-numeric text makes Long.parseLong throw,
		// which aborts the construction.
		this.creationDate = new Date(Long.parseLong((String) publiCollectionInfo.get("creationDate")) * 1000);
		// Nothing else in this final class writes this field, so isAvailable returns true for
		// every instance.
		this.available = true;
		// The cast requires an ArrayList; an absent key leaves the field null.
		this.headerImages = (ArrayList<String>) publiCollectionInfo.get("headerImages");
		this.iconId = (String) publiCollectionInfo.get("iconId");
		// Each list element wraps the real product map under the key "product". A missing list
		// leaves products empty rather than null.
		ArrayList<HashMap<String, Object>> productList = (ArrayList<HashMap<String, Object>>) publiCollectionInfo.get("products");
		this.products = new ArrayList<Offer>();
		if(productList != null)
		{
			for (HashMap<String, Object> tmpProduct : productList)
			{
				HashMap<String, Object> productSpecificInfo = (HashMap<String, Object>) tmpProduct.get("product");
				this.products.add(new Offer(productSpecificInfo));
			}
		}
		// Issues use the same wrapping, with the inner map stored under "issue".
		ArrayList<HashMap<String, Object>> issueList = (ArrayList<HashMap<String, Object>>) publiCollectionInfo.get("issues");
		this.issues = new ArrayList<Product2>();
		if(issueList != null)
		{
			for (HashMap<String, Object> tmpIssue : issueList)
			{
				HashMap<String, Object> issueInfo = (HashMap<String, Object>) tmpIssue.get("issue");
				this.issues.add(new Product2(issueInfo));
			}
		}
		this.metadata = (HashMap<String, Object>) publiCollectionInfo.get("metadata");
	}

	public Date getDate() {
		return creationDate;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getHeaderImages() {
		return headerImages;
	}

	public String getIconId() {
		return iconId;
	}

	public String getId() {
		return id;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public Map<String, Object> getMetadata() {
		return this.metadata;
	}

	public String getName() {
		return name;
	}

	public String getPeriodicity() {
		return periodicity;
	}

	public List<Offer> getProducts() {
		return products;
	}

	public String getType() {
		return type;
	}

	public boolean isAvailable() {
		return available;
	}
}
