/*
 * Renders a form field where the user can switch media capture on, enter a tag, pick media through
 * a chooser dialog, and see each item as a preview row; it also reloads stored items and saves
 * them. The constructor must run first, since it sets tabRefNumber, itemIndex and nextIndex;
 * createView then inflates the views and wires clicks. populate restores the switch from the first
 * stored response and calls loadMedia, which rebuilds one MediaPreviewItem per stored image
 * through addMediaView. Every MediaPreviewItem appends a MediaEntry to the shared mediaEntries
 * list, which hasValue checks, isRequired writes to the database, and the delete paths empty.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.example.model.ResponseValue;
import com.calsator.base.FieldWidget;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.ShowMediaPreview;
import com.dorridex.generali.audio.AudioPreviewDialogFragment;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.MediaChooserDialog;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.StyleSwitch;
import com.dorridex.generali.utils.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also the click listener for the switch and the tag button; the dialogs, preview rows and save
 * logic all read the views and lists held here.
 */
public class MediaSwitchWidget extends FieldWidget implements View.OnClickListener {

    /**
     * Fetched once in the constructor and used by both createView and MediaPreviewItem.buildView.
     */
    LayoutInflater inflater;
    /**
     * One entry per preview row currently shown: the MediaPreviewItem constructor adds to it,
     * deleteMedia removes from it, confirmDelete clears it, and isRequired saves each element.
     */
    List<MediaEntry> mediaEntries = new ArrayList<>();
    /**
     * Holds the last formatted exception so it can be passed to the logger.
     */
    private String errorMsg = "";
    private String logTag = "MediaSwitch";
    /**
     * This counter belongs to each instance. The constructor seeds it from the database, and
     * each captured item that has no stored index takes the next value from it.
     */
    private int nextIndex = 0;
    /**
     * All of these stay null until createView runs, which is why confirmDelete and onClick check
     * them before use.
     */
    private LinearLayout rootLayout, mediaContainer, mediaLayout, errorLayout;
    private TextView questionText, errorText;
    private ImageView tagImageButton;
    private EditText tagNameEdit;
    protected StyleSwitch mediaSwitch;

    /**
     * A preference that fails to load is only logged, so the matching field keeps whatever value
     * it already had.
     */
    public MediaSwitchWidget(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.inflater = (LayoutInflater) this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.index = index;
        database = new DatabaseQueries(this.context);
        try {
            tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }
        try {
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }

        // Runs after both preference reads, so the stored maximum count is looked up with whatever
        // tabRefNumber ended up holding.
        nextIndex = database.getMaxCountImageMapByValue(caseRecord.getFieldId(), tabRefNumber);
    }

