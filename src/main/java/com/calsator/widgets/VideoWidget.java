/*
 * Lets a form field hold one captured video. The field shows a placeholder until a video exists,
 * then a thumbnail preview with a delete icon. Tapping the placeholder starts CustomCameraPreview
 * for a result, which comes back through restoreState. populate instead reloads the path stored
 * for the field. Visibility of previewImage is the shared signal that a video is present, and
 * mediaPath holds its file path. isRequired saves the media mapping, the response-master row and,
 * for header fields, the case-response row, while hasValue shows the error layout when a mandatory
 * field has no preview. createView must run before the other methods.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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

import com.example.model.CameraConfig;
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
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.utils.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VideoWidget extends FieldWidget implements View.OnClickListener {
    /**
     * This is static, so all instances share it, and it holds the last error from any of them.
     */
    private static String lastError = "";

    private LinearLayout rootLayout, errorLayout;
    /**
     * These are written into the media row by isRequired. Nothing in this class assigns them, so
     * they stay 0.0 unless other code sets them.
     */
    public double latitude, longitude;
    /**
     * An empty path means no video. The path's last segment becomes the stored response.
     */
    public String mediaPath = "";
    private ImageView placeholderImage, previewImage, deleteImage;
    private TextView errorText, nameText;


    public VideoWidget(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        database = new DatabaseQueries(context);

        try {

            tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);

        } catch (Exception ex) {
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(
                    lastError, "VideoControl : WidgetVideoControl", null, "Error"
            );
        }//end of catch
    }

    /**
     * mediaPath is reset first and then set to the path of the last entry returned for this field
     * and case. If there are no entries, the path stays empty and the views are left unchanged.
     */
    private void loadThumbnail(){
        mediaPath = "";
        Bitmap thumb;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 16;
        try {
            if(database != null){
                List<ImageData> imageDataList = database.getImageDataByFieldId(caseRecord.getFieldId(),tabRefNumber);
                if(!imageDataList.isEmpty()){
                    for(ImageData imageData:imageDataList){
                        mediaPath = imageData.getImagePath();
                    }
                }
            }

            if(!mediaPath.isEmpty()) {
                // A MICRO_KIND frame is taken from the file to serve as a small preview bitmap.
                thumb = ThumbnailUtils.createVideoThumbnail(new File(mediaPath).getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                placeholderImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                previewImage.setImageBitmap(thumb);

                String caseStatus = (String) getPreference(context.getString(R.string.caseStatus), 3);
                // For a case whose status is "Completed" (compared ignoring case), the delete icon
                // is made invisible, so a finished case's video cannot be removed from this
                // screen.
                if (caseStatus.equalsIgnoreCase("Completed")) {
                    deleteImage.setVisibility(View.INVISIBLE);
                } else {
                    deleteImage.setVisibility(View.VISIBLE);
                }


            }

        }catch (Exception ex){
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(
                    lastError, "VideoControl : populateVideoThumbnail", null, "Error");
        }

    }

    @Override
    public View createView() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.template_videocontrol, null, false);
        errorLayout = (LinearLayout)rootLayout.findViewById(R.id.videoControl_error_layout);
        nameText = (TextView)rootLayout.findViewById(R.id.tagname_video);
        errorText = (TextView)rootLayout.findViewById(R.id.errorMessage);
        placeholderImage = (ImageView)rootLayout.findViewById(R.id.tagname_video_imgview);
        previewImage = (ImageView)rootLayout.findViewById(R.id.videocontrol_preview_imgview);
        deleteImage = (ImageView)rootLayout.findViewById(R.id.videocontrol_delete_imgview);
        nameText.setText(caseRecord.getLabel());
        TextView mandatoryText = (TextView)rootLayout.findViewById(R.id.mandatory);

        mandatoryText.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory() == true) {
            mandatoryText.setVisibility(View.VISIBLE);
        }



        placeholderImage.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);

        // Hidden fields are GONE, which makes both hasValue and isRequired return true without
        // checking anything.
        if (caseRecord.isHidden()){
            setIndex(View.GONE);
        }

        if((caseRecord.isReadOnly() == true && index == 1) || caseRecord.isReadOnly() == false){
            setChildrenEnabled(true);
        }else{
            setChildrenEnabled(false);

        }
        // When itemIndex is 2 and index is not 1, the delete icon is hidden if a preview is
        // showing, and the placeholder is disabled so no new capture can start.
        if(itemIndex == 2){
            if (index != 1) {
                if(previewImage.getVisibility() == View.VISIBLE){
                    deleteImage.setVisibility(View.GONE);
                }
                placeholderImage.setEnabled(false);

            }
        }
        return rootLayout;
    }

    @Override
    public void setIndex(int index) {
        rootLayout.setVisibility(index);
    }
    /**
     * Takes the camera result bundle, whose "ImagePath" becomes mediaPath. A missing thumbnail
     * means a failed capture and gives the toast; otherwise the thumbnail replaces the placeholder.
     */
    public void restoreState(Bundle result){
        // mediaPath takes the new path even when no thumbnail can be made. The preview then stays
        // hidden, so isRequired does not save that path.
        mediaPath = result.getString("ImagePath");
        Bitmap bmp = ThumbnailLoader.createThumbnail(mediaPath);
        if(bmp == null) {
            ToastHelper.showToast(this.context, "Video Not Captured");
        } else {
            placeholderImage.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(bmp);
            deleteImage.setVisibility(View.VISIBLE);
        }
        // The same itemIndex 2 restriction as in createView is reapplied after a capture, which
        // hides the delete icon that was just shown.
        if(itemIndex == 2){
            if (previewImage.getVisibility() == View.VISIBLE) {
                deleteImage.setVisibility(View.GONE);
            }
            placeholderImage.setEnabled(false);

        }
    }
    /**
     * This enables or disables all three image views together: capture, preview and delete.
     */
    public void setChildrenEnabled(boolean value){

        placeholderImage.setEnabled(value);
        previewImage.setEnabled(value);
        deleteImage.setEnabled(value);

    }

    @Override
    public void populate() {
        loadThumbnail();
    }

    @Override
    public boolean isRequired() {
        List<ContentValues> contentValues = new ArrayList<>();
        boolean result = false;

        // A hidden field, or a visible one with no preview, returns true without writing anything.
        if(rootLayout.getVisibility() == View.VISIBLE){
        if(previewImage.getVisibility() == View.VISIBLE) {
            long unixTime = Calendar.getInstance().getTimeInMillis();

            ContentValues values = new ContentValues();
            values.put(DbSchema.fieldImageNameMapProposerId, tabRefNumber);
            values.put(DbSchema.fieldImageNameMapFieldId, caseRecord.getFieldId());
            // The mapping row always records a single media item for the field.
            values.put(DbSchema.fieldImageNameMapImageCount, 1);
            values.put(DbSchema.fieldImageNameMapImagePath, mediaPath);
            values.put(DbSchema.fieldImageNameMapLatitude, latitude);
            values.put(DbSchema.fieldImageNameMapLongitude, longitude);
            contentValues.add(values);
            if (contentValues.size() > 0) {
                // result starts from the media save. A later failed master save sets it to false,
                // while a failed case save returns false at once.
                result = saveMediaResponse(contentValues);
                if (result) {
                    EvidensFramework.logger.logEvent(
                            context.getString(R.string.data_saved_successfully), "VideoControl : saveFieldData", null, "Debug"
                    );
                }
            } else {
                result = true;
                EvidensFramework.logger.logEvent(
                        context.getString(R.string.null_or_empty), "VideoControl : saveFieldData", null, "Error"
                );
            }
            ContentValues masterValues = new ContentValues();

            masterValues.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
            masterValues.put(DbSchema.responseMasterProposerId, tabRefNumber);
            masterValues.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
            masterValues.put(DbSchema.responseMasterListId, 0);
            // The stored response is the file name after the last '/'. For example,
            // "/sdcard/v/clip.mp4" gives "clip.mp4", and a path with no '/' gives the whole path,
            // because lastIndexOf returns -1 and -1 + 1 is 0.
            masterValues.put(DbSchema.responseMasterResponse, mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.length()));
            masterValues.put(DbSchema.responseMasterRemarks, mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.length()));
            // The same list is cleared and reused for each batch, so each save call sees only its
            // own row.
            contentValues.clear();
            contentValues.add(masterValues);
            if (contentValues.size() > 0) {
                // The master row is skipped when the file name is empty, for example when the path
                // ends in '/'. In that case result keeps the media-save outcome.
                if (!mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.length()).contentEquals("")) {
                    if (!saveResponse(contentValues, 1)) {
                        result = false;
                    } else {
                        EvidensFramework.logger.logEvent(
                                this.context.getString(R.string.data_saved_successfully), "VideoControl : saveFieldData", null, "Debug"
                        );
                    }
                }
            } else {
                EvidensFramework.logger.logEvent(
                        this.context.getString(R.string.null_or_empty), "VideoControl : saveFieldData", null, "Error"
                );
            }

            ContentValues caseCv = new ContentValues();
            caseCv.put(DbSchema.caseResponseFieldValue, mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.length()));
            caseCv.put(DbSchema.caseResponseLastUpdatedOn, unixTime);
            caseCv.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
            caseCv.put(DbSchema.caseResponseStatus, 1);
            caseCv.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
            caseCv.put(DbSchema.caseResponseUploadStatus, 0);

            // The rejection defaults are added only when no response exists yet.
            if(getResponseCount() == 0){
                caseCv.put(DbSchema.caseResponseIsRejected,0);
                caseCv.put(DbSchema.caseResponseRejectedVersionNo,"V1");
                caseCv.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
            }

            contentValues.clear();
            contentValues.add(caseCv);

            // Case-response rows are saved only for header fields that have a non-empty file name.
            if(caseRecord.isHeader() && !mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.length()).contentEquals("")) {
                if (contentValues.size() > 0) {
                    if (!saveCaseResponse(contentValues)) {
                        return false;
                    }
                    EvidensFramework.logger.logEvent(
                            this.context.getString(R.string.data_saved_successfully), "VideoControl : saveFieldData", null, "Debug"
                    );
                } else {
                    EvidensFramework.logger.logEvent(
                            this.context.getString(R.string.null_or_empty), "VideoControl : saveFieldData", null, "Error"
                    );
                }
            }


        }else {
            result = true;
        }
            return result;
        }
        return true;
    }

    @Override
    public boolean hasValue() {
        // A hidden field passes. A visible mandatory field with no preview shows its error message
        // and returns false. In every other visible case the error layout is hidden and the method
        // returns true.
        if (rootLayout.getVisibility() == View.VISIBLE) {
        if(caseRecord.isMandatory() == true) {
            if (previewImage.getVisibility() != View.VISIBLE) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(caseRecord.getErrorMessage());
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
        }else{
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
    public void	onClick(View view) {
        // Clicks are routed by view id. The placeholder starts a capture, the preview opens the
        // player, and the delete icon removes the video.
        switch (view.getId()) {
            case R.id.tagname_video_imgview:
                // context must be both a FragmentActivity and an InvestigationActivity. The
                // capture result returns to that activity with request code 100, and
                // pendingMediaFieldId records which field started it.
                Activity activity1 = (FragmentActivity) context;
                android.content.Intent camera_intent;
                camera_intent = new android.content.Intent(context, CustomCameraPreview.class);
                // The field needs at least one camera configuration row, because get(0) on an
                // empty list throws. Only the first row's timeout is used.
                List<CameraConfig> videoConfiguration = database.getCameraPreviewDetails(caseRecord.getFieldId());
                camera_intent.putExtra("fieldId", caseRecord.getFieldId());
                camera_intent.putExtra("timeOut",videoConfiguration.get(0).getTimeout());
                camera_intent.putExtra("cameraMode","ConfigVideo");
                ((InvestigationActivity) context).pendingMediaFieldId = caseRecord.getFieldId();
                activity1.startActivityForResult(camera_intent,100);
                break;
            case R.id.videocontrol_preview_imgview:
                Intent intent = new Intent(context, ShowMediaPreview.class);
                // The preview activity receives the current mediaPath as its "PreviewPath" extra.
                intent.putExtra("PreviewPath", mediaPath);
                context.startActivity(intent);
                break;
            case R.id.videocontrol_delete_imgview:
                // The file is deleted if it exists, and the outcome is logged. The database rows
                // for this path and case are then removed.
                File file = new File(mediaPath);
                if (file.exists()) {
                    if (file.delete()) {
                        EvidensFramework.logger.logEvent(
                                this.context.getString(R.string.delete_successful), "VideoControl : onClickListener : videocontrol_preview_imgview", null, "Debug");
                    } else {
                        EvidensFramework.logger.logEvent(
                                this.context.getString(R.string.delete_unsuccessful), "VideoControl : onClickListener : videocontrol_preview_imgview", null, "Error");
                    }
                }
                if (database != null) {
                    try {
                        database.deleteImageDataByPath(mediaPath, tabRefNumber);
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "VideoControl : onClickListener : videocontrol_preview_imgview", null, "Error");
                    }

                    // The views return to the no-video state, which makes isRequired skip saving
                    // and makes hasValue fail for a mandatory field. This reset happens only when
                    // database is set.
                    placeholderImage.setVisibility(View.VISIBLE);
                    previewImage.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }}
