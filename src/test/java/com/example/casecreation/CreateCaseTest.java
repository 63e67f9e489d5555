/*
 * Robolectric tests of creating a case from the navigation drawer's FAB. Setup loads the survey
 * spreadsheet, marks that survey as selected and runs the drawer's master-data update until
 * vehicles of risk type FPC are stored. It then clicks the FAB, builds CreateCase from the intent
 * the click started and waits for the first page. Helpers find each header field on that page by
 * its label, type into it or pick from its list dialog, then submit through the page toolbar's
 * menu and return the toast text. Tests compare the server's case list, measured against the count
 * saved before each test, and the caseResponse table with what was entered.
 */
package com.example.casecreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorridex.generali.testsupport.Ui.find;
import static com.dorridex.generali.testsupport.Ui.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.NavigationDrawer;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.helper.XlsReadHelper;
import com.dorridex.generali.model.Record;
import com.dorridex.generali.receivers.OfflineMessageReceiver;
import com.dorridex.generali.testsupport.AppState;
import com.dorridex.generali.testsupport.StandIns;
import com.dorridex.generali.testsupport.Ui;
import com.example.database.AppDatabase;
import com.google.android.material.navigation.NavigationView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/**
 * Case creation from the drawer's FAB: CreateCase on the sample survey's header section, sent to
 * the inspection-server stand-in by CaseCreationTask.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCaseTest {
    Application app;
    ActivityController<CreateCase> controller;
    CreateCase screen;
    /**
     * The first fragment's tabcontainer: each header field is one of its direct children, and
     * Ui.field climbs up to that level.
     */
    ViewGroup page;
    /**
     * Tests compare the server's case count against this number rather than a fixed count.
     */
    int casesBefore;

    @Before
    public void openFromDrawer() throws Exception {
        // Counted first, before anything in this test can add a case on the server.
        casesBefore = StandIns.server().cases().size();
        app = RuntimeEnvironment.getApplication();
        // Grants location and storage permissions, so permission checks in the app pass without a
        // request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path is relative to the directory the tests run in. XlsReadHelper reads the
        // spreadsheet into the app's survey data.
        try (InputStream xls = new FileInputStream("stubs/server/data/surveys/Motor Inspection.xls")) {
            new XlsReadHelper(app).readExcelFile(xls);
        }
        ContentValues selected = new ContentValues();
        selected.put(DbSchema.surveyName, "Motor Inspection");
        selected.put(DbSchema.surveyIsSelected, true);
        // Marks the loaded survey as the selected one. The tests then expect CreateCase to show
        // this survey's header fields.
        new DatabaseQueries(app).updateSurvey(selected);
        EvidensFramework.preferences.putValue(app.getString(R.string.username), "inspector1", 3);
        // serverRefusalShowsFailure replaces this value with "nobody" so that the server refuses
        // the creation.
        EvidensFramework.preferences.putValue(app.getString(R.string.loggedInInvCode), "inspector1", 3);
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        // the make/model list comes with the drawer's master-data update
        NavigationView menu = drawer.findViewById(R.id.navigation_view);
        // Calls the drawer's handler directly, as if the update item had been tapped.
        drawer.onNavigationItemSelected(menu.getMenu().findItem(R.id.update_app));
        // The update runs in the background. The loop waits, for at most 100 idle rounds, until
        // vehicles of risk type FPC, the type the tests expect, are stored.
        for (int i = 0; i < 100 && new DatabaseQueries(app).getVehiclesByRiskType("FPC").isEmpty(); i++) idle();
        drawer.findViewById(R.id.fab).performClick();
        // Robolectric records the intent that the FAB started but does not launch it, so the test
        // builds CreateCase from that intent.
        controller = Robolectric.buildActivity(CreateCase.class, shadowOf(app).getNextStartedActivity()).setup();
        screen = controller.get();
        // The pager adapter and the first fragment's view appear only after background work, so
        // the test waits for both before it reads the page.
        for (int i = 0; i < 100 && (screen.pagerAdapter == null || screen.pagerAdapter.fragments.isEmpty()
                || screen.pagerAdapter.getFragment(0).getView() == null); i++) {
            idle();
        }
        page = screen.pagerAdapter.getFragment(0).getView().findViewById(R.id.tabcontainer);
    }

    @After
    public void reset() {
        AppState.reset();
    }

    /** The field's row on the page, found by its label as a user finds it. */
    View field(String label) {
        return Ui.field(page, label);
    }

    /**
     * id selects the input inside the row, because rows differ by field type (nameResponse,
     * editresponse, emailresponse, contactresponse).
     */
    void type(String label, int id, String text) {
        ((EditText) field(label).findViewById(id)).setText(text);
    }

    /**
     * Opens the field's list as a dialog fragment tagged "dialog" and clicks the first row whose
     * Record name contains option. If no row matches, nothing is clicked and the field stays
     * empty. Five idle rounds before and after let the dialog open and the choice settle.
     */
    void pick(String label, String option) throws InterruptedException {
        field(label).findViewById(R.id.spinnerresponse).performClick();
        for (int i = 0; i < 5; i++) idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = dialog.getDialog().findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Record) list.getItemAtPosition(i)).getName().contains(option)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                break;
            }
        }
        for (int i = 0; i < 5; i++) idle();
    }

    /**
     * Fills every header field except Company Name when left names it. Any other value of left,
     * such as "", fills them all.
     */
    void fillHeaderBut(String left) throws InterruptedException {
        type("Proposer Name", R.id.nameResponse, "Kiran Rao");
        // The registration number is four inputs. customerCaseGetsTheServersCaseId expects the
        // server to receive them joined as MH-04-KR-4321.
        View reg = field("Registration Number");
        ((EditText) reg.findViewById(R.id.registration_no_state)).setText("MH");
        ((EditText) reg.findViewById(R.id.registration_no_area)).setText("04");
        ((EditText) reg.findViewById(R.id.registration_no_unique_id)).setText("KR");
        ((EditText) reg.findViewById(R.id.registration_no_unique_number)).setText("4321");
        type("Name of Registered Owner", R.id.nameResponse, "Kiran Rao");
        // Inspection For is set by clicking the view labelled Customer inside its row.
        find(field("Inspection For"), "Customer").performClick();
        type("Engine Number", R.id.editresponse, "ENG4321");
        type("Chassis Number", R.id.editresponse, "CHS4321");
        // After this choice the server is expected to record product type FPC.
        pick("Product Type", "Passenger");
        pick("Vehicle Make / Model", "I20");
        type("Email", R.id.emailresponse, "kiran@example.com");
        type("Contact Number", R.id.contactresponse, "9822222222");
        if (!left.equals("Company Name")) type("Company Name", R.id.editresponse, "Rao Traders");
        pick("Branch", "Pune");
    }

    static Cursor rows(String sql, String... args) {
        return AppDatabase.getDatabase().rawQuery(sql, args);
    }

    /**
     * Clears the toasts first so that the text returned belongs to this submit. The method waits
     * up to 200 idle rounds and returns null if no toast came.
     */
    String submit() throws InterruptedException {
        ShadowToast.reset();
        Toolbar toolbar = screen.pagerAdapter.getFragment(0).getView().findViewById(R.id.card_toolbar);
        // Fires the section's submit action through the card toolbar's menu, as tapping it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_section_submit, 0);
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void customerCaseGetsTheServersCaseId() throws Exception {
        fillHeaderBut("");
        assertEquals(app.getString(R.string.case_creation_successful), submit());

        List<com.google.gson.JsonObject> cases = StandIns.store().cases();
        assertEquals(casesBefore + 1, cases.size());
        // The new case is expected at index casesBefore, appended after the cases that were
        // already there.
        String irNo = Store.text(cases.get(casesBefore), "IRNumber");
        assertEquals("MH-04-KR-4321", Store.text(cases.get(casesBefore), "RegistrationNo"));
        assertEquals("FPC", Store.text(cases.get(casesBefore), "ProductType"));
        // stored with the server's id, status 3 and TAT status 99
        Cursor stored = rows("SELECT DISTINCT status, tatStatus FROM caseResponse WHERE webReference = ?", irNo);
        // DISTINCT collapses the case's rows, so a count of 1 means all of them share one status
        // and TAT status.
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals(3, stored.getInt(0));
        assertEquals(99, stored.getInt(1));
        // On success the app starts another screen and passes the server's id as
        // Customer_Case_IRNO.
        assertEquals(irNo, shadowOf(app).getNextStartedActivity().getStringExtra("Customer_Case_IRNO"));
    }

    @Test
    public void missingMandatoryHeaderFieldStopsAtItsPage() throws Exception {
        fillHeaderBut("Company Name");
        assertEquals(app.getString(R.string.header_validate_error), submit());
        // The pager stays on page 0, the page that holds the missing field.
        assertEquals(0, screen.pager.getCurrentItem());
        TextView message = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
        // The alert text is please_fill, a space and the field label in double quotes.
        assertEquals(app.getString(R.string.please_fill) + " \"Company Name\"", message.getText().toString());
        assertEquals(casesBefore, StandIns.store().cases().size());
    }

    @Test
    public void closedScreenNoLongerListensForConnectivity() {
        // The receiver is kept before teardown so it can be looked for among the registered
        // receivers afterwards.
        OfflineMessageReceiver receiver = screen.offlineReceiver;
        controller.pause().stop().destroy();
        // Passes only if destroying the screen unregistered this receiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() == receiver));
    }

    @Test
    public void serverRefusalShowsFailure() throws Exception {
        EvidensFramework.preferences.putValue(app.getString(R.string.loggedInInvCode), "nobody", 3);
        fillHeaderBut("");
        assertEquals(app.getString(R.string.case_creation_failed), submit());
        assertEquals(casesBefore, StandIns.store().cases().size());
        // A refused creation also writes no row to caseResponse.
        assertEquals(0, rows("SELECT * FROM caseResponse").getCount());
    }
}
