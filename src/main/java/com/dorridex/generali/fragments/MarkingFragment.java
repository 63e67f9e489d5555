/*
 * Lets the user mark up one image, the entry at `position` in the hosting `PreviewAndMark`
 * activity's `imageDataList`, on a `DrawableImageView`. `onCreateView` resolves the marked and
 * unmarked folders from `uniqueId` and `widgetControl`, then picks the file to show: the temp
 * marked copy first, then the marked copy, else the original. It reads saved marking records to
 * set `actionMode`, and only then calls `bindViews` and `loadPreviewBitmap`. `onClick` switches
 * between crop, freehand, comment, frame-adding and delete, enabling or disabling buttons and menu
 * items to match. Save from the options menu runs `SaveTask`, which writes the rendered view as a
 * PNG, updates the list entry's paths and resets the controls on the UI thread.
 */
package com.dorridex.generali.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.PreviewAndMark;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.OctagonFrame;
import com.dorridex.generali.model.Settings2;
import com.dorridex.generali.utils.DrawableImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MarkingFragment extends Fragment implements View.OnClickListener {

    DrawableImageView drawingView;
    MenuItem undoMenuItem, redoMenuItem, saveMenuItem;
    ImageView freehandButton;
    ImageView addButton, cropButton;
    ImageView commentButton;
    ImageView deleteButton;
    /**
     * `currentFile` is the file on screen. `onCreateView` repoints it to a marked copy, and
     * `SaveTask` repoints it again after each save.
     */
    File unmarkedDir, markedDir, currentFile;
    Uri imageUri;
    String uniqueId;
    String currentImagePath;
    Menu menu;
    int fieldId;
    int position;
    String unmarkedFolderPath = "";
    String markedFolderPath = "";
    View rootView;
    String widgetControl;
    /**
     * -1 means no saved marking was found. 1 matches freehand and 2 matches crop, the same values
     * `onClick` passes to `setmActionMode`.
     */
    int actionMode = -1;
    /**
     * These are scratch lists: callers clear and refill them before each batch enable, disable or
     * visibility call, so their contents carry nothing between calls.
     */
    ArrayList<View> visibleViews = new ArrayList<View>();
    ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
    private String errorMessage = "";


    /**
     * Decodes with `inSampleSize` 2, halving each dimension: a 4000x3000 file loads as 2000x1500,
     * a quarter of the pixels. Setting `drawingName` ties the view's stored drawing data to this
     * same path.
     */
    private void loadPreviewBitmap() {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        bitmap = BitmapFactory.decodeFile(currentImagePath , options);
        drawingView.setImageBitmap(bitmap);
        drawingView.drawingName = currentImagePath;
    }
  
 
    private void setViewsEnabled(ArrayList<View> views,boolean bEnabled) {
        for (View view : views) {
            view.setEnabled(bEnabled);
        }
    }
  
    /**
     * Must run after `rootView` is inflated and after `onCreateView` has set `actionMode`, because
     * both the click wiring and the disabling below depend on them.
     */
    private void bindViews() {
        cropButton = rootView.findViewById(R.id.crop);
        freehandButton = rootView.findViewById(R.id.freehand);
        commentButton = rootView.findViewById(R.id.comment);
        deleteButton = rootView.findViewById(R.id.delete);
        drawingView = rootView.findViewById(R.id.saveImage);
        addButton = rootView.findViewById(R.id.add);
  
        setClickListeners();
        visibleViews.clear();
        // An empty marked path means nothing has been marked yet, so delete and comment are
        // disabled: there is no marked copy to remove or annotate.
        String freeHandedImagePath = ((PreviewAndMark) getActivity()).imageDataList.get(position).getMarkedImagePath();
        if(freeHandedImagePath.equals("")){
            visibleViews.add(deleteButton);
            visibleViews.add(commentButton);
        }
        // A saved marking of one kind puts the view in that mode and disables the button for the
        // other kind. A saved freehand marking (1) disables crop, and a saved crop (2) disables
        // freehand.
        if(actionMode == 1){
            drawingView.setmActionMode(actionMode);
            visibleViews.add(cropButton);
        } else if (actionMode == 2){
            drawingView.setmActionMode(actionMode);
            visibleViews.add(freehandButton);
        }
        setViewsEnabled(visibleViews, false);
        visibleViews.clear();
  
    }
  
    private void setMenuItemsEnabled(ArrayList<MenuItem> items, boolean bEnabled) {
        for (MenuItem item : items) {
            item.setEnabled(bEnabled);
        }
    }
   
    private void setClickListeners() {
        cropButton.setOnClickListener(this);
        freehandButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        drawingView.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }
  
   
    private void setViewsVisible(ArrayList<View> views, boolean bVisible) {
        for (View view : visibleViews) {
            view.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        }
    }
  

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Crop puts the view in action type 1 and mode 2. It turns on the drawing cache so the
            // shader can be initialised from the currently rendered bitmap before the redraw.
            case R.id.crop:
                drawingView.setActionType(1);
                drawingView.setmActionMode(2);
                drawingView.setDrawingCacheEnabled(true);
                DrawableImageView.Shaders.initShader(drawingView.getDrawingCache());
                drawingView.invalidate();

                // All four marking buttons are disabled until a save resets them. Save, undo and
                // redo become available, and the add button is shown so octagon frames can be
                // placed while cropping.
                visibleViews.clear();
                visibleViews.add(freehandButton);
                visibleViews.add(cropButton);
                visibleViews.add(commentButton);
                visibleViews.add(deleteButton);
                setViewsEnabled(visibleViews, false);


                menuItems.clear();
                menuItems.add(saveMenuItem);
                menuItems.add(undoMenuItem);
                menuItems.add(redoMenuItem);
                setMenuItemsEnabled(menuItems, true);
                menuItems.clear();

                visibleViews.clear();
                visibleViews.add(addButton);
                setViewsVisible(visibleViews, true);
                break;
            // Freehand uses mode 1. Unlike crop, it leaves the delete button enabled and does not
            // show the add button.
            case R.id.freehand:
                drawingView.setActionType(1);
                drawingView.setmActionMode(1);
                drawingView.postInvalidate();

                visibleViews.clear();
                visibleViews.add(freehandButton);
                visibleViews.add(cropButton);
                visibleViews.add(commentButton);
                setViewsEnabled(visibleViews, false);


                visibleViews.clear();
                menuItems.clear();
                menuItems.add(saveMenuItem);
                menuItems.add(undoMenuItem);
                menuItems.add(redoMenuItem);
                setMenuItemsEnabled(menuItems, true);

                break;
            case R.id.comment:
                drawingView.setActionType(2);
                // In freehand mode, any unsaved strokes and their undo history are dropped before
                // the view switches to comment drawing.
                if(drawingView.getmActionMode()==1){
                    drawingView.pathStore.getPaths().clear();
                    drawingView.pathStore.getUndoPaths().clear();
                }
                drawingView.invalidate();

                visibleViews.clear();
                visibleViews.add(commentButton);
                setViewsEnabled(visibleViews, false);
                break;
            case R.id.delete:
                // Remove the marked copy and fall back to the unmarked original
                if (currentFile.isFile()) {
                    String imageName = currentFile.getName();
                    List<String> bufferList = new ArrayList<String>();
                    bufferList.add(imageName);
                    EvidensFramework.folderManager.deleteFiles(currentFile.getParent() + File.separator, bufferList);
                }
                // Maps the marked name back to the original's name. For example,
                // `temp_markedImage_7.png` becomes `unmarkedImage_7.png`, and `markedImage_7.png`
                // becomes `unmarkedImage_7.png`.
                String imageName = currentFile.getName();
                imageName = imageName.replace("markedImage_", "unmarkedImage_").replace("temp_", "");
                File newImageFile = null;
                try {
                    // Gets a `File` for the original of that name inside `unmarkedDir` through the
                    // folder manager.
                    newImageFile = EvidensFramework.folderManager.createFolder(imageName, this.unmarkedDir.getAbsolutePath());
                } catch (Exception ex) {
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onClick", null, "Error");
                }

                // The original is decoded at full size here, not at the half size
                // `loadPreviewBitmap` uses.
                Bitmap newBitmap = BitmapFactory.decodeFile(newImageFile.getAbsolutePath());
                drawingView.setImageBitmap(newBitmap);

                // Drops the drawing data stored under the marked path being discarded.
                drawingView.deleteDrawing(currentImagePath);
                try {
                    DatabaseQueries databaseQueries = new DatabaseQueries(getActivity());
                    // Database rows are removed by the unmarked name together with `uniqueId`.
                    databaseQueries.deleteImageDataByPath(imageName, uniqueId);
                } catch (Exception ex) {
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onClick", null, "Error");
                }
                // With no marking left, delete is disabled and both crop and freehand are
                // re-enabled.
                actionMode = -1;
                visibleViews.add(deleteButton);
                setViewsEnabled(visibleViews, false);
                visibleViews.clear();
                visibleViews.add(cropButton);
                visibleViews.add(freehandButton);

                // Right after this, the list entry's marked and temp paths are set to empty, so a
                // later `bindViews` or `SaveTask` treats the image as never marked.
                setViewsEnabled(visibleViews, true);
                
                ((PreviewAndMark) getActivity()).imageDataList.get(position).setMarkedImagePath("");
                ((PreviewAndMark) getActivity()).imageDataList.get(position).setTempMarkedImagePath("");
                break;
            case R.id.add:
                // Each tap adds a new octagon frame to the view's object store. The add button is
                // only made visible by the crop branch.
                drawingView.objectStore.addShape(new OctagonFrame(getActivity()));
                drawingView.invalidate();

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {


        super.onConfigurationChanged(newConfig);


    }

  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for this fragment's `onCreateOptionsMenu` and `onOptionsItemSelected` to be
        // called.
        setHasOptionsMenu(true);

    }

 
    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater mi) {
        mi.inflate(R.menu.menu_marker, m);
        menu = m;
        // Keeps the save, undo and redo items so `onClick` and `SaveTask.onPostExecute` can toggle
        // them later.
        saveMenuItem = menu.findItem(R.id.marking_save);
        undoMenuItem = menu.findItem(R.id.marking_undo);
        redoMenuItem = menu.findItem(R.id.marking_redo);
        super.onCreateOptionsMenu(m, mi);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.activity_marking, container, false);
        try {
            // `uniqueId` names the per-user subfolder in every path built below.
            uniqueId = (String) EvidensFramework.preferences.getValue(getString(R.string.uniqueIdentifier), 3);
            widgetControl = getArguments().getString("widgetControl");
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
        }

        // `widgetControl` "MultiImage" selects the MultiImages subtree, and any other value
        // selects Images. `markedFolderPath` is where `SaveTask` writes, and `markedDir` supplies
        // the folder for the new file's name.
        if (widgetControl.contentEquals("MultiImage")) {
            unmarkedFolderPath = getString(R.string.appfolder) + uniqueId + File.separator + "MultiImages" + File.separator + getString(R.string.unmarkedfolder);
            markedFolderPath = getString(R.string.appfolder) + uniqueId + File.separator + "MultiImages" + File.separator + getString(R.string.markedfolder);
            try {
                unmarkedDir = EvidensFramework.folderManager.createFolder(getString(R.string.appfolder) + "/" + uniqueId + File.separator + "MultiImages" + File.separator + getString(R.string.unmarkedfolder), "");
                markedDir = EvidensFramework.folderManager.createFolder(getString(R.string.appfolder) + "/" + uniqueId + File.separator + "MultiImages" + File.separator + getString(R.string.markedfolder), "");
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
            }
        } else {
            unmarkedFolderPath = getString(R.string.appfolder) + uniqueId + File.separator + "Images" + File.separator + getString(R.string.unmarkedfolder);
            markedFolderPath = getString(R.string.appfolder) + uniqueId + File.separator + "Images" + File.separator + getString(R.string.markedfolder);
            try {
                unmarkedDir = EvidensFramework.folderManager.createFolder(getString(R.string.appfolder) + "/" + uniqueId + File.separator + "Images" + File.separator + getString(R.string.unmarkedfolder), "");
                markedDir = EvidensFramework.folderManager.createFolder(getString(R.string.appfolder) + "/" + uniqueId + File.separator + "Images" + File.separator + getString(R.string.markedfolder), "");
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
            }
        }
        try {
            // `position` selects the list entry that every later read and write of marked paths
            // goes through.
            position = getArguments().getInt("position");
            currentImagePath = ((PreviewAndMark) getActivity()).imageDataList.get(position).getImagePath();
            fieldId = getArguments().getInt("fieldID");
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
        }
        // Splits the path at the last separator. For example, `/a/b/unmarkedImage_1.png` gives
        // folder `/a/b` and name `unmarkedImage_1.png`.
        int index = currentImagePath.lastIndexOf(File.separator);
        String folderPath = currentImagePath.substring(0, index);
        String imageName = currentImagePath.substring(index + 1, currentImagePath.length());
      
        try {
            currentFile = EvidensFramework.folderManager.createFile(imageName, folderPath);
        } catch (IOException e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
        }
        // `imageUri` always refers to the original file, taken before any switch to a marked copy
        // below.
        imageUri = Uri.fromFile(currentFile);
        currentImagePath = currentFile.getAbsolutePath();
        // A non-empty temp path wins over the marked path. If both are empty, the original stays
        // on screen and `actionMode` stays -1.
        String tempPath = ((PreviewAndMark) getActivity()).imageDataList.get(position).getTempMarkedImagePath();
        String freePath = ((PreviewAndMark) getActivity()).imageDataList.get(position).getMarkedImagePath();
        if (!tempPath.equals("")) {
            currentImagePath = tempPath;
            try {
                currentFile = new File(tempPath);
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
            }
            MarkingDbTransaction dbTransaction = null;
            try {
                dbTransaction = MarkingDbTransaction.getInstance(getActivity());
                dbTransaction.openDatabase();
                List<Settings2> results = new ArrayList<>();
                List<Settings2> dataModels = null;
                // For a temp copy, records saved under the same path without "temp_" are gathered
                // first, followed by records for the temp path itself. The first record's max
                // value decides the mode: 1 gives freehand (1), any other value gives crop (2).
                if (currentImagePath.contains("temp_")) {
                    dataModels = dbTransaction.getPathModelsByKey(MarkingInfoDb.imagePathColumn, currentImagePath.replace("temp_", ""));
                }
                if (dataModels != null) {
                    results.addAll(dataModels);
                }
                dataModels = dbTransaction.getPathModelsByKey(MarkingInfoDb.imagePathColumn, currentImagePath);
                results.addAll(dataModels);
                if (results.size() > 0) {
                    int value = results.get(0).getMaxValue();
                    if (value == 1) {
                        actionMode = 1;
                    } else {
                        actionMode = 2;
                    }
                }
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
            } finally {
                if (dbTransaction != null) {
                    dbTransaction.closeDatabase();
                }
            }
        } else if (!freePath.equals("")) {
            currentImagePath = freePath;
            try {
                currentFile = new File(freePath);
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
            }
            MarkingDbTransaction dbTransaction = null;
            try {
                dbTransaction = MarkingDbTransaction.getInstance(getActivity());
                dbTransaction.openDatabase();
                List<Settings2> dataModels = dbTransaction.getPathModelsByKey(MarkingInfoDb.imagePathColumn, currentImagePath);
                if (dataModels != null && dataModels.size() > 0) {
                    int value = dataModels.get(0).getMaxValue();
                    if (value == 1) {
                        actionMode = 1;
                    } else {
                        actionMode = 2;
                    }
                }
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : onCreate", null, "Error");
            } finally {
                if (dbTransaction != null) {
                    dbTransaction.closeDatabase();
                }
            }
        }
        // `bindViews` reads the `actionMode` just resolved, and `loadPreviewBitmap` shows
        // whichever path was finally chosen.
        bindViews();
        loadPreviewBitmap();
        return rootView;
    }

  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.marking_save:
                // Saving runs off the UI thread. Undo and redo are handled directly by the drawing
                // view.
                new SaveTask().execute();
                break;
            case R.id.marking_undo:
                drawingView.undo();
                break;
            case R.id.marking_redo:
                drawingView.redo();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the current marking: it shows a progress dialog, renders and writes the image in the
     * background, then reloads it and resets the controls on the UI thread.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = null;

    
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // The title and message go into text views of the custom layout set just above.
            TextView title = (TextView) progressDialog.findViewById(R.id.textView_Title);
            title.setText("Save");
            TextView text = (TextView) progressDialog.findViewById(R.id.textView_Text);
            text.setText("Saving Image... Please wait!!");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Action type 3 is set and a redraw posted before the view is captured.
                drawingView.setActionType(3);
                drawingView.postInvalidate();
                String tempPath = ((PreviewAndMark) getActivity()).imageDataList.get(position).getTempMarkedImagePath();
                String freePath = ((PreviewAndMark) getActivity()).imageDataList.get(position).getMarkedImagePath();
                File updatedFile;
                // Picks the output name in `markedDir`. A temp copy keeps its own name. A marked
                // copy `markedImage_5.png` becomes `temp_markedImage_5.png`, and an original
                // `unmarkedImage_5.png` becomes `temp_markedImage_5.png`.
                if (tempPath.equals(currentFile.getAbsolutePath())) {
                    updatedFile = EvidensFramework.folderManager.createFile(currentFile.getName(), markedDir.toString());
                } else if (freePath.equals(currentFile.getAbsolutePath())) {
                    updatedFile = EvidensFramework.folderManager.createFile(currentFile.getName().replace("markedImage_", "temp_markedImage_"), markedDir.toString());
                } else {
                    updatedFile = EvidensFramework.folderManager.createFile(currentFile.getName().replace("unmarkedImage_", "temp_markedImage_"), markedDir.toString());
                }
                // Records which mode was used so `onPostExecute` re-enables the matching button.
                actionMode = drawingView.getmActionMode();
                
                // From here on, the view's drawing name, `currentImagePath` and `currentFile` all
                // refer to the new file.
                drawingView.drawingName = updatedFile.getAbsolutePath();
                String markingPath = updatedFile.getAbsolutePath();
                currentImagePath = updatedFile.getAbsolutePath();
                currentFile = updatedFile;
                
                // Switching the cache off, then on again, makes `getDrawingCache` build a fresh
                // bitmap of the current drawing. The opaque white background fills transparent
                // areas in the PNG.
                if (drawingView.isDrawingCacheEnabled()) {
                    drawingView.setDrawingCacheEnabled(false);
                }
                drawingView.setDrawingCacheEnabled(true);
                drawingView.setDrawingCacheBackgroundColor(Color.parseColor("#ffffffff"));
                Bitmap bitmap2 = drawingView.getDrawingCache();
                byte[] byteArray;
                try {
                    byteArray = EvidensFramework.folderManager.toPngBytes(bitmap2);
                    EvidensFramework.folderManager.saveFile(updatedFile.getName(), markedFolderPath, byteArray);
                } catch (Exception ex) {
                    // Nothing records a marked file that was never written.
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : doInBackground", null, "Error");
                    return null;
                }
                // The drawing data is stored under the new path, with flag 1 for MultiImage and 0
                // otherwise.
                if (widgetControl.contentEquals("MultiImage")) {
                    drawingView.saveDrawing(currentImagePath, 1);
                } else {
                    drawingView.saveDrawing(currentImagePath, 0);
                }

                ((PreviewAndMark) getActivity()).imageDataList.get(position).setMarkedImagePath(markingPath.replace("temp_", ""));
                ((PreviewAndMark) getActivity()).imageDataList.get(position).setTempMarkedImagePath(markingPath);
                // Just above, the entry's marked path became the saved path without "temp_", and
                // its temp path the saved path itself. For example, `/m/temp_markedImage_5.png`
                // gives the marked path `/m/markedImage_5.png`.
                drawingView.setDrawingCacheEnabled(false);
            }  catch (IOException e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "MarkingActivity : doInBackground", null, "Error");
            }
            return null;
        }

     
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath);
            drawingView.setImageBitmap(bitmap);
            drawingView.invalidate();
            drawingView.setActionType(0);
            // After a freehand save, the strokes and their undo history are cleared and the path
            // store's mode is reset to 0.
            if(drawingView.getmActionMode() == 1) {
                drawingView.pathStore.getPaths().clear();
                drawingView.pathStore.getUndoPaths().clear();
                drawingView.pathStore.mode = 0;
            } else if(drawingView.getmActionMode() == 2) {

            }
            // Only the button for the mode just used is re-enabled, along with comment and delete.
            // The other marking button stays as it was.
            visibleViews.clear();
            if(actionMode == 1) {
                visibleViews.add(freehandButton);
            } 
            if(actionMode == 2) {
                visibleViews.add(cropButton);
            }
            visibleViews.add(commentButton);
            visibleViews.add(deleteButton);
            
           
            setViewsEnabled(visibleViews, true);

            // Save, undo and redo stay disabled until a marking mode is chosen again, and the add
            // button is hidden.
            menuItems.clear();
            menuItems.add(saveMenuItem);
            menuItems.add(undoMenuItem);
            menuItems.add(redoMenuItem);
            setMenuItemsEnabled(menuItems, false);
            
            visibleViews.clear();
            visibleViews.add(addButton);
            setViewsVisible(visibleViews, false);
            // Resets both stores once the saved image is on screen.
            if(drawingView.pathStore !=null){
                drawingView.pathStore.clearInstance();
            }
            if(drawingView.objectStore!=null){
                drawingView.objectStore.clearInstance();
            }

        }
    }
}
