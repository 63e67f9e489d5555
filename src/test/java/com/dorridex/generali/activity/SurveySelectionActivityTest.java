/*
 * Robolectric tests of SurveySelectionActivity and XlsReadHelper. Before each test the server from
 * StandIns is started, external storage is reported as mounted, the activity is built, and the
 * test waits until the survey RadioGroup has buttons; AppState.reset runs afterwards. Two tests go
 * through the screen: the listed survey with its stored id, and the confirm menu item, which must
 * lead to NavigationDrawer and leave set row counts in the master tables. Two more feed
 * XlsReadHelper.readExcelFile a workbook built in memory with Apache POI and check the database
 * directly.
 */
package com.dorridex.generali.activity;

import static org.junit.Assert.assertEquals;
import static com.dorridex.generali.testsupport.Ui.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.helper.XlsReadHelper;
import com.dorridex.generali.testsupport.AppState;
import com.dorridex.generali.testsupport.StandIns;
import com.example.database.AppDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Survey list over SOAP (SendSurvey) and the form import: confirm downloads the survey's .xls from
 * blob storage (Azurite) and XlsReadHelper replaces the master tables.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveySelectionActivityTest {

    private SurveySelectionActivity activity;
    private RadioGroup surveys;

    @Before
    public void open() throws Exception {
        // Called before buildActivity, so it is already running when the activity builds its list.
        StandIns.server();
        // Sets the mounted state that the activity reads from Environment.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(SurveySelectionActivity.class).setup().get();
        surveys = activity.findViewById(R.id.radioGroup_surveySelection);
        // The lambda gives null until the group has a child; once it has one, waitFor gets the
        // group back, so every test starts with the list shown.
        waitFor(() -> surveys.getChildCount() > 0 ? surveys : null);
    }

    @After
    public void restore() {
        AppState.reset();
    }

    @Test
    public void surveyListArrivesFromTheServer() {
        // The single survey becomes one radio button labelled with its name, and it is also
        // stored, with id 1, in the survey details.
        assertEquals(1, surveys.getChildCount());
        RadioButton survey = (RadioButton) surveys.getChildAt(0);
        assertEquals("Motor Inspection", survey.getText().toString());
        assertEquals(1, new DatabaseQueries(activity).getAllSurveyDetails().get(0).getId());
    }

    @Test
    public void confirmImportsTheSurveyIntoTheMasterTables() throws Exception {
        // Started only in this test, the one that clicks confirm.
        StandIns.azurite();
        ((RadioButton) surveys.getChildAt(0)).setChecked(true);
        // The first button is checked before the confirm item is clicked.
        shadowOf(activity).clickMenuItem(R.id.action_confirm_forward);
        Application app = RuntimeEnvironment.getApplication();
        // waitFor polls until the import has started NavigationDrawer.
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());

        DatabaseQueries db = new DatabaseQueries(activity);
        // Counts read back after the import: sections of form 1 of type Simple, fields mapped to
        // section 201, options of field 30011, sub-section mappings of 202 and camera preview
        // rows, plus the id 22500 of the first field found for ID_Pre_Inspection_Vehicle_Number.
        assertEquals(1, db.getSurveyId());
        assertEquals(4, db.getSectionForFormId(1, "Simple").size());
        assertEquals(11, db.getAllMappedFieldsForSection(201).size());
        assertEquals(22500, db.getFieldById("ID_Pre_Inspection_Vehicle_Number").get(0).getFieldId());
        assertEquals(4, db.getFieldDataByFieldId(30011).size());
        assertEquals(1, db.getSubSectionMappings(202).size());
        assertEquals(7, db.getCameraPreviewDetails().size());
    }

    @Test
    public void unlistedSheetLeavesTheFieldMasterAsItWas() throws Exception {
        // A workbook whose only sheet is named Notes, holding one text cell.
        HSSFWorkbook workbook = new HSSFWorkbook();
        workbook.createSheet("Notes").createRow(0).createCell(0).setCellValue("Remarks");
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        workbook.write(xls);
        // Row count of the field master table before the import, compared with the count after it.
        long fields = DatabaseUtils.queryNumEntries(AppDatabase.getDatabase(), DbSchema.fieldMasterTable);

        // The reader meets only a sheet name it doesn't load, so the field master table must keep
        // its count.
        new XlsReadHelper(activity).readExcelFile(new ByteArrayInputStream(xls.toByteArray()));
        assertEquals(fields, DatabaseUtils.queryNumEntries(AppDatabase.getDatabase(), DbSchema.fieldMasterTable));
    }

    @Test
    public void emptyCellLeavesTheLaterCellsInTheirOwnColumns() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        // A fldDataMaster sheet: header row 0 holds only Id, and data row 1 holds every value as a
        // string.
        HSSFSheet options = workbook.createSheet("fldDataMaster");
        options.createRow(0).createCell(0).setCellValue("Id");
        HSSFRow option = options.createRow(1);
        option.createCell(0).setCellValue("7");
        option.createCell(1).setCellValue("40001");
        // Cell 2 is never created, so row 1 has no cell at that index at all rather than a blank
        // one; C1 sits at index 3.
        option.createCell(3).setCellValue("C1");
        option.createCell(4).setCellValue("2");
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        workbook.write(xls);

        new XlsReadHelper(activity).readExcelFile(new ByteArrayInputStream(xls.toByteArray()));
        // In the row with id 7, the codes column must hold C1, the value from index 3; the
        // assertion fails if C1 was stored under any other column.
        assertEquals("C1", DatabaseUtils.stringForQuery(AppDatabase.getDatabase(), "SELECT " + DbSchema.fieldDataMasterCodes
                + " FROM " + DbSchema.fieldDataMasterTable + " WHERE " + DbSchema.fieldDataMasterId + " = ?", new String[] {"7"}));
    }
}
