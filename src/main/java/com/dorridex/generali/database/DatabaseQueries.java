/*
 * Wraps the app's local database for survey forms, cases, responses, images, cascading drop-downs
 * and investigators. Each method builds an SQL string from DbSchema names and its arguments, runs
 * it through the static AppDatabase calls, and turns the cursor into model objects with one of the
 * mapper classes. Most methods catch failures themselves: they store the formatted text in
 * lastError, log it through EvidensFramework.logger, and return null, an empty result, 0 or false
 * instead of throwing. Many writes are upserts that first probe with a SELECT and then update or
 * insert under the same key. Several case queries call getSurveyId and getInvestigatorCode first,
 * which re-read the selected survey and the active investigator on every call. getResponseForId
 * builds the per-field JSON, and it calls getImageList, which calls getMarkedImageComments.
 */
package com.dorridex.generali.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.FensaLio.WebServices.Service1.model.MakeModel;
import com.example.database.AppDatabase;
import com.example.database.QueryException;
import com.example.cursor.AlarmMapper;
import com.example.cursor.AlarmSummaryMapper;
import com.example.mapper.CameraConfigMapper;
import com.example.mapper.CaseEntryMapper;
import com.example.mapper.CascadeDetailMapper;
import com.example.cursor.ContentRowMapper;
import com.example.cursor.CounterRowMapper;
import com.example.cursor.DetailRowMapper;
import com.example.cursor.DetailRowMapper2;
import com.example.mapper.FieldConfigMapper;
import com.example.cursor.FlagRowMapper;
import com.example.cursor.ItemMapper;
import com.example.cursor.KeyValueRowMapper;
import com.example.cursor.MessageMapper;
import com.example.cursor.PageRowMapper;
import com.example.cursor.PairRowMapper;
import com.example.cursor.PreferenceMapper;
import com.example.cursor.RatingRowMapper;
import com.example.mapper.ResponseMasterMapper;
import com.example.mapper.ResponseValueMapper;
import com.example.cursor.RowMapper;
import com.example.mapper.SectionRecordMapper;
import com.example.cursor.SessionMapper;
import com.example.cursor.SizeRowMapper;
import com.example.cursor.StatsMapper;
import com.example.mapper.SurveyMapper;
import com.example.cursor.TransactionMapper;
import com.example.model.Alarm;
import com.example.model.AlarmSummary;
import com.example.model.CameraConfig;
import com.example.model.CaseCategory;
import com.example.model.CaseEntry;
import com.example.model.CaseHistory;
import com.example.model.CaseRecord;
import com.example.model.CascadeDetail;
import com.example.model.CascadeNode;
import com.example.model.CascadeOption;
import com.example.model.Column;
import com.example.model.ChoiceOption;
import com.example.model.DependencyDetail;
import com.example.model.EntryRef;
import com.example.model.FieldConfig;
import com.example.model.FieldDefinition;
import com.example.model.FieldLink;
import com.example.model.FieldOption;
import com.example.model.FormItem;
import com.example.model.ImageData;
import com.example.model.RecordStats;
import com.example.model.ResponseMaster;
import com.example.model.ResponseValue;
import com.example.model.SectionRecord;
import com.example.model.Session;
import com.example.model.Survey;
import com.example.model.Transaction;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.Settings2;
import com.dorridex.generali.utils.AppFolderHelper;
import com.dorridex.generali.utils.Logger;
import com.calsator.base.FieldWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance holds only a Context and the last error text, and every read and write goes through
 * static AppDatabase calls. Each outcome is logged with a "Database Transaction: ..." tag naming
 * the operation, and success and failure messages come from string resources. Any number of
 * instances therefore work on the same stored data.
 */
public class DatabaseQueries {

    /**
     * Used to read log message strings from resources, to open the marking database in
     * getMarkedImageComments, and to rebuild the shared logger in the two tab status updates.
     */
    Context context;
    /**
     * Formatted text of the most recently caught exception. Each failing call overwrites it, and
     * nothing clears it after a later success. The catch-all branch of insertCheckListResponse
     * logs whatever text it holds at that moment.
     */
    private String lastError = "";

    /**
     * The context is kept for the object's lifetime, because most methods call context.getString
     * when they log an outcome.
     */
    public DatabaseQueries(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns one {"Comment": note} object per marking entry stored for markedPath. The image map
     * query only decides whether any row exists for this field, proposer and marked path. With no
     * such row, or when that query throws, the returned array is empty.
     */
    private org.json.JSONArray getMarkedImageComments(int fieldId, String proposerId, String markedPath) {
        org.json.JSONArray markedImageCommentsArray = new org.json.JSONArray();
        String query = "SELECT * FROM " + DbSchema.fieldImageNameMapTable +
                " WHERE " + DbSchema.fieldImageNameMapFieldId + " = " + fieldId +
                " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' " +
                " AND " + DbSchema.fieldImageNameMapMarkedImagePath + " = " + "'" + markedPath + "' ";
        // Stays null when the query throws, and the size check below treats that the same as an
        // empty result.
        List<ImageData> imageFieldMaps = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            imageFieldMaps = RatingRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getMarkedImageComments", null, "Error");
        }

        if (imageFieldMaps != null && imageFieldMaps.size() > 0) {
            // The loop body runs at most once because of the break at its end. The marking
            // database is therefore opened and read a single time, however many image map rows
            // matched.
            for (ImageData imageFieldMap : imageFieldMaps) {
                // An empty marked path skips the marking lookup and leaves the array empty.
                if (!markedPath.contentEquals("") && markedPath != null) {
                    MarkingDbTransaction dbTransaction = null;
                    try {
                        // MarkingDbTransaction is a separate store reached through getInstance. It
                        // has to be opened before getPathModelsByKey, and the finally block closes
                        // it even when reading or building the JSON throws.
                        dbTransaction = MarkingDbTransaction.getInstance(context);
                        dbTransaction.openDatabase();
                        // Entries are matched on the image path column of the marking store
                        // against markedPath. Comments therefore follow the marked file, not the
                        // field id.
                        List<Settings2> settingsList = dbTransaction.getPathModelsByKey(MarkingInfoDb.imagePathColumn, markedPath);
                        for (Settings2 settings : settingsList) {
                            org.json.JSONObject commentsObject = new org.json.JSONObject();
                            commentsObject.put("Comment", settings.getNote());
                            markedImageCommentsArray.put(commentsObject);
                        }
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(lastError, "Database Transaction: getMarkedImageComments", null, "Error");
                    } finally {
                        // Checked for null because getInstance may itself have thrown, in which
                        // case there is nothing to close.
                        if (dbTransaction != null) dbTransaction.closeDatabase();
                    }
                }
                break;
            }
        }

        return markedImageCommentsArray;
    }


    /**
     * Builds the ImageList array that getResponseForId attaches to each field. It has one object
     * per image row for this field and proposer, holding the file name and the comments stored for
     * the marked or plain image path.
     */
    private org.json.JSONArray getImageList(int fieldId, String proposerId) {

        org.json.JSONArray imageBatchArray = new org.json.JSONArray();

        String query = "SELECT * FROM " + DbSchema.fieldImageNameMapTable +
                " WHERE " + DbSchema.fieldImageNameMapFieldId + " = " + fieldId
                + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";
        List<ImageData> imageFieldMaps = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            imageFieldMaps = RatingRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getImageList", null, "Error");
        }

        if (imageFieldMaps != null && imageFieldMaps.size() > 0) {
            for (ImageData imageFieldMap : imageFieldMaps) {
                org.json.JSONObject imageObject = new org.json.JSONObject();

                // markedImagePath may be null or empty. In both cases the code below falls back to
                // the plain image path.
                String imagePath = imageFieldMap.getImagePath();
                String markedImagePath = imageFieldMap.getMarkedImagePath();

                // Only the last path segment is sent as the name. For example,
                // "/storage/app/IMG_3.jpg" splits into "", "storage", "app" and "IMG_3.jpg", and
                // the name becomes "IMG_3.jpg".
                String imagePathArray[] = imagePath.split("/");
                String markedImagePathArray[] = null;
                // A null marked path makes split throw. The catch logs it and leaves the array
                // null, so markedLocalPath stays empty.
                try {
                    markedImagePathArray = markedImagePath.split("/");
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction: getImageList", null, "Error");
                }
                String localPath = "";
                String markedLocalPath = "";
                // A path made only of slashes splits into an empty array, and this check stops it
                // from being indexed, which leaves localPath empty.
                if (imagePathArray.length > 0) {
                    localPath = imagePathArray[imagePathArray.length - 1];
                }
                if (markedImagePathArray != null && markedImagePathArray.length > 0) {
                    markedLocalPath = markedImagePathArray[markedImagePathArray.length - 1];
                }

                try {
                    // When a marked path is present, the marked file name is sent. Otherwise the
                    // plain name is sent, and markedImagePath is switched to the plain path so the
                    // comment lookup below still has a path to match.
                    if (markedImagePath != null && markedImagePath.length() > 0) {
                        imageObject.put("ImageName", markedLocalPath);
                    } else {
                        imageObject.put("ImageName", localPath);
                        markedImagePath = imagePath;
                    }
                    // getMarkedImageComments runs its own query per image. A field with N images
                    // therefore costs N further image map queries, plus a marking store read for
                    // each one that matches.
                    imageObject.put("CommentsList", getMarkedImageComments(fieldId, proposerId, markedImagePath));
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction: getImageList", null, "Error");
                }

                // The object is added even when building it threw partway. A failing image still
                // appears in the array, possibly without ImageName or CommentsList.
                imageBatchArray.put(imageObject);
            }
        }

