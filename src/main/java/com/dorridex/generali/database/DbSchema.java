/*
 * Defines the local SQLite schema as static strings. Each table gets a public constant for its
 * name, one public constant per column name, and a private CREATE TABLE statement built by joining
 * those constants. Other code can spell tables and columns through the public constants, so a
 * renamed column changes in one place. The create statements are private, so only code inside this
 * class can read them. Many map tables declare foreign keys with ON DELETE CASCADE into fldMaster,
 * sectionmaster, fielddatamaster and similar parents, and SQLite enforces these only on a
 * connection where foreign key support has been switched on.
 */
package com.dorridex.generali.database;

import android.content.Context;

/**
 * Holds only static members, so every name and statement is reachable as DbSchema.x without an
 * instance.
 */
public class DbSchema {
	
	/**
	 * Schema version number; because the field is not final, it is not a compile-time constant, so
	 * callers read its current value at runtime rather than having the number inlined when they
	 * compile.
	 */
	public static int databaseVersion = 1;
	
	public static String caseHistoryTable = "caseHistory";
	public static String caseHistoryTabReference = "tabReference";
	public static String caseHistorySectionId = "sectionId";
	public static String caseHistoryLastUpdatedOn = "lastUpdatedOn";
	/**
	 * tabReference is a text primary key, so each tab reference can hold only one history row and
	 * a second plain insert with the same reference fails. The declared type long contains none of
	 * the substrings SQLite maps to integer, text, real or blob affinity, so the column gets
	 * numeric affinity and a value like 1700 is stored as an integer.
	 */
	private static String caseHistoryCreateSql = "Create Table " + caseHistoryTable + " ( " + caseHistoryTabReference + " text primary key ," + caseHistorySectionId + " integer ," + caseHistoryLastUpdatedOn + " long);"; 
	
	public static String caseResponseTable = "caseResponse";
	public static String caseResponseId = "id";
	public static String caseResponseSurveyId = "surveyId";
	public static String caseResponseFieldId = "fldId";
	public static String caseResponseFieldValue = "fldValue";
	public static String caseResponseWebReference = "webReference";
	public static String caseResponseTabReference = "tabReference";
	public static String caseResponseLastUpdatedBy = "lastUpdatedBy";
	public static String caseResponseLastUpdatedOn = "lastUpdatedOn";
	public static String caseResponseInvestigatedDate = "investigatedDate";
	public static String caseResponseInvestigatedPlace = "investigatedPlace";
    public static String caseResponseStatus = "status";
    public static String caseResponseTatStatus = "tatStatus";
    public static String caseResponseIsRejected = "isRejected";
    public static String caseResponseRejectedVersionNo = "rejectedVersionNo";
    public static String caseResponseIsMediaDownloadedForRejected = "isMediaDownloadedForRejected";
	public static String caseResponseInvCode = "invCode";
    public static String caseResponseUploadStatus = "uploadStatus";
    /**
     * Column order in this statement differs from the order of the constants above: fldId,
     * fldValue, then surveyId. Cursor code must therefore look columns up by name, not by
     * position. AUTOINCREMENT keeps a deleted id from being handed out again. No column is unique,
     * so one tab reference can have many response rows, one per field.
     */
    private static String caseResponseCreateSql = " Create table "  + caseResponseTable + " ( " + caseResponseId + " integer primary key autoincrement," +  caseResponseFieldId 
            + " integer , " + caseResponseFieldValue + " text ," + caseResponseSurveyId + " integer , " + caseResponseWebReference + " text ,"  + caseResponseTabReference + " text ," + caseResponseLastUpdatedBy + " text ,"
            + caseResponseLastUpdatedOn + " text , " + caseResponseInvestigatedDate + " text , " + caseResponseInvestigatedPlace + " text , " + caseResponseStatus + " integer , " + caseResponseTatStatus
            + " integer, "+ caseResponseIsRejected + " integer, " + caseResponseRejectedVersionNo + " text," + caseResponseInvCode + " text ," + caseResponseUploadStatus + " integer ," + caseResponseIsMediaDownloadedForRejected + " integer );";
	
