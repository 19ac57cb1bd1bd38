/*
 * Exposes the TocContent trees of the reader's documents as DocumentItem and DocumentRoot objects.
 * Each lookup first picks a ReaderInfo by document id. It uses getAveDocument() of the ReaderView
 * when a view exists, and otherwise the activity's own document. The matching TocContent nodes are
 * then converted through ReaderModelMapper into the nested DocumentItemImpl and DocumentRootImpl
 * classes. getItemsByLocation chains two steps: mapItemsByLocation finds the items whose ids a
 * DocumentInfo reports at each location, and getChildItems expands those items into the nodes
 * collected under their ids.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.ReaderInfo;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import app.reader.util.ReaderLookup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default document service.
 */
public final class DefaultDocumentService implements ReaderDocumentService {

	/**
	 * Supplies the DocumentInfo descriptions and the current description, and acts as the fallback
	 * source of ReaderInfo.
	 */
	protected ReaderActivity activity;
	/**
	 * Null-checked before every ReaderInfo lookup; when null, activity.getDocument() is used
	 * instead.
	 */
	protected ReaderView readerEngine;

	DefaultDocumentService(ReaderActivity activity) {
		this.activity = activity;
		// Read once here and never reassigned, so the choice of ReaderInfo source depends on
		// whether a view existed at construction.
		this.readerEngine = activity.getReaderView();
	}

	// ----------------------------------
	// Overriden
	// ----------------------------------

	@Override
	public Map<DocumentItem, List<DocumentItem>> getChildItems(List<DocumentItem> items, String documentId) {
		// Each input item gets its own entry, even when nothing is collected for it. The map stays
		// empty when the description, the item list or the ReaderInfo is missing.
		Map<DocumentItem, List<DocumentItem>> result = new HashMap<>();

		// Only gates the loop below; nothing else is read from this description.
		DocumentInfo documentInfo = ReaderLookup.findReaderById(activity.getDescriptions(), documentId);
		ReaderInfo readerInfo = null;
		if (readerEngine != null) {
			readerInfo = readerEngine.getAveDocument().getReaderInfo(documentId);
		} else {
			readerInfo = this.activity.getDocument().getReaderInfo(documentId);
		}

		if (documentInfo != null && items != null && readerInfo != null) {

			for (DocumentItem itemToFind : items) {
				List<DocumentItem> childItems = new ArrayList<>();

				List<TocContent> tocContents = new ArrayList<>();
				// collectById fills tocContents with the nodes found for the item's id. Each node
				// is mapped with its children, and ReaderModelMapper keeps only children that have
				// an effective location and a title.
				readerInfo.getRoot().collectById(itemToFind.getId(), tocContents);
				for (TocContent t : tocContents) {
					childItems.add(ReaderModelMapper.toDocumentItem(t));
				}

				// Keys are the caller's own item objects. DocumentItemImpl does not override
				// equals, so looking up a key in the returned map needs the same instance.
				result.put(itemToFind, childItems);
			}
		}

		return result;
	}

	/**
	 * Map the given locations to a list of document items
	 * 
	 * @param locations
	 *            the locations to map
	 * @return a map of locations mapped to a list of document items
	 */
	public Map<Location, List<DocumentItem>> mapItemsByLocation(List<Location> locations) {

		// Keys are Locations rebuilt by LocationConverter, not the caller's objects.
		Map<Location, List<DocumentItem>> map = new HashMap<>();

		// Passes the current description's getAuthor() value to groupByChapter, or null when there
		// is no current description; the ReaderLocations come back grouped under string keys.
		Map<String, List<ReaderLocation>> groupedByChapter = LocationConverter.groupByChapter(locations, activity.getCurrentDescription() != null ? this.activity.getCurrentDescription().getAuthor() : null);

		for (Map.Entry<String, List<ReaderLocation>> entry : groupedByChapter.entrySet()) {

			// An unknown chapter key gives null; its locations are skipped.
			DocumentInfo current = ReaderLookup.findReaderById(activity.getDescriptions(), entry.getKey());
			if (current == null) {
				continue;
			}
			ReaderInfo readerInfo = null;

			if (readerEngine != null) {
				// The matched description's getAuthor() value is the id for the ReaderInfo lookup,
				// as in getDocumentRoot.
				readerInfo = readerEngine.getAveDocument().getReaderInfo(current.getAuthor());
			} else {
				readerInfo = this.activity.getDocument().getReaderInfo(current.getAuthor());
			}

			if (entry.getValue() != null && readerInfo != null) {

				// For each location, grab the itemsIds to filter.
				for (ReaderLocation loc : entry.getValue()) {

					List<String> ids;
					// The returned strings are used as node ids below; a null result leaves an
					// empty item list for this location.
					ids = current.getTextsForLocation(loc);

					// Grab the previously returned itemIds and find the related item elements.
					List<DocumentItem> items = new ArrayList<>();

					if (ids != null) {
						for (String id : ids) {

							// An id with no node in this ReaderInfo tree is dropped silently.
							TocContent item = readerInfo.getRoot().findById(id);

							if (item != null) {
								items.add(ReaderModelMapper.toDocumentItem(item));
							}
						}
					}

					// Store item list for the matching DocumentItem.
					map.put(LocationConverter.fromReaderLocation(loc), items);
				}
			}
		}

		return map;
	}

