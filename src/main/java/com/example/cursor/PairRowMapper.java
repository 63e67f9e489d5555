package com.example.cursor;

import android.database.Cursor;

import com.example.model.ChoiceOption;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class PairRowMapper {

    /**
     * Reads id, fieldId, label, value and order from every row and closes the cursor. Integer
     * columns throw NumberFormatException on NULL or non-numeric values. Label and value keep NULL
     * as null, and absent columns give -9999 or "(N.A.)".
     */
    public static List<ChoiceOption> readList(Cursor mCursor) {

        List<ChoiceOption> items = new ArrayList<>();

        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            ChoiceOption item = new ChoiceOption();
            mCursor.moveToNext();


            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CHOICE_ID));
            item.setId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CHOICE_FIELD_ID));
            item.setFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CHOICE_LABEL));
            item.setLabel(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CHOICE_VALUE));
            item.setValue(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.CHOICE_ORDER));
            item.setOrder(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);


            items.add(item);

        }
        mCursor.close();

        return items;

    }

}
