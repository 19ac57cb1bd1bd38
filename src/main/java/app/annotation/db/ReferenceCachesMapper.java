/*
 * Maps reference cache records to and from the referencecaches table. A record's id joins the app
 * and user ids, e.g. "a1#u1", and its internal id appends the reference id, giving "a1#u1#r1". The
 * internal id is the table's primary key, so one row is kept per reference, while every reference
 * of one app and user shares the same id value.
 */
package app.annotation.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.ReferenceCache;
import com.ralvavan.utils.dao.ISqlMapper;

public class ReferenceCachesMapper implements ISqlMapper<IReferenceCaches> {

    @Override
    public IReferenceCaches convert(Cursor cursor) {
        IReferenceCaches data = create();
        data.setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
        data.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        data.setRefId(cursor.getString(cursor.getColumnIndex("ref_id")));
        data.setModificationDate(cursor.getLong(cursor.getColumnIndex("modification_date")));
        return data;
    }

    @Override
    public IReferenceCaches create()
    {
        return new ReferenceCache();
    }

    @Override
    public ContentValues createSaveValues(IReferenceCaches a) {
        ContentValues vals = new ContentValues();
        vals.put("id", getId(a));
        vals.put("internalId", getInternalId(a));
        vals.put("app_id", a.getAppId());
        vals.put("user_id", a.getUserId());
        vals.put("ref_id", a.getRefId());
        vals.put("modification_date", a.getModificationDate());
        return vals;
    }

    @Override
    public String getId(IReferenceCaches a) {
        // Because several rows can share this id, Repository.findOneById on it returns null
        // whenever more than one reference exists for the same app and user.
        return new StringBuilder().append(a.getAppId()).append("#").append(a.getUserId()).toString();
    }

    @Override
    public String getInternalId(IReferenceCaches a) {
        return new StringBuilder().append(getId(a)).append("#").append(a.getRefId()).toString();
    }
}
