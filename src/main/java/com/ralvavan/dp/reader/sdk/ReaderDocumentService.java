package com.ralvavan.dp.reader.sdk;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Entry point for all document-related operations in the reader.
 * 
 * Throughout the document-related operatiosn this component is the point of access for the graph of
 * document items that was parsed for the active document.
 * 
 * This is the accessor of the ZaveRider toc model.
 */
public interface ReaderDocumentService extends ReaderComponent {

	/**
	 * Find the child items for the given item
	 * 
	 * @param items
	 *            the input list of items
	 * @param documentId
	 *            a document id
	 * @return A map of document item mapped to a list of child document items
	 */
	Map<DocumentItem, List<DocumentItem>> getChildItems(List<DocumentItem> items, String documentId);

	/**
	 * Find the list of root items from the active document
	 * 
	 * @return
	 */
	List<DocumentItem> getRootItems();

	/**
	 * Find the items for the given locations
	 * 
	 * @param locations
	 *            the locations to filter items by
	 * @param documentId
	 *            a document id
	 * @return a map of locations mapped to items
	 */
	Map<Location, List<DocumentItem>> getItemsByLocation(List<Location> locations, String documentId);

	/**
	 * Find the document root for the given document id
	 * 
	 * @param docId
	 *            the document id, or null for the active document
	 * @return the document root
	 */
	DocumentRoot getDocumentRoot(String docId);

	/**
	 * Find the ids of the items that are present at the given location.
	 * 
	 * @param location
	 *            the location to get the ids for
	 * @return a list of item ids
	 */
	List<String> getItemIdsAt(Location location);

	/**
	 * Defines a document item.
	 */
	public interface DocumentItem {

		/**
		 * Get the document item id
		 * 
		 * @return the id
		 */
		public String getId();

		/**
		 * Get the document item name
		 * 
		 * @return the name
		 */
		public String getName();

		/**
		 * Get the location for the document item
		 * 
		 * @return the {@link Location} for the document item
		 */
		public Location getLocation();

		/**
		 * Get the file path for the document item
		 * 
		 * @return the {@link File} for the document item
		 */
		public File getFile();

		/**
		 * Get the locations for the document item
		 * 
		 * @return the list of {@link Location} for the document item
		 */
		public List<Location> getLocations();

		/**
		 * Get the title for the document item
		 * 
		 * @return the title
		 */
		public String getTitle();

		/**
		 * Get the children of the item.
		 * 
		 * @return a list of children.
		 */
		List<DocumentItem> getChildren();
	}

	/**
	 * The document root element.
	 */
	public interface DocumentRoot {

		/**
		 * Get the items at the root
		 * 
		 * @return a list of items
		 */
		List<DocumentItem> getItems();

	}

}
