/*
 * Gives static open and close calls over the shared AppDatabase connection; open delegates to
 * AppDatabase.initDatabase and keeps the returned connection for close.
 */
package com.example.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    private static SQLiteDatabase database;

    public static SQLiteDatabase open(Context context) throws SQLException {
        database = AppDatabase.initDatabase(context);
        return database;
    }

    /**
     * Closing here closes AppDatabase's shared connection, which its helpers reopen on next use.
     * Calling close before open throws inside the try and returns false.
     */
    public static boolean close() {
        boolean isClosed = false;
        try {
            database.close();
            isClosed = true;
        } catch (Exception e) {
            com.dorridex.generali.utils.Logger.logException(e);
        }
        return isClosed;
    }
}