	public static String fieldMasterTable = "fldMaster";
	/**
	 * The id column is spelled master_fldId, unlike caseResponse's fldId, so a join of the two
	 * tables returns two distinctly named id columns.
	 */
	public static String fieldMasterFldId = "master_fldId";
	public static String fieldMasterLabel = "fldLabel";
	public static String fieldMasterType = "fldType";
	public static String fieldMasterIsMandatory = "fldIsMandatory";
	public static String fieldMasterValidationMsg = "fldValidationMsg";
	public static String fieldMasterIsActive = "fldIsActive";
	public static String fieldMasterHasRemarks = "fldHasRemarks";
	public static String fieldMasterFormId = "fldFormID";
	public static String fieldMasterHint = "fldHint";
	public static String fieldMasterLastUpdatedBy = "fldLastUpdatedBy";
	public static String fieldMasterLastUpdatedOn = "fldLastUpdatedOn";
	public static String fieldMasterIsDependent = "fldIsDependent";
	/**
	 * Spelled isHeader, the same as sectionMasterIsHeader, so a query that joins fldMaster with
	 * sectionmaster and selects both gets two columns with one name.
	 */
	public static String fieldMasterIsHeader = "isHeader";
	public static String fieldMasterSortOrder = "sortOrder";
    public static String fieldMasterShowHeader = "showHeader";
    public static String fieldMasterIsReadOnly = "isReadOnly";
	public static String fieldMasterFieldIdentificationId = "fieldIdentificationID";
	/**
	 * master_fldId is an integer primary key, so it becomes the table's rowid and must be unique.
	 * The boolean columns get numeric affinity, so true and false are kept as 1 and 0. isHeader
	 * and showHeader are declared text, so their values are kept as strings. fldIsDependent is an
	 * integer rather than a boolean.
	 */
	private static String fieldMasterCreateSql = "Create Table " + fieldMasterTable + " ( " + fieldMasterFldId + " integer primary key , " + fieldMasterLabel + " text , " + fieldMasterType + " text , " + fieldMasterIsMandatory + " boolean , " + fieldMasterValidationMsg + " text ," + fieldMasterIsActive + " boolean ," + fieldMasterFormId + " integer ," + fieldMasterHint + " text ,"+ fieldMasterIsDependent + " integer ," +fieldMasterHasRemarks + " boolean ,"+  fieldMasterLastUpdatedBy + " text ," + fieldMasterLastUpdatedOn + " text ," + fieldMasterIsHeader + " text ," + fieldMasterSortOrder + " integer ," + fieldMasterShowHeader + " text ," + fieldMasterIsReadOnly + " boolean ," + fieldMasterFieldIdentificationId + " text );" ;
	
	public static String masterFieldDataAttributeTable = "masterfielddataattribute";
	public static String masterFieldDataAttributeFieldId = "fieldid";
	public static String masterFieldDataAttributeHeaderName = "headername";
	public static String masterFieldDataAttributeTimeout = "timeout";
	public static String masterFieldDataAttributeComments = "comments";
	public static String masterFieldDataAttributeLastUpdatedBy = "lastupdatedby";
	public static String masterFieldDataAttributeLastUpdatedDate = "lastupdateddate";
	/**
	 * No column is a primary key or unique, so the same fieldid can appear on several rows, and
	 * rows can only be told apart by the implicit rowid.
	 */
	private static String masterFieldDataAttributeCreateSql = "CREATE TABLE " + masterFieldDataAttributeTable + " ( " + masterFieldDataAttributeFieldId + " integer , " + masterFieldDataAttributeHeaderName + " text , " + masterFieldDataAttributeTimeout + " integer , " + masterFieldDataAttributeComments + " text , " + masterFieldDataAttributeLastUpdatedBy + " text , " + masterFieldDataAttributeLastUpdatedDate + " text );";
	
