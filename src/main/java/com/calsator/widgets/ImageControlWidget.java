/*
 * Lets the user capture a photo for a form field, shows a downsampled preview, and records the
 * photo's path and coordinates. Tapping the camera button, which works only with GPS on, starts
 * CustomCameraPreview with request code 1000 and stores the field id on the InvestigationActivity.
 * The captured path and coordinates come back through restoreFromBundle. populate instead loads a
 * stored path from the database. The widget's shared state is imagePath together with the
 * preview's visibility: a visible preview means an image is present, and both isRequired and
 * hasValue test that. Deleting, after confirmation, removes the file and its database record and
 * returns the widget to the camera state. isRequired writes a media row, a response-master row
 * and, for header fields, a case-response row.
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
import android.os.Bundle;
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
import com.dorridex.generali.connection.GPSTracker;
import com.dorridex.generali.customcamera.CustomCameraPreview;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImageControlWidget extends FieldWidget implements View.OnClickListener {
    /**
     * Path of the current image; empty means none. loadImage, restoreFromBundle and the delete
     * dialog read or change it, and isRequired saves it.
     */
    private String imagePath = "";
    /**
     * Set from the "LatLon" extra in restoreFromBundle; otherwise they keep the double default
     * 0.0, and isRequired saves them in the media row.
     */
    public double latitude, longitude;
    /**
     * When it is not zero, the next deleteImage call deletes nothing and resets it to 0.
     */
    private int skipDelete = 0;
    private TextView label;
    private LinearLayout container;
    private LinearLayout errorLayout;
    TextView errorMessage;
    ImageView cameraButton, deleteButton, previewImage;
    /**
     * Static, so the last error text is shared by every ImageControlWidget.
     */
    private static String lastError = "";

    public ImageControlWidget(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        database = new DatabaseQueries(context);

        try {
            tabRefNumber = (String) this.getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "ImageControl : Email", null, "Error");
        }

        try {
            itemIndex = (int) this.getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "ImageControl", e.getMessage(), "error");
        }
    }

    private void loadImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 16 decodes at one sixteenth of each side, so a 4096x3072 photo becomes
        // a 256x192 bitmap, which keeps preview memory small.
        options.inSampleSize = 16;
        try {
            if(database != null)
            {
                List<ImageData> imageDataList = database.getImageDataByFieldId(caseRecord.getFieldId(),tabRefNumber);

                // The loop keeps overwriting imagePath, so when several records exist the last one
                // in the list is shown.
                if(!imageDataList.isEmpty()) {
                    for (ImageData imageData : imageDataList) {
                        imagePath = imageData.getImagePath();
                    }
                }

                // With no stored path the camera button stays visible and the preview stays
                // hidden.
                if(!imagePath.isEmpty() ) {
                    // decodeFile returns null for a file it cannot read, and the compress call
                    // then throws; the catch below logs this and the views stay unchanged.
                    Bitmap bmp = BitmapFactory.decodeFile((new File(imagePath)).getAbsolutePath(), options);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    cameraButton.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                    previewImage.setImageBitmap(bmp);

                    // A case status of "Completed", in any letter case, hides the delete button
                    // but keeps its space; any other status shows it.
                    String caseStatus = (String)this.getPreference(this.context.getString(R.string.caseStatus),3);
                    if(caseStatus.equalsIgnoreCase("Completed"))
                    {
                        deleteButton.setVisibility(View.INVISIBLE);
                    }else{
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "ImageControl : populateImage", null, "Error");
        }
    }

    // Deletes the image file and its record unless a skip was requested
    private void deleteImage()
    {
        if(skipDelete == 0)
        {
            // The result of the file delete is only logged, and the database record is removed
            // whether or not the file was deleted.
            if ((new File(imagePath)).delete()) {
                EvidensFramework.logger.logEvent(this.context.getString(R.string.delete_successful), "ImageControl : onClickListener : imagecontrol_preview_imgview", null, "Debug");
            } else {
                EvidensFramework.logger.logEvent(this.context.getString(R.string.delete_unsuccessful), "ImageControl : onClickListener : imagecontrol_preview_imgview", null, "Error");
            }

            if(database != null)
            {
                try {
                    database.deleteImageDataByPath(imagePath,tabRefNumber);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "ImageControl : onClickListener : imagecontrol_preview_imgview", null, "Error");
                }
            }
        }
        else
            skipDelete = 0;
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (LinearLayout) inflater.inflate(R.layout.template_imagecontrol, null);
        label = (TextView) container.findViewById(R.id.tagname_camera);
        label.setText(caseRecord.getLabel());
        errorMessage = (TextView)container.findViewById(R.id.errorMessage);
        errorLayout = (LinearLayout)container.findViewById(R.id.imageControl_error_layout);

        cameraButton = (ImageView) container.findViewById(R.id.tagname_camer_imgview);
        previewImage = (ImageView) container.findViewById(R.id.imagecontrol_preview_imgview);
        deleteButton = (ImageView) container.findViewById(R.id.imagecontrol_delete_imgview);

        // The widget itself handles all three clicks, and onClick chooses the action by view id.
        cameraButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        TextView mandatory = (TextView) container.findViewById(R.id.mandatory);
        mandatory.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory())
            mandatory.setVisibility(View.VISIBLE);

        if(caseRecord.isHidden()) {
            setIndex(View.GONE);
        }

        // Verified fields cannot be changed
        if(caseRecord.isReadOnly()){
            // Unlike the index check below, this disables all three buttons at every index.
            setInputEnabled(false);
        }

        // With drawer item 2 selected, other indexes lose the delete button and the camera
        if(itemIndex==2 && index!=1) {
            // Only hides the delete button if the preview is already visible when the view is
            // built; the camera button is disabled in either case.
            if (previewImage.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            }
            cameraButton.setEnabled(false);
        }

        return container;
    }

    @Override
    public void setIndex(int index){container.setVisibility(index);}

    // Shows the captured image passed in the bundle
    public void restoreFromBundle(Bundle extras) {
        // extras must hold an "ImagePath" string, because isEmpty is called on the value straight
        // away.
        imagePath = extras.getString("ImagePath");
        if(imagePath.isEmpty()||imagePath.equalsIgnoreCase("")) {
            // An empty path shows a toast and leaves the preview, the buttons and the coordinates
            // unchanged.
            ToastHelper.showToast(context, "Unable to get Location, try after some time");
        }else {
            String latLon = extras.getString("LatLon");
            if (latLon != null && latLon.length() > 0) {
                // "LatLon" must have the form "lat,lon": "12.97,77.59" gives latitude 12.97 and
                // longitude 77.59, while a value with no comma makes val[1] throw. If the extra is
                // missing or empty, the previous coordinates are kept.
                String[] val = latLon.split(",");
                latitude = Double.parseDouble(val[0]);
                longitude = Double.parseDouble(val[1]);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 16;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            previewImage.setImageBitmap(bitmap);
            cameraButton.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        // This check applies at any index, including index 1, unlike the one in createView.
        if(itemIndex==2) {
            if (previewImage.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            }
            cameraButton.setEnabled(false);
        }
    }

    public void setInputEnabled(boolean enable){
        cameraButton.setEnabled(enable);
        previewImage.setEnabled(enable);
        deleteButton.setEnabled(enable);
    }

    @Override
    public void populate() {
        loadImage();
    }

    @Override
    public boolean isRequired() {
        boolean success = true;
        List<ContentValues> cv = new ArrayList<>();
        final long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        // Rows are written only when the widget is shown and a preview is visible; a hidden widget
        // or a deleted image writes nothing and returns true.
        if(container.getVisibility()==View.VISIBLE && previewImage.getVisibility()==View.VISIBLE) {

          /*ENTRY INTO MEDIA TABLE*/
            ContentValues imageContentValues = new ContentValues();
            imageContentValues.put(DbSchema.fieldImageNameMapProposerId, tabRefNumber);
            imageContentValues.put(DbSchema.fieldImageNameMapFieldId, caseRecord.getFieldId());
            // Each save records an image count of 1 for the field.
            imageContentValues.put(DbSchema.fieldImageNameMapImageCount, 1);
            imageContentValues.put(DbSchema.fieldImageNameMapImagePath, imagePath);
            imageContentValues.put(DbSchema.fieldImageNameMapLatitude, latitude);
            imageContentValues.put(DbSchema.fieldImageNameMapLongitude, longitude);
            cv.add(imageContentValues);
            // Always true here, because the media row was just added.
            if (cv.size() > 0) {
                if (!(saveMediaResponse(cv))) {
                    success = false;
                }
                else
                    EvidensFramework.logger.logEvent(context.getString(R.string.data_saved_successfully), "ImageControl : saveFieldData", null, "Debug");
            } else
                EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "ImageControl : saveFieldData", null, "Error");

            /*ENTRY INTO RESPONSE MASTER TABLE*/
            ContentValues cv1 = new ContentValues();
            cv1.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
            cv1.put(DbSchema.responseMasterProposerId, tabRefNumber);
            cv1.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
            cv1.put(DbSchema.responseMasterListId, 0);
            cv1.put(DbSchema.responseMasterStatus, 1);
            // Only the file name after the last "/" is stored, so "/a/b/photo.jpg" becomes
            // "photo.jpg"; a path with no "/" is stored whole, because lastIndexOf returns -1.
            cv1.put(DbSchema.responseMasterResponse, imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()));
            cv1.put(DbSchema.responseMasterRemarks, imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()));
            cv.clear();
            cv.add(cv1);
            // The file name is empty only when the path is empty or ends in "/", and in that case
            // the master save is skipped.
            if ((!imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()).contentEquals("")) && cv.size() > 0) {
                if ((!saveResponse(cv, 1))) {
                    success = false;
                }
            }


            /*ENTRY INTO CASE RESPONSE TABLE*/
            ContentValues imageResponseContentValues = new ContentValues();
            // Only header fields also get a case-response row, which holds the file name, the
            // timestamp, the survey id and status values.
            if (caseRecord.isHeader()) {
                imageResponseContentValues.put(DbSchema.caseResponseFieldValue, imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()));
                imageResponseContentValues.put(DbSchema.caseResponseLastUpdatedOn, currentTimeInMillis);
                imageResponseContentValues.put(DbSchema.caseResponseSurveyId, this.database.getSurveyId());
                imageResponseContentValues.put(DbSchema.caseResponseStatus, 1);
                imageResponseContentValues.put(DbSchema.caseResponseUploadStatus, 0);
                cv.clear();
                cv.add(imageResponseContentValues);
                if (!(imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()).contentEquals("")) && cv.size() > 0) {
                    if ((!saveCaseResponse(cv)))
                        success = false;
                }
            }
        }
        return success;
    }

    @Override
    public boolean hasValue() {
        // A hidden widget passes. A visible widget passes unless it is mandatory and no preview is
        // shown, in which case the error layout shows the field's message. Otherwise the error
        // layout is hidden.
        if (container.getVisibility() == View.VISIBLE) {
            if (caseRecord.isMandatory()) {
                if(previewImage.getVisibility()!=View.VISIBLE) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorMessage.setText(caseRecord.getErrorMessage());
                        }
                    });
                    return false;
                }
                else
                {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }
            }
            else
            {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setVisibility(View.GONE);
                    }
                });
                return true;
            }

         } else
            return true;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tagname_camer_imgview:
                GPSTracker mGPS = new GPSTracker(context);
                // The camera opens only when GPS is enabled; otherwise a toast is shown and
                // nothing is launched.
                if(mGPS.isGpsEnabled()) {
                    FragmentActivity activity = (FragmentActivity) context;
                    Intent intent = new Intent(context, CustomCameraPreview.class);
                    intent.putExtra("fieldId", caseRecord.getFieldId());
                    intent.putExtra("cameraMode", "Image");
                    intent.putExtra("cameraType", "ImageNormal");
                    ((InvestigationActivity)context).pendingMediaFieldId=caseRecord.getFieldId();
                    activity.startActivityForResult(intent, 1000);
                }
                else{
                    ToastHelper.showToast(context,"PLease Enable GPS");
                }
                break;
            case R.id.imagecontrol_preview_imgview:
                Intent intent = new Intent(context, ShowMediaPreview.class);
                intent.putExtra("PreviewPath",imagePath);
                // With CLEAR_TOP, an existing ShowMediaPreview in the task is brought forward and
                // the activities above it are closed, instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
            case R.id.imagecontrol_delete_imgview:
                // If the file no longer exists the click does nothing and no dialog opens.
                if ((new File(imagePath)).exists()) {
                    new AlertDialog.Builder(context).setTitle("Delete Image?")
                            .setMessage("Image cannot be retrieved once deleted")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the delete, the views return to the camera state, so
                                    // isRequired saves nothing and hasValue fails if the field is
                                    // mandatory.
                                    deleteImage();
                                    cameraButton.setVisibility(View.VISIBLE);
                                    previewImage.setVisibility(View.GONE);
                                    deleteButton.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
        }
    }
}
