/*
 * Supplies SQL to create and drop a Source trigger that copies hash, hash_ubih, url, file_size and
 * zave_parts_byte_array back from the old row after an update.
 */
package com.ralvavan.dp.kioskkit;

class KeepSourceHashValuesTrigger extends RawStatementPair {

    private String triggerName = "keepSourceHashValuesTrigger";

    @Override
    public String getPrepareSql() {
        String sql = "CREATE TRIGGER " + this.triggerName + " ";
        sql += "    AFTER UPDATE ";
        sql += "    ON Source ";
        sql += "    FOR EACH ROW ";
        // Fires only when zave_version is unchanged and the new url is null or empty, so a
        // same-version update cannot blank the stored file details.
        sql += "    WHEN ((OLD.zave_version = NEW.zave_version) AND (NEW.url IS NULL OR NEW.url = ''))";
        sql += "    BEGIN ";
        sql += "        UPDATE Source ";
        sql += "        SET hash = OLD.hash,";
        sql += "            hash_ubih = OLD.hash_ubih,";
        sql += "            url = OLD.url,";
        sql += "            file_size = OLD.file_size,";
        sql += "            zave_parts_byte_array = OLD.zave_parts_byte_array";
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
