/*
 * Synchronizes one user's annotations and per-reference cache records between a distant and a
 * local RepositoryProvider. synchronize reads the application cache record on each side and
 * compares their synchronization dates. It collects the reference caches changed since the last
 * local synchronization and pairs them by refId. For each pair it runs synchronizeAnnotations,
 * then saves the cache on the side that lacks it or restamps both. Matching annotation ids go to
 * the newer copy, one-sided annotations are copied or deleted, and a new application record
 * stamped with the run's date is saved when any reference had a local cache.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AnnotationSynchronizer {

	/**
	 * Both providers are fixed at construction; every query and save in this class goes through
	 * one of them.
	 */
	private RepositoryProvider distantEntities;
	private RepositoryProvider localEntities;

	public AnnotationSynchronizer(RepositoryProvider distantEntities, RepositoryProvider localEntities) {
		super();
		this.distantEntities = distantEntities;
		this.localEntities = localEntities;
	}

	/**
	 * Returns null only when both ids are empty; if just one is empty the parent key is still
	 * built, e.g. user "u1", ref "" gives parent "u1#". For user "u1", ref "r9", date 500 the
	 * query is parent = "u1#r9" and modification_date > 500.
	 */
	public List<IAnnotation> getModifiedAnnotations(final String userId, final String refId, final long modificationDate) {
		if (TextUtils.isEmpty(refId) && TextUtils.isEmpty(userId)) {
			return null;
		}

		ObjectCriteria criteria = new ObjectCriteria() {
			{
				add(new QueryCondition("parent", "EQ", userId+"#"+refId));
				add(new QueryCondition("modification_date", "GT", modificationDate));
			}
		};

		return distantEntities.getAnnotationRepository().find(criteria);
	}

	/**
	 * A missing record on either side counts as date 0, so with no distant record the result is
	 * always false, and with no local record it is true whenever the distant date is positive.
	 */
	public boolean isSynchronizationNeeded(String user, String appId) {
		IApplicationCaches deviceAppCaches = getDistantApplicationCaches(appId, user);
		IApplicationCaches localAppCaches = getLocalApplicationCaches(appId, user);

		long distantModificationDate = deviceAppCaches == null ? 0 : deviceAppCaches.getSynchronizationDate();
		long localSynchronizationDate = localAppCaches == null ? 0 : localAppCaches.getSynchronizationDate();

		// Forcing the local date to 0 here (and in synchronize) means a missing distant record
		// makes every later "modified since" query start from 0: e.g. local 1700, distant absent
		// gives local 0, so all local caches with a positive date are pushed.
		if(distantModificationDate == 0) {
			localSynchronizationDate = 0;
		}

		return localSynchronizationDate < distantModificationDate;
	}

	public void synchronize(String user, String appId) {
		// Offsets within ten minutes (600000 ms) are ignored: an offset of 300000 becomes 0, while
		// -900000 is kept and puts the run's date fifteen minutes behind the device clock.
		long offset = DeviceUtils.getNetworkDateDifferenceSync();
		if (Math.abs(offset) <= 1000 * 60 * 10) {
			offset = 0;
		}
		// This one stamp is written as the modification date of every cache and annotation touched
		// in this run and as the new application synchronization date.
		long localModificationDate = System.currentTimeMillis() + offset;

		// Returns before any repository access, so an empty user or appId leaves both sides
		// untouched.
		if(TextUtils.isEmpty(user) || TextUtils.isEmpty(appId)) {
			return;
		}

		IApplicationCaches deviceAppCaches = getDistantApplicationCaches(appId, user);
		IApplicationCaches localAppCaches = getLocalApplicationCaches(appId, user);

		long distantModificationDate = deviceAppCaches == null ? 0 : deviceAppCaches.getSynchronizationDate();
		long localSynchronizationDate = localAppCaches == null ? 0 : localAppCaches.getSynchronizationDate();

		if(distantModificationDate == 0) {
			localSynchronizationDate = 0;
		}

		// Distant caches are fetched only when the distant side is ahead; otherwise the list stays
		// null and only local caches drive the loop below.
		List<IReferenceCaches> distantCaches = null;
		if (localSynchronizationDate < distantModificationDate) {
			distantCaches = getModifiedReferenceCaches(appId, user, localSynchronizationDate);
		}

		List<IReferenceCaches> localCaches = getLocalReferenceCaches(user, localSynchronizationDate);

		// Keyed by refId, so a distant and a local cache for the same reference end up in one
		// entry; a second cache with a repeated refId replaces the first in its slot.
		HashMap<String, SyncEntry> entries = new HashMap<String, SyncEntry>();
		if (distantCaches != null) {
			for (IReferenceCaches cache : distantCaches) {
				SyncEntry entry = new SyncEntry(cache.getRefId(), null, cache);
				entries.put(entry.refId, entry);
			}
		}

		for (IReferenceCaches cache : localCaches) {
			SyncEntry entry = entries.get(cache.getRefId());
			if (entry == null) {
				entry = new SyncEntry(cache.getRefId(), cache, null);
				entries.put(entry.refId, entry);
			} else {
				entry.localCache = cache;
			}
		}

		boolean addCache = false;
		boolean synchAnnotations = false;
		// Annotations are synchronized for every entry before its cache is saved, with the same
		// three dates each time.
		for (SyncEntry e : entries.values()) {
			synchronizeAnnotations(user, appId, e.refId, localModificationDate, localSynchronizationDate, distantModificationDate);
			if (e.localCache == null) {
				/*
				 * Creating cache
				 */
				addCache = true;
				// Distant-only cache: copied to the local side as it is, without restamping.
				localEntities.getReferenceCachesRepository().save(e.distantCache);
			} else if (e.distantCache == null) {
				/*
				 * Updating
				 */
				synchAnnotations = true;
				// Local-only cache: restamped with the run's date and pushed to the distant side.
				e.localCache.setModificationDate(localModificationDate);
				distantEntities.getReferenceCachesRepository().save(e.localCache);
			} else {
				/*
				 * Synchronizing
				 */
				synchAnnotations = true;
				e.localCache.setModificationDate(localModificationDate);
				e.distantCache.setModificationDate(localModificationDate);
				localEntities.getReferenceCachesRepository().save(e.localCache);
				distantEntities.getReferenceCachesRepository().save(e.distantCache);
			}
		}

		// The condition reduces to synchAnnotations, so any entry with a local cache creates a
		// fresh record with equal dates on both sides, and isSynchronizationNeeded then returns
		// false until the distant date moves.
		if (addCache && synchAnnotations || synchAnnotations) {
			IApplicationCaches applicationCaches = distantEntities.getApplicationCachesRepository().create();
			applicationCaches.setUserId(user);
			applicationCaches.setAppId(appId);
			applicationCaches.setSynchronizationDate(localModificationDate);
			distantEntities.getApplicationCachesRepository().save(applicationCaches);
			localEntities.getApplicationCachesRepository().save(applicationCaches);
		} else if (addCache) {
			// Reached only when every entry came from the distant side. This happens only when the
			// distant date was above the local one and so above 0, which means deviceAppCaches is
			// non-null here and copying it makes the local date equal the distant one.
			localEntities.getApplicationCachesRepository().save(deviceAppCaches);
		}
	}

	/**
	 * date is the stamp to write, localDate the last local synchronization date and distantDate
	 * the distant one.
	 */
	public void synchronizeAnnotations(String userId, String appId, String refId, long date, long localDate,
			long distantDate) {

		final long lastLocalSynch = localDate;
		final long lastSynch = distantDate;
		final String user = userId;
		final String myRefId = refId;

		List<IAnnotation> distantAnnotations = new ArrayList<IAnnotation>();
		Date lastSynchronization = new Date(lastLocalSynch);
		// Distant annotations are fetched only when the distant side is ahead or nothing was ever
		// synchronized locally; otherwise the list stays empty and every local change counts as
		// local-only.
		if (lastLocalSynch < lastSynch || lastLocalSynch == 0) {
			distantAnnotations = getModifiedAnnotations(user, refId, lastLocalSynch);
		}

		/*
		 * Local annotations of the user on the given reference modified since
		 * the last local synchronization
		 */
		List<IAnnotation> localAnnotations = localEntities.getAnnotationRepository().find(new ObjectCriteria() {
			// Only user and ref id are bound parameters; the date is concatenated into the
			// condition text.
			public String getStringConditions() {
				return "user_id=? AND ref_id=? AND modification_date>" + lastLocalSynch;
			}

			public String[] getParams() {
				return new String[] { user, myRefId };
			}

		});

		/*
		 * Local annotations without the distant ones
		 */
		Collection<IAnnotation> localToDistant = CollectionsUtils.exclude(localAnnotations, distantAnnotations);

		/*
		 * Distant annotations without the local ones
		 */
		Collection<IAnnotation> distantToLocal = CollectionsUtils.exclude(distantAnnotations, localAnnotations);

		/*
		 * Synchronizing annotations
		 */
		for (IAnnotation a : distantAnnotations) {
			// Each distant/local pair with the same id is resolved by date: distant 200 vs local
			// 150 saves the distant copy locally, while 200 vs 200 or 150 vs 200 restamps the
			// local copy and saves it on both sides.
			for (IAnnotation b : localAnnotations) {
				/*
				 * Same id
				 */
				if (a.getId().equals(b.getId())) {
					/*
					 * a is distant and b local
					 */
					if (a.getModificationDate() > b.getModificationDate()) {
						localEntities.getAnnotationRepository().save(a);

					} else {
						/*
						 * b is not older than a: saved on both sides
						 */
						b.setModificationDate(date);
						distantEntities.getAnnotationRepository().save(b);
						localEntities.getAnnotationRepository().save(b);
					}
				}
			}
		}

		// Local-only annotations are restamped first. A deleted one created at or before the last
		// local synchronization, e.g. creation 900 with lastLocalSynch 1000, is saved distantly as
		// deleted and then removed locally. One created after it, e.g. 1200, is only removed
		// locally.
		for (IAnnotation a : localToDistant) {
			a.setModificationDate(date);
			if (!a.isDeleted()) {
				distantEntities.getAnnotationRepository().save(a);
			} else {
				if (a.getCreationDate() <= lastLocalSynch) {
					distantEntities.getAnnotationRepository().save(a);
					localEntities.getAnnotationRepository().delete(a);
				} else {
					localEntities.getAnnotationRepository().delete(a);
				}
			}
		}

		// Distant-only annotations are not restamped: deleted ones are removed locally, the rest
		// saved locally as received.
		for (IAnnotation a : distantToLocal) {
			if (a.isDeleted()) {
				localEntities.getAnnotationRepository().delete(a);
			} else {
				localEntities.getAnnotationRepository().save(a);
			}
		}

	}

	/**
	 * Application records are keyed "appId#userId"; annotation parents use the reverse order,
	 * "userId#refId".
	 */
	public IApplicationCaches getDistantApplicationCaches(String appId, String userId) {
		return distantEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);
	}

	/**
	 * Matches distant reference caches whose id equals "appId#userId" and whose modification date
	 * is above the given one.
	 */
	public List<IReferenceCaches> getModifiedReferenceCaches(final String appId, final String userId, final long modificationDate) {
		ObjectCriteria criteria = new ObjectCriteria() {
			{
				add(new QueryCondition("id", "EQ", appId + "#" + userId));
				add(new QueryCondition("modification_date", "GT", modificationDate));
			}
		};
		return distantEntities.getReferenceCachesRepository().find(criteria);
	}

	/**
	 * Only the user id is bound; the date is concatenated, so a date of 0 returns every cache of
	 * the user with a positive modification date.
	 */
	public List<IReferenceCaches> getLocalReferenceCaches(final String userId, long modificationDate) {
		final String user = userId;
		final long date = modificationDate;
		List<IReferenceCaches> result = localEntities.getReferenceCachesRepository().find(new ObjectCriteria() {

			public String getStringConditions() {
				return "user_id=? AND modification_date>" + date;
			}

			public String[] getParams() {
				return new String[] { user };
			}
		});
		return result;
	}

	/**
	 * Uses the same "appId#userId" key as the distant lookup, so both sides' records can be
	 * compared directly.
	 */
	public IApplicationCaches getLocalApplicationCaches(String appId, String userId) {
		return localEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);
	}

	/**
	 * Each entry is created from one cache, so at least one of localCache and distantCache is
	 * always set.
	 */
	private static class SyncEntry {

		public String refId;
		public IReferenceCaches localCache;
		public IReferenceCaches distantCache;

		public SyncEntry(String refId, IReferenceCaches localCache, IReferenceCaches distantCache) {
			super();
			this.refId = refId;
			this.localCache = localCache;
			this.distantCache = distantCache;
		}
	}

}
