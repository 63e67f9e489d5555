package com.example.cursor;

import android.database.Cursor;

import com.example.model.FieldDefinition;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class FlagRowMapper {

    /**
     * Reads every row into a FieldDefinition and closes the cursor. Flags, numbers and text each
     * follow their own default rule below.
     */
    public static List<FieldDefinition> readList(Cursor mCursor) {

        List<FieldDefinition> items = new ArrayList<>();

        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            FieldDefinition item = new FieldDefinition();
            // Each pass moves one row forward, so the cursor must start before its first row.
            mCursor.moveToNext();

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_ID));
            // id, maxLength and order have no NULL guard. A NULL or non-numeric value makes
            // Integer.parseInt throw, while an absent column gives -9999.
            item.setId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_VISIBLE));
            // Boolean.parseBoolean is true only for "true" in any letter case. A stored "1", "yes"
            // or NULL all give false, the same as the NO_FLAG default for an absent column, so
            // false cannot tell an absent column from a false value.
            item.setVisible(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_MULTIPLE));
            item.setMultiple(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_EDITABLE));
            item.setEditable(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_NUMERIC));
            item.setNumeric(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_SEARCHABLE));
            item.setSearchable(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_DEFAULT_VALUE));
            // Text is passed through as read, so NULL stays null. Only an absent column becomes
            // "(N.A.)".
            item.setDefaultValue(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_NAME));
            item.setName(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_REQUIRED));
            item.setRequired(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_UNIQUE));
            item.setUnique(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_MAX_LENGTH));
            item.setMaxLength(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_ORDER));
            item.setOrder(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_LABEL));
            item.setLabel(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_TYPE));
            item.setType(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.FIELD_HINT));
            item.setHint(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            items.add(item);

        }
        mCursor.close();

        return items;

    }

}
