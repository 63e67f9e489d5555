package com.example.cursor;

import android.database.Cursor;

import com.example.model.CaseSummary;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class KeyValueRowMapper {

    /**
     * Reads name, count and timestamp from every row and closes the cursor afterwards.
     */
    public static List<CaseSummary> readList(Cursor mCursor) {

        List<CaseSummary> items = new ArrayList<>();

        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            CaseSummary item = new CaseSummary();
            mCursor.moveToNext();


            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_SUMMARY_NAME));
            item.setName(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_SUMMARY_COUNT));
            item.setCount(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_SUMMARY_TIMESTAMP));
            // The int -9999 is widened to a long here. Timestamps go through Long.parseLong, so
            // values beyond the int range are kept.
            item.setTimestamp(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Long.parseLong(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            items.add(item);

        }
        mCursor.close();

        return items;
    }
}
