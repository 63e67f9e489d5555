/*
 * Maps each row of a section cursor to a FormItem and returns them in row order, closing the
 * cursor at the end. Four section columns (id, form id, sub flag and sort) are parsed as ints. The
 * declaration, heading, type and update columns are copied as strings. A column absent from the
 * cursor gets NO_NUMBER or NOT_AVAILABLE. The cursor must sit before its first row, because
 * readList advances it once per counted row.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.FormItem;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.sectionDecl;
import static com.example.survey.columns.SurveyColumns.sectionFormId;
import static com.example.survey.columns.SurveyColumns.sectionHead;
import static com.example.survey.columns.SurveyColumns.sectionId;
import static com.example.survey.columns.SurveyColumns.sectionIsSub;
import static com.example.survey.columns.SurveyColumns.sectionLastUpdatedBy;
import static com.example.survey.columns.SurveyColumns.sectionLastUpdatedOn;
import static com.example.survey.columns.SurveyColumns.sectionSort;
import static com.example.survey.columns.SurveyColumns.sectionType;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

public class MessageMapper {

    public static List<FormItem> readList(Cursor cursor){
        List<FormItem> items = new ArrayList<>();

        try {
        // The loop runs once per counted row and reads the row moveToNext has just reached. Zero
        // rows give an empty list.
        for (int i = 0; i < cursor.getCount(); i++){
            FormItem temp = new FormItem();
            cursor.moveToNext();

            // Column positions come from names, so a query that selects only some section columns
            // still works: the others take defaults.
            int sidColIndex = cursor.getColumnIndex(sectionId);
            int sdeclColIndex = cursor.getColumnIndex(sectionDecl);
            int sfiColIndex = cursor.getColumnIndex(sectionFormId);
            int sheadColIndex = cursor.getColumnIndex(sectionHead);
            int sisColIndex = cursor.getColumnIndex(sectionIsSub);
            int ssColIndex = cursor.getColumnIndex(sectionSort);
            int styColIndex = cursor.getColumnIndex(sectionType);
            int subyColIndex = cursor.getColumnIndex(sectionLastUpdatedBy);
            int suonColIndex = cursor.getColumnIndex(sectionLastUpdatedOn);

            // Integer columns go through Integer.parseInt, so "12" gives 12. A SQL NULL arrives as
            // null and throws NumberFormatException out of the method.
            temp.setId(sidColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(sidColIndex)) : NO_NUMBER);
            temp.setDescription(sdeclColIndex != NO_INDEX ? cursor.getString(sdeclColIndex) : NOT_AVAILABLE);
            temp.setFormId(sfiColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(sfiColIndex)) : NO_NUMBER);
            temp.setTitle(sheadColIndex != NO_INDEX ? cursor.getString(sheadColIndex): NOT_AVAILABLE);
            // The section's sub flag is stored as a number through setStatus, so "0" gives 0 and
            // "1" gives 1. It is not treated as a boolean.
            temp.setStatus(sisColIndex != NO_INDEX ?Integer.parseInt(cursor.getString(sisColIndex)) : NO_NUMBER);
            temp.setSequence(ssColIndex != NO_INDEX ? Integer.parseInt(cursor.getString(ssColIndex)) : NO_NUMBER);
            // A present string column holding SQL NULL passes null on; NOT_AVAILABLE is used only
            // when the column itself is missing.
            temp.setType(styColIndex != NO_INDEX ? cursor.getString(styColIndex) : NOT_AVAILABLE);
            temp.setLastUpdatedBy(subyColIndex != NO_INDEX ? cursor.getString(subyColIndex) : NOT_AVAILABLE);
            temp.setLastUpdatedOn(suonColIndex != NO_INDEX ? cursor.getString(suonColIndex) : NOT_AVAILABLE);

            // Each FormItem is added in the order the cursor returns the rows.
            items.add(temp);
        }
        } finally {
            // The cursor is closed in finally, so it is released even when a parse fails.
            cursor.close();
        }
        return items;

    }
}
