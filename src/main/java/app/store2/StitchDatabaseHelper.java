/*
 * Creates and rebuilds the SQLite database behind the Stitch entities through OrmLite. Android
 * calls onCreate when the file has no schema and onUpgrade when the stored version is below
 * DATABASE_VERSION. onCreate makes one table per entity class. onUpgrade drops those eleven tables
 * and runs onCreate again, so an upgrade discards the stored rows instead of migrating them. SQL
 * failures in either step are logged and not rethrown.
 */
package app.store2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.WidgetBanner;
import com.ralvavan.stitch.presentation.entity.WidgetCard;
import com.ralvavan.stitch.presentation.entity.WidgetGrid;
import com.ralvavan.stitch.presentation.entity.WidgetList;
import com.ralvavan.stitch.presentation.entity.WidgetMedia;
import com.ralvavan.stitch.presentation.entity.WidgetNative;
import com.ralvavan.stitch.presentation.entity.WidgetPager;
import com.ralvavan.stitch.presentation.entity.WidgetRichText;
import com.ralvavan.stitch.presentation.entity.WidgetSubscription;
import com.ralvavan.stitch.presentation.entity.WidgetVideo;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * A {@link OrmLiteSqliteOpenHelper} that creates and upgrades the Stitch database tables.
 */

public class StitchDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Name of the database file that the helper opens in the app's database directory.
     */
    private static final String DATABASE_NAME = "store_model.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops and recreates every table
     * below.
     */
    private static final int DATABASE_VERSION = 10;

    public StitchDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Stitch is created first and dropped last. Any entity added here also needs a
            // dropTable in onUpgrade; without one, its old table survives an upgrade and
            // createTable fails on it, which skips the tables after it.
            TableUtils.createTable(connectionSource, Stitch.class);

            TableUtils.createTable(connectionSource, WidgetBanner.class);
            TableUtils.createTable(connectionSource, WidgetList.class);
            TableUtils.createTable(connectionSource, WidgetPager.class);
            TableUtils.createTable(connectionSource, WidgetNative.class);
            TableUtils.createTable(connectionSource, WidgetVideo.class);
            TableUtils.createTable(connectionSource, WidgetMedia.class);
            TableUtils.createTable(connectionSource, WidgetGrid.class);
            TableUtils.createTable(connectionSource, WidgetCard.class);
            TableUtils.createTable(connectionSource, WidgetSubscription.class);
            TableUtils.createTable(connectionSource, WidgetRichText.class);

        } catch (SQLException e) {
            // A failure leaves the tables made before the failing one in place and the rest
            // missing, and the caller gets no exception.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DatabaseHelper", "Can not create the Stitch database", e);
        }
    }

    /**
     * The old and new version numbers are ignored, so every upgrade does the same full drop and
     * recreate whatever version it starts from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i2) {
        try {
            // Passing true ignores errors from tables that do not exist, so an upgrade from a
            // schema that lacks some of them still goes on.
            TableUtils.dropTable(connectionSource, WidgetRichText.class, true);
            TableUtils.dropTable(connectionSource, WidgetSubscription.class, true);
            TableUtils.dropTable(connectionSource, WidgetBanner.class, true);
            TableUtils.dropTable(connectionSource, WidgetList.class, true);
            TableUtils.dropTable(connectionSource, WidgetPager.class, true);
            TableUtils.dropTable(connectionSource, WidgetNative.class, true);
            TableUtils.dropTable(connectionSource, WidgetVideo.class, true);
            TableUtils.dropTable(connectionSource, WidgetMedia.class, true);
            TableUtils.dropTable(connectionSource, WidgetGrid.class, true);
            TableUtils.dropTable(connectionSource, WidgetCard.class, true);
            TableUtils.dropTable(connectionSource, Stitch.class, true);
            // The one-argument onCreate of OrmLiteSqliteOpenHelper gets the connection source and
            // calls the two-argument onCreate above.
            onCreate(sqLiteDatabase);

        } catch (SQLException e) {
            // Reached only when a drop fails; errors inside onCreate are caught and logged there
            // with their own message.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DatabaseHelper", "Can not upgrade the Stitch database", e);
        }
    }
}
