/*
 * Checks NavigationDrawer's case lists, its pull-to-refresh download, the vehicle master update,
 * case deletion and logout, all starting from the state a login leaves. loggedIn imports the Motor
 * Inspection workbook, marks the survey named by surveyNameDownloaded as selected, writes the
 * login preferences, and adds an investigator row built from the Store's inspector1 record. Tests
 * then open the drawer, select a menu item by calling onNavigationItemSelected, idle the main
 * looper, and inspect the first RecyclerView under R.id.frame. Cases go straight into the case
 * response table through caseInStatus, so the list checks do not depend on the server.
 * AppState.reset runs after each test.
 */
package com.dorridex.generali.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dorridex.generali.testsupport.Ui.field;
import static com.dorridex.generali.testsupport.Ui.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.gallery.InboxAdapter;
import com.dorridex.generali.helper.XlsReadHelper;
import com.dorridex.generali.testsupport.AppState;
import com.dorridex.generali.testsupport.StandIns;
import com.example.database.AppDatabase;
import com.example.model.CaseRecord;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    private Store store;
    private Application app;
    private DatabaseQueries db;

    /** The state a login leaves: the survey loaded and selected, the user's prefs and investigator row. */
    @Before
    public void loggedIn() throws Exception {
        store = StandIns.server();
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseQueries(app);
        // Storage is mounted before the workbook is read, in the same order AssetBuilder uses for
        // XlsReadHelper.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (InputStream xls = new FileInputStream("stubs/server/data/surveys/Motor Inspection.xls")) {
            new XlsReadHelper(app).readExcelFile(xls);
        }
        ContentValues survey = new ContentValues();
        survey.put(DbSchema.surveyName, app.getString(R.string.surveyNameDownloaded));
        survey.put(DbSchema.surveyIsSelected, true);
        // The survey row is updated by name so that it becomes the selected survey, which
        // db.getSurveyId() later resolves.
        db.updateSurvey(survey);
        JsonObject user = store.user("inspector1");
        // The last argument is the value type: 3 for strings and 2 for the boolean, the same codes
        // the login test reads back.
        EvidensFramework.preferences.putValue(app.getString(R.string.username), "inspector1", 3);
        EvidensFramework.preferences.putValue(app.getString(R.string.passWord), user.get("Password").getAsString(), 3);
        EvidensFramework.preferences.putValue(app.getString(R.string.loggedInInvCode), "inspector1", 3);
        EvidensFramework.preferences.putValue(app.getString(R.string.isLoggedIn), true, 2);
        ContentValues investigator = new ContentValues();
        // The investigator code is the user's UserId, and caseInStatus later stamps that code on
        // its cases through db.getInvestigatorCode().
        investigator.put(DbSchema.investigatorCode, user.get("UserId").getAsString());
        investigator.put(DbSchema.investigatorName, "inspector1");
        investigator.put(DbSchema.investigatorIsActive, 1);
        db.addInvestigator(investigator);
    }

    @After
    public void resetApp() {
        AppState.reset();
    }

    private NavigationDrawer openDrawer() {
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        // Idling runs the work the activity posted to the main thread, so the first list is
        // already laid out when the drawer is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    private NavigationDrawer openList(int menuId) {
        NavigationDrawer drawer = openDrawer();
        View navigation = drawer.findViewById(R.id.navigation_view);
        // The menu item is passed to the listener directly, with no tap on the drawer, then the
        // looper is idled so the chosen list shows.
        drawer.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) navigation).getMenu().findItem(menuId));
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    private static RecyclerView list(NavigationDrawer drawer) {
        // Returns null if no RecyclerView sits under the frame; casting null does not throw, so
        // the failure only appears at the caller.
        return (RecyclerView) firstOf(drawer.findViewById(R.id.frame), RecyclerView.class);
    }

    /**
     * Depth-first, pre-order search that returns the view itself when it already has the type, or
     * else the first matching descendant.
     */
    private static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True when any TextView in the subtree holds exactly this text. Partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A case of the logged-in investigator in the given status, as the form saves it. */
    private void caseInStatus(String tabReference, int status) throws Exception {
        ContentValues row = new ContentValues();
        // The value goes into the vehicle-number field as VEH- plus the tab reference, e.g.
        // VEH-EV-2, which is the text the list cards are checked for.
        row.put(DbSchema.caseResponseFieldId, db.getFieldById("ID_Pre_Inspection_Vehicle_Number").get(0).getFieldId());
        row.put(DbSchema.caseResponseFieldValue, "VEH-" + tabReference);
        row.put(DbSchema.caseResponseSurveyId, db.getSurveyId());
        row.put(DbSchema.caseResponseWebReference, "IR-" + tabReference);
        row.put(DbSchema.caseResponseTabReference, tabReference);
        row.put(DbSchema.caseResponseLastUpdatedOn, 0);
        row.put(DbSchema.caseResponseStatus, status);
        row.put(DbSchema.caseResponseTatStatus, 0);
        // Each case gets the logged-in investigator's code, since the lists are meant to hold only
        // that investigator's cases.
        row.put(DbSchema.caseResponseInvCode, db.getInvestigatorCode());
        AppDatabase.insertRow(DbSchema.caseResponseTable, row);
    }

    @Test
    public void pullToRefreshFillsInboxWithTheUsersCasesFromTheServer() throws Exception {
        // These are the IR numbers of the inbox cases that inspector1 owns on the server. A
        // TreeSet makes the comparison ignore order.
        Set<String> expected = new TreeSet<>();
        for (JsonObject c : store.cases()) {
            if ("inspector1".equals(Store.text(c, "owner")) && "inbox".equals(Store.text(c, "kind"))) {
                expected.add(Store.text(c, "IRNumber"));
            }
        }
        NavigationDrawer drawer = openDrawer();
        SwipeRefreshLayout swipe = drawer.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener NavigationDrawer registered is read from SwipeRefreshLayout's
        // private mListener and called directly, because this host performs no swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        RecyclerView list = list(drawer);
        // Waits until the adapter holds as many cards as there are expected cases.
        assertEquals(Boolean.TRUE, waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected.size()));
        Set<String> stored = new TreeSet<>();
        // Status "1" is the inbox status, matching the R.id.inbox pair in
        // eachListShowsTheCasesOfItsStatus.
        for (CaseRecord c : db.getCasesByStatus("1", 1)) {
            stored.add(c.getWebReference());
        }
        assertEquals(expected, stored);
        // The spinner must stop once the download ends.
        assertEquals(Boolean.TRUE, waitFor(() -> !swipe.isRefreshing()));

        // the downloaded case opens with the server's values in its fields
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and the looper idled so its view holder is bound;
            // findViewHolderForAdapterPosition gives null for positions that are not laid out.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            // The card that shows MH01AB1234 is tapped, and the activity it starts is then built
            // from the recorded intent.
            if (shows(card, "MH01AB1234")) card.findViewById(R.id.card_view).performClick();
        }
        InvestigationActivity form = Robolectric.buildActivity(InvestigationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Polls until the pager adapter exists, has fragments and its first fragment has a view,
        // then takes that page's tabcontainer.
        ViewGroup page = waitFor(() -> form.pagerAdapter == null || form.pagerAdapter.fragments.isEmpty() || form.pagerAdapter.getFragment(0).getView() == null
                ? null : (ViewGroup) form.pagerAdapter.getFragment(0).getView().findViewById(R.id.tabcontainer));
        assertEquals("2019", fieldText(page, "Manufacturing Year", R.id.numericresponse));
        // The server's values must show in each field's own format, e.g. the delivery date as
        // 15-03-2019.
        assertEquals("15-03-2019", fieldText(page, "Date of Vehicle Delivery", R.id.datepickeredit));
        assertEquals("Mumbai", fieldText(page, "RTA City", R.id.spinnerresponse));
    }

    private static String fieldText(ViewGroup page, String label, int id) {
        // field is given the page and a label and returns a view searched for the input with the
        // given id; its text is returned.
        return ((TextView) field(page, label).findViewById(id)).getText().toString();
    }

    /**
     * Gives -1 when reading the preference throws, so a test waiting for a positive tick keeps
     * waiting until a fetch has stored one.
     */
    private long fetchedTick() {
        try {
            return (long) EvidensFramework.preferences.getValue(app.getString(R.string.lastFetchedTick), 5);
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void updateAppChangesAnExistingMakeModelInPlace() throws Exception {
        // The first update has to store a positive tick before the change is published, so the
        // second fetch only has the changed record to take.
        openList(R.id.update_app);
        waitFor(() -> fetchedTick() > 0);
        // the picker lists the server's vehicles under their product types
        assertFalse(new DatabaseQueries(app).getVehiclesByRiskType("FPV").isEmpty());
        assertFalse(new DatabaseQueries(app).getVehiclesByRiskType("FTW").isEmpty());
        // A copy of the first make-model record, with tick 400, a new long description and
        // ActionCode 3, is recorded in the Store as the next change.
        JsonObject change = store.makeModels().get(0).deepCopy();
        change.addProperty("Tick", 400);
        change.addProperty("LONGDESC", "HYUNDAI VERNA SX(O)");
        change.addProperty("ActionCode", 3);
        store.record("makeModels", change);

        openList(R.id.update_app);
        // Waiting for tick 400 ties the check to the fetch that carried the change.
        waitFor(() -> fetchedTick() == 400);
        Cursor verna = AppDatabase.getDatabase().rawQuery("SELECT long_desc FROM vehicle_master WHERE itemID = ?", new String[]{"MM0008"});
        // Exactly one MM0008 row must remain, holding the new description, so the change must not
        // add a second row.
        assertEquals(1, verna.getCount());
        verna.moveToFirst();
        assertEquals("HYUNDAI VERNA SX(O)", verna.getString(0));
    }

    @Test
    public void eachListShowsTheCasesOfItsStatus() throws Exception {
        // Each pair is a menu item and its status: inbox 1, draft 2, completed 3, submitted 4. One
        // case per status is inserted, e.g. EV-3 as completed.
        int[][] lists = {{R.id.inbox, 1}, {R.id.draft, 2}, {R.id.completed, 3}, {R.id.submitted, 4}};
        for (int[] l : lists) {
            caseInStatus("EV-" + l[1], l[1]);
        }
        for (int[] l : lists) {
            RecyclerView list = list(openList(l[0]));
            assertEquals(1, list.getAdapter().getItemCount());
            // Each list must hold only its own case, e.g. the completed list shows only VEH-EV-3.
            assertTrue(shows(list.getChildAt(0), "VEH-EV-" + l[1]));
        }
    }

    /** Opens the completed list of cases EV-A and EV-B, then stores a new status for one of them. */
    private RecyclerView completedListAfterStatusOf(String tabReference, int newStatus) throws Exception {
        caseInStatus("EV-A", 3);
        caseInStatus("EV-B", 3);
        RecyclerView list = list(openList(R.id.completed));
        ContentValues status = new ContentValues();
        status.put(DbSchema.caseResponseStatus, newStatus);
        // The status is changed in the table behind the adapter's back, as a background upload
        // would do, while the list is already showing.
        AppDatabase.getDatabase().update(DbSchema.caseResponseTable, status, DbSchema.caseResponseTabReference + " = ?", new String[] {tabReference});
        return list;
    }

    @Test
    public void caseUploadedWhileItsCardIsRedrawnLeavesTheCompletedList() throws Exception {
        RecyclerView list = completedListAfterStatusOf("EV-B", 4);
        // the cards are redrawn in a layout, in which none may be removed yet
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // The redraw must notice EV-B's new status 4, show the upload toast, and leave only EV-A's
        // card.
        assertEquals("Data uploaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertTrue(shows(list.getChildAt(0), "VEH-EV-A"));
    }

    @Test
    public void failedUploadBannerStaysWithItsCaseWhenAnotherCardBindsFirst() throws Exception {
        // EV-A gets status 310, and updateStatus tells the adapter to refresh that case.
        RecyclerView list = completedListAfterStatusOf("EV-A", 310);
        ((InboxAdapter) list.getAdapter()).updateStatus("EV-A");
        // the list is redrawn from its top, as when it scrolls, before the refreshed card
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the redraw from the top, the first card's failure banner is still gone.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.uploadFailed_layout).getVisibility());
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling to position 1, the card showing VEH-EV-A must carry the visible failure
        // banner.
        assertTrue(shows(list.getChildAt(0), "VEH-EV-A"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.uploadFailed_layout).getVisibility());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        // Logout is a menu item: it starts LoginActivity, finishes the drawer, and sets isLoggedIn
        // and isautosyncenabled to false.
        NavigationDrawer drawer = openList(R.id.logout);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(drawer.isFinishing());
        assertEquals(false, EvidensFramework.preferences.getValue(app.getString(R.string.isLoggedIn), 2));
        assertEquals(false, EvidensFramework.preferences.getValue(app.getString(R.string.isautosyncenabled), 2));
    }

    @Test
    public void deletingACaseRemovesIt() throws Exception {
        caseInStatus("EV-DEL", 2);
        RecyclerView list = list(openList(R.id.draft));
        // Delete opens a confirmation dialog, and its submit button confirms; idling the looper
        // lets the deletion and the list update finish.
        list.getChildAt(0).findViewById(R.id.imageView_actionDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_alertSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // The draft is gone from the database as well as from the list.
        assertTrue(db.getCasesByStatus("2", 1).isEmpty());
    }
}
