/*
 * Supplies the repositories for annotations, reference caches and application caches, one getter
 * each.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.utils.dao.IRepository;

public interface RepositoryProvider
{

	public IRepository<IAnnotation> getAnnotationRepository();

	public IRepository<IReferenceCaches> getReferenceCachesRepository();

	public IRepository<IApplicationCaches> getApplicationCachesRepository();

}
