/*
 * Maps each cursor row to an ImageData with ids, image paths, coordinates, a proposer id and a
 * count. Each cell gives its parsed value, a NULL fallback (0 for numbers, "" for text) or a
 * missing-column sentinel (-9999 or "(N.A.)"). The cursor is closed after the loop, without a
 * finally block.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.ImageData;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class RatingRowMapper {

    /**
     * Expects a non-null cursor positioned before the first row. An empty cursor returns an empty
     * list, and non-numeric text in a numeric column throws NumberFormatException.
     */
    public static List<ImageData> readList(Cursor mCursor) {

        List<ImageData> items = new ArrayList<>();

        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            ImageData item = new ImageData();
            mCursor.moveToNext();

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.imageFieldId));
            item.setFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldImageId));
            // Both ids use the same rule: "7" gives 7, NULL gives 0 and absent gives -9999.
            item.setId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.imagePath));
            item.setImagePath(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.markedImagePath));
            item.setMarkedImagePath(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.imageLatitude));
            // Coordinates are parsed with Float.parseFloat, and the int fallbacks widen to float.
            // Example: "12.5" gives 12.5f, NULL gives 0.0f, and a missing column gives -9999.0f.
            item.setLatitude(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? (Float.parseFloat(mCursor.getString(DefaultValues.lastColumnIndex))) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.imageLongitude));
            item.setLongitude(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? (Float.parseFloat(mCursor.getString(DefaultValues.lastColumnIndex))) : 0
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.tempMarkedImagePath));
            // Three path columns are kept apart: image path, marked image path and temporary
            // marked image path. Each gives "" for NULL.
            item.setTempMarkedImagePath(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.imageProposerId));
            item.setProposerId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.imageCount));
            // The count is a stored value read like the ids, not the number of rows in the cursor.
            item.setImageCount(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex)) : 0
                    : DefaultValues.NO_NUMBER);

            // Added only once all nine setters succeed.
            items.add(item);

        }
        // Reached only when the loop completes; an exception inside the loop propagates before the
        // cursor is closed here.
        mCursor.close();

        return items;
    }
}
