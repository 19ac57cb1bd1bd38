/*
 * Declares what a concrete synchronization factory must supply: a listener for the synchronization
 * service, and local and distant RepositoryProvider instances built from a context and a settings
 * map.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.AnnotationSyncManager.SynchronizationServiceListener;

import java.util.Map;

/**
 * Abstract factory: helper to create all needed objects to synchronization.
 */
public abstract class AnnotationsSyncFactory {

	protected abstract SynchronizationServiceListener createSynchronizationServiceListener ();
	protected abstract RepositoryProvider createLocalAnnotationsEntities(Context context, Map<String, Object> settings);
	protected abstract RepositoryProvider createDistantAnnotationsEntities(Context context, Map<String, Object> settings);
	
}