	public static String sectionMasterTable = "sectionmaster";
	public static String sectionMasterId = "secId";
	public static String sectionMasterFormId = "secFormid";
	public static String sectionMasterType = "secType";
	public static String sectionMasterIsSub = "secissub";
	public static String sectionMasterDecl = "secdecl";
	public static String sectionMasterHead =  "sechead";
	public static String sectionMasterSort = "secsort";
	public static String sectionMasterLastUpdatedBy = "secLastUpdatedBy";
	public static String sectionMasterLastUpdatedOn = "secLastUpdatedOn";
	public static String sectionMasterIsHeader = "isHeader";
	/**
	 * secId is an integer primary key and is the target of the section foreign keys below.
	 * secissub is kept as an integer and isHeader as text, which matches the text isHeader in
	 * fldMaster.
	 */
	private static String sectionMasterCreateSql = "Create Table " + sectionMasterTable + " ( " + sectionMasterId + " integer primary key , " + sectionMasterFormId + " integer , " + sectionMasterType + " text , " + sectionMasterHead + " text , " + sectionMasterIsSub + " integer , " + sectionMasterDecl + " text , " + sectionMasterSort + " integer , " + sectionMasterLastUpdatedBy + " text ," + sectionMasterLastUpdatedOn + " text ," + sectionMasterIsHeader + " text" + ");" ;
	
	public static String fieldSectionMapTable = "fieldsectionmap";
	public static String fieldSectionMapId = "id";
	public static String fieldSectionMapSort = "fieldsecsort";
	public static String fieldSectionMapSectionId = "fieldsec_secid";
	public static String fieldSectionMapFieldId = "fieldsec_fieldid";
	/**
	 * Links sections to fields with a sort position. Both foreign keys cascade: with foreign keys
	 * enabled, deleting section 5 removes every row whose fieldsec_secid is 5, and deleting field
	 * 12 removes every row whose fieldsec_fieldid is 12.
	 */
	private static String fieldSectionMapCreateSql = "Create Table " + fieldSectionMapTable + " ( " + fieldSectionMapId + " integer primary key  , " + fieldSectionMapSectionId + " integer , " + fieldSectionMapFieldId + " integer , " + fieldSectionMapSort + " integer , " + " FOREIGN KEY(" + fieldSectionMapSectionId + ") REFERENCES " +  sectionMasterTable + " (" +  sectionMasterId+") ON DELETE CASCADE "  +
            ", FOREIGN KEY(" + fieldSectionMapFieldId  + ") REFERENCES " +  fieldMasterTable + " (" +  fieldMasterFldId + ") ON DELETE CASCADE "  + ");" ;
	
	public static String secSubSecMapTable = "secsubsecmap";
	public static String secSubSecMapId = "id";
	public static String secSubSecMapParentSecId = "parentsecid";
	public static String secSubSecMapSubSecId = "subsecid";
	public static String secSubSecMapSortId = "sortid";
	/**
	 * Both ends point at sectionmaster. Deleting one section therefore removes its links both as a
	 * parent and as a sub-section. parentsecid and subsecid are the only things that tell the
	 * direction apart.
	 */
	private static String secSubSecMapCreateSql = "Create Table " + secSubSecMapTable + " ( " + secSubSecMapId + " integer primary key  , " + secSubSecMapSubSecId + " integer , " + secSubSecMapParentSecId + " integer , " + secSubSecMapSortId + " integer , " + " FOREIGN KEY(" + secSubSecMapSubSecId + ") REFERENCES " +  sectionMasterTable + " (" +  sectionMasterId+") ON DELETE CASCADE "  +
            ", FOREIGN KEY(" + secSubSecMapParentSecId  + ") REFERENCES " +  sectionMasterTable + " (" +  sectionMasterId + ") ON DELETE CASCADE "  + ");" ;
	
