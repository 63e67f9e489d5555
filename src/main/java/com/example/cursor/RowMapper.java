/*
 * Turns every row of a cursor into a FieldLink, and closes the cursor when done, even if mapping
 * throws. Each column is looked up by name. A missing column gives DefaultValues.NO_NUMBER for
 * counts and ids, or NO_FLAG for the two header flags. The looked-up index is held in the shared
 * static DefaultValues.lastColumnIndex, which DetailRowMapper2 also writes.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.FieldLink;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class RowMapper {

    /**
     * Reads getCount() rows with moveToNext, so the cursor must start before its first row, as a
     * freshly queried cursor does. Integer.parseInt throws on null or non-numeric text. The
     * exception propagates after the cursor is closed, and the partly built list is discarded.
     */
    public static List<FieldLink> fromCursor(Cursor cursor) {

        List<FieldLink> objectList = new ArrayList<>();

        try {

        for (int counter = 0; counter < cursor.getCount(); counter++) {
            FieldLink fieldLink = new FieldLink();
            cursor.moveToNext();

            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableFieldMasterId);
            fieldLink.setMasterId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ?
                    Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableFieldMasterFieldId);
            fieldLink.setFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ?
                    Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex =
                    cursor.getColumnIndex(SurveyColumns.tableFieldMasterFormId);
            fieldLink.setFormId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ?
                    Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = cursor.getColumnIndex(SurveyColumns.isColumnHeader);
            // Boolean.parseBoolean returns true only for "true" in any letter case; "1", null or
            // any other text gives false. A flag stored as 1 therefore reads as false.
            fieldLink.setColumnHeader(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ?
                    Boolean.parseBoolean(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = cursor.getColumnIndex(SurveyColumns.isRowHeader);
            fieldLink.setRowHeader(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ?
                    Boolean.parseBoolean(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = cursor.getColumnIndex(SurveyColumns.noOfColumnHeaders);
            // The four header and fixed row/column counts are parsed the same way as the ids, so
            // an empty string in any of them throws rather than falling back to NO_NUMBER.
            fieldLink.setNoOfColumnHeaders(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ?
                    Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = cursor.getColumnIndex(SurveyColumns.noOfFixedColumns);
            fieldLink.setNoOfFixedColumns(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ?
                    Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = cursor.getColumnIndex(SurveyColumns.noOfFixedRows);
            fieldLink.setNoOfFixedRows(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ?
                    Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = cursor.getColumnIndex(SurveyColumns.noOfRowHeaders);
            fieldLink.setNoOfRowHeaders(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ?
                    Integer.parseInt(cursor.getString(DefaultValues.lastColumnIndex)) :
                    DefaultValues.NO_NUMBER);

            objectList.add(fieldLink);
        }
        } finally {
            // The cursor is closed here on every path, so callers must not use it after this call.
            cursor.close();
        }
        return objectList;
    }

}
