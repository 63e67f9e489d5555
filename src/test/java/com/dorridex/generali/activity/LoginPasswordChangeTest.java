/*
 * Opens LoginPasswordChange for inspector1, types the old, new and confirm passwords, clicks
 * changePassword, and checks both how the screen reacts and what password the Store then holds.
 * The successful case writes a new password into that store. restore therefore puts the seed
 * password back after every test, before AppState.reset, so later tests and other classes still
 * log in with Pass@123.
 */
package com.dorridex.generali.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dorridex.generali.testsupport.Ui.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dorridex.generali.R;
import com.dorridex.generali.testsupport.AppState;
import com.dorridex.generali.testsupport.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** Password change over SOAP (RetailSurveyService.changePassword) against the stand-in's user store. */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordChangeTest {

    private Store store;
    private LoginPasswordChange activity;

    @Before
    public void open() {
        store = StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        // The userName extra names the account whose password is changed.
        activity = Robolectric.buildActivity(LoginPasswordChange.class,
                new Intent(app, LoginPasswordChange.class).putExtra("userName", "inspector1")).setup().get();
    }

    @After
    public void restore() {
        // the seed password again (in the server's own store when it runs in this JVM)
        store.user("inspector1").addProperty("Password", "Pass@123");
        AppState.reset();
    }

    /**
     * The new password is typed into both the new and the confirm fields, so the two always match
     * and the click is not refused for a mismatch.
     */
    private void change(String oldPassword, String newPassword) {
        ((EditText) activity.findViewById(R.id.oldPassword)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.newPassword)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.confirmPassword)).setText(newPassword);
        activity.findViewById(R.id.changePassword).performClick();
    }

    @Test
    public void rightOldPasswordStoresTheNewOneAndReturnsToLogin() throws Exception {
        change("Pass@123", "NewPass@9");
        // Success ends by starting LoginActivity, and the test waits until that start is recorded.
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The stored password is read back through StandIns.store() once the screen has moved on.
        assertEquals("NewPass@9", StandIns.store().user("inspector1").get("Password").getAsString());
    }

    @Test
    public void editingTheNewPasswordAfterConfirmingItDisablesChange() {
        ((EditText) activity.findViewById(R.id.oldPassword)).setText("Pass@123");
        ((EditText) activity.findViewById(R.id.newPassword)).setText("NewPass@9");
        ((EditText) activity.findViewById(R.id.confirmPassword)).setText("NewPass@9");
        // With new and confirm equal, the button is enabled. Changing the new password to
        // NewPass@10 alone must disable it again.
        assertTrue(activity.findViewById(R.id.changePassword).isEnabled());
        ((EditText) activity.findViewById(R.id.newPassword)).setText("NewPass@10");
        assertFalse(activity.findViewById(R.id.changePassword).isEnabled());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        change("Wrong@123", "NewPass@9");
        EditText oldPassword = activity.findViewById(R.id.oldPassword);
        // The refusal arrives as an error on the old-password field, so waitFor polls getError
        // until it is set. String.valueOf turns the CharSequence into text for the comparison.
        assertEquals("Existing password is incorrect", String.valueOf(waitFor(oldPassword::getError)));
        // A refused change leaves the seed password in the store.
        assertEquals("Pass@123", StandIns.store().user("inspector1").get("Password").getAsString());
    }
}