	@Override
	public List<DocumentItem> getRootItems() {
		// Null selects the current description. A missing ReaderInfo gives an empty list rather
		// than null.
		DocumentRoot root = getDocumentRoot(null);
		return root != null ? root.getItems() : new ArrayList<ReaderDocumentService.DocumentItem>();
	}

	@Override
	public Map<Location, List<DocumentItem>> getItemsByLocation(List<Location> locations, String documentId) {

		// Two steps: first the items at each location, then the nodes collected under each item,
		// flattened into one list per location. Example: a location with items A and B, where A
		// collects 2 nodes and B collects 1, gets a 3-element list. The order of the two groups
		// follows HashMap iteration, not the order of A and B.
		Map<Location, List<DocumentItem>> itemsByLocation = mapItemsByLocation(locations);

		Map<Location, List<DocumentItem>> result = new HashMap<>();
		for (Map.Entry<Location, List<DocumentItem>> entry : itemsByLocation.entrySet()) {
			Map<DocumentItem, List<DocumentItem>> childItems = getChildItems(entry.getValue(), documentId);
			List<DocumentItem> items = new ArrayList<DocumentItem>();
			for (List<DocumentItem> i : childItems.values()) {
				items.addAll(i);
			}

			result.put(entry.getKey(), items);
		}

		return result;
	}

	@Override
	public DocumentRoot getDocumentRoot(String docId) {

		if (docId == null) {
			// A current description must exist here, since getCurrentDescription() is dereferenced
			// without a check.
			docId = this.activity.getCurrentDescription().getAuthor();
		}

		ReaderInfo readerInfo = null;
		if (readerEngine != null) {
			readerInfo = readerEngine.getAveDocument().getReaderInfo(docId);
		} else {
			readerInfo = this.activity.getDocument().getReaderInfo(docId);
		}

		// Null when no ReaderInfo matches. Otherwise only the root's children with an effective
		// location and a title become items.
		return readerInfo != null ? ReaderModelMapper.toDocumentRoot(readerInfo) : null;
	}

	@Override
	public List<String> getItemIdsAt(Location location) {
		DocumentInfo description = activity.getCurrentDescription();
		// A null location yields null rather than an empty list. Ids come only from the current
		// description, whatever document the location names.
		return location != null ? description.getTextsForLocation(LocationConverter.toReaderLocation(location)) : null;
	}

	@Override
	public void release() {
		// Nothing to release
	}

	public static class DocumentRootImpl implements DocumentRoot {

		private List<DocumentItemImpl> items;
		private String id;

		public void setId(String id) {
			this.id = id;
		}

		public void setItems(List<DocumentItemImpl> items) {
			this.items = items;
		}

		@Override
		public List<DocumentItem> getItems() {
			// Builds a fresh list on each call, so adding to the result leaves the root unchanged;
			// null items give an empty list.
			List<DocumentItem> documentItems = new ArrayList<>();
			if (items != null) {
				for (DocumentItemImpl i : items) {
					documentItems.add(i);
				}
			}
			return documentItems;
		}
	}

	public static class DocumentItemImpl implements DocumentItem {

		private String name;
		private String id;
		private String title;
		private String subtitle;
		private Location location;
		private List<Location> locations;
		private File file;
		/**
		 * Starts empty and is never null; ReaderModelMapper appends mapped children through
		 * getChildItems().
		 */
		private List<DocumentItemImpl> childItems = new ArrayList<>();

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public Location getLocation() {
			return location;
		}

		@Override
		public List<Location> getLocations() {
			return locations;
		}

		@Override
		public List<DocumentItem> getChildren() {
			// Copies into a List<DocumentItem> because a List<DocumentItemImpl> is not assignable
			// to that type. The copy shares the child objects.
			List<DocumentItem> list = new ArrayList<>();
			for (DocumentItem d : getChildItems()) {
				list.add(d);
			}
			return list;

		}

		@Override
		public File getFile() {
			return file;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setLocation(Location location) {
			this.location = location;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setLocations(List<Location> locations) {
			this.locations = locations;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public List<DocumentItemImpl> getChildItems() {
			return childItems;
		}

	}

}