        return imageBatchArray;
    }

    /**
     * Returns the id of the first survey row flagged as selected, or 0 when no row is flagged or
     * the query fails. getPendingCases, getCasesByStatus, getCaseStatusByTabReference and
     * getCaseResponsesWithLabels call it to limit their queries to the current survey.
     */
    public int getSurveyId() {
        int surveyId = 0;
        String query, whereClause;
        // The selected flag is compared with 1. updateSurvey clears this flag on the survey rows
        // before it updates the chosen one.
        whereClause = DbSchema.surveyIsSelected + " = " + 1;
        query = "SELECT * FROM " + DbSchema.surveyTable + " WHERE " + whereClause;

        List<Survey> surveys = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            surveys = SurveyMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getSurveyID", null, "Error");
        }

        // When several surveys are flagged, only the first row in the order the query returns is
        // used.
        if (surveys != null && surveys.size() > 0) {
            Survey survey = surveys.get(0);
            surveyId = survey.getId();
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: getSurveyID", context.getString(R.string.null_or_empty), "Error");
        }

        return surveyId;
    }

    /**
     * Reads the header name stored for one cell of a table field, identified by row index, column
     * index and the table field id. Returns an empty string and logs an error when no attribute
     * row matches or the query fails.
     */
    public String getRowHeader(int rowIndex, int columnIndex, int referenceFieldId) {
        String rowHeader = "";

        String query = "SELECT " + DbSchema.tableFieldAttributeHeaderName + " FROM " +
                DbSchema.tableFieldAttributeTable + " WHERE " +
                DbSchema.tableFieldAttributeRowIndex + " = " + rowIndex +
                " AND " + DbSchema.tableFieldAttributeColumnIndex + " = " + columnIndex +
                " AND " + DbSchema.tableFieldAttributeTableFieldId + " = " + referenceFieldId;
        List<RecordStats> recordStatsList = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            recordStatsList = DetailRowMapper2.fromCursor(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getRowHeaderFromTableFieldAttribute", null, "Error");
        }

        // Only the first matching attribute row is used, even if the cell is described more than
        // once.
        if (recordStatsList != null && recordStatsList.size() > 0) {
            RecordStats recordStats = recordStatsList.get(0);
            rowHeader = recordStats.getTitle();
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: getRowHeaderFromTableFieldAttribute", context.getString(R.string.null_or_empty), "Error");
        }


        return rowHeader;
    }

    /**
     * Lists the dependency rows whose dependent field is this field and whose value id differs
     * from selectedFieldId, that is, the dependencies tied to every other option.
     * getDependencyDetails returns the matching ones instead. The result is never null: a failed
     * query gives an empty list.
     */
    public List<DependencyDetail> getAllDependencyDetails(FieldDefinition fieldDefinition, int selectedFieldId) {

        List<DependencyDetail> dependencyDetailArrayList = new ArrayList<DependencyDetail>();

        int referenceFieldId = fieldDefinition.getFieldId();
        String query;
        // Header fields keep their section links in the header field section map, and other fields
        // in the field section map, so the join target depends on isHeader. The LEFT JOIN keeps
        // dependency rows that have no section link at all.
        if (fieldDefinition.isHeader()) {
            query = "SELECT * FROM " + DbSchema.tableFieldDependencyTable +
                    " LEFT JOIN " + DbSchema.headerFieldSectionMapTable +
                    " ON " + DbSchema.tableFieldDependencyFieldId + " = " + DbSchema.headerFieldSectionMapFieldId +
                    " WHERE " + DbSchema.tableFieldDependencyDependentFieldId + " = " + referenceFieldId +
                    " AND " + DbSchema.tableFieldDependencyValuesId + "<>" + selectedFieldId;
        } else {
            query = "SELECT * FROM " + DbSchema.tableFieldDependencyTable +
                    " LEFT JOIN " + DbSchema.fieldSectionMapTable +
                    " ON " + DbSchema.tableFieldDependencyFieldId + " = " + DbSchema.fieldSectionMapFieldId +
                    " WHERE " + DbSchema.tableFieldDependencyDependentFieldId + " = " + referenceFieldId +
                    " AND " + DbSchema.tableFieldDependencyValuesId + "<>" + selectedFieldId;
        }

        List<Session> dependencyDetails = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            dependencyDetails = SessionMapper.readList(cursor, fieldDefinition);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getallFldIdToHideByfldIdAndValId", null, "Error");
        }

        if (dependencyDetails != null && dependencyDetails.size() > 0) {
            // Each joined row becomes a DependencyDetail holding the dependency's field id, the
            // section id taken from the joined map, and the option value id.
            for (Session dependencyDetail : dependencyDetails) {
                DependencyDetail dependencyDetailObj = new DependencyDetail();

                dependencyDetailObj.setFieldId(dependencyDetail.getFieldDependencyFieldId());
                dependencyDetailObj.setSectionId(dependencyDetail.getSectionSecId());
                dependencyDetailObj.setValuesId(dependencyDetail.getFieldDependencyValuesId());

                dependencyDetailArrayList.add(dependencyDetailObj);
            }
        }

        // Built fresh on each call, so callers may change it without affecting stored data.
        return dependencyDetailArrayList;
    }

    /**
     * Reads the table field master rows for one field id. Returns null when the query fails.
     */
    public List<FieldLink> getFieldsByFieldId(int fieldId) {
        String query = "SELECT * FROM " + DbSchema.tableFieldMasterTable +
                " WHERE " + DbSchema.tableFieldMasterFieldId + " = " + fieldId;

        List<FieldLink> tableFieldMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            tableFieldMasters = RowMapper.fromCursor(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getFieldFromFieldMasterUsingFieldId", null, "Error");
        }

        return tableFieldMasters;
    }

    /**
     * Reads stored responses for one field and list id across all proposers, because no proposer
     * filter is applied.
     */
    public List<ResponseValue> getResponsesForList(int fieldId, int listId) {
        String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                " WHERE " + DbSchema.responseMasterFieldId + " = " + fieldId +
                " AND " + DbSchema.responseMasterListId + " = " + listId;
        List<ResponseValue> fieldResponseMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldResponseMasters = ResponseValueMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getReponseForSelectedList", null, "Error");
        }

        return fieldResponseMasters;
    }

    /**
     * Filters by tab reference only and returns every case response row stored for proposerId,
     * whatever the field.
     */
    public List<CaseRecord> getHeaderResponsesByFieldId(String proposerId) {
        String query = "SELECT * FROM " + DbSchema.caseResponseTable +
                " WHERE " + DbSchema.caseResponseTabReference + " = " + "'" + proposerId + "' ";
        List<CaseRecord> caseResponses = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            caseResponses = DetailRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getHeaderResponseByfldID", null, "Error");
        }

        return caseResponses;
    }

    /**
     * Works on any table the caller names that has the sub-section parent section column. It
     * returns the rows whose parent is sectionId, unordered, whereas getSubSectionMappings sorts
     * them by sort id.
     */
    public List<SectionRecord> getSubSectionData(String tableName, int sectionId) {
        String query = "SELECT * FROM " + tableName +
                " WHERE " + DbSchema.secSubSecMapParentSecId + " = " + sectionId;
        List<SectionRecord> subSectionMaps = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            subSectionMaps = SectionRecordMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getSubSectionData", null, "Error");
        }

        return subSectionMaps;
    }

    /**
     * Returns the responses of one proposer for one field and list id, read from the table the
     * caller names. Returns null when the query fails.
     */
    public List<ResponseValue> getAllResponses(String tableName, int fieldId, int listId, String proposerId) {
        String query = "SELECT * FROM " + tableName +
                " WHERE " + DbSchema.responseMasterFieldId + " = " + fieldId + " AND " + DbSchema.responseMasterListId + " = " + listId +
                " AND " + DbSchema.responseMasterProposerId + " = '" + proposerId + "' ";
        List<ResponseValue> fieldResponseMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldResponseMasters = ResponseValueMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseList", null, "Error");
        }

        return fieldResponseMasters;
    }

    /**
     * Generic lookup of field definitions by any integer column. tableName and columnName are
     * pasted into the SQL as given, so they must be real schema names.
     */
    public List<FieldDefinition> getFieldData(String tableName, int id, String columnName) {
        String query = "SELECT * FROM " + tableName +
                " WHERE " + columnName + " = " + id;
        List<FieldDefinition> fieldMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldMasters = FlagRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getdatafromdb_field", null, "Error");
        }

        return fieldMasters;
    }

    /**
     * Returns every list of responses one proposer has stored for a field, across all list ids.
     */
    public List<ResponseValue> getResponseByFieldId(int fieldId, String proposerId) {
        String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                " WHERE " + DbSchema.responseMasterFieldId + " = " + fieldId +
                " AND " + DbSchema.responseMasterProposerId + " = " + "'" + proposerId + "' ";
        List<ResponseValue> fieldResponseMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldResponseMasters = ResponseValueMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseByfldID", null, "Error");
        }

        return fieldResponseMasters;
    }

    /**
     * Uses the same join as getAllDependencyDetails, but keeps only the dependencies that apply to
     * the chosen value. A selectedFieldId of -1 returns every dependency of the field.
     */
    public List<DependencyDetail> getDependencyDetails(FieldDefinition fieldDefinition, int selectedFieldId) {

        List<DependencyDetail> dependencyDetailArrayList = new ArrayList<DependencyDetail>();

        int fieldId = fieldDefinition.getFieldId();
        String query;

        if (fieldDefinition.isHeader()) {
            // -1 stands for "no option chosen". For example, with fieldId 12 and selectedFieldId
            // 40, only dependencies triggered by value 40 are returned, while -1 returns all of
            // field 12's dependencies.
            if (selectedFieldId == -1) {
                query = "SELECT * FROM " + DbSchema.tableFieldDependencyTable +
                        " LEFT JOIN " + DbSchema.headerFieldSectionMapTable +
                        " ON " + DbSchema.tableFieldDependencyFieldId + " = " + DbSchema.headerFieldSectionMapFieldId +
                        " WHERE " + DbSchema.tableFieldDependencyDependentFieldId + " = " + fieldId;
            } else {
                query = "SELECT * FROM " + DbSchema.tableFieldDependencyTable +
                        " LEFT JOIN " + DbSchema.headerFieldSectionMapTable +
                        " ON " + DbSchema.tableFieldDependencyFieldId + " = " + DbSchema.headerFieldSectionMapFieldId +
                        " WHERE " + DbSchema.tableFieldDependencyDependentFieldId + " = " + fieldId +
                        " AND " + DbSchema.tableFieldDependencyValuesId + " = " + selectedFieldId;
            }

        } else {
            if (selectedFieldId == -1) {
                query = "SELECT * FROM " + DbSchema.tableFieldDependencyTable +
                        " LEFT JOIN " + DbSchema.fieldSectionMapTable +
                        " ON " + DbSchema.tableFieldDependencyFieldId + " = " + DbSchema.fieldSectionMapFieldId +
                        " WHERE " + DbSchema.tableFieldDependencyDependentFieldId + " = " + fieldId;
            } else {
                query = "SELECT * FROM " + DbSchema.tableFieldDependencyTable +
                        " LEFT JOIN " + DbSchema.fieldSectionMapTable +
                        " ON " + DbSchema.tableFieldDependencyFieldId + " = " + DbSchema.fieldSectionMapFieldId +
                        " WHERE " + DbSchema.tableFieldDependencyDependentFieldId + " = " + fieldId +
                        " AND " + DbSchema.tableFieldDependencyValuesId + " = " + selectedFieldId;
            }
        }

        List<Session> fieldSectionMaps = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldSectionMaps = SessionMapper.readList(cursor, fieldDefinition);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getDependencyDetailsForFields", null, "Error");
        }

        if (fieldSectionMaps != null && fieldSectionMaps.size() > 0) {
            for (Session fieldSectionMap : fieldSectionMaps) {
                DependencyDetail dependencyDetail = new DependencyDetail();

                dependencyDetail.setFieldId(fieldSectionMap.getFieldDependencyFieldId());
                dependencyDetail.setSectionId(fieldSectionMap.getSectionSecId());
                dependencyDetail.setValuesId(fieldSectionMap.getFieldDependencyValuesId());

                dependencyDetailArrayList.add(dependencyDetail);
            }
        }

        return dependencyDetailArrayList;
    }

    /**
     * Uses the same filter as getAllResponses: one proposer's responses for one field and list id,
     * read from the response master table.
     */
    public List<ResponseValue> getMaxCountResponses(String tableName, int fieldId, int listId, String proposerId) {
        String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                " WHERE " + DbSchema.responseMasterFieldId + " = " + fieldId + " AND " + DbSchema.responseMasterListId + " = " + listId +
                " AND " + DbSchema.responseMasterProposerId + " = '" + proposerId + "' ";
        List<ResponseValue> fieldResponseMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldResponseMasters = ResponseValueMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getMaxCountFieldmgMap", null, "Error");
        }

        return fieldResponseMasters;
    }

    /**
     * Generic lookup like getFieldData, mapped through SizeRowMapper. getSectionFieldMaps runs the
     * same query through StatsMapper.
     */
    public List<EntryRef> getSectionFieldMap(String tableName, int id, String columnName) {
        String query = "SELECT * FROM " + tableName +
                " WHERE " + columnName + " = " + id;
        List<EntryRef> fieldSectionMaps = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldSectionMaps = SizeRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getdatafromdb_fieldSectionMap", null, "Error");
        }

        return fieldSectionMaps;
    }

    /**
     * Returns the next image count for a field across all proposers: the highest stored count plus
     * one. With counts 1, 2 and 5 stored it returns 6. When the query throws, maxCount stays 0 and
     * 1 is returned.
     */
    public int getMaxImageCount(int fieldId) {
        int maxCount = 0;
        String query = "SELECT MAX(" + DbSchema.fieldImageNameMapImageCount + ")" + " FROM " + DbSchema.fieldImageNameMapTable
                + " WHERE " + DbSchema.fieldImageNameMapFieldId + "= " + fieldId;
        Cursor cursor = null;
        try {
            cursor = AppDatabase.query(query);
            // An aggregate query yields a single row, so when the cursor has any row, its first
            // column holds the maximum.
            int size = cursor != null ? cursor.getCount() : 0;

            if (size > 0) {
                cursor.moveToNext();
                maxCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getMaxCountFieldmgMap", null, "Error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The increment runs after the cursor is closed and also after a failure, so a missing or
        // unreadable maximum still yields 1.
        maxCount++;
        return maxCount;
    }

    /**
     * Same as getMaxImageCount but limited to one proposer, so each case numbers a field's images
     * independently. For example, with counts 1 and 2 stored for this field and proposer, it
     * returns 3, whatever other proposers hold.
     */
    public int getMaxCountImageMapByValue(int fieldId, String proposerId) {
        int maxCount = 0;
        String query = "SELECT MAX(" + DbSchema.fieldImageNameMapImageCount + ")" + " FROM " + DbSchema.fieldImageNameMapTable
                + " WHERE " + DbSchema.fieldImageNameMapFieldId + "= " + fieldId
                + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";
        Cursor cursor = null;
        try {
            cursor = AppDatabase.query(query);
            int size = cursor != null ? cursor.getCount() : 0;

            if (size > 0) {
                cursor.moveToNext();
                maxCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getMaxCountFieldmgMap", null, "Error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        maxCount++;
        return maxCount;
    }

    /**
     * Removes one proposer's response rows for a field under a single list id, leaving the field's
     * other lists intact. The outcome is only logged, never returned.
     */
    public void deleteResponseData(int fieldId, String proposerId, int listId) {
        int rowsDeleted = 0;

        try {
            String whereClause = DbSchema.responseMasterProposerId + " = " + "'" + proposerId + "' "
                    + " AND " + DbSchema.responseMasterFieldId + " = " + fieldId
                    + " AND " + DbSchema.responseMasterListId + " = " + listId;

            rowsDeleted = AppDatabase.deleteRows(DbSchema.responseMasterTable, whereClause);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteResponseDataByListID", null, "Error");
        }

        // Zero deleted rows is logged at Error level whether the delete threw or simply matched
        // nothing.
        if (rowsDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteResponseDataByListID", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteResponseDataByListID", context.getString(R.string.delete_unsuccessful), "Error");
        }
    }

    /**
     * Deletes by form id, proposer and field. Only the unsuccessful case is logged, and nothing is
     * returned.
     */
    public void deleteFieldInResponseMaster(int formId, String proposerId, int fieldId) {
        int rowsDeleted = 0;
        try {
            String whereClause = DbSchema.responseMasterFormId + " = " + formId
                    + " AND " + DbSchema.responseMasterProposerId + " = '" + proposerId + "' "
                    + " AND " + DbSchema.responseMasterFieldId + " = " + fieldId;

            rowsDeleted = AppDatabase.deleteRows(DbSchema.responseMasterTable, whereClause);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteFieldInResponseMaster", null, "Error");
        }

        if (rowsDeleted <= 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteFieldInResponseMaster", context.getString(R.string.delete_unsuccessful), "Error");
        }
    }

    /**
     * Removes every list of responses a proposer has for the field, unlike deleteResponseData,
     * which removes a single list.
     */
    public void deleteResponseDataByFieldId(int fieldId, String proposerId) {
        try {
            String whereClause = DbSchema.responseMasterProposerId + " = '" + proposerId + "' "
                    + " AND " + DbSchema.responseMasterFieldId + " = " + fieldId;

            if (AppDatabase.deleteRows(DbSchema.responseMasterTable, whereClause) > 0) {
                EvidensFramework.logger.logEvent(null, "Database Transaction: deleteResponseDataByFieldID", context.getString(R.string.delete_successful), "Debug");
            } else {
                EvidensFramework.logger.logEvent(null, "Database Transaction: deleteResponseDataByFieldID", context.getString(R.string.delete_unsuccessful), "Error");
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteImageDataByFieldID", null, "Error");
        }
    }

    /**
     * Writes the status, last-updated time and active investigator's code to every case response
     * row of the tab reference. Date and address are written only when non-null, so passing null
     * keeps the stored values.
     */
    public void updateTabStatus(int status, String proposerId, long time, String date, String address) {
        int rowsUpdated = 0;
        ContentValues cv = new ContentValues();
        cv.put(DbSchema.caseResponseStatus, status);
        cv.put(DbSchema.caseResponseLastUpdatedOn, time);
        // getInvestigatorCode runs its own query. When no investigator is active it returns null,
        // and this column is then written as SQL NULL.
        cv.put(DbSchema.caseResponseInvCode, getInvestigatorCode());
        if (date != null) {
            cv.put(DbSchema.caseResponseInvestigatedDate, date);
        }

        if (address != null) {
            cv.put(DbSchema.caseResponseInvestigatedPlace, address);
        }

        try {
            String where = DbSchema.caseResponseTabReference + " = " + "'" + proposerId + "' ";

            rowsUpdated = AppDatabase.updateRows(DbSchema.caseResponseTable, where, cv);

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: updateStatusForTabReference", null, "Error");
        }

        if (rowsUpdated > 0) {
            // After a successful update with no shared logger, the logger is recreated from
            // AppFolderHelper in place of the success message.
            if (EvidensFramework.logger == null) {
                EvidensFramework.logger = AppFolderHelper.getInstance(context);
            } else {
                EvidensFramework.logger.logEvent(null, "Database Transaction: updateStatusForTabReference", context.getString(R.string.update_successful), "Debug");
            }
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: updateStatusForTabReference", context.getString(R.string.update_unsuccessful), "Error");
        }

    }

    /**
     * Updates every image row of the field and proposer at once. A non-null markedImagePath sets
     * only the marked path; a null one writes latitude and longitude instead, so one call never
     * changes both.
     */
    public void updateFieldImage(int fieldId, String proposerId, String markedImagePath, Double latitude, Double longitude) {
        int rowsUpdated = 0;

        if (markedImagePath != null) {

            ContentValues cv = new ContentValues();
            cv.put(DbSchema.fieldImageNameMapMarkedImagePath, markedImagePath);

            try {
                String whereClause = DbSchema.fieldImageNameMapFieldId + " = " + fieldId
                        + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";

                rowsUpdated = AppDatabase.updateRows(DbSchema.fieldImageNameMapTable, whereClause, cv);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: updateFieldImgByFielID", null, "Error");
            }
        } else {
            ContentValues cv = new ContentValues();
            // Null Double values are stored as SQL NULL through ContentValues.
            cv.put(DbSchema.fieldImageNameMapLatitude, latitude);
            cv.put(DbSchema.fieldImageNameMapLongitude, longitude);

            try {
                String whereClause = DbSchema.fieldImageNameMapFieldId + " = " + fieldId
                        + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";

                rowsUpdated = AppDatabase.updateRows(DbSchema.fieldImageNameMapTable, whereClause, cv);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction : updateFieldImgByFielID", null, "Error");
            }

        }

        if (rowsUpdated > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: updateFieldImgByFielID", context.getString(R.string.update_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: updateFieldImgByFielID", context.getString(R.string.update_unsuccessful), "Error");
        }

    }

    /**
     * Deletes the image rows whose plain image path matches, for one proposer. Marked paths are
     * not compared.
     */
    public void deleteImageDataByPath(String imagePath, String proposerId) {
        int rowsDeleted = 0;
        try {
            String whereClause = DbSchema.fieldImageNameMapImagePath + " = '" + imagePath + "' "
                    + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";
            rowsDeleted = AppDatabase.deleteRows(DbSchema.fieldImageNameMapTable, whereClause);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteImageData", null, "Error");
        }

        if (rowsDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImageData", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImageData", context.getString(R.string.delete_unsuccessful), "Error");
        }

    }

    /**
     * Deletes the single image slot numbered count for a field and proposer. Remaining slots are
     * not renumbered, and getMaxCountImageMapByValue continues from the highest left. For example,
     * deleting count 2 of 1, 2 and 3 leaves a gap and the next count is 4, while deleting 3 makes
     * the next count 3 again.
     */
    public void deleteImageData(String proposerId, int fieldId, int count) {

        int rowsDeleted = 0;
        try {
            String whereClause = DbSchema.fieldImageNameMapFieldId + " = " + fieldId
                    + " AND " + DbSchema.fieldImageNameMapImageCount + " = " + count
                    + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";
            rowsDeleted = AppDatabase.deleteRows(DbSchema.fieldImageNameMapTable, whereClause);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteImageData", null, "Error");
        }

        if (rowsDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImageData", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImageData", context.getString(R.string.delete_unsuccessful), "Error");
        }

    }

    /**
     * Deletes all image rows of a field for one proposer. Unlike deleteImages, the stored
     * responses of the field are kept.
     */
    public void deleteImageDataByFieldId(int fieldId, String proposerId) {
        try {
            String whereClause = DbSchema.fieldImageNameMapFieldId + " = " + fieldId
                    + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";

            if (AppDatabase.deleteRows(DbSchema.fieldImageNameMapTable, whereClause) > 0) {
                EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImageDataByFieldID", context.getString(R.string.delete_successful), "Debug");
            } else {
                EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImageDataByFieldID", context.getString(R.string.delete_unsuccessful), "Error");
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteImageDataByFieldID", null, "Error");
        }
    }

    /**
     * Clears a field for one proposer in two independent steps: image rows first, then response
     * rows. A failure in the first step does not stop the second, and each step logs its own
     * outcome.
     */
    public void deleteImages(String proposerId, int fieldId) {
        int rowsDeleted = 0;
        try {
            String whereClause = DbSchema.fieldImageNameMapFieldId + " = " + fieldId
                    + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";
            rowsDeleted = AppDatabase.deleteRows(DbSchema.fieldImageNameMapTable, whereClause);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteImages", null, "Error");
        }

        if (rowsDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImages", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImages", context.getString(R.string.delete_unsuccessful), "Error");
        }

        // Counted separately so that the log below reports the response delete on its own.
        int responsesDeleted = 0;
        try {
            String whereClause = DbSchema.responseMasterProposerId + " = '" + proposerId + "' "
                    + " AND " + DbSchema.responseMasterFieldId + " = " + fieldId;
            responsesDeleted = AppDatabase.deleteRows(DbSchema.responseMasterTable, whereClause);
        } catch (SQLException sqlEx) {
            EvidensFramework.logger.logEvent(sqlEx.getMessage(), "Database Transaction: deleteImages", null, "Error");
        } catch (QueryException qeEx) {
            EvidensFramework.logger.logEvent(qeEx.getMessage(), "Database Transaction: deleteImages", null, "Error");
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "Database Transaction: deleteImages", null, "Error");
        }

        if (responsesDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImages", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImages", context.getString(R.string.delete_unsuccessful), "Error");
        }
    }

    /**
     * Same two steps as the overload above, but for every field of the proposer, which empties
     * that case's images and responses.
     */
    public void deleteImages(String proposerId) {
        int rowsDeleted = 0;
        try {
            String whereClause = DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";
            rowsDeleted = AppDatabase.deleteRows(DbSchema.fieldImageNameMapTable, whereClause);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteImages", null, "Error");
        }

        if (rowsDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImages", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImages", context.getString(R.string.delete_unsuccessful), "Error");
        }

        int responsesDeleted = 0;
        try {
            String whereClause = DbSchema.responseMasterProposerId + " = '" + proposerId + "' ";
            responsesDeleted = AppDatabase.deleteRows(DbSchema.responseMasterTable, whereClause);
        } catch (SQLException sqlEx) {
            EvidensFramework.logger.logEvent(sqlEx.getMessage(), "Database Transaction: deleteImages", null, "Error");
        } catch (QueryException qeEx) {
            EvidensFramework.logger.logEvent(qeEx.getMessage(), "Database Transaction: deleteImages", null, "Error");
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "Database Transaction: deleteImages", null, "Error");
        }

        if (responsesDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImages", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteImages", context.getString(R.string.delete_unsuccessful), "Error");
        }
    }

    /**
     * Only updates existing case response rows of the tab reference with the given values. When no
     * row exists, nothing is written.
     */
    public void insertIntoDatabase(String tabReference, ContentValues content) {
        String whereClause;

        long rowsUpdated;
        try {
            whereClause = DbSchema.caseResponseTabReference + " = " + "'" + tabReference + "' ";
            rowsUpdated = AppDatabase.updateRows(DbSchema.caseResponseTable, whereClause, content);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDatabase", null, "Error");
            // -1 marks an exception. An update that matched zero rows returns 0 and is still
            // logged as successful.
            rowsUpdated = -1;
        }
        if (rowsUpdated != -1) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDatabase", context.getString(R.string.insert_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDatabase", context.getString(R.string.insert_unsuccessful), "Error");
        }

    }

    /**
     * Upsert keyed on the case history tab reference column of tableName: it probes for a row,
     * inserts when none exists, and otherwise updates every matching row with the same values. A
     * null tabReference does nothing. A failed probe returns before any write, so no insert
     * happens when the state is unknown.
     */
    public void insertDataIfNotExistElseUpdateData(String tableName, ContentValues values, String tabReference) {
        if (tabReference != null) {
            String query = "SELECT * FROM " + tableName + " WHERE " + DbSchema.caseHistoryTabReference + " = '" + tabReference + "' ";
            Boolean dataExists;
            try {
                dataExists = AppDatabase.hasRows(query);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction : insertDataIfNotExistElseUpdateData", null, "Error");
                return;
            }

            // hasRows returns a Boolean that is unboxed here; it was assigned in the try block
            // above, because the catch returns early.
            if (!dataExists) {
                long rowsInserted;
                try {
                    rowsInserted = AppDatabase.insertRow(tableName, values);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction : insertDataIfNotExistElseUpdateData", null, "Error");
                    // Reset to 0 so that an exception falls into the unsuccessful log branch
                    // below.
                    rowsInserted = 0;
                }

                if (rowsInserted <= 0) {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertDataIfNotExistElseUpdateData", context.getString(R.string.insert_unsuccessful), "Error");
                } else {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertDataIfNotExistElseUpdateData", context.getString(R.string.insert_successful), "Debug");
                }
            } else {
                String whereClause = DbSchema.caseHistoryTabReference + " = '" + tabReference + "' ";
                int rowsUpdated;
                try {
                    rowsUpdated = AppDatabase.updateRows(tableName, whereClause, values);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction : insertDataIfNotExistElseUpdateData", null, "Error");
                    rowsUpdated = 0;
                }

                if (rowsUpdated <= 0) {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertDataIfNotExistElseUpdateData", context.getString(R.string.update_unsuccessful), "Error");
                } else {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertDataIfNotExistElseUpdateData", context.getString(R.string.update_successful), "Debug");
                }
            }
        }
    }

    /**
     * Like updateTabStatus but without the investigator code. When isReset is true, the upload
     * status is also set to 0, so the case again passes the upload status condition of
     * getPendingCases and getUnsyncedCases.
     */
    public void updateTabStatusWithReset(int status, String proposerId, long time, String date, String address, boolean isReset) {
        int rowsUpdated = 0;
        ContentValues cv = new ContentValues();
        cv.put(DbSchema.caseResponseStatus, status);
        cv.put(DbSchema.caseResponseLastUpdatedOn, time);

        // Without isReset the stored upload status is kept unchanged.
        if (isReset) {
            cv.put(DbSchema.caseResponseUploadStatus, 0);
        }

        if (date != null) {
            cv.put(DbSchema.caseResponseInvestigatedDate, date);
        }

        if (address != null) {
            cv.put(DbSchema.caseResponseInvestigatedPlace, address);
        }

        try {
            String where = DbSchema.caseResponseTabReference + " = " + "'" + proposerId + "' ";

            rowsUpdated = AppDatabase.updateRows(DbSchema.caseResponseTable, where, cv);

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: updateStatusForTabReference", null, "Error");
        }

        if (rowsUpdated > 0) {
            if (EvidensFramework.logger == null) {
                EvidensFramework.logger = AppFolderHelper.getInstance(context);
            } else {
                EvidensFramework.logger.logEvent(null, "Database Transaction: updateStatusForTabReference", context.getString(R.string.update_successful), "Debug");
            }
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: updateStatusForTabReference", context.getString(R.string.update_unsuccessful), "Error");
        }
    }

    /**
     * The caller's whereClause is used verbatim. The number of deleted rows decides only which
     * message is logged.
     */
    public void deleteRows(String tableName, String whereClause) {
        long rowsDeleted = 0;

        try {
            rowsDeleted = AppDatabase.deleteRows(tableName, whereClause);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteRows", null, "Error");
        }

        if (rowsDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteRows", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteRows", context.getString(R.string.delete_unsuccessful), "Error");
        }
    }

    /**
     * The where clause "1" is true for every row, so the whole table is emptied while the table
     * itself remains.
     */
    public void deleteAllRows(String tableName) {
        long rowsDeleted = 0;

        try {
            rowsDeleted = AppDatabase.deleteRows(tableName, "1");
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteRows", null, "Error");
        }

        if (rowsDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteRows", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteRows", context.getString(R.string.delete_unsuccessful), "Error");
        }
    }

    /**
     * Inserts row by row and logs each outcome. One failed row does not stop the rest, and no
     * result is reported back to the caller.
     */
    public void insertRows(String tableName, List<ContentValues> rowsContent) {
        for (ContentValues cv : rowsContent) {
            // Stays -1 when insertRow throws, so that row is logged as unsuccessful.
            long rowsUpdated = -1;
            try {
                rowsUpdated = AppDatabase.insertRow(tableName, cv);

            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDatabase", null, "Error");
            }
            if (rowsUpdated != -1) {
                EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDatabase", context.getString(R.string.insert_successful), "Debug");
            } else {
                EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDatabase", context.getString(R.string.insert_unsuccessful), "Error");
            }
        }
    }

    /**
     * Inserts each case row only when no row with the same web reference and field id exists yet.
     * It checks rows with a status other than 1 first, then rows with status 1. Existing rows are
     * left as they are, so repeating the same list adds nothing and overwrites nothing.
     */
    public void insertCases(List<ContentValues> values) {
        List<CaseRecord> caseResponses = null;
        for (ContentValues cv : values) {
            try {

                String query = "SELECT * FROM " + DbSchema.caseResponseTable +
                        " WHERE " + DbSchema.caseResponseWebReference + " = " + "'" + cv.getAsString(DbSchema.caseResponseWebReference) + "' " +
                        " AND " + DbSchema.caseResponseFieldId + " = " + cv.getAsInteger(DbSchema.caseResponseFieldId) +
                        " AND " + DbSchema.caseResponseStatus + "<>1";

                Cursor cursor = AppDatabase.query(query);
                caseResponses = DetailRowMapper.readList(cursor);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertCasesIntoDatabase", null, "Error");
            }

            // Reached when the first query found nothing. The second query covers status 1, so the
            // two together check every row with that web reference and field id before inserting.
            if (caseResponses != null && caseResponses.size() <= 0) {
                String query = "SELECT * FROM " + DbSchema.caseResponseTable +
                        " WHERE " + DbSchema.caseResponseWebReference + " = " + "'" + cv.getAsString(DbSchema.caseResponseWebReference) + "' " +
                        " AND " + DbSchema.caseResponseFieldId + " = " + "'" + cv.getAsInteger(DbSchema.caseResponseFieldId) + "' " +
                        " AND " + DbSchema.caseResponseStatus + " = 1";
                try {
                    caseResponses.clear();
                    Cursor cursor = AppDatabase.query(query);
                    caseResponses = DetailRowMapper.readList(cursor);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertCasesIntoDatabase", null, "Error");
                }
                if (caseResponses != null && caseResponses.size() <= 0) {
                    try {
                        long insertResult = AppDatabase.insertRow(DbSchema.caseResponseTable, cv);
                        if (insertResult != -1) {
                            EvidensFramework.logger.logEvent(null, "Database Transaction: insertCasesIntoDatabase", context.getString(R.string.insert_successful), "Debug");
                        } else {
                            EvidensFramework.logger.logEvent(null, "Database Transaction: insertCasesIntoDatabase", context.getString(R.string.insert_unsuccessful), "Error");
                        }
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertCasesIntoDatabase", null, "Error");
                    }
                }
            }
        }
    }

    /**
     * Clears the remarks column of the response rows whose proposer id equals fldValue, whose
     * field is fieldId and whose stored response is the text of remarks. Rows are kept; only their
     * remarks become empty. Returns true only when at least one row was updated.
     */
    public boolean deleteSwitchRemarks(int fieldId, String fldValue, boolean remarks) {
        boolean flag = false;
        int rowsDeleted = 0;

        boolean containsData = false;
        String whereClause = DbSchema.responseMasterProposerId + " = " + "'" + fldValue + "' " +
                " AND " + DbSchema.responseMasterFieldId + " = " + fieldId +
                " AND " + DbSchema.responseMasterResponse + " = " + "'" + remarks + "' ";
        String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                " WHERE " + whereClause;

        try {
            containsData = AppDatabase.hasRows(query);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteSwitchRemarksInResponseMaster", null, "Error");
        }

        if (containsData) {

            ContentValues cv = new ContentValues();
            cv.put(DbSchema.responseMasterRemarks, "");

            try {
                // The probe's where clause is reused, so exactly the probed rows are changed.
                rowsDeleted = AppDatabase.updateRows(DbSchema.responseMasterTable, whereClause, cv);
                if (rowsDeleted > 0) {
                    flag = true;
                }
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteSwitchRemarksInResponseMaster", null, "Error");
            }
        } else {
            EvidensFramework.logger.logEvent("Record doesn't exist", "Database Transaction: deleteSwitchRemarksInResponseMaster", null, "Debug");
        }

        return flag;
    }


    /**
     * Upsert of an investigator keyed on the code inside cv. Returns true when a row was updated
     * or inserted. If the lookup query fails, investigators stays null, nothing is written and
     * false is returned.
     */
    public boolean addInvestigator(ContentValues cv) {
        boolean returnVal = false;
        String query = "SELECT * FROM " + DbSchema.investigatorTable +
                " WHERE " + DbSchema.investigatorCode + " = '" + cv.getAsString(DbSchema.investigatorCode) + "' ";

        List<Transaction> investigators = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            investigators = TransactionMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: addInvestigator", null, "Error");
        }

        // An empty list, unlike null, means the lookup worked and no investigator has this code,
        // which leads to the insert branch.
        if (investigators != null) {
            if (investigators.size() > 0) {
                int rowsUpdated = 0;
                try {
                    rowsUpdated = AppDatabase.updateRows(DbSchema.investigatorTable, DbSchema.investigatorCode + " = '" + cv.getAsString(DbSchema.investigatorCode) + "' ", cv);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction: addInvestigator", null, "Error");
                }

                if (rowsUpdated > 0) {
                    returnVal = true;
                    EvidensFramework.logger.logEvent(null, "Database Transaction: addInvestigator", context.getString(R.string.update_successful), "Debug");
                } else {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: addInvestigator", context.getString(R.string.update_unsuccessful), "Error");
                }
            } else {
                long rowsInserted = 0;
                try {
                    rowsInserted = AppDatabase.insertRow(DbSchema.investigatorTable, cv);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction: addInvestigator", null, "Error");
                }

                if (rowsInserted > 0) {
                    returnVal = true;
                    EvidensFramework.logger.logEvent(null, "Database Transaction: addInvestigator", context.getString(R.string.insert_successful), "Debug");
                } else {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: addInvestigator", context.getString(R.string.insert_unsuccessful), "Error");
                }
            }
        }

        return returnVal;
    }

    /**
     * Upsert keyed on proposer, field id and image count. With maxCount from
     * getMaxCountImageMapByValue it inserts a new slot; with an existing count it overwrites that
     * slot. values must contain the same key columns, or an inserted row cannot be found again by
     * this probe.
     */
    public boolean insertImageFieldMap(String proposerId, int fieldId, int maxCount, ContentValues values) {

        boolean flag = false;
        String query = "SELECT * FROM " + DbSchema.fieldImageNameMapTable +
                " WHERE " + DbSchema.fieldImageNameMapProposerId + " = " + "'" + proposerId + "' " +
                " AND " + DbSchema.fieldImageNameMapFieldId + " = " + fieldId +
                " AND " + DbSchema.fieldImageNameMapImageCount + " = " + maxCount;

        List<ImageData> fieldImageNameMaps = null;

        try {
            Cursor cursor = AppDatabase.query(query);
            fieldImageNameMaps = RatingRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : isCaseDetailsExistInFieldImageNameMapTable", null, "Error");
        }

        if (fieldImageNameMaps != null && fieldImageNameMaps.size() > 0) {

            String whereClause = DbSchema.fieldImageNameMapProposerId + " = " + "'" + proposerId + "' " +
                    " AND " + DbSchema.fieldImageNameMapFieldId + " = " + fieldId +
                    " AND " + DbSchema.fieldImageNameMapImageCount + " = " + maxCount;

            int rowsUpdated = 0;
            try {
                rowsUpdated = AppDatabase.updateRows(DbSchema.fieldImageNameMapTable, whereClause, values);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction : isCaseDetailsExistInFieldImageNameMapTable", null, "Error");
            }

            if (rowsUpdated > 0) {
                flag = true;
            } else {
                EvidensFramework.logger.logEvent(null, "Database Transaction : isCaseDetailsExistInFieldImageNameMapTable", "No Data Updated", "Error");
            }
        } else {
            long rowsInserted = 0;
            try {
                rowsInserted = AppDatabase.insertRow(DbSchema.fieldImageNameMapTable, values);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction : isCaseDetailsExistInFieldImageNameMapTable", null, "Error");
            }

            if (rowsInserted > 0) {
                flag = true;
            } else {
                EvidensFramework.logger.logEvent(null, "Database Transaction : isCaseDetailsExistInFieldImageNameMapTable", "No Data Inserted", "Error");
            }
        }

        return flag;
    }

    /**
     * Updates the row for fieldId under the tab reference, but only when the tab reference already
     * has at least one case response row. It never inserts, so a field row missing under an
     * existing case stays missing and false is returned.
     */
    public boolean insertIntoCaseResponse(String tableName, int fieldId, String proposerId, ContentValues cv) {
        boolean flag = false;

        String query = "SELECT * FROM " + tableName +
                " WHERE " + DbSchema.caseResponseTabReference + " = " + "'" + proposerId + "' ";
        List<CaseRecord> caseResponses = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            caseResponses = DetailRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoCaseResponse", null, "Error");
        }

        // The probe checks the tab reference only, but the update also requires the field id, so
        // it can match nothing even when the probe found rows.
        if (caseResponses != null && caseResponses.size() > 0) {
            try {
                if (AppDatabase.updateRows(tableName, DbSchema.caseResponseFieldId + " = " + fieldId +
                        " AND " + DbSchema.caseResponseTabReference + " = " + "'" + proposerId + "' ", cv) > 0) {
                    flag = true;
                }
            } catch (SQLException sqlEx) {
                EvidensFramework.logger.logEvent(sqlEx.getStackTrace().toString(), "Database Transaction: insertIntoCaseResponse", null, "Error");
            } catch (QueryException qeEx) {
                EvidensFramework.logger.logEvent(qeEx.getStackTrace().toString(), "Database Transaction: insertIntoCaseResponse", null, "Error");
            } catch (Exception e) {
                EvidensFramework.logger.logEvent(e.getStackTrace().toString(), "Database Transaction: insertIntoCaseResponse", null, "Error");
            }
        }

        return flag;
    }

    /**
     * Upsert keyed on tab reference and field id in the caller's table. Unlike
     * insertIntoCaseResponse, it inserts when that pair is missing. Returns true when the write
     * touched at least one row.
     */
    public boolean insertOrUpdateCaseResponse(String tableName, int fieldId, String proposerId, ContentValues cv) {
        boolean flag = false;

        String query = "SELECT * FROM " + tableName +
                " WHERE " + DbSchema.caseResponseTabReference + " = " + "'" + proposerId + "' " +
                " AND " + DbSchema.caseResponseFieldId + " = " + fieldId;
        List<CaseRecord> caseResponses = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            caseResponses = DetailRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoCaseResponse", null, "Error");
        }

        if (caseResponses != null && caseResponses.size() > 0) {
            try {
                if (AppDatabase.updateRows(tableName, DbSchema.caseResponseFieldId + " = " + fieldId +
                        " AND " + DbSchema.caseResponseTabReference + " = " + "'" + proposerId + "' ", cv) > 0) {
                    flag = true;
                }
            } catch (SQLException sqlEx) {
                EvidensFramework.logger.logEvent(sqlEx.getStackTrace().toString(), "Database Transaction: insertIntoCaseResponse", null, "Error");
            } catch (QueryException qeEx) {
                EvidensFramework.logger.logEvent(qeEx.getStackTrace().toString(), "Database Transaction: insertIntoCaseResponse", null, "Error");
            } catch (Exception e) {
                EvidensFramework.logger.logEvent(e.getStackTrace().toString(), "Database Transaction: insertIntoCaseResponse", null, "Error");
            }
        } else {
            try {
                if (AppDatabase.insertRow(tableName, cv) > 0) {
                    flag = true;
                }
            } catch (SQLException sqlEx) {
                EvidensFramework.logger.logEvent(sqlEx.getStackTrace().toString(), "Database Transaction: insertIntoCaseResponse", null, "Error");
            } catch (QueryException qeEx) {
                EvidensFramework.logger.logEvent(qeEx.getStackTrace().toString(), "Database Transaction: insertIntoCaseResponse", null, "Error");
            } catch (Exception e) {
                EvidensFramework.logger.logEvent(e.getStackTrace().toString(), "Database Transaction: insertIntoCaseResponse", null, "Error");
            }
        }

        return flag;
    }

    /**
     * Generic upsert in which the caller supplies both the existence probe and the update clause.
     * The two must select the same rows; otherwise a probe hit may update nothing, or a miss may
     * insert a duplicate. Returns true when the write reports more than zero.
     */
    public boolean insertIntoTable(String tableName, ContentValues values, String whereClause, String existsQuery) {
        long rowsUpdated;
        Boolean isDataExists = false;
        boolean returnVal = false;

        try {
            isDataExists = AppDatabase.hasRows(existsQuery);
            if (isDataExists) {
                rowsUpdated = AppDatabase.updateRows(tableName, whereClause, values);
            } else {
                rowsUpdated = AppDatabase.insertRow(tableName, values);
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoTable", null, "Error");
            rowsUpdated = 0;
        }

        if (rowsUpdated > 0) {
            returnVal = true;
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_unsuccessful), "Error");
        }

        return returnVal;
    }

    /**
     * Plain insert of one row. Returns true when insertRow returns a positive value.
     */
    public boolean insertIntoTable(String tableName, ContentValues values) {
        long rowsInserted = 0;
        boolean isTableInserted;

        try {
            rowsInserted = AppDatabase.insertRow(tableName, values);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoTable", null, "Error");
        }

        if (rowsInserted > 0) {
            isTableInserted = true;
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_successful), "Debug");
        } else {
            isTableInserted = false;
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_unsuccessful), "Error");
        }

        return isTableInserted;
    }


    /**
     * Updates the rows where column key equals participantId, compared as quoted text. Returns
     * true for any non-zero result.
     */
    public boolean updateTable(String tableName, String participantId, String key, ContentValues values) {
        boolean isTableUpdated = false;
        int rowsUpdated;
        String whereClause = key + " = '" + participantId + "' ";
        try {
            rowsUpdated = AppDatabase.updateRows(tableName, whereClause, values);
            if (rowsUpdated != 0) {
                isTableUpdated = true;
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : updateTable", null, "Error");
        }
        return isTableUpdated;

    }

    /**
     * Writes the given values to every case response row of the tab reference and reports whether
     * any row changed. isUpdated only supplies the false case.
     */
    public boolean updateTatStatus(String tabReference, ContentValues values) {
        String whereClause = DbSchema.caseResponseTabReference + " = '" + tabReference + "' ";
        boolean isUpdated = false;
        int rowsUpdated;
        try {
            rowsUpdated = AppDatabase.updateRows(DbSchema.caseResponseTable, whereClause, values);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : updateTatStatus", null, "Error");
            rowsUpdated = 0;
        }
        return rowsUpdated > 0 ? true : isUpdated;
    }

    /**
     * Hands the whole list to AppDatabase.insertRows. Returns true whenever the reported count is
     * positive, and logs a single outcome for the batch.
     */
    public boolean insertRowsIntoTable(String tableName, ArrayList<ContentValues> values) {
        long rowsInserted = 0;
        boolean isTableInserted;

        try {
            rowsInserted = AppDatabase.insertRows(tableName, values);

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoTable", null, "Error");
        }

        if (rowsInserted > 0) {
            isTableInserted = true;
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_successful), "Debug");
        } else {
            isTableInserted = false;
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_unsuccessful), "Error");
        }

        return isTableInserted;
    }

    /**
     * Same result rule as insertRowsIntoTable, but the list goes through AppDatabase.bulkInsert.
     */
    public boolean bulkInsertIntoTable(String tableName, ArrayList<ContentValues> values) {
        long rowsInserted = 0;
        boolean isTableInserted;

        try {
            rowsInserted = AppDatabase.bulkInsert(tableName, values);

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoTable", null, "Error");
        }

        if (rowsInserted > 0) {
            isTableInserted = true;
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_successful), "Debug");
        } else {
            isTableInserted = false;
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_unsuccessful), "Error");
        }

        return isTableInserted;
    }


    /**
     * Passes the MakeModel list to AppDatabase.insertRowsWithOps together with the rows. The
     * result rule is the same as in insertRowsIntoTable.
     */
    public boolean insertRowsWithFields(String tableName, ArrayList<ContentValues> values, List<MakeModel> fieldMaster) {
        long rowsInserted = 0;
        boolean isTableInserted;

        try {
            rowsInserted = AppDatabase.insertRowsWithOps(tableName, values, fieldMaster);

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoTable", null, "Error");
        }

        if (rowsInserted > 0) {
            isTableInserted = true;
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_successful), "Debug");
        } else {
            isTableInserted = false;
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoTable", context.getString(R.string.insert_unsuccessful), "Error");
        }

        return isTableInserted;
    }

    // mode 0 stores list-less responses, modes 1 and 2 store responses keyed by list id
    public boolean insertByFieldType(String tableName, List<ContentValues> values, int mode) {
        // For modes 1 and 2, flag is overwritten for each row, so the result reflects only the
        // last row. An empty list returns false, as does any other mode.
        boolean flag = false;
        switch (mode) {
            case 0:
                // insertIntoFieldTable keys rows on field and proposer only, while
                // insertCheckListResponse also includes the list id in the key.
                return insertIntoFieldTable(tableName, values);
            case 1:
            case 2:
                for (ContentValues cv : values) {
                    flag = insertCheckListResponse(tableName, cv);
                }
                return flag;
            default:
                return false;
        }
    }

    /**
     * Makes cv's survey the current one. First the selected flag is cleared through an update with
     * no where clause; then the survey with the same name is updated with cv. Returns the number
     * of rows updated, which is 0 when no survey has that name, and in that case the flag has
     * still been cleared.
     */
    public int updateSurvey(ContentValues cv) {
        int rowsUpdated = 0;

        ContentValues headerCV = new ContentValues();
        // The clear runs before the lookup, so if cv sets the flag, it ends up on the named survey
        // only.
        headerCV.put(DbSchema.surveyIsSelected, false);
        try {
            AppDatabase.updateRows(DbSchema.surveyTable, null, headerCV);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : updateSurvey", null, "Error");
        }

        // The survey is found by the name in cv, so cv must contain the name column.
        List<Survey> surveys = null;
        String whereClause = DbSchema.surveyName + " = '" + cv.getAsString(DbSchema.surveyName) + "' ";

        String query = "SELECT * FROM " + DbSchema.surveyTable + " WHERE " + whereClause;
        try {
            Cursor cursor = AppDatabase.query(query);
            surveys = SurveyMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: updateSurvey", null, "Error");
        }

        if (surveys != null && surveys.size() > 0) {

            try {
                rowsUpdated = AppDatabase.updateRows(DbSchema.surveyTable, whereClause, cv);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction :updateSurvey", null, "Error");
            }
        }

        return rowsUpdated;

    }

    /**
     * Returns header fields that are also marked to be shown, sorted by sort order. Both flags are
     * stored and compared as the text 'true'.
     */
    public List<FieldDefinition> getHeaderFields() {
        String query = "SELECT * FROM " + DbSchema.fieldMasterTable +
                " WHERE " + DbSchema.fieldMasterIsHeader + " = 'true' " +
                " AND " + DbSchema.fieldMasterShowHeader + " = 'true'  ORDER BY " + DbSchema.fieldMasterSortOrder + " ASC ";

        List<FieldDefinition> fieldMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldMasters = FlagRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getHeaderFields", null, "Error");
        }

        return fieldMasters;
    }

    /**
     * Returns the vehicle rows for one make-model id. getCaseResponsesWithLabels and
     * getResponseForId use the first row's name as the display value of a cascading drop-down.
     */
    public List<CascadeOption> getVehiclesByParent(int parentId) {
        List<CascadeOption> surveys = null;
        String query = "SELECT * FROM " + DbSchema.vehicleMasterTable +
                " WHERE " + DbSchema.vehicleMasterMakeModelId + " = " + parentId;
        try {
            Cursor cursor = AppDatabase.query(query);
            surveys = ContentRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return surveys;
    }

    /**
     * Returns the vehicle rows of one risk type, leaving out rows whose action-taken value is 3.
     */
    public List<CascadeOption> getVehiclesByRiskType(String riskType) {
        List<CascadeOption> surveys = null;
        String query = "SELECT * FROM " + DbSchema.vehicleMasterTable +
                " WHERE " + DbSchema.vehicleMasterRiskType + " = " + "'" + riskType + "' " +
                " AND " + DbSchema.vehicleMasterActionTaken + "<>3";
        try {
            Cursor cursor = AppDatabase.query(query);
            surveys = ContentRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return surveys;
    }

    /**
     * The argument is compared with the risk type column. This matches getVehiclesByRiskType
     * without the action-taken filter.
     */
    public List<CascadeOption> getVehiclesByWhere(String where) {
        List<CascadeOption> surveys = null;
        String query = "SELECT * FROM " + DbSchema.vehicleMasterTable +
                " WHERE " + DbSchema.vehicleMasterRiskType + " = " + "'" + where + "' ";
        try {
            Cursor cursor = AppDatabase.query(query);
            surveys = ContentRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return surveys;
    }

    /**
     * The cursor holds a single column with one row per distinct risk type.
     */
    public List<CascadeOption> getDistinctVehicleTypes() {
        List<CascadeOption> surveys = null;
        String query = "SELECT  DISTINCT( " + DbSchema.vehicleMasterRiskType + ") " + " FROM " + DbSchema.vehicleMasterTable;
        try {
            Cursor cursor = AppDatabase.query(query);
            surveys = ContentRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return surveys;
    }

    /**
     * Joins the option row with the given id in the field data master to the vehicle rows whose
     * item id equals that option's codes value. The LEFT JOIN keeps the option even when no
     * vehicle matches.
     */
    public List<CascadeDetail> getVehicleFieldData(int cascadeMapId) {
        List<CascadeDetail> cascadeDetails = null;
        String query = "SELECT * FROM " + DbSchema.fieldDataMasterTable + " tblFldData " +
                " LEFT JOIN " + DbSchema.vehicleMasterTable + " tblVehicle " +
                " ON tblFldData." + DbSchema.fieldDataMasterCodes + " = " +
                "tblVehicle." + DbSchema.vehicleMasterItemId +
                " WHERE tblFldData." + DbSchema.fieldDataMasterId + " = " + cascadeMapId;

        try {
            Cursor cursor = AppDatabase.query(query);
            cascadeDetails = CascadeDetailMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return cascadeDetails;
    }

    /**
     * Returns the cascade links for a parent field and the value chosen in it, joined with the
     * header field section map so that header fields get their section. getCascadeSectionMap does
     * the same for fields mapped in the field section map.
     */
    public List<AlarmSummary> getCascadeSurveyMap(int cascadeMapId, int parentFieldValueId) {
        List<AlarmSummary> cascadeSectionMap = null;
        String query = "SELECT * FROM " + DbSchema.cascadingFieldMapTable + " tblCascasdeMap " +
                " LEFT JOIN " + DbSchema.headerFieldSectionMapTable + " tblHeaderFldSecMap " +
                " ON tblCascasdeMap." + DbSchema.cascadingFieldMapParentFieldId + " = " +
                " tblHeaderFldSecMap." + DbSchema.headerFieldSectionMapFieldId +
                " WHERE tblCascasdeMap." + DbSchema.cascadingFieldMapParentFieldId + " = " + cascadeMapId +
                " AND tblCascasdeMap." + DbSchema.cascadingFieldMapParentValueId + " = " + parentFieldValueId;

        try {
            Cursor cursor = AppDatabase.query(query);
            cascadeSectionMap = AlarmSummaryMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return cascadeSectionMap;
    }

    /**
     * Same as getCascadeSurveyMap but joined with the field section map, mapped through
     * AlarmMapper.
     */
    public List<Alarm> getCascadeSectionMap(int cascadeMapId, int parentFieldValueId) {
        List<Alarm> cascadeSectionMap = null;
        String query = "SELECT * FROM " + DbSchema.cascadingFieldMapTable + " tblCascasdeMap " +
                " LEFT JOIN " + DbSchema.fieldSectionMapTable + " tblFldSecMap " +
                " ON tblCascasdeMap." + DbSchema.cascadingFieldMapParentFieldId + " = " +
                " tblFldSecMap." + DbSchema.fieldSectionMapFieldId +
                " WHERE tblCascasdeMap." + DbSchema.cascadingFieldMapParentFieldId + " = " + cascadeMapId +
                " AND tblCascasdeMap." + DbSchema.cascadingFieldMapParentValueId + " = " + parentFieldValueId;

        try {
            Cursor cursor = AppDatabase.query(query);
            cascadeSectionMap = AlarmMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return cascadeSectionMap;
    }

    /**
     * Returns the cascade links for a parent field and parent value only, without section data.
     */
    public List<CascadeNode> getCascadeMapsByParent(int parentFieldId, int parentFieldValueId) {
        List<CascadeNode> cascadeSectionMap = null;
        String query = "SELECT * FROM " + DbSchema.cascadingFieldMapTable +
                " WHERE " + DbSchema.cascadingFieldMapParentFieldId + " = " + parentFieldId +
                " AND " + DbSchema.cascadingFieldMapParentValueId + " = " + parentFieldValueId;
        try {
            Cursor cursor = AppDatabase.query(query);
            cascadeSectionMap = CounterRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return cascadeSectionMap;
    }

    /**
     * Returns the options offered for one cascade link: each cascaded value id is joined to its
     * field data master row.
     */
    public List<FieldOption> getCascadeFieldValues(int cascadeMapId) {
        List<FieldOption> cascadeFieldValueMaps = null;
        String query = "SELECT * FROM " + DbSchema.cascadingFieldValueMapTable + " tblCascadFldValue " +
                " LEFT JOIN " + DbSchema.fieldDataMasterTable + " tblFldData " +
                " ON tblCascadFldValue." + DbSchema.cascadingFieldValueMapCascadedValueId + " = " +
                "tblFldData." + DbSchema.fieldDataMasterId +
                " WHERE tblCascadFldValue." + DbSchema.cascadingFieldValueMapCascadedMapId + " = " + cascadeMapId;
        try {
            Cursor cursor = AppDatabase.query(query);
            cascadeFieldValueMaps = PreferenceMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return cascadeFieldValueMaps;
    }

    /**
     * Returns the cascade links whose cascaded field id equals the argument, each joined to the
     * section map of its parent field. This tells which parents drive a given field.
     */
    public List<Alarm> getCascadeFields(int cascadeMapId) {
        List<Alarm> cascadeFieldMaps = null;
        String query = "SELECT * FROM " + DbSchema.cascadingFieldMapTable +
                " LEFT JOIN " + DbSchema.fieldSectionMapTable +
                " ON " + DbSchema.cascadingFieldMapParentFieldId + " = " + DbSchema.fieldSectionMapFieldId +
                " WHERE " + DbSchema.cascadingFieldMapCascadedFieldId + " = " + cascadeMapId;
        try {
            Cursor cursor = AppDatabase.query(query);
            cascadeFieldMaps = AlarmMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return cascadeFieldMaps;
    }

    /**
     * Reads only the field id and value columns. It selects by tab reference when proposerId is
     * given and by web reference otherwise, and returns null when the query fails.
     */
    public List<CaseRecord> getResponseListForCases(String proposerId, String proReferenceNumber) {
        String query = null;
        if (proposerId != null) {
            query = "SELECT " + DbSchema.caseResponseFieldId + " , " + DbSchema.caseResponseFieldValue + " FROM " +
                    DbSchema.caseResponseTable + " WHERE " + DbSchema.caseResponseTabReference + " = '" + proposerId + "' ";
            try {
                Cursor cursor = AppDatabase.query(query);
                return DetailRowMapper.readList(cursor);

            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseListForCases", null, "Error");
            }

        } else {
            query = "SELECT " + DbSchema.caseResponseFieldId + " , " + DbSchema.caseResponseFieldValue + " FROM " +
                    DbSchema.caseResponseTable + " WHERE " + DbSchema.caseResponseWebReference + " = '" + proReferenceNumber + "' ";
            try {
                Cursor cursor = AppDatabase.query(query);
                return DetailRowMapper.readList(cursor);

            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseListForCases", null, "Error");
            }
        }

        return null;
    }

    /**
     * Removes a case in two steps: case response rows by tab reference, then response master rows
     * whose proposer id is the same reference. Returns true when both deletes ran without an
     * exception, even if either matched no rows.
     */
    public boolean deleteCaseRespAndRespMasterEntry(String tabReference) {
        boolean flag = false;
        boolean caseResponseFlag = false;
        boolean responseMasterFlag = false;

        int rowsDeleted = 0;

        try {
            String whereClause = DbSchema.caseResponseTabReference + " = '" + tabReference + "' ";

            rowsDeleted = AppDatabase.deleteRows(DbSchema.caseResponseTable, whereClause);
            if (rowsDeleted > 0) {
                EvidensFramework.logger.logEvent(null, "Database Transaction: deleteCaseRespAndRespMasterEntryUsingTabRefNo", context.getString(R.string.delete_successful), "Debug");
            } else {

                EvidensFramework.logger.logEvent(null, "Database Transaction: deleteCaseRespAndRespMasterEntryUsingTabRefNo", context.getString(R.string.delete_unsuccessful), "Error");
            }
            caseResponseFlag = true;
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteCaseRespAndRespMasterEntryUsingTabRefNo", null, "Error");
        }

        if (rowsDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteCaseRespAndRespMasterEntryUsingTabRefNo", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteCaseRespAndRespMasterEntryUsingTabRefNo", context.getString(R.string.delete_unsuccessful), "Error");
        }

        try {
            String whereClause = DbSchema.responseMasterProposerId + " = '" + tabReference + "' ";

            // rowsDeleted is reused, so the check below reports only this second delete.
            rowsDeleted = AppDatabase.deleteRows(DbSchema.responseMasterTable, whereClause);
            responseMasterFlag = true;

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: deleteCaseRespAndRespMasterEntryUsingTabRefNo", null, "Error");
        }

        if (rowsDeleted > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteCaseRespAndRespMasterEntryUsingTabRefNo", context.getString(R.string.delete_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: deleteCaseRespAndRespMasterEntryUsingTabRefNo", context.getString(R.string.delete_unsuccessful), "Error");
        }

        // A delete that matched nothing still counts as done; only an exception keeps a flag
        // false.
        if (caseResponseFlag == true && responseMasterFlag == true) {
            flag = true;
        }

        return flag;
    }

    /**
     * Sets the upload status of every row of the case. Nothing is returned, and only a failure is
     * logged.
     */
    public void updateCaseFlag(String proposerId, int flag) {
        try {
            String whereClause = DbSchema.caseResponseTabReference + " = '" + proposerId + "' ";
            ContentValues values = new ContentValues();
            values.put(DbSchema.caseResponseUploadStatus, flag);
            AppDatabase.updateRows(DbSchema.caseResponseTable, whereClause, values);
        } catch (Exception e) {
            String errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, this.getClass().getSimpleName() + ": addInvestigator", null, "Error");
        }
    }

    /**
     * Stores one cell of a table-type field. The cell is looked up only when the response master
     * already has a row for this field and proposer; otherwise it is inserted without a check. An
     * existing cell, matched on field, proposer, row index and column index, is updated instead.
     * Returns true only after a successful write.
     */
    public boolean insertDataForRadio(String tableName, ContentValues cv) {
        boolean returnFlag = false;
        Boolean tableRowExists = false;

        // The lookup values are read from cv under the table response master column names, but
        // they are compared against response master columns.
        String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                " WHERE " + DbSchema.responseMasterFieldId + " = " + cv.getAsInteger(DbSchema.tableResponseMasterFieldId) +
                " AND " + DbSchema.responseMasterProposerId + " = " + "'" + cv.getAsString(DbSchema.tableResponseMasterProposerId) + "' ";

        Boolean responseExists;
        try {
            responseExists = AppDatabase.hasRows(query);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseForRadio", null, "Error");
            return returnFlag;
        }

        // The cell probe runs only here, so a case with no response master row for the field
        // always takes the insert path.
        if (responseExists) {
            String tableQuery = "SELECT * FROM " + DbSchema.tableResponseMasterTable +
                    " WHERE " + DbSchema.tableResponseMasterFieldId + " = " + cv.getAsInteger(DbSchema.tableResponseMasterFieldId)
                    + " AND " + DbSchema.tableResponseMasterProposerId + " = '" + cv.getAsString(DbSchema.tableResponseMasterProposerId) + "' "
                    + " AND " + DbSchema.tableResponseMasterRowIndex + " = " + cv.getAsInteger(DbSchema.tableResponseMasterRowIndex)
                    + " AND " + DbSchema.tableResponseMasterColumnIndex + " = " + cv.getAsInteger(DbSchema.tableResponseMasterColumnIndex);

            try {
                tableRowExists = AppDatabase.hasRows(tableQuery);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseForRadio", null, "Error");
            }
        }

        // tableRowExists stays false when the response master probe found nothing or the cell
        // probe threw, and both lead to an insert.
        if (!tableRowExists) {
            try {
                if (AppDatabase.insertRow(tableName, cv) <= 0) {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseForRadio", context.getString(R.string.insert_unsuccessful), "Error");
                    return returnFlag;
                }
                EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseForRadio", context.getString(R.string.insert_successful), "Debug");
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseForRadio", null, "Error");
                return returnFlag;
            }
        } else {
            // The update clause repeats the cell probe's four conditions, so only the probed cell
            // changes.
            String whereClause = DbSchema.tableResponseMasterFieldId + " = " + cv.getAsInteger(DbSchema.tableResponseMasterFieldId)
                    + " AND " + DbSchema.tableResponseMasterProposerId + " = '" + cv.getAsString(DbSchema.tableResponseMasterProposerId) + "' "
                    + " AND " + DbSchema.tableResponseMasterRowIndex + " = " + cv.getAsInteger(DbSchema.tableResponseMasterRowIndex)
                    + " AND " + DbSchema.tableResponseMasterColumnIndex + " = " + cv.getAsInteger(DbSchema.tableResponseMasterColumnIndex);

            try {
                if (AppDatabase.updateRows(tableName, whereClause, cv) <= 0) {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseForRadio", context.getString(R.string.update_unsuccessful), "Error");
                    return returnFlag;
                }
                EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseForRadio", context.getString(R.string.update_successful), "Debug");
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseForRadio", null, "Error");
                return returnFlag;
            }
        }

        return true;
    }

    /**
     * Upsert of a single-answer response keyed on field and proposer. It inserts when no response
     * master row exists and otherwise updates all rows of that pair, so a new choice replaces the
     * old one. Returns false when the probe fails or the write throws.
     */
    public boolean insertRadioResponse(String tableName, ContentValues cv) {
        String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                " WHERE " + DbSchema.responseMasterFieldId + " = " + cv.getAsInteger(DbSchema.responseMasterFieldId) +
                " AND " + DbSchema.responseMasterProposerId + " = '" + cv.getAsString(DbSchema.responseMasterProposerId) + "' ";

        Boolean exists;
        try {
            exists = AppDatabase.hasRows(query);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseForRadio", null, "Error");
            return false;
        }
        boolean dataExists = exists;
        boolean returnFlag = false;

        // Both branches return directly on success or on an unsuccessful write; only an exception
        // reaches the final return.
        if (!dataExists) {
            try {
                if (AppDatabase.insertRow(tableName, cv) > 0) {
                    returnFlag = true;
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseForRadio", context.getString(R.string.insert_successful), "Debug");
                } else {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseForRadio", context.getString(R.string.insert_unsuccessful), "Error");
                }
                return returnFlag;
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseForRadio", null, "Error");
            }
        } else {
            String whereClause = DbSchema.responseMasterProposerId + " = '" + cv.getAsString(DbSchema.responseMasterProposerId) + "' "
                    + " AND " + DbSchema.responseMasterFieldId + " = " + cv.getAsInteger(DbSchema.responseMasterFieldId);
            try {
                if (AppDatabase.updateRows(tableName, whereClause, cv) > 0) {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseForRadio", context.getString(R.string.update_successful), "Debug");
                    return true;
                }
                EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseForRadio", context.getString(R.string.update_unsuccessful), "Error");
                return returnFlag;
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseForRadio", null, "Error");
            }
        }

        return returnFlag;
    }

    /**
     * Upsert keyed on field, proposer and list id, so each list entry of a field is stored and
     * replaced on its own. Returns true only when the insert or update touched a row.
     */
    public boolean insertCheckListResponse(String tableName, ContentValues cv) {
        String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                " WHERE " + DbSchema.responseMasterFieldId + " = " + cv.getAsInteger(DbSchema.responseMasterFieldId) +
                " AND " + DbSchema.responseMasterProposerId + " = '" + cv.getAsString(DbSchema.responseMasterProposerId) + "' " +
                " AND " + DbSchema.responseMasterListId + " = " + cv.getAsInteger(DbSchema.responseMasterListId);

        Boolean exists;
        try {
            exists = AppDatabase.hasRows(query);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseCheckListID", null, "Error");
            return false;
        }
        boolean dataExists = exists;
        boolean returnFlag = false;

        if (!dataExists) {
            try {
                if (AppDatabase.insertRow(tableName, cv) > 0) {
                    returnFlag = true;
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseCheckListID", context.getString(R.string.insert_successful), "Debug");
                    return true;
                }
                EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseCheckListID", context.getString(R.string.insert_unsuccessful), "Error");
                return returnFlag;
            } catch (SQLException sqlEx) {
                lastError = ExceptionFormatter.format(sqlEx);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseCheckListID", null, "Error");
            } catch (Exception e) {
                // logs the last recorded error
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseCheckListID", null, "Error");
            }
        } else {
            String whereClause = DbSchema.responseMasterProposerId + " = '" + cv.getAsString(DbSchema.responseMasterProposerId) + "' "
                    + " AND " + DbSchema.responseMasterFieldId + " = " + cv.getAsInteger(DbSchema.responseMasterFieldId)
                    + " AND " + DbSchema.responseMasterListId + " = " + cv.getAsInteger(DbSchema.responseMasterListId);
            try {
                if (AppDatabase.updateRows(tableName, whereClause, cv) > 0) {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseCheckListID", context.getString(R.string.update_successful), "Debug");
                    return true;
                }
                EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoDataBaseCheckListID", context.getString(R.string.update_unsuccessful), "Error");
                return returnFlag;
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoDataBaseCheckListID", null, "Error");
            }
        }

        return returnFlag;
    }

    /**
     * Per-row upsert keyed on field and proposer. A failed probe skips only that row. Returns true
     * when at least one row was written.
     */
    public boolean insertIntoFieldTable(String tableName, List<ContentValues> values) {
        boolean flag = false;
        // The probe reads the response master table while writes go to tableName, so the two agree
        // only when tableName is that table.
        Boolean dataExists = null;
        for (ContentValues cv : values) {
            String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                    " WHERE " + DbSchema.responseMasterFieldId + " = " + cv.getAsInteger(DbSchema.responseMasterFieldId) +
                    " AND " + DbSchema.responseMasterProposerId + " = '" + cv.getAsString(DbSchema.responseMasterProposerId) + "' ";
            try {
                dataExists = AppDatabase.hasRows(query);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoFieldTable", null, "Error");
                continue;
            }

            // On an existing pair, every row of that field and proposer is overwritten with cv,
            // whatever their list id.
            if (dataExists) {
                String whereClause = DbSchema.responseMasterProposerId + " = '" + cv.getAsString(DbSchema.responseMasterProposerId) + "' "
                        + " AND " + DbSchema.responseMasterFieldId + " = " + cv.getAsInteger(DbSchema.responseMasterFieldId);
                try {
                    if (AppDatabase.updateRows(tableName, whereClause, cv) > 0) {
                        EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoFieldTable", context.getString(R.string.update_successful), "Debug");
                        flag = true;
                    } else {
                        EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoFieldTable", context.getString(R.string.update_unsuccessful), "Error");
                    }
                } catch (SQLException sqlEx) {
                    EvidensFramework.logger.logEvent(sqlEx.getStackTrace().toString(), "Database Transaction: insertIntoFieldTable", null, "Error");
                } catch (QueryException qeEx) {
                    EvidensFramework.logger.logEvent(qeEx.getStackTrace().toString(), "Database Transaction: insertIntoFieldTable", null, "Error");
                } catch (Exception e) {
                    EvidensFramework.logger.logEvent(e.getStackTrace().toString(), "Database Transaction: insertIntoFieldTable", null, "Error");
                }
                continue;
            }

            try {
                if (AppDatabase.insertRow(tableName, cv) <= 0) {
                    EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoFieldTable", context.getString(R.string.insert_unsuccessful), "Error");
                    continue;
                }
                EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoFieldTable", context.getString(R.string.insert_successful), "Debug");
                flag = true;
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoFieldTable", null, "Error");
            }
        }
        return flag;
    }

    /**
     * Per-row upsert keyed on field, proposer, form and list id. flag is set only by successful
     * updates, so a call that only inserts new rows returns false.
     */
    public boolean insertDynamicGrid(String tableName, List<ContentValues> values) {
        boolean flag = false;
        for (ContentValues cv : values) {
            String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                    " WHERE " + DbSchema.responseMasterFieldId + " = " + cv.getAsInteger(DbSchema.responseMasterFieldId) +
                    " AND " + DbSchema.responseMasterProposerId + " = '" + cv.getAsString(DbSchema.responseMasterProposerId) + "' " +
                    " AND " + DbSchema.responseMasterFormId + " = " + cv.getAsString(DbSchema.responseMasterFormId) +
                    " AND " + DbSchema.responseMasterListId + " = " + cv.getAsString(DbSchema.responseMasterListId);
            Boolean dataExists;
            try {
                dataExists = AppDatabase.hasRows(query);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertDynamicGridIntoDataBase", null, "Error");
                continue;
            }

            // A new grid row is inserted as given, and the outcome is logged without changing
            // flag.
            if (!dataExists) {
                try {
                    if (AppDatabase.insertRow(tableName, cv) > 0) {
                        EvidensFramework.logger.logEvent(null, "Database Transaction: insertDynamicGridIntoDataBase", context.getString(R.string.insert_successful), "Debug");
                    } else {
                        EvidensFramework.logger.logEvent(null, "Database Transaction: insertDynamicGridIntoDataBase", context.getString(R.string.insert_unsuccessful), "Error");
                    }
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertDynamicGridIntoDataBase", null, "Error");
                }
            } else {
                String whereClause = DbSchema.responseMasterProposerId + " = '" + cv.getAsString(DbSchema.responseMasterProposerId) + "' "
                        + " AND " + DbSchema.responseMasterFieldId + " = " + cv.getAsInteger(DbSchema.responseMasterFieldId)
                        + " AND " + DbSchema.responseMasterListId + " = " + cv.getAsInteger(DbSchema.responseMasterListId)
                        + " AND " + DbSchema.responseMasterFormId + " = " + cv.getAsInteger(DbSchema.responseMasterFormId);
                try {
                    if (AppDatabase.updateRows(tableName, whereClause, cv) > 0) {
                        EvidensFramework.logger.logEvent(null, "Database Transaction: insertDynamicGridIntoDataBase", context.getString(R.string.update_successful), "Debug");
                        flag = true;
                    } else {
                        EvidensFramework.logger.logEvent(null, "Database Transaction: insertDynamicGridIntoDataBase", context.getString(R.string.insert_unsuccessful), "Error");
                    }
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertDynamicGridIntoDataBase", null, "Error");
                }
            }
        }
        return flag;
    }

    /**
     * Inserts every row in order. The single log line after the loop reflects the last insert that
     * returned, and an empty list logs as unsuccessful.
     */
    public void insertIntoFieldMasterTable(String tableName, List<ContentValues> values) {
        long rowId = 0;
        for (ContentValues cv : values) {
            try {
                rowId = AppDatabase.insertRow(tableName, cv);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: insertIntoFieldMasterTable", null, "Error");
            }
        }

        // A failed middle row is hidden here when a later row succeeds; only its own catch logged
        // it.
        if (rowId > 0) {
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoFieldMasterTable", context.getString(R.string.insert_successful), "Debug");
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction: insertIntoFieldMasterTable", context.getString(R.string.insert_unsuccessful), "Error");
        }
    }

    /**
     * Returns the value of the option at position viewId among the field's options, counted from 0
     * in the order the query returns them, since no ORDER BY is given. With options A, B and C and
     * viewId 1, it returns B's value. A position past the end or a failed query gives an empty
     * string.
     */
    public String getOptionValue(int fieldId, int viewId) {
        String value = "";

        String query = "SELECT * FROM " + DbSchema.fieldDataMasterTable +
                " WHERE " + DbSchema.fieldDataMasterFieldId + " = " + fieldId;
        List<ChoiceOption> fieldDataMaster = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldDataMaster = PairRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getOptionValue", null, "Error");
        }

        if (fieldDataMaster != null && fieldDataMaster.size() > 0) {
            int count = 0;
            for (ChoiceOption data : fieldDataMaster) {
                // count follows the list position, so viewId must be a 0-based index, not an
                // option id.
                if (count == viewId) {
                    return data.getValue();
                }
                count++;
            }
        }

        return value;
    }

    /**
     * Returns the options of a field whose codes column equals view, ordered by sort order.
     */
    public List<ChoiceOption> getFieldDataForFieldId(int fieldId, String view) {
        String query = "SELECT * FROM " + DbSchema.fieldDataMasterTable +
                " WHERE " + DbSchema.fieldDataMasterFieldId + " = " + fieldId + " AND " + DbSchema.fieldDataMasterCodes + " =  " + "'" + view + "'" + " ORDER BY " + DbSchema.fieldDataMasterSortOrder + " ASC ";

        List<ChoiceOption> fieldDataMaster = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldDataMaster = PairRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getDataForFieldID", null, "Error");
        }
        return fieldDataMaster;
    }

    /**
     * Returns the investigators whose active flag is 1. getInvestigatorCode takes the first of
     * them.
     */
    public List<Transaction> getInvestigatorDetails() {
        List<Transaction> investigators = null;
        String query = "SELECT * FROM " + DbSchema.investigatorTable +
                " WHERE " + DbSchema.investigatorIsActive + " = 1";
        try {
            Cursor cursor = AppDatabase.query(query);
            investigators = TransactionMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getInvestigatorDetails", null, "Error");
        }
        return investigators;
    }

    /**
     * Finds the name of the investigator whose code is stored on the case by joining case
     * responses to investigators. GROUP BY folds the case's many field rows into one. Returns an
     * empty string when the case has no rows or the query fails.
     */
    public String getInvestigatorName(String tabReference) {
        String investigatorName = "";
        Cursor cursor = null;
        try {
            cursor = AppDatabase.query("SELECT " + DbSchema.investigatorName + " FROM " + DbSchema.caseResponseTable
                    + " a LEFT JOIN " + DbSchema.investigatorTable + " b ON a." + DbSchema.caseResponseInvCode + " = b." + DbSchema.investigatorCode
                    + " WHERE a." + DbSchema.caseResponseTabReference + " = '" + tabReference + "'  GROUP BY a." + DbSchema.caseResponseTabReference);
            // moveToFirst returns false on an empty cursor, which keeps the default empty name.
            if (cursor != null && cursor.moveToFirst()) {
                investigatorName = cursor.getString(cursor.getColumnIndex(DbSchema.investigatorName));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return investigatorName;
    }

    /**
     * Returns all fields flagged as header, unsorted, without the show flag check that
     * getHeaderFields adds.
     */
    public List<FieldDefinition> getIsHeaderFields() {
        String query = "SELECT * FROM " + DbSchema.fieldMasterTable + " WHERE " + DbSchema.fieldMasterIsHeader + " = 'true' ";

        List<FieldDefinition> fieldMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldMasters = FlagRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getIsHeaderField", null, "Error");
        }
        return fieldMasters;
    }

    /**
     * Returns the section rows with this id in sort order; normally there is one.
     */
    public List<CaseEntry> getSectionUsingSectionId(int sectionId) {
        String query = "SELECT * FROM " + DbSchema.sectionMasterTable +
                " WHERE " + DbSchema.sectionMasterId + " = " + sectionId + " ORDER BY " + DbSchema.sectionMasterSort + " ASC ";
        List<CaseEntry> sectionMasterDetails = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            sectionMasterDetails = CaseEntryMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getSectionUsingSectionId", null, "Error");
        }

        return sectionMasterDetails;
    }

    /**
     * Returns the top-level, non-header sections of a form with the given type, in sort order.
     * isSub is compared with 0 and isHeader with the text 'false'.
     */
    public List<CaseEntry> getSectionForFormId(int formId, String type) {
        String query = "SELECT * FROM " + DbSchema.sectionMasterTable +
                " WHERE " + DbSchema.sectionMasterFormId + " = " + formId +
                " AND " + DbSchema.sectionMasterIsSub + " = 0" + " AND " + DbSchema.sectionMasterIsHeader + " = 'false' " +
                " AND " + DbSchema.sectionMasterType + " = '" + type + "'  ORDER BY " + DbSchema.sectionMasterSort + " ASC ";

        List<CaseEntry> sectionMaps = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            sectionMaps = CaseEntryMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getSectionForFormId", null, "Error");
        }

        return sectionMaps;
    }

    /**
     * Looks fields up by their text identification id. getFieldsById below uses the numeric field
     * id.
     */
    public List<FieldDefinition> getFieldById(String fieldId) {
        String query = "SELECT * FROM " + DbSchema.fieldMasterTable +
                " WHERE " + DbSchema.fieldMasterFieldIdentificationId + " = '" + fieldId + "' ";

        List<FieldDefinition> fieldMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldMasters = FlagRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getFieldById", null, "Error");
        }
        return fieldMasters;
    }

    /**
     * Numeric counterpart of getFieldById. getCaseResponsesWithLabels calls it once per case
     * response row.
     */
    public List<FieldDefinition> getFieldsById(int fieldId) {
        String query = "SELECT * FROM " + DbSchema.fieldMasterTable +
                " WHERE " + DbSchema.fieldMasterFldId + " = " + fieldId;

        List<FieldDefinition> fieldMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldMasters = FlagRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getFieldById", null, "Error");
        }
        return fieldMasters;
    }

    /**
     * Same filter as getIsHeaderFields, but mapped to CaseCategory through ItemMapper.
     */
    public List<CaseCategory> getHeaderFieldsByType() {

        String query = "SELECT * FROM " + DbSchema.fieldMasterTable +
                " WHERE " + DbSchema.fieldMasterIsHeader + " = " + "'true' ";

        List<CaseCategory> fieldMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldMasters = ItemMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getHeaderFieldByType", null, "Error");
        }

        return fieldMasters;
    }

    /**
     * Returns all stored cells of a table-type field for one proposer.
     */
    public List<Column> getTableResponseByFieldId(int fieldId, String proposerId) {
        String query = "SELECT * FROM " + DbSchema.tableResponseMasterTable +
                " WHERE " + DbSchema.tableResponseMasterFieldId + " = " + fieldId +
                " AND " + DbSchema.tableResponseMasterProposerId + " = '" + proposerId + "' ";

        List<Column> tableResponses = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            tableResponses = PageRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getTableResponseByfldID", null, "Error");
        }

        return tableResponses;
    }

    /**
     * Finds an option row by its own id and returns the first match, or null. Choice-type
     * responses store this id, and the label code turns it back into option text.
     */
    public ChoiceOption getFieldDataById(int fieldId) {
        String query = "SELECT * FROM " + DbSchema.fieldDataMasterTable +
                " WHERE " + DbSchema.fieldDataMasterId + "=" + fieldId;

        List<ChoiceOption> fieldDataMaster = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldDataMaster = PairRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getFldDataById", null, "Error");
        }

        if (fieldDataMaster != null && fieldDataMaster.size() > 0) {
            return fieldDataMaster.get(0);
        }

        return null;

    }

    /**
     * Returns all options of a field in sort order.
     */
    public List<ChoiceOption> getFieldDataByFieldId(int fieldId) {
        String query = "SELECT * FROM " + DbSchema.fieldDataMasterTable +
                " WHERE " + DbSchema.fieldDataMasterFieldId + " = " + fieldId + " ORDER BY " + DbSchema.fieldDataMasterSortOrder + " ASC ";

        List<ChoiceOption> fieldDataMaster = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldDataMaster = PairRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getDataForFieldID", null, "Error");
        }
        return fieldDataMaster;
    }

    /**
     * Returns the code of the first active investigator, or null when none is active. It runs a
     * query on every call; updateTabStatus, getPendingCases and getCasesByStatus depend on it.
     */
    public String getInvestigatorCode() {
        String investigatorCode = null;
        List<Transaction> investigators = getInvestigatorDetails();
        if (investigators != null && investigators.size() > 0) {
            try {
                Transaction investigator = investigators.get(0);
                investigatorCode = investigator.getInvestigatorCode();
            } catch (Exception e) {
                String errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, this.getClass().getSimpleName() + ": onCreate", null, "Error");
            }
        }
        return investigatorCode;
    }

    /**
     * Sets the active flag to flag on every currently active investigator. With 0 this deactivates
     * all of them, and getInvestigatorCode then returns null.
     */
    public void updateInvestigatorStatus(int flag) {
        ContentValues cv = new ContentValues();
        cv.put(DbSchema.investigatorIsActive, flag);

        try {
            String whereClause = DbSchema.investigatorIsActive + " = 1";

            AppDatabase.updateRows(DbSchema.investigatorTable, whereClause, cv);
        } catch (Exception e) {
            String errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, this.getClass().getSimpleName() + " : updateOnLogOut", null, "Error");
        }
    }

    /**
     * Returns the id of the field data master row with the highest id, or 0 when the table is
     * empty or the query fails.
     */
    public int getLastFieldId() {
        int fieldId = 0;
        String query = "SELECT * FROM " + DbSchema.fieldDataMasterTable + " ORDER BY " + DbSchema.fieldDataMasterId + " DESC LIMIT 1";

        List<ChoiceOption> fieldDataMaster = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldDataMaster = PairRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getDataForFieldID", null, "Error");
        }

        if (fieldDataMaster != null && !fieldDataMaster.isEmpty()) {
            // LIMIT 1 leaves at most one row, so the last element is that single row.
            ChoiceOption tableFieldDataMaster = fieldDataMaster.get(fieldDataMaster.size() - 1);
            fieldId = tableFieldDataMaster.getId();

        }

        return fieldId;
    }

    /**
     * Returns the field section map rows that place a field; a field in several sections yields
     * several rows.
     */
    public List<EntryRef> getSectionIdByFieldId(int fieldId) {
        String query = "SELECT * FROM " + DbSchema.fieldSectionMapTable +
                " WHERE " + DbSchema.fieldSectionMapFieldId + " = " + fieldId;
        List<EntryRef> fieldSectionMaps = null;

        try {
            Cursor cursor = AppDatabase.query(query);
            fieldSectionMaps = SizeRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getSectionIdUsingFieldId", null, "Error");
        }
        return fieldSectionMaps;
    }

    public int getMaxListIdForSection(int fieldId) {

        // -999 is a sentinel below any real list id, and it is turned back into 0 at the end. Rows
        // of all proposers are included. With stored list ids 1, 4 and 2 the result is 4; with no
        // rows it is 0.
        int maxListId = -999;
        String query = "SELECT * FROM " + DbSchema.responseMasterTable +
                " WHERE " + DbSchema.responseMasterFieldId + " = " + fieldId;
        List<ResponseValue> fieldResponseMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldResponseMasters = ResponseValueMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getMaxListIdforSection", null, "Error");
        }

        if (fieldResponseMasters.size() > 0) {
            for (ResponseValue responseMaster : fieldResponseMasters) {
                int responseListId = responseMaster.getListId();
                if (responseListId > maxListId) {
                    maxListId = responseListId;
                }
            }
        }

        return maxListId == -999 ? 0 : maxListId;
    }

    /**
     * Returns the cases of the selected survey and the active investigator whose status is in the
     * fixed list and whose upload status is not 1. There is one row per tab reference, most
     * recently updated first.
     */
    public List<CaseRecord> getPendingCases() {
        // getSurveyId and getInvestigatorCode run their own queries while this clause is built. A
        // null investigator code becomes the text 'null' in the SQL, which no stored code is
        // expected to match.
        String whereClause = DbSchema.caseResponseStatus + " IN (3,0,30,310,311,320,321,330,331,340,341,350,351,360) " + " AND " + DbSchema.caseResponseTabReference + " IS NOT NULL " +
                " AND " + DbSchema.caseResponseSurveyId + " = " + getSurveyId() +
                " AND " + DbSchema.caseResponseInvCode + " = " + "'" + getInvestigatorCode() + "' " +
                " AND " + DbSchema.caseResponseUploadStatus + "<>1";

        String query = "SELECT * FROM " + DbSchema.caseResponseTable + " WHERE "
                + whereClause + " GROUP BY " + DbSchema.caseResponseTabReference + " ORDER BY " + DbSchema.caseResponseLastUpdatedOn + " DESC ";

        List<CaseRecord> caseResponses = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            caseResponses = DetailRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCasesByStatus", null, "Error");
        }

        return caseResponses;
    }

    /**
     * Returns cases in the listed statuses with upload status 1, one per tab reference, across all
     * surveys and investigators. Rows are built here rather than by a mapper, so each CaseRecord
     * carries only status, tab reference and upload status.
     */
    public List<CaseRecord> getSyncedCases() {

        String query = "SELECT * FROM " + DbSchema.caseResponseTable +
                " WHERE " + DbSchema.caseResponseStatus + " IN (30,311,321,331,341,351)" +
                " AND " + DbSchema.caseResponseUploadStatus + " = 1" +
                " GROUP BY " + DbSchema.caseResponseTabReference;

        // The cursor is read directly here, so the finally block closes it.
        Cursor cursor = null;
        List<CaseRecord> responseList = new ArrayList<>();
        CaseRecord caseResponse;
        try {
            cursor = AppDatabase.query(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    caseResponse = new CaseRecord();
                    caseResponse.setStatus(cursor.getInt(cursor.getColumnIndex(DbSchema.caseResponseStatus)));
                    caseResponse.setTabReference(cursor.getString(cursor.getColumnIndex(DbSchema.caseResponseTabReference)));
                    caseResponse.setUploadStatus(cursor.getInt(cursor.getColumnIndex(DbSchema.caseResponseUploadStatus)));

                    responseList.add(caseResponse);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return responseList;
    }

    /**
     * Same statuses and row shape as getSyncedCases, but with upload status 0.
     */
    public List<CaseRecord> getUnsyncedCases() {

        String query = "SELECT * FROM " + DbSchema.caseResponseTable +
                " WHERE " + DbSchema.caseResponseStatus + " IN (30,311,321,331,341,351)" +
                " AND " + DbSchema.caseResponseUploadStatus + " = 0" +
                " GROUP BY " + DbSchema.caseResponseTabReference;

        Cursor cursor = null;
        List<CaseRecord> responseList = new ArrayList<>();
        CaseRecord caseResponse;
        try {
            cursor = AppDatabase.query(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    caseResponse = new CaseRecord();
                    caseResponse.setStatus(cursor.getInt(cursor.getColumnIndex(DbSchema.caseResponseStatus)));
                    caseResponse.setTabReference(cursor.getString(cursor.getColumnIndex(DbSchema.caseResponseTabReference)));
                    caseResponse.setUploadStatus(cursor.getInt(cursor.getColumnIndex(DbSchema.caseResponseUploadStatus)));

                    responseList.add(caseResponse);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return responseList;
    }

    /**
     * Returns a section's field map rows in sort order; images are not read here.
     */
    public List<EntryRef> getImagesOfSection(int sectionId) {
        String query = "SELECT * FROM " + DbSchema.fieldSectionMapTable + " WHERE "
                + DbSchema.fieldSectionMapSectionId + " = " + sectionId + " ORDER BY " + DbSchema.fieldSectionMapSort + " ASC ";

        List<EntryRef> fieldSections = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldSections = SizeRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getImageDataByPath", null, "Error");
        }

        return fieldSections;
    }

    /**
     * Returns the attribute rows of a table field for one row index. getColumnIndexes does the
     * same for one column index.
     */
    public List<RecordStats> getRowIndexes(int referenceFieldId, int rowIndex) {
        String query = "SELECT * FROM " + DbSchema.tableFieldAttributeTable +
                " WHERE " + DbSchema.tableFieldAttributeTableFieldId + " = " + referenceFieldId +
                " AND " + DbSchema.tableFieldAttributeRowIndex + " = " + rowIndex;

        List<RecordStats> recordStatsList = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            recordStatsList = DetailRowMapper2.fromCursor(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getRowIndexFromTableFieldAttribute", null, "Error");
        }

        return recordStatsList;
    }

    /**
     * Column counterpart of getRowIndexes.
     */
    public List<RecordStats> getColumnIndexes(int referenceFieldId, int columnIndex) {
        String query = "SELECT * FROM " + DbSchema.tableFieldAttributeTable +
                " WHERE " + DbSchema.tableFieldAttributeTableFieldId + " = " + referenceFieldId +
                " AND " + DbSchema.tableFieldAttributeColumnIndex + " = " + columnIndex;

        List<RecordStats> recordStatsList = null;

        try {
            Cursor cursor = AppDatabase.query(query);
            recordStatsList = DetailRowMapper2.fromCursor(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getColumnIndexFromTableFieldAttribute", null, "Error");
        }

        return recordStatsList;
    }

    /**
     * Returns all image rows of a field for one proposer. getMediaAssociatedToFieldId runs the
     * same query under another log tag.
     */
    public List<ImageData> getImageDataByFieldId(int fieldId, String proposerId) {
        String query = "SELECT * FROM " + DbSchema.fieldImageNameMapTable + " WHERE "
                + DbSchema.fieldImageNameMapFieldId + " = "
                + fieldId + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";

        List<ImageData> fieldImageNameMap = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldImageNameMap = RatingRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getImageDataFromFieldID", null, "Error");
        }
        return fieldImageNameMap;
    }

    /**
     * Same query as getImageDataByFieldId.
     */
    public List<ImageData> getMediaAssociatedToFieldId(int fieldId, String proposerId) {
        String query = "SELECT * FROM " + DbSchema.fieldImageNameMapTable + " WHERE "
                + DbSchema.fieldImageNameMapFieldId + " = "
                + fieldId + " AND " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' ";

        List<ImageData> fieldImageNameMap = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldImageNameMap = RatingRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getMediaAssociatedToFieldId", null, "Error");
        }
        return fieldImageNameMap;
    }

    /**
     * value is pasted into IN ( ), so it must be a comma-separated list such as "1,2". The result
     * is limited to the selected survey and the active investigator, with one row per tab
     * reference, newest first.
     */
    public List<CaseRecord> getCasesByStatus(String value, int flag) {

        String whereClause = DbSchema.caseResponseStatus + " IN (" + value + ") " + " AND " + DbSchema.caseResponseTabReference + " IS NOT NULL " +
                " AND " + DbSchema.caseResponseSurveyId + " = " + getSurveyId() +
                " AND " + DbSchema.caseResponseInvCode + " = " + "'" + getInvestigatorCode() + "' ";

        List<CaseRecord> responseList = new ArrayList<>();
        List<CaseRecord> cases = null;

        String query = "SELECT * FROM " + DbSchema.caseResponseTable + " WHERE "
                + whereClause + " GROUP BY " + DbSchema.caseResponseTabReference + " ORDER BY " + DbSchema.caseResponseLastUpdatedOn + " DESC ";
        try {
            Cursor cursor = AppDatabase.query(query);
            cases = DetailRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCasesByStatus", null, "Error");
        }

        // Copying into responseList means the method returns an empty list, never null, when the
        // query fails.
        if (cases != null) {
            responseList.addAll(cases);
        }

        return responseList;

    }

    /**
     * GROUP BY tab reference leaves one row for the case in the named table.
     */
    public List<CaseRecord> getCasesByTabReference(String tableName, String tabReference) {
        String query = "SELECT * FROM " + tableName + " WHERE " + DbSchema.caseResponseTabReference + " = '" + tabReference + "' "
                + " GROUP BY " + DbSchema.caseResponseTabReference;

        List<CaseRecord> caseResponses = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            caseResponses = DetailRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getWebReferenceUsingTabReference", null, "Error");
        }

        return caseResponses;
    }

    /**
     * Runs the same grouped query as getCasesByTabReference and returns what
     * DetailRowMapper.readFirstValue takes from it, or null when the query fails.
     */
    public String getWebReference(String tableName, String tabReference) {
        String query = "SELECT * FROM " + tableName + " WHERE " + DbSchema.caseResponseTabReference + " = '" + tabReference + "' "
                + " GROUP BY " + DbSchema.caseResponseTabReference;

        String webReference = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            webReference = DetailRowMapper.readFirstValue(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getWebReferenceUsingTabReference", null, "Error");
        }

        return webReference;
    }

    /**
     * Deletes every status-1 case whose web reference is not in the given list, then deletes the
     * response master rows whose proposer id equals each removed web reference.
     */
    public void deleteCasesNotInWebReferences(String tableName, List<String> webReferences) {
        StringBuilder builder = new StringBuilder();
        List<String> removedReferences = new ArrayList<>();
        String referenceList;
        if (webReferences != null && webReferences.size() > 0) {
            for (String webReference : webReferences) {
                // Each reference is quoted and followed by a comma, and the substring below drops
                // the final comma. For example, A and B give 'A','B'.
                builder.append("'" + webReference + "',");
            }
            try {
                referenceList = builder.substring(0, builder.length() - 1);
            } catch (StringIndexOutOfBoundsException e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: checkWebReferenceExistsInDb", null, "Error");
                referenceList = "";
            }
        } else {
            // With no references the list is empty, leaving NOT IN () in the query.
            referenceList = "";
        }

        String query = "SELECT * FROM " + tableName + " WHERE " + DbSchema.caseResponseWebReference + " NOT IN (" + referenceList + ")  AND "
                + DbSchema.caseResponseStatus + " = 1";
        List<CaseRecord> caseResponses = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            caseResponses = DetailRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: checkWebReferenceExistsInDb", null, "Error");
        }

        // Deletes by web reference one row at a time. A reference shared by several rows is
        // removed on its first pass, and later passes match nothing and log as unsuccessful.
        if (caseResponses != null && caseResponses.size() > 0) {
            for (CaseRecord caseResponse : caseResponses) {
                String webReference = caseResponse.getWebReference();
                removedReferences.add(webReference);
                try {
                    if (AppDatabase.deleteRows(tableName, DbSchema.caseResponseWebReference + " = '" + webReference + "' ") > 0) {
                        EvidensFramework.logger.logEvent(null, "Database Transaction: checkWebReferenceExistsInDb", context.getString(R.string.delete_successful), "Debug");
                        continue;
                    }
                    EvidensFramework.logger.logEvent(null, "Database Transaction: checkWebReferenceExistsInDb", context.getString(R.string.delete_unsuccessful), "Error");
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "Database Transaction: checkWebReferenceExistsInDb", null, "Error");
                }
            }

            // removedReferences holds one entry per matched row, so a repeated reference is
            // deleted again from the response master with no effect.
            if (removedReferences.size() > 0) {
                for (String webReference : removedReferences) {
                    try {
                        if (AppDatabase.deleteRows(DbSchema.responseMasterTable, DbSchema.responseMasterProposerId + " = '" + webReference + "' ") > 0) {
                            EvidensFramework.logger.logEvent(null, "Database Transaction: checkWebReferenceExistsInDb", context.getString(R.string.delete_successful), "Debug");
                        } else {
                            EvidensFramework.logger.logEvent(null, "Database Transaction: checkWebReferenceExistsInDb", context.getString(R.string.delete_unsuccessful), "Error");
                        }
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(lastError, "Database Transaction: checkWebReferenceExistsInDb", null, "Error");
                    }
                }
            }
        }
    }

    /**
     * Returns, in input order, the references that have no status-1 row in tableName. One query
     * runs per reference, and a reference whose query fails is skipped and not reported.
     */
    public List<String> getWebReferencesNotInDb(String tableName, List<String> webReferences) {
        List<String> missingReferences = new ArrayList<>();
        int size = webReferences.size();
        List<CaseRecord> caseResponses = null;
        for (int index = 0; index < size; index++) {
            String webReference = webReferences.get(index);
            String query = "SELECT * FROM " + tableName + " WHERE " + DbSchema.caseResponseWebReference + " IS NOT NULL  AND "
                    + DbSchema.caseResponseWebReference + " = '" + webReference + "'  AND " + DbSchema.caseResponseStatus + " =1 ";
            try {
                Cursor cursor = AppDatabase.query(query);
                caseResponses = DetailRowMapper.readList(cursor);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: checkWebReferenceNotExistsInDb", null, "Error");
                continue;
            }
            // A non-empty result means the reference is already stored with status 1, so it is not
            // reported.
            if (caseResponses.size() <= 0) {
                missingReferences.add(webReference);
            }
        }
        return missingReferences;
    }

    /**
     * Same generic lookup as getSectionFieldMap, mapped through StatsMapper.
     */
    public List<EntryRef> getSectionFieldMaps(String tableName, int id, String columnName) {
        String query = "SELECT * FROM " + tableName + " WHERE " + columnName + " = " + id;

        List<EntryRef> fieldSectionMaps = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldSectionMaps = StatsMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getdatafromdb_fieldSectionMap", null, "Error");
        }

        return fieldSectionMaps;
    }

    /**
     * Returns the image rows of a proposer whose plain image path equals imagePath.
     */
    public List<ImageData> getImageDataByPath(String proposerId, String imagePath) {
        String query = "SELECT * FROM " + DbSchema.fieldImageNameMapTable + " WHERE " + DbSchema.fieldImageNameMapProposerId + " = '" + proposerId + "' " +
                " AND " + DbSchema.fieldImageNameMapImagePath + " = '" + imagePath + "' ";

        List<ImageData> fieldImageNameMaps = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldImageNameMaps = RatingRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getImageDataByPath", null, "Error");
        }

        return fieldImageNameMaps;
    }

    /**
     * Sets the new status and resets the upload status to 0 on all rows of the case in one update;
     * failures only reach Logger.
     */
    public void updateCaseStatus(String proposerId, int status) {
        try {
            String whereClause = DbSchema.caseResponseTabReference + " = " + "'" + proposerId + "' ";
            ContentValues cv = new ContentValues();
            cv.put(DbSchema.caseResponseUploadStatus, 0);
            cv.put(DbSchema.caseResponseStatus, status);
            AppDatabase.updateRows(DbSchema.caseResponseTable, whereClause, cv);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reads only the status-related columns and the web reference of the case within the selected
     * survey. GROUP BY gives one row, and the method returns null when the query fails.
     */
    public List<CaseRecord> getCaseStatusByTabReference(String tableName, String tabReference) {
        String query = "SELECT " + DbSchema.caseResponseStatus + ", " + DbSchema.caseResponseTatStatus + ", " +
                DbSchema.caseResponseIsRejected + ", " + DbSchema.caseResponseRejectedVersionNo + ", " + DbSchema.caseResponseIsMediaDownloadedForRejected +
                ", " + DbSchema.caseResponseWebReference + " FROM " + tableName +
                " WHERE " + DbSchema.caseResponseTabReference + " = '" + tabReference + "' " +
                " AND " + DbSchema.caseResponseSurveyId + " = " + getSurveyId() +
                " GROUP BY " + DbSchema.caseResponseTabReference;

        try {
            Cursor cursor = AppDatabase.query(query);
            return DetailRowMapper.readList(cursor);

        } catch (SQLException sqlEx) {
            EvidensFramework.logger.logEvent(sqlEx.getMessage(), "Database Transaction: getCaseStatusByTabReferenceNumber", null, "Error");

        } catch (QueryException qeEx) {
            EvidensFramework.logger.logEvent(qeEx.getMessage(), "Database Transaction: getCaseStatusByTabReferenceNumber", null, "Error");

        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "Database Transaction: getCaseStatusByTabReferenceNumber", null, "Error");
        }

        return null;
    }

    /**
     * Returns the history rows stored for a tab reference in the named table.
     */
    public List<CaseHistory> getCaseHistory(String tableName, String tabReference) {
        String query = "SELECT * FROM " + tableName + " WHERE " + DbSchema.caseHistoryTabReference + " = '" + tabReference + "' ";

        List<CaseHistory> caseHistories = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            caseHistories = KeyValueRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getCaseStatusFromCaseHistoryUsingTabRefNo", null, "Error");
        }

        return caseHistories;
    }

    /**
     * Returns true when at least one history row was deleted. An exception and a miss both give
     * false.
     */
    public boolean deleteCaseHistory(String tableName, String tabReference) {
        String whereClause = DbSchema.caseHistoryTabReference + " = '" + tabReference + "' ";
        boolean isDeleted = false;
        int rowsDeleted;
        try {
            rowsDeleted = AppDatabase.deleteRows(tableName, whereClause);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : deleteCaseHistory", null, "Error");
            rowsDeleted = 0;
        }

        if (rowsDeleted > 0) {
            isDeleted = true;
        } else {
            EvidensFramework.logger.logEvent(null, "Database Transaction : deleteCaseHistory", "No Rows found to delete", "Error");
        }
        return isDeleted;
    }

    /**
     * Hands the table and value to AppDatabase.resetSequence; failures are only logged.
     */
    public void updateAutoIncrement(String tableName, String value) {
        try {
            AppDatabase.resetSequence(tableName, value);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: updateAutoIncrement", null, "Error");
        }
    }

    /**
     * Returns cases in status 1, 2 or 6 across all surveys and investigators, ordered by tab
     * reference. Without GROUP BY, a case appears once per stored row.
     */
    public List<CaseRecord> getCasePriorityStatus() {
        String query = "SELECT * FROM " + DbSchema.caseResponseTable +
                " WHERE " + DbSchema.caseResponseStatus + " = 1" +
                " OR " + DbSchema.caseResponseStatus + " = 2" +
                " OR " + DbSchema.caseResponseStatus + " = 6" +
                " ORDER BY " + DbSchema.caseResponseTabReference;

        List<CaseRecord> caseResponses = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            caseResponses = DetailRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getCasePriorityStatus", null, "Error");
        }

        return caseResponses;
    }

    /**
     * Returns the id of the first option whose codes column equals fieldValue, or 0 when none
     * matches or the query fails.
     */
    public int getFieldIdByValue(String fieldValue) {
        String query = "SELECT * FROM " + DbSchema.fieldDataMasterTable + " WHERE " + DbSchema.fieldDataMasterCodes + " = '" + fieldValue + "' ";

        List<ChoiceOption> fieldDataMaster = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldDataMaster = PairRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getDataForFieldID", null, "Error");
        }

        return fieldDataMaster != null && !fieldDataMaster.isEmpty() ? fieldDataMaster.get(0).getId() : 0;

    }

    // Looks the response up by three fixed field ids in turn and returns the option text of the first match
    public String getResponseValue(String proposerId, int fldHeaderID) {
        // The three queries differ only in the field id and share the form id and proposer.
        String query = "SELECT * FROM " + DbSchema.responseMasterTable
                + " WHERE " + DbSchema.responseMasterFormId + " = " + fldHeaderID + " AND " + DbSchema.responseMasterProposerId + " = '" + proposerId + "'  AND " + DbSchema.responseMasterFieldId + " = " + 22556;

        String query1 = "SELECT * FROM " + DbSchema.responseMasterTable
                + " WHERE " + DbSchema.responseMasterFormId + " = " + fldHeaderID + " AND " + DbSchema.responseMasterProposerId + " = '" + proposerId + "'  AND " + DbSchema.responseMasterFieldId + " = " + 174564;

        String query2 = "SELECT * FROM " + DbSchema.responseMasterTable
                + " WHERE " + DbSchema.responseMasterFormId + " = " + fldHeaderID + " AND " + DbSchema.responseMasterProposerId + " = '" + proposerId + "'  AND " + DbSchema.responseMasterFieldId + " = " + 763556;
        List<ResponseValue> fieldResponseMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldResponseMasters = ResponseValueMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseForID", null, "Error");
        }

        // The second field id is tried only when the first found no rows.
        if (fieldResponseMasters.size() <= 0) {
            try {
                Cursor cursor = AppDatabase.query(query1);
                fieldResponseMasters = ResponseValueMapper.readList(cursor);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseForID", null, "Error");
            }
        }

        // The third field id is tried only when both earlier ones found nothing.
        if (fieldResponseMasters.size() <= 0) {
            try {
                Cursor cursor = AppDatabase.query(query2);
                fieldResponseMasters = ResponseValueMapper.readList(cursor);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseForID", null, "Error");
            }
        }

        try {
            if (fieldResponseMasters.size() > 0) {
                for (ResponseValue responseMaster : fieldResponseMasters) {
                    try {
                        // The stored response is an option id. It is trimmed, parsed and turned
                        // into its option text. A response that is not a number is logged, and the
                        // next row is tried.
                        ChoiceOption options = getFieldDataById(Integer.parseInt(responseMaster.getResponse().trim()));

                        if (responseMaster != null) {
                            return options.getValue();
                        }
                    } catch (NumberFormatException ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                    }
                }
            }
            // Reached when no row was turned into option text.
            return "";
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseForID", null, "Error");
        }

        return "";
    }

    /**
     * Returns the case's rows for one field with display labels in place of stored codes. Each
     * result keeps only the field id, the label and the web reference. Rows whose field definition
     * is missing are left out.
     */
    public List<CaseRecord> getCaseResponsesWithLabels(int fieldId, String tabReference) {
        List<CaseRecord> caseResponses = new ArrayList<>();
        String query = "SELECT * FROM " + DbSchema.caseResponseTable +
                " WHERE " + DbSchema.caseResponseTabReference + " = " + "'" + tabReference + "' " +
                " AND " + DbSchema.caseResponseFieldId + " = " + fieldId +
                " AND " + DbSchema.caseResponseSurveyId + " = " + getSurveyId();

        List<CaseRecord> caseResponseForFields = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            caseResponseForFields = DetailRowMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
        }

        if (caseResponseForFields != null && caseResponseForFields.size() > 0) {
            for (CaseRecord caseResponse : caseResponseForFields) {
                CaseRecord response = new CaseRecord();
                int responseFieldId = caseResponse.getFieldId();
                response.setFieldId(responseFieldId);

                // Each row runs its own field lookup, so a case with many rows issues one query
                // per row.
                List<FieldDefinition> fieldMasters = getFieldsById(responseFieldId);
                FieldDefinition fieldMaster = null;
                if (fieldMasters != null && fieldMasters.size() > 0) {
                    fieldMaster = fieldMasters.get(0);
                }
                // A row whose field id has no definition is dropped from the result.
                if (fieldMaster == null) {
                    continue;
                }

                // Choice fields store an option id, which is replaced by the option's text. When
                // the option is missing, the field value stays unset.
                if (fieldMaster.getFieldType().contentEquals("RadioGroup")
                        || fieldMaster.getFieldType().contentEquals("Spinner")
                        || fieldMaster.getFieldType().contentEquals("CheckBox")) {

                    try {
                        ChoiceOption options = getFieldDataById(Integer.parseInt(caseResponse.getFieldValue().trim()));
                        if (options != null) {
                            response.setFieldValue(options.getValue());
                        }
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                    }


                } else if (fieldMaster.getFieldType().contentEquals("SpinnerFG")) {
                    try {
                        // SpinnerFG stores a code from FieldWidget.FieldType, which is turned into
                        // a long label. An unlisted code gives an empty string, and a non-numeric
                        // value leaves the field value unset.
                        int fieldFlag = Integer.parseInt(caseResponse.getFieldValue().trim());

                        String value = "";

                        if (fieldFlag == FieldWidget.FieldType.FPC.getCode()) {
                            value = "Commercial Vehicle - Passenger";
                        } else if (fieldFlag == FieldWidget.FieldType.FPV.getCode()) {
                            value = "Private Car";
                        } else if (fieldFlag == FieldWidget.FieldType.FMV.getCode()) {
                            value = "Commercial Vehicle - MISC";
                        } else if (fieldFlag == FieldWidget.FieldType.FGV.getCode()) {
                            value = "Commercial Vehicle - Goods";
                        } else if (fieldFlag == FieldWidget.FieldType.FTL.getCode()) {
                            value = "Commercial Vehicle - TRL";
                        } else if (fieldFlag == FieldWidget.FieldType.FTW.getCode()) {
                            value = "Two Wheeler";
                        } else if (fieldFlag == FieldWidget.FieldType.FLT.getCode()) {
                            value = "Two Wheels Car";
                        } else if (fieldFlag == FieldWidget.FieldType.FCP.getCode()) {
                            value = "Contractor Plant and Machinery";
                        } else if (fieldFlag == FieldWidget.FieldType.FPT.getCode()) {
                            value = "Farmer Pkg Tractor Risk Type";
                        } else if (fieldFlag == FieldWidget.FieldType.FRP.getCode()) {
                            value = "Farmer Package Policy";
                        } else if (fieldFlag == FieldWidget.FieldType.FTR.getCode()) {
                            value = "Fire - Terrorism";
                        } else if (fieldFlag == FieldWidget.FieldType.FTX.getCode()) {
                            value = "Commercial Vehicle - Taxi";
                        } else if (fieldFlag == FieldWidget.FieldType.FWE.getCode()) {
                            value = "Extended Warranty Insurance";
                        } else if (fieldFlag == FieldWidget.FieldType.MTE.getCode()) {
                            value = "Motor Class-E Trade Risk";
                        }

                        response.setFieldValue(value);

                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                    }

                } else if (!fieldMaster.getFieldType().contentEquals("CascadingDropDown")) {
                    // Every other type except CascadingDropDown keeps its stored value unchanged.
                    response.setFieldValue(caseResponse.getFieldValue());
                } else {
                    List<CascadeOption> vehicles = null;
                    try {
                        // A cascading drop-down stores a make-model id, and the first vehicle's
                        // name becomes the label.
                        vehicles = getVehiclesByParent(Integer.parseInt(caseResponse.getFieldValue().trim()));
                        if (vehicles != null && vehicles.size() > 0) {
                            CascadeOption vehicle = vehicles.get(0);
                            response.setFieldValue(vehicle.getName());
                        }
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                    }
                }

                // The web reference is copied for every kept row, whatever the field type.
                response.setWebReference(caseResponse.getWebReference());

                caseResponses.add(response);

            }
        }

        return caseResponses;
    }

    /**
     * Turns one form's responses for a case into a JSON array with one object per response row.
     * Each object holds FieldIdentificationID, FieldType and a FieldValue object with
     * FieldResponse, FieldRemarks and ImageList.
     */
    public org.json.JSONArray getResponseForId(String tabReference, int fldHeaderID) {
        org.json.JSONArray fieldsDataArray = new org.json.JSONArray();

        // The LEFT JOIN brings each response's field definition, which supplies the identification
        // id and type used below.
        String query = "SELECT * FROM " + DbSchema.responseMasterTable
                + " LEFT JOIN " + DbSchema.fieldMasterTable + " ON " + DbSchema.responseMasterFieldId + " = " + DbSchema.fieldMasterFldId
                + " WHERE " + DbSchema.responseMasterFormId + " = " + fldHeaderID
                + " AND " + DbSchema.responseMasterProposerId + " = '" + tabReference + "' ";

        List<ResponseMaster> fieldResponseMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fieldResponseMasters = ResponseMasterMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseForID", null, "Error");
        }

        try {
            if (fieldResponseMasters.size() > 0) {
                for (ResponseMaster responseMaster : fieldResponseMasters) {
                    org.json.JSONObject fieldDataObj = new org.json.JSONObject();
                    // These come from the joined field master columns of the same row.
                    fieldDataObj.put("FieldIdentificationID", responseMaster.getFieldIdentificationId());
                    fieldDataObj.put("FieldType", responseMaster.getFieldType());

                    org.json.JSONObject responseObj = new org.json.JSONObject();

                    // Uses the same label rules as getCaseResponsesWithLabels, except that
                    // SpinnerFG yields the short code name and a cascading drop-down adds extra
                    // entries.
                    if (responseMaster.getFieldType().contentEquals("RadioGroup")
                            || responseMaster.getFieldType().contentEquals("Spinner")
                            || responseMaster.getFieldType().contentEquals("CheckBox")) {

                        try {
                            ChoiceOption options = getFieldDataById(Integer.parseInt(responseMaster.getResponse().trim()));

                            if (responseMaster != null) {
                                responseObj.put("FieldResponse", options.getValue());
                            }
                        } catch (NumberFormatException ex) {
                            lastError = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                        } catch (Exception ex) {
                            lastError = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                        }

                    } else if (responseMaster.getFieldType().contentEquals("SpinnerFG")) {

                        try {
                            // The SpinnerFG code is sent as its short name; an unlisted code sends
                            // an empty string.
                            int fieldFlag = Integer.parseInt(responseMaster.getResponse().trim());

                            String value = "";

                            if (fieldFlag == FieldWidget.FieldType.FPC.getCode()) {
                                value = "FPC";
                            } else if (fieldFlag == FieldWidget.FieldType.FPV.getCode()) {
                                value = "FPV";
                            } else if (fieldFlag == FieldWidget.FieldType.FMV.getCode()) {
                                value = "FMV";
                            } else if (fieldFlag == FieldWidget.FieldType.FGV.getCode()) {
                                value = "FGV";
                            } else if (fieldFlag == FieldWidget.FieldType.FTL.getCode()) {
                                value = "FTL";
                            } else if (fieldFlag == FieldWidget.FieldType.FTW.getCode()) {
                                value = "FTW";
                            } else if (fieldFlag == FieldWidget.FieldType.FLT.getCode()) {
                                value = "FLT";
                            } else if (fieldFlag == FieldWidget.FieldType.FCP.getCode()) {
                                value = "FCP";
                            } else if (fieldFlag == FieldWidget.FieldType.FPT.getCode()) {
                                value = "FPT";
                            } else if (fieldFlag == FieldWidget.FieldType.FRP.getCode()) {
                                value = "FRP";
                            } else if (fieldFlag == FieldWidget.FieldType.FTR.getCode()) {
                                value = "FTR";
                            } else if (fieldFlag == FieldWidget.FieldType.FTX.getCode()) {
                                value = "FTX";
                            } else if (fieldFlag == FieldWidget.FieldType.FWE.getCode()) {
                                value = "FWE";
                            } else if (fieldFlag == FieldWidget.FieldType.MTE.getCode()) {
                                value = "MTE";
                            }

                            responseObj.put("FieldResponse", value);
                        } catch (NumberFormatException ex) {
                            lastError = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                        } catch (Exception ex) {
                            lastError = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                        }

                    } else if (!responseMaster.getFieldType().contentEquals("CascadingDropDown")) {
                        responseObj.put("FieldResponse", responseMaster.getResponse());
                    } else {

                        try {
                            // A cascading drop-down stores a make-model id. The first vehicle's
                            // name becomes the response, and two more entries carry its seat count
                            // and cubic capacity as TextBox fields.
                            List<CascadeOption> vehicles = getVehiclesByParent(Integer.parseInt(responseMaster.getResponse().trim()));

                            if (vehicles != null && vehicles.size() > 0) {
                                responseObj.put("FieldResponse", vehicles.get(0).getName());

                                /* the number of seats and the capacity of the vehicle are sent as extra fields */
                                org.json.JSONObject noOfSeats = new org.json.JSONObject();
                                org.json.JSONObject values = new org.json.JSONObject();
                                noOfSeats.put("FieldIdentificationID", "ID_Pre_Inspection_Vehicle_No_Of_Seats");
                                noOfSeats.put("FieldType", "TextBox");
                                values.put("FieldResponse", vehicles.get(0).getSeatingCapacity());
                                values.put("FieldRemarks", "");
                                values.put("ImageList", "");
                                noOfSeats.put("FieldValue", values);
                                // The extra entries go into the array before the field's own
                                // entry, which is added only at the end of the loop body.
                                fieldsDataArray.put(noOfSeats);

                                org.json.JSONObject vehicleCapacity = new org.json.JSONObject();
                                org.json.JSONObject vehicleValues = new org.json.JSONObject();
                                vehicleCapacity.put("FieldIdentificationID", "ID_Pre_Inspection_Vehicle_Z_Capacity");
                                vehicleCapacity.put("FieldType", "TextBox");
                                vehicleValues.put("FieldResponse", vehicles.get(0).getCubicCapacity());
                                vehicleValues.put("FieldRemarks", "");
                                vehicleValues.put("ImageList", "");
                                vehicleCapacity.put("FieldValue", vehicleValues);
                                fieldsDataArray.put(vehicleCapacity);
                            }
                        } catch (NumberFormatException ex) {
                            lastError = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                        } catch (Exception ex) {
                            lastError = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCaseResponseByfldID", null, "Error");
                        }
                    }

                    responseObj.put("FieldRemarks", responseMaster.getRemarks());
                    // getImageList runs further queries for each response row, using the row's
                    // field id and tab reference.
                    responseObj.put("ImageList", getImageList(responseMaster.getFieldId(), responseMaster.getTabReference()));

                    fieldDataObj.put("FieldValue", responseObj);

                    fieldsDataArray.put(fieldDataObj);
                }
            }
        } catch (Exception e) {
            // An exception that escapes a single row's handling ends the loop, and the rows
            // already added are still returned.
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getResponseForID", null, "Error");
        }

        return fieldsDataArray;
    }

    /**
     * Returns the header sections in sort order.
     */
    public List<FormItem> getSectionHeaders() {
        String query = "SELECT * FROM " + DbSchema.sectionMasterTable +
                " WHERE " + DbSchema.sectionMasterIsHeader + " = 'true' " +
                " ORDER BY " + DbSchema.sectionMasterSort + " ASC ";

        List<FormItem> sectionMasters = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            sectionMasters = MessageMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getSectionHeader", null, "Error");
        }

        return sectionMasters;
    }

    /**
     * Returns the direct sub sections of a section, ordered by sort id.
     */
    public List<SectionRecord> getSubSectionMappings(int sectionId) {
        String query = "SELECT * FROM " +
                DbSchema.secSubSecMapTable +
                " WHERE " + DbSchema.secSubSecMapParentSecId + " = " + sectionId +
                " ORDER BY " + DbSchema.secSubSecMapSortId + " ASC ";

        List<SectionRecord> subSectionMaps = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            subSectionMaps = SectionRecordMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getSubSectionMappingBySectionId", null, "Error");
        }

        return subSectionMaps;
    }

    // Collects the chain of parent sections of a sub section into EvidensFramework.sectionMap
    public void loadSubSectionIds(int subSectionId) {
        // Each step looks up the parent of the current section and appends it to the list stored
        // under the starting sub section id.
        String query = "SELECT " + DbSchema.secSubSecMapParentSecId + " FROM " + DbSchema.secSubSecMapTable +
                " WHERE " + DbSchema.secSubSecMapSubSecId + " = " + subSectionId;


        try {
            Cursor cursor = AppDatabase.query(query);
            List<SectionRecord> sectionRecords = SectionRecordMapper.readList(cursor);
            // A section with no parent is stored as a list holding only itself, for example
            // sectionMap[9] = [9].
            if (sectionRecords.size() == 0) {
                ArrayList<Integer> subSecIds = new ArrayList<>();
                subSecIds.add(subSectionId);
                EvidensFramework.sectionMap.put(subSectionId, subSecIds);

            } else {
                // The walk goes up one level per pass. For example, sub section 9 with parent 4,
                // whose parent 2 has none, ends with sectionMap[9] = [9, 4, 2].
                while (sectionRecords != null && sectionRecords.size() != 0) {
                    if (EvidensFramework.sectionMap != null) {
                        // Only the first parent row is followed when a section has several.
                        SectionRecord sectionRecord = sectionRecords.get(0);
                        int sectionIdFromCursor = sectionRecord.getParentSectionId();
                        // Reading the stored entry lets the chain build up across passes. A new
                        // list starts with the sub section id itself.
                        ArrayList<Integer> subSecIds = EvidensFramework.sectionMap.get(subSectionId);
                        if (subSecIds == null) {
                            subSecIds = new ArrayList<>();
                            subSecIds.add(subSectionId);
                        }
                        subSecIds.add(sectionIdFromCursor);
                        EvidensFramework.sectionMap.put(subSectionId, subSecIds);
                        // The next query asks for the parent of the parent just added; an empty
                        // result ends the loop.
                        String sectionQuery = "SELECT " + DbSchema.secSubSecMapParentSecId + " FROM " + DbSchema.secSubSecMapTable + " WHERE " + DbSchema.secSubSecMapSubSecId + " = " + sectionIdFromCursor;

                        Cursor insideCursor = AppDatabase.query(sectionQuery);
                        sectionRecords = SectionRecordMapper.readList(insideCursor);
                    }
                }
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSubSectionSectionIds", null, "Error");
        }


    }

    /**
     * Returns every survey row, selected or not.
     */
    public List<Survey> getAllSurveyDetails() {
        List<Survey> surveys = null;
        String query = "SELECT * FROM " + DbSchema.surveyTable;
        try {
            Cursor cursor = AppDatabase.query(query);
            surveys = SurveyMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction : getAllSurveys", null, "Error");
        }
        return surveys;
    }

    /**
     * Returns the header fields mapped to a header section, in map sort order. GROUP BY field id
     * leaves one row per field when it is mapped more than once.
     */
    public List<FieldConfig> getHeaderSectionFieldMap(int sectionId) {
        String query = "SELECT * FROM " + DbSchema.fieldMasterTable + " a, " + DbSchema.headerFieldSectionMapTable + " b" +
                " WHERE  b." + DbSchema.headerFieldSectionMapSectionId + " = " + sectionId + " AND  a." + DbSchema.fieldMasterFldId + " =  b." + DbSchema.headerFieldSectionMapFieldId +
                " AND " + DbSchema.fieldMasterIsHeader + " = 'true' " +
                " GROUP BY  a." + DbSchema.fieldMasterFldId + " ORDER BY " + DbSchema.headerFieldSectionMapSort + " ASC ";

        List<FieldConfig> fields = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            fields = FieldConfigMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getHeaderSectionFieldMap", null, "Error");
        }
        return fields;
    }

    /**
     * The WHERE condition on the section map column removes unmatched rows, so the LEFT JOIN acts
     * like an inner join and only fields mapped to the section are returned.
     */
    public List<FieldConfig> getAllMappedFieldsForSection(int id) {
        String query = "SELECT * FROM" + " " + DbSchema.fieldMasterTable + " a " +
                " LEFT JOIN " + DbSchema.fieldSectionMapTable + " b on b." + DbSchema.fieldSectionMapFieldId + " = " + "a." + DbSchema.fieldMasterFldId +
                " WHERE " + DbSchema.fieldSectionMapSectionId + " = " + id + " ORDER BY " + DbSchema.fieldSectionMapSort + " ASC ;";
        List<FieldConfig> secFldMapList = null;

        try {
            Cursor cursor = AppDatabase.query(query);
            secFldMapList = FieldConfigMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getAllMappedField", null, "Error");
        }

        return secFldMapList;
    }

    /**
     * Returns every row of the master field data attribute table.
     */
    public List<CameraConfig> getCameraPreviewDetails() {
        String query = "SELECT * FROM " + DbSchema.masterFieldDataAttributeTable;

        List<CameraConfig> previewDetails = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            previewDetails = CameraConfigMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCameraPreviewDetails", null, "Error");
        }

        return previewDetails;
    }

    /**
     * Returns the attribute rows of one field only.
     */
    public List<CameraConfig> getCameraPreviewDetails(int id) {
        String query = "SELECT * FROM " + DbSchema.masterFieldDataAttributeTable + " WHERE " + DbSchema.masterFieldDataAttributeFieldId + " = " + id;

        List<CameraConfig> previewDetails = null;
        try {
            Cursor cursor = AppDatabase.query(query);
            previewDetails = CameraConfigMapper.readList(cursor);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Database Transaction: getCameraPreviewDetails", null, "Error");
        }

        return previewDetails;
    }

}
