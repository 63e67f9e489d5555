/*
 * Loads table data from a binary .xls workbook into local database tables, with one table per
 * recognised sheet. readExcelFile parses the stream with Apache POI and walks the sheets in file
 * order. For each sheet, indexOfTable turns the sheet name into a position in tableNames, and that
 * position is the label of the switch case that imports the sheet. Each importing case skips the
 * first row and turns every later row into a ContentValues keyed by cell column index. It then
 * clears the target table and inserts the collected rows through a new DatabaseQueries. Errors
 * within a sheet are logged into lastError and the loop continues; errors outside the sheet cases
 * are logged and rethrown.
 */
package com.dorridex.generali.helper;

import android.content.ContentValues;
import android.content.Context;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no per-import state between calls apart from lastError, so one instance can run
 * readExcelFile more than once, and each run rebuilds every table it handles from scratch.
 */
public class XlsReadHelper {
    /**
     * Passed to every DatabaseQueries that readExcelFile creates; nothing in this class reassigns
     * it after the constructor.
     */
    Context context;
    Workbook workbook;
    /**
     * The position of each name is the case label used in readExcelFile, so inserting, removing or
     * reordering entries changes which import runs for a sheet. For example, "fldDataMaster" sits
     * at position 2 and is handled by case 2. Matching is exact, so "fldmaster" or "fldMaster "
     * finds nothing.
     */
    String[] tableNames={"fldMaster","sectionMaster","fldDataMaster","sectionMap","fldSecMap","surveyCases"
            ,"fldDependency","tblfldMaster","surveyMaster"
    ,"headerFieldMaster","headerSectionMaster","mapHeaderFieldSection","headerfldDataMaster"
    ,"fldDataAttributeMaster","headerfldSecMap"
            ,"masFieldTable","FieldTableAttributes","cascadedFldMapping","cascadedFieldValue","VehicleMaster"};
    /**
     * Holds the ExceptionFormatter text of the most recently caught exception; every catch
     * overwrites it, so after a run where two sheets fail only the second failure's text remains
     * here.
     */
    private  String lastError = "";
    /**
     * Only stores the context and sets up the instance; no file or database work happens until
     * readExcelFile is called.
     */
    public  XlsReadHelper(Context mcontext){
         context = mcontext;
         workbook = new HSSFWorkbook();
    }

    // unknown sheet names give -1, which no case imports
    public int indexOfTable(String tableName)
    {
        // Starts at -1, so a name that matches nothing reaches the default case and no table is
        // touched.
        int index=-1;
        // A linear scan over the 20 names; the list holds no duplicates, so stopping at the first
        // match gives the same result as scanning to the end.
        for(int i=0;i<tableNames.length;i++){
            // contentEquals compares the exact character sequence, so case and whitespace count:
            // "VehicleMaster" gives 19, while "vehicleMaster" gives -1.
            if(tableName.contentEquals(tableNames[i])) {

                // Records the match position, which is in the range 0 to 19.
                index = i;
                break;
            }
        }
        // Returns -1 or an index into tableNames; readExcelFile switches on this value directly.
        return index;
    }

