package com.ralvavan.dp.reader.sdk;

import java.util.List;
import java.util.Map;

/**
 * Ties locations with document information.
 */
public interface ReaderLocationService extends ReaderComponent {

	// ----------------------------------
	// API
	// ----------------------------------

	/**
	 * Get the document information for the documents of the given type codes
	 * 
	 * @param documentTypes
	 *            the type codes to find the document info for.
	 * @return A map of document infos
	 */
	Map<String, ReaderDocumentInfo> getDocumentInfos(int[] documentTypes);

	/**
	 * Find the locations in the given document for the given location
	 * 
	 * @param documentId
	 *            the document id
	 * @param location
	 *            the location
	 * @return A list of locations in the given document
	 */
	List<Location> getRelatedLocations(String documentId, Location location);

	/**
	 * Adds an observer that will be notified about changes to documents information.
	 * 
	 * @param observer
	 */
	void addListener(ReaderObserver observer);

	/**
	 * Removes the given observer fromthe list.
	 * 
	 * @param observer
	 */
	void removeListener(ReaderObserver observer);

	/**
	 * Get the document information for the active document
	 * 
	 * @return the document information
	 */
	ReaderDocumentInfo getCurrentDocumentInfo();

	/**
	 * The document id returned here is the DocumentInfo author field, as set by
	 * ReaderTypeUtils.createDocumentInfo.
	 */
	interface ReaderDocumentInfo {

		/**
		 * Get the document id
		 * 
		 * @return
		 */
		public String getDocumentId();

	}

	interface ReaderObserver {

	}

}
