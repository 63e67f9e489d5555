/*
 * Converts a cursor of field option rows into FieldOption objects and closes the cursor
 * afterwards. Six columns, the cascading map ids, the field-data ids and the sort order, are
 * parsed as ints. The option values and codes columns are kept as text. For every column, readList
 * looks up the index by name and substitutes NO_NUMBER or NOT_AVAILABLE when the cursor does not
 * contain it. The cursor has to sit before its first row.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.FieldOption;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.cascadedFieldMapId;
import static com.example.survey.columns.SurveyColumns.cascadedFieldValueId;
import static com.example.survey.columns.SurveyColumns.cascadingFieldValueMapId;
import static com.example.survey.columns.SurveyColumns.fieldDataCodes;
import static com.example.survey.columns.SurveyColumns.fieldDataFieldId;
import static com.example.survey.columns.SurveyColumns.fieldDataMasterId;
import static com.example.survey.columns.SurveyColumns.fieldDataOptionValues;
import static com.example.survey.columns.SurveyColumns.fieldDataSortOrder;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

public class PreferenceMapper {


    public static List<FieldOption> readList(Cursor cursor){
        List<FieldOption> items = new ArrayList<>();

        try {
        // One moveToNext per counted row walks the result from the first row to the last. An empty
        // result returns an empty list.
        for (int i = 0; i < cursor.getCount(); i++){
            FieldOption temp = new FieldOption();
            cursor.moveToNext();

            // Index lookups by name let the caller's query supply the cascading-value columns, the
            // field-data columns or both; whatever is absent gets a default.
            int cfvmColIndex = cursor.getColumnIndex(cascadingFieldValueMapId);
            int cfmidColIndex = cursor.getColumnIndex(cascadedFieldMapId);
            int cfvidColIndex = cursor.getColumnIndex(cascadedFieldValueId);
            int fdmidColIndex = cursor.getColumnIndex(fieldDataMasterId);
            int fdfidColIndex = cursor.getColumnIndex(fieldDataFieldId);
            int fdovColIndex = cursor.getColumnIndex(fieldDataOptionValues);
            int fdcColIndex = cursor.getColumnIndex(fieldDataCodes);
            int fdsColIndex = cursor.getColumnIndex(fieldDataSortOrder);

            // Numeric columns are parsed from text, so "5" becomes 5. A SQL NULL in any of them
            // throws NumberFormatException, and no list is returned.
            temp.setCascadingFieldValueMapId(cfvmColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(cfvmColIndex)) : NO_NUMBER);
            temp.setCascadedFieldMapId(cfmidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(cfmidColIndex)) : NO_NUMBER);
            temp.setCascadedFieldValueId(cfvidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(cfvidColIndex)) : NO_NUMBER);
            temp.setFieldDataMasterId(fdmidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fdmidColIndex)) : NO_NUMBER);
            temp.setFieldDataFieldId(fdfidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fdfidColIndex)) : NO_NUMBER);
            // Option values and codes are stored exactly as the cursor returns them, with no
            // splitting or trimming, and null when the column holds SQL NULL.
            temp.setFieldDataOptionValues(fdovColIndex != NO_INDEX ? cursor.getString(fdovColIndex) : NOT_AVAILABLE);
            temp.setFieldDataCodes(fdcColIndex != NO_INDEX ? cursor.getString(fdcColIndex) : NOT_AVAILABLE);
            // The sort order is parsed like the ids, so ordering by it later compares ints rather
            // than text.
            temp.setFieldDataSortOrder(fdsColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(fdsColIndex)) : NO_NUMBER);

            // Options are appended in cursor order, one per row.
            items.add(temp);
        }
        } finally {
            // The finally block closes the cursor whether the loop ends normally or throws.
            cursor.close();
        }
        return items;
    }

}