    /**
     * Reads every sheet of the workbook in the stream and replaces the content of each table it
     * recognises. The method returns normally when a single sheet fails, and it throws only when
     * something outside the per-sheet handling fails.
     */
    public  void readExcelFile(InputStream fileInputStream){
        // The storage check runs before the stream is touched and outside the try block, so an
        // unmounted or read-only state leaves every table unchanged without any log entry or
        // exception.
        if (!EvidensFramework.folderManager.isExternalStorageMounted() || EvidensFramework.folderManager.isExternalStorageReadOnly()) {
            // A plain return, so the caller cannot tell this case apart from a finished import by
            // the return value.
            return;
        }
        // This try covers parsing and the sheet loop; each case has its own catches, so exceptions
        // raised inside a case body are handled there and do not reach this block.
        try {
            // Declared before the loop and overwritten for each sheet; only the switch reads it.
            String sheetName="";
            // The caller's stream is used as is, with no buffering or copying here.
            InputStream inp = fileInputStream;
            // Parses the OLE2 container that holds a binary .xls file. A stream in another format,
            // such as an .xlsx file, throws here or on the next line and goes to the outer catch.
            POIFSFileSystem fs = new POIFSFileSystem(inp);
            // All sheets come from this workbook, and their file order decides the order in which
            // tables are replaced.
            HSSFWorkbook fileWorkbook = new HSSFWorkbook(fs);

            // Each sheet has its own try blocks, so a malformed sheet is logged and the loop goes
            // on to the next one. If two sheets map to the same table, the later sheet's rows are
            // the ones that remain.
            for (int sheetIndex = 0; sheetIndex < fileWorkbook.getNumberOfSheets(); sheetIndex++) {
               // Sheet indices run from 0 to getNumberOfSheets() - 1, so every sheet in the file
               // is visited exactly once.
               HSSFSheet sheet = fileWorkbook.getSheetAt(sheetIndex);
               // The name is used as typed in the workbook, with no trimming or case change before
               // the lookup.
               sheetName = sheet.getSheetName();
                // each sheet replaces the whole content of its table; the first row of a sheet holds the headers
                switch (indexOfTable(sheetName)) {
                    // Sheet "fldMaster" fills fieldMasterTable from columns 0 to 16 (A to Q);
                    // cells further right match no case and are ignored.
                    case 0:
                        // Covers reading the rows, so any exception raised before deleteAllRows
                        // leaves the table with its previous content.
                        try {
                            // Collects one ContentValues per data row, in the order the rows
                            // appear in the sheet.
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            // The row iterator returns only rows that exist in the file, so a row
                            // that was never written is skipped rather than turned into an empty
                            // record.
                            Iterator<Row> rows = sheet.rowIterator();

                            // Consumes the first row as the header without reading it, so a
                            // column's meaning comes only from its position, never from its header
                            // text. If the sheet has no rows at all, next() throws
                            // NoSuchElementException, which the catch below logs, and the table
                            // stays as it was.
                            Row r = rows.next();


                            // For a sheet that holds only the header row this loop never runs, so
                            // the list stays empty.
                            while (rows.hasNext()) {
                                // Replaces the header reference with the current data row; the
                                // header is not used again.
                                r = rows.next();
                                // The cell iterator returns only cells that exist in the file and
                                // skips undefined ones, so each cell goes to the table column of
                                // its own spreadsheet column index, and a gap leaves its key out.
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                // A fresh ContentValues for every row, so values never carry over
                                // from the row above.
                                ContentValues contentValue=new ContentValues();
                                // A cell that exists but is blank still comes through and stores
                                // "" under its key, while a cell that was never written leaves its
                                // key out of the row.
                                while (cells.hasNext()) {
                                    // The cast holds because the workbook was built by
                                    // HSSFWorkbook, whose rows and cells are HSSF types.
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    // Column indices are zero-based: column A is 0 and column Q is
                                    // 16.
                                    switch(cell.getColumnIndex())
                                    {
                                        // cell.toString() gives the text of the cell as POI
                                        // renders it. A text cell keeps its text, a plain numeric
                                        // cell gives the double's text (12 becomes "12.0"), and a
                                        // blank cell gives "".
                                        case 0:contentValue.put(DbSchema.fieldMasterFldId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.fieldMasterLabel,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.fieldMasterType,cell.toString());;
                                            break;
                                        // Lower-cased so the stored flag text has one case; a
                                        // boolean cell renders as "TRUE" and is stored as "true",
                                        // and text "Yes" becomes "yes".
                                        case 3:contentValue.put(DbSchema.fieldMasterIsMandatory,cell.toString().toLowerCase());;
                                            break;
                                        case 4:contentValue.put(DbSchema.fieldMasterValidationMsg,cell.toString());;
                                            break;
                                        // Lower-cased the same way as column 3; for example "Y" is
                                        // stored as "y".
                                        case 5:contentValue.put(DbSchema.fieldMasterIsActive,cell.toString().toLowerCase());;
                                            break;
                                        case 6:contentValue.put(DbSchema.fieldMasterFormId,cell.toString());;
                                            break;
                                        case 7:contentValue.put(DbSchema.fieldMasterHint,cell.toString());;
                                            break;
                                        // Lower-cased before storing; a FALSE boolean cell is
                                        // stored as "false".
                                        case 8:contentValue.put(DbSchema.fieldMasterIsDependent,cell.toString().toLowerCase());;
                                            break;
                                        // The same lower-casing applies to this column as to the
                                        // other flag columns 3, 5 and 8.
                                        case 9:contentValue.put(DbSchema.fieldMasterHasRemarks,cell.toString().toLowerCase());;
                                            break;
                                        case 10:contentValue.put(DbSchema.fieldMasterLastUpdatedBy,cell.toString());;
                                            break;
                                        case 11:contentValue.put(DbSchema.fieldMasterLastUpdatedOn,cell.toString());;
                                            break;
                                        // Locale.ENGLISH fixes the case mapping to English rules,
                                        // so "TRUE" becomes "true" whatever the device locale;
                                        // columns 14 and 15 use the same call.
                                        case 12:contentValue.put(DbSchema.fieldMasterIsHeader,cell.toString().toLowerCase(Locale.ENGLISH));;
                                            break;
                                        case 13:contentValue.put(DbSchema.fieldMasterSortOrder,cell.toString());;
                                            break;
                                        case 14:contentValue.put(DbSchema.fieldMasterShowHeader,cell.toString().toLowerCase(Locale.ENGLISH));;
                                            break;
                                        case 15:contentValue.put(DbSchema.fieldMasterIsReadOnly,cell.toString().toLowerCase(Locale.ENGLISH));;
                                            break;
                                        case 16:contentValue.put(DbSchema.fieldMasterFieldIdentificationId,cell.toString());;
                                            break;
                                    }
                                }

                                // Added even when none of the row's cells fell in columns 0 to 16,
                                // in which case an empty ContentValues goes into the list.
                                contentValues.add(contentValue);
                            }
                            // This inner try separates database failures from the row-reading
                            // failures caught further down; both are logged the same way.
                            try {
                                // A new DatabaseQueries is built for each imported sheet, using
                                // the context stored by the constructor.
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // The table is emptied before inserting, so its content becomes
                                // exactly this sheet's rows rather than a merge. With a
                                // header-only sheet, deleteAllRows still runs and insertRows
                                // receives an empty list.
                                dbQ.deleteAllRows(DbSchema.fieldMasterTable);
                                // Receives every collected row in sheet order, as a single call
                                // per sheet.
                                dbQ.insertRows(DbSchema.fieldMasterTable,contentValues);

                            }
                            catch (Exception e) {
                                // Catches any exception from deleteAllRows or insertRows. The
                                // error is recorded in lastError and logged, then the break below
                                // moves on to the next sheet.
                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                            }
                        } catch (Exception e) {
                            // Catches failures while reading this sheet, such as the
                            // NoSuchElementException from a sheet with no rows; no database call
                            // has been made at that point.
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        // Without this break, control would fall into case 1 and import the same
                        // rows again into sectionMasterTable under other column keys.
                        break;
                    // Sheet "sectionMaster" fills sectionMasterTable from columns 0 to 9 (A to J).
                    case 1:
                        try {
                            // Rows are collected in full before any database call, so a reading
                            // error part-way through leaves the table untouched.
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            // Skips the header row exactly as in case 0; an empty sheet throws
                            // here and is logged below.
                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                // Only cells that exist in the file come through, each keyed by
                                // its own column index.
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Example: a row with cells only in A ("3") and C ("main")
                                        // yields a record holding sectionMasterId "3" and
                                        // sectionMasterType "main", with no sectionMasterFormId
                                        // key.
                                        case 0:contentValue.put(DbSchema.sectionMasterId,cell.toString());
                                            break;
                                        // Columns 1 to 8 are stored as rendered, without
                                        // lower-casing.
                                        case 1:contentValue.put(DbSchema.sectionMasterFormId,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.sectionMasterType,cell.toString());;
                                            break;
                                        case 3:contentValue.put(DbSchema.sectionMasterHead,cell.toString());;
                                            break;
                                        case 4:contentValue.put(DbSchema.sectionMasterIsSub,cell.toString());;
                                            break;
                                        case 5:contentValue.put(DbSchema.sectionMasterDecl,cell.toString());;
                                            break;
                                        case 6:contentValue.put(DbSchema.sectionMasterSort,cell.toString());;
                                            break;
                                        case 7:contentValue.put(DbSchema.sectionMasterLastUpdatedBy,cell.toString());;
                                            break;
                                        case 8:contentValue.put(DbSchema.sectionMasterLastUpdatedOn,cell.toString());;
                                            break;
                                        // The only lower-cased column in this sheet; "TRUE" is
                                        // stored as "true".
                                        case 9:contentValue.put(DbSchema.sectionMasterIsHeader,cell.toString().toLowerCase());;
                                            break;

                                    }
                                }

                                // A row whose cells all lie beyond column 9 still adds an empty
                                // record here.
                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // Replaces the whole section table with this sheet's rows.
                                dbQ.deleteAllRows(DbSchema.sectionMasterTable);
                                dbQ.insertRows(DbSchema.sectionMasterTable,contentValues);
                            }
                            catch (Exception e) {
                                // The database failure is logged with the same source label as
                                // every other catch, so log entries do not show which sheet
                                // failed.
                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            // Reading errors in this sheet end up here, before the table is
                            // touched.
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }

                        // Ends the section import; the next loop pass handles the next sheet.
                        break;
                    // Sheet "fldDataMaster" fills fieldDataMasterTable from columns 0 to 4 (A to
                    // E).
                    case 2:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is stored as its rendered text; a numeric cell
                                        // with value 7 becomes "7.0".
                                        case 0:contentValue.put(DbSchema.fieldDataMasterId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.fieldDataMasterFieldId,cell.toString());;
                                            break;
                                        // The whole cell text goes into one column; nothing here
                                        // splits or trims it.
                                        case 2:contentValue.put(DbSchema.fieldDataMasterOptionValues,cell.toString());;
                                            break;
                                        case 3:contentValue.put(DbSchema.fieldDataMasterCodes,cell.toString());;
                                            break;
                                        // A numeric sort cell with value 2 is stored as "2.0".
                                        case 4:contentValue.put(DbSchema.fieldDataMasterSortOrder,cell.toString());;
                                            break;

                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // Clears the table first, so option rows missing from this sheet
                                // are not kept.
                                dbQ.deleteAllRows(DbSchema.fieldDataMasterTable);
                                dbQ.insertRows(DbSchema.fieldDataMasterTable,contentValues);
                            }
                            catch (Exception e) {
                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        // Stops here so case 3 does not run for this sheet.
                        break;

                    // Sheet "sectionMap" fills secSubSecMapTable from columns 0 to 3 (A to D); the
                    // sheet name and the table constant differ, so each is changed in its own
                    // place (tableNames or DbSchema).
                    case 3:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is the map id, B the sub-section id, C the
                                        // parent section id and D the sort value, all stored as
                                        // rendered text.
                                        case 0:contentValue.put(DbSchema.secSubSecMapId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.secSubSecMapSubSecId,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.secSubSecMapParentSecId,cell.toString());;
                                            break;
                                        // Cells in column E or beyond are ignored for this sheet.
                                        case 3:contentValue.put(DbSchema.secSubSecMapSortId,cell.toString());;
                                            break;

                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // The sub-section map is fully replaced by this sheet's rows.
                                dbQ.deleteAllRows(DbSchema.secSubSecMapTable);
                                dbQ.insertRows(DbSchema.secSubSecMapTable,contentValues);
                            }
                            catch (Exception e) {
                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }

                        // Keeps the map import from falling into case 4.
                        break;

                    // Sheet "fldSecMap" fills fieldSectionMapTable from columns 0 to 3 (A to D).
                    case 4:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A maps to the id, B to the field id, C to the
                                        // section id and D to the sort value.
                                        case 0:contentValue.put(DbSchema.fieldSectionMapId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.fieldSectionMapFieldId,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.fieldSectionMapSectionId,cell.toString());;
                                            break;
                                        case 3:contentValue.put(DbSchema.fieldSectionMapSort,cell.toString());;
                                            break;


                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // Emptied and then refilled from this sheet, the same as the other
                                // imports.
                                dbQ.deleteAllRows(DbSchema.fieldSectionMapTable);
                                dbQ.insertRows(DbSchema.fieldSectionMapTable,contentValues);

                            }
                            catch (Exception e) {
                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        // Stops here so case 5 does not run for this sheet.
                        break;

                    // Sheet "surveyCases" is matched, but this case creates no DatabaseQueries, so
                    // no table is cleared or filled from it.
                    case 5:
                        try {
                            // The rows are still walked, so any reading error in this sheet is
                            // logged like the others.
                            Iterator<Row> rows = sheet.rowIterator();

                            // On a sheet with no rows this throws, and the catch below records it
                            // in lastError.
                            rows.next();


                            // rows of this sheet are read past without being stored
                            while (rows.hasNext()) {
                                rows.next();
                            }
                        } catch (Exception e) {
                            // Only reading errors can occur in this case, since it makes no
                            // database call.
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        // Ends the survey-case handling; position 6 follows.
                        break;

                    // Sheet "fldDependency" fills tableFieldDependencyTable from columns 0 to 3 (A
                    // to D).
                    case 6:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is the dependency id, B the field id, C the
                                        // dependent field id and D the values id.
                                        case 0:contentValue.put(DbSchema.tableFieldDependencyId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.tableFieldDependencyFieldId,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.tableFieldDependencyDependentFieldId,cell.toString());;
                                            break;
                                        // Column D is stored as one text value; nothing here
                                        // splits it.
                                        case 3:contentValue.put(DbSchema.tableFieldDependencyValuesId,cell.toString());;
                                            break;


                                    }

                                }
                                // Added even when the row had no cell in columns 0 to 3.
                                contentValues.add(contentValue);

                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // Replaces all dependency rows with this sheet's rows.
                                dbQ.deleteAllRows(DbSchema.tableFieldDependencyTable);
                                dbQ.insertRows(DbSchema.tableFieldDependencyTable,contentValues);
                            }
                            catch (Exception e) {
                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        // Position 7 ("tblfldMaster") has no case, so control continues at case 8.
                        break;



                    // Sheet "surveyMaster" fills surveyTable from columns 0 to 5 (A to F).
                    case 8:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is stored as the survey id; a numeric cell with
                                        // value 4 becomes "4.0".
                                        case 0:contentValue.put(DbSchema.surveyId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.surveyName,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.surveyLastUpdatedBy,cell.toString());;
                                            break;
                                        // A date-formatted numeric cell renders as a formatted
                                        // date string through toString(), not as its serial
                                        // number.
                                        case 3:contentValue.put(DbSchema.surveyLastUpdatedOn,cell.toString());;
                                            break;
                                        case 4:contentValue.put(DbSchema.surveyCode,cell.toString());;
                                            break;
                                        // Column F is handled like column D; text cells are stored
                                        // unchanged.
                                        case 5:contentValue.put(DbSchema.surveyLastPublishedOn,cell.toString());;
                                            break;


                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // The survey table is replaced as a whole by this sheet's rows.
                                dbQ.deleteAllRows(DbSchema.surveyTable);
                                dbQ.insertRows(DbSchema.surveyTable,contentValues);
                            }
                            catch (Exception e) {

                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        // Positions 9 to 12 have no case; the next handled sheet is at position
                        // 13.
                        break;


                    // Sheet "fldDataAttributeMaster" fills masterFieldDataAttributeTable from
                    // columns 0 to 5 (A to F).
                    case 13:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A holds the field id, which the other columns in
                                        // the row describe.
                                        case 0:contentValue.put(DbSchema.masterFieldDataAttributeFieldId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.masterFieldDataAttributeHeaderName,cell.toString());;
                                            break;
                                        // A numeric timeout cell with value 30 is stored as
                                        // "30.0".
                                        case 2:contentValue.put(DbSchema.masterFieldDataAttributeTimeout,cell.toString());;
                                            break;
                                        case 3:contentValue.put(DbSchema.masterFieldDataAttributeComments,cell.toString());;
                                            break;
                                        case 4:contentValue.put(DbSchema.masterFieldDataAttributeLastUpdatedBy,cell.toString());;
                                            break;
                                        // Column F is the last mapped column; anything from G
                                        // onward is ignored.
                                        case 5:contentValue.put(DbSchema.masterFieldDataAttributeLastUpdatedDate,cell.toString());;

                                            break;


                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // Clears and refills the attribute table from this sheet.
                                dbQ.deleteAllRows(DbSchema.masterFieldDataAttributeTable);
                                dbQ.insertRows(DbSchema.masterFieldDataAttributeTable,contentValues);
                            }
                            catch (Exception e) {

                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        // Stops here so case 14 does not run for this sheet.
                        break;


                    // Sheet "headerfldSecMap" fills headerFieldSectionMapTable from columns 0 to 3
                    // (A to D).
                    case 14:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is the map id, B the field id, C the section id
                                        // and D the sort value.
                                        case 0:contentValue.put(DbSchema.headerFieldSectionMapId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.headerFieldSectionMapFieldId,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.headerFieldSectionMapSectionId,cell.toString());;
                                            break;
                                        case 3:contentValue.put(DbSchema.headerFieldSectionMapSort,cell.toString());;
                                            break;


                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // The header field-section map is replaced by this sheet's rows.
                                dbQ.deleteAllRows(DbSchema.headerFieldSectionMapTable);
                                dbQ.insertRows(DbSchema.headerFieldSectionMapTable,contentValues);
                            }
                            catch (Exception e) {

                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        break;

                    // Sheet "masFieldTable" fills tableFieldMasterTable from columns 0 to 8 (A to
                    // I).
                    case 15:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is the id, B the form id and C the field id,
                                        // each stored as rendered text.
                                        case 0:contentValue.put(DbSchema.tableFieldMasterId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.tableFieldMasterFormId,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.tableFieldMasterFieldId,cell.toString());;
                                            break;
                                        case 3:contentValue.put(DbSchema.tableFieldMasterRowHeaders,cell.toString());;
                                            break;
                                        case 4:contentValue.put(DbSchema.tableFieldMasterColumnHeaders,cell.toString());;
                                            break;
                                        // Columns F and G are stored without lower-casing, so a
                                        // boolean cell stays "TRUE" or "FALSE".
                                        case 5:contentValue.put(DbSchema.tableFieldMasterIsRowHeader,cell.toString());;
                                            break;
                                        case 6:contentValue.put(DbSchema.tableFieldMasterIsColumnHeader,cell.toString());;
                                            break;
                                        case 7:contentValue.put(DbSchema.tableFieldMasterFixedRows,cell.toString());;
                                            break;
                                        case 8:contentValue.put(DbSchema.tableFieldMasterFixedColumns,cell.toString());;
                                            break;


                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // The table-field master is fully replaced by this sheet's rows.
                                dbQ.deleteAllRows(DbSchema.tableFieldMasterTable);
                                dbQ.insertRows(DbSchema.tableFieldMasterTable,contentValues);
                            }
                            catch (Exception e) {

                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        break;

                    // Sheet "FieldTableAttributes", starting with a capital F, fills
                    // tableFieldAttributeTable from columns 0 to 7 (A to H).
                    case 16:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is the id, B the form id and C the table field
                                        // id.
                                        case 0:contentValue.put(DbSchema.tableFieldAttributeId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.tableFieldAttributeFormId,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.tableFieldAttributeTableFieldId,cell.toString());;
                                            break;
                                        case 3:contentValue.put(DbSchema.tableFieldAttributeHeaderName,cell.toString());;
                                            break;
                                        case 4:contentValue.put(DbSchema.tableFieldAttributeColumnFieldId,cell.toString());;
                                            break;
                                        case 5:contentValue.put(DbSchema.tableFieldAttributeFieldType,cell.toString());;
                                            break;
                                        // Row and column index cells render as doubles, so 2 is
                                        // stored as "2.0".
                                        case 6:contentValue.put(DbSchema.tableFieldAttributeRowIndex,cell.toString());;
                                            break;
                                        case 7:contentValue.put(DbSchema.tableFieldAttributeColumnIndex,cell.toString());;
                                            break;




                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // Replaces all table-field attribute rows with this sheet's rows.
                                dbQ.deleteAllRows(DbSchema.tableFieldAttributeTable);
                                dbQ.insertRows(DbSchema.tableFieldAttributeTable,contentValues);
                            }
                            catch (Exception e) {

                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        break;

                    // Sheet "cascadedFldMapping" fills cascadingFieldMapTable from columns 0 to 4
                    // (A to E).
                    case 17:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is the map id, B the cascaded field id and C
                                        // the parent field id.
                                        case 0:contentValue.put(DbSchema.cascadingFieldMapId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.cascadingFieldMapCascadedFieldId,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.cascadingFieldMapParentFieldId,cell.toString());;
                                            break;
                                        // Column D holds the parent value id and E the sort value,
                                        // both stored as rendered text.
                                        case 3:contentValue.put(DbSchema.cascadingFieldMapParentValueId,cell.toString());;
                                            break;
                                        case 4:contentValue.put(DbSchema.cascadingFieldMapSort,cell.toString());;
                                            break;


                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                // The cascading field map is replaced as a whole by this sheet's
                                // rows.
                                dbQ.deleteAllRows(DbSchema.cascadingFieldMapTable);
                                dbQ.insertRows(DbSchema.cascadingFieldMapTable,contentValues);
                            }
                            catch (Exception e) {

                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        break;
                    // Sheet "cascadedFieldValue" fills cascadingFieldValueMapTable from columns 0
                    // to 2 (A to C).
                    case 18:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is stored as the id of the value mapping.
                                        case 0:contentValue.put(DbSchema.cascadingFieldValueMapId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.cascadingFieldValueMapCascadedMapId,cell.toString());;
                                            break;
                                        // Column C is the last mapped column; cells in D or beyond
                                        // are ignored.
                                        case 2:contentValue.put(DbSchema.cascadingFieldValueMapCascadedValueId,cell.toString());;
                                            break;





                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                dbQ.deleteAllRows(DbSchema.cascadingFieldValueMapTable);
                                // Clears and refills the cascading value map from this sheet.
                                dbQ.insertRows(DbSchema.cascadingFieldValueMapTable,contentValues);
                            }
                            catch (Exception e) {

                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        break;

                    // Sheet "VehicleMaster" fills vehicleMasterTable from columns 0 to 13 (A to
                    // N), the widest mapping after fldMaster.
                    case 19:
                        try {
                            List<ContentValues> contentValues=new ArrayList<ContentValues>();
                            Iterator<Row> rows = sheet.rowIterator();

                            Row r = rows.next();


                            while (rows.hasNext()) {
                                r = rows.next();
                                Iterator<Cell> cells = ((HSSFRow) r).cellIterator();
                                ContentValues contentValue=new ContentValues();
                                while (cells.hasNext()) {
                                    HSSFCell cell = (HSSFCell) cells.next();
                                    switch(cell.getColumnIndex())
                                    {
                                        // Column A is the make-model id and B the item id; numeric
                                        // ids render with ".0", so 101 becomes "101.0".
                                        case 0:contentValue.put(DbSchema.vehicleMasterMakeModelId,cell.toString());
                                            break;
                                        case 1:contentValue.put(DbSchema.vehicleMasterItemId,cell.toString());;
                                            break;
                                        case 2:contentValue.put(DbSchema.vehicleMasterValidFlag,cell.toString());;
                                            break;
                                        case 3:contentValue.put(DbSchema.vehicleMasterShortDesc,cell.toString());;
                                            break;
                                        case 4:contentValue.put(DbSchema.vehicleMasterLongDesc,cell.toString());;
                                            break;
                                        case 5:contentValue.put(DbSchema.vehicleMasterMakeModelDesc,cell.toString());;
                                            break;
                                        // A numeric seat count of 5 is stored as "5.0".
                                        case 6:contentValue.put(DbSchema.vehicleMasterSeats,cell.toString());;
                                            break;
                                        case 7:contentValue.put(DbSchema.vehicleMasterGroup,cell.toString());;
                                            break;
                                        case 8:contentValue.put(DbSchema.vehicleMasterCapacity,cell.toString());;
                                            break;
                                        case 9:contentValue.put(DbSchema.vehicleMasterBody,cell.toString());;
                                            break;
                                        case 10:contentValue.put(DbSchema.vehicleMasterSubmodel,cell.toString());;
                                            break;
                                        case 11:contentValue.put(DbSchema.vehicleMasterMakeModel,cell.toString());;
                                            break;
                                        // A date-formatted cell renders as date text; a plain text
                                        // cell is stored as typed.
                                        case 12:contentValue.put(DbSchema.vehicleMasterModifiedDateTime,cell.toString());;
                                            break;
                                        case 13:contentValue.put(DbSchema.vehicleMasterRiskType,cell.toString());;
                                            break;





                                    }
                                }

                                contentValues.add(contentValue);
                            }
                            try {
                                DatabaseQueries dbQ = new DatabaseQueries(context);
                                dbQ.deleteAllRows(DbSchema.vehicleMasterTable);
                                // Replaces the vehicle table with this sheet's rows.
                                dbQ.insertRows(DbSchema.vehicleMasterTable,contentValues);
                            }
                            catch (Exception e) {

                                lastError =ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
                            }
                        } catch (Exception e) {
                            lastError =ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");

                        }
                        // This is the last handled position, so no later case can be reached from
                        // here.
                        break;



                    // Reached for unlisted names (-1) and for listed names without a case above
                    // (positions 7 and 9 to 12).
                    default:
                        // No log entry is written for a skipped sheet, so an unrecognised sheet
                        // name leaves no trace.
                        break;
                }

            }
        }catch(Exception e){
            // Reached when the storage helper or the workbook parse throws, or when the loop
            // itself fails. Sheets already processed keep their new content, and the rest are not
            // imported. The error is passed on, so the caller reports a failed load.
            lastError =ExceptionFormatter.format(e);
            // Logged before rethrowing, so the error text is recorded in the log even when the
            // caller ignores the exception.
            EvidensFramework.logger.logEvent(lastError,"XLSReadHelper : readExcelFile",null,"Error");
            // IllegalStateException is unchecked, so readExcelFile declares no throws clause; the
            // caught exception is kept as the cause.
            throw new IllegalStateException(e);
        }
    }
}