	public static String fieldDataMasterTable = "fielddatamaster";
	public static String fieldDataMasterId = "id";
	public static String fieldDataMasterFieldId = "fieldata_fieldid";
	public static String fieldDataMasterOptionValues = "fieldata_optionvalues";
	public static String fieldDataMasterCodes = "fielddata_codes";
	public static String fieldDataMasterSortOrder = "fielddata_sortOrder";
	/**
	 * Each row is one selectable option of a field, with its display value, code and sort order.
	 * Deleting a fldMaster row cascades to its options. cascadingfieldmap, cascadingfield_valuemap
	 * and vehicle_master in turn reference this table, so an option deletion can cascade further.
	 */
	private static String fieldDataMasterCreateSql = "Create Table " + fieldDataMasterTable + " ( " + fieldDataMasterId + " integer primary key , " + fieldDataMasterFieldId + " integer , " + fieldDataMasterOptionValues + " text , " + fieldDataMasterCodes + " text , " + fieldDataMasterSortOrder + " integer," +
            " FOREIGN KEY(" + fieldDataMasterFieldId  + ")" + " REFERENCES " + fieldMasterTable + " (" + fieldMasterFldId + ")" + " ON DELETE CASCADE " +  ");" ;
	
	public static String headerFieldSectionMapTable = "headerfieldsectionmap";
	public static String headerFieldSectionMapId = "id";
	public static String headerFieldSectionMapSort = "header_fieldsecsort";
	public static String headerFieldSectionMapSectionId = "header_fieldsec_secid";
	public static String headerFieldSectionMapFieldId = "header_fieldsec_fieldid";
	/**
	 * Same shape as fieldsectionmap, with header_ prefixed column names. A join of the two map
	 * tables therefore has no clashing column names apart from id.
	 */
	private static String headerFieldSectionMapCreateSql = "Create Table " + headerFieldSectionMapTable + " ( " + headerFieldSectionMapId + " integer primary key  , " + headerFieldSectionMapSectionId + " integer , " + headerFieldSectionMapFieldId + " integer , " + headerFieldSectionMapSort + " integer , " + " FOREIGN KEY(" + headerFieldSectionMapSectionId + ") REFERENCES " +  sectionMasterTable + " (" +  sectionMasterId+") ON DELETE CASCADE "  +
			", FOREIGN KEY(" + headerFieldSectionMapFieldId  + ") REFERENCES " +  fieldMasterTable + " (" +  fieldMasterFldId + ") ON DELETE CASCADE "  + ");" ;