    /**
     * onClick passes either stored media with a null list or null with the unsaved entries, never
     * both. Cancel puts the switch back to "true", so the field keeps its media.
     */
    private void confirmDelete(final int fieldId, final List<ImageData> mediaData,
        final List<MediaEntry> mediaEntries) {
        new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.app_name))
            .setMessage("Field contains Media! Once you delete you cannot retrieve them back!")
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mediaSwitch.setSwitch("true");
                }
            }).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Stored media have each file removed, then all image rows for the field are
                // deleted in one call. That call reads the identifier fresh from preferences
                // instead of using tabRefNumber. Unsaved entries are removed from disk only.
                if (mediaData != null) {
                    for (ImageData data : mediaData) {
                        deleteFile(data.getImagePath());
                    }
                    try {
                        database.deleteImages((String) EvidensFramework.preferences
                                .getValue(context.getString(R.string.uniqueIdentifier), 3),
                            fieldId);
                    } catch (Exception e) {
                        errorMsg = ExceptionFormatter.format(e);
                        EvidensFramework.logger
                            .logEvent(errorMsg, (logTag + " : onClick"), null, "Error");
                    }
                } else if (mediaEntries != null) {
                    for (MediaEntry entry : mediaEntries) {
                        deleteFile(entry.path);
                    }
                }

                dialog.dismiss();
                // Qualified with MediaSwitchWidget.this because the parameter of the same name
                // shadows the field. In the unsaved case both names refer to one list, so it is
                // emptied only after its files are gone.
                MediaSwitchWidget.this.mediaEntries.clear();
                if (tagNameEdit != null) {
                    tagNameEdit.setText("");
                    tagNameEdit.setVisibility(View.GONE);
                }
                if (mediaLayout != null) {
                    mediaLayout.setVisibility(View.GONE);
                }
                if (mediaContainer != null) {
                    mediaContainer.setVisibility(View.GONE);
                    mediaContainer.removeAllViews();
                }
            }

            // Splits the path at the last separator. For example, "/a/b/c.jpg" gives the folder
            // "/a/b" and the name "c.jpg", and deleteFiles is then called with "/a/b/". A file
            // that does not exist is left alone.
            private void deleteFile(String media) {
                int startIndex = media.lastIndexOf(File.separator);
                String folderPath = media.substring(0, startIndex);
                String fileName = media.substring(startIndex + 1, media.length());
                List<String> fileNames = new ArrayList<>();
                fileNames.add(fileName);
                if (EvidensFramework.folderManager.fileExists(media)) {
                    EvidensFramework.folderManager.deleteFiles((folderPath + "/"), fileNames);
                }
            }
        }).show();
    }

    /**
     * Needs createView first, because mediaContainer is used at once. mediaData is checked only
     * after loadMediaResponses runs, and nothing is shown when it is null or empty.
     */
    private void loadMedia() {
        mediaContainer.setVisibility(View.VISIBLE);
        loadMediaResponses();

        if (mediaData == null)
            return;
        if (mediaData.size() > 0) {
            for (ImageData data : mediaData) {
                String mediaPath = data.getImagePath();
                String latlon = data.getLatitude() + ";" + data.getLongitude();
                int index = data.getImageCount();
                File mediaFile = new File(mediaPath);
                // Queried with the image count, which isRequired writes both as the image count
                // and as the response list id, so each image pairs with its own response row.
                List<ResponseValue> responseData = database.getAllResponses(DbSchema.responseMasterTable,
                    caseRecord.getFieldId(), data.getImageCount(), tabRefNumber);

                if (responseData != null && responseData.size() > 0) {
                    ResponseValue response = responseData.get(0);
                    List<FieldDefinition> imageNameItems = database
                        .getFieldsById(caseRecord.getFieldId());
                    FieldDefinition definition = null;
                    if (imageNameItems != null && imageNameItems.size() > 0) {
                        definition = imageNameItems.get(0);
                    }

                    if (response != null) {
                        Bundle args = new Bundle();
                        args.putString("ImagePath", mediaPath);
                        args.putString("LatLon", latlon);
                        args.putInt("index", index);
                        String tagString = response.getResponse();
                        // With the switch visible, responses are stored as "tag,state", so only
                        // the text before the first comma is kept; for example, "Front,true" shows
                        // "Front".
                        if (mediaSwitch.getVisibility() == View.VISIBLE) {
                            String[] tagResponse = tagString.split(",");
                            tagString = tagResponse[0];
                        }
                        args.putString("tagString", tagString);
                        int mediaType = 0;
                        // Paths containing .jpg, .mp4 or .3gp become type 0, which gets a file
                        // thumbnail and opens ShowMediaPreview. Anything else, for example
                        // "x.m4a", becomes type 1, which gets a play icon and the audio dialog.
                        if (mediaPath.contains(".jpg") || mediaPath.contains(".mp4") || mediaPath
                            .contains(".3gp")) {
                            mediaType = 0;
                        } else {
                            mediaType = 1;
                        }
                        // Since args carries both "index" and "tagString", the preview item keeps
                        // the stored count and tag instead of drawing from nextIndex or the edit
                        // box.
                        addMediaView(args, mediaType);

                    } else {
                        //If there is no valid image data do not show it
                        database.deleteImageDataByPath(mediaPath, tabRefNumber);

                        // Reached only when the first element of a non-empty response list is
                        // null; the image row is removed before its file.
                        boolean isDeleted = mediaFile.delete();
                        Logger.logVerbose("Deleted file ", isDeleted + "");
                    }
                }
            }
        }
    }

    /**
     * Must run before populate, loadMedia, hasValue, isRequired and onClick, which all use the
     * views found here.
     */
    @Override public View createView() {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.template_mediaswitch, null);

        questionText = (TextView) rootLayout.findViewById(R.id.questiontext);
        mediaSwitch = (StyleSwitch) rootLayout.findViewById(R.id.styleswitch);
        tagNameEdit = (EditText) rootLayout.findViewById(R.id.tagname);
        tagImageButton = (ImageView) rootLayout.findViewById(R.id.tagname_imgview);
        mediaContainer = (LinearLayout) rootLayout.findViewById(R.id.mediacontainer);
        mediaLayout = (LinearLayout) rootLayout.findViewById(R.id.mediaLayout);
        errorText = (TextView) rootLayout.findViewById(R.id.errorMessage);
        errorLayout = (LinearLayout) rootLayout.findViewById(R.id.mediaSwitch_error_layout);

        questionText.setText(caseRecord.getLabel());
        tagNameEdit.setHint(caseRecord.getHint());
        TextView mandatory = (TextView) rootLayout.findViewById(R.id.mandatory);
        mandatory.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) {
            mandatory.setVisibility(View.VISIBLE);
        }
        // A "Media Control" field hides the switch and keeps the media area open. Elsewhere,
        // whether the switch is visible decides if responses carry the ",state" suffix.
        if (caseRecord.getFieldType().equals("Media Control")) {
            mediaSwitch.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.VISIBLE);
        }

        if (caseRecord.isHidden()) {
            // setIndex takes a View visibility value and applies it to the root layout.
            setIndex(View.GONE);
        }
        boolean editMode = caseRecord.isReadOnly();
        // Input stays enabled unless the field is read-only; a read-only field is still enabled
        // when index is 1. For example, read-only with index 2 is disabled.
        if (!editMode || (editMode && index == 1)) {
            setInputEnabled(true);
        } else {
            setInputEnabled(false);
        }

        mediaSwitch.setOnClickListener(this);
        tagImageButton.setOnClickListener(this);
        // Checked after the listeners are attached. With itemIndex 2 and index other than 1,
        // setInputEnabled(false) removes the switch listeners again.
        if (itemIndex == 2 && index != 1) {
            setInputEnabled(false);
        }
        return rootLayout;
    }

    /**
     * Despite its name, the argument is applied as the root layout's visibility, for example
     * View.GONE for hidden fields.
     */
    @Override public void setIndex(int index) {
        rootLayout.setVisibility(index);
    }

    
    /**
     * Building MediaPreviewItem registers its MediaEntry before the row is added. Args without
     * "index" or "tagString" take the next counter value and the current tag text.
     */
    public void addMediaView(Bundle args, int mediaType) {
        MediaPreviewItem item = new MediaPreviewItem(args, mediaType);
        mediaContainer.addView(item.buildView());
        if (itemIndex == 2 && index != 1) {
            setInputEnabled(false);
        }
    }

    /**
     * Enabling only turns the edit box and tag button back on. The switch listeners cleared when
     * disabling are not set again here.
     */
    public void setInputEnabled(boolean enabled) {
        tagNameEdit.setEnabled(enabled);
        tagImageButton.setClickable(enabled);
        if (!enabled) {
            mediaSwitch.offOffText.setOnClickListener(null);
            mediaSwitch.onOffText.setOnClickListener(null);
            mediaSwitch.setOnClickListener(null);
        }
    }

    /**
     * Does nothing when there are no stored responses. Only the first response restores the
     * switch, and only when splitting on commas gives exactly two parts. For example, "Front,true"
     * sets the switch to "true" and opens the media area.
     */
    @Override public void populate() {
        loadResponses();
        if (responses != null && responses.size() > 0) {
            if (mediaSwitch.getVisibility() == View.VISIBLE) {
                String[] tagResponse = responses.get(0).getResponse().split(",");
                if (tagResponse.length == 2) {
                    mediaSwitch.setSwitch(tagResponse[1]);
                    if (Boolean.parseBoolean(mediaSwitch.getSwitchState())) {
                        mediaLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            tagNameEdit.setText("");
            loadMedia();
        }
    }

    
    /**
     * Null-checked so it can be called before createView has found the switch.
     */
    public void setSwitchVisibility(int visibility) {
        if (mediaSwitch != null) {
            mediaSwitch.setVisibility(visibility);
        }
    }

    /**
     * Fails only when the switch is on and no entries exist; then it shows the error text. Every
     * other case passes and hides the error. View changes are posted with runOnUiThread, so
     * context must be an Activity.
     */
    @Override public boolean hasValue() {
        boolean toProgress = true;
        if (Boolean.valueOf(mediaSwitch.getSwitchState())) {
            if (mediaEntries != null && mediaEntries.size() == 0) {
                toProgress = false;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Capture at least a media");
                    }
                });
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        errorLayout.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (errorLayout.getVisibility() == View.VISIBLE) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        errorLayout.setVisibility(View.GONE);
                    }
                });
            }
        }

        return toProgress;
    }

    /**
     * Despite its name, this saves the field. With the switch visible and off, it first deletes
     * the field's stored images and responses. It then builds image, response and case rows per
     * entry, and returns false if any save reports failure or an exception is thrown.
     */
    @Override public boolean isRequired() {
        boolean saved = true;
        try {
            // Replaces the shared database helper with a fresh one bound to the same context.
            database = new DatabaseQueries(context);

            if (mediaSwitch.getVisibility() == View.VISIBLE && mediaSwitch.getSwitchState()
                .equalsIgnoreCase("false")) {
                database.deleteImageDataByFieldId(caseRecord.getFieldId(), tabRefNumber);
                database.deleteResponseDataByFieldId(caseRecord.getFieldId(), tabRefNumber);
            }

            ArrayList<ContentValues> imageValueList = new ArrayList<>();
            ArrayList<ContentValues> responseValueList = new ArrayList<>();
            ArrayList<ContentValues> caseValueList = new ArrayList<>();

            for (int i = 0; i < mediaEntries.size(); i++) {
                ContentValues imageValue = new ContentValues();
                imageValue.put(DbSchema.fieldImageNameMapProposerId, tabRefNumber);
                imageValue.put(DbSchema.fieldImageNameMapFieldId, caseRecord.getFieldId());
                String imagePath = mediaEntries.get(i).path;
                // The index is either the stored count or a value taken from nextIndex. For
                // example, a path ending "photo_@@.jpg" with index 4 becomes "photo_4.jpg".
                int index = mediaEntries.get(i).index;
                imagePath = imagePath.replaceFirst("@[0-9]*@", "" + index); // replace the @n@ placeholder with the media index
                imageValue.put(DbSchema.fieldImageNameMapImagePath, imagePath);
                imageValue.put(DbSchema.fieldImageNameMapImageCount, index);
                try {
                    // Expects "lat,lon". A null or too-short value throws; the exception is only
                    // logged, and the image row is saved without coordinates.
                    String[] latlon = mediaEntries.get(i).latLon.split(",");
                    String latitude = latlon[0];
                    String longitude = latlon[1];
                    imageValue.put(DbSchema.fieldImageNameMapLatitude, latitude);
                    imageValue.put(DbSchema.fieldImageNameMapLongitude, longitude);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // The entry gets the renamed path so later saves and deletes use it. A path
                // without a placeholder is left unchanged by replaceFirst.
                EvidensFramework.folderManager.renameFile(mediaEntries.get(i).path, imagePath);
                mediaEntries.get(i).path = imagePath;
                imageValueList.add(imageValue);

                // The character class strips < / ? : | \ > * and " from the tag; for example,
                // "Front/Left?" becomes "FrontLeft".
                String removeSpecialCharString = "[</?:|\\>*\"]";

                String tagItem = mediaEntries.get(i).tag;
                tagItem = tagItem.replaceAll(removeSpecialCharString, "");
                
                ContentValues responseValue = new ContentValues();
                responseValue.put(DbSchema.responseMasterFormId, database.getSurveyId());
                responseValue.put(DbSchema.responseMasterProposerId, tabRefNumber);
                responseValue.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
                // The "tag,state" form written here is what populate and loadMedia split on the
                // comma.
                if (mediaSwitch.getVisibility() == View.VISIBLE) {
                    responseValue.put(DbSchema.responseMasterResponse, tagItem + "," + mediaSwitch.getSwitchState());
                } else {
                    responseValue.put(DbSchema.responseMasterResponse, tagItem);
                }
                // Takes the file name after the last "/". The path was already rewritten above, so
                // replaceFirst usually finds nothing left to replace.
                String imageName = mediaEntries.get(i).path
                    .substring(mediaEntries.get(i).path.lastIndexOf("/") + 1,
                        mediaEntries.get(i).path.length());
                imageName = imageName.replaceFirst("@[0-9]*@", "" + index);
                responseValue.put(DbSchema.responseMasterRemarks, imageName);
                responseValue.put(DbSchema.responseMasterListId, index);
                responseValue.put(DbSchema.responseMasterStatus, 1);
                responseValueList.add(responseValue);

                // Header fields also get one case row per entry. Its value is the switch state
                // when the switch is shown; otherwise it is the raw tag, which has not had special
                // characters stripped.
                if (caseRecord.isHeader()) {
                    long time = Calendar.getInstance().getTimeInMillis();
                    ContentValues caseResponse = new ContentValues();
                    caseResponse.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
                    if (mediaSwitch.getVisibility() == View.VISIBLE) {
                        caseResponse.put(DbSchema.caseResponseFieldValue, mediaSwitch.getSwitchState());
                    } else {
                        caseResponse.put(DbSchema.caseResponseFieldValue, mediaEntries.get(i).tag);
                    }
                    caseResponse.put(DbSchema.caseResponseTabReference, tabRefNumber);
                    caseResponse.put(DbSchema.caseResponseLastUpdatedOn, time);
                    caseResponse.put(DbSchema.caseResponseStatus, 1);
                    caseResponse.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
                    caseResponse.put(DbSchema.caseResponseUploadStatus, 0);
                    // The rejection columns are set only when getResponseCount returns 0.
                    if (getResponseCount() == 0) {
                        caseResponse.put(DbSchema.caseResponseIsRejected, 0);
                        caseResponse.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                        caseResponse.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                    }
                    caseValueList.add(caseResponse);
                }
            }

            // Saves run in order (responses, then media rows, then case rows), and each is
            // attempted even if an earlier one failed.
            if (responseValueList.size() > 0) {
                if (!saveResponse(responseValueList, 1)) {
                    saved = false;
                }
            }
            if (imageValueList.size() > 0) {
                if (!saveMediaResponse(imageValueList)) {
                    saved = false;
                }
            }
            if (caseValueList.size() > 0) {
                if (!saveCaseResponse(caseValueList)) {
                    saved = false;
                }
            }
        } catch (Exception e) {
            saved = false;
            errorMsg = ExceptionFormatter.format(e);
            EvidensFramework.logger
                .logEvent(errorMsg, (logTag + " : persistData-WidgetParams.MEDIASWITCH"), null,
                    "Error");
        }
        return saved;
    }

    /**
     * A switch click branches on the state read at click time. "false" opens the tag box and media
     * areas. Otherwise, stored media for the field take precedence over unsaved entries in going
     * to confirmDelete; with neither, the areas are simply hidden and emptied.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.styleswitch:
                if (!Boolean.valueOf(mediaSwitch.getSwitchState())) {
                    if (tagNameEdit != null) {
                        tagNameEdit.setText("");
                        tagNameEdit.setVisibility(View.VISIBLE);
                        tagNameEdit.requestFocus();
                    }
                    if (mediaLayout != null) {
                        mediaLayout.setVisibility(View.VISIBLE);
                    }
                    if (mediaContainer != null) {
                        mediaContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    int fieldId = caseRecord.getFieldId();
                    database = new DatabaseQueries(context);
                    // Looked up with a fresh database helper, by field id and tabRefNumber.
                    List<ImageData> mediaData = database.getMediaAssociatedToFieldId(fieldId, tabRefNumber);

                    if (mediaData != null && mediaData.size() > 0) {
                        confirmDelete(fieldId, mediaData, null);
                    } else if (mediaEntries != null && mediaEntries.size() > 0) {
                        confirmDelete(fieldId, null, mediaEntries);
                    } else {
                        if (tagNameEdit != null) {
                            tagNameEdit.setText("");
                            tagNameEdit.setVisibility(View.GONE);
                        }
                        if (mediaLayout != null) {
                            mediaLayout.setVisibility(View.GONE);
                        }
                        if (mediaContainer != null) {
                            mediaContainer.setVisibility(View.GONE);
                            mediaContainer.removeAllViews();
                        }
                    }

                }
                break;

            case R.id.tagname_imgview:
                // A tag is required before the chooser opens; an empty box only shows an error on
                // the field.
                if (tagNameEdit.getText().toString().equals("")) {
                    tagNameEdit.setError("Enter the Name");
                } else {
                    FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
                    DialogFragment df = MediaChooserDialog
                        .newInstance(caseRecord.getFieldId());
                    ((InvestigationActivity) context).pendingMediaFieldId = caseRecord.getFieldId();
                    df.show(manager, logTag);
                }
                break;
        }
    }

    /**
     * One per preview row. Constructing it registers its MediaEntry in the outer list; buildView
     * then makes the row, and clicks on its delete or preview images are handled below.
     */
    private class MediaPreviewItem implements View.OnClickListener {

        Bundle args;
        int mediaType;
        View view;
        ImageView mediaPreview, mediaDelete;
        TextView mediaTag;
        MediaEntry mediaEntry;
        /**
         * deleteMedia acts only while this is 0 and otherwise resets it to 0.
         */
        private int deleteState = 0;

        public MediaPreviewItem(Bundle args, int mediaType) {
            this.args = args;
            this.mediaType = mediaType;
            mediaEntry = new MediaEntry();

            // Bundle values take precedence. Without them the tag comes from the edit box and the
            // index from the counter.
            if (args.get("tagString") != null) {
                mediaEntry.tag = args.getString("tagString");
            } else {
                mediaEntry.tag = tagNameEdit.getText().toString();
            }
            if (args.get("index") != null) {
                mediaEntry.index = args.getInt("index");
            } else {
                // Post-increment: with nextIndex at 3, this entry gets 3 and the counter moves to
                // 4.
                mediaEntry.index = nextIndex++;
            }
            mediaEntry.path = args.getString("ImagePath");
            mediaEntry.latLon = args.getString("LatLon");

            mediaEntries.add(mediaEntry);
        }

        /**
         * Type 0 shows a thumbnail made from the file, and type 1 shows a play icon. The delete
         * icon is hidden under the same itemIndex and index test that disables input.
         */
        private View buildView() {
            view = inflater.inflate(R.layout.template_mediapreview, null);

            mediaPreview = (ImageView) view.findViewById(R.id.tagname_imgview_preview);
            Bitmap thumbnail = null;
            if (mediaType == 0) {
                thumbnail = ThumbnailLoader.createThumbnail(mediaEntry.path);
            } else if (mediaType == 1) {
                thumbnail = ((BitmapDrawable) context.getResources()
                    .getDrawable(R.drawable.ic_play_circle_outline_black)).getBitmap();
            }
            mediaPreview.setImageBitmap(thumbnail);

            mediaTag = (TextView) view.findViewById(R.id.tagname_preview);
            mediaTag.setText(mediaEntry.tag);

            mediaDelete = (ImageView) view.findViewById(R.id.tagname_imgview_delete);

            mediaDelete.setOnClickListener(this);
            mediaPreview.setOnClickListener(this);
            if (itemIndex == 2 && index != 1) {
                if (mediaPreview.getVisibility() == View.VISIBLE) {
                    mediaDelete.setVisibility(View.GONE);
                }
            }
            return view;
        }

        /**
         * Delete asks for confirmation first. Preview opens the image or video screen for type 0
         * and the audio dialog for type 1.
         */
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tagname_imgview_delete:
                    new AlertDialog.Builder(context).setTitle("Delete Image?")
                        .setMessage("Image cannot be retrieved once deleted")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                deleteMedia();
                                // deleteMedia already removes the row from the container; the view
                                // is also hidden.
                                view.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        })

                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

                    break;

                case R.id.tagname_imgview_preview:
                    if (mediaType == 0) {
                        Intent previewIntent = new Intent(context, ShowMediaPreview.class);
                        previewIntent.putExtra("PreviewPath", mediaEntry.path);
                        // CLEAR_TOP brings back an existing preview activity instead of stacking a
                        // new one.
                        previewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(previewIntent);
                    } else if (mediaType == 1) {
                        AudioPreviewDialogFragment newFragment = new AudioPreviewDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("fileName", mediaEntry.path);
                        newFragment.setArguments(bundle);
                        newFragment.show(((FragmentActivity) context).getSupportFragmentManager(),
                            "AudioPreviewDialogFragment");
                    }
                    break;
            }
        }

        /**
         * The row leaves the container at once. Stored rows are then looked up by the file's
         * absolute path under tabRefNumber.
         */
        private void deleteMedia() {
            if (deleteState == 0) {
                mediaContainer.removeView(view);
                File file = new File(mediaEntry.path);
                List<ImageData> mFieldNameItems = database
                    .getImageDataByPath(tabRefNumber, file.getAbsolutePath());
                // Every item is taken out of mediaEntries and deleted from disk. Only an item that
                // already has a stored row is deleted from the database; otherwise the case is
                // logged.
                if (mFieldNameItems != null && mFieldNameItems.size() > 0) {
                    ImageData imageData = mFieldNameItems.get(0);

                    int column = 0;
                    int imageCount = 0;

                    // If the first match is null, column and imageCount stay 0 and are passed as
                    // such to deleteResponseData.
                    if (imageData != null) {
                        column = imageData.getFieldId();
                        imageCount = imageData.getImageCount();
                    }

                    mediaEntries.remove(mediaEntry);
                    file.delete();
                    database.deleteImageDataByPath(file.getAbsolutePath(), tabRefNumber);
                    database.deleteResponseData(column, tabRefNumber, imageCount);
                } else {
                    mediaEntries.remove(mediaEntry);
                    file.delete();
                    EvidensFramework.logger.logEvent("", (logTag + " : onClick"),
                        "Field Image Name List is null or empty", "");
                }
            } else {
                deleteState = 0;
            }
        }
    }

    /**
     * The index stays -1 until the MediaPreviewItem constructor sets it. isRequired may rewrite
     * the path when it renames the file.
     */
    class MediaEntry {
        String tag, path, latLon;
        int index = -1;
    }
}
