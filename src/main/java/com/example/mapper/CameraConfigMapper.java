/*
 * Turns each row of a query cursor into a CameraConfig, in cursor order. The field id and timeout
 * are parsed from the column text as ints. The header name, comments, and last-update user and
 * date are copied as text.
 */
package com.example.mapper;

import android.database.Cursor;

import com.example.model.CameraConfig;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.attributeFieldId;
import static com.example.survey.columns.SurveyColumns.comments;
import static com.example.survey.columns.SurveyColumns.headerName;
import static com.example.survey.columns.SurveyColumns.recordLastUpdatedBy;
import static com.example.survey.columns.SurveyColumns.recordLastUpdatedDate;
import static com.example.survey.columns.SurveyColumns.timeout;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

/**
 * Builds one CameraConfig per masterfielddataattribute row.
 */
public class CameraConfigMapper {

    /**
     * The cursor must sit before its first row, as each pass advances it once. It is closed before
     * returning, even when empty. A NULL number reads as 0 and a NULL text as ""; a column the query
     * does not select gets the default value.
     */
    public static List<CameraConfig> readList(Cursor cursor){
        List<CameraConfig> items = new ArrayList<>();

        // getCount sets the number of passes, so an empty cursor makes no pass and an empty list
        // is returned; otherwise the list holds one object per row.
        for (int i = 0; i < cursor.getCount(); i++){
            CameraConfig temp = new CameraConfig();
            cursor.moveToNext();

            // Columns are found by name, so their order in the query does not matter.
            int fieldIdColIndex = cursor.getColumnIndex(attributeFieldId);
            int headerNameColIndex = cursor.getColumnIndex(headerName);
            int timeoutColIndex = cursor.getColumnIndex(timeout);
            int commentsColIndex = cursor.getColumnIndex(comments);
            int lastUpdatedByColIndex = cursor.getColumnIndex(recordLastUpdatedBy);
            int lastUpdatedDateColIndex = cursor.getColumnIndex(recordLastUpdatedDate);

            // Number columns are read as text and parsed, so "30" becomes 30. Text that is not a
            // whole number, such as "" or "2.5", makes Integer.parseInt throw
            // NumberFormatException.
            temp.setFieldId(fieldIdColIndex != NO_INDEX ? (cursor.getString(fieldIdColIndex) != null ? Integer.parseInt(cursor.getString(fieldIdColIndex)) : 0) : NO_NUMBER);
            temp.setHeaderName(headerNameColIndex != NO_INDEX ? (cursor.getString(headerNameColIndex) != null ? cursor.getString(headerNameColIndex) : "") : NOT_AVAILABLE);
            temp.setTimeout(timeoutColIndex != NO_INDEX ? (cursor.getString(timeoutColIndex) != null ? Integer.parseInt(cursor.getString(timeoutColIndex)) : 0) : NO_NUMBER);
            temp.setComments(commentsColIndex != NO_INDEX ? (cursor.getString(commentsColIndex) != null ? cursor.getString(commentsColIndex) : "") : NOT_AVAILABLE);
            temp.setLastUpdatedBy(lastUpdatedByColIndex != NO_INDEX ? (cursor.getString(lastUpdatedByColIndex) != null ? cursor.getString(lastUpdatedByColIndex) : "") : NOT_AVAILABLE);
            // The date is kept as the column's text, with no parsing.
            temp.setLastUpdatedDate(lastUpdatedDateColIndex != NO_INDEX ? (cursor.getString(lastUpdatedDateColIndex) != null ? cursor.getString(lastUpdatedDateColIndex) : "") : NOT_AVAILABLE);

            items.add(temp);
        }

        // The caller cannot use the cursor after this call.
        cursor.close();
        return items;
    }
}
