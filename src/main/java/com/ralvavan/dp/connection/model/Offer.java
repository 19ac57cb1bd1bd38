/*
 * Builds a purchasable offer from a loosely typed map. Text fields default to "", list fields
 * default to empty lists and the global licence flag defaults to false. The "kind" text is mapped
 * to a ProductConstants.ProductKind. When that kind is Subscription, the constructor calls itself
 * on each entry's nested "product" map, so the offers form a tree.
 */
package com.ralvavan.dp.connection.model;

import app.account.ProductConstants;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Offer {
	private String id;
	private String typeOfIssue;
	private String type;
	private String object;
	private String label;
	private String internalPriceObject;
	private List<String> titles;
	private List<String> typeOfIssueFiltered;
	private String interval;
	private ProductConstants.ProductKind kind;
	private boolean globalLicence;
	private List<Offer> subscriptions;

	/**
	 * The map must not be null; no check is made here before the lookups.
	 */
	public Offer(final Map<String, Object> offerMap) {
		// Offer data
		id = CollectionsUtils.optStringFromMap(offerMap, "id", "");
		typeOfIssue = CollectionsUtils.optStringFromMap(offerMap,
				"typeOfIssue", "");
		type = CollectionsUtils.optStringFromMap(offerMap, "type", "");
		object = CollectionsUtils.optStringFromMap(offerMap, "object",
				"");
		label = CollectionsUtils
				.optStringFromMap(offerMap, "label", "");
		internalPriceObject = CollectionsUtils.optStringFromMap(
				offerMap, "internalPriceObject", "");
		typeOfIssueFiltered = CollectionsUtils.optStringListFromMap(offerMap,
				"typeOfIssueFiltered", new ArrayList<String>());
		interval = CollectionsUtils.optStringFromMap(offerMap,
				"interval", "");
		String kindStr = CollectionsUtils.optStringFromMap(offerMap,
				"kind", "");
		// The conversion from text to ProductKind is done by ProductConstants, including what a
		// missing or unrecognised kind becomes.
		kind = ProductConstants.ProductKind.fromString(kindStr);
		titles = CollectionsUtils.optStringListFromMap(offerMap, "titles",
				new ArrayList<String>());
		// Read from the "isGlobalLicence" key, while the field and getter drop the "is".
		globalLicence = CollectionsUtils.optBooleanFromMap(offerMap,
				"isGlobalLicence", false);

		// For any other kind, subscriptions stays null, so callers of getSubscriptions must handle
		// null.
		if (kind == ProductConstants.ProductKind.Subscription) {
			// Build the array of offer for each subscription
			subscriptions = new ArrayList<Offer>();
			List<HashMap<String, Object>> subscriptionsMap = CollectionsUtils
					.optHashMapListFromMap(offerMap, "subscriptions",
							new ArrayList<HashMap<String, Object>>());

			// Example: "subscriptions": [{"product":{"id":"m"}}, {}] gives two nested offers, one
			// with id "m" and one built from an empty map with every default.
			for (int i = 0; i < subscriptionsMap.size(); i++) {
				HashMap<String, Object> productMap = CollectionsUtils
						.optHashMapFromMap(subscriptionsMap.get(i), "product",
								new HashMap<String, Object>());

				// Recursion ends when a nested product is not itself of kind Subscription.
				subscriptions.add(new Offer(productMap));
			}
		}

	}

	/**
	 * Internal price object
	 */
	public String getInternalPriceObject() {
		return internalPriceObject;
	}

	/**
	 * Offer label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * ID of the offer
	 */
	public String getId() {
		return id;
	}

	/**
	 * Product kind
	 */
	public ProductConstants.ProductKind getKind() {
		return kind;
	}

	/**
	 * Object
	 */
	public String getObject() {
		return object;
	}

	/**
	 * Subscription interval
	 */
	public String getInterval() {
		return interval;
	}

	/**
	 * Subscriptions
	 */
	public List<Offer> getSubscriptions() {
		return subscriptions;
	}

	/**
	 * Titles used by the offer
	 */
	public List<String> getTitles() {
		return titles;
	}

	/**
	 * Offer type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Type of issue of the Offer (Optional)
	 */
	public String getTypeOfIssue() {
		return typeOfIssue;
	}

	/**
	 * Type of issue filtered
	 */
	public List<String> getTypeOfIssueFiltered() {
		return typeOfIssueFiltered;
	}

	/**
	 * Is this offer a global licence type
	 */
	public boolean isGlobalLicence() {
		return globalLicence;
	}

}
