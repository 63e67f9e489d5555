/*
 * Robolectric tests that open a case form and drive its media fields end to end under native
 * graphics. Setup adds section 10, holding photo, audio and signature fields, to the selected
 * survey, stores the case's tab reference and status in the preferences, grants camera, audio and
 * location permissions, gives GPS a last known fix and makes AsyncTasks run inline. Tests that
 * need another field type add it before openCase. Each test clicks a field's icon, then builds the
 * activity the form started (CustomCameraPreview, CameraPreview or PreviewAndMark) or finds its
 * dialog, and works its buttons. It passes results back with receiveResult, then saves page 10
 * with validateAndSave and checks the files and image data rows. The DeviceCamera shadow supplies
 * focus modes and a real JPEG.
 */
package com.dorridex.generali.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.CameraPreview;
import com.dorridex.generali.activity.PreviewAndMark;
import com.dorridex.generali.customcamera.CustomCameraPreview;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.model.Settings2;
import com.dorridex.generali.testsupport.Ui;
import com.dorridex.generali.utils.StyleSwitch;
import com.dorridex.generali.utils.ThumbnailLoader;
import com.example.database.AppDatabase;
import com.example.model.ImageData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The media fields of a case form, started from the form as the inspector starts them: photo,
 * marking, audio and signature. Robolectric's camera, recorder and location stand in for the
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaFieldsTest.DeviceCamera.class)
public class MediaFieldsTest {

    private static final String TAB = "EVINV7202401011030000001";
    /**
     * Field ids; addField also uses each one as the sort order in the field master table and the
     * section map. AUDIO's 503 shows up in the recorded file's name.
     */
    private static final int PHOTO = 501, MARKER = 502, AUDIO = 503, SIGN = 504, VIDEO = 505, SWITCH = 506, ROTATOR = 507;
    private Context app;
    private DatabaseQueries db;

    /** The device's back camera: it reports its focus modes and hands over a real JPEG. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The Camera this shadow backs, passed to the JPEG callback as the camera that took the
         * picture.
         */
        @RealObject Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Camera.Parameters.getSupportedFocusModes reads this key, so the app sees auto and
            // continuous-video as supported.
            parameters.set("focus-mode-values", "auto,continuous-video");
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A 640x480 grey frame compressed at quality 90; NATIVE graphics mode makes compress
            // write real JPEG bytes. The shutter and raw callbacks are never invoked.
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Called synchronously, so the picture has been delivered by the time the Capture
            // click returns.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Before
    public void caseWithMediaFields() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The fresh app has copied the asset database and selected its survey: the media
        // section goes first among that survey's "Private Car" pages.
        db = new DatabaseQueries(app);
        ContentValues section = new ContentValues();
        // Section id 10 is the key the tests later pass to form.pageForms.
        section.put(DbSchema.sectionMasterId, 10);
        section.put(DbSchema.sectionMasterFormId, db.getSurveyId());
        section.put(DbSchema.sectionMasterType, "Simple");
        section.put(DbSchema.sectionMasterIsSub, 0);
        section.put(DbSchema.sectionMasterHead, "Evidence");
        section.put(DbSchema.sectionMasterSort, 0);
        // IsHeader takes the string false, here and for fields.
        section.put(DbSchema.sectionMasterIsHeader, "false");
        assertTrue(db.insertIntoTable(DbSchema.sectionMasterTable, section));
        addField(PHOTO, "Front View", "ImageControl");
        addField(AUDIO, "Statement", "AudioControl");
        addField(SIGN, "Insured Sign", "Signature");

        // Tab reference under the uniqueIdentifier key and case status 1 under caseStatus; the
        // file paths the app builds are later checked against TAB.
        EvidensFramework.preferences.putValue(app.getString(R.string.uniqueIdentifier), TAB, 3);
        EvidensFramework.preferences.putValue(app.getString(R.string.caseStatus), "1", 3);
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned on with a last known fix of 18.5204, 73.8567, which the camera hands back
        // as the LatLon extra.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5204);
        fix.setLongitude(73.8567);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Every data source gets a default MediaInfo, so ShadowMediaPlayer has media info for
        // whatever file the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // AsyncTasks run inline on the calling thread; switchedOnMediaFieldAsksForItsMediaOnSave
        // passes null to go back to background execution.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetApp() { com.dorridex.generali.testsupport.AppState.reset(); }

