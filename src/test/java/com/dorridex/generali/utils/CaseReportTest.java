/*
 * Robolectric tests of the report jobs on a case card. Each test first gets the server into the
 * right state, either by posting to its API or by writing a row to the local database. It then
 * drives PdfPreviewer, EmailActivity or ResendLinkTask from a NavigationDrawer or an intent.
 * Because the work runs in the background, each test polls with Ui.idle until a started activity,
 * a received mail or a toast shows the result. The @Before method stores the inspector's user name
 * and password in the preferences, and AppState.reset runs after each test.
 */
package com.dorridex.generali.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dorridex.generali.testsupport.Ui.idle;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.EmailActivity;
import com.dorridex.generali.activity.NavigationDrawer;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.helper.ResendLinkTask;
import com.dorridex.generali.testsupport.AppState;
import com.dorridex.generali.testsupport.StandIns;
import com.example.database.AppDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

/**
 * A case card's report jobs: view the inspection report, e-mail it, resend the customer link.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseReportTest {
    /**
     * Tablet-side reference of the case. It names the case folder and the PDF file the tests
     * expect, and it is the tablet reference sent to the server in inspectedAndProcessed.
     */
    static final String CASE = "EV01202401010930450001";
    /**
     * Set in loggedIn. The static helpers call app() instead, because a static method cannot read
     * this instance field.
     */
    Application app;

    @Before
    public void loggedIn() throws Exception {
        // StandIns.server() is called before anything else, and its return value is not used here.
        StandIns.server();
        app = RuntimeEnvironment.getApplication();
        // Sets the mounted state so that any check of Environment.getExternalStorageState passes.
        // viewReportSavesThePdfAndOpensIt reads the PDF back from external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These are the credentials that inspectedAndProcessed also posts to api/GetToken.
        // refusedTokenClosesTheReportProgress overwrites the password with a wrong one.
        EvidensFramework.preferences.putValue(app.getString(R.string.username), "inspector1", 3);
        EvidensFramework.preferences.putValue(app.getString(R.string.passWord), "Pass@123", 3);
    }

    @After
    public void reset() {
        // JUnit runs @After after every test, even one whose assertion failed.
        AppState.reset();
    }

    /**
     * Sends body as JSON to the service URL from resources plus api, then parses the reply as one
     * JSON object. setDoOutput(true) makes the request a POST. A reply status of 400 or above
     * makes getInputStream throw, which fails the calling test.
     */
    static JsonObject post(String api, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.serviceurl) + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // getAsJsonObject throws IllegalStateException when the reply is a JSON array or
            // primitive rather than an object.
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server's side of a case that was inspected on this tablet and processed. */
    static void inspectedAndProcessed(String irNo) throws Exception {
        // Makes three calls, in this order. The token from api/GetToken goes into the other two
        // requests. UploadResponse links the server's irNo to the tablet's CASE, and
        // ProcessEvidenceCase is then sent the same tablet reference.
        JsonObject login = new JsonObject();
        login.addProperty("UserName", "inspector1");
        login.addProperty("Password", "Pass@123");
        // If the reply has no TokenID, get returns null and getAsString throws a
        // NullPointerException.
        String token = post("api/GetToken", login).get("TokenID").getAsString();
        JsonObject upload = new JsonObject();
        upload.addProperty("TokenID", token);
        upload.addProperty("IRNno", irNo);
        upload.addProperty("TabIrnNo", CASE);
        post("api/UploadResponse", upload);
        JsonObject process = new JsonObject();
        process.addProperty("TokenID", token);
        process.addProperty("TabIRno", CASE);
        post("api/ProcessEvidenceCase", process);
    }

    @Test
    public void viewReportSavesThePdfAndOpensIt() throws Exception {
        inspectedAndProcessed("IR202400000000000101");
        // the case folder the tablet made when the case was opened for inspection
        EvidensFramework.folderManager.createFolder(CASE, app.getString(R.string.appfolder));
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        // Drops the activities that were started while the drawer was set up, so the loop below
        // sees only what previewPdf starts.
        shadowOf(app).clearNextStartedActivities();

        new PdfPreviewer(drawer).previewPdf("IR202400000000000101", CASE);
        Intent chooser = null;
        // previewPdf works in the background. Each round of idle sleeps 50 ms and advances the
        // main looper by 100 ms, and the loop stops at the first started activity or after 100
        // rounds.
        for (int i = 0; i < 100 && chooser == null; i++) {
            idle();
            chooser = shadowOf(app).getNextStartedActivity();
        }

        // The file must sit in the case folder created above and be named after CASE.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Generali/" + CASE + "/" + CASE + ".pdf");
        // ISO-8859-1 maps each byte to exactly one char, so startsWith("%PDF") checks the file's
        // first four bytes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual view intent in EXTRA_INTENT. The checks below require its
        // data to be a content URI, not a file path.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith(CASE + ".pdf"));
    }

    @Test
    public void refusedTokenClosesTheReportProgress() throws Exception {
        // The wrong password is expected to make the token request fail.
        EvidensFramework.preferences.putValue(app.getString(R.string.passWord), "wrong", 3);
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        ShadowToast.reset();

        new PdfPreviewer(drawer).previewPdf("IR202400000000000101", CASE);
        // Read right after the call and before any idling, so it is the dialog that previewPdf
        // showed.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Any toast marks the end of the failed attempt. Its text is not checked, only that the
        // dialog was dismissed.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) idle();
        assertFalse(progress.isShowing());
    }

    /** The e-mail screen for the report, filled in and sent as the user sends it. */
    EmailActivity sendReport() throws Exception {
        // Adds an account and an auth token for the oauth2 mail scope, so the screen gets a token
        // without a login prompt. The SMTP test then accepts that same token as the account's
        // password.
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account("inspector1@gmail.com", "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "oauth2:https://mail.google.com/", "oauth-token-1");
        File report = new File(app.getFilesDir(), CASE + ".pdf");
        // The file only begins like a PDF. emailSendsTheReportAsAttachment compares the attachment
        // with these bytes exactly.
        Files.write(report.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.ISO_8859_1));

        Intent intent = new Intent(app, EmailActivity.class);
        intent.putExtra("webReferenceNo", "IR202400000000000101");
        intent.putExtra("pathToReport", report.getPath());
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
        ((EditText) email.findViewById(R.id.autoCompleteTextView_email)).setText("customer@example.com");
        ((EditText) email.findViewById(R.id.editText_subject)).setText("Inspection report");
        ((EditText) email.findViewById(R.id.editText_message)).setText("Please find the report attached.");
        // Sends through the options menu item, as the user does. Sending is asynchronous, so
        // callers must poll for the result.
        shadowOf(email).clickMenuItem(R.id.action_sendemail);
        return email;
    }

    @Test
    public void emailSendsTheReportAsAttachment() throws Exception {
        // The server listens on the host and port the app reads from its resources, so the app
        // sends to it without any change.
        GreenMail smtp = new GreenMail(new ServerSetup(app.getResources().getInteger(R.integer.smtp_port),
                app.getString(R.string.smtp_host), ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            // The address and password match the account and token that sendReport registers.
            smtp.setUser("inspector1@gmail.com", "inspector1@gmail.com", "oauth-token-1");
            sendReport();
            // Waits up to 100 idle rounds for the first message. If none arrives, the [0] below
            // throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 100 && smtp.getReceivedMessages().length == 0; i++) idle();

            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("customer@example.com", mail.getAllRecipients()[0].toString());
            assertEquals("Inspection report", mail.getSubject());
            // The attachment is expected as the second body part of the multipart message.
            Part attachment = ((Multipart) mail.getContent()).getBodyPart(1);
            assertEquals(CASE + ".pdf", attachment.getFileName());
            assertEquals("%PDF-1.4 report", new String(attachment.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so a later test can
            // bind it again.
            smtp.stop();
        }
    }

    @Test
    public void emailThatCannotBeSentSaysSoAndStaysOpen() throws Exception {
        // Unlike emailSendsTheReportAsAttachment, this test starts no SMTP server, so the send is
        // expected to fail.
        ShadowToast.reset();
        EmailActivity email = sendReport();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) idle();
        assertEquals("Mail not sent", ShadowToast.getTextOfLatestToast());
        // isFinishing is false, which means the activity did not call finish after the failure.
        assertFalse(email.isFinishing());
    }

    @Test
    public void resendLinkOnSubmittedCaseSetsStatus4() throws Exception {
        // A case row as case creation stores it, with status 3 and TAT status 99 (see
        // CreateCaseTest).
        ContentValues row = new ContentValues();
        row.put(DbSchema.caseResponseTabReference, CASE);
        row.put(DbSchema.caseResponseWebReference, "IR202400000000000901");
        row.put(DbSchema.caseResponseStatus, 3);
        row.put(DbSchema.caseResponseTatStatus, 99);
        new DatabaseQueries(app).insertIntoTable(DbSchema.caseResponseTable, row);
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        ShadowToast.reset();

        new ResendLinkTask(drawer, "IR202400000000000901", CASE, 0).execute();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) idle();

        assertEquals("Case already Submitted", ShadowToast.getTextOfLatestToast());
        // Reads the table directly. When the server reports the case as already submitted, the
        // task must change status 3 to 4.
        Cursor status = AppDatabase.getDatabase().rawQuery("SELECT status FROM caseResponse WHERE tabReference = ?", new String[]{CASE});
        // moveToFirst returns false if no row matches, and getInt would then throw.
        status.moveToFirst();
        assertEquals(4, status.getInt(0));
    }
}
