/*
 * Builds a form field for one video. A camera button starts capture in another activity, and once
 * a video is attached a thumbnail preview and a delete button take the button's place. createView
 * must run first. After it, populate restores the last stored path for this field and reference
 * number, while loadFromBundle takes the path and location from a capture result. The preview's
 * visibility marks whether a video is attached: isRequired saves rows only while both the
 * container and the preview are visible, and hasValue reports a visible mandatory field as missing
 * when the preview is hidden. Delete asks for confirmation, then removes the file and its database
 * row.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.dorridex.generali.activity.ShowMediaPreview;
import com.dorridex.generali.customcamera.CustomCameraPreview;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetVideoControl extends FieldWidget implements
        View.OnClickListener {

    private static String lastError = "";
    /**
     * Latitude and longitude are set only by loadFromBundle, and they keep the double default of
     * 0.0 otherwise.
     */
    public double latitude;
    public double longitude;
    /**
     * Holds the full path of the attached video; loadThumbnail resets it to empty before looking
     * in the database.
     */
    public String imagePath = "";
    /**
     * While this is non-zero, the next deleteImage call deletes nothing and only resets it to 0.
     */
    private int deleteSuppressed = 0;
    private LinearLayout container;
    private LinearLayout errorLayout;
    private TextView nameLabel;
    private ImageView cameraButton;
    private ImageView previewImage;
    private ImageView deleteButton;
    private TextView errorMessage;

    public WidgetVideoControl(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        database = new DatabaseQueries(context);
        try {
            tabRefNumber = (String) this.getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError,
                    "VideoControl : WidgetVideoControl", null, "Error");
        }
    }

    private void loadThumbnail() {
        // Clearing the path first means that if no stored row is found, imagePath stays empty and
        // the views are left unchanged.
        imagePath = "";
        Bitmap bMap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;
        try {
            if (database != null) {
                List<ImageData> images = database.getImageDataByFieldId(caseRecord.getFieldId(), tabRefNumber);
                if (!images.isEmpty()) {
                    // Each row overwrites imagePath, so the last entry in the list is the one
                    // shown.
                    for (ImageData image : images) {
                        imagePath = image.getImagePath();
                    }
                }
                if (imagePath.isEmpty() == false) {
                    // A MICRO_KIND thumbnail is made from the video file, and the camera button is
                    // swapped for the preview.
                    bMap = ThumbnailUtils.createVideoThumbnail(new File(imagePath).getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                    cameraButton.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                    previewImage.setImageBitmap(bMap);
                    // The delete button is made invisible when the case status preference equals
                    // "Completed" in any letter case. INVISIBLE keeps the button's space in the
                    // layout, unlike GONE.
                    String caseStatus = (String) this.getPreference(context.getString(R.string.caseStatus), 3);
                    if (caseStatus.equalsIgnoreCase("Completed")) {
                        deleteButton.setVisibility(View.INVISIBLE);
                    } else {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, including a null case status, is logged, and the views keep
            // whatever state they had reached.
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError,
                    "VideoControl : populateVideoThumbnail", null, "Error");
        }
    }

    private void deleteImage() {
        if (deleteSuppressed == 0) {
            File file = new File(imagePath);
            // A failed file delete is only logged, and the database row for this path and
            // reference number is still removed below.
            if (file.delete()) {
                EvidensFramework.logger.logEvent(context.getString(R.string.delete_successful),
                        "VideoControl : onClickListener : videocontrol_preview_imgview", null, "Debug");
            } else {
                EvidensFramework.logger.logEvent(context.getString(R.string.delete_unsuccessful),
                        "VideoControl : onClickListener : videocontrol_preview_imgview", null, "Error");
            }
            if (database != null) {
                try {
                    database.deleteImageDataByPath(imagePath, tabRefNumber);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError,
                                    "VideoControl : onClickListener : videocontrol_preview_imgview",
                            null, "Error");
                }
            }
        } else {
            deleteSuppressed = 0;
        }
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (LinearLayout) inflater.inflate(R.layout.template_videocontrol, null);
        errorLayout = (LinearLayout) container.findViewById(R.id.videoControl_error_layout);
        nameLabel = (TextView) container.findViewById(R.id.tagname_video);
        errorMessage = (TextView) container.findViewById(R.id.errorMessage);
        cameraButton = (ImageView) container.findViewById(R.id.tagname_video_imgview);
        previewImage = (ImageView) container.findViewById(R.id.videocontrol_preview_imgview);
        deleteButton = (ImageView) container.findViewById(R.id.videocontrol_delete_imgview);
        nameLabel.setText(caseRecord.getLabel());
        this.cameraButton.setOnClickListener(this);
        this.previewImage.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        if (caseRecord.isHidden()) this.setIndex(View.GONE);
        // Uses the same rule as the time picker: media controls are enabled unless the field is
        // read-only with an index other than 1.
        if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
            this.setMediaEnabled(true);
        } else {
            this.setMediaEnabled(false);
        }
        final TextView mandatory = (TextView) container.findViewById(R.id.mandatory);
        mandatory.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) mandatory.setVisibility(View.VISIBLE);
        // When itemIndex is 2 and index is not 1, recording is disabled, and the delete button is
        // removed if the preview is visible at this point.
        if (itemIndex == 2 && index != 1) {
            if (previewImage.getVisibility() == View.VISIBLE)
                deleteButton.setVisibility(View.GONE);
            cameraButton.setEnabled(false);
        }
        return container;
    }


    @Override
    public void setIndex(int isVisible) {
        container.setVisibility(isVisible);

    }

    public void loadFromBundle(Bundle data) {
        // The bundle must carry "ImagePath". "LatLon" is optional and has the form "lat,lon"; for
        // example, "12.5,77.1" gives latitude 12.5 and longitude 77.1. If it is missing or empty,
        // the earlier coordinates are kept.
        imagePath = data.getString("ImagePath");
        String lat_lng = data.getString("LatLon");
        if (lat_lng != null && lat_lng.length() > 0) {
            String[] arrayStrings = lat_lng.split(",");
            latitude = Double.parseDouble(arrayStrings[0]);
            longitude = Double.parseDouble(arrayStrings[1]);
        }
        // This path builds the thumbnail with ThumbnailLoader, whereas loadThumbnail uses
        // ThumbnailUtils.createVideoThumbnail.
        Bitmap bMap = ThumbnailLoader.createThumbnail(imagePath);
        previewImage.setImageBitmap(bMap);
        cameraButton.setVisibility(View.GONE);
        previewImage.setVisibility(View.VISIBLE);
        // Shows delete unconditionally; the check below then hides it again under the same
        // condition used in createView.
        deleteButton.setVisibility(View.VISIBLE);
        if (itemIndex == 2 && index != 1) {
            if (previewImage.getVisibility() == View.VISIBLE)
                deleteButton.setVisibility(View.GONE);
            cameraButton.setEnabled(false);
        }
    }

    public void setMediaEnabled(boolean enable) {
        this.cameraButton.setEnabled(enable);
        this.previewImage.setEnabled(enable);
        this.deleteButton.setEnabled(enable);
    }

    @Override
    public void populate() {
        loadThumbnail();
    }

    @Override
    public boolean isRequired() {
        boolean response = true;
        // Nothing is saved and true is returned when the field is hidden or no video is attached.
        if (container.getVisibility() == View.VISIBLE && previewImage.getVisibility() == View.VISIBLE) {

            List<ContentValues> values = new ArrayList<ContentValues>();

            long lastUpdatedOn = Calendar.getInstance().getTimeInMillis();

            ContentValues row = new ContentValues();
            row.put(DbSchema.fieldImageNameMapProposerId, tabRefNumber);
            row.put(DbSchema.fieldImageNameMapFieldId, caseRecord.getFieldId());
            // The image count is always 1, because this field holds exactly one video.
            row.put(DbSchema.fieldImageNameMapImageCount, 1);
            row.put(DbSchema.fieldImageNameMapImagePath, imagePath);
            row.put(DbSchema.fieldImageNameMapLatitude, latitude);
            row.put(DbSchema.fieldImageNameMapLongitude, longitude);

            values.add(row);

            if (values.size() > 0) {
                if (!saveMediaResponse(values))
                    response = false;
                else
                    EvidensFramework.logger.logEvent(context.getString(R.string.data_saved_successfully),
                            "VideoControl : saveFieldData", null, "Debug");
            } else {
                EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                        "VideoControl : saveFieldData", null, "Error");
            }

            ContentValues row1 = new ContentValues();
            row1.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
            row1.put(DbSchema.responseMasterProposerId, tabRefNumber);
            row1.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
            row1.put(DbSchema.responseMasterListId, 0);
            // The response and remarks keep only the part after the last "/"; for example,
            // "/media/v/clip1.mp4" gives "clip1.mp4". A path with no "/" makes lastIndexOf return
            // -1, so the whole string is kept.
            row1.put(DbSchema.responseMasterResponse, imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()));
            row1.put(DbSchema.responseMasterRemarks, imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()));

            values.clear();
            values.add(row1);

            if (values.size() > 0) {
                // The master row is skipped when the file name is empty, for example when the path
                // ends in "/".
                if (!imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()).contentEquals("")) {
                    if (!saveResponse(values, 1))
                        response = false;
                    else
                        EvidensFramework.logger.logEvent(context.getString(R.string.data_saved_successfully),
                                "VideoControl : saveFieldData", null, "Debug");
                }
            } else {
                EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                        "VideoControl : saveFieldData", null, "Error");
            }

            ContentValues row2 = new ContentValues();
            row2.put(DbSchema.caseResponseFieldValue, imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()));
            row2.put(DbSchema.caseResponseLastUpdatedOn, lastUpdatedOn);
            row2.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
            row2.put(DbSchema.caseResponseStatus, 1);
            row2.put(DbSchema.caseResponseInvCode, this.database.getInvestigatorCode());
            row2.put(DbSchema.caseResponseUploadStatus, 0);
            // As in the time picker, the rejection columns are filled only when no response exists
            // yet.
            if (getResponseCount() == 0) {
                row2.put(DbSchema.caseResponseIsRejected, 0);
                row2.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                row2.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
            }

            values.clear();
            values.add(row2);

            // The case-response row is written only for header fields. Its failure returns false
            // at once, while the earlier two saves only set response to false and let the later
            // saves run.
            if (caseRecord.isHeader() && !(imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()).contentEquals(""))) {
                if (values.size() > 0) {
                    if (!saveCaseResponse(values)) {
                        return false;
                    } else {
                        EvidensFramework.logger.logEvent(context.getString(R.string.data_saved_successfully),
                                "VideoControl : saveFieldData", null, "Debug");
                    }
                } else {
                    EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                            "VideoControl : saveFieldData", null, "Error");
                }
            }
            return response;
        }
        return response;
    }

    @Override
    public boolean hasValue() {
        // A hidden field always passes. Only a mandatory field with no visible preview fails, and
        // that case shows errorLayout with the field's error message.
        if (container.getVisibility() == View.VISIBLE) {
            if (caseRecord.isMandatory()) {
                if (previewImage.getVisibility() != View.VISIBLE) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorMessage.setText(caseRecord.getErrorMessage());
                        }
                    });
                    return false;
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tagname_video_imgview: {
                // context must be both a FragmentActivity and an InvestigationActivity for these
                // casts. The activity's pendingMediaFieldId is set to this field id before capture
                // starts with request code 1000.
                FragmentActivity currentContext = (FragmentActivity) context;
                Intent camera = new Intent(context, CustomCameraPreview.class);
                // The capture activity receives the field id and "Video" as its camera mode.
                camera.putExtra("fieldId", caseRecord.getFieldId());
                camera.putExtra("cameraMode", "Video");
                ((InvestigationActivity) context).pendingMediaFieldId = caseRecord.getFieldId();
                currentContext.startActivityForResult(camera, 1000);
                break;
            }
            case R.id.videocontrol_preview_imgview: {
                Intent previewVideo = new Intent(context, ShowMediaPreview.class);
                // The preview activity receives the full path under "PreviewPath".
                previewVideo.putExtra("PreviewPath", imagePath);
                context.startActivity(previewVideo);
                break;
            }
            case R.id.videocontrol_delete_imgview: {
                final File file = new File(imagePath);
                // The confirmation dialog appears only when the file still exists on disk;
                // otherwise the click does nothing.
                if (file.exists()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Delete Image?")
                            .setMessage("Image cannot be retrieved once deleted")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteImage();
                                    // Restoring the camera button and hiding the preview means
                                    // isRequired saves nothing afterwards, and hasValue fails this
                                    // field if it is mandatory.
                                    cameraButton.setVisibility(View.VISIBLE);
                                    previewImage.setVisibility(View.GONE);
                                    deleteButton.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                }
            }

        }
    }
}
