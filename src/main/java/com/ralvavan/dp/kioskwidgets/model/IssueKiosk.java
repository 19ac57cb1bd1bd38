/*
 * An Issue whose downloadable sources are wrapped as KioskSource objects in two maps keyed by
 * source id: foreign sources and service sources. getAvailableSources returns the foreign map when
 * it is non-empty and otherwise the service map, reloading each map from the Issue's lists
 * whenever it is empty. findBestSource and getSourceById both read from that choice. updateFrom
 * copies another Issue's data: for the same id it merges sources so existing KioskSource objects
 * are kept, and for a different id it rebuilds both maps. Observers are kept in a transient list
 * and each one receives this object on notifyObservers.
 */
package com.ralvavan.dp.kioskwidgets.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.observer.IObservable;
import com.ralvavan.utils.observer.IObserver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.kiosk.download.KioskSource;

/**
 * The {@link IssueKiosk} class extends the {@link Issue} class in order to support multiple Sources.
 */
public class IssueKiosk extends Issue implements IObservable {

	private static final long serialVersionUID = 1L;

	private boolean _isBinded = false;

	private Map<String, KioskSource> _foreignSourcesKiosk;

	private Map<String, KioskSource> _serviceSourcesKiosk;

	/**
	 * Because this list is transient, it is null after deserialization; addObserver creates it
	 * when needed.
	 */
	private transient List<IObserver> observers;

	private Object _tag;

	/**
	 * Build a {@link IssueKiosk}.
	 */
	public IssueKiosk() {
		super();
		_foreignSourcesKiosk = new ConcurrentHashMap<String, KioskSource>();
		_serviceSourcesKiosk = new ConcurrentHashMap<String, KioskSource>();
	}

	/**
	 * Build a {@link IssueKiosk} with the Issue content.
	 * 
	 * @param newIssue
	 *            the issue to copy
	 */
	public IssueKiosk(Issue newIssue) {
		// updateFrom copies every field of newIssue and builds new source maps when the two ids
		// differ.
		super();
		updateFrom(newIssue);
	}

