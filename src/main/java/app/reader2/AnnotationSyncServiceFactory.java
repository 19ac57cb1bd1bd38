/*
 * Extends the DynamoDB synchronization factory only to supply a listener that logs each completed
 * annotation sync.
 */
package app.reader2;

import com.ralvavan.dp.annotations.dynamodb.DynamoDBSynchronizationServiceFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationSyncManager;

import jp.co.valvilio.magazine.util.AppLogger;

public class AnnotationSyncServiceFactory extends DynamoDBSynchronizationServiceFactory {
    @Override
    protected AnnotationSyncManager.SynchronizationServiceListener createSynchronizationServiceListener() {
        return new AnnotationSyncManager.SynchronizationServiceListener() {
            @Override
            public void onSynchronized(String s, String s1) {
                // s is logged as the user ID and s1 as the application ID.
                AppLogger.instance.log("Annotation Synchronization completed with User ID: " + s + " Application ID: " + s1);
            }
        };
    }
}
