package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;

import app.annotation.db.ReferenceCachesMapper;

/**
 * Permet la conversion d'un curseur dans la base de donnée en {@link IReferenceCaches}.
 * <br/> Utilisé pour la table ReferenceCaches.</br>
 *
 */
public class SqlDynamoReferenceCachesMapper extends ReferenceCachesMapper {

    /**
     * Makes local reference rows produce DynamoDB reference objects, so they can be saved remotely
     * without conversion.
     */
    @Override
    public IReferenceCaches create() {
        return new DynamoReferenceCachesRepository.ReferenceCaches();
    }
}
