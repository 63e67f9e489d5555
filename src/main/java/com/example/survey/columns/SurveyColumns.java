/*
 * Holds public static string constants naming tables and columns, grouped under header comments. A
 * group opens with a table-name constant when one exists and lists that table's column names after
 * it. Many values repeat across groups ("id", "fieldid", "lastUpdatedOn", "invCode", "isHeader"),
 * so such constants are interchangeable wherever only the string matters. Java string comparison
 * is case-sensitive, so values that differ only in case, such as "tabReference" and
 * "tabreference", count as different keys in a map.
 */
package com.example.survey.columns;

public class SurveyColumns {
    /**
     * Columns of the field definition, mostly prefixed "fld"; fieldIsHeader holds the same
     * "isHeader" string as sectionIsHeader.
     */
    public static String fieldLabel = "fldLabel";
    public static String fieldType = "fldType";
    public static String fieldIsMandatory = "fldIsMandatory";
    public static String fieldValidationMsg = "fldValidationMsg";
    public static String fieldIsActive = "fldIsActive";
    public static String fieldHasRemarks = "fldHasRemarks";
    public static String fieldFormId = "fldFormID";
    public static String fieldHint = "fldHint";
    public static String fieldLastUpdatedBy = "fldLastUpdatedBy";
    public static String fieldLastUpdatedOn = "fldLastUpdatedOn";
    public static String fieldIsDependent = "fldIsDependent";
    public static String fieldIsHeader = "isHeader";
    public static String fieldSortOrder = "sortOrder";
    public static String fieldShowHeader = "showHeader";
    public static String fieldIsReadOnly = "isReadOnly";
    /**
     * Its value differs from pdfIdentificationId's "identificationID" only by the "field" prefix,
     * so the two must not be swapped in queries.
     */
    public static String fieldIdentificationId = "fieldIdentificationID";

    // Master Field Data Attribute
    public static String masterFieldDataAttribute = "masterfielddataattribute";
    /**
     * Holds "fieldid", the same value as responseFieldId, tableFieldMasterFieldId and
     * tableResponseFieldId, so a where clause built from any of them produces identical text.
     */
    public static String attributeFieldId = "fieldid";
    public static String headerName = "headername";
    public static String timeout = "timeout";
    public static String comments = "comments";
    public static String recordLastUpdatedBy = "lastupdatedby";
    public static String recordLastUpdatedDate = "lastupdateddate";

    // SectionMaster
    public static String sectionMasterTable = "sectionmaster";
    public static String sectionId = "secId";
    public static String sectionFormId = "secFormid";
    /**
     * This table name sits among the section columns but has no column constants of its own in
     * this class.
     */
    public static String caseHistoryTable = "caseHistory";

    /**
     * These mirror the field-section map columns further down with a "header_" prefix; the table
     * they belong to is named by headerFieldSectionMapTable.
     */
    public static String headerFieldSecId = "id";
    public static String headerFieldSecSort = "header_fieldsecsort";
    public static String headerFieldSecSecId = "header_fieldsec_secid";
    public static String headerFieldSecFieldId = "header_fieldsec_fieldid";

    // Response Master
    public static String responseMasterTable = "responsemaster";
    public static String responseMasterId = "id";
    public static String responseFormId = "formid";
    public static String responseProposerId = "proposerid";
    public static String responseFieldId = "fieldid";
    public static String responseValue = "response";
    public static String responseRemarks = "remarks";
    public static String responseListId = "listId";
    public static String responseIsMarked = "isMarked";
    public static String responseLatitude = "latitude";
    public static String responseLongitude = "longitude";
    public static String responseStatus = "status";

    // Table Field Master
    public static String tableFieldMasterTable = "tablefieldmaster";
    public static String tableFieldMasterId = "id";
    public static String tableFieldMasterFieldId = "fieldid";
    public static String tableFieldMasterFormId = "formid";
    public static String noOfRowHeaders = "no_of_rowheaders";
    public static String noOfColumnHeaders = "no_of_columnheaders";
    public static String isRowHeader = "isRowheader";
    public static String isColumnHeader = "isColumnheader";
    /**
     * The stored string is spelled differently from the constant's name; any SQL or key that must
     * match it has to use the string exactly as written here, as does noOfFixedColumns.
     */
    public static String noOfFixedRows = "noOfFxiedRows";
    public static String noOfFixedColumns = "noOfFxiedColumns";

