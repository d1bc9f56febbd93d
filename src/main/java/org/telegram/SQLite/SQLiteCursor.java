package org.telegram.SQLite;

import android.database.Cursor;
import android.database.SQLException;

import org.telegram.tgnet.NativeByteBuffer;

/**
 * The rows of a query; columns are counted from 0.
 */
public class SQLiteCursor {

    private final Cursor cursor;

    SQLiteCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /** Moves to the next row; false when there is none. */
    public boolean next() throws SQLiteException {
        // The platform's unchecked SQLException is wrapped in the checked SQLiteException that
        // callers handle.
        try {
            return cursor.moveToNext();
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    /** The column's blob for reading, or null when it is NULL. */
    public NativeByteBuffer byteBufferValue(int column) {
        // isNull is checked first, so a NULL column gives null instead of a buffer.
        byte[] bytes = cursor.isNull(column) ? null : cursor.getBlob(column);
        return bytes == null ? null : new NativeByteBuffer(bytes);
    }

    /**
     * Closes the cursor. The object cannot be read after this.
     */
    public void dispose() {
        cursor.close();
    }

    public int intValue(int column) {
        return cursor.getInt(column);
    }

    public long longValue(int column) {
        return cursor.getLong(column);
    }
}
