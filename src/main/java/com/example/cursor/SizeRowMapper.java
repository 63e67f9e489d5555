/*
 * Maps each cursor row to an EntryRef holding four integers (map id, order, field id and section
 * id) and closes the cursor in finally. Each cell goes through Integer.parseInt without a NULL
 * guard, and a missing column gives -9999.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.EntryRef;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class SizeRowMapper {

    /**
     * Needs a non-null cursor positioned before its first row, and an empty cursor returns an
     * empty list. A NULL or non-numeric cell throws NumberFormatException, and the cursor is still
     * closed afterwards.
     */
    public static List<EntryRef> readList(Cursor mCursor) {

        List<EntryRef> items = new ArrayList<>();

        try {
        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            EntryRef item = new EntryRef();
            mCursor.moveToNext();


            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldSectionMapId));
            item.setId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldSectionSort));
            // The sort column sets order only; the returned list keeps cursor order.
            item.setOrder(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldSectionFieldId));
            item.setFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);


            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldSectionSecId));
            item.setSectionId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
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
