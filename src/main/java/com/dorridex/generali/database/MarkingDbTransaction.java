/*
 * Stores and reads marking paths for images in one SQLite table, where each row holds an image
 * path, a path number, its points, a comment, a drawing mode and a status flag (0 unmarked, 1
 * marked). getInstance hands out one shared object, and openDatabase must run before the other
 * methods, which all read the connection it stores; closeDatabase releases it. Each query method
 * catches any exception, formats it into lastError, logs it and returns its default (nothing,
 * false, null or 0). Cleanup depends on order: deleteUnmarkedFiles reads file paths from the
 * status-0 rows, so it has to run before deleteUnmarkedRows removes those rows.
 */
package com.dorridex.generali.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.Settings2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MarkingDbTransaction {

    //variable holding last error occurs
    private String lastError                = "";
    /**
     * Null until openDatabase runs; if it is still null, the isOpen call in each method throws and
     * the catch block turns that into a logged error.
     */
    private SQLiteDatabase database         = null;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MarkingDbTransaction instance   = null;
    private Context context                 = null;
    /**
     * Kept so closeDatabase can close it; the read methods also take column names through it.
     */
    private MarkingInfoDb dbHelper          = null;

    public MarkingDbTransaction(Context context){
        this.context = context;
    }

    public static MarkingDbTransaction getInstance(Context activity)
    {
        // Only the context from the first call is stored; later calls return the same object and
        // ignore their argument.
        if(instance == null){
           instance = new MarkingDbTransaction(activity);
        }
        return instance;
    }

    /**
     * open database connection for transaction
     * @return the writable database
     */
    public SQLiteDatabase openDatabase() throws NullPointerException, SQLException{
        // Every call builds a new helper and connection and overwrites both fields.
        dbHelper = new MarkingInfoDb(context);
        database = dbHelper.getWritableDatabase();
        return database;
    }

    /**
     * close database connection
     * @throws NullPointerException
     * @throws SQLException
     */
    public void closeDatabase() throws NullPointerException, SQLException {
        // Closes the connection before the helper; with no prior openDatabase this throws, since
        // nothing here catches it.
        database.close();
        dbHelper.close();
    }

    /**
     * insert marking path points to database, skipping rows that already exist
     * @param pathModel
     */
    public void insertPaths(List<ContentValues> pathModel){
        // Shared by every loop pass so the finally block can close whichever cursor was opened
        // last.
        Cursor dataTable      = null;

        try {
            if (database.isOpen()) {
                for (ContentValues pathPoints : pathModel) {
                  // A row counts as a duplicate only when both image path and points match, so the
                  // same points with a different comment or path number are still skipped.
                  String query = MarkingInfoDb.imagePathColumn + "=?"+" AND "+
                                 MarkingInfoDb.pathPointsColumn + "=?";
                  // String.valueOf turns a missing value into the text "null", which is then
                  // matched literally.
                  String[] args = new String[]{String.valueOf(pathPoints.getAsString(MarkingInfoDb.imagePathColumn)),
                                               String.valueOf(pathPoints.getAsString(MarkingInfoDb.pathPointsColumn))};
                    dataTable = database.query(MarkingInfoDb.tableName, null, query, args, null, null, null);
                    boolean exists = dataTable.getCount() > 0;
                    // Closed on each pass so only one cursor is open at a time; the finally block
                    // closing it again covers an exception thrown between query and close.
                    dataTable.close();
                    if (exists) continue;
                    // The values go in unchanged, so they must use the column names of
                    // MarkingInfoDb; rowId is filled by the table. An exception stops the loop,
                    // but rows inserted before it stay.
                    database.insert(MarkingInfoDb.tableName, null, pathPoints);
                }
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : insertIntoMarker" , null , "Error");
        }
        finally {
            if(dataTable != null) dataTable.close();
        }
    }

    /**
     * mark image as used
     * @param path
     */
    public void markImage(String path){
        try {
            ContentValues values = new ContentValues();
            // Status 1 keeps the rows out of deleteUnmarkedFiles and deleteUnmarkedRows, which
            // select status 0.
            values.put(MarkingInfoDb.imageStatusColumn , 1);
            if (database.isOpen()) {
                String query = MarkingInfoDb.imagePathColumn + "=? ";
                // Every row with this image path is marked, whatever its path number.
                database.update(MarkingInfoDb.tableName, values, query, new String[]{String.valueOf(path)});
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : insertIntoMarker" , null , "Error");
        }
    }

    /**
     * move rows of the old image path to the new path and mark them as used
     * @param newPath
     * @param oldPath
     */
    public void updateImagePath(String newPath,String oldPath){
        try {
            ContentValues values = new ContentValues();
            values.put(MarkingInfoDb.imageStatusColumn , 1);
            // Path and status change in the same update, so moved rows are marked at once and
            // survive unmarked-row cleanup.
            values.put(MarkingInfoDb.imagePathColumn , newPath);
            if (database.isOpen()) {
                String query = MarkingInfoDb.imagePathColumn + "=? ";
                database.update(MarkingInfoDb.tableName, values, query, new String[]{String.valueOf(oldPath)});
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : insertIntoMarker" , null , "Error");
        }
    }

    /**
     * delete all rows of the image path from the database
     * @param id
     */
    public boolean deleteImage(ContentValues id){
        long dataTable   = 0;
        boolean isDeleted  = false;

        try {
            if (database.isOpen()) {
                // delete returns the number of rows removed; no match and a caught failure both
                // end as false.
                dataTable = database.delete(MarkingInfoDb.tableName, MarkingInfoDb.imagePathColumn + "=?",
                        new String[]{String.valueOf(id.getAsString(MarkingInfoDb.imagePathColumn))});
                if (dataTable > 0) {
                    isDeleted = true;
                }
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : deleteImage" , null , "Error");
        }

        return isDeleted;
    }

    /**
     * delete unused row from the database
     * @return
     */
    public boolean deleteUnmarkedRows(){
        long dataTable   = 0;
        boolean isDeleted  = false;

        try {
            if (database.isOpen()) {
                // Only rows whose status is exactly 0 match; a NULL status does not equal 0 in
                // SQL, so such rows stay.
                String query = MarkingInfoDb.imageStatusColumn + "=0";
                dataTable = database.delete(MarkingInfoDb.tableName, query, null);
                if (dataTable > 0) {
                    isDeleted = true;
                }
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : deleteImage" , null , "Error");
        }

        return isDeleted;
    }

    /**
     * get path from the database
     * @param imagePath
     * @param pathNumber
     */
    public Settings2 getPathModel(String imagePath , int pathNumber) {
        Cursor dataTable      = null;
        Settings2 model = null;

        try{

            if(database.isOpen()) {
                String query = MarkingInfoDb.imagePathColumn + "=? AND "+
                        MarkingInfoDb.pathNumberColumn + "=" +pathNumber;
                dataTable = database.query(MarkingInfoDb.tableName, null, query, new String[]{String.valueOf(imagePath)}, null, null, null);

                if (dataTable.getCount() > 0) {

                    // If several rows match, each pass replaces model, so the last row read is
                    // returned; no match gives null.
                    while (dataTable.moveToNext()) {

                        model = new Settings2();
                        // Settings2 fields are reused for storage: code is the row id, label the
                        // image path, link the points, note the comment, min the path number and
                        // max the drawing mode.
                        model.setCode(dataTable.getInt(dataTable.getColumnIndex(dbHelper.rowIdColumn)));
                        model.setLabel(dataTable.getString(dataTable.getColumnIndex(dbHelper.imagePathColumn)));
                        model.setLink(dataTable.getString(dataTable.getColumnIndex(dbHelper.pathPointsColumn)));
                        model.setNote(dataTable.getString(dataTable.getColumnIndex(dbHelper.pathCommentsColumn)));
                        model.setMinValue(dataTable.getInt(dataTable.getColumnIndex(dbHelper.pathNumberColumn)));
                        model.setMaxValue(dataTable.getInt(dataTable.getColumnIndex(dbHelper.drawingModeColumn)));
                    }
                }
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : getModelForPathAndImage" , null , "Error");
        }
        finally {
            if(dataTable != null) {
                dataTable.close();
            }
        }

        return model;
    }

    /**
     * delete the image files of unmarked rows
     */
    public void deleteUnmarkedFiles(){
        Cursor dataTable      = null;
        String filePath       = "";

        try{

            if(database.isOpen()) {
                // Same selection as deleteUnmarkedRows, so calling this first removes the files
                // whose rows are about to go.
                String query = MarkingInfoDb.imageStatusColumn + "=0";
                dataTable = database.query(MarkingInfoDb.tableName, null, query, null, null, null, null);

                if (dataTable.getCount() > 0) {

                    while (dataTable.moveToNext()) {
                        filePath = dataTable.getString(dataTable.getColumnIndex(dbHelper.imagePathColumn));
                        File file  = new File(filePath);
                        // The result of delete is not checked, and the row stays in the table
                        // either way.
                        if(file.exists()) file.delete();
                    }
                }
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : getModelForPathAndImage" , null , "Error");
        }
        finally {
            if(dataTable != null) {
                dataTable.close();
            }
        }

    }

    /**
     * get paths for the image
     * @param key
     * @param keyValue
     */
    public List<Settings2> getPathModelsByKey(String key,String keyValue) {
        Cursor dataTable               = null;
        List<Settings2> modelList = null;

        try{

            if(database.isOpen()) {
                // The key is pasted in as a column name while only the value is bound, so key must
                // be one of the column names in MarkingInfoDb.
                String query = key+ "=?";
                dataTable = database.query(MarkingInfoDb.tableName, null,query, new String[]{keyValue}, null, null, null);

                if (dataTable.getCount() > 0) {
                    // Created only when rows exist, so callers get null rather than an empty list
                    // for no match or an error.
                    modelList = new ArrayList<>();

                    while (dataTable.moveToNext()) {

                        Settings2 model = new Settings2();
                        model.setCode(dataTable.getInt(dataTable.getColumnIndex(dbHelper.rowIdColumn)));
                        model.setLabel(dataTable.getString(dataTable.getColumnIndex(dbHelper.imagePathColumn)));
                        model.setLink(dataTable.getString(dataTable.getColumnIndex(dbHelper.pathPointsColumn)));
                        model.setNote(dataTable.getString(dataTable.getColumnIndex(dbHelper.pathCommentsColumn)));
                        model.setMinValue(dataTable.getInt(dataTable.getColumnIndex(dbHelper.pathNumberColumn)));
                        model.setMaxValue(dataTable.getInt(dataTable.getColumnIndex(dbHelper.drawingModeColumn)));
                        // Unlike getPathModel, the status is copied into flags as well.
                        model.setFlags(dataTable.getInt(dataTable.getColumnIndex(dbHelper.imageStatusColumn)));

                        modelList.add(model);
                    }
                }
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : getModelForKeyValue" , null , "Error");
        }
        finally {
            if(dataTable != null)
                dataTable.close();
        }

        return modelList;
    }

    /**
     * update marked image path comment
     * @param pathModel
     */
    public void updateComment(ContentValues pathModel){
        Cursor dataTable      = null;
        try {
            if (database.isOpen()) {
                // If the values carry no path number, the text becomes "= null", which matches no
                // row in SQL, so nothing is updated.
                String query = MarkingInfoDb.imagePathColumn + "=?"+" AND "+
                        MarkingInfoDb.pathNumberColumn + "=" +pathModel.getAsString(MarkingInfoDb.pathNumberColumn);
                String[] args = new String[]{String.valueOf(pathModel.getAsString(MarkingInfoDb.imagePathColumn))};
                dataTable = database.query(MarkingInfoDb.tableName, null, query, args, null, null, null);
                if (dataTable.getCount() > 0) {
                    // Writes every entry in the values, not only the comment, so the path number
                    // and image path present in them are written back too.
                    database.update(MarkingInfoDb.tableName, pathModel, query, args);
                }
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : updateComment" , null , "Error");
        }
        finally {
            if(dataTable != null) dataTable.close();
        }
    }

    /**
     * get maximum path number for the image
     * @param pathModel
     * @return
     */
    public int getMaxPathNumber(ContentValues pathModel){
        Cursor dataTable      = null;
        int result            = 0;
        try {
            if (database.isOpen()) {
                String query = MarkingInfoDb.imagePathColumn + "=?";
                // An aggregate without GROUP BY always yields one row, so the count check passes
                // even for an unknown path, and the value is then NULL; for stored path numbers 1,
                // 2 and 3 the result is 3.
                dataTable = database.query(MarkingInfoDb.tableName, new String[]{"MAX("+MarkingInfoDb.pathNumberColumn+")"}, query,
                        new String[]{String.valueOf(pathModel.getAsString(MarkingInfoDb.imagePathColumn))}, null, null, null);
                if (dataTable.getCount() > 0) {
                    dataTable.moveToNext();
                    result = dataTable.getInt(0);
                }
            }
        }
        catch (Exception e){
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError , "MarkingDBTransaction : getMaxPathForImage" , null , "Error");
        }
        finally {
            if(dataTable != null) dataTable.close();
        }
        return result;
    }
}
