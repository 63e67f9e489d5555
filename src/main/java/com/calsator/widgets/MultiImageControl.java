/*
 * Lets the user capture several images for one form field and lists them from disk rather than
 * from the response table. The camera button starts CustomCameraPreview and each thumbnail opens
 * PreviewAndMark, both with request code 100. Before either starts, the field id is recorded in
 * InvestigationActivity.pendingMediaFieldId, so the context must be that activity. loadImages
 * rebuilds mediaItems and the thumbnail list from the case's unmarked and marked folders, and a
 * delete removes an image's files and marking rows. hasValue fails only for a visible mandatory
 * field with no listed images.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.calsator.base.FieldWidget;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.PreviewAndMark;
import com.dorridex.generali.customcamera.CustomCameraPreview;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.ThumbnailLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Several camera images for one field. Like WidgetMultiVideoControl, the files in the case's
 * MultiImages folders are the data: the list shows them, marking runs with widgetControl
 * "MultiImage", and AttachImageWidget later picks from them.
 */
public class MultiImageControl extends FieldWidget implements View.OnClickListener {
    private LinearLayout rootView, errorLayout, mediaContainer;
    private TextView titleView, errorText;
    private ImageView cameraButton;
    /**
     * Rebuilt on every loadImages call; the click handlers and hasValue read it, and deletes
     * remove from it directly.
     */
    private ArrayList<ImageData> mediaItems = new ArrayList<ImageData>();
    /**
     * Static, so the last logged error is shared by every instance.
     */
    private static String lastError = "";
    /**
     * Both paths end in "/" and are fixed in the constructor from tabRefNumber, so a later change
     * to the preference does not move them.
     */
    String unmarkedFolder, markedFolder;

