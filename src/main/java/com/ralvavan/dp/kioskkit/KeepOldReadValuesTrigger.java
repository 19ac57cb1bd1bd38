/*
 * Supplies SQL to create and drop an Issue trigger that, after each update touching a read row,
 * rewrites read as OLD OR NEW and readDate as the later date, so neither can be lost.
 */
package com.ralvavan.dp.kioskkit;

class KeepOldReadValuesTrigger extends RawStatementPair {

    private static String triggerName = "keepOldReadValues";

    @Override
    public String getPrepareSql() {
        String sql = "CREATE TRIGGER " + triggerName + " ";
        sql += "    AFTER UPDATE ";
        sql += "    ON Issue ";
        sql += "    FOR EACH ROW ";
        sql += "    WHEN (NEW.read OR OLD.read)";
        sql += "    BEGIN ";
        sql += "        UPDATE Issue ";
        sql += "        SET ";
        sql += "            read = (OLD.read OR NEW.read), ";
        sql += "            readDate = (";
        sql += "                CASE";
        sql += "                    WHEN (OLD.readDate IS NULL AND NEW.readDate IS NULL) ";
        sql += "                    THEN NULL ";
        // COALESCE turns a null date into 0 so MAX picks the other one; OLD 500 and NEW null gives
        // 500.
        sql += "                    ELSE MAX(COALESCE(OLD.readDate, 0), COALESCE(NEW.readDate, 0)) ";
        sql += "                END) ";
        sql += "        WHERE id = OLD.id; ";
        sql += "    END;";
        // Collapses the indentation of the joined fragments into single spaces.
        sql = sql.trim().replaceAll(" +", " ");

        return sql;
    }

    @Override
    public String getRestoreSql() {
        return "DROP TRIGGER IF EXISTS " + triggerName + ";";
    }
}
