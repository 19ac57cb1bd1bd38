package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import compound.CompoundIndex;
import indexed.IndexedSet;
import indexed.IndexedSets;
import logical.AndQuery;
import query2.NotQuery;
import query2.OrQuery;
import option.Ordering;
import query.Queries;
import query.Query;
import app.reader.stats.StringRes;
import resultset.ResultSet;
import simple.EqualQuery;
import unique.UniqueIndex;

/**
 * Keeps the current user's annotations for one issue and reader in an indexed in-memory set, sorts
 * and queries them, persists changes in the background and notifies registered listeners.
 */
public class AnnotationManager
{
	/**
	 * Stays null until the first LoadAnnotationsTask finishes; the query methods return empty
	 * lists until then, and saveAnnotation does nothing.
	 */
	private IndexedSet<IAnnotation> annotations;

	protected Context context;
	protected AnnotationsSettings settings;
	protected String appId;
	protected String readerId;
	protected String issueId;
	protected String userId;
	protected RepositoryProvider repositories;
	protected Ordering<IAnnotation> filter;
	/**
	 * Used to post reload requests coming from synchronization onto the handler's thread.
	 */
	protected Handler handler = SafeHandler.getInstance().createHandler();
	/**
	 * Milliseconds added to System.currentTimeMillis() by getCurrentTime; set only when the device
	 * clock differs from network time by more than ten minutes.
	 */
	protected long timeOffset = 0;
	protected AnnotationSyncManager syncHelper;
	/**
	 * Copy-on-write, so a listener can add or remove listeners while a notification loop is
	 * iterating without a ConcurrentModificationException.
	 */
	protected CopyOnWriteArrayList<AnnotationListener> listeners;

	public enum ChangeType
	{
		New, Updated, Deleted
	}

	public interface AnnotationListener
	{
		void onAnnotationChanged(IAnnotation changedAnnotation, ChangeType changeType);

		void onDataChanged();
	}

	/**
	 * The constructor to the <a href="AnnotationManager">AnnotationManager</a>
	 *
	 * @param context a context
	 * @param settings the <a href="AnnotationsSettings">AnnotationsSettings</a> to activate the sync or not
	 * @param issueId the issueId used by the user's annotation
	 * @param userId the userId of the current user
	 * @param readerId the readerId
	 * @param repositories the repositories need
	 * @param descending a boolean to know if the reader is opened in descending mode or not
	 */
	public AnnotationManager(Context context, AnnotationsSettings settings, String issueId, String userId, String readerId, RepositoryProvider repositories, boolean descending)
	{
		this.context = context;
		this.settings = settings;
		this.repositories = repositories;

		// Null or empty ids are turned into "", so the load query's parameters and the bookmark
		// and note fields never hold null.
		this.userId = TextUtils.isEmpty(userId) ? "" : userId;
		this.issueId = TextUtils.isEmpty(issueId) ? "" : issueId;
		this.readerId = TextUtils.isEmpty(readerId) ? "" : readerId;
		this.appId = context.getApplicationContext().getPackageName();

		listeners = new CopyOnWriteArrayList<>();

		if (this.settings != null)
		{
			syncHelper = new AnnotationSyncManager(context, settings);
		}

		// Sort order for notes and all-bookmark lists: by section, then spread, then page, with
		// the page order reversed when the reader opens in descending mode.
		filter = Queries.orderBy(Queries.ascending(AnnotationColumns.ARTICLE_LOCATION), Queries.ascending(AnnotationColumns.SPREAD_LOCATION),
				descending ? Queries.descending(AnnotationColumns.PAGE_LOCATION) : Queries.ascending(AnnotationColumns.PAGE_LOCATION));

		// warn when the device clock differs too much from the network time
		DeviceUtils.getNetworkDateDifferenceAsync(new DeviceUtils.OnCheckDateDifferenceListener()
		{
			@Override
			public void onDateDifferenceChecked(long dateDiff)
			{
				// -1 means the network time could not be read; the offset keeps its current value.
				if (dateDiff == -1)
				{
					// give up
					return;
				}

				// Threshold is 10 * 60 * 1000 = 600000 ms. For example, a clock 15 minutes slow
				// gives an offset of 900000 and a toast; a 5 minute drift is ignored.
				if (Math.abs(dateDiff) > 10 * 60 * 1000)
				{// accept 10 minutes
					timeOffset = dateDiff;
					Toast.makeText(AnnotationManager.this.context, StringRes.dateDifferenceWarning, Toast.LENGTH_LONG).show();
				}
			}
		});

		// Starts the asynchronous first load; annotations stays null until it completes.
		reload();

	}

