/*
 * Supplies the DynamoDB variant of the annotation synchronization setup to AnnotationsSyncFactory.
 * The remote side wraps a DynamoDBManager built from the connection settings. The local side uses
 * the database of the context's DatabaseManager and ignores the settings. No synchronization
 * listener is supplied.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationSyncManager;
import com.ralvavan.dp.reader.model.annotations.RepositoryProvider;
import com.ralvavan.dp.reader.model.annotations.AnnotationsSyncFactory;

import java.util.Map;

public class DynamoDBSynchronizationServiceFactory extends AnnotationsSyncFactory {

    @Override
    protected RepositoryProvider createDistantAnnotationsEntities(Context context,Map<String, Object> connectionSettings){
        // Only the settings are parsed here; the DynamoDB client itself is created on first
        // access.
        DynamoDBManager dynamoDBManager = new DynamoDBManager(context,connectionSettings);
        return new DynamoAnnotationsEntities(dynamoDBManager);
    }


    @Override
    protected AnnotationSyncManager.SynchronizationServiceListener createSynchronizationServiceListener() {
        return null;
    }

    @Override
    protected RepositoryProvider createLocalAnnotationsEntities(Context context, Map<String, Object> connectionSettings) {
        return new DynamoLocalAnnotationsEntities(DatabaseManager.getInstance(context));
    }
}