	/**
	 * An exception thrown while wrapping a source ends the loop; entries already put into result
	 * stay there.
	 */
	public static void populateSources(Collection<Source> sources, Map<String, KioskSource> result) {
		if (sources != null) {
			try {
				for (Source source : sources) {
					result.put(source.getId(), new KioskSource(source));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the KioskSource object of any id that is already known, updating it in place, and
	 * drops ids missing from sources. For example, current {a, b} with incoming [a, c] gives {a
	 * (same object, updated), c (new)}.
	 */
	private Map<String, KioskSource> mergeSources(Collection<Source> sources, Map<String, KioskSource> currentSources) {
		Map<String, KioskSource> res = new ConcurrentHashMap<String, KioskSource>();
		if (sources != null) {
			for (Source src : sources) {
				KioskSource kskSource = currentSources.get(src.getId());
				if (kskSource != null) {
					kskSource.updateSource(src);
					res.put(kskSource.getId(), kskSource);
				} else {
					res.put(src.getId(), new KioskSource(src));
				}
			}
		}
		return res;
	}
	
	/**
	 * Reads the extra map object in the same order that writeObject wrote it, after the default
	 * fields.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();

		_foreignSourcesKiosk.putAll((Map<String, KioskSource>) in.readObject());
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		out.writeObject(_foreignSourcesKiosk);
	}

	/**
	 * An empty foreign map is rebuilt from getForeignSources on each call, so later changes to the
	 * Issue's foreign list are picked up.
	 */
	public Map<String, KioskSource> getForeignSourcesKiosk() {
		if (_foreignSourcesKiosk == null || _foreignSourcesKiosk.isEmpty()) {
			loadForeignSources();
		}
		return _foreignSourcesKiosk;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IObservable#addObserver(IObserver)
	 */
	@Override
	public void addObserver(IObserver observer) {
		if (observers == null) {
			observers = new ArrayList<IObserver>();
		}
		synchronized (observers) {
			// The list keeps at most one entry per equal observer, so adding the same observer
			// again does nothing.
			if (!observers.contains(observer)){
				observers.add(observer);
			}
		}
	}

	/**
	 * Retrieve the source the most adapted to the asked {@link SourceInfo.SourceType}.
	 * 
	 * @param typeToFind
	 *            : {@link SourceInfo.SourceType} - the asked type of source.
	 * @return {@link KioskSource} - the source.
	 */
	public KioskSource findBestSource(SourceInfo.SourceType typeToFind) {
		// Searches in falling order of preference. First the preferred kind (multi-part or
		// single-part, per KioskKitController.streamable) with a URL. Then any kind with a URL. Then the
		// preferred kind without a URL. Then any source of the type. Finally any source at all.
		// Loops do not break, so within a pass the last match in map order wins.
		KioskSource returnedCell = null;
		// Example: streamable is true, A has type T, SINGLE_PART and a URL, and B has type T,
		// MULTI_PART and no URL. The first pass finds nothing, and the any-kind-with-URL pass
		// returns A.
		Map<String, KioskSource> sources = getAvailableSources();
		if (sources != null && !sources.isEmpty()) {
				if (KioskKitController.streamable) {
					for (String key : sources.keySet()) {
						if (sources.get(key).getType() == typeToFind && sources.get(key).getKind() == SourceInfo.SourceKind.MULTI_PART && !TextUtils.isEmpty(sources.get(key).getUrl())) {
							returnedCell = sources.get(key);
						}
					}
				} else {
					for (String key : sources.keySet()) {
						if (sources.get(key).getType() == typeToFind && sources.get(key).getKind() == SourceInfo.SourceKind.SINGLE_PART && !TextUtils.isEmpty(sources.get(key).getUrl())) {
							returnedCell = sources.get(key);
						}
					}
				}
			if (returnedCell == null) {
				for (String key : sources.keySet()) {
					if (sources.get(key).getType() == typeToFind && !TextUtils.isEmpty(sources.get(key).getUrl())) {
						returnedCell = sources.get(key);
					}
				}
			}
			if (KioskKitController.streamable && returnedCell == null) {
				for (String key : sources.keySet()) {
					if (sources.get(key).getType() == typeToFind && sources.get(key).getKind() == SourceInfo.SourceKind.MULTI_PART) {
						returnedCell = sources.get(key);
					}
				}
			} else if (returnedCell == null) {
				for (String key : sources.keySet()) {
					if (sources.get(key).getType() == typeToFind && sources.get(key).getKind() == SourceInfo.SourceKind.SINGLE_PART) {
						returnedCell = sources.get(key);
					}
				}
			}
			if (returnedCell == null) {
				for (String key : sources.keySet()) {
					if (sources.get(key).getType() == typeToFind) {
						returnedCell = sources.get(key);
					}
				}
			}
			// The map iteration order decides which source comes first.
			if (returnedCell == null) {
				// Fall back to the first available source
				for (KioskSource cell : sources.values()) {
					returnedCell = cell;
					break;
				}
			}
		}
		return returnedCell;
	}

	/**
	 * The foreign sources take priority; the service sources are used, and loaded when empty, only
	 * when the foreign map is still empty after its own reload.
	 */
	public Map<String, KioskSource> getAvailableSources() {
		if (getForeignSourcesKiosk() != null && !getForeignSourcesKiosk().isEmpty()) {
			return _foreignSourcesKiosk;
		} else {
			if (_serviceSourcesKiosk == null || _serviceSourcesKiosk.isEmpty())
				loadServiceSources();
			return _serviceSourcesKiosk;
		}

	}

	public void loadForeignSources() {
		_foreignSourcesKiosk.clear();
		populateSources(getForeignSources(), _foreignSourcesKiosk);
	}

	public void updateFrom(Issue issue) {
		if (!issue.getId().equals(getId())) {
			// With a different id none of the old KioskSource objects are kept; loadSources fills
			// the foreign map and the service map only if no foreign sources were found.
			_foreignSourcesKiosk = new ConcurrentHashMap<String, KioskSource>();
			_serviceSourcesKiosk = new ConcurrentHashMap<String, KioskSource>();
			setSources(issue.getForeignSources());
			setSourcesList(issue.getSourcesList());
			loadSources();
		} else {
			// With the same id, merging keeps the KioskSource objects already held, so any state
			// they carry is preserved.
			_foreignSourcesKiosk = mergeSources(issue.getForeignSources(), _foreignSourcesKiosk);
			_serviceSourcesKiosk = mergeSources(issue.getSourcesList(), _serviceSourcesKiosk);
			setSources(issue.getForeignSources());
			setSourcesList(issue.getSourcesList());
		}

		setAvailability(issue.getAvailability());
		setAcquired(issue.isAcquired());
		setAcquirableViaSubscription(issue.isAcquirableViaSubscription());
		setRestrictedAccess(issue.isRestrictedAccess());
		setInLibrary(issue.isInLibrary());
		setSku(issue.getSku());
		setBuying(issue.isBuying());
		setDescription(issue.getDescription());
		setHtmlDescription(issue.getHtmlDescription());
		setId(issue.getId());
		setManifest(issue.getManifest());
		setName(issue.getName());
		setPublicationDate(issue.getPublicationDate());
		setEndPublicationDate(issue.getEndPublicationDate());
		setRead(issue.isRead());
		setReadDate(issue.getReadDate());
		setTest(issue.isTest());
		setTitle(issue.getTitle());
		setTitleBundleId(issue.getTitleBundleId());
		setTitleName(issue.getTitleName());
		setType(issue.getType());
		setVersion(issue.getVersion());
		setMetadatas(issue.getMetaData());
		setPrice(issue.getPrice());
		setNumber(issue.getNumber());

		setCoverId(issue.getCoverId());
		setCoverIds(issue.getCoverIdsDatas());
		setThumbnailId(issue.getThumbnailId());
		setThumbnailIds(issue.getThumbnailIdsDatas());
		setPreviewId(issue.getPreviewId());
		setPreviewIds(issue.getPreviewIdsDatas());
		setSummaryId(issue.getSummaryId());
		setSummaryIds(issue.getSummaryIdsDatas());
		setProductType(issue.getProductType());
	}

	public void loadServiceSources() {
		_serviceSourcesKiosk.clear();
		populateSources(getSourcesList(), _serviceSourcesKiosk);
	}

	public void loadSources() {
		loadForeignSources();
		// The service sources are loaded only as the fallback used by getAvailableSources.
		if (_foreignSourcesKiosk.isEmpty()) {
			loadServiceSources();
		}
	}

	@Override
	public void notifyObservers() {
		if (observers != null) {
			// Every registered observer receives this same object through updateModel.
			for (IObserver observer : observers) {
				observer.updateModel(this);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IObservable#removeObserver(IObserver)
	 */
	@Override
	public void removeObserver(IObserver observer) {
		if (observers != null)
			observers.remove(observer);
	}

	/**
	 * Return the {@link KioskSource} by source id.
	 *
	 * @param sourceId
	 *            : {@link String} - the source id.
	 * @return {@link KioskSource} - the asked source.
	 */
	public KioskSource getSourceById(String sourceId) {
		// The null check returns early because a ConcurrentHashMap lookup with a null key throws
		// NullPointerException.
		if (sourceId == null) {
			return null;
		}
		return getAvailableSources().get(sourceId);
	}

	/**
	 * @return the _isBinded
	 */
	public boolean isBinded() {
		return _isBinded;
	}

	/**
	 * @param isBinded
	 *            the _isBinded to set
	 */
	public void setBinded(boolean isBinded) {
		this._isBinded = isBinded;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Only id and name are printed, so the output stays short no matter how many sources there
		// are.
		builder.append("[IssueKiosk id=");
		builder.append(super.getId());
		builder.append(", name=");
		builder.append(super.getName());
		builder.append("]");
		return builder.toString();
	}
}
