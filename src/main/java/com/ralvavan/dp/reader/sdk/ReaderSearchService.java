package com.ralvavan.dp.reader.sdk;

import java.util.List;

/**
 * Search entry point for the reader.
 * 
 * The search service allows the retrieval of a {@link SearchSession} that can be used to
 * dispatch results to the search listeners.
 */
public interface ReaderSearchService extends ReaderComponent {

	/**
	 * Open a new search session for the given zave id
	 * 
	 * @param zaveId
	 *            the zave id for the document
	 * @return The search session to use to return results, or null if the document can't be searched
	 */
	SearchSession openSession(String zaveId);

	/**
	 * Dispatch new search results
	 * 
	 * @param session
	 *            the session
	 * @param term
	 *            the search term
	 * @param results
	 *            a list of results
	 */
	void dispatchResults(SearchSession session, String term, List<Object> results);

	/**
	 * Remove the given search listener
	 * 
	 * @param l
	 *            the listener
	 */
	void removeListener(SearchListener l);

	/**
	 * Add a given search listener
	 * 
	 * @param l
	 *            the listener
	 */
	void addListener(SearchListener l);

	/**
	 * A search session.
	 */
	interface SearchSession {
	}

	/**
	 * Listens to global progress events
	 */
	interface SearchProgressListener {

		/**
		 * The progress has changed
		 * 
		 * @param value
		 *            the progress value
		 */
		public void onProgress(float value);

	}

	/**
	 * Listens to search events
	 */
	interface SearchListener {

		/**
		 * Some search results have been found.
		 * 
		 * @param searchSession
		 *            the search session
		 * @param term
		 *            the search term
		 * @param results
		 *            the results
		 */
		public void onSearchResults(SearchSession searchSession, String term, List<Object> results);

	}

}