    // Section Master
    public static String sectionType = "secType";
    public static String sectionIsSub = "secissub";
    public static String sectionDecl = "secdecl";
    public static String sectionHead = "sechead";
    public static String sectionSort = "secsort";
    public static String sectionLastUpdatedBy = "secLastUpdatedBy";
    public static String sectionLastUpdatedOn = "secLastUpdatedOn";
    public static String sectionAgeGroup = "secagegroup";
    /**
     * Same value as fieldIsHeader; the two constants cannot be told apart by their value.
     */
    public static String sectionIsHeader = "isHeader";

    // Field Section Map
    public static String fieldSectionMapTable = "fieldsectionmap";
    public static String fieldSectionMapId = "id";
    public static String fieldSectionSort = "fieldsecsort";
    public static String fieldSectionSecId = "fieldsec_secid";
    public static String fieldSectionFieldId = "fieldsec_fieldid";

    // Section Sub Section Map
    public static String sectionSubSectionMapTable = "secsubsecmap";
    public static String sectionSubSectionMapId = "id";
    public static String parentSectionId = "parentsecid";
    public static String subSectionId = "subsecid";
    public static String subSectionSortId = "sortid";

    // Field Data Master
    public static String fieldDataMasterTable = "fielddatamaster";
    public static String fieldDataMasterId = "id";
    public static String fieldDataFieldId = "fieldata_fieldid";
    public static String fieldDataOptionValues = "fieldata_optionvalues";
    public static String fieldDataCodes = "fielddata_codes";
    public static String fieldDataSortOrder = "fielddata_sortOrder";

    public static String headerFieldSectionMapTable = "headerfieldsectionmap";

    public static String tabReference = "tabReference";

    /**
     * A generic set of master columns with no table constant in this group; masterLastUpdatedOn
     * has the same value as lastUpdatedOn and caseLastUpdatedOn.
     */
    public static String masterId = "id";
    public static String masterCode = "code";
    public static String masterName = "name";
    public static String masterLastUpdatedBy = "lastUpdatedBy";
    public static String masterLastUpdatedOn = "lastUpdatedOn";
    public static String masterLastPublishedOn = "lastPublishedOn";

    // Investigator Attribute

    public static String investigatorAttr = "investigatorAtr";
    public static String investigatorId = "invID";
    public static String investigatorMaxCase = "invMaxCase";
    public static String investigatorTurnAroundTime = "invTurnAroundTime";
    public static String investigatorFromDate = "invFromDate";
    public static String investigatorToDate = "invToDate";
    public static String investigatorCode = "invCode";
    public static String investigatorName = "invName";
    public static String investigatorContact = "invContact";
    public static String investigatorIsActive = "invIsActive";

    /*
     * Field Image Name Map
     */
    public static String fieldImageNameMapTable = "fieldimagenamemap";
    /**
     * The value "fieldIImgId" is kept exactly as written; code that reads this column must use the
     * constant rather than retype the string.
     */
    public static String fieldImageId = "fieldIImgId";
    public static String imageProposerId = "proposerId";
    public static String imageFieldId = "fieldId";
    public static String imagePath = "imagePath";
    public static String markedImagePath = "markedImagePath";
    /**
     * These latitude and longitude values equal the response ones, so one column-name lookup
     * serves both tables.
     */
    public static String imageLatitude = "latitude";
    public static String imageLongitude = "longitude";

    public static String tempMarkedImagePath = "tempMarkedImagePath";
    public static String imageCount = "imageCount";

    /*
     * Table Field Attribute
     */
    public static String tableFieldAttribute = "tableFieldAttribute";
    public static String tableFieldAttributeId = "id";
    public static String tableFieldAttributeFormId = "formid";
    public static String tableFieldAttributeFieldId = "tablefieldid";
    public static String tableHeaderName = "headerName";
    public static String tableFieldType = "fieldType";
    public static String tableRowIndex = "rowIndex";
    public static String tableColumnIndex = "columnIndex";
    public static String tableColumnFieldId = "columnFieldId";

    /*
     * Table Field Response
     */
    public static String tableResponseMasterTable = "tableresponsemaster";
    public static String tableResponseId = "id";
    public static String tableResponseFormId = "formid";
    public static String tableResponseFieldAttrId = "tableFieldAttributeid";
    public static String tableResponseProposerId = "proposerid";
    public static String tableResponseFieldId = "fieldid";
    public static String tableResponseValue = "response";
    public static String tableResponseRemarks = "remarks";
    public static String tableResponseRowIndex = "rowIndex";
    public static String tableResponseColumnIndex = "columnIndex";
    public static String tableResponseStatus = "status";

