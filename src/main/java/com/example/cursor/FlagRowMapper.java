/*
 * Builds a FieldDefinition from each cursor row, combining integer ids, boolean flags and text
 * attributes, and closes the cursor in a finally block. Integers go through Integer.parseInt and
 * flags through Boolean.parseBoolean. Text is copied as getString returns it. Only a missing
 * column is replaced, by -9999, false or "(N.A.)". Rows appear in the list in cursor order.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.FieldDefinition;
import com.example.survey.columns.SurveyColumns;

import java.util.ArrayList;
import java.util.List;

public class FlagRowMapper {

    /**
     * Expects a non-null cursor positioned before the first row, and an empty cursor yields an
     * empty list. A NumberFormatException from an integer column propagates out of the call, and
     * the cursor is still closed by finally.
     */
    public static List<FieldDefinition> readList(Cursor mCursor) {

        List<FieldDefinition> items = new ArrayList<>();

        try {
        for (int intRow = 0; intRow < mCursor.getCount(); ++intRow) {
            FieldDefinition item = new FieldDefinition();
            // Moves the cursor from the before-first position onto row 0 on the first pass; the
            // return value is not checked.
            mCursor.moveToNext();

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.masterFieldId));
            // id, form id and sort order have no NULL guard. A NULL or non-numeric value makes
            // Integer.parseInt throw, while an absent column gives -9999.
            item.setFieldId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldIsDependent));
            // The dependent column is what sets hidden. Boolean.parseBoolean returns true only for
            // "true" in any letter case, so "1", "yes", NULL and a missing column all give false.
            // Example: a stored "TRUE" sets hidden and a stored "1" does not.
            item.setHidden(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldIsHeader));
            item.setHeader(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldIsReadOnly));
            item.setReadOnly(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldIsMandatory));
            item.setMandatory(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldIsActive));
            item.setActive(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldValidationMsg));
            // Text columns have no NULL fallback: a NULL cell reaches the setter as whatever
            // getString returns, not "" and not "(N.A.)".
            item.setErrorMessage(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldIdentificationId));
            item.setIdentificationId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldHasRemarks));
            item.setHasRemarks(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldShowHeader));
            // Show-header is a separate flag from header. Both are read independently, with the
            // same parse rule.
            item.setShowHeader(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Boolean.parseBoolean(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_FLAG);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldFormId));
            item.setFormId(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldSortOrder));
            // The sort-order column feeds displayOrder, and the list is not reordered by it.
            item.setDisplayOrder(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX
                    ? Integer.parseInt(mCursor.getString(DefaultValues.lastColumnIndex))
                    : DefaultValues.NO_NUMBER);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldLabel));
            // Label, type and hint follow the same pass-through rule as the validation message.
            item.setLabel(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldType));
            item.setFieldType(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            DefaultValues.lastColumnIndex = (mCursor.getColumnIndex(SurveyColumns.fieldHint));
            item.setHint(DefaultValues.lastColumnIndex != DefaultValues.NO_INDEX ? mCursor.getString(DefaultValues.lastColumnIndex) : DefaultValues.NOT_AVAILABLE);

            // An item is added only once all fifteen fields are set.
            items.add(item);

        }
        } finally {
            mCursor.close();
        }

        return items;

    }

}
