/*
 * Builds one Transaction per cursor row from nine investigator columns and closes the cursor
 * afterwards. Each column yields one of three results. A missing column gives NO_NUMBER or
 * NOT_AVAILABLE. A column holding SQL NULL gives 0 for numeric fields or an empty string for text
 * fields. Any other value is parsed or copied. The id and active columns are parsed as int, and
 * the two dates and the contact as long. The code, max case, turnaround time and name stay as
 * strings. The cursor must sit before its first row.
 */
package com.example.cursor;

import android.database.Cursor;

import com.example.model.Transaction;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.investigatorCode;
import static com.example.survey.columns.SurveyColumns.investigatorContact;
import static com.example.survey.columns.SurveyColumns.investigatorFromDate;
import static com.example.survey.columns.SurveyColumns.investigatorId;
import static com.example.survey.columns.SurveyColumns.investigatorIsActive;
import static com.example.survey.columns.SurveyColumns.investigatorMaxCase;
import static com.example.survey.columns.SurveyColumns.investigatorName;
import static com.example.survey.columns.SurveyColumns.investigatorToDate;
import static com.example.survey.columns.SurveyColumns.investigatorTurnAroundTime;
import static com.example.cursor.DefaultValues.NOT_AVAILABLE;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

public class TransactionMapper {

    public static List<Transaction> readList(Cursor cursor){
        List<Transaction> items = new ArrayList<>();

        try {
        // One moveToNext per counted row visits the rows in order; a cursor with no rows produces
        // an empty list.
        for (int i = 0; i < cursor.getCount(); i++){
            Transaction temp = new Transaction();
            cursor.moveToNext();

            // Every index is looked up by name, so the query may supply any subset of these
            // columns.
            int iidColIndex = cursor.getColumnIndex(investigatorId);
            int icodeColIndex = cursor.getColumnIndex(investigatorCode);
            int ifromColIndex = cursor.getColumnIndex(investigatorFromDate);
            int imaxColIndex = cursor.getColumnIndex(investigatorMaxCase);
            int itodateColIndex = cursor.getColumnIndex(investigatorToDate);
            int ittColIndex = cursor.getColumnIndex(investigatorTurnAroundTime);
            int inColIndex = cursor.getColumnIndex(investigatorName);
            int iphoneColIndex = cursor.getColumnIndex(investigatorContact);
            int iisactiveColIndex = cursor.getColumnIndex(investigatorIsActive);

            // The nested conditional reads as follows: the outer test checks that the column
            // exists, and the inner test checks for SQL NULL. A present "8" gives 8, a NULL gives
            // 0, and a missing column gives NO_NUMBER.
            temp.setInvestigatorId(iidColIndex != NO_INDEX ? (cursor.getString(iidColIndex) != null) ? Integer.parseInt(cursor.getString(iidColIndex)) : 0 : NO_NUMBER);
            temp.setInvestigatorCode(icodeColIndex != NO_INDEX ? (cursor.getString(icodeColIndex) != null) ? cursor.getString(icodeColIndex) : "" : NOT_AVAILABLE);
            // The dates are parsed with Long.parseLong, so values above 2147483647, such as
            // 3000000000, are kept intact. A NULL date gives 0.
            temp.setInvestigatorFromDate(ifromColIndex != NO_INDEX ? (cursor.getString(ifromColIndex) != null) ? Long.parseLong(cursor.getString(ifromColIndex)) : 0 : NO_NUMBER);
            // The max case count is stored as text rather than parsed, so "10" stays "10", and a
            // NULL becomes "" rather than NOT_AVAILABLE.
            temp.setInvestigatorMaxCase(imaxColIndex != NO_INDEX ? (cursor.getString(imaxColIndex) != null) ? cursor.getString(imaxColIndex) : "" : NOT_AVAILABLE);
            temp.setInvestigatorToDate(itodateColIndex != NO_INDEX ? (cursor.getString(itodateColIndex) != null) ? Long.parseLong(cursor.getString(itodateColIndex)): 0 : NO_NUMBER);
            // Turnaround time is kept as text as well, with "" for NULL and NOT_AVAILABLE for a
            // missing column.
            temp.setInvestigatorTurnAroundTime(ittColIndex != NO_INDEX ? (cursor.getString(ittColIndex) != null) ? cursor.getString(ittColIndex): "" : NOT_AVAILABLE);
            temp.setInvestigatorName(inColIndex != NO_INDEX ? (cursor.getString(inColIndex) != null) ? cursor.getString(inColIndex): "" : NOT_AVAILABLE);
            // The contact column is parsed with Long.parseLong, so non-digit characters such as
            // '+' or spaces throw NumberFormatException; a NULL gives 0.
            temp.setInvestigatorContact(iphoneColIndex != NO_INDEX ? (cursor.getString(iphoneColIndex) != null) ? Long.parseLong(cursor.getString(iphoneColIndex)): 0 : NO_NUMBER);
            // The active flag is stored as an int, so "1" gives 1 and a NULL gives 0. Text such as
            // "true" throws NumberFormatException.
            temp.setInvestigatorIsActive(iisactiveColIndex != NO_INDEX ? (cursor.getString(iisactiveColIndex) != null) ? Integer.parseInt(cursor.getString(iisactiveColIndex)) : 0 : NO_NUMBER);

            // Each Transaction is appended in cursor order.
            items.add(temp);
        }

        } finally {
            // The finally block closes the cursor on both normal completion and a parse exception.
            cursor.close();
        }
        return items;
    }
}
