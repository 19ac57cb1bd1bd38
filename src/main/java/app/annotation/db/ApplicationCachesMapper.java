/*
 * Maps application cache records to and from the applicationcaches table, whose only columns are
 * id and synchronization_date. The key joins the app and user ids, e.g. "app1#u1", and serves as
 * both id and primary key.
 */
package app.annotation.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class ApplicationCachesMapper implements ISqlMapper<IApplicationCaches> {

    @Override
    public IApplicationCaches convert(Cursor cursor) {
        // Only the synchronization date is read back; the app and user ids have no columns of
        // their own, so they stay null on the returned object.
        IApplicationCaches data = new ApplicationCachesData()
        {
        };
        data.setSynchronizationDate(cursor.getLong(cursor.getColumnIndex("synchronization_date")));
        return data;
    }

    @Override
    public ContentValues createSaveValues(IApplicationCaches a) {
        ContentValues vals = new ContentValues();
        vals.put("id", getId(a));
        vals.put("synchronization_date", a.getSynchronizationDate());
        return vals;
    }

    @Override
    public IApplicationCaches create() {
        return new ApplicationCachesData();
    }

    @Override
    public String getId(IApplicationCaches a) {
        return new StringBuilder().append(a.getAppId()).append("#").append(a.getUserId()).toString();
    }

    @Override
    public String getInternalId(IApplicationCaches a) {
        return getId(a);
    }
}
