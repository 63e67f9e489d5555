/*
 * Defines the schema and the file name of the SQLite store used by MarkingDbTransaction, which
 * reads the static table and column names here both to build queries and to read cursors. As a
 * SQLiteOpenHelper it runs onCreate on the first open of a new file and onUpgrade when the version
 * differs, where the table is dropped and created again, so raising the version erases all marking
 * rows.
 */
package com.dorridex.generali.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.errors.ExceptionFormatter;

public class MarkingInfoDb  extends SQLiteOpenHelper {

    /**
     * These names serve both the CREATE statement and every query in MarkingDbTransaction, so
     * renaming one here changes both.
     */
    public static String tableName                      = "makerInfo";
    //column information
    public static String rowIdColumn                    = "rowId";
    public static String imagePathColumn                = "imagePath";
    public static String pathPointsColumn               = "pathPoints";
    public static String pathCommentsColumn             = "pathComments";
    public static String pathNumberColumn               = "pathNumber";
    public static String drawingModeColumn              = "drawingMode";
    public static String imageStatusColumn              = "imagestatus";

    //create table
    private static final String createTableSql          = "Create Table "+ tableName +"( "+
                                                          rowIdColumn+" integer primary key autoincrement , "+
                                                          imagePathColumn+" text, "+
                                                          pathPointsColumn+" text, "+
                                                          pathCommentsColumn+" text, "+
                                                          pathNumberColumn+" integer , "+
                                                          drawingModeColumn+" integer ,"+
                                                          imageStatusColumn+" integer); ";
    //database info
    private static int    DATABASE_VERSION       = 1;
    /**
     * A change to this name or to the version opens a different file or triggers onUpgrade.
     */
    private static String DATABASE_NAME          = "markinfo.db";

    //variable holding last error occurs
    private String lastError             = "";

    public MarkingInfoDb(Context context) {
        super(context, getDatabaseFileName(), null, getDatabaseVersion());
    }

    public static String getDatabaseFileName() {
        return DATABASE_NAME;
    }

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A failure here is logged and rethrown, so the version is not recorded and creation is
        // tried again on the next open.
        try {
            sqLiteDatabase.execSQL(createTableSql);
        }
        catch (Exception e)
        {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingInfoDB : onCreate" , null , "Error");
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            // Exceptions rethrown by onCreate are caught here and only logged, so the upgrade
            // returns normally even if the table could not be created again.
            String sql = "drop table if exists "+ tableName;
            sqLiteDatabase.execSQL(sql);
            onCreate(sqLiteDatabase);
        }
        catch (Exception e)
        {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingInfoDB : onUpgrade" , null , "Error");
        }
    }
}