    public MultiImageControl(FieldDefinition fieldDefinition, Context context, int index) {
        this.caseRecord = fieldDefinition;
        this.context = context;
        this.index = index;
        this.database = new DatabaseQueries(context);
        try {
            // The folder paths below are built from this value, so they depend on this read
            // succeeding.
            this.tabRefNumber = (String) this.getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "MultiImageControl : MultiImageControl, Constructor", null, "Error");
        }
        try {
            // itemIndex 2 later disables the camera outside mode 1 and hides the delete buttons in
            // every mode.
            this.itemIndex = (int) this.getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "MultiImageControl : MultiImageControl, Constructor", e.getMessage(), "error");
        }
        // For appfolder A, tab reference T and unmarked folder string U, the unmarked path is A +
        // T + separator + "MultiImages" + U + "/"; no separator is added before U.
        String folder = this.context.getString(R.string.appfolder) + tabRefNumber + File.separator + "MultiImages";
        unmarkedFolder = folder + this.context.getString(R.string.unmarkedfolder) + "/";
        markedFolder = folder + this.context.getString(R.string.markedfolder) + "/";
    }

    @Override
    public View createView() {
        this.rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.template_multiimage, null);
        this.errorLayout = (LinearLayout) this.rootView.findViewById(R.id.multiimage_errorLayout);
        this.titleView = (TextView) this.rootView.findViewById(R.id.tagname_multiimage);
        errorText = (TextView) rootView.findViewById(R.id.errorMessage);
        cameraButton = (ImageView) this.rootView.findViewById(R.id.tagname_multiimage_camera);
        mediaContainer = (LinearLayout) this.rootView.findViewById(R.id.mediacontainer);
        errorLayout.setVisibility(View.GONE);
        this.titleView.setText(this.caseRecord.getLabel());
        this.cameraButton.setOnClickListener(this);
        TextView mandatoryView = (TextView) this.rootView.findViewById(R.id.mandatory);
        mandatoryView.setVisibility(this.caseRecord.isMandatory() ? View.VISIBLE : View.INVISIBLE);
        if (this.caseRecord.isHidden()) {
            this.setIndex(View.GONE);
        }
        // Java precedence groups this as (readOnly && index == 1) || !readOnly, so a field that is
        // not read-only is always enabled here.
        if (this.caseRecord.isReadOnly() && this.index == 1 || !this.caseRecord.isReadOnly()) {
            cameraButton.setEnabled(true);
        } else {
            cameraButton.setEnabled(false);
        }
        // Overrides the rule above: with itemIndex 2, any mode other than 1 disables the camera.
        if (this.itemIndex == 2 && this.index != 1) {
            cameraButton.setEnabled(false);
        }
        return this.rootView;
    }

    @Override
    public void setIndex(int visibility) {
        this.rootView.setVisibility(visibility);
    }

    @Override
    public void populate() {
        // Only the image files are listed; no response rows are read for this field.
        loadImages();
    }

    /**
     * The files are the data, as for WidgetMultiVideoControl, so nothing is written here.
     */
    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public boolean hasValue() {
        // Reads mediaItems as the last loadImages call built it, less any deletes, not the folder
        // itself. Files added since then don't count until loadImages runs again.
        if (this.rootView.getVisibility() == View.VISIBLE && this.caseRecord.isMandatory() && mediaItems.size() == 0) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(caseRecord.getErrorMessage());
                }
            });
            return false;
        }
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                errorLayout.setVisibility(View.GONE);
            }
        });
        return true;
    }

    /**
     * Re-lists the unmarked folder; a marked copy is paired by name, as AttachImageWidget does.
     */
    public void loadImages() {
        // Changes views directly, so it must run on the UI thread after createView.
        errorLayout.setVisibility(View.GONE);
        mediaContainer.removeAllViews();
        mediaItems = new ArrayList<ImageData>();
        // Both arrays start empty, so a missing folder yields no items instead of a null array.
        File[] unmarkedImages = new File[0];
        File[] markedImages = new File[0];
        if (EvidensFramework.folderManager.fileExists(unmarkedFolder))
            unmarkedImages = EvidensFramework.folderManager.listFiles(unmarkedFolder, (FilenameFilter) null);
        if (EvidensFramework.folderManager.fileExists(markedFolder))
            markedImages = EvidensFramework.folderManager.listFiles(markedFolder, (FilenameFilter) null);
        for (File imageFile : unmarkedImages) {
            ImageData imageData = new ImageData();
            imageData.setFieldId(this.caseRecord.getFieldId());
            imageData.setImagePath(imageFile.getAbsolutePath());
            imageData.setMarkedImagePath("");
            imageData.setTempMarkedImagePath("");
            // Pairing by name: "unmarkedImage_1.jpg" becomes "1.jpg", which is then matched to
            // "markedImage_1.jpg" and "temp_markedImage_1.jpg". A file without the prefix keeps
            // its whole name.
            String name = imageFile.getName().replace("unmarkedImage_", "");
            // Every marked file is scanned for each unmarked one; marked files with no unmarked
            // partner are never listed.
            for (File markedFile : markedImages) {
                if (markedFile.getName().contentEquals("markedImage_" + name)) {
                    imageData.setMarkedImagePath(markedFile.getAbsolutePath());
                }
                if (markedFile.getName().contentEquals("temp_markedImage_" + name)) {
                    imageData.setTempMarkedImagePath(markedFile.getAbsolutePath());
                }
            }
            mediaItems.add(imageData);
            // Passes the index of the item just added, so each row binds to its own ImageData.
            mediaContainer.addView(buildView(mediaItems.size() - 1));
        }
    }

    /**
     * position is used only to fetch the item; the handlers capture the item itself, because
     * deletes shift positions.
     */
    private View buildView(final int position) {
        final ImageData item = mediaItems.get(position);
        final View itemView = LayoutInflater.from(context).inflate(R.layout.template_mediapreview, null);
        // Thumbnail order of preference: the temp marked copy, then the marked copy, then the
        // original.
        String shownPath = !item.getTempMarkedImagePath().equals("") ? item.getTempMarkedImagePath()
                : !item.getMarkedImagePath().equals("") ? item.getMarkedImagePath() : item.getImagePath();
        ((TextView) itemView.findViewById(R.id.tagname_preview)).setText(new File(item.getImagePath()).getName());
        ImageView thumbView = (ImageView) itemView.findViewById(R.id.tagname_imgview_preview);
        Bitmap thumb = ThumbnailLoader.createThumbnail(shownPath);
        // A null thumbnail leaves the layout's default image in place.
        if (thumb != null) {
            thumbView.setImageBitmap(thumb);
        }
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreviewAndMark.class);
                intent.putExtra("widgetControl", "MultiImage");
                // indexOf runs at click time, so the position stays right after earlier items have
                // been deleted.
                intent.putExtra("position", mediaItems.indexOf(item));
                // The whole list is passed, so PreviewAndMark receives every image, not just the
                // tapped one.
                intent.putParcelableArrayListExtra("imagedatalist", mediaItems);
                ((InvestigationActivity) context).pendingMediaFieldId = caseRecord.getFieldId();
                ((Activity) context).startActivityForResult(intent, 100);
            }
        });
        View deleteView = itemView.findViewById(R.id.tagname_imgview_delete);
        // With itemIndex 2, deleting is hidden in every mode, which is stricter than the camera
        // rule.
        if (itemIndex == 2) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The files go first, then the list entry and its view; the folders are not
                    // listed again.
                    deleteImage(item);
                    mediaItems.remove(item);
                    mediaContainer.removeView(itemView);
                }
            });
        }
        return itemView;
    }

    private void deleteImage(ImageData item) {
        // The marked and temp copies each have their marking rows deleted by path before the file
        // itself; empty paths are skipped.
        for (String path : new String[]{item.getMarkedImagePath(), item.getTempMarkedImagePath()}) {
            if (path.equals("")) {
                continue;
            }
            MarkingDbTransaction markingDb = null;
            try {
                // The database is opened and closed per path; the finally block closes it even
                // when the delete throws, and the file below is deleted despite a database error.
                markingDb = MarkingDbTransaction.getInstance(context);
                markingDb.openDatabase();
                ContentValues values = new ContentValues();
                values.put(MarkingInfoDb.imagePathColumn, path);
                markingDb.deleteImage(values);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "MultiImageControl : deleteImage", null, "Error");
            } finally {
                if (markingDb != null) {
                    markingDb.closeDatabase();
                }
            }
            EvidensFramework.folderManager.deleteFile(path);
        }
        // The original image is deleted last, whether or not the marked copies existed.
        EvidensFramework.folderManager.deleteFile(item.getImagePath());
    }

    @Override
    public void onClick(View view) {
        // The id check means only the camera button starts a capture from this listener.
        if (view.getId() == R.id.tagname_multiimage_camera) {
            // The context is cast to both FragmentActivity and InvestigationActivity, so it must
            // be both.
            FragmentActivity activity = (FragmentActivity) this.context;
            Intent intent = new Intent(this.context, CustomCameraPreview.class);
            intent.putExtra("fieldId", this.caseRecord.getFieldId());
            // The field id and cameraMode "Image" go to the camera screen; its result returns to
            // the activity under request code 100, the same code the preview uses.
            intent.putExtra("cameraMode", "Image");
            ((InvestigationActivity) this.context).pendingMediaFieldId = caseRecord.getFieldId();
            activity.startActivityForResult(intent, 100);
        }
    }
}
