package com.example.mapper;

import android.database.Cursor;

import com.example.model.SectionRecord;

import java.util.ArrayList;
import java.util.List;

import static com.example.survey.columns.SurveyColumns.parentSectionId;
import static com.example.survey.columns.SurveyColumns.sectionSubSectionMapId;
import static com.example.survey.columns.SurveyColumns.subSectionId;
import static com.example.survey.columns.SurveyColumns.subSectionSortId;
import static com.example.cursor.DefaultValues.NO_INDEX;
import static com.example.cursor.DefaultValues.NO_NUMBER;

/**
 * Builds one SectionRecord per secsubsecmap row. A query may select only parentsecid.
 */
public class SectionRecordMapper {

    /**
     * The cursor must sit before its first row, as each pass advances it once. It is closed before
     * returning, even when empty. A NULL number reads as 0 and a NULL text as ""; a column the query
     * does not select gets the default value.
     */
    public static List<SectionRecord> readList(Cursor cursor){
        List<SectionRecord> items = new ArrayList<>();

        for (int i = 0; i < cursor.getCount(); i++){
            SectionRecord temp = new SectionRecord();
            cursor.moveToNext();

            int idColIndex = cursor.getColumnIndex(sectionSubSectionMapId);
            int subSectionIdColIndex = cursor.getColumnIndex(subSectionId);
            int parentSectionIdColIndex = cursor.getColumnIndex(parentSectionId);
            int sortIdColIndex = cursor.getColumnIndex(subSectionSortId);

            temp.setId(idColIndex != NO_INDEX ? (cursor.getString(idColIndex) != null ? Integer.parseInt(cursor.getString(idColIndex)) : 0) : NO_NUMBER);
            temp.setSubSectionId(subSectionIdColIndex != NO_INDEX ? (cursor.getString(subSectionIdColIndex) != null ? Integer.parseInt(cursor.getString(subSectionIdColIndex)) : 0) : NO_NUMBER);
            temp.setParentSectionId(parentSectionIdColIndex != NO_INDEX ? (cursor.getString(parentSectionIdColIndex) != null ? Integer.parseInt(cursor.getString(parentSectionIdColIndex)) : 0) : NO_NUMBER);
            temp.setSortId(sortIdColIndex != NO_INDEX ? (cursor.getString(sortIdColIndex) != null ? Integer.parseInt(cursor.getString(sortIdColIndex)) : 0) : NO_NUMBER);

            items.add(temp);
        }

        cursor.close();
        return items;
    }
}
