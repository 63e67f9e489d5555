/*
 * Runs the case form under Robolectric against a survey loaded from a spreadsheet, driving it the
 * way a user would. Before each test the survey is imported and selected, a fresh case number and
 * inbox status go into preferences, and a GPS fix is simulated; after each test AppState.reset
 * runs. Helpers find a field by its label on one pager page, type, tap or pick in it, and save a
 * page through its toolbar, judging success by the toast. The tests check values on reopening, a
 * blocked save, a dependent field and input validation.
 */
package com.calsator.investigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dorridex.generali.testsupport.Ui.find;
import static com.dorridex.generali.testsupport.Ui.open;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.NavigationDrawer;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.factory.FieldWidgetFactory;
import com.dorridex.generali.helper.XlsReadHelper;
import com.dorridex.generali.testsupport.AppState;
import com.dorridex.generali.testsupport.StandIns;
import com.dorridex.generali.testsupport.Ui;
import com.dorridex.generali.utils.StyleSwitch;
import com.example.database.AppDatabase;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The case form (InvestigationActivity) on the sample survey, imported by XlsReadHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseFormTest {
    // The database outlives a test in the same run, so each test opens a case of its own.
    final String CASE = "EV" + System.nanoTime();
    /**
     * Set in importSurveyAndOpenCase and used for resource strings, preference keys and every
     * DatabaseQueries the tests build.
     */
    Application app;

    @Before
    public void importSurveyAndOpenCase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted through the shadow application, so no runtime permission
        // request interrupts the form.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path is relative to the working directory, and try-with-resources closes the stream
        // even if readExcelFile throws.
        try (InputStream xls = new FileInputStream("stubs/server/data/surveys/Motor Inspection.xls")) {
            new XlsReadHelper(app).readExcelFile(xls);
        }
        ContentValues selected = new ContentValues();
        selected.put(DbSchema.surveyName, "Motor Inspection");
        selected.put(DbSchema.surveyIsSelected, true);
        // Runs after the import and marks the survey the import just loaded, by its name, as the
        // selected one.
        new DatabaseQueries(app).updateSurvey(selected);
        // The signature is drawn on screen: it is made optional so its page can be saved.
        ContentValues optional = new ContentValues();
        optional.put(DbSchema.fieldMasterIsMandatory, "false");
        AppDatabase.updateRows(DbSchema.fieldMasterTable, DbSchema.fieldMasterFldId + " IN (30054)", optional);
        // Each test's saves, and the later getResponseByFieldId check, use this CASE value as the
        // case key.
        EvidensFramework.preferences.putValue(app.getString(R.string.uniqueIdentifier), CASE, 3);
        EvidensFramework.preferences.putValue(app.getString(R.string.caseStatus), "inbox", 3);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before the fix is simulated; the reopened form later shows this
        // latitude as "Latitude : 19.076".
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.076);
        fix.setLongitude(72.8777);
        shadowOf(lm).simulateLocation(fix);
    }

    @After
    public void resetApp() {
        // Runs after every test, pass or fail, so state left by one form does not carry into the
        // next setup.
        AppState.reset();
    }

    /**
     * Runs ten rounds of a 50 ms real sleep followed by 100 ms of main-looper time. That gives
     * background threads about half a second of wall time and posted work one simulated second.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The field's view on the page, found by its label as a user finds it. */
    static View field(InvestigationActivity activity, int page, String label) {
        // Searches only inside the given page's tabcontainer, so a label that also appears on
        // another page cannot match. The page's fragment must already have a view.
        return Ui.field(activity.pagerAdapter.getFragment(page).getView().findViewById(R.id.tabcontainer), label);
    }

    /**
     * The view with this id must be an EditText, or the cast throws ClassCastException.
     */
    static void type(View field, int id, String text) {
        ((EditText) field.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view inside the field that shows this text, such as a radio option.
     */
    static void tap(View field, String text) {
        find(field, text).performClick();
    }

    static boolean save(InvestigationActivity activity, int page) throws InterruptedException {
        activity.viewPager.setCurrentItem(page);
        // the page shows before the user taps
        idle();
        // Clears the last toast so one left by an earlier save cannot be read as this save's
        // result.
        ShadowToast.reset();
        Toolbar toolbar = activity.pagerAdapter.getFragment(page).getView().findViewById(R.id.card_toolbar);
        // Fires the toolbar's save item directly by its id, as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_section_save, 0);
        // Polls up to 50 rounds of 100 ms real sleep plus 100 ms of looper time, stopping at the
        // first toast. A refused save that shows only a dialog runs all 50 rounds, about five
        // seconds.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // Only this exact toast counts as success; no toast, or any other text, returns false.
        return "Save Successful".equals(ShadowToast.getTextOfLatestToast());
    }

    static void pick(InvestigationActivity activity, View field, int position) throws InterruptedException {
        // The dialog fragment tagged "dialog" is looked up only after idle() has let the looper
        // run.
        field.findViewById(R.id.spinnerresponse).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = dialog.getDialog().findViewById(R.id.listview);
        // getChildAt needs the row to be a child the list has already created, so position must be
        // among those rows.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Picks the first option the dialog's search box leaves. */
    static void pick(InvestigationActivity activity, View field, String search) throws InterruptedException {
        field.findViewById(R.id.spinnerresponse).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.searchEditText)).setText(search);
        // Lets the filter apply, so row 0 is the first match for the search text rather than the
        // first option overall.
        idle();
        ListView list = dialog.getDialog().findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
    }

    @Test
    public void filledFieldsComeBackWhenTheCaseIsReopened() throws Exception {
        // the vehicle makes and models come with the drawer's master-data update
        StandIns.server();
        EvidensFramework.preferences.putValue(app.getString(R.string.username), "inspector1", 3);
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        drawer.onNavigationItemSelected(((NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.update_app));
        // Waits at most 100 idle() rounds, about 50 seconds of real sleep, ending as soon as
        // vehicles for risk type FPC are stored. The test goes on even if none arrive.
        for (int i = 0; i < 100 && new DatabaseQueries(app).getVehiclesByRiskType("FPC").isEmpty(); i++) idle();
        InvestigationActivity form = open();
        // page 0: Vehicle Details
        type(field(form, 0, "Manufacturing Year"), R.id.numericresponse, "2018");
        type(field(form, 0, "Date of Vehicle Delivery"), R.id.datepickeredit, "05-03-2018");
        // Row 1 of the city list is the choice that reopens as "Pune" below.
        pick(form, field(form, 0, "RTA City"), 1);
        // 2017 with a registration date in 2018 passes here; the validation test reverses the
        // years to make the field refuse.
        type(field(form, 0, "Year of Manufacture"), R.id.numericresponse, "2017");
        type(field(form, 0, "Date of Registration"), R.id.datepickeredit, "10-04-2018");
        type(field(form, 0, "Odometer Reading (km)"), R.id.numericresponse, "42000");
        type(field(form, 0, "Vehicle Colour"), R.id.editresponse, "Red");
        tap(field(form, 0, "Fuel Type"), "CNG");
        // Fuel Type is answered first. After reopening, both this field and its YES option are
        // checked to be visible.
        tap(field(form, 0, "CNG Kit Endorsed in RC"), "YES");
        pick(form, field(form, 0, "Body Type"), 0);
        pick(form, field(form, 0, "Seating Capacity"), 0);
        // Each page is saved separately through its own toolbar; page 2 is never filled or saved
        // in this test.
        assertTrue(save(form, 0));
        // page 1: Inspection
        type(field(form, 1, "Date of Inspection"), R.id.datepickeredit, "01-01-2024");
        tap(field(form, 1, "Overall Vehicle Condition"), "Poor");
        type(field(form, 1, "Damage Details"), R.id.bigeditresponse, "Dent on the rear door");
        ((CheckBox) find(field(form, 1, "Accessories Fitted"), "Alloy Wheels")).setChecked(true);
        type(field(form, 1, "Body Condition Rating"), R.id.seekbarEdit, "7");
        type(field(form, 1, "Inspection Address"), R.id.bigeditresponse, "12 MG Road, Pune");
        // the shown page's empty table is refused
        assertFalse(save(form, 1));
        // The refusal dialog names the empty mandatory table by its label.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("Tyre Condition"));
        // the mandatory table needs every row, not only the first
        type(field(form, 1, "Tyre Condition").findViewWithTag("TableET_30028_1_1"), R.id.table_editresponse, "4.1");
        assertFalse(save(form, 1));
        // Rows 1 to 4 receive 4.1 to 4.4, so after reopening the row 3 cell reads 4.3.
        for (int row = 1; row <= 4; row++) {
            type(field(form, 1, "Tyre Condition").findViewWithTag("TableET_30028_" + row + "_1"), R.id.table_editresponse, "4." + row);
        }
        assertTrue(save(form, 1));
        // page 3: Declaration
        type(field(form, 3, "Customer Name"), R.id.nameResponse, "Asha Rao");
        type(field(form, 3, "Customer Contact Number"), R.id.contactresponse, "9812345678");
        type(field(form, 3, "Customer Email"), R.id.emailresponse, "asha@example.com");
        type(field(form, 3, "Policy Number"), R.id.editresponse, "POL123");
        tap(field(form, 3, "Recommended for Insurance"), "Recommended");
        tap(field(form, 3, "Windscreen Damaged"), "YES");
        ((RatingBar) field(form, 3, "Customer Feedback").findViewById(R.id.ratingbar)).setRating(4);
        type(field(form, 3, "Photo Remarks"), R.id.imageremarks, "Glare on the front photo");
        // The search "pass" leaves the passenger product first, and it reopens as "Commercial
        // Vehicle - Passenger".
        pick(form, field(form, 3, "Product Type"), "pass");
        pick(form, field(form, 3, "Vehicle Make / Model"), "i20");
        // Choosing a model fills its seating capacity, here 5, with no typing.
        assertEquals("5", text(field(form, 3, "Vehicle Make / Model"), R.id.seatingCapacityResponse));
        assertTrue(save(form, 3));

        // A second open() builds a new activity, so every value below must come from the saved
        // rows, not from the first form's views.
        InvestigationActivity again = open();
        assertEquals("2018", text(field(again, 0, "Manufacturing Year"), R.id.numericresponse));
        assertEquals("05-03-2018", text(field(again, 0, "Date of Vehicle Delivery"), R.id.datepickeredit));
        assertEquals("Pune", text(field(again, 0, "RTA City"), R.id.spinnerresponse));
        assertEquals("10-04-2018", text(field(again, 0, "Date of Registration"), R.id.datepickeredit));
        assertEquals("Red", text(field(again, 0, "Vehicle Colour"), R.id.editresponse));
        assertTrue(((RadioButton) find(field(again, 0, "Fuel Type"), "CNG")).isChecked());
        // The CNG kit field and its option are expected visible once the reopened form has
        // restored Fuel Type.
        assertEquals(View.VISIBLE, field(again, 0, "CNG Kit Endorsed in RC").getVisibility());
        assertEquals(View.VISIBLE, find(field(again, 0, "CNG Kit Endorsed in RC"), "YES").getVisibility());
        assertEquals("Hatchback", text(field(again, 0, "Body Type"), R.id.spinnerresponse));
        assertEquals("Dent on the rear door", text(field(again, 1, "Damage Details"), R.id.bigeditresponse));
        assertTrue(((CheckBox) find(field(again, 1, "Accessories Fitted"), "Alloy Wheels")).isChecked());
        assertEquals("7", text(field(again, 1, "Body Condition Rating"), R.id.seekbarEdit));
        assertEquals("12 MG Road, Pune", text(field(again, 1, "Inspection Address"), R.id.bigeditresponse));
        assertEquals("4.3", text(field(again, 1, "Tyre Condition").findViewWithTag("TableET_30028_3_1"), R.id.table_editresponse));
        assertEquals("Asha Rao", text(field(again, 3, "Customer Name"), R.id.nameResponse));
        assertEquals("9812345678", text(field(again, 3, "Customer Contact Number"), R.id.contactresponse));
        assertEquals("asha@example.com", text(field(again, 3, "Customer Email"), R.id.emailresponse));
        assertEquals("POL123", text(field(again, 3, "Policy Number"), R.id.editresponse));
        assertTrue(((RadioButton) find(field(again, 3, "Recommended for Insurance"), "Recommended")).isChecked());
        // Tapping YES earlier is read back as the switch state string "true".
        assertEquals("true", ((StyleSwitch) field(again, 3, "Windscreen Damaged").findViewById(R.id.styleswitch)).getSwitchState());
        // With a delta of 0, the float rating must come back exactly as 4.
        assertEquals(4, ((RatingBar) field(again, 3, "Customer Feedback").findViewById(R.id.ratingbar)).getRating(), 0);
        assertEquals("Glare on the front photo", text(field(again, 3, "Photo Remarks"), R.id.imageremarks));
        assertEquals("Commercial Vehicle - Passenger", text(field(again, 3, "Product Type"), R.id.spinnerresponse));
        assertEquals("HYUNDAI I20", text(field(again, 3, "Vehicle Make / Model"), R.id.spinnerresponse));
        assertEquals(View.VISIBLE, field(again, 1, "Check all panels, glass and lights before rating the vehicle.").getVisibility());
        assertEquals("Latitude : 19.076", text(field(again, 1, "Inspection Location"), R.id.textresponselat));

        // a cleared optional answer replaces the saved one
        type(field(again, 0, "Vehicle Colour"), R.id.editresponse, "");
        // Saving with the optional colour empty succeeds, and the empty value overwrites Red.
        assertTrue(save(again, 0));
        type(field(again, 3, "Policy Number"), R.id.editresponse, "");
        assertTrue(save(again, 3));
        // A third open() checks that both empty values were stored rather than the old answers
        // kept.
        InvestigationActivity cleared = open();
        assertEquals("", text(field(cleared, 0, "Vehicle Colour"), R.id.editresponse));
        assertEquals("", text(field(cleared, 3, "Policy Number"), R.id.editresponse));
    }

    static String text(View field, int id) {
        return ((TextView) field.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyMandatoryFieldBlocksSaveWithItsMessage() throws Exception {
        InvestigationActivity form = open();
        type(field(form, 0, "Vehicle Colour"), R.id.editresponse, "Red");
        // Refused because mandatory fields on page 0 are still empty.
        assertFalse(save(form, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message names Manufacturing Year, one of the empty mandatory fields.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Manufacturing Year"));
        // No response row for field 30010 exists under this case, so the refused save wrote
        // nothing for it.
        assertEquals(0, new DatabaseQueries(app).getResponseByFieldId(30010, CASE).size());
    }

    @Test
    public void dependentFieldAppearsOnItsTriggerChoice() throws Exception {
        InvestigationActivity form = open();
        View damage = field(form, 1, "Damage Details");
        assertEquals(View.GONE, damage.getVisibility());
        tap(field(form, 1, "Overall Vehicle Condition"), "Good");
        // Good is not the trigger, so the field stays hidden.
        assertEquals(View.GONE, damage.getVisibility());
        tap(field(form, 1, "Overall Vehicle Condition"), "Poor");
        // Poor shows it, on the same view object found before the taps.
        assertEquals(View.VISIBLE, damage.getVisibility());
    }

    @Test
    public void badEmailYearAndRegistrationNumberAreRefused() throws Exception {
        InvestigationActivity form = open();
        View email = field(form, 3, "Customer Email");
        type(email, R.id.emailresponse, "someone@");
        // Widgets are reached through pageForms by form id and then field id, without the view
        // tree.
        FieldWidget emailWidget = form.pageForms.get(204).fields.get(30052);
        // hasValue() rejects the address at once, while the error text is compared only after the
        // looper has run.
        assertFalse(emailWidget.hasValue());
        idle();
        assertEquals(app.getString(R.string.email_validation), String.valueOf(((TextInputLayout) email.findViewById(R.id.textInputLayout)).getError()));

        type(field(form, 0, "Manufacturing Year"), R.id.numericresponse, "2150");
        // 2150 is refused as a manufacturing year.
        assertFalse(form.pageForms.get(201).fields.get(22396).hasValue());
        type(field(form, 0, "Year of Manufacture"), R.id.numericresponse, "2018");
        type(field(form, 0, "Date of Registration"), R.id.datepickeredit, "10-04-2017");
        // A 2017 registration date before a 2018 manufacture year makes that widget report no
        // value.
        assertFalse(form.pageForms.get(201).fields.get(174376).hasValue());

        // Built directly with FieldWidgetFactory from field 22500's database row, outside any
        // pager page.
        FieldWidget registration = new FieldWidgetFactory(form, 1, null, 0)
                .createField(new DatabaseQueries(app).getFieldsById(22500).get(0));
        View regNo = registration.createView();
        // "M1" has a digit in the state part, so the four parts together are refused; replacing it
        // with "MH" alone makes them accepted.
        type(regNo, R.id.registration_no_state, "M1");
        type(regNo, R.id.registration_no_area, "01");
        type(regNo, R.id.registration_no_unique_id, "AB");
        type(regNo, R.id.registration_no_unique_number, "1234");
        assertFalse(registration.hasValue());
        type(regNo, R.id.registration_no_state, "MH");
        assertTrue(registration.hasValue());
        // isRequired() is true for this field as imported.
        assertTrue(registration.isRequired());
        FieldWidget reopened = new FieldWidgetFactory(form, 1, null, 0).createField(new DatabaseQueries(app).getFieldsById(22500).get(0));
        View regNoAgain = reopened.createView();
        // populate() on a fresh widget is expected to read back the four parts typed into the
        // first one, though no page save ran.
        reopened.populate();
        assertEquals("MH01AB1234", text(regNoAgain, R.id.registration_no_state) + text(regNoAgain, R.id.registration_no_area)
                + text(regNoAgain, R.id.registration_no_unique_id) + text(regNoAgain, R.id.registration_no_unique_number));
    }
}
