/*
 * Runs SQL scripts stored as app assets against a SQLite database. An asset is read fully into
 * bytes, decoded as UTF-8, split into statements and executed one by one, optionally inside a
 * single transaction. The stream helpers do the reading and report how many bytes were copied.
 */
package app.index;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class SqlScriptRunner {

    /**
     * Copies until read returns -1 and returns the byte total; the running total is added after
     * each write.
     */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int totalRead = 0;
        for (int bytesRead = 0; (bytesRead = input.read(buffer)) != -1; totalRead += bytesRead) {
            output.write(buffer, 0, bytesRead);
        }
        return totalRead;
    }

    public static int executeScript(Context context, SQLiteDatabase database, String assetName,
            boolean inTransaction) throws IOException {
        byte[] binScript = readAsset(context, assetName);

        final String script = new String(binScript, "UTF-8");

        // A statement ends at a semicolon followed by optional whitespace and two line-break
        // characters, usually a blank line, so semicolons inside triggers stay put. A CRLF pair
        // also counts as two, so a single Windows line ending splits too.
        final String statements[] = script.split(";(\\s)*[\n\r][\n\r]");

        if (inTransaction) {
            return executeInTransaction(database, statements);
        } else
            return executeStatements(database, statements);
    }

    /**
     * Blank pieces are skipped and not counted, so a script with a trailing separator still runs;
     * the first failing statement throws and stops the loop.
     */
    public static int executeStatements(SQLiteDatabase database, String[] statements) {
        int statementsExecuted = 0;

        for (String statement : statements) {
            statement = statement.trim();
            if (statement.length() > 0) {
                database.execSQL(statement);
                ++statementsExecuted;
            }
        }

        return statementsExecuted;
    }

    /**
     * If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls back
     * every statement of the script.
     */
    public static int executeInTransaction(SQLiteDatabase database, String[] statements) {
        database.beginTransaction();

        try {
            int statementsExecuted = executeStatements(database, statements);

            database.setTransactionSuccessful();

            return statementsExecuted;
        } finally {
            database.endTransaction();
        }
    }

    public static byte[] readStream(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStream(input, output);

        return output.toByteArray();
    }

    /**
     * The asset stream is closed even when reading fails.
     */
    public static byte[] readAsset(Context context, String assetName) throws IOException {
        InputStream input = context.getAssets().open(assetName);

        try {
            return readStream(input);
        } finally {
            input.close();
        }
    }

    /**
     * Asset scripts always run in one transaction.
     */
    public static int executeAssetScript(Context context, SQLiteDatabase database, String assetName) throws IOException {
        return executeScript(context, database, assetName, true);
    }
}
