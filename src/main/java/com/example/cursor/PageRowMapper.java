/*
 * Maps each cursor row to a Column with seven integer fields and three text fields, in cursor
 * order, and closes the cursor in finally. Integers are parsed with Integer.parseInt without a
 * NULL guard, and text is copied from getString as it is. Only a missing column is replaced, by
 * -9999 or "(N.A.)".
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.Column;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class PageRowMapper {

    /**
     * Requires a non-null cursor positioned before its first row. A NULL or non-numeric integer
     * cell throws NumberFormatException, which closes the cursor and returns no list. An empty
     * cursor returns an empty list.
     */
    public static List<Column> readList(Cursor mCursor) {

        List<Column> items = new ArrayList<>();
        try {

        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            Column item = new Column();
            // The first moveToNext moves the cursor from before-first onto row 0.
            mCursor.moveToNext();


            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseId));
            item.setId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseFormId));
            item.setFormId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseFieldAttrId));
            item.setFieldAttributeId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseFieldId));
            item.setFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseProposerId));
            // Proposer id is read as text, unlike the other ids, so a value such as "P-17" passes
            // through unparsed.
            item.setProposerId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseValue));
            item.setResponse(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseRemarks));
            item.setRemarks(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseRowIndex));
            // Row and column indexes are the stored numbers. Example: a cell stored at row 2,
            // column 3 gives rowIndex 2 and columnIndex 3, and a projection without these columns
            // gives -9999 for both.
            item.setRowIndex(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseColumnIndex));
            item.setColumnIndex(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tableResponseStatus));
            // Status has the same rule as the ids: there is no NULL guard.
            item.setStatus(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            // Added only after all ten setters succeed.
            items.add(item);

        }
        } finally {
            mCursor.close();
        }

        return items;

    }

}
