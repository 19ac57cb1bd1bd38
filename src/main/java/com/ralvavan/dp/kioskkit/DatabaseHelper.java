/*
 * Opens the kioskkit.db SQLite database through ORMLite and hands out one cached DataAccessObject
 * for each of the twelve stored model types. Each getter builds its DAO from the helper's
 * connection source on its first call and returns that same object afterwards, so all callers of
 * one helper share it. onCreate creates the twelve tables in a single pass, and onUpgrade drops
 * all of them and calls back into creation, so any version change starts from empty tables.
 * Building the Source DAO also runs the two statements of KeepSourceHashValuesTrigger, once for
 * each helper.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.UserSource;
import com.ralvavan.dp.kioskkit.model.enums.TitleProduct;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Helper class to get Dao for various objects stored in the database
 * (Issue/Title/Source)
 *
 */
class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Cached DAO for Title rows; it stays null until getTitleDao first runs and is then reused for
     * the helper's lifetime.
     */
    private DataAccessObject<Title, String> titleDao;

    /**
     * Builds the DAO from the helper's connection source on the first call and returns the same
     * object afterwards; every other getter below follows this pattern.
     */
    public DataAccessObject<Title, String> getTitleDao() {
        if (null == titleDao) {
            titleDao = new DataAccessObject<Title, String>(getConnectionSource(), Title.class);
        }
        return titleDao;
    }

    private DataAccessObject<TitleProduct, String> titleProductDao;

    public DataAccessObject<TitleProduct, String> getTitleProductDao() {
        if (null == titleProductDao) {
            titleProductDao = new DataAccessObject<TitleProduct, String>(getConnectionSource(), TitleProduct.class);
        }
        return titleProductDao;
    }

    private DataAccessObject<UserSource, String> userSourceDao;

    public DataAccessObject<UserSource, String> getUserSourceDao() {
        if (null == userSourceDao) {
            userSourceDao = new DataAccessObject<UserSource, String>(getConnectionSource(), UserSource.class);
        }
        return userSourceDao;
    }

    private DataAccessObject<Category, String> categoryDao;

    public DataAccessObject<Category, String> getCategoryDao() {
        if (null == categoryDao) {
            categoryDao = new DataAccessObject<Category, String>(getConnectionSource(), Category.class);
        }
        return categoryDao;
    }

    private DataAccessObject<CategoryIssue, String> categoryIssueDao;

    public DataAccessObject<CategoryIssue, String> getCategoryIssueDao() {
        if (null == categoryIssueDao) {
            categoryIssueDao = new DataAccessObject<CategoryIssue, String>(
                    getConnectionSource(), CategoryIssue.class);
        }
        return categoryIssueDao;
    }

    private DataAccessObject<CategoryTitle, String> categoryTitleDao;

    public DataAccessObject<CategoryTitle, String> getCategoryTitleDao() {
        if (null == categoryTitleDao) {
            categoryTitleDao = new DataAccessObject<CategoryTitle, String>(
                    getConnectionSource(), CategoryTitle.class);
        }
        return categoryTitleDao;
    }

    private DataAccessObject<FeaturedItem, String> featuredItemDao;

    public DataAccessObject<FeaturedItem, String> getFeaturedItemDao() {
        if (featuredItemDao == null) {
            featuredItemDao = new DataAccessObject<FeaturedItem, String>(getConnectionSource(), FeaturedItem.class);
        }
        return featuredItemDao;
    }

    private DataAccessObject<Issue, String> issueDao;

    public DataAccessObject<Issue, String> getIssueDao() {
        if (issueDao == null) {
            issueDao = new DataAccessObject<Issue, String>(getConnectionSource(), Issue.class);
        }
        return issueDao;
    }

    /**
     * Runs when the database file is first opened with no schema. Tables are created one by one in
     * this order; the first SQLException skips all remaining tables and is only printed, so the
     * caller is not told.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, Source.class);
            TableUtils.createTable(connectionSource, Issue.class);
            TableUtils.createTable(connectionSource, Title.class);
            TableUtils.createTable(connectionSource, UserSource.class);
            TableUtils.createTable(connectionSource, FeaturedItem.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, CategoryTitle.class);
            TableUtils.createTable(connectionSource, CategoryIssue.class);
            TableUtils.createTable(connectionSource, TitleProduct.class);
            TableUtils.createTable(connectionSource, RemoteUserData.class);
            TableUtils.createTable(connectionSource, Sku.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when DATABASE_VERSION is higher than the version stored in the file. Both version
     * numbers are ignored: every table is dropped, the true flag ignores errors such as a missing
     * table, and the schema is rebuilt, so every stored row is lost on any upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, RemoteUserData.class, true);
            TableUtils.dropTable(connectionSource, TitleProduct.class, true);
            TableUtils.dropTable(connectionSource, CategoryIssue.class, true);
            TableUtils.dropTable(connectionSource, CategoryTitle.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, FeaturedItem.class, true);
            TableUtils.dropTable(connectionSource, Source.class, true);
            TableUtils.dropTable(connectionSource, Product.class, true);
            TableUtils.dropTable(connectionSource, Issue.class, true);
            TableUtils.dropTable(connectionSource, UserSource.class, true);
            TableUtils.dropTable(connectionSource, Title.class, true);
            TableUtils.dropTable(connectionSource, Sku.class, true);
            // The one-argument onCreate of OrmLiteSqliteOpenHelper gets the connection source and
            // calls the two-argument onCreate above, which recreates all twelve tables.
            onCreate(database);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private DataAccessObject<Product, String> productDao;

    public DataAccessObject<Product, String> getProductDao() {
        if (productDao == null) {
            productDao = new DataAccessObject<Product, String>(getConnectionSource(), Product.class);
        }
        return productDao;
    }

    private DataAccessObject<RemoteUserData, String> remoteUserDataDao;

    public DataAccessObject<RemoteUserData, String> getRemoteUserDataDao() {
        if (remoteUserDataDao == null) {
            remoteUserDataDao = new DataAccessObject<RemoteUserData, String>(getConnectionSource(), RemoteUserData.class);
        }
        return remoteUserDataDao;
    }

    private DataAccessObject<Sku, String> skuDao;

    public DataAccessObject<Sku, String> getSkuDao() {
        if (skuDao == null) {
            skuDao = new DataAccessObject<Sku, String>(getConnectionSource(), Sku.class);
        }
        return skuDao;
    }

    private DataAccessObject<Source, String> sourceDao;

    public DataAccessObject<Source, String> getSourceDao() {
        if (null == sourceDao) {
            sourceDao = new DataAccessObject<Source, String>(getConnectionSource(), Source.class);
            // The two statements run only while sourceDao is being created, so once for each
            // helper: first the restore SQL, then the prepare SQL. Later calls find sourceDao
            // already set and skip both.
            RawStatementPair restoreTrigger = new KeepSourceHashValuesTrigger();

            sourceDao.executeRaw(restoreTrigger.getRestoreSql());
            sourceDao.executeRaw(restoreTrigger.getPrepareSql());
        }
        return sourceDao;
    }

    /**
     * Raising this value makes the next open of an existing database run onUpgrade, which drops
     * and recreates every table.
     */
    private static final int DATABASE_VERSION = 62;

    public DatabaseHelper(Context context) {
        // Every instance opens the same kioskkit.db file; the null argument selects the default
        // cursor factory.
        super(context, "kioskkit.db", null, DATABASE_VERSION);
    }

}
