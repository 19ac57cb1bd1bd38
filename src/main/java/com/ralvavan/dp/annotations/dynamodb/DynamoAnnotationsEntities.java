/*
 * Provides DynamoDB-backed repositories for annotations, application caches and reference caches,
 * each created on first use from the client of a shared DynamoDBManager, and deletes a user's
 * stored data for one application. The removal starts from the application cache record and the
 * reference caches keyed by "appId#userId". It then reaches each reference's annotations through
 * the parent key "userId#refId" and deletes them before their reference cache. Without a manager,
 * each getter returns null and removeAll does nothing.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.RepositoryProvider;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * DynamoDB provider of the annotation repositories
 */
public class DynamoAnnotationsEntities implements RepositoryProvider {

        /**
         * May be null, and every method checks it before creating or using a repository.
         */
        DynamoDBManager _db;

        IRepository<IAnnotation> _annotationRepository;
        IRepository<IApplicationCaches> _applicationCachesIRepository;
        IRepository<IReferenceCaches> _referenceCachesRepository;

        public DynamoAnnotationsEntities(DynamoDBManager _db) {
            this._db = _db;
        }

        public IRepository<IAnnotation> getAnnotationRepository() {
            // Created on the first call and reused after that, so every caller shares one
            // repository and its mapper.
            if(_annotationRepository == null && _db != null) {
                _annotationRepository = new DynamoAnnotationRepository(_db.ddb());
            }

            return _annotationRepository;
        }

        public IRepository<IApplicationCaches> getApplicationCachesRepository()
        {
            if (_applicationCachesIRepository == null && _db != null) {
                _applicationCachesIRepository = new DynamoApplicationCachesRepository(_db.ddb());
            }

            return _applicationCachesIRepository;
        }

        public IRepository<IReferenceCaches> getReferenceCachesRepository()
        {
            if (_referenceCachesRepository == null && _db != null) {
                _referenceCachesRepository = new DynamoReferenceCachesRepository(_db.ddb());
            }

            return _referenceCachesRepository;
        }

        public void removeAll(final String userId, final String appId) {
            if (_db != null) {

                // Application cache ids put the app id first, "appId#userId", while annotation
                // parents put the user id first.
                IApplicationCaches applicationCaches = getApplicationCachesRepository().findOneById(appId + "#" + userId);
                if (applicationCaches != null) {
                    getApplicationCachesRepository().delete(applicationCaches);
                }

                // The reference cache repository receives a single "id" EQ condition carrying the
                // same "appId#userId" string.
                List<IReferenceCaches> referenceCaches = getReferenceCachesRepository().find(new ObjectCriteria(){
                    @Override
                    public List<IQueryCondition> getConditions() {
                        return new ArrayList<IQueryCondition>(){{
                            add(new QueryCondition("id", "EQ", appId + "#" + userId));
                        }};
                    }
                });

                for (IReferenceCaches caches : referenceCaches) {
                    final String refId = caches.getRefId();

                    // In DynamoAnnotationRepository.find a "parent" condition becomes the hash
                    // key, and its split makes refId the issue id. A refId that contains "#" gives
                    // three parts, so the query would read the "null#null" partition instead.
                    List<IAnnotation> annotations = getAnnotationRepository().find(new ObjectCriteria(){
                        @Override
                        public List<IQueryCondition> getConditions() {
                            return new ArrayList<IQueryCondition>(){{
                                add(new QueryCondition("parent", "EQ", userId + "#" + refId));
                            }};
                        }
                    });

                    for (IAnnotation annotation : annotations) {
                        // Deletes one annotation at a time. The boolean result is not checked.
                        getAnnotationRepository().delete(annotation);
                    }

                    // The reference cache is deleted only after its annotations. If an annotation
                    // delete throws, the reference record is left in place and is found again on
                    // the next run.
                    getReferenceCachesRepository().delete(caches);
                }
            }
        }
}