	public static String responseMasterTable = "responsemaster";
	public static String responseMasterId = "id";
	public static String responseMasterFormId = "formid";
	public static String responseMasterProposerId = "proposerid";
	public static String responseMasterFieldId = "fieldid";
	public static String responseMasterResponse = "response";
	public static String responseMasterRemarks = "remarks";
	public static String responseMasterListId = "listId";
    public static String responseMasterIsMarked = "isMarked";
    public static String responseMasterStatus = "status";
	/**
	 * The id uses AUTOINCREMENT. No combination of formid, proposerid and fieldid is unique, so
	 * saving an answer again adds a new row unless the caller updates or deletes the old one.
	 * proposerid is text here.
	 */
	private static String responseMasterCreateSql = "Create Table " + responseMasterTable + " ( " + responseMasterId + " INTEGER PRIMARY KEY AUTOINCREMENT, " + responseMasterFormId + " integer , " + responseMasterProposerId + " text , " + responseMasterFieldId + " integer , " + responseMasterResponse + " text ," + responseMasterRemarks + " text ," + responseMasterListId + " integer ," +  responseMasterStatus + " integer ," + responseMasterIsMarked + " integer );" ;
	
public static String tableFieldMasterTable = "tablefieldmaster";
public static String tableFieldMasterId = "id";
public static String tableFieldMasterFieldId = "fieldid";
public static String tableFieldMasterFormId = "formid";
public static String tableFieldMasterRowHeaders = "no_of_rowheaders";
public static String tableFieldMasterColumnHeaders = "no_of_columnheaders";
public static String tableFieldMasterIsRowHeader = "isRowheader";
public static String tableFieldMasterIsColumnHeader = "isColumnheader";
public static String tableFieldMasterFixedRows = "noOfFxiedRows";
public static String tableFieldMasterFixedColumns = "noOfFxiedColumns";
/**
 * id is a plain integer with no primary key, and no column is unique. The counts of header and
 * fixed rows and columns describe the grid shape a table-type field is drawn with.
 */
private static String tableFieldMasterCreateSql = "Create Table " + tableFieldMasterTable + " ( " + tableFieldMasterId + " integer , " + tableFieldMasterFieldId + " integer , " + tableFieldMasterFormId + " integer , " + tableFieldMasterRowHeaders + " integer , " + tableFieldMasterColumnHeaders + " integer ," + tableFieldMasterIsRowHeader + " boolean , " + tableFieldMasterIsColumnHeader + " boolean , " + tableFieldMasterFixedRows + " integer , " + tableFieldMasterFixedColumns + " integer );" ;

public static String tableFieldAttributeTable = "tableFieldAttribute";
public static String tableFieldAttributeId = "id";
public static String tableFieldAttributeFormId = "formid";
public static String tableFieldAttributeTableFieldId = "tablefieldid";
public static String tableFieldAttributeHeaderName = "headerName";
public static String tableFieldAttributeFieldType = "fieldType";
public static String tableFieldAttributeRowIndex = "rowIndex";
public static String tableFieldAttributeColumnIndex = "columnIndex";
public static String tableFieldAttributeColumnFieldId = "columnFieldId";
/**
 * One row per header or cell definition, placed by rowIndex and columnIndex. tablefieldid ties the
 * row to a tablefieldmaster id with ON DELETE CASCADE.
 */
private static String tableFieldAttributeCreateSql = "Create Table " + tableFieldAttributeTable + " ( " + tableFieldAttributeId + " integer primary key  , " + tableFieldAttributeFormId + " integer , " + tableFieldAttributeHeaderName + " text , " + tableFieldAttributeColumnFieldId + " integer , " + tableFieldAttributeFieldType + " text , " + tableFieldAttributeRowIndex + " integer , " + tableFieldAttributeColumnIndex + " integer , " + tableFieldAttributeTableFieldId + " integer , " + " FOREIGN KEY(" + tableFieldAttributeTableFieldId + ") REFERENCES " +  tableFieldMasterTable + " (" +  tableFieldMasterId+") ON DELETE CASCADE );" ;

public static String tableResponseMasterTable = "tableresponsemaster";
public static String tableResponseMasterId = "id";
public static String tableResponseMasterFormId = "formid";
public static String tableResponseMasterTableFieldAttributeId = "tableFieldAttributeid";
public static String tableResponseMasterProposerId = "proposerid";
public static String tableResponseMasterFieldId = "fieldid";
public static String tableResponseMasterResponse = "response";
public static String tableResponseMasterRemarks = "remarks";
public static String tableResponseMasterRowIndex = "rowIndex";
public static String tableResponseMasterColumnIndex = "columnIndex";
public static String tableResponseMasterStatus = "status";

/**
 * proposerid is declared integer here, but responsemaster declares it text. With integer affinity,
 * a value like '12' is stored as the number 12, and a text '12' from responsemaster does not
 * compare equal to it without a cast. status is text here, unlike the integer status in
 * responsemaster.
 */
private static String tableResponseMasterCreateSql = "Create Table " + tableResponseMasterTable + " ( " + tableResponseMasterId + " INTEGER PRIMARY KEY AUTOINCREMENT, " + tableResponseMasterFormId + " integer , " + tableResponseMasterProposerId + " integer , " + tableResponseMasterFieldId + " integer , " + tableResponseMasterResponse + " text ," + tableResponseMasterRemarks + " text ," + tableResponseMasterStatus + " text ," +  tableResponseMasterTableFieldAttributeId + " integer ," +  tableResponseMasterRowIndex + " integer , " + tableResponseMasterColumnIndex + " integer " + " );";
/**
 * This statement is followed by no blank line, unlike the others; the dependency table starts
 * here.
 */
public static String tableFieldDependencyTable = "tableFieldDependency";
public static String tableFieldDependencyId = "fielddependencyid";
public static String tableFieldDependencyFieldId = "fielddependencyfieldid";
public static String tableFieldDependencyDependentFieldId = "fielddependencydependentfieldid";
public static String tableFieldDependencyValuesId = "fielddependencyvaluesid";
/**
 * Records that one field depends on another through a value id. These columns have no foreign
 * keys, so deleting a field or option leaves these rows in place.
 */
private static String tableFieldDependencyCreateSql = " Create Table " + tableFieldDependencyTable + " ( " + tableFieldDependencyId + " integer primary key , " + tableFieldDependencyFieldId + " integer ," + tableFieldDependencyDependentFieldId + " integer ," + tableFieldDependencyValuesId + " integer " + ");" ;

public static String surveyTable = "survey";
public static String surveyId = "id";
public static String surveyName = "name";
public static String surveyCode = "code";
public static String surveyLastUpdatedBy = "lastUpdatedBy";
public static String surveyLastUpdatedOn = "lastUpdatedOn";
public static String surveyLastPublishedOn = "lastPublishedOn";
public static String surveyIsSelected = "isSelected";
/**
 * lastUpdatedOn and lastPublishedOn use the declared type long, which gives numeric affinity, so
 * epoch milliseconds are stored as integers. isSelected is kept as 0 or 1.
 */
private static String surveyCreateSql = "Create table " + surveyTable + "( " + surveyId + " integer primary key ," + surveyName + " text ," + surveyLastUpdatedBy + " text ," + surveyLastUpdatedOn + " long ," + surveyLastPublishedOn + " long," + surveyCode + " integer , " + surveyIsSelected + " boolean " + ");";

public static String investigatorTable = "investigatorAtr";
public static String investigatorId = "invID";
public static String investigatorMaxCase = "invMaxCase";
public static String investigatorTurnAroundTime = "invTurnAroundTime";
public static String investigatorFromDate = "invFromDate";
public static String investigatorToDate = "invToDate";
public static String investigatorCode = "invCode";
public static String investigatorName = "invName";
public static String investigatorContact = "invContact";
public static String investigatorIsActive = "invIsActive";
/**
 * The declared type int contains INT, so invMaxCase gets integer affinity. invContact, declared
 * long, gets numeric affinity, which stores an all-digit contact as a number and drops any leading
 * zero: 0123 becomes 123.
 */
private static String investigatorCreateSql = "Create Table " + investigatorTable + " ( " + investigatorId + " integer primary key autoincrement , " + investigatorTurnAroundTime + " text, " + investigatorFromDate + " long ," + investigatorToDate + " long ," + investigatorMaxCase + " int , " + investigatorCode + " text ," + investigatorName + " text ," + investigatorContact + " long ," + investigatorIsActive + " integer " + ");";

public static String fieldImageNameMapTable = "fieldimagenamemap";
public static String fieldImageNameMapId = "fieldIImgId";
public static String fieldImageNameMapProposerId = "proposerId";
public static String fieldImageNameMapFieldId = "fieldId";
public static String fieldImageNameMapImagePath = "imagePath";
public static String fieldImageNameMapMarkedImagePath = "markedImagePath";
public static String fieldImageNameMapLatitude = "latitude";
public static String fieldImageNameMapLongitude = "longitude";
public static String fieldImageNameMapTempMarkedImagePath = "tempMarkedImagePath";
public static String fieldImageNameMapImageCount = "imageCount";
public static String fieldImageNameMapMediaExistsLocal = "mediaIsExistInLocal";
/**
 * Each row maps one image of a field for a proposer to its original, marked and temporary marked
 * file paths. Latitude and longitude are kept as reals. mediaIsExistInLocal is a boolean kept as 0
 * or 1.
 */
private static String fieldImageNameMapCreateSql = " Create Table " + fieldImageNameMapTable + " ( " + fieldImageNameMapId + " integer primary key autoincrement , " + fieldImageNameMapProposerId + " text ," + fieldImageNameMapFieldId + " integer ," + fieldImageNameMapImagePath + " text ," + fieldImageNameMapMarkedImagePath + " text ," + fieldImageNameMapTempMarkedImagePath + " text ," + fieldImageNameMapLatitude + " real ," + fieldImageNameMapLongitude + " real," + fieldImageNameMapImageCount + " integer," + fieldImageNameMapMediaExistsLocal + " boolean " + ");";

public static String pdfAttributeTable = "pdfattribute";
public static String pdfAttributeId = "id";
public static String pdfAttributeWebReference = "webreference";
public static String pdfAttributeTabReference = "tabreference";
public static String pdfAttributeIdentificationId = "identificationID";
public static String pdfAttributeSurveyId = "surveyID";
public static String pdfAttributeDateOfInspection = "dateOfInspection";
public static String pdfAttributePlaceOfInspection = "placeOfInspection";
/**
 * One row per generated PDF context, keyed by an autoincrement id and carrying both web and tab
 * references. Inspection date and place are kept as text.
 */
private static String pdfAttributeCreateSql = " Create Table "+pdfAttributeTable +"( "+ pdfAttributeId + " integer primary key autoincrement ," + pdfAttributeWebReference + " text ," + pdfAttributeTabReference + " text ," + pdfAttributeIdentificationId + " integer ," + pdfAttributeSurveyId + " integer ," + pdfAttributeDateOfInspection + " text , " + pdfAttributePlaceOfInspection + " text " + ");";

public static String cascadingFieldMapTable = "cascadingfieldmap";
public static String cascadingFieldMapId = "cascadingfieldmapid";
public static String cascadingFieldMapSort = "cascadingfieldsort";
public static String cascadingFieldMapCascadedFieldId = "cascadedfieldid";
public static String cascadingFieldMapParentFieldId = "parentfieldid";
public static String cascadingFieldMapParentValueId = "parentfield_valueid";
/**
 * Maps a cascaded field to the parent field and parent option that drive it, with a sort order.
 * All three foreign keys cascade. Deleting parent option 40 from fielddatamaster removes map rows
 * whose parentfield_valueid is 40. That deletion then cascades again to cascadingfield_valuemap
 * rows that reference those map ids.
 */
private static String  cascadingFieldMapCreateSql = "Create Table " + cascadingFieldMapTable + " ( " + cascadingFieldMapId + " integer primary key  , " + cascadingFieldMapCascadedFieldId + " integer , " + cascadingFieldMapParentFieldId + " integer , " + cascadingFieldMapParentValueId + " integer , " + cascadingFieldMapSort + " integer , " + " FOREIGN KEY(" + cascadingFieldMapCascadedFieldId + ") REFERENCES " +  fieldMasterTable + " (" + fieldMasterFldId + ") ON DELETE CASCADE " +
        ", FOREIGN KEY(" + cascadingFieldMapParentFieldId  + ") REFERENCES " +  fieldMasterTable + " (" + fieldMasterFldId + ") ON DELETE CASCADE "  +
    ", FOREIGN KEY(" + cascadingFieldMapParentValueId  + ") REFERENCES " +  fieldDataMasterTable + " (" +  fieldDataMasterId + ") ON DELETE CASCADE "  + ");" ;

public static String  cascadingFieldValueMapTable = "cascadingfield_valuemap";
public static String cascadingFieldValueMapId = "cascadingfield_valuemapid";
public static String  cascadingFieldValueMapCascadedMapId = "cascadedfieldmapid";
public static String cascadingFieldValueMapCascadedValueId = "cascadedfield_valueid";
/**
 * Lists the option values the cascaded field offers for one map row. Deleting either the map row
 * or the referenced option removes the value row when foreign keys are enabled.
 */
private static String cascadingFieldValueMapCreateSql = "Create Table " + cascadingFieldValueMapTable + " ( " + cascadingFieldValueMapId + " integer primary key autoincrement, " + cascadingFieldValueMapCascadedMapId + " integer , " + cascadingFieldValueMapCascadedValueId + " integer , " + " FOREIGN KEY(" + cascadingFieldValueMapCascadedMapId + ") REFERENCES " +  cascadingFieldMapTable + " (" + cascadingFieldMapId + ") ON DELETE CASCADE " +
        ", FOREIGN KEY(" + cascadingFieldValueMapCascadedValueId  + ") REFERENCES " +  fieldDataMasterTable + " (" +  fieldDataMasterId + ") ON DELETE CASCADE "  + ");" ;

