/*
 * Supplies SQL to create and drop a Product trigger that keeps isSubscribed true once it is set,
 * whenever the old value is non-null.
 */
package com.ralvavan.dp.kioskkit;

class KeepProductSubscribedTrigger extends RawStatementPair {

    private String triggerName = "keepProductSubscribedValue";

    @Override
    public String getPrepareSql() {
        String sql = "CREATE TRIGGER " + this.triggerName + " ";
        sql += "    AFTER UPDATE ";
        sql += "    ON Product ";
        sql += "    FOR EACH ROW ";
        sql += "    WHEN (OLD.isSubscribed IS NOT NULL)";
        sql += "    BEGIN ";
        sql += "        UPDATE Product ";
        // Unqualified isSubscribed is the row's value after the update; OLD 1 and new 0 gives 1
        // again.
        sql += "        SET isSubscribed = (OLD.isSubscribed OR isSubscribed)";
        sql += "        WHERE id = OLD.id; ";
        sql += "    END;";
        sql = sql.trim().replaceAll(" +", " ");

        return sql;
    }

    @Override
    public String getRestoreSql() {
        return "DROP TRIGGER IF EXISTS " + this.triggerName + ";";
    }
}
