/*
 * Checked exception the database wrappers throw, holding a message or the platform's cause.
 */
package org.telegram.SQLite;

/**
 * A failed database operation.
 */
public class SQLiteException extends Exception {

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(Throwable cause) {
        super(cause);
    }
}
