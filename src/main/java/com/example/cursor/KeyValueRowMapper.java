/*
 * Maps each cursor row to a CaseHistory with a text tab reference, an int section id and a long
 * update time, and closes the cursor through finally even when parsing fails.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.CaseHistory;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class KeyValueRowMapper {

    /**
     * Reads tab reference, section id and update time from every row and closes the cursor afterwards.
     */
    public static List<CaseHistory> readList(Cursor mCursor) {

        List<CaseHistory> items = new ArrayList<>();

        try {
        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            CaseHistory item = new CaseHistory();
            // Assumes the cursor starts before the first row, so the first call lands on row 0.
            mCursor.moveToNext();


            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tabReference));
            // A NULL tab reference is passed on as getString returns it; only a missing column
            // becomes "(N.A.)".
            item.setTabReference(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.sectionIdentifier));
            item.setSectionId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.lastUpdatedOn));
            // Long.parseLong keeps values beyond the int range. A NULL cell throws, and an absent
            // column gives -9999 widened to long.
            item.setLastUpdatedOn(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Long.parseLong(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            items.add(item);

        }
        } finally {
            mCursor.close();
        }

        return items;
    }
}
