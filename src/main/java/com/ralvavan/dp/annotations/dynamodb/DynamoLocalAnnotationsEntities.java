/*
 * Provides local repositories for annotations, reference caches and application caches, all backed
 * by the database of the given DatabaseManager. Each getter builds its repository on the first
 * call and returns that same instance afterwards. The Dynamo-specific SQL mappers passed in make
 * locally read rows come back as the DynamoDB entity classes.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.RepositoryProvider;
import com.ralvavan.utils.dao.IRepository;

import app.annotation.db.Repository;

/**
 * LocalEntities des annotations pour DynamoDB.
 *
 */
public class DynamoLocalAnnotationsEntities implements RepositoryProvider {

    private DatabaseManager _dbManager;
    private IRepository<IAnnotation> _localAnnotRepository;
    private IRepository<IReferenceCaches> _localReferenceRepository;
    private IRepository<IApplicationCaches> _localApplicationRepository;

    public DynamoLocalAnnotationsEntities(DatabaseManager databaseManager){
        this._dbManager = databaseManager;
    }

    @Override
    public IRepository<IAnnotation> getAnnotationRepository() {
        if (_localAnnotRepository == null) {
            // The database is fetched once, when the repository is first built, and that
            // repository keeps using it.
            _localAnnotRepository = new Repository.AnnotationRepository(_dbManager.getDatabase(),new SqlDynamoAnnotationMapper());
        }
        return _localAnnotRepository;
    }

    @Override
    public IRepository<IReferenceCaches> getReferenceCachesRepository() {
        if (_localReferenceRepository == null) {
            _localReferenceRepository = new Repository.ReferenceCachesRepository(_dbManager.getDatabase(), new SqlDynamoReferenceCachesMapper());
        }
        return _localReferenceRepository;
    }

    @Override
    public IRepository<IApplicationCaches> getApplicationCachesRepository() {
        if (_localApplicationRepository == null) {
            _localApplicationRepository = new Repository.ApplicationCachesRepository(_dbManager.getDatabase(), new SqlDynamoApplicationCachesMapper());
        }
        return _localApplicationRepository;
    }

}
