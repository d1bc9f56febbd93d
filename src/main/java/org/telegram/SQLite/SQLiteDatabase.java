package org.telegram.SQLite;

import android.database.SQLException;

import java.io.File;

/**
 * A database file, over Android's SQLite.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(File file) throws SQLiteException {
        try {
            // Creates the file when it does not exist yet. No cursor factory is used.
            database = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    /** A statement to bind and run; dispose it after use. */
    public SQLitePreparedStatement executeFast(String sql) throws SQLiteException {
        try {
            return new SQLitePreparedStatement(database.compileStatement(sql));
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    /** Runs the query; each argument is bound as text to its "?". Dispose the cursor after use. */
    public SQLiteCursor queryFinalized(String sql, Object... args) throws SQLiteException {
        // Every argument is bound as its string form, so a null argument becomes the text "null".
        String[] params = new String[args.length];
        for (int a = 0; a < args.length; a++) {
            params[a] = String.valueOf(args[a]);
        }
        try {
            return new SQLiteCursor(database.rawQuery(sql, params));
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void commitTransaction() {
        // The transaction is marked successful before it ends, so the changes made since
        // beginTransaction are kept.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void close() {
        database.close();
    }
}
