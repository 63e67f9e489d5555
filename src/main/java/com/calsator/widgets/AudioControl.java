/*
 * Renders one audio field of a form: the record icon opens a recording dialog, and once a
 * recording is present the preview and delete icons replace it. The recording's path and "lat,lon"
 * string sit in audioData, which is filled either by loadFromBundle directly or by populate from
 * stored media rows. The visibility of the preview icon is the shared state that marks a recording
 * as attached, and hasValue and isRequired both read it. hasValue toggles the inline error for a
 * mandatory field, while isRequired writes the recording to the media map and response tables.
 * createView must run before any method that touches the views, because it is what assigns them.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.audio.AudioDialogFragment;
import com.dorridex.generali.audio.AudioPreviewDialogFragment;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The widget is the click listener for all three icons, so onClick tells them apart by view id.
 */
public class AudioControl extends FieldWidget implements View.OnClickListener {

    /**
     * Static, so every instance shares it; it holds the formatted text of the latest caught
     * exception and is overwritten by each new failure.
     */
    private static String lastError = "";
    public  AudioData audioData;
    private LinearLayout rootLayout;
    private TextView tagNameView;
    private ImageView audioImageView;
    private ImageView previewImageView;
    private ImageView deleteImageView;
    private TextView errorMessageView;
    private LinearLayout errorLayout;
    /**
     * When nonzero, deleteImage skips both the file and the database removal once and resets this
     * to 0.
     */
    private int suppressDelete = 0;