    /**
     * Adds an active, non-header field to the selected survey and maps it into section 10, both
     * with a sort order equal to its id, so fields come in id order. The tests call it before
     * openCase.
     */
    private void addField(int id, String label, String type) {
        ContentValues field = new ContentValues();
        field.put(DbSchema.fieldMasterFldId, id);
        field.put(DbSchema.fieldMasterLabel, label);
        field.put(DbSchema.fieldMasterType, type);
        field.put(DbSchema.fieldMasterFormId, db.getSurveyId());
        field.put(DbSchema.fieldMasterIsActive, true);
        field.put(DbSchema.fieldMasterIsHeader, "false");
        field.put(DbSchema.fieldMasterSortOrder, id);
        assertTrue(db.insertIntoTable(DbSchema.fieldMasterTable, field));
        ContentValues map = new ContentValues();
        map.put(DbSchema.fieldSectionMapSectionId, 10);
        map.put(DbSchema.fieldSectionMapFieldId, id);
        map.put(DbSchema.fieldSectionMapSort, id);
        assertTrue(db.insertIntoTable(DbSchema.fieldSectionMapTable, map));
    }

    /**
     * Builds InvestigationActivity through setup with these extras, then idles the main looper so
     * messages posted while it laid out its page have run.
     */
    private InvestigationActivity openCase() {
        Intent intent = new Intent(app, InvestigationActivity.class);
        intent.putExtra("intentFrom", "completed");
        intent.putExtra("responseProductType", "Private Car");
        intent.putExtra("navDrawerStatus", 0);
        InvestigationActivity form = Robolectric.buildActivity(InvestigationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /**
     * Sends one stroke straight to the view, in the view's own coordinates: DOWN at the first (x,
     * y) pair, a MOVE for each further pair, and UP at the last pair. Four pairs give MOVEs at
     * t+20, t+40 and t+60 ms and UP at t+500; a single pair gives DOWN and UP at the same point,
     * which is a tap. The value count must be even and non-zero.
     */
    private static void drawStroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * Idles first so a pending fragment transaction has committed; returns null if no fragment has
     * the tag.
     */
    private DialogFragment dialog(InvestigationActivity form, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void photoForImageFieldIsStoredUnderTheCaseAndShown() {
        InvestigationActivity form = openCase();
        form.findViewById(R.id.tagname_camer_imgview).performClick();

        // The intent the form started for a result; Robolectric doesn't launch it, so the camera
        // activity is built from it by hand.
        Intent cameraIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityController<CustomCameraPreview> camera = Robolectric.buildActivity(CustomCameraPreview.class, cameraIntent).setup();
        // one preview, and still one after the screen pauses and resumes
        assertEquals(1, ((ViewGroup) camera.get().findViewById(R.id.relativeLayout)).getChildCount());
        camera.pause().resume();
        assertEquals(1, ((ViewGroup) camera.get().findViewById(R.id.relativeLayout)).getChildCount());
        // Capture calls DeviceCamera.takePicture, whose JPEG is in place before Save is clicked.
        camera.get().findViewById(R.id.button_Capture).performClick();
        camera.get().findViewById(R.id.button_Save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
        Intent result = shadowOf(camera.get()).getResultIntent();
        String path = result.getStringExtra("ImagePath");
        // The file is named after the field label and sits under a folder named for the tab
        // reference.
        assertTrue(path, path.endsWith("/Generali/" + TAB + "/Images/Front View.jpg"));
        assertTrue(new File(path).length() > 0);
        assertEquals("18.5204,73.8567", result.getStringExtra("LatLon"));
        // the next fix ends the location updates that the photo's trackers asked for
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Delivers the last known fix again to every listener still registered.
        shadowOf(locations).simulateLocation(locations.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // Hands the camera's result to the form against the intent it started, as onActivityResult
        // would receive it.
        shadowOf(form).receiveResult(cameraIntent, Activity.RESULT_OK, result);
        ImageView preview = form.findViewById(R.id.imagecontrol_preview_imgview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

        // pageForms is keyed by section id; saving page 10 writes the image data row for the photo
        // field.
        assertTrue(form.pageForms.get(10).validateAndSave());
        List<ImageData> rows = db.getImageDataByFieldId(PHOTO, TAB);
        assertEquals(1, rows.size());
        assertEquals(path, rows.get(0).getImagePath());
    }

    @Test
    public void photoWithoutLocationIsNotHandedBack() {
        InvestigationActivity form = openCase();
        form.findViewById(R.id.tagname_camer_imgview).performClick();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off after the click but before the camera is built.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        Intent cameraIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityController<CustomCameraPreview> camera = Robolectric.buildActivity(CustomCameraPreview.class, cameraIntent).setup();
        camera.get().findViewById(R.id.button_Capture).performClick();
        camera.get().findViewById(R.id.button_Save).performClick();
        assertEquals("Image couldn't saved, because location is not available", ShadowToast.getTextOfLatestToast());
        // The camera stays open with the picture unsaved.
        assertFalse(camera.get().isFinishing());
    }

    /**
     * Adds the rotator field, opens the case, clicks the rotator's camera icon and builds
     * CameraPreview from the intent the form started.
     */
    private CameraPreview openRotator() {
        addField(ROTATOR, "Vehicle Views", "ImageRotator");
        InvestigationActivity form = openCase();
        form.findViewById(R.id.tagname_imageRotator_camera).performClick();
        Intent cameraIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CameraPreview.class, cameraIntent).setup().get();
    }

    @Test
    public void eachRotatorCaptionCountsDownItsOwnTimeout() {
        ContentValues longer = new ContentValues();
        longer.put(DbSchema.masterFieldDataAttributeTimeout, 60);
        // Changed before openRotator, so the camera starts with a timeout of 60 for the Rear View
        // caption.
        AppDatabase.getDatabase().update(DbSchema.masterFieldDataAttributeTable, longer,
                DbSchema.masterFieldDataAttributeHeaderName + " = ?", new String[]{"Rear View"});
        CameraPreview camera = openRotator();
        // Next moves from the first caption to Rear View.
        camera.findViewById(R.id.button_Next).performClick();
        assertEquals("Rear View", ((TextView) camera.findViewById(R.id.textView_Caption)).getText().toString());
        // past the first caption's 10 seconds, within the second's 60
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(camera.isFinishing());
    }

    @Test
    public void rotatorPictureIsHandedOnOnce() {
        // Deletes every attribute row except Front View, leaving the rotator a single caption.
        AppDatabase.getDatabase().delete(DbSchema.masterFieldDataAttributeTable,
                DbSchema.masterFieldDataAttributeHeaderName + " <> ?", new String[]{"Front View"});
        CameraPreview camera = openRotator();
        camera.findViewById(R.id.button_Capture).performClick();
        // Two Next clicks follow one capture; the marking screen must still receive a single
        // picture.
        camera.findViewById(R.id.button_Next).performClick();
        camera.findViewById(R.id.button_Next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent marking = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(1, marking.getParcelableArrayListExtra("imagedatalist").size());
    }

    @Test
    public void rotatorCameraWithoutConfigurationsClosesItself() {
        // No attribute rows at all, and the activity is built without an intent.
        AppDatabase.getDatabase().delete(DbSchema.masterFieldDataAttributeTable, null, null);
        // finishing in onCreate, the activity gets no onResume on a device
        CameraPreview camera = Robolectric.buildActivity(CameraPreview.class).create().get();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void markedPhotoKeepsItsCopyAndComment() throws Exception {
        addField(MARKER, "Damage Photo", "ImageMarker");
        InvestigationActivity form = openCase();
        // The marker field's camera; after Save it starts PreviewAndMark for a result instead of
        // finishing.
        form.findViewById(R.id.tagname_camer_marker_imgview).performClick();
        Intent cameraIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityController<CustomCameraPreview> camera = Robolectric.buildActivity(CustomCameraPreview.class, cameraIntent).setup();
        camera.get().findViewById(R.id.button_Capture).performClick();
        camera.get().findViewById(R.id.button_Save).performClick();
        Intent markIntent = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        PreviewAndMark marking = Robolectric.buildActivity(PreviewAndMark.class, markIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The freehand tool, then a square stroke from 40 to 120 on both axes of the drawing view.
        marking.findViewById(R.id.freehand).performClick();
        View drawing = marking.findViewById(R.id.saveImage);
        drawStroke(drawing, 40, 40, 120, 40, 120, 120, 40, 120);
        // Saving writes a temp_ copy of the marked image under Images/MarkedImages.
        shadowOf(marking).clickMenuItem(R.id.marking_save);
        shadowOf(Looper.getMainLooper()).idle();

        String markedCopy = marking.imageDataList.get(0).getTempMarkedImagePath();
        assertTrue(markedCopy, markedCopy.endsWith("/Images/MarkedImages/temp_markedImage_Damage Photo.jpg"));
        assertTrue(new File(markedCopy).length() > 0);

        marking.findViewById(R.id.comment).performClick();
        // With the comment tool selected, a tap at 80, 80 opens the comment_dialog fragment.
        drawStroke(drawing, 80, 80);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment comments = (DialogFragment) marking.getSupportFragmentManager().findFragmentByTag("comment_dialog");
        ((android.widget.EditText) comments.getView().findViewById(R.id.commentArea)).setText("Dent on the left door");
        comments.getView().findViewById(R.id.save).performClick();

        // The marking store is opened before each lookup and closed after it; getPathModel gets
        // the image path and 1.
        MarkingDbTransaction store = MarkingDbTransaction.getInstance(app);
        store.openDatabase();
        Settings2 path = store.getPathModel(markedCopy, 1);
        store.closeDatabase();
        assertEquals("Dent on the left door", path.getNote());

        // back through the camera to the form, whose page is saved; the case is then reopened
        marking.onBackPressed();
        // Marking was backed out of; each result now goes one level up, marking's to the camera
        // and the camera's to the form.
        shadowOf(camera.get()).receiveResult(markIntent, Activity.RESULT_OK, shadowOf(marking).getResultIntent());
        shadowOf(form).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera.get()).getResultIntent());
        assertTrue(form.pageForms.get(10).validateAndSave());
        // Saving the page removes the temp copy; the marked image ends up at the same path without
        // temp_.
        assertFalse(new File(markedCopy).exists());
        ImageView preview = openCase().findViewById(R.id.imagecontrol_marker_preview_imgview);
        String marked = markedCopy.replace("temp_", "");
        // The reopened case shows a thumbnail that matches, pixel for pixel, one built from the
        // final marked file; the note is then read at that path.
        assertTrue(ThumbnailLoader.createThumbnail(marked).sameAs(((BitmapDrawable) preview.getDrawable()).getBitmap()));
        store.openDatabase();
        path = store.getPathModel(marked, 1);
        store.closeDatabase();
        assertEquals("Dent on the left door", path.getNote());
    }

    @Test
    public void switchedOnMediaFieldAsksForItsMediaOnSave() throws Exception {
        addField(SWITCH, "Odometer Photo", "MediaSwitch");
        InvestigationActivity form = openCase();
        StyleSwitch yesNo = form.findViewById(R.id.styleswitch);
        int[] yes = new int[2], origin = new int[2];
        // The window locations of the switch and of its on/off text give the text's offset inside
        // the switch; the tap lands 5 px into the text.
        yesNo.onOffText.getLocationInWindow(yes);
        yesNo.getLocationInWindow(origin);
        drawStroke(yesNo, yes[0] - origin[0] + 5, yes[1] - origin[1] + 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The switch reports its state as the string true.
        assertEquals("true", yesNo.getSwitchState());

        // the page's Save runs in the background, as on the phone
        ShadowPausedAsyncTask.overrideExecutor(null);
        ((Toolbar) form.findViewById(R.id.card_toolbar)).getMenu().performIdentifierAction(R.id.action_section_save, 0);
        // With background execution restored, the toast is polled for; the save fails because the
        // switch is on and no media was captured.
        assertEquals("Save Failed", Ui.waitFor(ShadowToast::getTextOfLatestToast));
        // The error view sits under the switch's grandparent, not beside the switch.
        TextView error = ((View) yesNo.getParent().getParent()).findViewById(R.id.errorMessage);
        assertTrue(error.isShown());
        assertEquals("Capture at least a media", error.getText().toString());
    }

    @Test
    public void recordedAudioIsHandedToItsField() {
        InvestigationActivity form = openCase();
        form.findViewById(R.id.tagname_audio_imgview).performClick();
        // The audio icon shows a dialog tagged AudioDialogFragment.
        DialogFragment recorder = dialog(form, "AudioDialogFragment");
        View record = recorder.getView().findViewById(R.id.audio_record);
        // Two clicks on the record button come before Save.
        record.performClick();
        record.performClick();
        recorder.getView().findViewById(R.id.audio_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, form.findViewById(R.id.audiocontrol_preview_imgview).getVisibility());
        assertTrue(form.pageForms.get(10).validateAndSave());
        String path = db.getImageDataByFieldId(AUDIO, TAB).get(0).getImagePath();
        // The audio file sits under the case's Audio folder, named Audio_ plus the field id, with
        // a part between @ signs before .m4a.
        assertTrue(path, path.contains("/Generali/" + TAB + "/Audio/Audio_503_@") && path.endsWith("@.m4a"));
    }

    @Test
    public void signatureIsSavedAsFileOfTheCase() {
        InvestigationActivity form = openCase();
        form.findViewById(R.id.Signatureimageview).performClick();
        // The signature pad is the dialog tagged Show.
        DialogFragment pad = dialog(form, "Show");
        // A three-point stroke on the pad.
        drawStroke(pad.getView().findViewById(R.id.customDrawableView1), 20, 20, 80, 60, 160, 30);
        pad.getView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(form.pageForms.get(10).validateAndSave());
        // The signature is written under the app's files dir in Signatures/<tab reference>, named
        // after the field label.
        File signature = new File(app.getFilesDir(), "Generali/Signatures/" + TAB + "/Insured Sign.jpg");
        assertTrue(signature.length() > 0);
        assertEquals(signature.getAbsolutePath(), db.getImageDataByFieldId(SIGN, TAB).get(0).getImagePath());
    }

    @Test
    public void recordedVideoIsStoredUnderTheCaseAndSaved() throws Exception {
        addField(VIDEO, "Walk-around", "VideoControl");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is reported as back-facing and given a 480p camcorder profile before the case
        // opens.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                60, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
        InvestigationActivity form = openCase();
        form.findViewById(R.id.tagname_video_imgview).performClick();

        Intent cameraIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityController<CustomCameraPreview> camera = Robolectric.buildActivity(CustomCameraPreview.class, cameraIntent).setup();
        View record = camera.get().findViewById(R.id.button_Capture);
        record.performClick();
        // The recorder stand-in writes nothing: the file the device's recorder writes.
        File video = new File(app.getFilesDir(), "Generali/" + TAB + "/Videos/Walk-around.mp4");
        // FileOutputStream creates the file but not its folder, so the Videos folder under the
        // case must exist by the first click.
        new FileOutputStream(video).close();
        record.performClick();
        View save = camera.get().findViewById(R.id.button_Save);
        // Save must be enabled and visible after the second click on the record button.
        assertTrue(save.isEnabled() && save.getVisibility() == View.VISIBLE);
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
        Intent result = shadowOf(camera.get()).getResultIntent();
        // The video path comes back in the same ImagePath extra the photo uses.
        assertEquals(video.getAbsolutePath(), result.getStringExtra("ImagePath"));

        shadowOf(form).receiveResult(cameraIntent, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, form.findViewById(R.id.videocontrol_preview_imgview).getVisibility());
        // The page save stores the video path for the video field, just as it does for photos.
        assertTrue(form.pageForms.get(10).validateAndSave());
        assertEquals(video.getAbsolutePath(), db.getImageDataByFieldId(VIDEO, TAB).get(0).getImagePath());
    }
}
