/*
 * Lets the user record several named videos for one field and lists them as previews. The videos
 * are files in a per-tab "MultiVideos" folder. Tapping the camera checks that the typed name is
 * non-empty and not already taken by an .mp4 in the folder. It then starts CustomCameraPreview for
 * a result and marks this field as pending on the InvestigationActivity. refreshMediaList rebuilds
 * one MediaItem per file from whatever is on disk, and each MediaItem opens its video or deletes
 * it after a confirm dialog. hasValue counts files in the folder rather than list entries, and
 * isRequired saves nothing.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.dorridex.generali.activity.ShowMediaPreview;
import com.dorridex.generali.customcamera.CustomCameraPreview;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.ThumbnailLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * The widget is its own click listener, but the camera button is the only view it registers itself
 * on.
 */
public class WidgetMultiVideoControl extends FieldWidget implements View.OnClickListener {
    private LinearLayout rootView, errorLayout, mediaContainer;
    private TextView titleView, errorText, nameView;
    private ImageView cameraButton;
    /**
     * Rebuilt on every refresh. A MediaItem removes its own entry when the user deletes that
     * video.
     */
    private ArrayList<ImageData> mediaItems;
    private DatabaseQueries responseStore = null;
    private String caseStatus;
    /**
     * Static, so it holds the most recent formatted exception from any instance, not only this
     * one.
     */
    private static String lastError = "";

    /**
     * Built as the app folder string, then the tab reference, the platform separator and
     * "MultiVideos/". For example, tab reference 42 gives "<app folder>42/MultiVideos/".
     */
    String mediaFolder;

    public WidgetMultiVideoControl(FieldDefinition fieldDefinition, Context context, int index) {
        this.caseRecord = fieldDefinition;
        this.context = context;
        this.index = index;
        this.database = new DatabaseQueries(context);


        try {
            this.tabRefNumber = (String) this.getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            WidgetMultiVideoControl.lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(WidgetMultiVideoControl.lastError, "WidgetMultiVideoControl : WidgetMultiVideoControl, Constructor", null, "Error");
        }

        this.responseStore = new DatabaseQueries(context);

        try {
            this.caseStatus = (String) this.getPreference(this.context.getString(R.string.caseStatus), 3);
        } catch (Exception e) {
            WidgetMultiVideoControl.lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(WidgetMultiVideoControl.lastError, "WidgetMultiVideoControl : WidgetMultiVideoControl, Constructor", null, "Error");
        }
        try {
            this.itemIndex = (int)this.getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "WidgetMultiVideoControl : WidgetMultiVideoControl, Constructor", e.getMessage(), "error");
        }

