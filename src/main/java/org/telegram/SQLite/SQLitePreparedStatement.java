/*
 * Wraps a statement compiled by SQLiteDatabase.executeFast; values are bound, stepThis runs it,
 * and dispose closes it.
 */
package org.telegram.SQLite;

import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import org.telegram.tgnet.NativeByteBuffer;

/**
 * A compiled statement; indexes start at 1.
 */
public class SQLitePreparedStatement {

    private final SQLiteStatement statement;

    SQLitePreparedStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    /** Clears the bound values for the next row. */
    public void requery() {
        // After this, every parameter not bound again runs as NULL.
        statement.clearBindings();
    }

    public void bindInteger(int index, int value) {
        // The int is widened to long, since SQLite integers are 64-bit.
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        // A null string becomes SQL NULL rather than being passed on.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public void bindByteBuffer(int index, NativeByteBuffer value) {
        statement.bindBlob(index, value.toByteArray());
    }

    /** Runs the statement with the bound values. */
    public SQLitePreparedStatement stepThis() throws SQLiteException {
        try {
            statement.execute();
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
        // Returning this lets a caller chain stepThis and dispose.
        return this;
    }

    public void dispose() {
        statement.close();
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }
}
