/*
 * Renders a form field that attaches videos. Tapping the icon opens a picker screen listing the
 * videos found in this case's MultiVideos folder, and a preview button opens the attached set. The
 * picker's result comes back as a bundle to loadFromBundle, which merges it with stored media into
 * attachedItems and shows the preview button when anything is attached. isRequired copies each
 * selected video into the case's Videos folder and queues media map, response and, for header
 * fields, case-response rows. hasValue treats a gone preview button as "nothing attached", and
 * createView must run before the other methods because it assigns the views and imageIndex.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.calsator.base.FieldWidget;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.AttachMedia;
import com.dorridex.generali.activity.PreviewVideos;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.NameFilter;
import com.dorridex.generali.helper.StorageHelper;
import com.dorridex.generali.utils.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetAttachVideoControl extends FieldWidget implements View.OnClickListener {

    /**
     * Static, so every instance shares it; each caught exception overwrites it with that
     * exception's formatted text.
     */
    private static String lastError = "";
    private LinearLayout rootLayout;
    private TextView tagNameView;
    private ImageView imageView;
    private ArrayList<ImageData> imageList;
    private Button previewButton;
    private TextView errorMessageView;
    private LinearLayout errorLayout;
    private String caseStatus;
    /**
     * Holds the full list from the last bundle given to loadFromBundle, including unselected
     * entries. It stays null until such a bundle arrives, and while it is null isRequired saves
     * nothing.
     */
    List<ImageData> mediaItems;
    /**
     * Per instance. The value computed when this view was created is the one that onClick sends
     * as "index".
     */
    private int imageIndex;
    /**
     * Stored items plus newly selected ones. This list drives the preview button's visibility, the
     * file names sent to NameFilter in onClick and the list the preview screen receives.
     */
    private ArrayList<ImageData> attachedItems;
    /**
     * The path is relative to StorageHelper.getRootPath(), made of appfolder + tabRefNumber +
     * "/MultiVideos/". It therefore depends on the earlier tabRefNumber read having succeeded.
     */
    String videoFolder;

    public WidgetAttachVideoControl(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        this.database = new DatabaseQueries(context);

        try {
            this.tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "WidgetAttachVideoControl : " +
                            "WidgetAttachVideoControl, " + "Constructor",
                    null, "Error");
        }

        try {
            this.caseStatus = (String) this.getPreference(this.context.getString(R.string.caseStatus), 3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "WidgetAttachVideoControl : " +
                            "WidgetAttachVideoControl, " + "Constructor",
                    null, "Error");
        }

        try {
            this.itemIndex = (Integer) this.getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "WidgetAttachVideoControl : " +
                            "WidgetAttachVideoControl, " + "Constructor",
                    e.getMessage(), "error");
        }

        try {
            attachedItems = new ArrayList<>();
            // attachedItems is assigned before the path is built, so it exists even if building
            // the path throws.
            this.videoFolder = this.context.getString(R.string.appfolder) + this.tabRefNumber + File.separator + "MultiVideos" + File.separator;

        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "WidgetAttachVideoControl : " +
                            "WidgetAttachVideoControl, " + "Constructor",
                    e.getMessage(), "error");
        }
    }
    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootLayout = (LinearLayout) inflater.inflate(R.layout.template_attach, null);

        this.errorLayout = (LinearLayout) this.rootLayout.findViewById(R.id.attach_error_layout);
        this.tagNameView = (TextView) this.rootLayout.findViewById(R.id.tagname_attach);
        this.errorMessageView = (TextView) this.rootLayout.findViewById(R.id.errorMessage);
        this.imageView = (ImageView) this.rootLayout.findViewById(R.id.tagname_attach_imgview);
        this.previewButton = (Button) this.rootLayout.findViewById(R.id.button_attachPreview);

        TextView mandatoryAttach = (TextView) this.rootLayout.findViewById(R.id.mandatory);
        mandatoryAttach.setVisibility(View.INVISIBLE);
        if (this.caseRecord.isMandatory()) {
            mandatoryAttach.setVisibility(View.VISIBLE);
        }

        this.tagNameView.setText(this.caseRecord.getLabel());
        this.imageView.setOnClickListener(this);
        this.previewButton.setOnClickListener(this);

        // setIndex here applies a visibility constant to the root layout, so a hidden field is
        // removed from the layout.
        if (this.caseRecord.isHidden())
            this.setIndex(View.GONE);

        // The operators group as (readOnly && index == 1) || !readOnly; a read-only field with
        // index 2 gets a disabled picker icon.
        if ((this.caseRecord.isReadOnly()) && (this.index == 1) || (!this.caseRecord.isReadOnly()))
            this.setEnabledState(true);
        else
            this.setEnabledState(false);

        if (itemIndex == 2 && this.index != 1) {
            this.imageView.setEnabled(false);
        }

        // The lookup uses the field id and tabRefNumber, so both must be set before createView
        // runs.
        imageIndex = this.database.getMaxCountImageMapByValue(this.caseRecord.getFieldId(), this.tabRefNumber);
        return this.rootLayout;
    }

    @Override
    public void setIndex(int index) {
        // Expects a View visibility constant such as View.GONE, not a position.
        this.rootLayout.setVisibility(index);
    }

    /**
     * Rebuilds attachedItems from scratch: stored media first, then bundle items selected (flag 1). A
     * null bundle leaves only the stored media.
     */
    public void loadFromBundle(Bundle bundle) {
        // Clearing first keeps repeated calls from listing stored items twice.
        attachedItems.clear();
        loadMediaResponses();
        if (mediaData != null && mediaData.size() > 0) {
            for (ImageData data : mediaData) {
                attachedItems.add(data);
            }
        }

        // Add the images from the bundle that were selected.
        if (bundle != null && bundle.getParcelableArrayList("imagedatalist") != null) {
            // mediaItems keeps every entry, but only those with selectedFlag 1 join attachedItems.
            mediaItems = bundle.getParcelableArrayList("imagedatalist");
            for (ImageData imageData : mediaItems) {
                if (imageData.getSelectedFlag() == 1)
                    attachedItems.add(imageData);
            }
        }

        // The button's visibility is the attached/not-attached state that hasValue reads.
        if (attachedItems.size() > 0)
            this.previewButton.setVisibility(View.VISIBLE);
        else
            this.previewButton.setVisibility(View.GONE);
    }

    public void setEnabledState(boolean state) {
        this.imageView.setEnabled(state);
    }

    @Override
    public boolean isRequired() {
        // Only items from the last bundle are processed. The result stays true when there is
        // nothing to save and becomes false if any of the three batch saves reports failure.
        boolean result = true;
        ArrayList<ContentValues> recordMappingList = new ArrayList<ContentValues>();
        ArrayList<ContentValues> responseList = new ArrayList<ContentValues>();
        ArrayList<ContentValues> insertCaseRespList = new ArrayList<ContentValues>();

        if (mediaItems != null) {
            for (int i = 0; i < mediaItems.size(); i++) {
                String imagePath = "";

                // Every bundle item is taken out of attachedItems before the selected-flag check,
                // so unselected ones are removed too. Matching depends on ImageData's equals.
                if (attachedItems != null && attachedItems.size() > 0) {
                    if (attachedItems.contains(mediaItems.get(i)))
                        attachedItems.remove(mediaItems.get(i));
                }

                // The destination is the Videos folder, which is separate from the MultiVideos
                // source held in videoFolder.
                String dirPath = this.context.getString(R.string.appfolder) + this.tabRefNumber + File.separator + "Videos" + File.separator;

                ImageData data = mediaItems.get(i);
                if (data.getSelectedFlag() != 1)
                    continue;
                // With an empty path, imagePath stays "" and the split yields a single empty
                // element, so fileName is "" and the mapping row gets no image path column.
                if (!data.getImagePath().contentEquals("")) {
                    imagePath = data.getImagePath();
                }

                String[] words = imagePath.split("/");
                String fileName = words[words.length - 1];

                // The file is copied by name from videoFolder into dirPath. The stored path is
                // then rebuilt under StorageHelper.getRootPath() instead of using the item's own
                // path.
                EvidensFramework.folderManager.copyFile(this.videoFolder, fileName, dirPath);

                ContentValues mapping = new ContentValues();
                mapping.put(DbSchema.fieldImageNameMapProposerId, this.tabRefNumber);
                mapping.put(DbSchema.fieldImageNameMapFieldId, this.caseRecord.getFieldId());
                mapping.put(DbSchema.fieldImageNameMapMarkedImagePath, "");
                if (!imagePath.contentEquals(""))
                    mapping.put(DbSchema.fieldImageNameMapImagePath, StorageHelper.getRootPath() + dirPath + fileName);
                mapping.put(DbSchema.fieldImageNameMapTempMarkedImagePath, "");
                mapping.put(DbSchema.fieldImageNameMapImageCount, data.getImageCount());
                try {
                    String imageLat = String.valueOf(data.getLatitude());
                    String imageLong = String.valueOf(data.getLongitude());
                    mapping.put(DbSchema.fieldImageNameMapLatitude, imageLat);
                    mapping.put(DbSchema.fieldImageNameMapLongitude, imageLong);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                recordMappingList.add(mapping);

                // Populates response master table with label of the widget.
                ContentValues responseValues = new ContentValues();
                // The form id comes from the database's survey id, whereas AudioControl uses
                // caseRecord.getFormId().
                responseValues.put(DbSchema.responseMasterFormId, this.database.getSurveyId());
                responseValues.put(DbSchema.responseMasterProposerId, this.tabRefNumber);
                responseValues.put(DbSchema.responseMasterFieldId, this.caseRecord.getFieldId());
                responseValues.put(DbSchema.responseMasterResponse, this.caseRecord.getLabel());
                responseValues.put(DbSchema.responseMasterRemarks, fileName);
                // Using the image count as the list id gives each video its own response row under
                // the same field.
                responseValues.put(DbSchema.responseMasterListId, data.getImageCount());
                responseValues.put(DbSchema.responseMasterStatus, 1);
                responseList.add(responseValues);


                // For header fields, one case-response row is queued per selected video, with the
                // label as its value and the current time in milliseconds.
                if (this.caseRecord.isHeader()) {
                    long dateTime = Calendar.getInstance().getTimeInMillis();
                    ContentValues values = new ContentValues();
                    values.put(DbSchema.caseResponseFieldId, this.caseRecord.getFieldId());
                    values.put(DbSchema.caseResponseFieldValue, this.caseRecord.getLabel());
                    values.put(DbSchema.caseResponseTabReference, this.tabRefNumber);
                    values.put(DbSchema.caseResponseLastUpdatedOn, dateTime);
                    values.put(DbSchema.caseResponseStatus, 1);
                    values.put(DbSchema.caseResponseInvCode, this.database.getInvestigatorCode());
                    values.put(DbSchema.caseResponseUploadStatus, 0);

                    // A response count of 0 marks a first submission, which starts the rejection
                    // fields at 0 and the version at "V1".
                    if (getResponseCount() == 0) {
                        values.put(DbSchema.caseResponseIsRejected, 0);
                        values.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                        values.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                    }
                    insertCaseRespList.add(values);
                }
            }


            // The saves run in a fixed order: responses, then media map, then case responses. A
            // failed save does not stop the ones after it.
            if (responseList.size() > 0) {
                if (!saveResponse(responseList, 1))
                    result = false;
            }

            if (recordMappingList.size() > 0) {
                if (!saveMediaResponse(recordMappingList))
                    result = false;
            }

            if (insertCaseRespList.size() > 0) {
                if (!saveCaseResponse(insertCaseRespList))
                    result = false;
            }
        }

        return result;
    }

    @Override
    public boolean hasValue() {
        boolean result = true;
        // A hidden field passes and leaves the error layout untouched; a visible, non-mandatory
        // field clears the error.
        if (this.rootLayout.getVisibility() == View.VISIBLE) {
            if (this.caseRecord.isMandatory()) {
                if (this.previewButton.getVisibility() == View.GONE) {
                    result = false;
                    ((Activity) this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorMessageView.setText(caseRecord.getErrorMessage());
                        }
                    });
                } else {
                    ((Activity) this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
        return result;
    }

    @Override
    public void populate() {
        // The rebuild happens only when stored responses exist. Passing null loads only the stored
        // media and leaves mediaItems as it was.
        loadResponses();
        if (responses != null && responses.size() > 0) {
            attachedItems.clear();
            loadFromBundle(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tagname_attach_imgview:
                Intent mediaIntent;
                // The picker list is rebuilt on each tap from the folder contents.
                imageList = new ArrayList<ImageData>();
                File[] imageFiles = new File[0];

                ArrayList<String> attachedImgNames = null;

                // Only the file name after the last slash of each attached item is kept, and
                // NameFilter then decides which folder files are listed.
                if (attachedItems != null && attachedItems.size() > 0) {
                    attachedImgNames = new ArrayList<>();
                    for (ImageData data : attachedItems) {
                        String folder = data.getImagePath();

                        String[] separatePath = folder.split("/");
                        String fileName = separatePath[separatePath.length - 1];

                        attachedImgNames.add(fileName);
                    }
                }

                // If the folder is missing, imageFiles stays an empty array and the loop adds
                // nothing. With no attached items, every file in the folder is listed unfiltered.
                if (EvidensFramework.folderManager.fileExists(this.videoFolder)) {
                    File folder = new File(StorageHelper.getRootPath() + this.videoFolder);
                    if (attachedImgNames != null) {
                        imageFiles = folder.listFiles(new NameFilter(attachedImgNames));
                    } else imageFiles = EvidensFramework.folderManager.listFiles(this.videoFolder, (FilenameFilter) null);
                }

                for (int i = 0; i < imageFiles.length; i++) {
                    ImageData data = new ImageData();
                    data.setFieldId(this.caseRecord.getFieldId());
                    // Absolute paths are stored here, which is why isRequired takes only the last
                    // path segment before copying.
                    data.setImagePath(imageFiles[i].getAbsolutePath());
                    data.setMarkedImagePath("");
                    data.setTempMarkedImagePath("");
                    data.setRemarks("");
                    imageList.add(data);
                }

                // Both buttons use request code 100 and set pendingMediaFieldId to this field's id
                // before starting. The context must be an InvestigationActivity.
                mediaIntent = new Intent(context, AttachMedia.class);
                mediaIntent.putExtra("widgetControl", "AttachImage");
                // The value sent is the imageIndex computed when this view was created, not a
                // fresh count.
                mediaIntent.putExtra("index", imageIndex);
                mediaIntent.putParcelableArrayListExtra("imagedatalist", imageList);

                ((InvestigationActivity) context).pendingMediaFieldId = this.caseRecord.getFieldId();
                ((Activity) context).startActivityForResult(mediaIntent, 100);
                break;

            case R.id.button_attachPreview:
                // The preview screen receives the current attachedItems, which isRequired may
                // already have trimmed.
                Intent previewIntent = new Intent(context, PreviewVideos.class);
                previewIntent.putExtra("widgetControl", "AttachImage");
                previewIntent.putParcelableArrayListExtra("imagedatalist", attachedItems);
                ((InvestigationActivity) this.context).pendingMediaFieldId = this.caseRecord.getFieldId();
                ((Activity) this.context).startActivityForResult(previewIntent, 100);
                break;
        }
    }
}
