/*
 * Maps case rows from a Cursor into CaseRecord objects, and separately reads the web reference of
 * the first row. Both methods look up columns by name through DefaultValues.lastColumnIndex and
 * pick one of three outcomes for each cell: the parsed value, a NULL fallback (0 for numbers, ""
 * for text) or a missing-column sentinel (-9999 or "(N.A.)"). readList consumes and closes its
 * cursor, while readFirstValue leaves the cursor open for the caller.
 */
package com.example.cursor;

import android.database.Cursor;

import com.dorridex.generali.database.DbSchema;
import com.example.model.CaseRecord;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class DetailRowMapper {

    /**
     * Expects a non-null cursor positioned before the first row, and each pass calls moveToNext
     * once. An empty cursor returns an empty list after the cursor is closed.
     */
    public static List<CaseRecord> readList(Cursor mCursor) {

        List<CaseRecord> items = new ArrayList<>();

        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            CaseRecord item = new CaseRecord();
            mCursor.moveToNext();

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseResponseId));
            // Example for the numeric columns: "42" gives 42, a NULL cell gives 0, and a
            // projection without the column gives -9999, so 0 and -9999 tell NULL apart from
            // absent. Non-numeric text still throws NumberFormatException.
            item.setId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0 : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseResponseFieldId));
            item.setFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseStatus));
            // Status follows the same int rule: "2" gives 2, NULL gives 0 and absent gives -9999.
            item.setStatus(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseResponseValue));
            // Text columns keep the stored string as it is. Only a NULL is replaced, by "", so an
            // empty stored string and a NULL read the same.
            item.setFieldValue(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseInvestigatedPlace));
            item.setInvestigatedPlace(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseWebReference));
            item.setWebReference(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseLastUpdatedBy));
            item.setLastUpdatedBy(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseLastUpdatedOn));
            // The update time is parsed with Long.parseLong, so values beyond the int range such
            // as 5000000000 are kept. The sentinel -9999 is widened to long.
            item.setLastUpdatedOn(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? (Long.parseLong(mCursor.getString(DefaultValues.lastColumnIndex))) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseInvestigatedDate));
            // investigatedDate is kept as the stored string and is not parsed.
            item.setInvestigatedDate(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseTabReference));
            item.setTabReference(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseTatStatus));
            item.setTatStatus(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseIsRejected));
            // Rejected and media-downloaded are read as ints rather than booleans, so any stored
            // number passes through, with 0 for NULL.
            item.setRejected(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseIsMediaDownloadedForRejected));
            item.setMediaDownloaded(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            // This column name is taken from DbSchema instead of SurveyColumns. The lookup and the
            // fallbacks work the same way.
            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(DbSchema.caseResponseUploadStatus));
            item.setUploadStatus(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseRejectedVersionNo));
            // The rejected version number is kept as text, so a NULL becomes "" rather than 0.
            item.setRejectedVersionNo(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.caseInvestigatorCode));
            item.setInvestigatorCode(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);


            // An item is added only after every setter has run. An exception from any parse leaves
            // the method before the list is returned.
            items.add(item);

        }
        // Runs only after the loop finishes; an exception thrown inside the loop propagates before
        // this line is reached.
        mCursor.close();

        return items;
    }

    /**
     * Returns the web reference of the first row only, or null when the cursor is null or empty. Unlike
     * readList, it leaves the cursor open, so the caller closes it.
     */
    public static String readFirstValue(Cursor cursor) {

        String result = null;
        // moveToFirst moves the cursor to row 0 whatever its current position and returns false
        // when there are no rows. The && check keeps a null cursor from being dereferenced.
        if (cursor != null && cursor.moveToFirst()) {
            DefaultValues.lastColumnIndex = (cursor.getColumnIndex(SurveyColumns.caseWebReference));
            // A NULL web reference gives "" and an absent webReference column gives "(N.A.)". Null is
            // therefore returned only for a missing cursor or no rows.
            result = DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? cursor.getString(DefaultValues.lastColumnIndex) != null ? cursor.getString(DefaultValues.lastColumnIndex) : "" : DefaultValues.NOT_AVAILABLE;
        }

        return result;
    }

}
