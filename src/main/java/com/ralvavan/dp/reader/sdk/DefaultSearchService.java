/*
 * Keeps one search session per document id and passes search results and indexing progress on to
 * listeners. openSession returns the cached session for an id. Otherwise, when a description with
 * that id has a type code other than 2, it creates a session that either opens the document's
 * search database or builds a ZaveIndex. release closes every session and empties the cache.
 * dispatchResults only forwards results to the registered SearchListeners and does no searching
 * itself.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.SearchDatabase;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;

import app.index.ZaveIndex;
import app.reader.popup.IndexationReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation for the reader search service
 * 
 * The search service allow a user to retrieve results for a given search phrase and provides management
 * for listening to the search progress
 */
public class DefaultSearchService implements ReaderSearchService {

	protected ReaderActivity activity;
	/**
	 * Chosen once, from the ReaderView when a view exists and from the activity otherwise; every
	 * session works on this same document.
	 */
	protected AVEDocument document;
	protected ReaderView readerEngine;
	/**
	 * Keyed by the id given to openSession, so repeated calls with one id return the same session
	 * until release.
	 */
	protected Map<String, DefaultSearchSession> sessions = new HashMap<String, DefaultSearchService.DefaultSearchSession>();
	protected List<SearchListener> listeners = new ArrayList<SearchListener>();

	DefaultSearchService(ReaderActivity readerActivity) {
		this.activity = readerActivity;
		this.readerEngine = activity.getReaderView();

		if (readerEngine != null) {
			this.document = readerEngine.getAveDocument();
		} else {
			this.document = activity.getDocument();
		}

	}

	// ----------------------------------
	// Overriden
	// ----------------------------------

	@Override
	public void release() {

		for (DefaultSearchSession s : sessions.values()) {
			s.close();
		}

		sessions.clear();

	}

	@Override
	public SearchSession openSession(String zaveId) {

		DefaultSearchSession session = sessions.get(zaveId);
		if (session != null) {
			return session;
		} else {

			// Some frames can't be indexed so we should return null in this case
			List<DocumentInfo> descriptions = this.activity.getDescriptions();

			// The first description with a matching id and a type code other than 2 creates the
			// session. If no description qualifies, null is returned and nothing is cached.
			for (DocumentInfo info : descriptions) {
				if (info.getAuthor().equals(zaveId)) {
					if (ReaderTypeUtils.toTypeCode(info.getTitle()) != 2) {
						session = new DefaultSearchSession();
						sessions.put(zaveId, session);
						return session;
					}
				}
			}

		}

		return null;
	}

	@Override
	public void dispatchResults(SearchSession session, String term, List<Object> results) {

		// Notify the listeners about the new results
		for (SearchListener l : listeners) {
			// Runs synchronously on the caller's thread, in registration order.
			l.onSearchResults(session, term, results);
		}

	}

	@Override
	public void removeListener(SearchListener l) {

		listeners.remove(l);

	}

	@Override
	public void addListener(SearchListener l) {

		listeners.add(l);

	}

	class DefaultSearchSession implements SearchSession {

		protected ZaveIndex indexer;
		protected SearchDatabase searchEngine;
		protected IndexationReceiver searchHandle;
		protected List<SearchProgressListener> progressListeners = new ArrayList<SearchProgressListener>();
		/**
		 * Registered with the activity's IndexationReceiver in the constructor, so each progress
		 * value reaches every entry in progressListeners.
		 */
		protected SearchProgressListener progressDispatcher = new SearchProgressListener() {

			@Override
			public void onProgress(float value) {

				for (SearchProgressListener p : progressListeners) {
					p.onProgress(value);
				}
			}

		};

		DefaultSearchSession() {

			searchHandle = activity.getAnnotationSearchManager();
			if (searchHandle != null) {
				searchHandle.addListener(progressDispatcher);
			}

			// Check for the database
			if (document.isSearchDbPresent()) {
				// When a search database is present, it is opened and kept for the session's
				// lifetime.
				searchEngine = new SearchDatabase(activity, document);
				searchEngine.open();
			} else if (document.isIndexable()) {
				// An indexable document gets a ZaveIndex whose index is closed right away.
				indexer = new ZaveIndex(activity, document);
				indexer.closeIndex();
			} else {
				// Sets the indexing flag first, then records the result of canIndex() as the
				// document's indexable flag.
				document.setIndexing(true);
				indexer = new ZaveIndex(activity, document);
				document.setIndexable(indexer.canIndex());
				indexer.closeIndex();
			}
		}

		void close() {
			// Detaches the dispatcher before closing the database. Only searchEngine is closed
			// here; the indexer's index was closed in the constructor.
			progressListeners.clear();
			if (searchHandle != null) {
				searchHandle.removeListener(progressDispatcher);
			}
			if (searchEngine != null) {
				searchEngine.close();
				searchEngine = null;
			}
		}
	}
}
