/*
 * Lets the user mark up a stored image in a DrawableImageView and save the result as a separate
 * marked image beside the unmarked one. onCreate resolves the image from the intent, switches to
 * an existing marked copy if one is on disk, and restores the stored mode from the marking
 * database. initViews and refreshImage then set up the tool buttons and show the bitmap. Tool
 * clicks and menu items steer the view through its action type and action mode, and visibleViews
 * and menuItems are reused as scratch lists to enable, disable or hide controls. SaveImageTask
 * renders the view, writes it in the background and restores the toolbar afterwards.
 */
package com.dorridex.generali.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.OctagonFrame;
import com.dorridex.generali.model.Settings2;
import com.dorridex.generali.utils.DrawableImageView;
import com.dorridex.generali.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MarkingActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Tool buttons bound in initViews; onClick, initViews and the save task toggle their enabled
     * state to allow only one marking mode per image.
     */
    ImageView freehandButton, cropButton, commentButton, deleteButton, addButton;
    DrawableImageView drawingImageView;
    private ActionBar actionBar;
    String imagePath;
    int fieldId;
    String uniqueIdentifier;
    String unmarkedFolderPath = "";
    String markedFolderPath = "";
    File unmarkedDir;
    File markedDir;
    File imageFile;
    Uri imageUri;
    /**
     * Marking mode of the image: -1 when none is known, 1 after freehand (action mode 1) and 2
     * after crop (action mode 2). It is restored from the database in onCreate and captured again
     * before each save.
     */
    int drawMode = -1;
    /**
     * Scratch list cleared and refilled before each setViewsEnabled or setViewsVisible call, so
     * its contents carry no meaning between calls.
     */
    ArrayList<View> visibleViews = new ArrayList<View>();
    ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
    /**
     * Stay null until onCreateOptionsMenu assigns them, which is why setMenuItemsEnabled skips
     * null entries.
     */
    MenuItem redoItem, undoItem, saveItem;
    /**
     * Holds only the most recently formatted exception, written by every catch block and used just
     * for logging.
     */
    private String errorMessage = "";

    /**
     * Returns a micro video thumbnail for paths containing .3gp or .mp4, an upright bitmap for
     * paths containing .jpg, and null for anything else or when decoding fails.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap photoBmp = null;
        // Matching is by substring, not extension, so a path such as a/b.jpg.mp4 takes the video
        // branch because that check comes first.
        if (path.contains(".3gp") || path.contains(".mp4")) {
            photoBmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        } else if (path.contains(".jpg")) {
            try {
                Bitmap decodedBmp = BitmapFactory.decodeFile(path);
                ExifInterface exif;
                int photoRotation = 0;
                exif = new ExifInterface(path.toString());
                String photoOrientation = exif
                        .getAttribute(ExifInterface.TAG_ORIENTATION);

                // A missing tag or any orientation other than the three rotations leaves
                // photoRotation at 0, so the bitmap is only copied.
                if (photoOrientation != null) {
                    int exifOrientation = Integer.parseInt(photoOrientation);
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        photoRotation = 270;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        photoRotation = 180;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        photoRotation = 90;
                    }
                }

                // Rotates about the bitmap centre; createBitmap then fits the output to the
                // rotated bounds, so a 4000x3000 photo tagged ROTATE_90 comes out 3000x4000.
                Matrix m = new Matrix();
                m.setRotate(photoRotation,
                        ((float) decodedBmp.getWidth()) / 2,
                        ((float) decodedBmp.getHeight()) / 2);
                photoBmp = Bitmap.createBitmap(decodedBmp, 0, 0,
                        decodedBmp.getWidth(), decodedBmp.getHeight(), m, true);

                // Overwrites the source JPEG with the rotated pixels at quality 100, so the file
                // on disk is upright after the first load. A failed write is logged but the
                // rotated bitmap is still returned.
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }

                    FileOutputStream out = new FileOutputStream(path);
                    photoBmp
                            .compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return photoBmp;
    }

    /**
     * Applies the same enabled flag to every view in the list, leaving visibility unchanged.
     */
    private void setViewsEnabled(ArrayList<View> viewList, boolean isEnable) {
        for (View view : viewList) {
            view.setEnabled(isEnable);
        }
    }

    /**
     * Private method to initialize all the views which are present in the activity
     */
    private void initViews() {
        cropButton = (ImageView) findViewById(R.id.crop);
        freehandButton = (ImageView) findViewById(R.id.freehand);
        commentButton = (ImageView) findViewById(R.id.comment);
        deleteButton = (ImageView) findViewById(R.id.delete);
        drawingImageView = (DrawableImageView) findViewById(R.id.saveImage);
        addButton = (ImageView) findViewById(R.id.add);
        setListeners();
        visibleViews.clear();
        // Comment and Delete start disabled when no marked copy exists yet, since there is nothing
        // saved to delete.
        if (findMarkedImagePath(imagePath) == null) {
            visibleViews.add(deleteButton);
            visibleViews.add(commentButton);
        }
        // Restores the stored mode into the view and disables the opposite tool: freehand (1)
        // blocks Crop and crop (2) blocks Freehand, so one image never mixes both.
        if (drawMode == 1) {
            drawingImageView
                    .setmActionMode(drawMode);
            visibleViews.add(cropButton);
        } else if (drawMode == 2) {
            drawingImageView
                    .setmActionMode(drawMode);
            visibleViews.add(freehandButton);
        }
        setViewsEnabled(visibleViews, false);
        visibleViews.clear();
    }

    /**
     * Private method to register the listeners to the needed views
     */
    private void setListeners() {
        cropButton.setOnClickListener(this);
        freehandButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        drawingImageView.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Disable the marking buttons, enable the Save, Undo and Redo
            // menu icons and show the Add button
            case R.id.crop:
                // Action type 1 begins drawing; action mode 2 is the crop mode, which the
                // drawingMode logic in initViews and onPostExecute maps back to the crop tool.
                drawingImageView.setActionType(1);
                drawingImageView.setmActionMode(2);
                // The shader is built from the current drawing cache, so it captures the image as
                // shown at the moment Crop is pressed.
                drawingImageView.setDrawingCacheEnabled(true);
                DrawableImageView.Shaders.initShader(drawingImageView
                        .getDrawingCache());
                drawingImageView.invalidate();
                visibleViews.clear();
                visibleViews.add(freehandButton);
                visibleViews.add(cropButton);
                visibleViews.add(commentButton);
                visibleViews.add(deleteButton);
                setViewsEnabled(visibleViews, false);
                menuItems.clear();
                menuItems.add(redoItem);
                menuItems.add(undoItem);
                menuItems.add(saveItem);
                setMenuItemsEnabled(menuItems, true);
                menuItems.clear();
                visibleViews.clear();
                visibleViews.add(addButton);
                setViewsVisible(visibleViews, true);
                break;
            // Disable the Freehand, Crop and Comment buttons and enable the
            // Save, Undo and Redo menu icons
            case R.id.freehand:
                // Delete is left as it was, unlike the crop case, which disables all four buttons.
                drawingImageView.setActionType(1);
                drawingImageView.setmActionMode(1);
                drawingImageView.postInvalidate();
                visibleViews.clear();
                visibleViews.add(freehandButton);
                visibleViews.add(cropButton);
                visibleViews.add(commentButton);
                setViewsEnabled(visibleViews, false);
                visibleViews.clear();
                menuItems.clear();
                menuItems.add(redoItem);
                menuItems.add(undoItem);
                menuItems.add(saveItem);
                setMenuItemsEnabled(menuItems, true);
                break;
                case R.id.comment:
                // In freehand mode, switching to comment discards both drawn and undone strokes,
                // so undo cannot bring them back.
                drawingImageView.setActionType(2);
                if (drawingImageView.getmActionMode() == 1) {
                    drawingImageView.pathStore.getPaths().clear();
                    drawingImageView.pathStore.getUndoPaths().clear();
                }
                drawingImageView.invalidate();
                visibleViews.clear();
                visibleViews.add(commentButton);
                setViewsEnabled(visibleViews, false);
                break;
            case R.id.add:
                // Each click adds one more frame shape to the view's object store; the Add button
                // is only visible in crop mode.
                OctagonFrame octagonFrame = new OctagonFrame(MarkingActivity.this);
                drawingImageView.objectStore.addShape(octagonFrame);
                drawingImageView.invalidate();
                break;
            case R.id.delete:
                // Removes the marked file only if it exists, then restores the unmarked image by
                // mapping the name back, e.g. markedImage_7.jpg becomes unmarkedImage_7.jpg in
                // unmarkedDir. This relies on imageFile naming the marked copy, which holds
                // because Delete is enabled only once a marked image exists or has just been
                // saved.
                if (imageFile.isFile()) {
                    String fileNameToDelete = imageFile.getName();
                    List<String> markedImageList = new ArrayList<String>();
                    markedImageList.add(fileNameToDelete);
                    EvidensFramework.folderManager.deleteFiles(imageFile.getParent() + File.separator, markedImageList);
                }

                String filename = imageFile.getName().replace(
                        "markedImage_", "unmarkedImage_");
                File src = null;
                try {
                    src = EvidensFramework.folderManager.createFile(filename, unmarkedDir.getAbsolutePath());
                } catch (Exception e) {
                    errorMessage = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onClick",
                            null, "Error");
                }
                // The unmarked bitmap replaces the display before deleteDrawing clears the saved
                // drawing for imagePath, and the image rows are then removed by the unmarked file
                // name.
                Bitmap bmp = BitmapFactory.decodeFile(src.getAbsolutePath());
                drawingImageView.setImageBitmap(bmp);
                drawingImageView.deleteDrawing(imagePath);
                try {
                    new DatabaseQueries(MarkingActivity.this).
                            deleteImageDataByPath(filename, uniqueIdentifier);
                } catch (Exception e) {
                    errorMessage = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onClick",
                            null, "Error");
                }
                // Resetting the mode to -1 makes the image unmarked again, so both tools become
                // available while Delete is disabled.
                drawMode = -1;
                visibleViews.add(deleteButton);
                setViewsEnabled(visibleViews, false);
                visibleViews.clear();

                // When the Delete button is clicked, the Crop and Freehand
                // buttons must be
                // set to be enabled
                visibleViews.add(cropButton);
                visibleViews.add(freehandButton);
                setViewsEnabled(visibleViews, true);
                break;
            // The home entry returns to the previous screen through the ordinary back handling.
            case android.R.id.home:
                super.onBackPressed();
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marking);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        try {
            // The identifier forms part of every folder path below, so it must be read before the
            // folders are built.
            uniqueIdentifier = (String) EvidensFramework.preferences.getValue(getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate",
                    null, "Error");
        }
        // These two strings are the folder paths later passed to saveFile and used by the save
        // task; unmarkedDir and markedDir hold the created folders themselves.
        unmarkedFolderPath = getString(R.string.appfolder) + uniqueIdentifier + File.separator
                + "Images" + File.separator + getString(R.string.unmarkedfolder);
        markedFolderPath = getString(R.string.appfolder) + uniqueIdentifier + File.separator
                + "Images" + File.separator + getString(R.string.markedfolder);
        try {
            unmarkedDir = EvidensFramework.folderManager.createFolder(
                    this.getString(R.string.appfolder) + "/" + uniqueIdentifier + File.separator
                            + "Images" + File.separator + getString(R.string.unmarkedfolder), "");
            markedDir = EvidensFramework.folderManager.createFolder(
                    this.getString(R.string.appfolder) + "/" + uniqueIdentifier + File.separator
                            + "Images" + File.separator + getString(R.string.markedfolder), "");
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate",
                    null, "Error");
        }

        try {
            // The caller supplies the full path of the unmarked image and the form field it
            // belongs to; fieldId is later passed to updateFieldImage.
            imagePath = getIntent().getExtras()
                    .getString("unmarkedImagePath");
            fieldId = getIntent().getExtras().getInt("fieldID");
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate",
                    null, "Error");
        }

        // Splits the path at its last separator, e.g. /a/b/unmarkedImage_3.jpg gives folder /a/b
        // and name unmarkedImage_3.jpg.
        int pos = imagePath.lastIndexOf(File.separator);
        String filePath = imagePath.substring(0, pos);
        String fileName = imagePath.substring(pos + 1, imagePath.length());

        try {
            imageFile = EvidensFramework.folderManager.createFile(fileName, filePath);
        } catch (IOException e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate",
                    null, "Error");
        }
        imageUri = Uri.fromFile(imageFile);
        imagePath = imageFile.getAbsolutePath();
        // When a marked copy already exists, it becomes the working image so earlier markings are
        // shown and can be extended or deleted.
        String markedImagePath = findMarkedImagePath(imagePath);
        if (markedImagePath != null) {
            imagePath = markedImagePath;
            try {
                imageFile = new File(markedDir.toString(), imageFile.getName().replace("unmarkedImage_", "markedImage_"));
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate",
                        null, "Error");
            }
            // The first stored path for this image decides the mode: a max value of 1 means
            // freehand and any other value means crop. No rows leaves drawMode at -1.
            MarkingDbTransaction localTransaction = null;
            try {
                localTransaction = MarkingDbTransaction.getInstance(this);
                localTransaction.openDatabase();
                List<Settings2> markingPaths = localTransaction.getPathModelsByKey(MarkingInfoDb.imagePathColumn, imagePath);
                if (markingPaths != null && markingPaths.size() > 0) {
                    Settings2 markingPath = markingPaths.get(0);
                    if (markingPath.getMaxValue() == 1) {
                        drawMode = 1;
                    } else {
                        drawMode = 2;
                    }
                }
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
            } finally {
                if (localTransaction != null) {
                    // Closing in finally releases the database whether or not the lookup throws.
                    localTransaction.closeDatabase();
                }
            }
        }
        // initViews needs imagePath and drawMode settled above, and refreshImage needs the views
        // that initViews binds.
        initViews();
        refreshImage();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    /**
     * Maps an unmarked path to its marked counterpart in markedDir and returns it only if that
     * file exists. Otherwise, or for a null argument, it returns null. For example,
     * /x/unmarkedImage_3.jpg is looked up as markedDir/markedImage_3.jpg.
     */
    private String findMarkedImagePath(String unmarkedImagePath) {
        String markedImagePath = null;
        File markedImage = null;
        if (unmarkedImagePath != null) {
            // Only a forward slash is searched, so a path without one is used whole as the file
            // name.
            int lastIndex = unmarkedImagePath.lastIndexOf("/") + 1;
            String substring = unmarkedImagePath.substring(lastIndex, unmarkedImagePath.length());
            String eraseImage = substring.replace("unmarkedImage_", "markedImage_");
            try {
                if (EvidensFramework.folderManager.fileExists(markedDir.toString() + File.separator + eraseImage)) {
                    markedImage = new File(markedDir.toString(), eraseImage);
                }
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : checkForMarkedImagePath",
                        null, "Error");
            }
            if (markedImage != null && markedImage.isFile()) {
                markedImagePath = markedImage.getAbsolutePath();
            }
        }

        return markedImagePath;
    }

    /**
     * Null items are skipped because the menu may not have been created when a tool button is
     * clicked.
     */
    private void setMenuItemsEnabled(ArrayList<MenuItem> menuItems,
                                     boolean enabled) {
        for (MenuItem item : menuItems) {
            if (item != null) {
                item.setEnabled(enabled);
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE when hiding, so a hidden button takes no layout space.
     */
    private void setViewsVisible(ArrayList<View> views, boolean visibility) {
        for (View view : visibleViews) {
            view.setVisibility(visibility == true ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the current working image, rotating and rewriting JPEGs as loadBitmap does, and
     * records the path as the view's drawing name.
     */
    private void refreshImage() {
        Bitmap lBmp = loadBitmap(imagePath);
        drawingImageView.setImageBitmap(lBmp);
        drawingImageView.drawingName = imagePath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both stores are null-checked before clearInstance, so destruction works even if a store
        // was never set.
        if (drawingImageView.pathStore != null) {
            drawingImageView.pathStore.clearInstance();
        }
        if (drawingImageView.objectStore != null) {
            drawingImageView.objectStore.clearInstance();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_marker, menu);
        // Keeps the three items so onClick and the save task can enable them while marking and
        // disable them after saving.
        saveItem = menu.findItem(R.id.marking_save);
        undoItem = menu.findItem(R.id.marking_undo);
        redoItem = menu.findItem(R.id.marking_redo);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.marking_undo:
                drawingImageView.undo();
                break;
            case R.id.marking_redo:
                drawingImageView.redo();
                break;
            case R.id.marking_save:
                // save the marked image
                SaveImageTask saveImageTask = new SaveImageTask();
                // A new task is created on each click, since an AsyncTask instance can be executed
                // only once.
                saveImageTask.execute();
                break;

            default:
                break;
        }

        // Unmatched items, including home, fall through to the base class, and its result is
        // returned for every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog is shown and the view is rendered on the UI thread, saving runs in the
     * background, and the UI is restored in onPostExecute.
     */
    private class SaveImageTask extends
            AsyncTask<Void, Void, Void> {

        /**
         * Written on the UI thread in onPreExecute and read in doInBackground; savedImageFile
         * stays null unless the write succeeds.
         */
        ProgressDialog progressDialog = null;
        Bitmap capturedBitmap = null;
        File savedImageFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MarkingActivity.this);
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            TextView tvTitle = (TextView) progressDialog
                    .findViewById(R.id.textView_Title);
            tvTitle.setText("Save");
            TextView tvMessage = (TextView) progressDialog
                    .findViewById(R.id.textView_Text);
            tvMessage.setText("Saving Image... Please wait!!");
            // Action type 3 puts the view into its save rendering before the cache is captured,
            // and drawMode records the active mode so onPostExecute can re-enable the matching
            // tool.
            drawingImageView
                    .setActionType(3);
            drawingImageView.invalidate();
            drawMode = drawingImageView.getmActionMode();
            // Turning the cache off and on forces getDrawingCache to render afresh instead of
            // returning an older capture, such as the one taken for the crop shader.
            if (drawingImageView.isDrawingCacheEnabled()) {
                drawingImageView.setDrawingCacheEnabled(false);
            }
            drawingImageView.setDrawingCacheEnabled(true);
            Bitmap cache = drawingImageView.getDrawingCache();
            // The copy gives the background thread its own immutable bitmap, independent of the
            // view's cache. A null cache leaves capturedBitmap null.
            capturedBitmap = cache != null ? cache.copy(Bitmap.Config.ARGB_8888, false) : null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The marked file is named from the unmarked one, e.g. unmarkedImage_3.jpg becomes
                // markedImage_3.jpg in markedDir, so findMarkedImagePath can find it later.
                File markedImageFile = EvidensFramework.folderManager.createFile(
                        imageFile.getName().replace("unmarkedImage_",
                                "markedImage_"), markedDir.toString());
                String originalImagePath = markedImageFile.getAbsolutePath();
                savedImageFile = markedImageFile;
                try {
                    byte[] bitmapBytes = EvidensFramework.folderManager.toPngBytes(capturedBitmap);
                    // A failed write is logged and ends the save, so neither saveDrawing nor the
                    // database update records the unwritten file.
                    EvidensFramework.folderManager.saveFile(markedImageFile.getName(), markedFolderPath, bitmapBytes);
                } catch (Exception e) {
                    errorMessage = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : doInBackground",
                            null, "Error");
                    savedImageFile = null;
                    return null;
                }
                // A failed database update is only logged; the file is already written and
                // savedImageFile stays set, so the image is still adopted afterwards.
                try {
                    new DatabaseQueries(MarkingActivity.this).
                            updateFieldImage(fieldId, uniqueIdentifier, originalImagePath, null, null);
                } catch (Exception e) {
                    errorMessage = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : doInBackground",
                            null, "Error");
                }
            } catch (IOException e) {
                // If creating the marked file fails, savedImageFile stays null and onPostExecute
                // keeps the previous image.
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : doInBackground",
                        null, "Error");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only a successful write makes the marked file the working image and saves the
            // drawing data under its path.
            if (savedImageFile != null) {
                drawingImageView.drawingName = savedImageFile.getAbsolutePath();
                imagePath = savedImageFile.getAbsolutePath();
                imageFile = savedImageFile;
                drawingImageView.saveDrawing(imagePath, 0);
                drawingImageView.setDrawingCacheEnabled(false);
            }
            // Reloads from disk whichever image is current, so a failed save shows the previous
            // file again.
            Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath);
            drawingImageView.setImageBitmap(bitmap1);
            drawingImageView.invalidate();
            drawingImageView
                    .setActionType(0);
            // Freehand strokes are cleared and the path store returns to mode 0 because they are
            // now part of the saved image.
            if (drawingImageView.getmActionMode() == 1) {
                drawingImageView.pathStore.getPaths().clear();
                drawingImageView.pathStore.getUndoPaths().clear();
                drawingImageView.pathStore.mode = 0;
            } else {
                drawingImageView.getmActionMode();
            }
            visibleViews.clear();
            // Re-enables only the tool matching the saved mode, plus Comment and Delete, keeping
            // the other tool disabled as initViews does.
            if (drawMode == 1) {
                visibleViews.add(freehandButton);
            }
            if (drawMode == 2) {
                visibleViews.add(cropButton);
            }

            visibleViews.add(commentButton);
            visibleViews.add(deleteButton);
            setViewsEnabled(visibleViews, true);
            menuItems.clear();
            menuItems.add(redoItem);
            menuItems.add(undoItem);
            menuItems.add(saveItem);
            // Undo, Redo and Save stay disabled until a tool is picked again, and the Add button
            // is hidden.
            setMenuItemsEnabled(menuItems, false);
            visibleViews.clear();
            visibleViews.add(addButton);
            setViewsVisible(visibleViews, false);
            // Clearing both stores after saving means the next marking session starts with no
            // carried-over shapes or paths.
            if (drawingImageView.pathStore != null) {
                drawingImageView.pathStore.clearInstance();
            }
            if (drawingImageView.objectStore != null) {
                drawingImageView.objectStore.clearInstance();
            }
        }
    }
}
