/*
 * Drives LoginActivity through Robolectric against the user, branch and message records of the
 * Store that StandIns.server() returns. Each test fills the username and password fields and
 * clicks login, then polls with waitFor until a toast, a dialog or a started activity shows. A
 * good login passes an OTP dialog and must start NavigationDrawer with the login preferences
 * written; a refused one must leave the screen open. AppState.reset runs after every test, since
 * logins write to EvidensFramework.preferences, which is reached statically and so outlives the
 * activity.
 */
package com.dorridex.generali.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorridex.generali.testsupport.Ui.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.testsupport.StandIns;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Store store;
    private LoginActivity activity;

    @Before
    public void openLogin() {
        // The Store supplies inspector1's password and OTP, and one test edits its branch list in
        // place, so that test must undo its edit before it ends.
        store = StandIns.server();
        // setup() takes the activity through create, start and resume, so its views exist before a
        // test touches them.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void resetApp() { com.dorridex.generali.testsupport.AppState.reset(); }

    private void login(String user, String password) {
        // The username field is read straight off the activity, while the password field is looked
        // up by id.
        activity.username.setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    /** Logs in with password and OTP; returns the screen that login starts. */
    private Intent loginWithOtp() throws Exception {
        // Password and OTP come from the user record, so the test follows whatever the seed holds
        // instead of fixed strings.
        JsonObject user = store.user("inspector1");
        login("inspector1", user.get("Password").getAsString());
        // A dialog counts only once it holds otp_EditText, so any other dialog that is the latest
        // one at that moment is passed over.
        Dialog otp = waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.otp_EditText) != null ? ShadowDialog.getLatestDialog() : null);
        ((EditText) otp.findViewById(R.id.otp_EditText)).setText(user.get("OTP").getAsString());
        otp.findViewById(R.id.otp_verify).performClick();
        // Yields the intent of the next activity that the shadow application recorded as started.
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginWithPasswordAndOtpReachesDrawer() throws Exception {
        Intent next = loginWithOtp();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The second argument picks the value's type: 3 for the string values here and 2 for the
        // boolean ones, matching the types compared.
        assertEquals("inspector1", EvidensFramework.preferences.getValue(app.getString(R.string.username), 3));
        assertEquals("inspector1", EvidensFramework.preferences.getValue(app.getString(R.string.loggedInInvCode), 3));
        assertEquals(true, EvidensFramework.preferences.getValue(app.getString(R.string.isLoggedIn), 2));
        assertEquals(true, EvidensFramework.preferences.getValue(app.getString(R.string.isRaiseInspection), 2));
        assertEquals("yes", EvidensFramework.preferences.getValue(app.getString(R.string.isRecommedlogin), 3));
    }

    @Test
    public void emptyBranchListStillCompletesLogin() throws Exception {
        // The copy is taken before the live array is emptied, and the finally block puts it back,
        // so later tests still see the seeded branches.
        JsonArray branches = store.branches().deepCopy();
        while (store.branches().size() > 0) store.branches().remove(0);
        try {
            assertEquals(NavigationDrawer.class.getName(), loginWithOtp().getComponent().getClassName());
        } finally {
            store.branches().addAll(branches);
        }
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        login("inspector1", "wrong-password");
        String message = store.message("badLogin");
        // The lambda returns the message only once the latest toast equals it, so the test waits
        // for the server's reply instead of reading an older toast.
        assertEquals(message, waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()) ? message : null));
        assertFalse(activity.isFinishing());
        // No started activity means the failed login never navigated away.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyUserNameIsRefused() {
        login("", "Pass@123");
        // The empty name is refused with an error on the username field, and no dialog of any kind
        // appears.
        assertEquals(activity.getString(R.string.username_empty), activity.username.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
