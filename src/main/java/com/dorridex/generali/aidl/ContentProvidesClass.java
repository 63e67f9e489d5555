/*
 * Opens the app database when the provider is created and reports creation as successful only if a
 * database handle came back. The query, insert, update, getType and delete callbacks return null
 * or zero without touching that database.
 */
package com.dorridex.generali.aidl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.example.database.AppDatabase;

public class ContentProvidesClass extends ContentProvider {

    public static String CONTENT_URI_PREFIX = "content://com.inube.evidensshell.provider";

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {

        database = AppDatabase.initDatabase(getContext());
        // Returning false tells Android the provider failed to load, which happens here when
        // initDatabase yields null.
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedUri = null;

        return insertedUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int updateAffectedRows = 0;

        return updateAffectedRows;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        return type;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int deletedRow = 0;
        return deletedRow;
    }
}
