package jp.co.valvilio.magazine.provider.db;

import io.realm.z_2;

/**
 * Description: keep increasing for DB schema change
 */
public class DbSchemaVersion implements z_2 {
    /**
     * Passed to the configuration in RealmDbProvider.init. Raise it whenever a stored model
     * changes.
     */
    public static long SCHEMA_VERSION = 8;
}
