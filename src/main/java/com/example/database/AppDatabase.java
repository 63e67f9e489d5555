/*
 * Manages one shared SQLite connection through a single lazily created SQLiteOpenHelper that is
 * kept in static fields. initDatabase or initWithListener builds the helper, and openDatabase
 * stores a writable connection in the static database field. Every static helper works on that one
 * field. deleteRows, updateRows, insertRow, query and resetSequence first reopen it through
 * DatabaseManager.open, but the batch methods insertRows, insertRowsWithOps and bulkInsert expect
 * it to be open already. Create statements must be registered with addCreateStatement before the
 * file is first created, because onCreate runs them and onDowngrade uses the table names parsed
 * from them to drop and rebuild.
 */
package com.example.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.FensaLio.WebServices.Service1.model.MakeModel;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DbSchema;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppDatabase extends SQLiteOpenHelper {

    public interface OnReadyListener {
        void onReady();
    }

    private static String dbName = "futuregenerali.db";
    /**
     * Read once, when the class is initialised, from a resource through EvidensFramework's app
     * context, so that context must exist before AppDatabase is first touched. Raising this number
     * makes SQLiteOpenHelper call onUpgrade, and lowering it calls onDowngrade.
     */
    private static int dbVersion = EvidensFramework.getAppContext().getResources().getInteger(R.integer.db_version);
    /**
     * The one connection that every static helper uses; only openDatabase assigns it.
     */
    private static SQLiteDatabase database;
    /**
     * Set by the constructor and by initDatabase; copyFromAssets reads it to open the asset and
     * build a helper.
     */
    private static Context appContext;
    private static AppDatabase instance;
    /**
     * Run in insertion order by onCreate, which SQLiteOpenHelper calls only when the database file
     * is first created, so statements added afterwards never run.
     */
    private static ArrayList<String> createStatements = new ArrayList<String>();
    /**
     * parseTableNames only appends to this list and nothing here clears it.
     */
    private static ArrayList<String> tableNames = new ArrayList<String>();
    /**
     * Only setListener calls notifyListener, so the listener fires at most once, at registration,
     * and only if no create statements exist yet.
     */
    private static OnReadyListener listener = null;
    private static String key="";

    /**
     * The file name comes from the dbname string resource, the CursorFactory is null, and the
     * version is dbVersion.
     */
    private AppDatabase(Context context) {
        super(context, context.getString(R.string.dbname),
                null, dbVersion);

        appContext = context;
    }


    /**
     * Each row carries its own action code under DbSchema.vehicleMasterActionTaken. Code 1 inserts
     * the row. Code 3 looks the row up by make-model id and then inserts or updates it. Any other
     * code skips the row. For codes [1, 3, 2] with id 7 already stored, the method inserts row 0,
     * updates id 7 and skips row 2. A missing code unboxes null and throws, which rolls back the
     * whole batch and returns 0.
     */
    public static long insertRows(String tableName, ArrayList<ContentValues> contentValues){
        int result = 0;
        try
        {
            // Every write in the loop commits together only if setTransactionSuccessful is
            // reached; otherwise endTransaction rolls them all back.
            database.beginTransaction();
            for (int i = 0; i < contentValues.size(); i++)
            {
                // 1 = insert, 3 = insert or update by key
                if((Integer) contentValues.get(i).get(DbSchema.vehicleMasterActionTaken) == 1){
                    database.insert(tableName, null , contentValues.get(i));
                } else if((Integer) contentValues.get(i).get(DbSchema.vehicleMasterActionTaken) == 3){
                    // The lookup always targets DbSchema.vehicleMasterTable, whatever tableName
                    // is. If the id key is absent, getAsInteger gives null and the text becomes "=
                    // null", which matches no row, so the row is inserted.
                    String selectQuery = "SELECT * FROM " + DbSchema.vehicleMasterTable+" WHERE " +DbSchema.vehicleMasterMakeModelId+" = "
                            + contentValues.get(i).getAsInteger(DbSchema.vehicleMasterMakeModelId)+ ";";
                    Cursor cursor = database.rawQuery( selectQuery, null);
                    try {
                        if(cursor != null){
                            if (cursor.getCount()==0){
                                database.insert(tableName, null, contentValues.get(i));
                            } else {
                                database.update(tableName, contentValues.get(i),
                                        DbSchema.vehicleMasterMakeModelId + " = " + contentValues.get(i).getAsInteger(DbSchema.vehicleMasterMakeModelId),
                                        null);
                            }
                        }
                    } catch (Exception e){

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            // Transaction is successful and all the records have been inserted
            database.setTransactionSuccessful();
            // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so a result of
            // 1 does not mean every row was written.
            result = 1;
        }
        catch (Exception e)
        {
            //Error in between database transaction
            result = 0;
        }
        finally
        {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Works like insertRows, but the action code for row i comes from model.get(i), so the two
     * lists are read in parallel. The loop runs model.size() times and ignores any extra
     * ContentValues. If contentValues is shorter than model, the index error rolls the batch back
     * and the method returns 0.
     */
    public static long insertRowsWithOps(String tableName, ArrayList<ContentValues> contentValues, List<MakeModel> model){
        int result = 0;
        try
        {
            database.beginTransaction();
            for (int i = 0; i < model.size(); i++)
            {
                if(model.get(i).getActionCode() == 1){
                    Log.i("insertedValueinsert", "insertedValues insert"+i);

                    database.insert(tableName, null , contentValues.get(i));
                }else if(model.get(i).getActionCode() == 3)
                {
                    String selectQuery = "SELECT * FROM " + DbSchema.vehicleMasterTable +" WHERE " +DbSchema.vehicleMasterMakeModelId+" = "
                            + contentValues.get(i).getAsInteger(DbSchema.vehicleMasterMakeModelId)+ ";";
                    Cursor cursor = database.rawQuery( selectQuery, null);
                    try {
                        if(cursor != null){
                            if (cursor.getCount()==0){
                                database.insert(tableName, null, contentValues.get(i));
                            } else {
                                database.update(tableName, contentValues.get(i),
                                        DbSchema.vehicleMasterMakeModelId + " = " + contentValues.get(i).getAsInteger(DbSchema.vehicleMasterMakeModelId),
                                        null);
                            }
                        }
                    } catch (Exception e){

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            // Transaction is successful and all the records have been inserted
            database.setTransactionSuccessful();
            result = 1;
        }
        catch (Exception e)
        {
            //Error in between database transaction
            result = 0;
        }
        finally
        {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Both branches do the same thing. initDatabase reopens only when the connection is null or
     * closed, so repeated calls return the same open connection.
     */
    public static SQLiteDatabase getDatabase(){
        if(database == null) {
            database = initDatabase(EvidensFramework.getAppContext());
            return database;
        }else {

            database = initDatabase(EvidensFramework.getAppContext());
            return database;
        }
    }

    /**
     * Only the first caller's context builds the helper. Later contexts only replace appContext,
     * not the helper's own context.
     */
    public static SQLiteDatabase initDatabase(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        appContext = context;
        openDatabase();

        return database;
    }

    /**
     * Sets the listener before opening. Unlike initDatabase, this method sets appContext only when
     * it creates the instance.
     */
    public static SQLiteDatabase initWithListener(Context context, OnReadyListener listener) {
        setListener(listener);
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        openDatabase();

        return database;
    }

    /**
     * SQLiteDatabase.delete returns a count, so deletedRows is null only when database is null. A
     * where clause that matches nothing returns 0, not a QueryException.
     */
    public static Integer deleteRows(String tableName, String query) throws QueryException, SQLException, Exception {
        DatabaseManager.open(EvidensFramework.appContext);
        Integer deletedRows = null;
        if(database != null )
            deletedRows = database.delete(tableName,query,null);

        if(deletedRows == null)
            throw new QueryException( "Query has some error in it..");
        else
            return deletedRows;
    }

    /**
     * As in deleteRows, update returns a count, so QueryException arises only when database is
     * null; zero matched rows yields 0.
     */
    public static Integer updateRows(String tableName, String query,ContentValues contentValues) throws QueryException, SQLException, Exception {
        DatabaseManager.open(EvidensFramework.appContext);
        Integer updatedRows = null;
        if(database != null )
            updatedRows =database.update(tableName, contentValues,query,null);

        if(updatedRows == null)
            throw new QueryException( "Query has some error in it..");
        else
            return updatedRows;
    }

    /**
     * Returns the new row's rowid, not a count. -1 means insert failed and becomes a
     * QueryException. If database is null, 0 is returned.
     */
    public static Long insertRow(String tableName, ContentValues contentValues) throws QueryException, SQLException, Exception {
        DatabaseManager.open(EvidensFramework.appContext);
        long insertedRows = 0;
        if(database != null )
            insertedRows =database.insert(tableName, null, contentValues);

        if(insertedRows == -1)
            throw new QueryException( "Query has some error in it..");
        else
            return insertedRows;
    }

    private static void setListener(OnReadyListener listener) {
        AppDatabase.listener = listener;
        if (createStatements.size() <= 0) {
            notifyListener();
        }

    }

    /**
     * parseTableNames later expects each statement to read "create table NAME (" with one
     * character between "table" and the name, and with the first "(" right after the name.
     */
    public static void addCreateStatement(String statement) {
        createStatements.add(statement);
    }

    /**
     * Inserts every row in one transaction and returns 1 unless something throws. Rows that insert
     * rejects with -1 are skipped quietly.
     */
    public static long bulkInsert(String tableName, ArrayList<ContentValues> contentValues){
        int result = 0;
        try
        {
            database.beginTransaction();
            for (int i = 0; i < contentValues.size(); i++)
            {
                database.insert(tableName, null , contentValues.get(i));
            }
            // Transaction is successful and all the records have been inserted
            database.setTransactionSuccessful();
            result = 1;
        }
        catch (Exception e)
        {
            //Error in between database transaction
            result = 0;
        }
        finally
        {
            database.endTransaction();
        }

        return result;
    }

    /**
     * The query runs inside its own transaction. An exception from rawQuery still ends the
     * transaction through finally and then reaches the caller. The cursor is null only if database
     * is null. The caller owns the returned cursor and must close it.
     */
    public static Cursor query(String query) throws QueryException, SQLException, Exception {
        DatabaseManager.open(EvidensFramework.appContext);
        database.beginTransaction();
        Cursor cursor = null;
        try {
            if(database != null )
                cursor = database.rawQuery(query, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if(cursor == null)
            throw new QueryException( "Query has some error in it..");
        else
            return cursor;
    }

    /**
     * Null until initDatabase or initWithListener has run.
     */
    public static AppDatabase getInstance() {
        return instance;
    }

    /**
     * Zeroing a table's sqlite_sequence row makes the next AUTOINCREMENT id 1 only if the table is
     * empty, because SQLite takes the larger of the sequence and the highest existing rowid. The
     * table name is bound as an argument. Failures are printed and swallowed.
     */
    public static void resetSequence(String tableName,String whereClause) throws QueryException, SQLException, Exception {
        DatabaseManager.open(EvidensFramework.appContext);
        String query = "UPDATE sqlite_sequence SET SEQ = 0 WHERE name=?";
        if(database != null) {
            database.beginTransaction();
            try {
                database.execSQL(query, new Object[]{tableName});
                database.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Opens a readable database only to learn its file path, which also creates the file and runs
     * onCreate if needed. It then closes that connection and overwrites the file with the asset
     * bytes in 1024-byte chunks. appContext must already be set.
     */
    public static void copyFromAssets() throws IOException {
        InputStream isDbFile = appContext.getAssets().open(appContext.getString(R.string.dbname));
        SQLiteDatabase db = new AppDatabase(appContext).getReadableDatabase();
        String outFileName = db.getPath();
        db.close();

        OutputStream os = new FileOutputStream(outFileName);

        byte[] buff = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = isDbFile.read(buff)) > 0) {
            os.write(buff, 0, length);
        }
        os.flush();

        os.close();
        isDbFile.close();
    }



    /**
     * The argument goes to query verbatim as SQL, so it must be a full SELECT statement, not a
     * bare table name.
     */
    public static boolean hasRows(String tablename) throws SQLException, QueryException, Exception {
        Cursor cursor = query(tablename);
        try {
            if (cursor != null && cursor.getCount() != 0)
                return true;
            else
                return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void notifyListener() {
        if (listener != null) {
            listener.onReady();
        }
    }

    /**
     * Opens only when there is no connection or it is closed. After a failure it logs and retries
     * once, and a second failure goes to the caller. It needs instance to be set first.
     */
    private static void openDatabase() {
        key = "1234";
        try {
            if (database == null || !database.isOpen()) {
                database = instance.getWritableDatabase();
            }
        } catch (Exception e) {
            com.dorridex.generali.utils.Logger.logException(e);
            database = instance.getWritableDatabase();
        }

    }

    /**
     * For "CREATE TABLE survey (id INTEGER)", "table" is found at 7, the name starts at 13, and
     * "(" is at 20, giving "survey " with a trailing space, which still works in a DROP statement.
     * A form such as "create table if not exists x (" would yield "if not exists x ".
     */
    private void parseTableNames() {
        int index;
        int index2;
        for (int i = 0; i < createStatements.size(); i++) {
            index = createStatements.get(i).toLowerCase().indexOf("table");
            index2 = createStatements.get(i).indexOf("(");
            tableNames.add(createStatements.get(i).substring(index + 6, index2));
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // On API 28 and above, write-ahead logging is turned off for every connection this helper
        // opens.
        if (Build.VERSION.SDK_INT >= 28) {
            db.disableWriteAheadLogging();
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The first failing statement stops the loop, so later tables are not created. The
        // exception is logged and not rethrown, so SQLiteOpenHelper still records the new version.
        try {
            for (int i = 0; i < createStatements.size(); i++) {
                db.execSQL(createStatements.get(i));
            }
        } catch (Exception e) {
            com.dorridex.generali.utils.Logger.logException(e);
            com.dorridex.generali.utils.Logger.logVerbose("DBCREATE", e.toString());
        }
        parseTableNames();
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldDbVersion, int newDbVersion) {
        // Rebuilds the table list from createStatements, drops each table and recreates the
        // schema, which loses all stored data. Errors are only logged.
        parseTableNames();
        try {
            for (int i = 0; i < tableNames.size(); i++) {
                db.execSQL("drop table if exists " + tableNames.get(i));
            }
            onCreate(db);
        } catch (Exception e) {
            com.dorridex.generali.utils.Logger.logException(e);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldDbVersion, int newDbVersion) {
        // Upgrading from version 1: set the flag column on a fixed set of rows
        if (oldDbVersion == 1) {
            ContentValues updateValues = new ContentValues();
            updateValues.put(DbSchema.fieldMasterShowHeader,"true");
            // The five placeholders must match the five entries in selectionArgs one for one.
            String selection = DbSchema.fieldMasterFldId + " =  ?  OR "
                    + DbSchema.fieldMasterFldId + " =  ?  OR "
                    + DbSchema.fieldMasterFldId + " =  ?  OR "
                    + DbSchema.fieldMasterFldId + " =  ?  OR "
                    + DbSchema.fieldMasterFldId + " =  ? ";
            String[] selectionArgs = { "22404", "22403", "174377","22393","174377" };
            db.update(
                    DbSchema.fieldMasterTable,
                    updateValues,
                    selection,
                    selectionArgs);
        }
    }
}
