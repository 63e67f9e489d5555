/*
 * A form field widget that lets the user take one photo with the camera, open it in PreviewAndMark
 * for marking, and delete it; the widget's own code reads only the first ImageData in
 * imageDataList. The constructor reads the case reference and the selected drawer item from
 * preferences. createView has to run before populate, restoreFromBundle, isRequired or hasValue,
 * because those read the views it looks up. populate fills the list from stored media responses,
 * while restoreFromBundle refills it from saved state, and both swap the icons so that an image
 * shows the preview and delete icons and hides the camera, or the reverse. isRequired writes the
 * image's paths, location and a response row to the databases, and hasValue applies the mandatory
 * rule and shows or hides the error panel.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageMarkerWidget extends FieldWidget implements View.OnClickListener {
    protected String logTag = "WidgetImageMarker";
    protected LinearLayout rootLayout;
    protected ImageView previewView, deleteView, cameraView;
    /**
     * Holds the formatted text of the last caught exception, which is also passed to the logger;
     * it stays empty until an error occurs.
     */
    protected String lastError = "";
    protected TextView tagNameView;
    protected LayoutInflater inflater;
    protected LinearLayout errorLayout;
    /**
     * Images for this field. populate swaps in a new list object, while restoreFromBundle clears
     * and refills the same one; the whole list is passed to PreviewAndMark.
     */
    protected ArrayList<ImageData> imageDataList;
    protected TextView errorMessageView;
    /**
     * Error panel that createView hides and hasValue toggles on the UI thread.
     */
    View markingErrorLayout;
    /**
     * When nonzero, the next deleteImage call deletes nothing and resets this to 0; at zero,
     * deletion runs.
     */
    private int skipDelete = 0;
    /**
     * Location of the image, set in this widget only by restoreFromBundle, so it stays 0.0 until
     * restored; it is sent to PreviewAndMark as LatLon and stored with the image in isRequired.
     */
    public double latitude;
    public double longitude;

    /**
     * Each preference read has its own try, so a failure only leaves that field unset by this
     * constructor and construction continues; the inflater fetched last is what createView uses.
     */
    public ImageMarkerWidget(FieldDefinition fd, Context ctx, int parentIndex) {
        this.caseRecord = fd;
        this.context = ctx;
        this.index = parentIndex;
        this.database = new DatabaseQueries(this.context);
        this.imageDataList = new ArrayList<>();

        try {
            this.tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception ex) {
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(lastError, this.logTag + " : WidgetImageRotator, Constructor", null, "Error");
        }
        try {
            itemIndex = (Integer) getPreference(ctx.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ex.getMessage(), logTag, ex.getMessage(), "error");
        }
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View createView() {
        // With a null root, the layout's own layout params are not applied and the caller must
        // attach the returned view.
        this.rootLayout = (LinearLayout) inflater.inflate(R.layout.template_imagemarking, null);
        this.tagNameView = (TextView) this.rootLayout.findViewById(R.id.tagname_camera_marker);
        this.cameraView = (ImageView) this.rootLayout.findViewById(R.id.tagname_camer_marker_imgview);
        this.previewView = (ImageView) this.rootLayout.findViewById(R.id.imagecontrol_marker_preview_imgview);
        this.deleteView = (ImageView) this.rootLayout.findViewById(R.id.imagecontrol_marker_delete_imgview);
        markingErrorLayout = this.rootLayout.findViewById(R.id.imageMarking_error_layout);
        // The error panel starts hidden; only hasValue can show it.
        markingErrorLayout.setVisibility(View.GONE);
        errorLayout = (LinearLayout) this.rootLayout.findViewById(R.id.error_layout);
        errorMessageView = (TextView) this.rootLayout.findViewById(R.id.errorMessage);


        // Hiding goes through setIndex, which applies a visibility value to the root layout.
        if (this.caseRecord.isHidden()) {
            this.setIndex(View.GONE);
        }

        // && binds tighter than ||, so the field stays interactive unless it is read-only and
        // index is not 1; for example, read-only with index 2 makes it non-interactive.
        if (this.caseRecord.isReadOnly() && this.index == 1 || !this.caseRecord.isReadOnly()) {
            this.setInteractive(true);
        } else {
            this.setInteractive(false);
        }

        TextView tv = (TextView) this.rootLayout.findViewById(R.id.mandatory);
        tv.setVisibility(View.INVISIBLE);
        if (this.caseRecord.isMandatory()) {
            tv.setVisibility(View.VISIBLE);
        }
        // With drawer item 2 selected and index not 1, no new photo can be taken and an existing
        // one can't be deleted; right after inflation, the preview's visibility is whatever the
        // layout declares.
        if (itemIndex == 2 && this.index != 1) {
            if (this.previewView.getVisibility() == View.VISIBLE) {
                this.deleteView.setVisibility(View.GONE);
            }
            this.cameraView.setEnabled(false);
        }
        this.tagNameView.setText(this.caseRecord.getLabel());

        // All three icons route to onClick here, but populate may later replace the preview's
        // listener.
        this.cameraView.setOnClickListener(this);
        this.previewView.setOnClickListener(this);
        this.deleteView.setOnClickListener(this);
        return this.rootLayout;
    }


    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the whole
     * widget.
     */
    @Override
    public void setIndex(int index) {
        this.rootLayout.setVisibility(index);
    }

    /**
     * The preview is only made clickable or not and is never disabled, so it keeps its enabled
     * state; the camera and delete icons are switched on both counts.
     */
    public void setInteractive(boolean allow) {
        this.cameraView.setClickable(allow);
        this.cameraView.setEnabled(allow);

        this.previewView.setClickable(allow);

        this.deleteView.setClickable(allow);
        this.deleteView.setEnabled(allow);
    }

    /**
     * Expects LatLon as "lat,lon", the format onClick sends, so "12.5,77.3" sets latitude 12.5 and
     * longitude 77.3; a null or "0.0:0.0" value leaves the location unchanged. A parse failure is
     * logged and the images are still restored, but the list read sits outside the try, so a null
     * bundle throws there.
     */
    public void restoreFromBundle(Bundle savedInstanceState) {
        try {
            String latlon = savedInstanceState.getString("LatLon");
            if (latlon != null && !latlon.contentEquals("0.0:0.0")) {
                String[] latlonArray = latlon.split(",");
                latitude = Double.parseDouble(latlonArray[0]);
                longitude = Double.parseDouble(latlonArray[1]);
            }

        } catch (Exception ex) {
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(lastError, logTag + " : populateTemplateLayout", null, "Error");
        }

        // Clearing first means a bundle without an image list leaves the widget showing only the
        // camera icon.
        imageDataList.clear();

        ArrayList<ImageData> tempImageList = savedInstanceState.getParcelableArrayList("imagedatalist");
        if (tempImageList != null && tempImageList.size() > 0) {
            imageDataList.addAll(tempImageList);
            String filepath = "";
            // The thumbnail prefers the marked image and falls back to the original when the
            // marked path is empty.
            if (!imageDataList.isEmpty()) {
                filepath = imageDataList.get(0).getMarkedImagePath();

                if(filepath.equals(""))
                    filepath = imageDataList.get(0).getImagePath();

                if(filepath.equals(""))
                    filepath = imageDataList.get(0).getImagePath();
            }

            Bitmap bitmap = ThumbnailLoader.createThumbnail(filepath);
            previewView.setImageBitmap(bitmap);
            cameraView.setVisibility(View.GONE);
            previewView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            cameraView.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }

        // Unlike createView, this check ignores index, so with drawer item 2 the camera is
        // disabled and the delete icon hidden whatever the index.
        if (itemIndex == 2) {
            if (this.previewView.getVisibility() == View.VISIBLE) {
                this.deleteView.setVisibility(View.GONE);
            }
            this.cameraView.setEnabled(false);
        }
    }

    @Override
    public void populate() {
        // Starts from a new empty list; if there are no stored responses or media, the views keep
        // the state createView gave them.
        imageDataList = new ArrayList<>();

        loadResponses();

        // loadResponses fills responses and loadMediaResponses fills mediaData, and media are only
        // loaded when at least one response exists.
        if (responses != null && responses.size() > 0) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                loadMediaResponses();

                if (mediaData.size() > 0) {

                    imageDataList.addAll(mediaData);
                    String filepath = "";
                    if (!imageDataList.isEmpty()) {
                        filepath = imageDataList.get(0).getMarkedImagePath();

                        if(filepath.equals(""))
                            filepath = imageDataList.get(0).getImagePath();

                        if(filepath.equals(""))
                            filepath = imageDataList.get(0).getImagePath();
                    }
                    Bitmap bitmap = ThumbnailLoader.createThumbnail(filepath);

                    cameraView.setVisibility(View.GONE);
                    previewView.setVisibility(View.VISIBLE);
                    previewView.setImageBitmap(bitmap);
                    // Replaces the onClick route for the preview; unlike onClick, this launch
                    // sends no LatLon extra.
                    previewView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent fullImageIntent = new Intent(context, PreviewAndMark.class);
                            fullImageIntent.putExtra("FromPreview", true);
                            fullImageIntent.putParcelableArrayListExtra("imagedatalist", imageDataList);
                            ((Activity) context).startActivityForResult(fullImageIntent, 1000);

                        }
                    });
                    // A case status of Completed, compared without case, hides and disables
                    // delete; the default "1", used when the status is unset, leaves delete
                    // visible.
                    SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.sharedpreference), Context.MODE_PRIVATE);
                    String casestatus = preferences.getString(context.getString(R.string.caseStatus), "1");
                    if (casestatus.equalsIgnoreCase("Completed")) {
                        deleteView.setVisibility(View.INVISIBLE);
                        deleteView.setEnabled(false);
                    } else
                        deleteView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Errors are only logged, so any view changes made before the failure stay in
                // place.
                Logger.logException(e);
            }
        }
    }

    @Override
    public boolean isRequired() {
        // Saves the image rather than only checking it. It returns true without writing when the
        // widget or its preview is hidden, false when any step throws or the response save fails,
        // and otherwise the media save's result.
        boolean retVal = true;
        try {
            if (rootLayout.getVisibility() == View.VISIBLE && previewView.getVisibility() == View.VISIBLE) {
                List<ContentValues> mediaResponses = new ArrayList<>();
                ContentValues cv = new ContentValues();
                // One image-name map row per field, holding both paths and this widget's own
                // latitude and longitude.
                cv.put(DbSchema.fieldImageNameMapProposerId, tabRefNumber);
                cv.put(DbSchema.fieldImageNameMapFieldId, this.caseRecord.getFieldId());
                cv.put(DbSchema.fieldImageNameMapImageCount, 1);

                String originalImagePath = imageDataList.get(0).getImagePath();
                cv.put(DbSchema.fieldImageNameMapImagePath, originalImagePath);

                String markedImagePath=imageDataList.get(0).getMarkedImagePath();
                EvidensFramework.folderManager.deleteFileCopy(imageDataList.get(0).getTempMarkedImagePath(), markedImagePath);

                cv.put(DbSchema.fieldImageNameMapMarkedImagePath, markedImagePath);
                cv.put(DbSchema.fieldImageNameMapLatitude, latitude);
                cv.put(DbSchema.fieldImageNameMapLongitude, longitude);
                mediaResponses.add(cv);

                // Order matters here. deleteRecord opens and closes its own connection to move
                // the marking rows from the temp marked path to the marked path. markImage then
                // runs with every "temp_" removed from the path, e.g. ".../temp_IMG1.jpg" becomes
                // ".../IMG1.jpg".
                MarkingDbTransaction dbTransaction = MarkingDbTransaction.getInstance(context);
                dbTransaction.openDatabase();

                deleteRecord(imageDataList.get(0));

                dbTransaction.markImage(imageDataList.get(0).getTempMarkedImagePath().replace("temp_", ""));
                dbTransaction.closeDatabase();

                EvidensFramework.folderManager.deleteFileCopy(imageDataList.get(0).getImagePath(), originalImagePath);

                // The temp marked path is cleared only after the moves above, because each of
                // those steps reads it.
                imageDataList.get(0).setTempMarkedImagePath("");

                if (mediaResponses.size() > 0) {
                    retVal = this.saveMediaResponse(mediaResponses);
                }

                //start of response masters data persist
                String latitudeText = "" + imageDataList.get(0).getLatitude();
                String longitudeText = "" + imageDataList.get(0).getLongitude();
                List<ContentValues> responses = new ArrayList<>();
                ContentValues rcv = new ContentValues();
                rcv.put(DbSchema.responseMasterFormId, this.database.getSurveyId());
                rcv.put(DbSchema.responseMasterProposerId, tabRefNumber);
                rcv.put(DbSchema.responseMasterFieldId, this.caseRecord.getFieldId());
                rcv.put(DbSchema.responseMasterResponse, caseRecord.getLabel());

                // Remarks get the file name after the last slash, e.g. "/storage/case/IMG1.jpg"
                // gives "IMG1.jpg"; a path without a slash is used whole.
                String imagename="";
                if (imageDataList.get(0).getImagePath() != null && imageDataList.get(0).getImagePath().length()>0) {
                    String[] temp = imageDataList.get(0).getImagePath().split("/");
                    imagename = temp[temp.length - 1];
                }else {
                    String[] temp = originalImagePath.split("/");
                    imagename = temp[temp.length - 1];
                }
                rcv.put(DbSchema.responseMasterRemarks,imagename);

                rcv.put(DbSchema.responseMasterListId, 1);
                rcv.put(DbSchema.responseMasterStatus, 1);
                responses.add(rcv);
                // A failed response save makes the result false even when the media save
                // succeeded.
                if (responses.size() > 0 && !this.saveResponse(responses, 0)) {
                    retVal = false;
                }
                //end of response masters data persist
                caseRecord.getLabel();
            }
        } catch (Exception e) {
            // Any exception, including an empty list while the preview is visible, is logged and
            // reported as false.
            this.lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, logTag + " : persistData-WidgetParams.IMAGECONTROL", null, "Error");
            retVal = false;
        }
        return retVal;
    }

    /**
     * Uses its own MarkingDbTransaction instance rather than the shared getInstance one, and
     * closes it in finally only if construction succeeded; updateImagePath receives the marked
     * path first and the temp path second. Failures are only logged, so isRequired goes on to
     * markImage either way.
     */
    private void deleteRecord(ImageData imageData) {
        MarkingDbTransaction dbTransaction = null;

        try {
            dbTransaction = new MarkingDbTransaction(context);
            dbTransaction.openDatabase();
            dbTransaction.updateImagePath(imageData.getMarkedImagePath(), imageData.getTempMarkedImagePath());
        } catch (SQLException s) {
            Logger.logException(s);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (dbTransaction != null)
                dbTransaction.closeDatabase();
        }
    }

    // shows the error message when a mandatory image is missing
    @Override
    public boolean hasValue() {
        // Returns false only when the widget is visible, mandatory and shows no preview. Every
        // panel change is posted with runOnUiThread, so context must be an Activity, and this can
        // be called from a non-UI thread.
        boolean retVal = true;
        if (this.caseRecord != null) {
            if (this.rootLayout.getVisibility() != View.VISIBLE) {
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markingErrorLayout.setVisibility(View.GONE);
                    }
                });
            } else if (this.caseRecord.isMandatory()) {
                if (this.previewView.getVisibility() != View.VISIBLE) {
                    retVal = false;
                    ((Activity) this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            markingErrorLayout.setVisibility(View.VISIBLE);
                            errorMessageView.setText(caseRecord.getErrorMessage());

                        }
                    });
                } else {
                    ((Activity) this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            markingErrorLayout.setVisibility(View.GONE);

                        }
                    });
                }
            } else {
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markingErrorLayout.setVisibility(View.GONE);
                    }
                });
            }

        } else {
            // Without a field definition the check is skipped and logged, and the field counts as
            // passing.
            EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), logTag + " : validateField", null, "Error");
        }
        return retVal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tagname_camer_marker_imgview:
                // The context must be both a FragmentActivity and an InvestigationActivity; the
                // field id is stored on the activity before the camera starts, as well as being
                // sent as an extra.
                FragmentActivity act = (FragmentActivity) this.context;
                InvestigationActivity investActivity = (InvestigationActivity) this.context;
                investActivity.pendingMediaFieldId = this.caseRecord.getFieldId();
                Intent intent = new Intent(this.context, CustomCameraPreview.class);
                intent.putExtra("fieldId", caseRecord.getFieldId());
                intent.putExtra("cameraMode","Image");
                intent.putExtra("cameraType","ImageMarker");
                // All three launches in this widget use request code 1000.
                act.startActivityForResult(intent, 1000);
                break;
            case R.id.imagecontrol_marker_preview_imgview:
                try {
                    Intent fullImageIntent = new Intent(this.context, PreviewAndMark.class);
                    fullImageIntent.putExtra("FromPreview", true);
                    // LatLon is joined with a comma, the separator restoreFromBundle splits on.
                    fullImageIntent.putExtra("LatLon", "" + latitude + "," + longitude);
                    fullImageIntent.putParcelableArrayListExtra("imagedatalist", imageDataList);
                    ((AppCompatActivity) this.context).startActivityForResult(fullImageIntent, 1000);

                } catch (Exception ex) {
                    this.lastError = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(lastError, logTag + " : onClick", null, "Error");
                }
                break;
            case R.id.imagecontrol_marker_delete_imgview:
                // Deletion only happens after the user confirms; Cancel just dismisses the dialog.
                new AlertDialog.Builder(this.context)
                        .setTitle("Delete Image?")
                        .setMessage("Image cannot be retrieved once deleted")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteImage();
                                // The icons switch back to the camera even when deleteImage
                                // skipped the deletion or returned early.
                                cameraView.setVisibility(View.VISIBLE);
                                previewView.setVisibility(View.GONE);
                                deleteView.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    private void deleteImage() {

        if (skipDelete == 0) {
            // A null or empty list leaves nothing to delete.
            if (imageDataList == null || imageDataList.size() <= 0)
                return;
            int fieldid = imageDataList.get(0).getFieldId();
            String originalImagePath = imageDataList.get(0).getImagePath();
            String markedImagePath = imageDataList.get(0).getMarkedImagePath();

            // Marking rows are removed first for the original path and then for the marked path,
            // each with its own open and close of the shared instance; an error in one is logged
            // and the other still runs.
            if (originalImagePath != null && !originalImagePath.isEmpty() && !originalImagePath.contentEquals("")) {
                MarkingDbTransaction dbTransaction = null;
                try {
                    dbTransaction = MarkingDbTransaction.getInstance(context);
                    dbTransaction.openDatabase();

                    ContentValues values = new ContentValues();
                    values.put(MarkingInfoDb.imagePathColumn, imageDataList.get(0).getImagePath());
                    dbTransaction.deleteImage(values);
                } catch (Exception e) {
                    this.lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, logTag + " : onClick", null, "Error");
                } finally {
                    dbTransaction.closeDatabase();
                }
            }

            if (markedImagePath != null && !markedImagePath.isEmpty() && !markedImagePath.contentEquals("")) {
                MarkingDbTransaction dbTransaction = null;
                try {
                    dbTransaction = MarkingDbTransaction.getInstance(context);
                    dbTransaction.openDatabase();

                    ContentValues values = new ContentValues();
                    values.put(MarkingInfoDb.imagePathColumn, imageDataList.get(0).getMarkedImagePath());
                    dbTransaction.deleteImage(values);
                } catch (Exception e) {
                    this.lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, logTag + " : onClick", null, "Error");
                } finally {
                    dbTransaction.closeDatabase();
                }
            }

            // All three image files are removed, then the stored image row by image path and this
            // field's responses for the case reference.
            EvidensFramework.folderManager.deleteFile(imageDataList.get(0).getMarkedImagePath());
            EvidensFramework.folderManager.deleteFile(imageDataList.get(0).getImagePath());
            EvidensFramework.folderManager.deleteFile(imageDataList.get(0).getTempMarkedImagePath());

            this.database.deleteImageDataByPath(imageDataList.get(0).getImagePath(), tabRefNumber);
            this.database.deleteResponseDataByFieldId(fieldid, tabRefNumber);
        } else
            skipDelete = 0;
    }
}
