/*
 * Supplies the annotation, application-cache and reference-cache repositories, all bound to the
 * one AnnotationDatabase given at construction. Each getter builds its repository with a matching
 * mapper on the first call, keeps it in a field and returns that same instance on later calls, so
 * callers share one repository per kind.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.utils.dao.IRepository;

import app.annotation.db.AnnotationDatabase;
import app.annotation.db.AnnotationMapper;
import app.annotation.db.ApplicationCachesMapper;
import app.annotation.db.ReferenceCachesMapper;
import app.annotation.db.Repository;

public class AnnotationRepositoryFactory implements RepositoryProvider
{
    /**
     * Shared by every repository built here and never replaced after the constructor.
     */
    private AnnotationDatabase database;
    private IRepository<IAnnotation> annotationRepository;
    private IRepository<IReferenceCaches> referenceCachesRepository;
    private IRepository<IApplicationCaches> applicationCachesRepository;

    public AnnotationRepositoryFactory( AnnotationDatabase db )
    {
        database = db;
    }

    @Override
    public IRepository<IAnnotation> getAnnotationRepository()
    {
        // A null field means nothing was built yet; the other two getters follow the same
        // build-once pattern.
        if( annotationRepository == null )
        {
            annotationRepository = new Repository.AnnotationRepository( database, new AnnotationMapper() );
        }

        return annotationRepository;
    }

    @Override
    public IRepository<IApplicationCaches> getApplicationCachesRepository()
    {
        if( applicationCachesRepository == null )
        {
            applicationCachesRepository = new Repository.ApplicationCachesRepository( database, new ApplicationCachesMapper() );
        }

        return applicationCachesRepository;
    }

    @Override
    public IRepository<IReferenceCaches> getReferenceCachesRepository()
    {
        if( referenceCachesRepository == null )
        {
            referenceCachesRepository = new Repository.ReferenceCachesRepository( database, new ReferenceCachesMapper() );
        }

        return referenceCachesRepository;
    }
}
