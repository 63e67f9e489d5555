/*
 * Robolectric tests of DatabaseQueries for case data. Before each test an active investigator with
 * code INV7 is added, and AppState.reset runs after it. saveCaseField writes one header value of a
 * case through insertOrUpdateCaseResponse, reading the survey id and investigator code back from
 * the database, and response builds one response master row for form 5 under TAB. The tests read
 * both back into CaseRecord and ResponseValue models, move a case through status and upload-flag
 * changes while watching getPendingCases, and check that insertByFieldType rewrites existing rows
 * rather than adding new ones.
 */
package com.dorridex.generali.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.example.model.CaseRecord;
import com.example.model.ResponseValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The case data of the app on the real SQLite of Robolectric, with the schema the app copies from
 * its asset on first start (AppDatabase.copyFromAssets).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseQueriesTest {

    /**
     * Tab reference of the case used throughout; response() always writes it as the proposer id.
     */
    private static final String TAB = "EVINV7202401011030000001";
    private DatabaseQueries db;

    @Before
    public void investigatorOnFreshInstall() {
        // The fresh app (EvidensFramework.onCreate) has copied the asset database and selected
        // its survey; login leaves the investigator.
        db = new DatabaseQueries(RuntimeEnvironment.getApplication());
        ContentValues investigator = new ContentValues();
        investigator.put(DbSchema.investigatorCode, "INV7");
        investigator.put(DbSchema.investigatorName, "Asha Rao");
        investigator.put(DbSchema.investigatorIsActive, 1);
        // Must succeed: saveCaseField reads the investigator code back, and the tests expect INV7.
        assertTrue(db.addInvestigator(investigator));
    }

    /** A header field value of a case, as the widgets save it (e.g. NumericField.isRequired). */
    private void saveCaseField(String tabReference, int fieldId, String value) {
        ContentValues cv = new ContentValues();
        cv.put(DbSchema.caseResponseFieldId, fieldId);
        cv.put(DbSchema.caseResponseFieldValue, value);
        cv.put(DbSchema.caseResponseTabReference, tabReference);
        // A fixed timestamp, so the read-back can be compared exactly.
        cv.put(DbSchema.caseResponseLastUpdatedOn, 1704105000000L);
        // The survey id and investigator code are whatever the database holds now, so this helper
        // depends on the investigator added in the setup.
        cv.put(DbSchema.caseResponseSurveyId, db.getSurveyId());
        // Status 1 is the draft state, which getPendingCases leaves out.
        cv.put(DbSchema.caseResponseStatus, 1);
        cv.put(DbSchema.caseResponseInvCode, db.getInvestigatorCode());
        cv.put(DbSchema.caseResponseUploadStatus, 0);
        // Keyed on field id and tab reference; the test fails if the call reports false.
        assertTrue(db.insertOrUpdateCaseResponse(DbSchema.caseResponseTable, fieldId, tabReference, cv));
    }

    private ContentValues response(int fieldId, int listId, String value) {
        ContentValues cv = new ContentValues();
        // Form id 5, remarks checked and status 1 are fixed here and asserted back in
        // caseAndResponsesReadBackIntoModels.
        cv.put(DbSchema.responseMasterFormId, 5);
        cv.put(DbSchema.responseMasterProposerId, TAB);
        cv.put(DbSchema.responseMasterFieldId, fieldId);
        cv.put(DbSchema.responseMasterResponse, value);
        cv.put(DbSchema.responseMasterRemarks, "checked");
        cv.put(DbSchema.responseMasterListId, listId);
        cv.put(DbSchema.responseMasterStatus, 1);
        return cv;
    }

    @org.junit.After
    public void resetApp() { com.dorridex.generali.testsupport.AppState.reset(); }

    @Test
    public void caseAndResponsesReadBackIntoModels() {
        saveCaseField(TAB, 11, "MH12AB1234");
        saveCaseField(TAB, 12, "Pune");
        // Mode 0 is for a single-value field; responsesAreUpdatedInPlacePerFieldAndList shows how
        // modes 0 and 1 differ.
        db.insertByFieldType(DbSchema.responseMasterTable, Arrays.asList(response(11, 0, "MH12AB1234")), 0);

        // Both header rows of TAB come back in the order they were saved: field 11, then field 12.
        List<CaseRecord> fields = db.getHeaderResponsesByFieldId(TAB);
        assertEquals(2, fields.size());
        CaseRecord first = fields.get(0);
        assertEquals(11, first.getFieldId());
        assertEquals("MH12AB1234", first.getFieldValue());
        assertEquals(TAB, first.getTabReference());
        assertEquals(1, first.getStatus());
        assertEquals("INV7", first.getInvestigatorCode());
        assertEquals(1704105000000L, first.getLastUpdatedOn());
        assertEquals("Pune", fields.get(1).getFieldValue());

        // Only the response row of field 11 under TAB.
        List<ResponseValue> responses = db.getResponseByFieldId(11, TAB);
        assertEquals(1, responses.size());
        ResponseValue answer = responses.get(0);
        assertEquals("MH12AB1234", answer.getResponse());
        assertEquals("checked", answer.getRemarks());
        assertEquals(TAB, answer.getProposerId());
        assertEquals(5, answer.getFormId());
        assertEquals(0, answer.getListId());
    }

    @Test
    public void statusUpdatesDecideWhichCasesArePending() {
        saveCaseField(TAB, 11, "MH12AB1234");
        // A second case with the same field 11 under its own tab reference. Only TAB's status
        // changes below, so a pending count of 1 shows that the update applies per tab.
        saveCaseField("EVINV7202401011100000002", 11, "KA01C7");
        // Drafts (status 1) are not pending upload.
        assertEquals(0, db.getPendingCases().size());

        // Status 3 along with a date and a place; the date comes back as the case's investigated
        // date.
        db.updateTabStatus(3, TAB, 1704106000000L, "01/01/2024", "Pune");
        List<CaseRecord> pending = db.getPendingCases();
        assertEquals(1, pending.size());
        assertEquals(TAB, pending.get(0).getTabReference());
        assertEquals("01/01/2024", db.getCasesByTabReference(DbSchema.caseResponseTable, TAB).get(0).getInvestigatedDate());

        // Uploaded cases (flag 1) and finished ones (status 4) leave the list; a reset brings the
        // case back.
        db.updateCaseFlag(TAB, 1);
        assertEquals(0, db.getPendingCases().size());
        // After flag 1 the list is empty; status 310 puts the case back, and the listed row
        // carries that status.
        db.updateCaseStatus(TAB, 310);
        assertEquals(310, db.getPendingCases().get(0).getStatus());
        db.updateCaseStatus(TAB, 4);
        assertEquals(0, db.getPendingCases().size());
        // A finished case stays in the table with status 4; it is only left out of the pending
        // list.
        assertEquals(4, db.getCaseStatusByTabReference(DbSchema.caseResponseTable, TAB).get(0).getStatus());
    }

    @Test
    public void responsesAreUpdatedInPlacePerFieldAndList() {
        // Mode 0: the second insert for field 21, list 0 replaces Yes with No and leaves a single
        // row.
        db.insertByFieldType(DbSchema.responseMasterTable, Arrays.asList(response(21, 0, "Yes")), 0);
        db.insertByFieldType(DbSchema.responseMasterTable, Arrays.asList(response(21, 0, "No")), 0);
        List<ResponseValue> single = db.getResponseByFieldId(21, TAB);
        assertEquals(1, single.size());
        assertEquals("No", single.get(0).getResponse());

        // Check lists keep one row per list id.
        List<ContentValues> checked = new ArrayList<>(Arrays.asList(response(22, 1, "31"), response(22, 2, "32")));
        // Mode 1 keeps one row per list id, here 1 and 2; the next insert rewrites list 1 from 31
        // to 33 and leaves list 2 at 32.
        db.insertByFieldType(DbSchema.responseMasterTable, checked, 1);
        db.insertByFieldType(DbSchema.responseMasterTable, Arrays.asList(response(22, 1, "33")), 1);
        assertEquals("33", db.getAllResponses(DbSchema.responseMasterTable, 22, 1, TAB).get(0).getResponse());
        assertEquals(2, db.getResponseByFieldId(22, TAB).size());
        // Given field id 22, getMaxListIdForSection returns the highest list id, 2.
        assertEquals(2, db.getMaxListIdForSection(22));
    }
}
