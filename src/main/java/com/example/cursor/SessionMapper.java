/*
 * Reads field-dependency rows from a cursor into Session objects, choosing its section columns
 * from the given FieldDefinition, then closes the cursor. Four dependency columns are always
 * looked up. The four section columns come from either the field-section names or the header
 * field-section names, depending on definition.isHeader(). Every value goes through
 * Integer.parseInt, but a SQL NULL is first replaced by the text "-1". As a result, a present but
 * empty column gives -1, while a column the cursor lacks gives NO_NUMBER.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.FieldDefinition;
import com.example.model.Session;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.fieldDependencyDependentFieldId;
import static com.example.survey.columns.SurveyColumns.fieldDependencyFieldId;
import static com.example.survey.columns.SurveyColumns.fieldDependencyId;
import static com.example.survey.columns.SurveyColumns.fieldDependencyValuesId;
import static com.example.survey.columns.SurveyColumns.fieldSectionFieldId;
import static com.example.survey.columns.SurveyColumns.fieldSectionMapId;
import static com.example.survey.columns.SurveyColumns.fieldSectionSecId;
import static com.example.survey.columns.SurveyColumns.fieldSectionSort;
import static com.example.survey.columns.SurveyColumns.headerFieldSecFieldId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecSecId;
import static com.example.survey.columns.SurveyColumns.headerFieldSecSort;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

public class SessionMapper {

    /**
     * definition must be non-null, because its isHeader result chooses which section columns
     * are read. The cursor must sit before its first row, and it is closed here.
     */
    public static List<Session> readList(Cursor cursor, FieldDefinition definition) {
        List<Session> items = new ArrayList<>();

        try {
        // The loop calls moveToNext once per counted row, so the cursor must start before its
        // first row. An empty cursor returns an empty list without calling isHeader.
        for (int i = 0; i < cursor.getCount(); i++){
            Session temp = new Session();
            cursor.moveToNext();

            // The dependency column lookups do not depend on the definition and are the same for
            // every row.
            int fdmapIdColIndex = cursor.getColumnIndex(fieldDependencyId);
            int fdidColIndex = cursor.getColumnIndex(fieldDependencyFieldId);
            int fddfidColIndex = cursor.getColumnIndex(fieldDependencyDependentFieldId);
            int fdvColIndex = cursor.getColumnIndex(fieldDependencyValuesId);

            // header-based definitions read the header field-section columns, others the field-section columns
            boolean isNowCursor = !definition.isHeader();

            // Each of these four lookups picks a field-section name when isNowCursor is true and
            // the matching header name otherwise. The later setters need no branch, because the
            // chosen index covers both cases.
            int fsmidColIndex = (isNowCursor )? cursor.getColumnIndex(fieldSectionMapId) : cursor.getColumnIndex(headerFieldSecId);
            int fsfidColIndex = (isNowCursor) ? cursor.getColumnIndex(fieldSectionFieldId) : cursor.getColumnIndex(headerFieldSecFieldId);
            int fssidColIndex = (isNowCursor) ? cursor.getColumnIndex(fieldSectionSecId) : cursor.getColumnIndex(headerFieldSecSecId);
            int fssColIndex = (isNowCursor) ? cursor.getColumnIndex(fieldSectionSort) : cursor.getColumnIndex(headerFieldSecSort);


            // Each value is handled in one of three ways. If the column is missing, the result is
            // NO_NUMBER. If the column holds SQL NULL, getString returns null, "-1" is
            // substituted, and the result is -1. If the column holds "15", the result is 15.
            // Non-numeric text still throws NumberFormatException.
            temp.setFieldDependencyId(fdmapIdColIndex != NO_INDEX ? Integer.parseInt((cursor.getString(fdmapIdColIndex)) != null ? cursor.getString(fdmapIdColIndex) : "-1") : NO_NUMBER);
            temp.setFieldDependencyFieldId(fdidColIndex != NO_INDEX ? Integer.parseInt((cursor.getString(fdidColIndex)) != null ? cursor.getString(fdidColIndex) : "-1") : NO_NUMBER);
            temp.setFieldDependencyDependentFieldId(fddfidColIndex != NO_INDEX ? Integer.parseInt((cursor.getString(fddfidColIndex)) != null ? cursor.getString(fddfidColIndex) : "-1") : NO_NUMBER);
            temp.setFieldDependencyValuesId(fdvColIndex != NO_INDEX ? Integer.parseInt((cursor.getString(fdvColIndex)) != null ? cursor.getString(fdvColIndex) : "-1") : NO_NUMBER);
            // The section setters receive values from whichever column set was chosen above, so a
            // Session does not record which set was used.
            temp.setSectionMapId(fsmidColIndex != NO_INDEX ? Integer.parseInt((cursor.getString(fsmidColIndex)) != null ? cursor.getString(fsmidColIndex) : "-1") : NO_NUMBER);
            temp.setSectionFieldId(fsfidColIndex != NO_INDEX ? Integer.parseInt((cursor.getString(fsfidColIndex)) != null ? cursor.getString(fsfidColIndex) : "-1") : NO_NUMBER);
            temp.setSectionSecId(fssidColIndex != NO_INDEX ? Integer.parseInt((cursor.getString(fssidColIndex)) != null ? cursor.getString(fssidColIndex) : "-1") : NO_NUMBER);
            temp.setSortOrder(fssColIndex != NO_INDEX ? Integer.parseInt((cursor.getString(fssColIndex)) != null ? cursor.getString(fssColIndex) : "-1") : NO_NUMBER);

            // Sessions are appended in the order the cursor returns the rows.
            items.add(temp);

        }
        } finally {
            // The cursor is closed in finally, even if a parse throws.
            cursor.close();
        }
        return items;
    }
}
