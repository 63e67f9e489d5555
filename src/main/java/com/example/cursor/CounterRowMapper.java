/*
 * Maps each cursor row to a CascadeNode holding five integer columns, in cursor order, and always
 * closes the cursor through finally. Column lookups share DefaultValues.lastColumnIndex with the
 * other mappers, so after the call it holds the index of the last column looked up here.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.CascadeNode;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class CounterRowMapper {

    /**
     * Expects a non-null cursor positioned before the first row. Every column is parsed with
     * Integer.parseInt and has no NULL guard, so a NULL or non-numeric cell throws
     * NumberFormatException and no list is returned. An absent column gives -9999.
     */
    public static List<CascadeNode> readList(Cursor mCursor) {

        List<CascadeNode> items = new ArrayList<>();
        try {

        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            CascadeNode item = new CascadeNode();
            // Advancing first moves the cursor from the before-first position onto row 0 on the
            // first pass.
            mCursor.moveToNext();


            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.cascadingFieldMapId));
            item.setCascadingFieldMapId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.parentFieldId));
            item.setParentFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.parentFieldValueId));
            item.setParentFieldValueId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.cascadingFieldSort));
            // The sort value is kept as the stored number; the returned list is not re-sorted by
            // it.
            item.setCascadingFieldSort(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.cascadedFieldId));
            item.setCascadedFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            items.add(item);

        }
        } finally {
            mCursor.close();
        }

        return items;

    }

}
