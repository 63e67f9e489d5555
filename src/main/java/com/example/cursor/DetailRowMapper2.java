/*
 * Turns every row of a cursor into a RecordStats, and closes the cursor when done, even if mapping
 * throws. Each column is looked up by name. A missing column gives DefaultValues.NO_NUMBER or
 * NOT_AVAILABLE instead. The looked-up index is held in the shared static
 * DefaultValues.lastColumnIndex, which RowMapper also writes.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.RecordStats;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class DetailRowMapper2 {

    /**
     * Reads getCount() rows with moveToNext, so the cursor must start before its first row, as a
     * freshly queried cursor does. Numeric columns go through Integer.parseInt, which throws on
     * null or non-numeric text. That exception propagates after the cursor is closed, and no list
     * is returned.
     */
    public static List<RecordStats> fromCursor(Cursor cursor) {

        List<RecordStats> objectList = new ArrayList<>();

        try {
        for (int counter = 0; counter < cursor.getCount(); counter++) {
            RecordStats recordStats = new RecordStats();

            cursor.moveToNext();


            // Columns feed setters exactly as written here: the field-attribute id goes to
            // totalCount, the column field id to rowCount, the column index to height, and so on.
            // Keep each pairing intact when editing.
            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableFieldAttributeId);
            recordStats.setTotalCount(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);


            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableColumnFieldId);
            recordStats.setRowCount(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableColumnIndex);
            recordStats.setHeight(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableFieldType);
            // Text columns are copied as read, so a null value in the row stays null rather than
            // becoming NOT_AVAILABLE.
            recordStats.setUrl(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? cursor.getString(DefaultValues.lastColumnIndex) :
                    DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableFieldAttributeFormId);
            recordStats.setPageSize(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableHeaderName);
            recordStats.setTitle(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? cursor.getString(DefaultValues.lastColumnIndex) :
                    DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableRowIndex);
            recordStats.setWidth(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableFieldAttributeFieldId);
            recordStats.setPageIndex(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            objectList.add(recordStats);
        }
        } finally {
        // The cursor is closed here on every path, so callers must not use it after this call.
        cursor.close();
        }
        return objectList;
    }

}
