package com.example.cursor;

import android.database.Cursor;

import com.example.model.CaseRecord;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class DetailRowMapper {

    /**
     * Reads every row into a CaseRecord and closes the cursor. Every field here checks for NULL
     * first: numbers fall back to 0 and text to "". Only an absent column gives -9999 or "(N.A.)".
     */
    public static List<CaseRecord> readList(Cursor mCursor) {

        List<CaseRecord> items = new ArrayList<>();

        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            CaseRecord item = new CaseRecord();
            // Moves one row per pass, so the cursor must start before its first row.
            mCursor.moveToNext();

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_ID));
            // A NULL value gives 0, but a non-numeric string still makes Integer.parseInt throw
            // NumberFormatException.
            item.setCaseId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0 : DefaultValues.NO_NUMBER);

            // Stored as an int, passed on as a long
            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_SURVEY_ID));
            // Parsed with Integer.parseInt, so a value beyond the int range throws even though the
            // target is a long. All three branches are long; for example, NO_NUMBER becomes
            // -9999L.
            item.setSurveyId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? (long) Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0L
                    : (long) DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_USER_ID));
            item.setUserId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_TITLE));
            item.setTitle(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_LOCATION));
            item.setLocation(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_ADDRESS));
            item.setAddress(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_STATUS));
            item.setStatus(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_UPDATED_TIME));
            // The int 0 and -9999 are widened to long to match the result of Long.parseLong.
            item.setUpdatedTime(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? (Long.parseLong(mCursor.getString(DefaultValues.lastColumnIndex))) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_CREATED_AT));
            // createdAt is kept as the stored string and is not parsed.
            item.setCreatedAt(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_CONTENT));
            item.setContent(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_PAGE_INDEX));
            item.setPageIndex(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_SYNC_STATE));
            item.setSyncState(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_VERSION));
            item.setVersion(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_PRIORITY));
            item.setPriority(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_REMARK));
            item.setRemark(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CASE_EXTRA));
            item.setExtra(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);


            items.add(item);

        }
        mCursor.close();

        return items;
    }

    /**
     * Returns the content of the first row only, or null when the cursor is null or empty. Unlike
     * readList, it leaves the cursor open, so the caller closes it.
     */
    public static String readFirstValue(Cursor cursor) {

        String result = null;
        if (cursor != null && cursor.moveToFirst()) {
            DefaultValues.lastColumnIndex = (cursor.getColumnIndex(SurveyColumns.CASE_CONTENT));
            // A NULL content gives "" and an absent content column gives "(N.A.)". Null is
            // therefore returned only for a missing cursor or no rows.
            result = DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? cursor.getString(DefaultValues.lastColumnIndex) != null ? cursor.getString(DefaultValues.lastColumnIndex) : "" : DefaultValues.NOT_AVAILABLE;
        }

        return result;
    }

}
