/*
 * Turns the rows of a survey query cursor into Survey objects, one per row and in cursor order.
 * readList walks the cursor once and looks each column up by name. For each property it picks the
 * row's value, a blank for NULL, or a sentinel when the query did not select that column.
 */
package com.example.mapper;

import android.database.Cursor;

import com.example.model.Survey;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.masterCode;
import static com.example.survey.columns.SurveyColumns.masterId;
import static com.example.survey.columns.SurveyColumns.masterLastPublishedOn;
import static com.example.survey.columns.SurveyColumns.masterLastUpdatedBy;
import static com.example.survey.columns.SurveyColumns.masterLastUpdatedOn;
import static com.example.survey.columns.SurveyColumns.masterName;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

/**
 * Builds one Survey per survey row.
 */
public class SurveyMapper {

    /**
     * The cursor must sit before its first row, as each pass advances it once. It is closed before
     * returning, even when empty. A NULL number reads as 0 and a NULL text as ""; a column the query
     * does not select gets the default value.
     */
    public static List<Survey> readList(Cursor cursor){
        List<Survey> items = new ArrayList<>();

        // Makes getCount passes and calls moveToNext once per pass without checking its result, so
        // the pass count, not the move, decides how many Survey objects are built.
        for (int i = 0; i < cursor.getCount(); i++){
            Survey temp = new Survey();
            cursor.moveToNext();

            // Indexes are looked up again by column name on each pass. A column absent from the
            // query gives an index equal to NO_INDEX, and that is what selects the sentinel below.
            int idColIndex = cursor.getColumnIndex(masterId);
            int nameColIndex = cursor.getColumnIndex(masterName);
            int codeColIndex = cursor.getColumnIndex(masterCode);
            int lastUpdatedByColIndex = cursor.getColumnIndex(masterLastUpdatedBy);
            int lastUpdatedOnColIndex = cursor.getColumnIndex(masterLastUpdatedOn);
            int lastPublishedOnColIndex = cursor.getColumnIndex(masterLastPublishedOn);

            // Each property is a two-level choice: column not selected gives NO_NUMBER, NULL gives
            // 0, otherwise the text is parsed, so "12" becomes 12. Text that is not a whole number
            // makes Integer.parseInt throw NumberFormatException, which leaves readList before
            // cursor.close is reached.
            temp.setId(idColIndex != NO_INDEX ? (cursor.getString(idColIndex) != null ? Integer.parseInt(cursor.getString(idColIndex)) : 0) : NO_NUMBER);
            // Text properties use the same choice with NOT_AVAILABLE. getString is called twice
            // per column, once to test for NULL and once to take the value.
            temp.setName(nameColIndex != NO_INDEX ? (cursor.getString(nameColIndex) != null ? cursor.getString(nameColIndex) : "") : NOT_AVAILABLE);
            temp.setCode(codeColIndex != NO_INDEX ? (cursor.getString(codeColIndex) != null ? cursor.getString(codeColIndex) : "") : NOT_AVAILABLE);
            temp.setLastUpdatedBy(lastUpdatedByColIndex != NO_INDEX ? (cursor.getString(lastUpdatedByColIndex) != null ? cursor.getString(lastUpdatedByColIndex) : "") : NOT_AVAILABLE);
            temp.setLastUpdatedOn(lastUpdatedOnColIndex != NO_INDEX ? (cursor.getString(lastUpdatedOnColIndex) != null ? cursor.getString(lastUpdatedOnColIndex) : "") : NOT_AVAILABLE);
            temp.setLastPublishedOn(lastPublishedOnColIndex != NO_INDEX ? (cursor.getString(lastPublishedOnColIndex) != null ? cursor.getString(lastPublishedOnColIndex) : "") : NOT_AVAILABLE);

            items.add(temp);
        }

        cursor.close();
        return items;
    }
}
