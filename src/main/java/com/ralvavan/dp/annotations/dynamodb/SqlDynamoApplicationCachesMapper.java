/*
 * Maps between rows of the local ApplicationCaches table and DynamoDB ApplicationCaches entities.
 * The row id uses the same appId#userId form as the DynamoDB hash key. Only the id and
 * synchronization_date columns are read and written.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.ISqlMapper;

/**
 * Permet la conversion d'un curseur dans la base de donnée en {@link IApplicationCaches}.
 * <br/> Utilisé pour la table ApplicationCaches.
 *
 */
public class SqlDynamoApplicationCachesMapper implements ISqlMapper<IApplicationCaches> {

    @Override
    public IApplicationCaches convert(Cursor c) {

        IApplicationCaches applicationCaches = new DynamoApplicationCachesRepository.ApplicationCaches();

        String id = c.getString(c.getColumnIndex("id"));

        // An id that does not split into exactly two parts leaves app and user id null, but the
        // date is still read.
        String[] split = id.split("#");
        if(split.length == 2){
            applicationCaches.setAppId(split[0]);
            applicationCaches.setUserId(split[1]);
        }
        applicationCaches.setSynchronizationDate(c.getLong(c.getColumnIndex("synchronization_date")));
        return applicationCaches;
    }

    @Override
    public IApplicationCaches create() {
        return new DynamoApplicationCachesRepository.ApplicationCaches();
    }

    @Override
    public String getId(IApplicationCaches object) {
        // Matches ApplicationCaches.getId, so app a1 and user u1 give a1#u1 both locally and
        // remotely.
        return object.getAppId()+"#"+object.getUserId();
    }

    @Override
    public String getInternalId(IApplicationCaches applicationCaches) {
        // The internal id is the same composed key.
        return getId(applicationCaches);
    }

    @Override
    public ContentValues createSaveValues(IApplicationCaches object) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id",getId(object));
        contentValues.put("synchronization_date",object.getSynchronizationDate());
        return contentValues;
    }

}
