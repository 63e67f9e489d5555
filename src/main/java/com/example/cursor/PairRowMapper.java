/*
 * Maps each cursor row to a ChoiceOption with an int id, field id and order plus text codes and
 * value, and closes the cursor through finally. A missing column becomes -9999 or "(N.A.)".
 * Integer cells have no NULL guard, and text cells pass through as getString returns them.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.ChoiceOption;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class PairRowMapper {

    /**
     * Expects a non-null cursor positioned before its first row. A NULL or non-numeric integer
     * cell throws NumberFormatException and ends the call with no list.
     */
    public static List<ChoiceOption> readList(Cursor mCursor) {

        List<ChoiceOption> items = new ArrayList<>();
        try {

        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            ChoiceOption item = new ChoiceOption();
            // Each pass advances once, so the first pass reads row 0.
            mCursor.moveToNext();


            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldDataMasterId));
            item.setId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldDataFieldId));
            item.setFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldDataCodes));
            item.setCodes(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldDataOptionValues));
            // The option-values column sets value. The list keeps cursor order rather than the
            // order given by the sort column.
            item.setValue(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldDataSortOrder));
            item.setOrder(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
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