	public static String vehicleMasterTable = "vehicle_master";
	public static String vehicleMasterMakeModelId = "makemaodelID";
	public static String vehicleMasterItemId = "itemID";
	public static String vehicleMasterValidFlag = "valid_flag";
	public static String vehicleMasterShortDesc = "short_desc";
	public static String vehicleMasterLongDesc = "long_desc";
	public static String vehicleMasterMakeModelDesc = "mm_desc";
	public static String vehicleMasterSeats = "no_of_seats";
	public static String vehicleMasterGroup = "vehgrp";
	public static String vehicleMasterCapacity = "z_capacity";
	public static String vehicleMasterBody = "zvhbod";
	public static String vehicleMasterSubmodel = "vhsubm";
	public static String vehicleMasterMakeModel = "z_make_model";
	public static String vehicleMasterModifiedDateTime = "mod_dat_time";
	public static String vehicleMasterRiskType = "risk_type";
	public static String vehicleMasterActionTaken = "action_taken";
	/**
	 * makemaodelID is spelled as shown, and queries must use it exactly. itemID is text and is
	 * declared as a foreign key on fielddata_codes rather than on the option id. Deleting an
	 * option row therefore cascades to vehicles whose itemID equals that option's code.
	 */
	private static String vehicleMasterCreateSql = "Create Table " + vehicleMasterTable + " ( " + vehicleMasterMakeModelId + " integer primary key autoincrement , " + vehicleMasterItemId + " text , " + vehicleMasterValidFlag + " integer , " + vehicleMasterShortDesc + " text , " + vehicleMasterLongDesc + " text , " + vehicleMasterMakeModelDesc + " text , " + vehicleMasterSeats + " integer ," + vehicleMasterGroup + " text , " + vehicleMasterCapacity + " integer ," + vehicleMasterBody + " text , " + vehicleMasterSubmodel + " text , " + vehicleMasterMakeModel + " text , " + vehicleMasterModifiedDateTime + " text , " + vehicleMasterRiskType + " text , " + vehicleMasterActionTaken + " integer ," + " FOREIGN KEY(" + vehicleMasterItemId+") REFERENCES " +  fieldDataMasterTable+" (" + fieldDataMasterCodes+") ON DELETE CASCADE );" ;


	/**
	 * File name SQLite uses for this database inside the app's database directory when it is
	 * opened by this name.
	 */
	public static String
			databaseName = "fieldsurvey.db";
	
	/**
	 * The constructor does nothing with the context. Every member is static, so code can use the
	 * schema without creating an instance.
	 */
	public DbSchema(Context context) {
	}

}