	/**
	 * Stamps the annotation with the raw device time rather than getCurrentTime, saves it, then
	 * records the same date in a reference cache for this app, user and issue. Errors are printed
	 * and dropped, so neither the in-memory set nor the listeners see a failure.
	 */
	private void saveAnnotationAsync(IAnnotation annotation)
	{
		new AsyncTask<IAnnotation, Object, Object>()
		{
			@Override
			protected Object doInBackground(IAnnotation... params)
			{
				try
				{
					IAnnotation annotation = params[0];

					if (annotation != null)
					{
						annotation.setModificationDate(System.currentTimeMillis());
						repositories.getAnnotationRepository().save(annotation);
						ReferenceCache referenceCache = new ReferenceCache();
						referenceCache.setAppId(appId);
						referenceCache.setUserId(userId);
						referenceCache.setRefId(issueId);
						referenceCache.setModificationDate(annotation.getModificationDate());
						repositories.getReferenceCachesRepository().save(referenceCache);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, annotation);
	}

	/**
	 * Called on the caller's thread; listeners that touch UI expect to be called from the main
	 * thread.
	 */
	private void notifyListeners(IAnnotation annotation, ChangeType changeType)
	{
		for (AnnotationListener reader : listeners)
		{
			reader.onAnnotationChanged(annotation, changeType);
		}
	}

	private void notifyDataChanged()
	{
		for (AnnotationListener reader : listeners)
		{
			reader.onDataChanged();
		}
	}

	/**
	 * Sync and reload the annotation.
	 */
	public void syncAndReload()
	{
		if (syncHelper != null)
		{
			// Read before synchronize runs. A reload is posted only when the user already had
			// annotations for this app before the sync.
			final boolean wasEmpty = !syncHelper.hasAnnotation(userId, appId);
			syncHelper.synchronize(userId, appId);
			if (!wasEmpty)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						reload();
					}
				});
			}
		}
	}

	/**
	 * This method can be used to add-delete a bookmark.
	 *
	 * @param readerLocation
	 * @param title
	 * @param metadata
	 */
	public void toggleBookmark(ReaderLocation readerLocation, String title, String metadata)
	{
		// Portrait handles a single bookmark. Landscape treats all given locations together, so if
		// any of them is bookmarked, every matching bookmark is removed.
		int orientation = context.getApplicationContext().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			IAnnotation annotation = getBookmark(readerLocation);
			if (annotation == null)
			{
				saveAnnotation(createBookmark(readerLocation, title, metadata));
			}
			else
			{
				deleteAnnotation(annotation);
			}
		}
		else
		{
			List<IAnnotation> bookmarks = getBookmarks(readerLocation);
			if (bookmarks == null || bookmarks.size() <= 0)
			{
				saveAnnotation(createBookmark(readerLocation, title, metadata));
			}
			else
			{
				// remove self-bookmark and spread-bookmark if exist
				for (IAnnotation annotationSpread : bookmarks)
				{
					deleteAnnotation(annotationSpread);
				}
			}
		}
	}

	/**
	 * This method will add the listener to the annotation data.
	 *
	 * @param listener
	 */
	public void addListener(AnnotationListener listener)
	{
		if (listeners != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/**
	 * This method will be used to update and create bookmark from <a href="ReaderLocation">ReaderLocation</a>
	 *
	 * @param readerLocation
	 * @param title
	 * @param metadata
	 * @return We return and <a href="IAnnotation">IAnnotation</a> with all the set variable
	 */
	public IAnnotation createBookmark(ReaderLocation readerLocation, String title, String metadata)
	{
		IAnnotation annotation = new BaseAnnotation(AnnotationTypeEnum.BOOKMARK);
		annotation.setPath(readerLocation.getLocationValue());
		// The id is derived from the location, so one location holds at most one bookmark;
		// getBookmarks finds bookmarks by this same "BOOKMARK#" prefix.
		annotation.setId("BOOKMARK#" + readerLocation.getLocationValue());
		annotation.setLocationId(readerLocation.getLocationValue());
		annotation.setLocationType(readerLocation.getLocationType() + "");
		annotation.setReaderId(!TextUtils.isEmpty(readerLocation.getReaderId()) ? readerLocation.getReaderId() : readerId);
		annotation.setModificationDate(getCurrentTime());
		annotation.setCreationDate(getCurrentTime());
		annotation.setIssueId(issueId);
		annotation.setUserId(userId);
		annotation.setTitle(title);
		annotation.setMetadata(metadata);
		return annotation;
	}

	/**
	 * This method will be used to update and create note from <a href="ReaderLocation">ReaderLocation</a>
	 *
	 * @param readerLocation
	 * @param title
	 * @param note
	 * @param metadata
	 * @return We return and <a href="IAnnotation">IAnnotation</a> with all the set variable
	 */
	public IAnnotation createNote(ReaderLocation readerLocation, String title, String note, String metadata)
	{
		IAnnotation annotation = new BaseAnnotation(AnnotationTypeEnum.NOTE);
		annotation.setPath(readerLocation.getLocationValue());
		annotation.setLocationId(readerLocation.getLocationValue());
		annotation.setLocationType(readerLocation.getLocationType() + "");
		annotation.setReaderId(!TextUtils.isEmpty(readerLocation.getReaderId()) ? readerLocation.getReaderId() : readerId);
		// Notes get a random id, so several notes can exist at the same location.
		annotation.setId(UUID.randomUUID().toString());
		annotation.setIssueId(issueId);
		annotation.setUserId(userId);
		annotation.setTitle(title);
		annotation.setModificationDate(getCurrentTime());
		annotation.setCreationDate(getCurrentTime());
		annotation.setNote(note);
		annotation.setMetadata(metadata);
		return annotation;
	}

	/**
	 * This method will be used to delete annotation from his id
	 *
	 * @param objectAnnotationId
	 */
	public void deleteAnnotationById(String objectAnnotationId)
	{
		IAnnotation annotation = findById(objectAnnotationId);
		if (annotation != null)
		{
			// The annotation is kept as a soft-deleted record: it is flagged, dropped from memory
			// and then saved, and the load query skips it through deleted=0.
			annotation.isDeleted(true);
			annotations.remove(annotation);
			notifyListeners(annotation, ChangeType.Deleted);
			saveAnnotationAsync(annotation);
		}
	}

	/**
	 * This method will be used to find annotation from his id
	 *
	 * @param objectAnnotationId
	 * @return We return and <a href="IAnnotation">IAnnotation</a> with all the set variable
	 */
	public IAnnotation findById(String objectAnnotationId)
	{
		EqualQuery objectCriteria = Queries.equalTo(AnnotationColumns.ID, objectAnnotationId);
		ResultSet<IAnnotation> list = annotations.retrieve(objectCriteria);
		// The unique index on ID guarantees at most one match.
		return list.size() > 0 ? list.first() : null;
	}

	/**
	 * This method will be used to find annotation from his path
	 *
	 * @param locations
	 * @return We return and <a href="IAnnotation">IAnnotation</a> with all the set variable
	 */
	public IAnnotation getBookmark(ReaderLocation... locations)
	{
		List<IAnnotation> res = getBookmarks(locations);
		if (!res.isEmpty())
		{
			return res.get(0);
		}
		return null;
	}

	/**
	 * This method will find all the annotation that respond to the path
	 *
	 * @param locations
	 * @return We return and list of <a href="IAnnotation">IAnnotation</a>
	 */
	public List<IAnnotation> getBookmarks(ReaderLocation... locations)
	{
		List<IAnnotation> res = new ArrayList<>();
		if (annotations != null)
		{
			// Locations with an empty value are skipped. With no usable location, the query
			// matches every bookmark.
			Query onPathCriteria = null;
			if (locations != null)
			{
				for (ReaderLocation readerLocation : locations)
				{
					if (!TextUtils.isEmpty(readerLocation.getLocationValue()))
					{
						if (onPathCriteria == null)
						{
							onPathCriteria = Queries.matching(AnnotationColumns.ID, "BOOKMARK#" + readerLocation.getLocationValue());
						}
						else
						{
							onPathCriteria = Queries.or(onPathCriteria, Queries.matching(AnnotationColumns.ID, "BOOKMARK#" + readerLocation.getLocationValue()));
						}
					}
				}
			}

			Query criteria = Queries.equalTo(AnnotationColumns.TYPE, AnnotationTypeEnum.BOOKMARK.getValue());
			if (onPathCriteria != null)
			{
				criteria = Queries.and(criteria, onPathCriteria);
			}

			for (IAnnotation annotation : annotations.retrieve(criteria))
			{
				res.add(annotation);
			}
		}
		return res;
	}

	public List<IAnnotation> getAllBookmarks()
	{
		List<IAnnotation> res = new ArrayList<>();
		if (annotations != null)
		{
			// Despite its name, this returns every annotation that is not a bookmark, in filter
			// order.
			NotQuery criteria = Queries.not(Queries.equalTo(AnnotationColumns.TYPE, AnnotationTypeEnum.BOOKMARK.getValue()));
			for (IAnnotation annotation : annotations.retrieveWithOptions(criteria, Queries.queryOptions(filter)))
			{
				res.add(annotation);
			}
		}
		return res;
	}

	/**
	 * This method will find all the note that respond to the path
	 *
	 * @param readerLocations
	 * @return We return and list of IAnnotation
	 */
	public List<IAnnotation> getNotes(ReaderLocation... readerLocations)
	{
		List<IAnnotation> res = new ArrayList<>();
		if (annotations != null)
		{
			OrQuery onReadersLocationsCriteria = null;
			if (readerLocations != null)
			{
				for (ReaderLocation readerLocation : readerLocations)
				{
					if (!TextUtils.isEmpty(readerLocation.getLocationValue()))
					{
						if (onReadersLocationsCriteria == null)
						{
							onReadersLocationsCriteria = Queries.or(Queries.equalTo(AnnotationColumns.REFERENCE, readerLocation.getLocationValue()), Queries.equalTo(AnnotationColumns.LOCATION, readerLocation));
						}
						else
						{
							onReadersLocationsCriteria = Queries.or(onReadersLocationsCriteria, Queries.or(Queries.equalTo(AnnotationColumns.REFERENCE, readerLocation.getLocationValue()), Queries.equalTo(AnnotationColumns.LOCATION, readerLocation)));
						}
					}
				}
			}

			// Only annotations that have a title count; the location criteria are ORed across all
			// given locations.
			AndQuery criteria = Queries.and(Queries.not(Queries.equalTo(AnnotationColumns.TYPE, AnnotationTypeEnum.BOOKMARK.getValue())), Queries.has(AnnotationColumns.TITLE));
			if (onReadersLocationsCriteria != null)
			{
				criteria = Queries.and(criteria, onReadersLocationsCriteria);
			}
			for (IAnnotation annotation : annotations.retrieveWithOptions(criteria, Queries.queryOptions(filter)))
			{
				res.add(annotation);
			}
		}
		return res;
	}

	/**
	 * This method will be used to check if the current location have a <a href="Bookmark">Bookmark</a> or not
	 *
	 * @param locations we need to check for
	 * @return true if the location have a bookmark associated or false otherwise
	 */
	public boolean hasBookmark(ReaderLocation... locations)
	{
		if (locations != null)
		{
			for (ReaderLocation readerLocation : locations)
			{
				if (getBookmark(readerLocation) != null)
				{
					return true;
				}
			}
		}
		return false;
	}

	protected LoadAnnotationsTask loadTask;

	protected void loadAnnotations(String readerId)
	{
		// Skips starting a new task when one with the same issue, user and reader ids is already
		// pending. The params are set only once doInBackground runs, so a task that has not
		// started yet never matches.
		if (loadTask == null || !Arrays.equals(loadTask.getParams(), new String[]{ issueId, userId, readerId }))
		{
			loadTask = new LoadAnnotationsTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId, userId, readerId);
		}
	}

	/**
	 * this method will be used to remove the listener of <a href="AnnotationListener">AnnotationListener</a>
	 *
	 * @param listener
	 */
	public void removeListener(AnnotationListener listener)
	{
		if (listeners != null)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * This method will update or add an annotation
	 *
	 * @param annotation
	 */
	public void saveAnnotation(IAnnotation annotation)
	{
		if (annotations != null)
		{
			ChangeType type = ChangeType.Updated;
			// Matching is by id. A different instance with the same id replaces the stored one, so
			// the unique ID index is not violated.
			IAnnotation lastAnnotation = findById(annotation.getId());
			if (lastAnnotation == null)
			{
				type = ChangeType.New;
				annotations.add(annotation);
			}
			else if (lastAnnotation != annotation)
			{
				annotations.remove(lastAnnotation);
				annotations.add(annotation);
			}
			// Clears the flag so that an annotation deleted earlier comes back when it is saved
			// again.
			annotation.isDeleted(false);
			saveAnnotationAsync(annotation);
			notifyListeners(annotation, type);
		}
	}

	public void deleteAnnotation(IAnnotation selectedObjectAnnotation)
	{
		if (selectedObjectAnnotation != null)
		{
			deleteAnnotationById(selectedObjectAnnotation.getId());
		}
	}

	/**
	 * Gets the list of all annotations
	 *
	 * @return list of annotations
	 */
	public IndexedSet<IAnnotation> getAnnotations()
	{
		return annotations;
	}

	/**
	 * Returns the current time
	 *
	 * @return the time of right now as a long
	 */
	public long getCurrentTime()
	{
		// Used for creation and modification dates, so dates stay near network time when the
		// device clock is skewed.
		return System.currentTimeMillis() + timeOffset;
	}

	/**
	 * Gets the reader ID
	 *
	 * @return the reader ID
	 */
	public String getReaderId()
	{
		return readerId;
	}

	/**
	 * Determines if all the annotations are loaded with the reader ID
	 *
	 * @return true if it's loaded
	 */
	public boolean isLoaded()
	{
		return annotations != null;
	}

	/**
	 * Reload all the annotations for the reader ID
	 */
	protected void reload()
	{
		loadAnnotations(readerId);
	}

	/**
	 * Clear all listeners of this annotation manager
	 */
	public void clearListeners()
	{
		listeners.clear();
	}

	/**
	 * Load all annotations for the given reader ID
	 *
	 * @param readerId reader ID as a string
	 */
	public void loadForReader(String readerId)
	{
		loadAnnotations(readerId);
	}

	/**
	 * Class LoadAnnotationsTask <br>
	 * This class is used to load all the annotations listed in a reader ID.
	 */
	public class LoadAnnotationsTask extends AsyncTask<String, Object, IndexedSet<IAnnotation>>
	{
		String[] params;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(IndexedSet<IAnnotation> result)
		{
			// Runs on the main thread. The whole set is replaced, and readerId follows the reader
			// that was actually loaded.
			annotations = result;
			readerId = getParams()[2];
			loadTask = null;
			notifyDataChanged();
		}

		@Override
		protected IndexedSet<IAnnotation> doInBackground(final String... params)
		{
			this.params = params;

			IndexedSet<IAnnotation> list = IndexedSets.create();
			// The compound index supports type-plus-reference lookups; the unique ID index makes a
			// duplicate id fail on add.
			list.addIndex(CompoundIndex.onAttributes(AnnotationColumns.TYPE, AnnotationColumns.REFERENCE));
			list.addIndex(UniqueIndex.onAttribute(AnnotationColumns.ID));
			// With no issue id, an empty indexed set is returned and the repository is not
			// queried.
			if (!TextUtils.isEmpty(issueId))
			{
				list.addAll(repositories.getAnnotationRepository().find(new ObjectCriteria()
				{
					@Override
					public String getStringConditions()
					{
						// The three placeholders bind in order to the task params: issueId,
						// userId, readerId.
						return "ref_id=? and user_id=? and deleted=0 and readerId=? ";
					}

					@Override
					public String[] getParams()
					{
						return params;
					}
				}));
			}
			return list;
		}

		public String[] getParams()
		{
			return params;
		}
	}
}
