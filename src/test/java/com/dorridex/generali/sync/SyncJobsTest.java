/*
 * Runs under Robolectric against a local inspection server and Azurite blob storage, driving case
 * submission and its background jobs end to end. The @Before leaves what a logged-in inspector
 * with a filled case would leave: credential preferences, one active investigator, one answer row,
 * a case row at status 3 keyed by TAB and IR, and photo and video files under the app's files
 * directory. Each test then starts one path: the form's Submit, SurveySubmitter.publishSurvey, the
 * AutoSyncCases service, the error-report screen or MediaZipDownloader. It checks the case status
 * read back through status(), plus what reached the server's store or the blob containers.
 */
package com.dorridex.generali.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.GlobalErrorHandler;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.helper.MediaZipDownloader;
import com.dorridex.generali.services.AutoSyncCases;
import com.dorridex.generali.testsupport.AppState;
import com.dorridex.generali.testsupport.StandIns;
import com.dorridex.generali.testsupport.Ui;
import com.example.database.AppDatabase;
import com.google.gson.JsonObject;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.Store;

/**
 * Submitting a case and the background jobs around it, against the inspection-server stand-in and
 * Azurite.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * Tablet reference that keys the case row, the answer row and the media folder Generali/<TAB>;
     * publishSurvey receives it both as the case and as the unique id, and every expected blob
     * path is built from it.
     */
    private static final String TAB = "EVINV1202401011030000001";
    /** inspector1's inbox case in the stand-in's seed */
    private static final String IR = "IR202400000000000101";
    /** the form's ID_Pre_Inspection_Vehicle_Number field */
    private static final int VEHICLE_NUMBER = 22500;

    private Application app;
    private DatabaseQueries db;
    /**
     * Built from the app's own connection string, so the test reads and writes the same containers
     * the app uses.
     */
    private CloudBlobClient blobs;
    /**
     * Taken from getSurveyId and used both as the answer's form id and as the case row's survey
     * id, so the two rows match.
     */
    private int survey;

    @Before
    public void inspectorWithAFilledCase() throws Exception {
        // Both must be listening before anything below runs: publishSurvey calls the server, and
        // the containers are created in Azurite.
        StandIns.server();
        StandIns.azurite();
        app = RuntimeEnvironment.getApplication();
        // the storage account's containers
        blobs = CloudStorageAccount.parse(app.getString(R.string.storageConnectionString)).createCloudBlobClient();
        // createIfNotExists lets this run again when an Azurite already holds these containers
        // from an earlier test in the same JVM.
        for (int name : new int[]{R.string.containerref, R.string.containerReference, R.string.filecontainerref}) {
            blobs.getContainerReference(app.getString(name)).createIfNotExists();
        }
        db = new DatabaseQueries(app);

        // what login leaves; the survey and its form are the ones the app installs on first start
        EvidensFramework.preferences.putValue(app.getString(R.string.username), "inspector1", 3);
        // publishSurvey logs in with the stored credentials; refusedLoginLeavesTheCaseToRetry
        // overwrites this value to make that login fail.
        EvidensFramework.preferences.putValue(app.getString(R.string.passWord), "Pass@123", 3);
        EvidensFramework.preferences.putValue(app.getString(R.string.isRecommedlogin), "yes", 3);
        ContentValues investigator = new ContentValues();
        investigator.put(DbSchema.investigatorCode, "INV1");
        investigator.put(DbSchema.investigatorName, "inspector1");
        investigator.put(DbSchema.investigatorIsActive, 1);
        // Setup stops here if the investigator row was not written, instead of failing later in a
        // less obvious place.
        assertTrue(db.addInvestigator(investigator));
        survey = db.getSurveyId();

        // what filling and submitting the form leave: the answer, the case at status 3, a photo, a
        // photo of the image rotator's camera, a video
        ContentValues answer = new ContentValues();
        answer.put(DbSchema.responseMasterFormId, survey);
        answer.put(DbSchema.responseMasterProposerId, TAB);
        answer.put(DbSchema.responseMasterFieldId, VEHICLE_NUMBER);
        answer.put(DbSchema.responseMasterResponse, "MH01AB1234");
        answer.put(DbSchema.responseMasterRemarks, "");
        assertTrue(db.insertIntoTable(DbSchema.responseMasterTable, answer));
        ContentValues row = new ContentValues();
        row.put(DbSchema.caseResponseFieldId, VEHICLE_NUMBER);
        row.put(DbSchema.caseResponseFieldValue, "MH01AB1234");
        row.put(DbSchema.caseResponseTabReference, TAB);
        row.put(DbSchema.caseResponseWebReference, IR);
        row.put(DbSchema.caseResponseSurveyId, survey);
        // Tests read this back through status(): 4 after a successful upload, 310 after a refused
        // login, 6 after the rejected-media download.
        row.put(DbSchema.caseResponseStatus, 3);
        row.put(DbSchema.caseResponseInvCode, "INV1");
        row.put(DbSchema.caseResponseUploadStatus, 0);
        row.put(DbSchema.caseResponseLastUpdatedOn, System.currentTimeMillis());
        assertTrue(db.insertIntoTable(DbSchema.caseResponseTable, row));
        // The two images go under Images and Images/UnMarkedImages; the first test expects both
        // inside one zip, while the video is checked as a separate blob.
        write(new File(app.getFilesDir(), "Generali/" + TAB + "/Images/photo_1.jpg"), "a photo".getBytes());
        write(new File(app.getFilesDir(), "Generali/" + TAB + "/Images/UnMarkedImages/unmarkedImage_Front View_30030.jpg"), "a photo".getBytes());
        write(new File(app.getFilesDir(), "Generali/" + TAB + "/MultiVideos/clip_1.mp4"), "a video".getBytes());
        // the phone's free space (the upload wants 400 MB)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
    }

    @After
    public void newProcess() {
        // Runs after every test, so singletons built for this test's application are cleared
        // before the next one builds its own.
        AppState.reset();
    }

    @Test
    public void submittedCaseReachesServerAndBlobStorage() throws Exception {
        // one tap on the last page's Submit item (the one its Submit control listens to) gives one
        // confirmation; the fields are made optional, but a table is always checked, so it is filled
        ContentValues optional = new ContentValues();
        optional.put(DbSchema.fieldMasterIsMandatory, "false");
        // Turning every mandatory field optional lets validation pass with only the table filled.
        AppDatabase.updateRows(DbSchema.fieldMasterTable, DbSchema.fieldMasterIsMandatory + " = 'true'", optional);
        // These two preferences select the case and the mode in which Ui.open shows the form.
        EvidensFramework.preferences.putValue(app.getString(R.string.uniqueIdentifier), TAB, 3);
        EvidensFramework.preferences.putValue(app.getString(R.string.caseStatus), "inbox", 3);
        InvestigationActivity form = Ui.open();
        // The last page holds the toolbar whose Submit item is tapped below.
        View declaration = form.pagerAdapter.getFragment(form.pageForms.size() - 1).getView();
        for (int row = 1; row <= 4; row++) {
            // Table cells carry tags TableET_<field>_<row>_<column>; this fills column 1 of rows 1
            // to 4 of field 30028 on the second page.
            View cell = Ui.field(form.pagerAdapter.getFragment(1).getView().findViewById(R.id.tabcontainer), "Tyre Condition").findViewWithTag("TableET_30028_" + row + "_1");
            ((EditText) cell.findViewById(R.id.table_editresponse)).setText("4");
        }
        ((Toolbar) declaration.findViewById(R.id.card_toolbar)).getMenu().performIdentifierAction(R.id.action_section_submit, 0);
        // Fifty idle passes let work posted by the submit, including its dialogs, run before they
        // are counted.
        for (int i = 0; i < 50; i++) Ui.idle();
        // Counting only dialogs whose message starts with submit_msg and requiring exactly one
        // catches a Submit that fires twice.
        int confirmations = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().startsWith(app.getString(R.string.submit_msg))) confirmations++;
        }
        assertEquals(1, confirmations);

        // Called directly rather than through the confirmation dialog so its returned string can
        // be asserted.
        assertEquals("true", new SurveySubmitter(app).publishSurvey(TAB, survey, TAB, "NA"));

        assertEquals(4, status());
        // lastResponse picks the server's latest record for TAB; its CaseResponse holds the
        // answers as XML rooted at <Root>.
        String xml = lastResponse().get("CaseResponse").getAsString();
        assertTrue(xml, xml.startsWith("<Root>") && xml.contains("ID_Pre_Inspection_Vehicle_Number") && xml.contains("MH01AB1234"));
        CloudBlobContainer media = blobs.getContainerReference(app.getString(R.string.containerReference));
        // Both images are expected in one zip at <TAB>/images/<TAB>.zip in the media container.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(download(media.getBlockBlobReference(TAB + "/images/" + TAB + ".zip"))));
        List<String> zipped = new ArrayList<>();
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            zipped.add(entry.getName());
        }
        assertTrue(zipped.toString(), zipped.contains("photo_1.jpg") && zipped.contains("unmarkedImage_Front View_30030.jpg"));
        // The video is stored under a fixed name rather than its local clip_1.mp4, with its bytes
        // unchanged.
        assertArrayEquals("a video".getBytes(), download(media.getBlockBlobReference(TAB + "/video/" + TAB + "/Capture Vehicle Video.mp4")));
    }

    @Test
    public void refusedLoginLeavesTheCaseToRetry() throws Exception {
        EvidensFramework.preferences.putValue(app.getString(R.string.passWord), "wrong", 3);
        // Counted before the call, so an equal count afterwards shows no response reached the
        // server.
        int received = StandIns.store().responses().size();

        assertEquals("false", new SurveySubmitter(app).publishSurvey(TAB, survey, TAB, "NA"));

        assertEquals(310, status());
        assertEquals(received, StandIns.store().responses().size());
    }

    @Test
    public void customerCaseOnlyResendsTheLinkWithoutSms() throws Exception {
        ContentValues customerCase = new ContentValues();
        // A different web reference plus TAT status 99 makes publishSurvey take the customer path,
        // which returns "Customer" and only requests a link resend.
        customerCase.put(DbSchema.caseResponseWebReference, "IR202400000000000901");
        customerCase.put(DbSchema.caseResponseTatStatus, 99);
        db.updateTable(DbSchema.caseResponseTable, TAB, DbSchema.caseResponseTabReference, customerCase);

        assertEquals("Customer", new SurveySubmitter(app).publishSurvey(TAB, survey, TAB, "NA"));

        assertEquals(4, status());
        // The server records every resend request in order; the last one is the one this call
        // made.
        JsonObject resend = StandIns.store().resends().get(StandIns.store().resends().size() - 1);
        assertEquals("IR202400000000000901", Store.text(resend, "IRNo"));
        assertFalse(resend.get("withSmsEmail").getAsBoolean());
    }

    @Test
    public void autoSyncUploadsThePendingCase() throws Exception {
        ServiceController<AutoSyncCases> sync = Robolectric.buildService(AutoSyncCases.class).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification summary = null;
        // Polls up to 300 times at 100 ms, about 30 seconds, for notification id 0 titled "Sync
        // Completed", since the service finishes on its own schedule.
        for (int i = 0; i < 300 && summary == null; i++) {
            Thread.sleep(100);
            Notification shown = shadowOf(notifications).getNotification(0);
            if (shown != null && "Sync Completed".equals(shadowOf(shown).getContentTitle().toString())) {
                summary = shown;
            }
        }
        // Destroyed before the assertions so a failing check does not leave the service running
        // into the next test.
        sync.destroy();

        assertNotNull(summary);
        // One success and no failures: the single case at status 3 from setup is the only one
        // pending.
        assertEquals("Successful 1, Failed 0", shadowOf(summary).getContentText().toString());
        assertEquals(4, status());
    }

    @Test
    public void errorReportSendsTheDaysLogToBlobStorage() throws Exception {
        Calendar today = Calendar.getInstance();
        // Built as day_month_year without zero padding, adding 1 because Calendar months start at
        // 0, so month index 2 gives "_3_".
        String log = "Generali/log_" + today.get(Calendar.DAY_OF_MONTH) + "_" + (today.get(Calendar.MONTH) + 1) + "_" + today.get(Calendar.YEAR) + ".txt";
        // Read before the report is sent, so the check below can require that the uploaded blob
        // begins with it.
        String logged = new String(Files.readAllBytes(new File(app.getFilesDir(), log).toPath()), StandardCharsets.UTF_8);

        Robolectric.setupActivity(GlobalErrorHandler.class);
        // The submit button on the screen's dialog starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_alertSubmit).performClick();

        // The blob path is ErrorLog/ followed by the same relative path as the local log.
        CloudBlockBlob blob = blobs.getContainerReference(app.getString(R.string.containerref)).getBlockBlobReference("ErrorLog/" + log);
        // Same polling budget as the sync test: at most 300 checks 100 ms apart.
        for (int i = 0; i < 300 && !blob.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(download(blob), StandardCharsets.UTF_8).startsWith(logged));
    }

    @Test
    public void rejectedCaseMediaIsDownloadedAndSorted() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds in memory a zip with one marked and one unmarked image, each entry's content
        // being its own name.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"markedImage_1.jpg", "unmarkedImage_1.jpg"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        // Uploaded where the downloader looks for it, keyed by IR rather than TAB, in the file
        // container.
        blobs.getContainerReference(app.getString(R.string.filecontainerref)).getBlockBlobReference(IR + "/images/" + IR + ".zip")
                .uploadFromByteArray(bytes.toByteArray(), 0, bytes.size());

        new MediaZipDownloader().downloadMediaZip(app, IR, TAB);
        // Waits up to 60 seconds for an empty task on the same executor, then runs whatever the
        // download posted to the main looper.
        EvidensFramework.backgroundExecutor.submit(() -> { }).get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        File images = new File(app.getFilesDir(), "Generali/" + TAB + "/Images");
        // Entries are sorted into MarkedImages or UnMarkedImages, and the folder under the IR is
        // gone afterwards.
        assertTrue(new File(images, "MarkedImages/markedImage_1.jpg").isFile());
        assertTrue(new File(images, "UnMarkedImages/unmarkedImage_1.jpg").isFile());
        assertFalse(new File(app.getFilesDir(), "Generali/" + TAB + "/" + IR + "/images").exists());
        assertEquals(6, status());
    }

    private int status() {
        // Reads the first row for TAB; setup inserts only one.
        return db.getCasesByTabReference(DbSchema.caseResponseTable, TAB).get(0).getStatus();
    }

    private JsonObject lastResponse() {
        // The loop keeps the last matching record, so the newest response wins; null when none
        // carries TAB.
        JsonObject last = null;
        for (JsonObject response : StandIns.store().responses()) {
            if (TAB.equals(Store.text(response, "TabIrnNo"))) {
                last = response;
            }
        }
        return last;
    }

    private static byte[] download(CloudBlockBlob blob) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Streams the whole blob into memory; it fails if the blob does not exist.
        blob.download(out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] content) throws Exception {
        // Creates the case's media folders first, since Files.write does not create missing parent
        // directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }
}
