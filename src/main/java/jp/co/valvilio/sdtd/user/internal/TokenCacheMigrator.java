/*
 * Moves tokens from a plain SQLite database file into the encrypted token store, then deletes that
 * file. Copying happens only when the file exists and the store holds no tokens, so existing
 * tokens are never overwritten. The file is deleted whether copying succeeded, failed or was
 * skipped. Copy and delete failures are logged rather than thrown.
 */
package jp.co.valvilio.sdtd.user.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import jp.co.valvilio.sdtd.user.tokencache.Token;
import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import jp.co.valvilio.sdtd.user.tokencache.TokenCacheFactory;

import app.securestore.Logger;

final class TokenCacheMigrator {

    static void migrate(Context app) {
        File oldTokenCache = app.getDatabasePath("user__tokencache");
        if (oldTokenCache.exists()) {
            TokenCache encryptedStore = TokenCacheFactory.create(app);
            Logger log = new Logger("Migration");
            // Any rows saved before an exception stay in the store, and once the store holds a
            // token a later run would not copy again.
            if (encryptedStore.getAllTokens().isEmpty()) {
                SQLiteDatabase migrationDb = null;
                Cursor cur = null;
                try {
                    // Opened read-only, so the copy does not change the old file.
                    migrationDb = SQLiteDatabase.openDatabase(oldTokenCache.getPath(), null,
                            SQLiteDatabase.OPEN_READONLY, null);
                    String table = "user__tokencache";
                    String[] cols = {"tokenId", "token", "tokenData", "validUntil"};
                    cur = migrationDb.query(table, cols, null, new String[]{}, null, null, null,
                            null);
                    while(cur.moveToNext()) {
                        encryptedStore.saveToken(new Token(
                                cur.getString(cur.getColumnIndex("tokenId")),
                                cur.getString(cur.getColumnIndex("token")),
                                cur.getString(cur.getColumnIndex("tokenData")),
                                cur.getLong(cur.getColumnIndex("validUntil"))
                        ));
                    }
                } catch (Exception e) {
                    log.error("Could not migrate access tokens to encrypted store", e);
                } finally {
                    // The cursor is closed before its database.
                    if (cur != null) {
                        cur.close();
                    }
                    if (migrationDb != null) {
                        migrationDb.close();
                    }
                }
            }
            // delete returns false without throwing when the file cannot be removed; only a
            // SecurityException is caught.
            boolean deleteOk;
            try {
                deleteOk = oldTokenCache.delete();
            } catch (SecurityException fail) {
                log.error("Could not delete old token cache", fail);
                deleteOk = false;
            }
            if (deleteOk) {
                log.debug("Deleted old token cache file at " + oldTokenCache.getAbsolutePath());
            }
        }
    }
}
