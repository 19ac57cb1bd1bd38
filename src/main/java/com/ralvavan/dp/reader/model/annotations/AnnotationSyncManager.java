/*
 * Sets up annotation synchronization from a factory class whose name comes from the settings, then
 * checks or runs synchronization through it. The constructor loads that class by reflection, asks
 * it for distant and local repository providers and joins them in an AnnotationSynchronizer. If
 * any step fails or yields null, the synchronizer stays null and both public methods do nothing.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;

public class AnnotationSyncManager
{
    public interface SynchronizationServiceListener
    {
        void onSynchronized( String issueId, String userId );
    }

    protected AnnotationsSyncFactory entitiesProvider;
    protected AnnotationSynchronizer synchronizer;

    public AnnotationSyncManager( Context context, AnnotationsSettings annotationsSettings )
    {
        try
        {
            // The class needs a no-argument constructor; a missing class, a failing constructor or
            // a type that is not an AnnotationsSyncFactory is caught below and only printed.
            if( annotationsSettings.getSynchServiceFactory() != null ) {
                Class<?> factoryClass = Class.forName(annotationsSettings.getSynchServiceFactory());
                entitiesProvider = (AnnotationsSyncFactory) factoryClass.getDeclaredConstructor().newInstance();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }


        if( entitiesProvider != null )
        {
            RepositoryProvider distantEntities = entitiesProvider.createDistantAnnotationsEntities( context, annotationsSettings.getDistantSettings() );
            RepositoryProvider localEntities = entitiesProvider.createLocalAnnotationsEntities( context, annotationsSettings.getLocalSettings() );

            if( distantEntities != null && localEntities != null )
            {
                synchronizer = new AnnotationSynchronizer( distantEntities, localEntities );
            }
        }
    }

    public boolean hasAnnotation( String readingSessionId, String lastReadPageNumber )
    {
        if( synchronizer != null )
        {
            return synchronizer.isSynchronizationNeeded( readingSessionId, lastReadPageNumber );
        }
        else
        {
            return false;
        }
    }

    public void synchronize( String readingSessionId, String lastReadPageNumber )
    {
        if( synchronizer != null )
        {
            synchronizer.synchronize( readingSessionId, lastReadPageNumber );

            // entitiesProvider is non-null here, since the synchronizer is only built when it
            // exists; a listener is requested after each run and receives the same two arguments
            // given to synchronize.
            SynchronizationServiceListener listener = entitiesProvider.createSynchronizationServiceListener();

            if( listener != null )
            {
                listener.onSynchronized( readingSessionId, lastReadPageNumber );
            }
        }
    }
}