    public static String tableFieldDependency = "tableFieldDependency";
    public static String fieldDependencyId = "fielddependencyid";
    public static String fieldDependencyFieldId = "fielddependencyfieldid";
    public static String fieldDependencyDependentFieldId = "fielddependencydependentfieldid";
    public static String fieldDependencyValuesId = "fielddependencyvaluesid";

    public static String surveyTable = "survey";
    public static String sectionIdentifier = "sectionId";

    /**
     * Vehicle columns; the make-model id value "makemaodelID" is spelled differently from its
     * constant name and must be matched exactly as written.
     */
    public static String vehicleMasterTable = "vehicle_master";
    public static String vehicleMakeModelId = "makemaodelID";
    public static String vehicleItemId = "itemID";
    public static String vehicleValidFlag = "valid_flag";
    public static String vehicleShortDesc = "short_desc";
    public static String vehicleLongDesc = "long_desc";
    public static String vehicleMakeModelDesc = "mm_desc";
    public static String vehicleNoOfSeats = "no_of_seats";
    public static String vehicleGroup = "vehgrp";
    public static String vehicleCapacity = "z_capacity";
    public static String vehicleBody = "zvhbod";
    public static String vehicleSubModel = "vhsubm";
    public static String vehicleMakeModel = "z_make_model";
    public static String vehicleModifiedDateTime = "mod_dat_time";
    public static String vehicleRiskType = "risk_type";

    /*
     * Response
     */
    public static String mediaExistsLocally = "mediaIsExistInLocal";

    /*
     * PDF
     */
    public static String pdfAttribute = "pdfattribute";
    public static String pdfAttributeId = "id";
    public static String pdfWebReference = "webreference";
    public static String pdfTabReference = "tabreference";
    public static String pdfIdentificationId = "identificationID";

    public static String pdfSurveyId = "surveyID";

    public static String inspectionDate = "dateOfInspection";
    public static String inspectionPlace = "placeOfInspection";
    public static String makerInfo = "makerInfo";

    /*
     * Path points
     */
    public static String pathRowId = "rowId";
    public static String pathImagePath = "imagePath";
    public static String pathPoints = "pathPoints";
    public static String pathComments = "pathComments";
    public static String pathNumber = "pathNumber";
    public static String pathDrawingMode = "drawingMode";

    /*
     * Cascading field
     */
    public static String cascadingFieldMapTable = "cascadingfieldmap";
    public static String cascadingFieldMapId = "cascadingfieldmapid";
    public static String cascadingFieldSort = "cascadingfieldsort";
    public static String cascadedFieldId = "cascadedfieldid";
    public static String parentFieldId = "parentfieldid";
    public static String parentFieldValueId = "parentfield_valueid";


    /*
     * Cascading field value
     */
    public static String cascadingFieldValueMapTable = "cascadingfield_valuemap";
    public static String cascadingFieldValueMapId = "cascadingfield_valuemapid";
    public static String cascadedFieldMapId = "cascadedfieldmapid";
    public static String cascadedFieldValueId = "cascadedfield_valueid";


    /**
     * A standalone constant whose value is also used by masterLastUpdatedOn and caseLastUpdatedOn.
     */
    public static String lastUpdatedOn = "lastUpdatedOn";

    // Case response
    public static String caseResponseTable = "caseResponse";
    public static String caseResponseId = "id";
    public static String caseResponseCaseId = "caseId";
    public static String caseResponseFieldId = "fldId";
    public static String caseResponseValue = "fldValue";
    public static String caseWebReference = "webReference";
    public static String caseTabReference = "tabReference";
    public static String caseLastUpdatedBy = "lastUpdatedBy";
    public static String caseLastUpdatedOn = "lastUpdatedOn";
    public static String caseInvestigatedDate = "investigatedDate";
    public static String caseInvestigatedPlace = "investigatedPlace";
    public static String caseStatus = "status";
    public static String caseStartTime = "startTime";
    public static String caseEndTime = "endTime";
    public static String caseTat = "tat";
    public static String caseTatStatus = "tatStatus";
    public static String caseIsRejected = "isRejected";
    public static String caseRejectedVersionNo = "rejectedVersionNo";
    public static String caseIsMediaDownloadedForRejected = "isMediaDownloadedForRejected";
    public static String caseInvestigatorCode = "invCode";

    /**
     * The field master table name; masterFieldId adds a "master_" prefix to the "fldId" value that
     * caseResponseFieldId also holds.
     */
    public static String fieldMasterTable = "fldMaster";
    public static String masterFieldId = "master_fldId";
}
