/*
 * Turns each row of a query cursor into a CascadeDetail, in cursor order. The id, field id, seat
 * count and cubic capacity are parsed as ints, while the option value and code are copied as text.
 */
package com.example.mapper;

import android.database.Cursor;

import com.example.model.CascadeDetail;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.fieldDataCodes;
import static com.example.survey.columns.SurveyColumns.fieldDataFieldId;
import static com.example.survey.columns.SurveyColumns.fieldDataMasterId;
import static com.example.survey.columns.SurveyColumns.fieldDataOptionValues;
import static com.example.survey.columns.SurveyColumns.vehicleCapacity;
import static com.example.survey.columns.SurveyColumns.vehicleNoOfSeats;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

/**
 * Builds one CascadeDetail per fielddatamaster row joined with vehicle_master.
 */
public class CascadeDetailMapper {

    /**
     * The cursor must sit before its first row, as each pass advances it once. It is closed before
     * returning, even when empty. A NULL number reads as 0 and a NULL text as ""; a column the query
     * does not select gets the default value.
     */
    public static List<CascadeDetail> readList(Cursor cursor){
        List<CascadeDetail> items = new ArrayList<>();

        // getCount sets the number of passes, so an empty cursor makes no pass and an empty list
        // is returned; otherwise the list holds one object per row.
        for (int i = 0; i < cursor.getCount(); i++){
            CascadeDetail temp = new CascadeDetail();
            cursor.moveToNext();

            // Seating capacity is read from the vehicleNoOfSeats column and cubic capacity from
            // vehicleCapacity. Columns are found by name, so their order in the query does not
            // matter.
            int idColIndex = cursor.getColumnIndex(fieldDataMasterId);
            int fieldIdColIndex = cursor.getColumnIndex(fieldDataFieldId);
            int optionValueColIndex = cursor.getColumnIndex(fieldDataOptionValues);
            int codeColIndex = cursor.getColumnIndex(fieldDataCodes);
            int seatingCapacityColIndex = cursor.getColumnIndex(vehicleNoOfSeats);
            int cubicCapacityColIndex = cursor.getColumnIndex(vehicleCapacity);

            temp.setId(idColIndex != NO_INDEX ? (cursor.getString(idColIndex) != null ? Integer.parseInt(cursor.getString(idColIndex)) : 0) : NO_NUMBER);
            temp.setFieldId(fieldIdColIndex != NO_INDEX ? (cursor.getString(fieldIdColIndex) != null ? Integer.parseInt(cursor.getString(fieldIdColIndex)) : 0) : NO_NUMBER);
            // Option value and code keep the column text as it is, with no trimming.
            temp.setOptionValue(optionValueColIndex != NO_INDEX ? (cursor.getString(optionValueColIndex) != null ? cursor.getString(optionValueColIndex) : "") : NOT_AVAILABLE);
            temp.setCode(codeColIndex != NO_INDEX ? (cursor.getString(codeColIndex) != null ? cursor.getString(codeColIndex) : "") : NOT_AVAILABLE);
            // Vehicle columns are parsed like the ids, so "5" becomes 5. Text that is not a whole
            // number, such as "1.2", makes Integer.parseInt throw NumberFormatException.
            temp.setSeatingCapacity(seatingCapacityColIndex != NO_INDEX ? (cursor.getString(seatingCapacityColIndex) != null ? Integer.parseInt(cursor.getString(seatingCapacityColIndex)) : 0) : NO_NUMBER);
            temp.setCubicCapacity(cubicCapacityColIndex != NO_INDEX ? (cursor.getString(cubicCapacityColIndex) != null ? Integer.parseInt(cursor.getString(cubicCapacityColIndex)) : 0) : NO_NUMBER);

            items.add(temp);
        }

        // The caller cannot use the cursor after this call.
        cursor.close();
        return items;
    }
}