    public AudioControl(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        this.audioData = new AudioData();
        this.database = new DatabaseQueries(context);

        try {
            // If this read throws, the error is logged and tabRefNumber keeps its prior value,
            // which later becomes the proposer id in every save and delete.
            this.tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        }
        catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "AudioControl : Text", null, "Error");
        }

        try {
            // createView compares itemIndex with 2 to lock the record icon for entries whose index
            // is not 1.
            this.itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "AudioControl", e.getMessage(), "error");
        }
    }

    // Controls
    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the returned root is not attached and the caller must add it
        // to a container.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.template_audiocontrol, null);

        TextView mandatoryAudio = (TextView) this.rootLayout.findViewById(R.id.mandatory);
        mandatoryAudio.setVisibility(View.INVISIBLE);
        if (this.caseRecord.isMandatory())
            mandatoryAudio.setVisibility(View.VISIBLE);

        this.tagNameView = (TextView) this.rootLayout.findViewById(R.id.tagname_audio);
        this.audioImageView = (ImageView) this.rootLayout.findViewById(R.id.tagname_audio_imgview);
        this.previewImageView = (ImageView) this.rootLayout.findViewById(R.id.audiocontrol_preview_imgview);
        this.deleteImageView = (ImageView) this.rootLayout.findViewById(R.id.audiocontrol_delete_imgview);
        this.errorLayout = (LinearLayout) this.rootLayout.findViewById(R.id.audioControl_error_layout);
        this.errorMessageView = (TextView) this.rootLayout.findViewById(R.id.errorMessage);

        this.tagNameView.setText(this.caseRecord.getLabel());

        this.audioImageView.setOnClickListener(this);
        this.previewImageView.setOnClickListener(this);
        this.deleteImageView.setOnClickListener(this);

        if (this.caseRecord.isHidden())
            this.rootLayout.setVisibility(View.GONE);

        // The operators group as (readOnly && index == 1) || !readOnly, so the icons stay enabled
        // unless the field is read-only and index is not 1; for example, read-only with index 2
        // disables all three.
        if ((this.caseRecord.isReadOnly()) && (this.index == 1) || (!this.caseRecord.isReadOnly())) {
            this.setEnabledState(true);
        } else {
            this.setEnabledState(false);
        }

        // With itemIndex 2 and index not 1, the record icon is disabled, and the delete icon is
        // also hidden if the preview icon already shows.
        if (itemIndex == 2 && this.index != 1) {
            if (this.previewImageView.getVisibility() == View.VISIBLE)
                deleteImageView.setVisibility(View.GONE);
            this.audioImageView.setEnabled(false);
        }

        return this.rootLayout;
    }

    @Override
    public void setIndex(int index) {

    }

    /**
     * Expects the keys ImagePath and LatLon, where LatLon must be in "lat,lon" form because
     * isRequired splits it on a comma; swapping the icons here is what later marks the field as
     * filled.
     */
    public void loadFromBundle(Bundle bundle) {
        audioData.path = bundle.getString("ImagePath");
        audioData.latLon = bundle.getString("LatLon");
        audioImageView.setVisibility(View.GONE);
        previewImageView.setVisibility(View.VISIBLE);
        deleteImageView.setVisibility(View.VISIBLE);
    }

    public void setEnabledState(boolean state) {
        this.audioImageView.setEnabled(state);
        this.previewImageView.setEnabled(state);
        this.deleteImageView.setEnabled(state);
    }

    @Override
    public boolean hasValue() {
        // The result starts as true, so a hidden field or a non-mandatory one passes; only a
        // visible mandatory field whose preview icon is not visible fails. The error layout is
        // changed through runOnUiThread, which needs the context to be an Activity; a hidden field
        // leaves the error layout as it was.
        boolean result = true;

        if (this.rootLayout.getVisibility() == View.VISIBLE)
            if (this.caseRecord.isMandatory())
                if (this.previewImageView.getVisibility() != View.VISIBLE)  {
                    result = false;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorMessageView.setText(caseRecord.getErrorMessage());
                        }
                    });
                } else
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.GONE);
                        }
                    });
            else
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setVisibility(View.GONE);
                    }
                });

        return result;
    }

    @Override
    public void populate() {
        this.loadResponses();
        Bundle bundle = null;

        // Nothing is restored unless loadResponses found stored responses for this field.
        if (this.responses != null && this.responses.size() > 0) {

            this.loadMediaResponses();
            if (!mediaData.isEmpty())
                for (ImageData data : mediaData) {
                    bundle = new Bundle();
                    bundle.putString("ImagePath", data.getImagePath());
                    // The coordinates are joined with a comma so that the split in isRequired
                    // finds latitude at [0] and longitude at [1].
                    bundle.putString("LatLon", data.getLatitude() + "," + data.getLongitude());
                }

            if (bundle != null) {
                loadFromBundle(bundle);
                SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.sharedpreference), Context.MODE_PRIVATE);
                // The default "1" never equals "Completed", so a missing status leaves the delete
                // icon visible; a Completed case uses INVISIBLE, which hides the icon but keeps
                // its space.
                String status = preferences.getString(context.getString(R.string.caseStatus), "1");
                if (status.equalsIgnoreCase("Completed"))
                    deleteImageView.setVisibility(View.INVISIBLE);
                else
                    deleteImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isRequired() {
        // Persists the recording only when the field is visible and the preview icon shows. The
        // media map row is saved first, then the response row. The result becomes false only when
        // a save reports failure; a thrown exception is logged and leaves the result at true.
        boolean result = true;
        if (this.rootLayout.getVisibility() == View.VISIBLE) {
            if (previewImageView.getVisibility() == View.VISIBLE) {
                try {
                    ContentValues values = new ContentValues();
                    values.put(DbSchema.fieldImageNameMapProposerId, tabRefNumber);
                    values.put(DbSchema.fieldImageNameMapFieldId, this.caseRecord.getFieldId());
                    values.put(DbSchema.fieldImageNameMapImageCount, 1);
                    String audioPath = this.audioData.path;
                    values.put(DbSchema.fieldImageNameMapImagePath, audioPath);

                    List<ContentValues> fieldImgMap = new ArrayList<>();
                    fieldImgMap.add(values);

                    if (fieldImgMap.size() > 0) {
                        if (!saveMediaResponse(fieldImgMap))
                            result = false;
                    }

                    // A latLon with no comma makes longLat[1] throw. The catch then logs it after
                    // the media map row has already been saved, and the response row is never
                    // written.
                    String[] longLat = this.audioData.latLon.split(",");
                    String lat = longLat[0];
                    String lon = longLat[1];

                    ContentValues master = new ContentValues();
                    master.put(DbSchema.responseMasterFormId, this.caseRecord.getFormId());
                    master.put(DbSchema.responseMasterProposerId, this.tabRefNumber);
                    master.put(DbSchema.responseMasterFieldId, this.caseRecord.getFieldId());
                    master.put(DbSchema.responseMasterListId, "1");
                    master.put(DbSchema.responseMasterResponse, audioPath);
                    // The text after the last slash becomes the remark; for example,
                    // "/rec/clip_01.mp3" gives "clip_01.mp3".
                    String[] words = audioPath.split("/");
                    String audioName = words[words.length - 1];
                    master.put(DbSchema.responseMasterRemarks, audioName);
                    master.put(DbSchema.responseMasterStatus, 1);

                    // The list is reused for the response row, so it is cleared first; otherwise
                    // saveResponse would also receive the media map row.
                    fieldImgMap.clear();
                    fieldImgMap.add(master);

                    // The response row is written only for a non-empty path.
                    if (!audioPath.contentEquals(""))
                        if (fieldImgMap.size() > 0) {
                            if (!saveResponse(fieldImgMap, 1))
                                result = false;
                        }

                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "AudioControl : persistData-WidgetParams.AUDIOCONTROL", null, "Error");
                }
            }
        }

        return result;
    }

    /**
     * Deletes the recorded audio file and its stored entry.
     */
    private void deleteImage() {

        // The file is deleted first and the database rows matching the path and proposer id
        // second. The database step runs even when the file delete fails, which is logged only as
        // an error.
        if (this.suppressDelete == 0) {
            File file = new File(audioData.path);
            if (file.delete()) {
                EvidensFramework.logger.logEvent(this.context.getString(R.string.delete_successful),
                        "AudioControl : onClickListener : imagecontrol_preview_imgview",
                        null,
                        "Debug");
            } else {
                EvidensFramework.logger.logEvent(this.context.getString(R.string.delete_unsuccessful),
                        "AudioControl : onClickListener : imagecontrol_preview_imgview",
                        null,
                        "Error");
            }

            if (this.database != null) {
                try {
                    this.database.deleteImageDataByPath(this.audioData.path, this.tabRefNumber);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError,
                            "AudioControl : onClickListener : imagecontrol_preview_imgview",
                            null,
                            "Error");
                }
            }
        } else this.suppressDelete = 0;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the context to be a FragmentActivity, because both dialogs are shown
        // through its support fragment manager.
        FragmentActivity activity = (FragmentActivity) context;
        switch (v.getId()) {
            case R.id.tagname_audio_imgview:
                Bundle bundle = new Bundle();
                bundle.putInt("fieldID", this.caseRecord.getFieldId());
                AudioDialogFragment audioDialogFragment = new AudioDialogFragment();
                audioDialogFragment.setArguments(bundle);
                audioDialogFragment.show(activity.getSupportFragmentManager(), "AudioDialogFragment");
                break;

            case R.id.audiocontrol_preview_imgview:
                AudioPreviewDialogFragment previewDialogFragment = new AudioPreviewDialogFragment();
                Bundle data = new Bundle();
                // The preview dialog receives the current recording's path under the key
                // "fileName".
                data.putString("fileName", audioData.path);
                previewDialogFragment.setArguments(data);
                previewDialogFragment.show(activity.getSupportFragmentManager(), "AudioPreviewDialogFragment");
                break;

            case R.id.audiocontrol_delete_imgview:
                File audioFile = new File(audioData.path);
                // The confirm dialog appears only while the file still exists on disk; if the file
                // is gone, tapping delete leaves the icons as they are.
                if (audioFile.exists()) {
                    // Delete Image Alert Dialog
                    new AlertDialog.Builder(context)
                            .setTitle("Delete Image?")
                            .setMessage("Image cannot be retrieved once deleted")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the delete, the icons revert to the empty state, so
                                    // hasValue and isRequired treat the field as having no
                                    // recording.
                                    deleteImage();
                                    audioImageView.setVisibility(View.VISIBLE);
                                    previewImageView.setVisibility(View.GONE);
                                    deleteImageView.setVisibility(View.GONE);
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
                }
                break;
        }
    }

    /**
     * Both fields stay null until loadFromBundle runs; latLon must contain a comma for isRequired
     * to read it.
     */
    private class AudioData {
        String path;
        String latLon;
    }
}
