/*
 * Converts every row of an Android Cursor into a CascadeOption, returns them in cursor order and
 * closes the cursor in all cases. Each column is found by name. Its index is stored in the shared
 * static DefaultValues.lastColumnIndex and then drives a ternary that either parses the cell or
 * substitutes a DefaultValues sentinel. Text columns map a NULL cell to "" and a missing column to
 * "(N.A.)". The four integer columns have no NULL guard and map only a missing column to -9999.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.CascadeOption;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class ContentRowMapper {

    /**
     * Expects a non-null cursor positioned before its first row, since each pass advances with
     * moveToNext and ignores its return value. An empty cursor gives an empty list. A null cursor
     * throws NullPointerException at getCount.
     */
    public static List<CascadeOption> readList(Cursor mCursor) {

        List<CascadeOption> items = new ArrayList<>();

        try {
        // getCount is read again on every pass. intRow only counts passes; the row that is read is
        // wherever moveToNext lands.
        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            CascadeOption item = new CascadeOption();
            mCursor.moveToNext();

            // getColumnIndex returns -1 for a column that is not in the projection, which equals
            // NO_INDEX and selects the sentinel branch.
            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleMakeModelId));
            // Integer.parseInt throws NumberFormatException on a NULL cell or on text such as
            // "12a", which ends the loop early; the finally block still closes the cursor.
            // Example: "305" becomes 305, and an absent column becomes -9999.
            item.setId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleItemId));
            // getString is called twice, once for the NULL test and once for the value. A NULL
            // item id becomes "", so this branch never hands null to the setter.
            item.setItemId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleValidFlag));
            item.setValidFlag(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleMakeModelDesc));
            item.setName(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleShortDesc));
            item.setShortDesc(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleRiskType));
            // The risk-type column feeds setValue, not a field named after it.
            item.setValue(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleNoOfSeats));
            item.setSeatingCapacity(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleLongDesc));
            item.setLongDesc(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleCapacity));
            // Cubic capacity is parsed as an int, so a decimal string such as "1.6" throws rather
            // than being truncated.
            item.setCubicCapacity(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleGroup));
            item.setGroup(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleBody));
            item.setBody(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleSubModel));
            item.setSubModel(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleMakeModel));
            item.setMakeModel(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.vehicleModifiedDateTime));
            item.setModifiedDateTime(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? mCursor.getString(DefaultValues.lastColumnIndex) != null ? mCursor.getString(DefaultValues.lastColumnIndex) : ""
                    : DefaultValues.NOT_AVAILABLE);

            // An item is added only once all fourteen fields are set. A parse exception leaves the
            // method instead, so no partial list is returned.
            items.add(item);

        }
        } finally {
            // The cursor is closed whether or not the loop reads every row.
            mCursor.close();
        }

        // The list holds one item per row read, in cursor order.
        return items;

    }

}