        mediaFolder = this.context.getString(R.string.appfolder) + tabRefNumber + File.separator + "MultiVideos" + "/";


    }

    /**
     * Returns the text after the last '/', for example "a/b/clip.mp4" gives "clip.mp4". A path
     * without '/' comes back whole. Because split drops trailing empty strings, "a/b/" gives "b".
     */
    private String getFileName(String string) {
        String pathParts[] = string.split("/");
        return pathParts[pathParts.length - 1];
    }

    @Override
    public View createView() {
        this.rootView = (LinearLayout)((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.template_multivideo, null);
        this.errorLayout = (LinearLayout)this.rootView.findViewById(R.id.multivideo_errorLayout);
        this.titleView = (TextView)this.rootView.findViewById(R.id.tagname_multivideo);
        errorText = (TextView)rootView.findViewById(R.id.errorMessage);
        cameraButton = (ImageView) this.rootView.findViewById(R.id.tagname_multivideo_camera);
        nameView = (TextView)this.rootView.findViewById(R.id.multivideo_name);
        mediaContainer = (LinearLayout)this.rootView.findViewById(R.id.mediacontainer);
        errorLayout.setVisibility(View.GONE);
        this.titleView.setText(this.caseRecord.getLabel());
        this.cameraButton.setOnClickListener(this);
        final TextView mandatoryView = (TextView)this.rootView.findViewById(R.id.mandatory);
        mandatoryView.setVisibility(View.INVISIBLE);
        if (this.caseRecord.isMandatory()) {
            mandatoryView.setVisibility(View.VISIBLE);
        }

        if (this.caseRecord.isHidden()) {
            // Hidden fields are gone, which also makes hasValue skip them.
            this.setIndex(View.GONE);
        }

        // Same rule as the name widget: editable when not read-only, or when read-only with index
        // 1.
        if (this.caseRecord.isReadOnly() && this.index == 1 || !this.caseRecord.isReadOnly()) {
            this.setControlsEnabled(true);
        } else {
            this.setControlsEnabled(false);
        }

        // When the navigation item is 2, only index 1 can record. MediaItem also hides its delete
        // icons in that case.
        if (this.itemIndex == 2 && this.index != 1) {
            this.setControlsEnabled(false);
        }
        return this.rootView;
    }

    @Override
    public void setIndex(int visibility) {
        this.rootView.setVisibility(visibility);
    }

    /**
     * Covers only the camera icon and the name box. Delete icons on existing previews follow the
     * item-index check in MediaItem.
     */
    public void setControlsEnabled(boolean enabled) {
        cameraButton.setEnabled(enabled);
        nameView.setEnabled(enabled);
    }

    @Override
    public void populate() {
        // Reads only the folder contents and loads nothing from the database.
        refreshMediaList();
    }

    @Override
    public boolean isRequired() {
        // Always reports success, because the videos are saved as files by the camera screen.
        return true;
    }

    // A visible mandatory field needs at least one recorded video
    @Override
    public boolean hasValue() {
        if (this.rootView.getVisibility() == View.VISIBLE)
            if (this.caseRecord.isMandatory()) {
                // A missing folder counts as zero videos, so a mandatory field shows its error
                // message.
                File[] multiVideoList = new File[0];
                if (EvidensFramework.folderManager.fileExists(this.mediaFolder))
                    multiVideoList = EvidensFramework.folderManager.listFiles(this.mediaFolder, (FilenameFilter) null);

                if (multiVideoList.length == 0) {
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
            } else {
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    public void run() {
                        errorLayout.setVisibility(View.GONE);
                    }
                });
            }
        return true;
    }

    public void refreshMediaList() {
        // Clears the previews and the list first, so repeated calls do not duplicate entries.
        errorLayout.setVisibility(View.GONE);
        mediaContainer.removeAllViews();
        mediaItems = new ArrayList<ImageData>();
        File[] multiVideoList = new File[0];
        if (EvidensFramework.folderManager.fileExists(this.mediaFolder))
            multiVideoList = EvidensFramework.folderManager.listFiles(this.mediaFolder, (FilenameFilter) null);
        for (File videoFile : multiVideoList) {
            ImageData videoDetails = new ImageData();
            videoDetails.setFieldId(this.caseRecord.getFieldId());
            videoDetails.setImagePath(videoFile.getAbsolutePath());
            // Empty marked and temp paths make the preview and delete code fall back to the
            // original file path.
            videoDetails.setMarkedImagePath("");
            videoDetails.setTempMarkedImagePath("");
            mediaItems.add(videoDetails);
            MediaItem item = new MediaItem(videoDetails);
            View preview = item.buildView();
            mediaContainer.addView(preview);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tagname_multivideo_camera:
                // The name is taken untrimmed and compared case-sensitively. For example, typing
                // "clip" is blocked when "clip.mp4" exists, but "Clip" is not.
                String vidName = nameView.getText().toString();
                File multiVidList[] = new File[0];
                if (EvidensFramework.folderManager.fileExists(this.mediaFolder))
                    multiVidList = EvidensFramework.folderManager.listFiles(this.mediaFolder, (FilenameFilter) null);
                boolean nameExists = false;
                if (!vidName.contentEquals("")) {
                    for (int i = 0; i < multiVidList.length; i++) {
                        if (multiVidList[i].getName().contentEquals(vidName + ".mp4")) {
                            nameExists = true;
                            break;
                        }
                    }
                }
                if (vidName.contentEquals("")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Enter the Name");
                } else if (!nameExists) {
                    errorLayout.setVisibility(View.GONE);
                    // The context must be a FragmentActivity here and an InvestigationActivity two
                    // lines below, or the casts throw.
                    FragmentActivity activity = (FragmentActivity) this.context;
                    Intent intent = new Intent(this.context, CustomCameraPreview.class);
                    intent.putExtra("fieldId", this.caseRecord.getFieldId());
                    // "ConfigVideo" tells the camera screen to record video, and "imageName"
                    // carries the typed name used for the file.
                    intent.putExtra("cameraMode", "ConfigVideo");
                    intent.putExtra("imageName", nameView.getText().toString());
                    ((InvestigationActivity) this.context).pendingMediaFieldId = caseRecord.getFieldId();
                    activity.startActivityForResult(intent, 100);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("A video already exists with this name");
                }
        }
    }

    /**
     * One per preview row. It holds the row's ImageData and view, and handles clicks on the
     * thumbnail, the delete icon and both dialog buttons.
     */
    private class MediaItem implements View.OnClickListener {
        private final ImageData item;
        private LinearLayout itemView;
        /**
         * Created when the delete icon is tapped and used again by the dialog button handlers to
         * dismiss it.
         */
        private Dialog dialog;

        private MediaItem(ImageData data) {
            item = data;
        }

        private View buildView() {
            itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.template_mediapreview, null);
            TextView titleView = (TextView) itemView.findViewById(R.id.tagname_preview);
            String videoPath = "";
            // Prefers the temp marked path, then the marked path, then the original. The getters
            // must not return null here, which refreshMediaList ensures by setting empty strings.
            if (!item.getTempMarkedImagePath().equals(""))
                videoPath = item.getTempMarkedImagePath();
            else if (!item.getMarkedImagePath().equals(""))
                videoPath = item.getMarkedImagePath();
            else
                videoPath = item.getImagePath();
            titleView.setText(getFileName(videoPath));
            // With no thumbnail the image view keeps the layout's default picture but is still
            // clickable.
            Bitmap videoThumb = ThumbnailLoader.createThumbnail(videoPath);
            ImageView videoImage = (ImageView) itemView.findViewById(R.id.tagname_imgview_preview);
            if (videoThumb != null) {
                videoImage.setImageBitmap(videoThumb);
            }
            // When the navigation item is 2, the delete icon is hidden, so the video can be viewed
            // but not removed.
            if (itemIndex == 2) {
                itemView.findViewById(R.id.tagname_imgview_delete).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.tagname_imgview_delete).setOnClickListener(this);
            }
            videoImage.setOnClickListener(this);
            return itemView;
        }

        /**
         * Files are deleted before the row leaves the list and the container. The folder is not
         * listed again, so the other rows stay as they are.
         */
        private void removeItem() {
            deleteFiles();
            mediaItems.remove(item);
            mediaContainer.removeView(itemView);
        }

        /**
         * For each non-empty marked or temp path, removes its marking-database entry, opening and
         * closing the database separately each time. Then the original, marked and temp files are
         * deleted if they exist. Items built by refreshMediaList have empty marked paths, so only
         * the original file is removed.
         */
        private void deleteFiles() {
            String imagePath = item.getMarkedImagePath();
            String editedImagePath = item.getTempMarkedImagePath();
            Logger.logInfo("GridViewAdapter", "deleteResponseDataByListID");
            if (imagePath != null && !imagePath.isEmpty()
                    && !imagePath.contentEquals("")) {
                MarkingDbTransaction markingtransactionInstance = null;
                try {
                    markingtransactionInstance = MarkingDbTransaction.getInstance(context);
                    markingtransactionInstance.openDatabase();
                    ContentValues valuesins = new ContentValues();
                    valuesins.put(MarkingInfoDb.imagePathColumn,
                            imagePath);
                    markingtransactionInstance.deleteImage(valuesins);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError,
                            "WidgetMultiVideoControl : onClick",
                            null, "Error");
                } finally {
                    markingtransactionInstance.closeDatabase();
                }
            }
            if (editedImagePath != null && !editedImagePath.isEmpty()
                    && !editedImagePath.contentEquals("")) {
                MarkingDbTransaction markingtransactionInstance = null;
                try {
                    markingtransactionInstance = MarkingDbTransaction
                            .getInstance(context);
                    markingtransactionInstance.openDatabase();
                    ContentValues valueEdiins = new ContentValues();
                    valueEdiins.put(MarkingInfoDb.imagePathColumn,
                            item.getTempMarkedImagePath());
                    markingtransactionInstance.deleteImage(valueEdiins);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError,
                            "WidgetMultiVideoControl : onClick",
                            null, "Error");
                } finally {
                    markingtransactionInstance.closeDatabase();
                }
            }
			/*Deleting Files Associated with Records
			 * */
            File imgFile = new File(item.getImagePath());
            if (imgFile.exists()) {
                imgFile.delete();
            }
            Logger.logInfo("GridViewAdapter", "recordsID.get(position).getImageName()");
            File imgMarkedFile = new File(item.getMarkedImagePath());
            if (imgMarkedFile.exists()) {
                imgMarkedFile.delete();
            }
            Logger.logInfo("GridViewAdapter", "recordsID.get(position).getMarkedImageName()");
            File imgEditedFile = new File(item.getTempMarkedImagePath());
            if (imgEditedFile.exists()) {
                imgEditedFile.delete();
            }
        }
        @Override
        public void onClick(View v) {
            // The same listener serves the thumbnail, the delete icon and the two dialog buttons,
            // so the branch is chosen by view id.
            switch (v.getId())
            {
                case R.id.tagname_imgview_preview:
                    try {
                        String showMediaPath = "";
                        // Uses the same path order as buildView, so the video shown matches the
                        // title.
                        if (!item.getTempMarkedImagePath().equals(""))
                            showMediaPath = item.getTempMarkedImagePath();
                        else if (!item.getMarkedImagePath().equals(""))
                            showMediaPath = item.getMarkedImagePath();
                        else
                            showMediaPath = item.getImagePath();
                        Intent showMediaIntent = new Intent(context, ShowMediaPreview.class);
                        showMediaIntent.putExtra("PreviewPath", showMediaPath);
                        context.startActivity(showMediaIntent);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
                case R.id.tagname_imgview_delete:
                    // The button labelled "Yes" has the alertCancel id and triggers deletion,
                    // while "No" has the alertSubmit id and only closes the dialog.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_alert_dialog);
                    TextView titleText = (TextView) dialog.findViewById(R.id.textView_alertTitle);
                    titleText.setText(R.string.app_name);
                    TextView messageView = (TextView) dialog.findViewById(R.id.textView_alertMessage);
                    messageView.setText("Do you want to delete this Video?");
                    Button btnCancel = (Button) dialog
                            .findViewById(R.id.button_alertCancel);
                    btnCancel.setText("Yes");
                    Button btnSubmit = (Button) dialog
                            .findViewById(R.id.button_alertSubmit);
                    btnSubmit.setText("No");
                    dialog.show();
                    // The listeners are attached after show, which still catches the user's tap
                    // because both calls run on the UI thread before any input is handled.
                    btnCancel.setOnClickListener(this);
                    btnSubmit.setOnClickListener(this);
                    break;

                case R.id.button_alertCancel:
                    try {
                        // A failed removal is logged and the dialog is still dismissed, so the
                        // user is not left stuck on it.
                        removeItem();
                        Logger.logInfo("GridViewAdapter", "remove");
                    } catch (Exception ex) {
                        Logger.logInfo("GridViewAdapter", "Exception");
                        Logger.logException(ex);
                    }
                    dialog.dismiss();
                    // falls through
                case R.id.button_alertSubmit:

                    // Only dismisses when a dialog exists, so a tap with no dialog created does
                    // nothing.
                    if (dialog == null) {
                    } else {
                        dialog.dismiss();

                    }
                    ;
                    break;

            }
        }
    }
}
