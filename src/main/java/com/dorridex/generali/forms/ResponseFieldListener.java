/*
 * Drives a form screen's entry controls: a single click handler branches on the clicked view's id
 * to save, update, cancel or clear a repeating list section, to open date and time pickers, and to
 * launch camera, video and audio capture or delete captured media. Each constructor fills only the
 * fields its own buttons need, and the rest stay null. Saving and updating run
 * insertContentValues, which locates each field's control by tag, validates it through
 * readResponse and queues rows in pendingValues before one insertDynamicGrid call writes them.
 * populateListView then rebuilds the table of saved rows, and tapping a row runs RowClickListener,
 * which sets rowIndex and refills the controls through populateFields for a later update. State
 * passes between these methods through the fields fieldView, responseValue, remarks, pendingValues
 * and rowIndex rather than through return values.
 */
package com.dorridex.generali.forms;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.model.EntryRef;
import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.example.model.ResponseValue;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.CameraPreview;
import com.dorridex.generali.activity.PreviewAndMark;
import com.dorridex.generali.activity.TabFragmentHolder;
import com.dorridex.generali.audio.AudioDialogFragment;
import com.dorridex.generali.customcamera.CustomCameraPreview;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ControlTypeRegistry;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.utils.DatePickerHandler;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.StyleSwitch;
import com.dorridex.generali.utils.TimePickerHandler;
import com.dorridex.generali.utils.TypeFaceTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResponseFieldListener implements View.OnClickListener {

    /**
     * The control being read or reset at that moment. insertContentValues and the reset loops set
     * it from the section container by tag, and readResponse reads only from it, so it has to be
     * assigned before every readResponse call.
     */
    View fieldView = null;
    /**
     * Field view for the media and picker actions. Its tag has the form "<prefix>_<fieldId>", and
     * the second part becomes the field id and request code. The delete handlers look up their
     * camera, preview and delete icons inside it.
     */
    View rootView;
    /**
     * List id of the row last tapped in the table. RowClickListener sets it and the update action
     * passes it to insertContentValues, so the rewritten rows keep that id. It stays 0 until a row
     * is tapped.
     */
    int rowIndex;
    /**
     * Written into the form id column of every queued response row; nothing in this class assigns
     * it again, so each row gets 1.
     */
    int recordIndex = 1;

    Context context;
    /**
     * Remark text that readResponse produces alongside responseValue. It is non-empty only when a
     * switch-type control is on and its remarks box was filled in.
     */
    String remarks = "";
    /**
     * Set by readResponse as a side result: the checked radio button id (-1 when none is checked)
     * or the spinner's selected position.
     */
    int selectedIndex = 0;

    /**
     * In the section constructor, the layout holding the section's entry controls; its view id is
     * the section id used in every section query. In the captured-media constructor it is the
     * parent that the deleted item's view is removed from.
     */
    LinearLayout container;
    /**
     * Table layout that populateListView fills. The save and update paths empty it first so rows
     * are not duplicated.
     */
    LinearLayout listContainer;

    /**
     * Width comes from the tablerowwidth integer resource and there is a 1-pixel margin on each
     * side, so the cells of one row show thin gaps between them.
     */
    TableRow.LayoutParams cellParams;
    String errorMessage;
    TableRow.LayoutParams headerParams;
    /**
     * Read from preferences on every click. It is stored as the proposer id of each response row
     * and, together with the file path, identifies an image record when deleting.
     */
    String uniqueId;

    /**
     * Main result of readResponse. It is cleared to "" at the start of each call, so a failed or
     * unknown control never carries over the previous field's value.
     */
    String responseValue = "";
    long lastUpdated = -1;
    File imageFile;
    String webReferenceNumber;
    /**
     * Rows queued by insertContentValues and then written in one insertDynamicGrid call. The add
     * and update paths create a new list before filling it, because insertContentValues only
     * appends.
     */
    List<ContentValues> pendingValues;
    Calendar calendar;
    EditText nameEdit;

    /**
     * Background for cells in rows with an even list id; TABLE_CELLWHITE is used for odd ones.
     * This gives alternating stripes, for example rows 3, 2, 1 get white, cell, white.
     */
    private final static String TABLE_CELL = "#07B3E4";
    private final static String TABLE_CELLWHITE = "#83d9f1";
    String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    ViewPager viewPager = TabFragmentHolder.pager;
    private ImageData mediaData;
    public static Boolean enabled = false;
    /**
     * Request code for the marker preview activity, so its result can be matched by the caller. It
     * is 0 unless the three-argument constructor with a request code was used.
     */
    private int requestCode = 0;

    /**
     * Only the context and the field view are set. This fits the camera, video, audio and picker
     * buttons that read the field id from rootView's tag; actions that need container, a file or
     * media data fail with a logged exception.
     */
    public ResponseFieldListener(Context context,View window){
        this.rootView = window;
        this.context = context;
    }
    /**
     * Same as the two-argument form, plus the request code returned to the activity when the
     * marker preview screen finishes.
     */
    public ResponseFieldListener(Context context, View view, int requestCode) {
        this.rootView = view;
        this.context = context;
        this.requestCode = requestCode;
    }

    /**
     * Needed by the media picker button, which refuses to open its dialog while nameEdit is empty.
     * No other constructor sets nameEdit.
     */
    public ResponseFieldListener(Context context, View parentlayout, EditText nameEdittext) {
        this.rootView = parentlayout;
        this.nameEdit = nameEdittext;
        this.context = context;
    }

    /**
     * Used for one captured-media item: the delete button removes parentLayout from container and
     * then deletes imageFile together with its database records.
     */
    public ResponseFieldListener(Context context, View parentLayout, LinearLayout container, File imageFile) {
        this.rootView = parentLayout;
        this.container = container;
        this.imageFile = imageFile;
        this.context = context;
    }

    /**
     * mediaData carries the original, marked and temporary marked image paths and the field id
     * that the marker delete button removes.
     */
    public ResponseFieldListener(Context context, View view, ImageData mediaData) {
        this.rootView = view;
        this.context = context;
        this.mediaData = mediaData;
    }

    /**
     * Used by the image, audio and video control delete buttons: the file is deleted and
     * rootView's icons are reset.
     */
    public ResponseFieldListener(Context context, View parentLayout, File imageFile) {
        this.rootView = parentLayout;
        this.imageFile = imageFile;
        this.context = context;
    }

    /**
     * Used by the list section buttons: container is the section's entry layout and listView
     * receives the table of saved rows. rootView stays null here.
     */
    public ResponseFieldListener(Context context, LinearLayout actionBarpane, LinearLayout listView) {
        this.container = actionBarpane;
        this.listContainer = listView;
        this.context = context;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // Any exception from any branch, including a null pointer from a field the chosen
        // constructor did not set, reaches the outer catch and is formatted and logged. The click
        // therefore ends quietly.
        try {
            DatabaseQueries databaseQueries = new DatabaseQueries(context);
            // A new instance is taken on each click, so the date and time pickers open at the
            // current date and time.
            calendar = Calendar.getInstance();
            cellParams = new TableRow.LayoutParams(context.getResources().getInteger(R.integer.tablerowwidth), TableRow.LayoutParams.MATCH_PARENT);
            cellParams.setMargins(1, 1, 1, 1);
            headerParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            uniqueId = (String) EvidensFramework.preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);
            webReferenceNumber = (String) EvidensFramework.preferences.getValue(context.getString(R.string.webreferecenumber), 3);
            // Each case handles one button id; ids without a case do nothing after the shared
            // setup above.
            switch (v.getId()) {
                // Add: builds a new list row from every field mapped to the section, writes it,
                // redraws the table and clears the controls.
                case R.id.add_seclistview:
                    try {
                        DatabaseQueries dbquery = new DatabaseQueries(context);
                        pendingValues = new ArrayList<ContentValues>();
                        List<Integer> fieldsList = new ArrayList<>();
                        // The returned entries are looked up by the section container's view id,
                        // and their ids are treated as field ids throughout.
                        List<EntryRef> fieldIdList = dbquery.getImagesOfSection(container.getId());
                        if (fieldIdList != null && fieldIdList.size() > 0) {
                            for (EntryRef entryRef : fieldIdList) {
                                fieldsList.add(entryRef.getId());
                            }
                        }
                        Boolean isScuccess = false;
                        if (fieldsList.size() > 0) {
                            // Passing -1 makes insertContentValues assign the next free list id,
                            // one above the current maximum for the section.
                            isScuccess = insertContentValues(fieldsList, -1);
                        } else {
                            EvidensFramework.logger.logEvent("", "CustomOnClickListener : onClick", "FieldsList is empty", "");
                        }
                        // The insert runs only after every field passed validation. Otherwise the
                        // first failing control already shows its error and nothing is written.
                        if (isScuccess) {
                            try {
                                if (Boolean.valueOf(new DatabaseQueries(context).insertDynamicGrid(DbSchema.responseMasterTable, pendingValues))) {
                                    ToastHelper.showToast(context, "The datas are successfully saved ");
                                    // The table is emptied before rebuilding, because
                                    // populateListView only appends rows; without this, old rows
                                    // would appear twice.
                                    listContainer.removeAllViews();
                                    populateListView(container, listContainer);
                                    // Clear the entry controls after a successful save
                                    try {
                                        DatabaseQueries resetQuery = new DatabaseQueries(context);
                                        for (Integer fieldID : fieldsList) {
                                            FieldDefinition fieldDefinition = null;
                                            List<FieldDefinition> fieldList = resetQuery.getFieldsById(fieldID);
                                            if (fieldList != null && fieldList.size() > 0) {
                                                fieldDefinition = fieldList.get(0);
                                            }
                                            // If getFieldsById returned nothing, fieldDefinition
                                            // is null here and the exception lands in the catch
                                            // below, which ends the reset for the remaining
                                            // fields.
                                            String controlType = fieldDefinition.getFieldType();
                                            String controlIdentifier = ControlTypeRegistry.getControlPrefix(controlType);
                                            // The tag is the control type's prefix followed by the
                                            // field id; it must match the tag given to the control
                                            // when the form was built, or findViewWithTag returns
                                            // null.
                                            fieldView = container.findViewWithTag(controlIdentifier + fieldDefinition.getFieldId());
                                            // Type indices come from ControlTypeRegistry and
                                            // follow the same numbering as readResponse. Types
                                            // without a case here are left as they are.
                                            switch (ControlTypeRegistry.indexOfControlType(controlType)) {
                                                case 0:
                                                    try {
                                                        EditText editText = (EditText) fieldView.findViewById(R.id.editresponse);
                                                        editText.getText().clear();
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 1:
                                                    try {
                                                        RadioGroup radioGroup = (RadioGroup) fieldView.findViewById(R.id.radiogroup_response);
                                                        radioGroup.clearCheck();
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 2:
                                                    try {
                                                        Spinner spinner = ((Spinner) fieldView.findViewById(R.id.spinnerresponse));
                                                        // Position 0 is the spinner's first entry, so the
                                                        // reset shows the first option rather than a blank
                                                        // one.
                                                        spinner.setSelection(0);
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 3:
                                                    try {
                                                        StyleSwitch switchControl = (StyleSwitch) fieldView.findViewById(R.id.styleswitch);
                                                        // StyleSwitch takes its state as a string; "false"
                                                        // is the same value readResponse later reads back
                                                        // through getSwitchState.
                                                        switchControl.setSwitch("false");
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 5:
                                                    try {
                                                        EditText editText = (EditText) fieldView.findViewById(R.id.seekbarEdit);
                                                        editText.getText().clear();
                                                        SeekBar seekBar = (SeekBar) fieldView.findViewById(R.id.seekbarSlider);
                                                        seekBar.setProgress(0);
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 6:
                                                    try {
                                                        EditText editText = (EditText) fieldView.findViewById(R.id.datepickeredit);
                                                        editText.getText().clear();
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 7:
                                                    try {
                                                        EditText editText = (EditText) fieldView.findViewById(R.id.timepickeredit);
                                                        editText.getText().clear();
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 16:
                                                    try {
                                                        // Puts the image control back into its no-image
                                                        // state: the preview is emptied and hidden, the
                                                        // delete icon is hidden and the camera icon is shown
                                                        // again, as the imagecontrol delete button does.
                                                        ImageView imageView = (ImageView) fieldView.findViewById(R.id.imagecontrol_preview_imgview);
                                                        imageView.setImageDrawable(null);
                                                        imageView.setVisibility(View.GONE);
                                                        ((ImageView) fieldView.findViewById(R.id.tagname_camer_imgview)).setVisibility(View.VISIBLE);
                                                        ((ImageView) fieldView.findViewById(R.id.imagecontrol_delete_imgview)).setVisibility(View.GONE);
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 17:
                                                    try {
                                                        EditText editText = ((EditText) fieldView.findViewById(R.id.bigeditresponse));
                                                        editText.getText().clear();
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 22:
                                                    try {
                                                        EditText editText = ((EditText) fieldView.findViewById(R.id.numericresponse));
                                                        editText.getText().clear();
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 23:
                                                    try {
                                                        EditText editText = ((EditText) fieldView.findViewById(R.id.contactresponse));
                                                        editText.getText().clear();
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 26:
                                                    try {
                                                        EditText editText = ((EditText) fieldView.findViewById(R.id.bigeditresponse));
                                                        editText.getText().clear();
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                                case 33:
                                                    try {
                                                        StyleSwitch switchControl = (StyleSwitch) fieldView.findViewById(R.id.styleswitch);
                                                        switchControl.setSwitch("false");
                                                    } catch (Exception ex) {
                                                        errorMessage = ExceptionFormatter.format(ex);
                                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                                    }
                                                    break;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        errorMessage = ExceptionFormatter.format(ex);
                                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                    }
                                } else {
                                    // Shown when insertDynamicGrid reports failure; the controls
                                    // keep their values so the entry can be retried.
                                    ToastHelper.showToast(context, "Failed to save the data");
                                }
                            } catch (Exception ex) {
                                errorMessage = ExceptionFormatter.format(ex);
                                EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                            }
                        }
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Update: reads and validates the controls like add, but passes rowIndex so the
                // queued rows carry the list id of the row opened from the table.
                case R.id.updateData:
                    LinearLayout SectionView = (LinearLayout) container.getParent();
                    pendingValues = new ArrayList<ContentValues>();
                    Button button = (Button) SectionView.findViewById(R.id.add_seclistview);
                    try {
                        DatabaseQueries dbquery = new DatabaseQueries(context);
                        List<Integer> fieldsList = new ArrayList<Integer>();
                        int index = 0;
                        List<EntryRef> fieldIdList = dbquery.getImagesOfSection(container.getId());
                        if (fieldIdList != null && fieldIdList.size() > 0) {
                            for (EntryRef entryRef : fieldIdList) {
                                fieldsList.add(entryRef.getId());
                            }
                        }
                        Boolean isUpdated = false;
                        if (fieldsList.size() > 0) {
                            // With rowIndex set, insertContentValues does not look up the maximum
                            // list id and uses this value unchanged. If no row was tapped,
                            // rowIndex is 0.
                            isUpdated = insertContentValues(fieldsList, rowIndex);
                        } else {
                            EvidensFramework.logger.logEvent("", "CustomOnClickListener : onClick", "FieldList is empty", "");
                        }
                        try {
                            // The && skips the insert when validation failed, so the same failure
                            // toast covers both a validation failure and a failed write. The
                            // controls are not cleared and the action pane stays open after an
                            // update.
                            if (isUpdated && Boolean.valueOf(new DatabaseQueries(context).insertDynamicGrid(DbSchema.responseMasterTable, pendingValues))) {
                                ToastHelper.showToast(context, "Data Updated successfully ! ");
                                listContainer.removeAllViews();
                                populateListView(container, listContainer);
                            } else {
                                ToastHelper.showToast(context, "Failed to update the data");
                            }
                        } catch (Exception ex) {
                            errorMessage = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                        }
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Cancel: shows the add button again, hides the update and cancel pane, then
                // clears every control of the section with the same per-type resets as after a
                // save.
                case R.id.cancel:
                    LinearLayout SectionView_Cancel = (LinearLayout) container.getParent();
                    Button buttoncancel = (Button) SectionView_Cancel.findViewById(R.id.add_seclistview);
                    buttoncancel.setVisibility(View.VISIBLE);
                    LinearLayout actionPane = (LinearLayout) SectionView_Cancel.findViewById(R.id.actionBarPane);
                    actionPane.setVisibility(View.GONE);
                    try {
                        DatabaseQueries dbquery = new DatabaseQueries(context);
                        List<Integer> fieldsList = new ArrayList<Integer>();
                        List<EntryRef> fieldIdList = dbquery.getImagesOfSection(container.getId());
                        if (fieldIdList != null && fieldIdList.size() > 0) {
                            for (EntryRef entryRef : fieldIdList) {
                                fieldsList.add(entryRef.getId());
                            }
                        }
                        // An empty field list only logs; the add button and pane have already been
                        // switched back above.
                        if (fieldsList.size() > 0) {
                            for (Integer fieldID : fieldsList) {
                                FieldDefinition fieldDefinition = null;
                                List<FieldDefinition> fieldList = dbquery.getFieldsById(fieldID);
                                if (fieldList != null && fieldList.size() > 0) {
                                    fieldDefinition = fieldList.get(0);
                                }
                                // A field with no definition makes fieldDefinition null; the
                                // exception is caught below and ends the clearing of the remaining
                                // fields.
                                String controlType = fieldDefinition.getFieldType();
                                String controlIdentifier = ControlTypeRegistry.getControlPrefix(controlType);
                                fieldView = container.findViewWithTag(controlIdentifier + fieldDefinition.getFieldId());
                                // Same set of type indices as the reset after a save, listed in a
                                // different order; an unlisted type keeps its value.
                                switch (ControlTypeRegistry.indexOfControlType(controlType)) {
                                    case 33:
                                        try {
                                            StyleSwitch switchControl = (StyleSwitch) fieldView.findViewById(R.id.styleswitch);
                                            switchControl.setSwitch("false");
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 6:
                                        try {
                                            EditText editText = (EditText) fieldView.findViewById(R.id.datepickeredit);
                                            editText.getText().clear();
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 7:
                                        try {
                                            EditText editText = (EditText) fieldView.findViewById(R.id.timepickeredit);
                                            editText.getText().clear();
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 3:
                                        try {
                                            StyleSwitch switchControl = (StyleSwitch) fieldView.findViewById(R.id.styleswitch);
                                            switchControl.setSwitch("false");
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 0:
                                        try {
                                            EditText editText = (EditText) fieldView.findViewById(R.id.editresponse);
                                            editText.getText().clear();
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 1:
                                        try {
                                            RadioGroup radioGroup = (RadioGroup) fieldView.findViewById(R.id.radiogroup_response);
                                            radioGroup.clearCheck();
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 2:
                                        try {
                                            Spinner spinner = ((Spinner) fieldView.findViewById(R.id.spinnerresponse));
                                            spinner.setSelection(0);
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 5:
                                        try {
                                            EditText editText = (EditText) fieldView.findViewById(R.id.seekbarEdit);
                                            editText.getText().clear();
                                            SeekBar seekBar = (SeekBar) fieldView.findViewById(R.id.seekbarSlider);
                                            seekBar.setProgress(0);
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 16:
                                        try {
                                            ImageView imageView = (ImageView) fieldView.findViewById(R.id.imagecontrol_preview_imgview);
                                            imageView.setImageDrawable(null);
                                            imageView.setVisibility(View.GONE);
                                            ((ImageView) fieldView.findViewById(R.id.tagname_camer_imgview)).setVisibility(View.VISIBLE);
                                            ((ImageView) fieldView.findViewById(R.id.imagecontrol_delete_imgview)).setVisibility(View.GONE);
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 17:
                                        try {
                                            EditText editText = ((EditText) fieldView.findViewById(R.id.bigeditresponse));
                                            editText.getText().clear();
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 26:
                                        try {
                                            EditText editText = ((EditText) fieldView.findViewById(R.id.bigeditresponse));
                                            editText.getText().clear();
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 22:
                                        try {
                                            EditText editText = ((EditText) fieldView.findViewById(R.id.numericresponse));
                                            editText.getText().clear();
                                        } catch (Exception ex) {
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;
                                    case 23:
                                        try {
                                            EditText editText = ((EditText) fieldView.findViewById(R.id.contactresponse));
                                            editText.getText().clear();
                                        } catch (Exception ex) {
                                            // This case reports through Logger.logException as
                                            // well as through the framework logger.
                                            Logger.logException(ex);
                                            errorMessage = ExceptionFormatter.format(ex);
                                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                                        }
                                        break;

                                }
                            }
                        } else {
                            EvidensFramework.logger.logEvent("", "CustomOnClickListener : onClick", "FieldsList is empty", "");
                        }
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;

                // Marker camera: the second part of rootView's tag becomes the field id, sent as
                // the fieldId extra and used as the request code, so the result can be matched to
                // its field. For example "X_42" gives 42; a non-numeric part throws and is logged
                // by the outer catch.
                case R.id.tagname_camer_marker_imgview:
                    String tagValueMarker = rootView.getTag().toString();
                    String[] arrayValuesMarker = tagValueMarker.split("_");
                    int fieldIdMarker = Integer.parseInt(arrayValuesMarker[1]);
                    FragmentActivity activityMarker = (FragmentActivity) context;
                    Intent intentMarker = new Intent(context,
                            CustomCameraPreview.class);
                    intentMarker.putExtra("fieldId", fieldIdMarker);
                    intentMarker.putExtra("cameraMode", "Image");
                    intentMarker.putExtra("cameraType", "ImageMarker");
                    activityMarker.startActivityForResult(intentMarker, fieldIdMarker);
                    break;
                // Normal photo capture: same launch as the marker camera, told apart only by the
                // cameraType extra.
                case R.id.tagname_camer_imgview:
                    String tagValue = rootView.getTag().toString();
                    String[] arrayValues = tagValue.split("_");
                    int fieldId = Integer.parseInt(arrayValues[1]);
                    FragmentActivity activity = (FragmentActivity) context;
                    Intent intent = new Intent(context,
                            CustomCameraPreview.class);
                    intent.putExtra("fieldId", fieldId);
                    intent.putExtra("cameraMode", "Image");
                    intent.putExtra("cameraType", "ImageNormal");
                    activity.startActivityForResult(intent, fieldId);
                    break;
                // Media picker: nothing opens until a name is entered; the error is shown on
                // nameEdit and the break leaves the handler.
                case R.id.tagname_imgview:
                    if (nameEdit.getText().toString().equals("")) {
                        nameEdit.setError("Enter the Name");
                        break;
                    }
                    // Declared final so the three icon listeners below can cancel it before
                    // launching.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.template_mediacontrol_actions);
                    dialog.setCancelable(true);
                    dialog.show();
                    ImageView icCamera = (ImageView) dialog.findViewById(R.id.imagecapture);
                    // Each icon listener closes the dialog first and reads the field id from
                    // rootView's tag when it is tapped, not when the dialog opens.
                    icCamera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.cancel();
                            String tagValue = rootView.getTag().toString();
                            String[] arrayValues = tagValue.split("_");
                            int fieldId = Integer.parseInt(arrayValues[1]);
                            FragmentActivity activity = (FragmentActivity) context;
                            Intent intent = new Intent(context,
                                    CustomCameraPreview.class);
                            intent.putExtra("fieldId", fieldId);
                            intent.putExtra("cameraMode", "Image");
                            intent.putExtra("cameraType", "ImageNormal");
                            activity.startActivityForResult(intent, fieldId);
                        }
                    });
                    ImageView icVideo = (ImageView) dialog.findViewById(R.id.imagevideo);
                    icVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.cancel();
                            try {
                                String tagValue = rootView.getTag().toString();
                                String[] arrayValues = tagValue.split("_");
                                int fieldId = Integer.parseInt(arrayValues[1]);
                                FragmentActivity activity = (FragmentActivity) context;
                                Intent intent = new Intent(context,
                                        CustomCameraPreview.class);
                                intent.putExtra("fieldId", fieldId);
                                // Video mode sends no cameraType extra, unlike the two photo
                                // modes.
                                intent.putExtra("cameraMode", "Video");
                                activity.startActivityForResult(intent, fieldId);
                            } catch (Exception ex) {
                                errorMessage = ExceptionFormatter.format(ex);
                                EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                            }
                        }
                    });
                    ImageView icAudio = (ImageView) dialog.findViewById(R.id.imageaudio);
                    icAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.cancel();
                            String tagValue = rootView.getTag().toString();
                            String[] arrayValues = tagValue.split("_");
                            int fieldId = Integer.parseInt(arrayValues[1]);
                            FragmentActivity activity = (FragmentActivity) context;
                            // The audio recorder gets the field id in a bundle under "fieldID",
                            // while the camera launches use the "fieldId" extra; the two keys
                            // differ in case.
                            AudioDialogFragment fragmentDialog = new AudioDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("fieldID", fieldId);
                            fragmentDialog.setArguments(bundle);
                            fragmentDialog.show(activity.getSupportFragmentManager(), "AudioDialogFragment");
                        }
                    });
                    break;
                // Delete a captured item: its view is removed from container at once, even when no
                // database record is found for the file.
                case R.id.tagname_imgview_delete:
                    container.removeView(rootView);
                    int valueId = 0;
                    int fieldid = 0;
                    // The record is found by the uniqueId and the file's absolute path; only the
                    // first match is used.
                    List<ImageData> imageList = databaseQueries.getImageDataByPath(uniqueId, imageFile.getAbsolutePath());
                    if (imageList != null && imageList.size() > 0) {
                        ImageData imgData = imageList.get(0);
                        if (imgData != null) {
                            // valueId takes the record's field id and fieldid its own id;
                            // deleteResponseData receives them in that order.
                            valueId = imgData.getFieldId();
                            fieldid = imgData.getId();
                        }
                        // The file and its database rows are removed only when a record was found.
                        // Otherwise the file stays on disk and only a log entry is made.
                        imageFile.delete();
                        databaseQueries.deleteImageDataByPath(imageFile.getAbsolutePath(), uniqueId);
                        databaseQueries.deleteResponseData(valueId, uniqueId, fieldid);
                    } else {
                        EvidensFramework.logger.logEvent("", "CustomOnClickListener : onClick", "Field Image Name List is null or empty", "");
                    }
                    break;
                // Date picker: the date box inside container is used when this listener has one,
                // otherwise the one in rootView. The error left by readResponse's validation is
                // cleared when the picker opens.
                case R.id.pickerimage:
                    DatePickerHandler datepicker;
                    try {
                        if (container != null) {
                            datepicker = new DatePickerHandler((EditText) container.findViewById(R.id.datepickeredit));
                            EditText editText = (EditText) container.findViewById(R.id.datepickeredit);
                            editText.setError(null);
                        } else {
                            datepicker = new DatePickerHandler((EditText) rootView.findViewById(R.id.datepickeredit));
                            EditText editText = (EditText) rootView.findViewById(R.id.datepickeredit);
                            editText.setError(null);
                        }
                        // Calendar.MONTH is zero-based, which is the form DatePickerDialog
                        // expects, so the dialog opens on today's date.
                        DatePickerDialog dialog1 = new DatePickerDialog(context, datepicker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        dialog1.show();
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Time picker: the target box is chosen the same way as for the date picker, but
                // its validation error is not cleared here.
                case R.id.timepickerimage:
                    TimePickerHandler timepicker;
                    try {
                        if (container != null) {
                            timepicker = new TimePickerHandler((EditText) container.findViewById(R.id.timepickeredit));
                        } else {
                            timepicker = new TimePickerHandler((EditText) rootView.findViewById(R.id.timepickeredit));
                        }
                        // The last argument false shows the picker in 12-hour mode; the chosen
                        // time is written by TimePickerHandler.
                        TimePickerDialog dialog1 = new TimePickerDialog(context, timepicker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                        dialog1.show();
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Opens the audio recorder for the field whose id is the second part of rootView's
                // tag.
                case R.id.tagname_audio_imgview:
                    String tagValueAudio = rootView.getTag().toString();
                    String[] arrayValuesAudio = tagValueAudio.split("_");
                    int fieldIdAudio = Integer.parseInt(arrayValuesAudio[1]);
                    FragmentActivity activityAudio = (FragmentActivity) context;
                    AudioDialogFragment fragmentDialogAudio = new AudioDialogFragment();
                    Bundle bundleAudio = new Bundle();
                    bundleAudio.putInt("fieldID", fieldIdAudio);
                    fragmentDialogAudio.setArguments(bundleAudio);
                    fragmentDialogAudio.show(activityAudio.getSupportFragmentManager(), "AudioDialogFragment");
                    break;
                // Video capture for the field in rootView's tag; any failure is logged inside this
                // case.
                case R.id.tagname_video_imgview:
                    try {
                        String tagValueVideo = rootView.getTag().toString();
                        String[] arrayValuesVideo = tagValueVideo.split("_");
                        int fieldIdVideo = Integer.parseInt(arrayValuesVideo[1]);
                        FragmentActivity activityVideo = (FragmentActivity) context;
                        Intent intent1 = new Intent(context,
                                CustomCameraPreview.class);
                        intent1.putExtra("fieldId", fieldIdVideo);
                        intent1.putExtra("cameraMode", "Video");
                        activityVideo.startActivityForResult(intent1, fieldIdVideo);
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Launches CameraPreview without extras, so the request code is the only thing
                // that ties the result to the field.
                case R.id.tagname_imageRotator_camera:
                    String tagImage = rootView.getTag().toString();
                    String[] arrayImage = tagImage.split("_");
                    int fieldImageId = Integer.parseInt(arrayImage[1]);
                    FragmentActivity activityImage = (FragmentActivity) context;
                    Intent intentImage = new Intent(context,
                            CameraPreview.class);
                    activityImage.startActivityForResult(intentImage, fieldImageId);
                    break;
                case R.id.tagname_map_imgview:
                    String tagMapValue = rootView.getTag().toString();
                    String[] arrayMapValues = tagMapValue.split("_");
                    int mapFieldId = Integer.parseInt(arrayMapValues[1]);
                    break;
                // The file is deleted before the try, and a failed deletion is not checked. The
                // record is removed by path and uniqueId, then the icons return to the no-image
                // state with only the camera icon showing.
                case R.id.imagecontrol_delete_imgview:
                    imageFile.delete();
                    try {
                        databaseQueries.deleteImageDataByPath(imageFile.getAbsolutePath(), uniqueId);

                        ImageView tagNameCamer = (ImageView) rootView.findViewById(R.id.tagname_camer_imgview);
                        ImageView imageControlPreview = (ImageView) rootView.findViewById(R.id.imagecontrol_preview_imgview);
                        ImageView imageControlDelete = (ImageView) rootView.findViewById(R.id.imagecontrol_delete_imgview);

                        tagNameCamer.setVisibility(View.VISIBLE);
                        imageControlPreview.setVisibility(View.GONE);
                        imageControlDelete.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Same flow as the image delete, for an audio file and the audio control's icons.
                case R.id.audiocontrol_delete_imgview:
                    imageFile.delete();
                    try {
                        databaseQueries.deleteImageDataByPath(imageFile.getAbsolutePath(), uniqueId);

                        ImageView tagNameAudio = (ImageView) rootView.findViewById(R.id.tagname_audio_imgview);
                        ImageView audioControlPreview = (ImageView) rootView.findViewById(R.id.audiocontrol_preview_imgview);
                        ImageView audioControlDelete = (ImageView) rootView.findViewById(R.id.audiocontrol_delete_imgview);

                        tagNameAudio.setVisibility(View.VISIBLE);
                        audioControlPreview.setVisibility(View.GONE);
                        audioControlDelete.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Same flow as the image delete, for a video file and the video control's icons.
                case R.id.videocontrol_delete_imgview:
                    imageFile.delete();
                    try {
                        databaseQueries.deleteImageDataByPath(imageFile.getAbsolutePath(), uniqueId);

                        ImageView tagNameVideo = (ImageView) rootView.findViewById(R.id.tagname_video_imgview);
                        ImageView videoControlPreview = (ImageView) rootView.findViewById(R.id.videocontrol_preview_imgview);
                        ImageView videoControlDelete = (ImageView) rootView.findViewById(R.id.videocontrol_delete_imgview);

                        tagNameVideo.setVisibility(View.VISIBLE);
                        videoControlPreview.setVisibility(View.GONE);
                        videoControlDelete.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Map delete only switches the icons back to the empty state; no file or database
                // row is touched.
                case R.id.mapcontrol_delete_imgview:
                    try {
                        if (mediaData != null)
                            mediaData.getFieldId();

                        ImageView tagNameMap = (ImageView) rootView.findViewById(R.id.tagname_map_imgview);
                        ImageView mapControlPreview = (ImageView) rootView.findViewById(R.id.mapcontrol_preview_imgview);
                        ImageView mapControlDelete = (ImageView) rootView.findViewById(R.id.mapcontrol_delete_imgview);

                        tagNameMap.setVisibility(View.VISIBLE);
                        mapControlPreview.setVisibility(View.GONE);
                        mapControlDelete.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Opens the marking screen in preview mode, passing the lat/lon text and the
                // marking data parsed from two text views in rootView. The result comes back under
                // this listener's requestCode.
                case R.id.imagecontrol_marker_preview_imgview:
                    try {
                        Intent intent5 = new Intent(this.context, PreviewAndMark.class);
                        intent5.putExtra("FromPreview", true);
                        TextView trackimg = (TextView) rootView.findViewById(R.id.containerImgMarkingdata);
                        TextView latlng = (TextView) rootView.findViewById(R.id.containerImgMarkingLatLon);
                        String latlon = latlng.getText().toString();
                        intent5.putExtra("LatLon", latlon);
                        String imgdata = trackimg.getText().toString();
                        ArrayList<ImageData> dataList = this.parseImageData(imgdata);
                        intent5.putParcelableArrayListExtra("imagedatalist", dataList);
                        ((AppCompatActivity) this.context).startActivityForResult(intent5, this.requestCode);
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
                // Marker delete: clears the stored marking text, removes the marked and temporary
                // marked paths from the marking database, deletes all three files and the image
                // and response rows, then shows the camera icon again.
                case R.id.imagecontrol_marker_delete_imgview:
                    try {
                        TextView containerImgMarkingdata = (TextView) rootView.findViewById(R.id.containerImgMarkingdata);
                        containerImgMarkingdata.setText("");
                        String tempMarkedImagePath = "";
                        int mediaFieldId = 0;
                        String markedImagePath = "";
                        if (this.mediaData != null) {
                            mediaFieldId = this.mediaData.getFieldId();
                            // The marked image path gates removal of that path from the marking
                            // database.
                            markedImagePath = this.mediaData.getMarkedImagePath();
                            tempMarkedImagePath = this.mediaData.getTempMarkedImagePath();
                        }
                        // Only a non-empty marked path is removed from the marking database; an
                        // empty or null path skips this step.
                        if (markedImagePath != null && !markedImagePath.isEmpty() && !markedImagePath.contentEquals("")) {
                            MarkingDbTransaction markingDbTransaction = null;
                            try {
                                markingDbTransaction = MarkingDbTransaction.getInstance(this.context);
                                markingDbTransaction.openDatabase();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MarkingInfoDb.imagePathColumn, this.mediaData.getMarkedImagePath());
                                markingDbTransaction.deleteImage(contentValues);
                            } catch (Exception ex) {
                                errorMessage = ExceptionFormatter.format(ex);
                                EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                            } finally {
                                // Closing in finally releases the marking database even when the
                                // delete fails.
                                markingDbTransaction.closeDatabase();
                            }
                        }
                        // Same removal for the temporary marked image, run in its own transaction
                        // so a failure in the first one does not block it.
                        if (tempMarkedImagePath != null && !tempMarkedImagePath.isEmpty() && !tempMarkedImagePath.contentEquals("")) {
                            MarkingDbTransaction markingDbTransaction = null;
                            try {
                                markingDbTransaction = MarkingDbTransaction.getInstance(this.context);
                                markingDbTransaction.openDatabase();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MarkingInfoDb.imagePathColumn, this.mediaData.getTempMarkedImagePath());
                                markingDbTransaction.deleteImage(contentValues);
                            } catch (Exception ex) {
                                errorMessage = ExceptionFormatter.format(ex);
                                EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                            } finally {
                                markingDbTransaction.closeDatabase();
                            }
                        }
                        // These calls need mediaData; when it is null, or a path is null, the
                        // exception is logged below and the icons are not reset.
                        this.deleteFile(this.mediaData.getTempMarkedImagePath());
                        this.deleteFile(this.mediaData.getMarkedImagePath());
                        this.deleteFile(this.mediaData.getImagePath());
                        databaseQueries.deleteImageDataByPath(this.mediaData.getImagePath(), uniqueId);
                        // Response rows are removed by field id and uniqueId; the id is 0 when
                        // mediaData is absent.
                        databaseQueries.deleteResponseDataByFieldId(mediaFieldId, uniqueId);

                        ImageView deleteFile = (ImageView) rootView.findViewById(R.id.tagname_camer_marker_imgview);
                        ImageView preview = (ImageView) rootView.findViewById(R.id.imagecontrol_marker_preview_imgview);
                        ImageView delete = (ImageView) rootView.findViewById(R.id.imagecontrol_marker_delete_imgview);

                        deleteFile.setVisibility(View.VISIBLE);
                        preview.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
                    }
                    break;
            }
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : onClick", null, "Error");
        }
    }

    /**
     * Reads the control in fieldView for the given type into responseValue and remarks. It returns
     * false only after marking a required but empty input, with setError on the box or a toast for
     * radios. Exceptions are logged and leave an empty value but still return true, and types
     * without a case return true with an empty value.
     */
    private Boolean readResponse(String controlType, String errorMsg) {
        responseValue = "";
        switch (ControlTypeRegistry.indexOfControlType(controlType)) {
            case 0:
                try {
                    responseValue = ((EditText) fieldView.findViewById(R.id.editresponse)).getText().toString();
                    if (responseValue.equals("")) {
                        ((EditText) fieldView.findViewById(R.id.editresponse)).setError(errorMsg);
                        return false;
                    }
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            case 17:
                try {
                    responseValue = ((EditText) fieldView.findViewById(R.id.bigeditresponse)).getText().toString();
                    if (responseValue.equals("")) {
                        ((EditText) fieldView.findViewById(R.id.bigeditresponse)).setError(errorMsg);
                        return false;
                    }
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            case 26:
                try {
                    responseValue = ((EditText) fieldView.findViewById(R.id.bigeditresponse)).getText().toString();
                    if (responseValue.equals("")) {
                        ((EditText) fieldView.findViewById(R.id.bigeditresponse)).setError(errorMsg);
                        return false;
                    }
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            case 22:
                try {
                    responseValue = ((EditText) fieldView.findViewById(R.id.numericresponse)).getText().toString();
                    if (responseValue.equals("")) {
                        ((EditText) fieldView.findViewById(R.id.numericresponse)).setError(errorMsg);
                        return false;
                    }
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            case 23:
                try {
                    responseValue = ((EditText) fieldView.findViewById(R.id.contactresponse)).getText().toString();
                    if (responseValue.equals("")) {
                        ((EditText) fieldView.findViewById(R.id.contactresponse)).setError(errorMsg);
                        return false;
                    }
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            // A radio group with nothing checked reports -1; the checked button lookup is used
            // only after that check, so the empty case never dereferences it.
            case 1:
                remarks = "";
                try {
                    RadioGroup radioGroupResponse = (RadioGroup) fieldView.findViewById(R.id.radiogroup_response);
                    RadioButton checkedButton = (RadioButton) radioGroupResponse.findViewById(radioGroupResponse.getCheckedRadioButtonId());
                    selectedIndex = radioGroupResponse.getCheckedRadioButtonId();
                    if (selectedIndex == -1) {
                        ToastHelper.showToast(context, errorMsg);
                        return false;
                    }
                    responseValue = checkedButton.getText().toString();
                } catch (Exception ex) {
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                    responseValue = "";
                }

                break;
            // A spinner always has a selection, so there is no empty check; the stored response is
            // the selected item's text.
            case 2:
                try {
                    responseValue = ((Spinner) fieldView.findViewById(R.id.spinnerresponse)).getSelectedItem().toString();
                    selectedIndex = ((Spinner) fieldView.findViewById(R.id.spinnerresponse)).getSelectedItemPosition();
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            // For a switch that is on, a remark is required. When it is off, only the state string
            // is kept.
            case 3:
                try {
                    responseValue = ((StyleSwitch) fieldView.findViewById(R.id.styleswitch)).getSwitchState();
                    if (responseValue.equals("true")) {
                        remarks = ((EditText) fieldView.findViewById(R.id.styleswitch_remarks)).getText().toString();
                        if (remarks.equals("")) {
                            ((EditText) fieldView.findViewById(R.id.styleswitch_remarks)).setError(errorMsg);
                            return false;
                        }
                    }
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            // Unlike case 3, remarks is reset first, so a switch left off stores an empty remark.
            case 33:
                try {
                    responseValue = ((StyleSwitch) fieldView.findViewById(R.id.styleswitch)).getSwitchState();
                    remarks = "";
                    if (responseValue.equals("true")) {
                        remarks = ((EditText) fieldView.findViewById(R.id.styleswitch_remarks)).getText().toString();
                        if (remarks.equals("")) {
                            ((EditText) fieldView.findViewById(R.id.styleswitch_remarks)).setError(errorMsg);
                            return false;
                        }
                    }
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            case 5:
                try {
                    // The value comes from the text box next to the slider, not from the slider's
                    // progress.
                    responseValue = ((EditText) fieldView.findViewById(R.id.seekbarEdit)).getText().toString();
                    if (responseValue.equals("")) {
                        ((EditText) fieldView.findViewById(R.id.seekbarEdit)).setError(errorMsg);
                        return false;
                    }
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            // This type is accepted without input and stored with an empty response and remark.
            case 11:
                remarks = "";
                responseValue = "";
                break;
            case 16:
                try {
                    DatabaseQueries databaseQueries = new DatabaseQueries(context);
                    List<Integer> fieldsList = new ArrayList<>();
                    List<EntryRef> fieldIdList = databaseQueries.getImagesOfSection(container.getId());
                    if (fieldIdList != null && fieldIdList.size() > 0) {
                        for (EntryRef entryRef : fieldIdList) {
                            fieldsList.add(entryRef.getId());
                        }
                    }
                    int index = -1;
                    if (fieldsList.size() > 0) {
                        List<FieldDefinition> list = null;
                        for (Integer fieldID : fieldsList) {
                            FieldDefinition fieldDefinition = null;
                            list = databaseQueries.getFieldsById(fieldID);
                            if (list != null && list.size() > 0) {
                                fieldDefinition = list.get(0);
                            }
                            if (index == -1) {
                                index = databaseQueries.getMaxListIdForSection(fieldDefinition.getFieldId()) + 1;
                            }
                        }
                    } else {
                        EvidensFramework.logger.logEvent("", "CustomOnClickListener : getresponsefromfields", "FieldsList is empty", "");
                    }
                } catch (Exception ex) {
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                try {
                    if (responseValue.equals("")) {
                        return false;
                    }
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            // Date and time values are stored as the text the picker handlers wrote into the box;
            // an empty box fails validation.
            case 6:
                try {
                    responseValue = ((EditText) fieldView.findViewById(R.id.datepickeredit)).getText().toString();
                    if (responseValue.equals("")) {
                        ((EditText) fieldView.findViewById(R.id.datepickeredit)).setError(errorMsg);
                        return false;
                    }
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
            case 7:
                try {
                    responseValue = ((EditText) fieldView.findViewById(R.id.timepickeredit)).getText().toString();
                    if (responseValue.equals("")) {
                        ((EditText) fieldView.findViewById(R.id.timepickeredit)).setError(errorMsg);
                        return false;
                    }
                    remarks = "";
                } catch (Exception ex) {
                    responseValue = "";
                    remarks = "";
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : getresponsefromfields", null, "Error");
                }
                break;
        }
        return true;
    }

    /**
     * Queues one response row per field of the section into pendingValues. The first field that
     * fails validation returns false at once, leaving the list partly filled, so callers insert
     * only on true.
     */
    private Boolean insertContentValues(List<Integer> containerIdList, int index) {
        try {
            DatabaseQueries queries = new DatabaseQueries(context);
            for (int containerId : containerIdList) {
                ContentValues values;
                values = new ContentValues();
                FieldDefinition fieldDefinition = null;
                List<FieldDefinition> list = queries.getFieldsById(containerId);
                if (list != null && list.size() > 0) {
                    fieldDefinition = list.get(0);
                }
                String controlType = fieldDefinition.getFieldType();
                String controlIdentifier = ControlTypeRegistry.getControlPrefix(controlType);
                // The control is found by the same type prefix plus field id tag used in the reset
                // loops, and readResponse reads from it right after.
                fieldView = container.findViewWithTag(controlIdentifier + fieldDefinition.getFieldId());
                if (!readResponse(controlType, "Enter the List Value")) {
                    return false;
                }
                // A switch left off is not stored
                if (responseValue.equals("false") && controlType.equals("Switch") && !responseValue.equals("")) {
                    continue;
                }
                // Each row carries the form id, the proposer (uniqueId), the field id, the
                // response, the remarks and the list id.
                values.put(DbSchema.responseMasterFormId, recordIndex);
                values.put(DbSchema.responseMasterProposerId, uniqueId);
                values.put(DbSchema.responseMasterFieldId, fieldDefinition.getFieldId());
                values.put(DbSchema.responseMasterResponse, responseValue);
                values.put(DbSchema.responseMasterRemarks, remarks);
                // With -1 the list id is worked out once, from the first stored field, and reused
                // for the rest, so the whole entry shares one id. For example, if the section's
                // maximum is 4, every field of the new entry gets list id 5.
                if (index == -1) {
                    index = queries.getMaxListIdForSection(fieldDefinition.getFieldId()) + 1;
                }
                values.put(DbSchema.responseMasterListId, index);
                pendingValues.add(values);
            }

        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : insertDynamicContentValues", null, "Error");
        }
        return true;
    }

    /**
     * Fills the section's entry controls with the saved values for list id rowId. It looks at each
     * direct LinearLayout child whose tag is "<prefix>_<id>" and sets the edit box for the ET, TA,
     * Contact and Numeric prefixes; other prefixes get no value.
     */
    public void populateFields(LinearLayout listView, int rowId) {
        DatabaseQueries dbquery;
        try {
            dbquery = new DatabaseQueries(context);
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : poppulateField", null, "Error");
            return;
        }
        try {
            for (int index = 0; index < listView.getChildCount(); ++index) {
                View view = listView.getChildAt(index);
                if (view instanceof LinearLayout) {
                    LinearLayout sectionView = (LinearLayout) view;
                    if (sectionView.getChildCount() > 0) {
                        // Each child has its own try, so a child with no tag, or a tag without "_"
                        // or a numeric id, is logged and the loop moves on.
                        try {
                            List<ResponseValue> responseValueList;
                            String id = sectionView.getTag().toString();
                            String[] identifiers = id.split("_");
                            String controlIdentifier = identifiers[0];
                            if (controlIdentifier.equals("ET")) {
                                int containerId = Integer.parseInt(identifiers[1]);
                                // Responses are looked up by field id and list id; only the first
                                // one is shown.
                                responseValueList = dbquery.getResponsesForList(containerId, rowId);
                                if (responseValueList != null && responseValueList.size() > 0) {
                                    String value = responseValueList.get(0).getResponse();
                                    // The control is found again inside this child by the same
                                    // tag, rebuilt from the prefix and id.
                                    View fieldView = sectionView.findViewWithTag(controlIdentifier + "_" + containerId);
                                    EditText responseEdit = (EditText) fieldView.findViewById(R.id.editresponse);
                                    responseEdit.setText(value);
                                } else {
                                    EvidensFramework.logger.logEvent("", "CustomOnClickListener : poppulateField", "Response List is null or empty", "");
                                }
                            }
                            if (controlIdentifier.equals("TA")) {
                                int containerId = Integer.parseInt(identifiers[1]);
                                responseValueList = dbquery.getResponsesForList(containerId, rowId);
                                if (responseValueList != null && responseValueList.size() > 0) {
                                    String value = responseValueList.get(0).getResponse();
                                    View fieldView = sectionView.findViewWithTag(controlIdentifier + "_" + containerId);
                                    EditText responseEdit = (EditText) fieldView.findViewById(R.id.bigeditresponse);
                                    responseEdit.setText(value);
                                } else {
                                    EvidensFramework.logger.logEvent("", "CustomOnClickListener : poppulateField", "Response List is null or empty", "");
                                }
                            }
                            if (controlIdentifier.equals("Contact")) {
                                int containerId = Integer.parseInt(identifiers[1]);
                                responseValueList = dbquery.getResponsesForList(containerId, rowId);
                                if (responseValueList != null && responseValueList.size() > 0) {
                                    String value = responseValueList.get(0).getResponse();
                                    View fieldView = sectionView.findViewWithTag(controlIdentifier + "_" + containerId);
                                    EditText responseEdit = (EditText) fieldView.findViewById(R.id.contactresponse);
                                    responseEdit.setText(value);
                                } else {
                                    EvidensFramework.logger.logEvent("", "CustomOnClickListener : poppulateField", "Response List is null or empty", "");
                                }
                            }
                            if (controlIdentifier.equals("Image")) {
                                int containerId = Integer.parseInt(identifiers[1]);
                                responseValueList = dbquery.getResponsesForList(containerId, rowId);
                                if (responseValueList != null && responseValueList.size() > 0) {
                                    View imageviewContainer = sectionView.findViewWithTag(controlIdentifier + "_" + containerId);
                                    ImageView imageview = (ImageView) imageviewContainer.findViewById(R.id.imagecontrol_preview_imgview);
                                    ImageView drawableimageview = (ImageView) imageviewContainer.findViewById(R.id.tagname_camer_imgview);
                                    ImageView imageviewCancel = (ImageView) imageviewContainer.findViewById(R.id.imagecontrol_delete_imgview);
                                } else {
                                    EvidensFramework.logger.logEvent("", "CustomOnClickListener : poppulateField", "Response List is null or empty", "");
                                }
                            }
                            if (controlIdentifier.equals("Numeric")) {
                                int containerId = Integer.parseInt(identifiers[1]);
                                responseValueList = dbquery.getResponsesForList(containerId, rowId);
                                if (responseValueList != null && responseValueList.size() > 0) {
                                    String value = responseValueList.get(0).getResponse();
                                    View fieldView = sectionView.findViewWithTag(controlIdentifier + "_" + containerId);
                                    EditText responseEdit = (EditText) fieldView.findViewById(R.id.numericresponse);
                                    responseEdit.setText(value);
                                } else {
                                    EvidensFramework.logger.logEvent("", "CustomOnClickListener : poppulateField", "Response List is null or empty", "");
                                }
                            }
                        } catch (Exception ex) {
                            this.errorMessage = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : poppulateField", null, "Error");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            this.errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : poppulateField", null, "Error");
        }
    }

    /**
     * Inner, non-static class, so a tap on a table row can write the enclosing listener's rowIndex
     * and call its populateFields.
     */
    public class RowClickListener implements View.OnClickListener {
        int rowId;
        LinearLayout parentLayout;

        /**
         * rowId is the list id of the row; parentLayout is the section's entry layout, whose
         * parent holds the add button and the action pane.
         */
        public RowClickListener(int rowId, LinearLayout parentLayout) {
            super();
            this.rowId = rowId;
            this.parentLayout = parentLayout;
        }

        /**
         * Switches the section into edit mode: the add button is hidden, the update and cancel
         * pane is shown, the row's list id is saved for the update, and the controls are filled
         * with that row.
         */
        @Override
        public void onClick(View v) {
            LinearLayout layout = (LinearLayout) parentLayout.getParent();
            Button button = (Button) layout.findViewById(R.id.add_seclistview);
            button.setVisibility(View.GONE);
            LinearLayout panelView = (LinearLayout) layout.findViewById(R.id.actionBarPane);
            panelView.setVisibility(View.VISIBLE);
            rowIndex = rowId;
            populateFields(parentLayout, rowId);
        }
    }

    /**
     * Builds the saved-entries table: a header row of field labels, then one row per list id from
     * the highest down to 1, so the newest entry comes first. Each row opens its entry for editing
     * when tapped.
     */
    public void populateListView(LinearLayout addSecListView, LinearLayout listView) {
        cellParams = new TableRow.LayoutParams(context.getResources().getInteger(R.integer.tablerowwidth), TableRow.LayoutParams.MATCH_PARENT);
        cellParams.setMargins(1, 1, 1, 1);
        headerParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        TableRow tr = null;
        TextView txtTable = null;
        try {
            webReferenceNumber = (String) EvidensFramework.preferences.getValue(context.getString(R.string.webreferecenumber), 3);
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : poppulateListView", null, "Error");
        }
        try {
            DatabaseQueries databaseQueries = new DatabaseQueries(context);
            // The first lookup of the section's field map gives the ordered field ids that set
            // each row's column count; the second, made the same way, drives the header labels.
            List<EntryRef> sectionfieldmapList = databaseQueries.getSectionFieldMap(DbSchema.fieldSectionMapTable, addSecListView.getId(), DbSchema.fieldSectionMapSectionId);
            ArrayList<Integer> fieldIdList = new ArrayList<Integer>();
            if (sectionfieldmapList.size() > 0) {
                for (EntryRef entryRef : sectionfieldmapList) {
                    fieldIdList.add(entryRef.getFieldId());
                }
            }
            List<EntryRef> sectionFieldMap = databaseQueries.getSectionFieldMap(DbSchema.fieldSectionMapTable, addSecListView.getId(), DbSchema.fieldSectionMapSectionId);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (sectionFieldMap.size() > 0) {
                tr = new TableRow(context);
                tr.setLayoutParams(headerParams);
                tr.setId(0);
                tr.setOrientation(TableRow.HORIZONTAL);
                // Weight sum equals the number of fields, one unit per column.
                tr.setWeightSum(fieldIdList.size());
                for (EntryRef entryRef : sectionFieldMap) {
                    List<FieldDefinition> fieldSectionList = databaseQueries.getFieldData(DbSchema.fieldMasterTable, entryRef.getFieldId(), DbSchema.fieldMasterFldId);
                    if (fieldSectionList.size() > 0) {
                        for (FieldDefinition fieldDefinition : fieldSectionList) {
                            txtTable = (TextView) inflater.inflate(R.layout.table_textview_header, null);
                            txtTable.setText(fieldDefinition.getLabel());
                            txtTable.setLayoutParams(cellParams);
                            tr.addView(txtTable);
                        }
                    }
                }
            }

            int listContainer = 0;
            // The highest list id is taken from the first field of the section. If the section
            // maps no fields, get(0) throws and the catch logs it before any view is added.
            listContainer = databaseQueries.getMaxListIdForSection(fieldIdList.get(0));
            // The header is added only when at least one saved entry exists; with a maximum of 0
            // the table stays empty.
            if (listContainer > 0) {
                listView.addView(tr);
            }
            for (int index = listContainer; index >= 1; index--) {
                TableRow row = new TableRow(context);
                // The row id is the list id, and RowClickListener receives it so a tap edits
                // exactly that entry.
                row.setId(index);
                row.setLayoutParams(headerParams);
                row.setOrientation(TableRow.HORIZONTAL);
                row.setWeightSum(fieldIdList.size());
                row.setOnClickListener(new RowClickListener(row.getId(), addSecListView));
                for (int i = 0; i < fieldIdList.size(); i++) {
                    int fieldId = fieldIdList.get(i);
                    // Responses are taken per field and list id, limited to the current web
                    // reference number read above.
                    List<ResponseValue> responseValueList = databaseQueries.getMaxCountResponses(DbSchema.responseMasterTable, fieldId, index, webReferenceNumber);
                    if (responseValueList.size() > 0) {
                        for (ResponseValue responseValue : responseValueList) {
                            int containerId = responseValue.getFieldId();
                            List<FieldDefinition> fieldSectionList = databaseQueries.getFieldData(DbSchema.fieldMasterTable, containerId, DbSchema.fieldMasterFldId);
                            if (fieldSectionList.size() > 0) {
                                for (FieldDefinition fieldDefinition : fieldSectionList) {
                                    String controlType = fieldDefinition.getFieldType();
                                    // Only these type names produce a cell; a response of any
                                    // other type adds nothing to the row.
                                    if (controlType.contentEquals("TextBox")) {
                                        txtTable = (TypeFaceTextView) inflater.inflate(R.layout.table_typeface_textview, null);
                                        txtTable.setText(responseValue.getResponse());
                                        txtTable.setLayoutParams(cellParams);
                                        txtTable.setBackground(context.getResources().getDrawable(R.drawable.tablebackground));
                                        txtTable.setGravity(Gravity.CENTER);
                                        // Parity of the list id picks the stripe colour: even ids
                                        // use TABLE_CELL and odd ids TABLE_CELLWHITE.
                                        if (index % 2 == 0)
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELL));
                                        else
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELLWHITE));
                                        row.addView(txtTable);
                                    }
                                    if (controlType.contentEquals("TextArea")) {
                                        txtTable = (TypeFaceTextView) inflater.inflate(R.layout.table_typeface_textview, null);
                                        txtTable.setText(responseValue.getResponse());
                                        txtTable.setLayoutParams(cellParams);
                                        txtTable.setBackground(context.getResources().getDrawable(R.drawable.tablebackground));
                                        txtTable.setGravity(Gravity.CENTER);
                                        if (index % 2 == 0)
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELL));
                                        else
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELLWHITE));
                                        row.addView(txtTable);
                                    }
                                    if (controlType.contentEquals("Address")) {
                                        txtTable = (TypeFaceTextView) inflater.inflate(R.layout.table_typeface_textview, null);
                                        txtTable.setText(responseValue.getResponse());
                                        txtTable.setLayoutParams(cellParams);
                                        txtTable.setBackground(context.getResources().getDrawable(R.drawable.tablebackground));
                                        txtTable.setGravity(Gravity.CENTER);
                                        if (index % 2 == 0)
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELL));
                                        else
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELLWHITE));
                                        row.addView(txtTable);
                                    }
                                    if (controlType.contentEquals("Numeric")) {
                                        txtTable = (TypeFaceTextView) inflater.inflate(R.layout.table_typeface_textview, null);
                                        txtTable.setText(responseValue.getResponse());
                                        txtTable.setLayoutParams(cellParams);
                                        txtTable.setGravity(Gravity.CENTER);
                                        if (index % 2 == 0)
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELL));
                                        else
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELLWHITE));
                                        row.addView(txtTable);
                                    }
                                    if (controlType.contentEquals("ImageControl")) {
                                        txtTable = (TypeFaceTextView) inflater.inflate(R.layout.table_typeface_textview, null);
                                        // The image column shows the stored file path as text; a
                                        // null response becomes an empty cell.
                                        String path = responseValue.getResponse();
                                        if (path == null)
                                            path = "";
                                        txtTable.setText(path);
                                        txtTable.setLayoutParams(cellParams);
                                        txtTable.setBackground(context.getResources().getDrawable(R.drawable.tablebackground));
                                        txtTable.setGravity(Gravity.CENTER);
                                        if (index % 2 == 0)
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELL));
                                        else
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELLWHITE));
                                        row.addView(txtTable);
                                    }
                                    if (controlType.contentEquals("Contact")) {
                                        txtTable = (TypeFaceTextView) inflater.inflate(R.layout.table_typeface_textview, null);
                                        txtTable.setText(responseValue.getResponse());
                                        txtTable.setLayoutParams(cellParams);
                                        txtTable.setBackground(context.getResources().getDrawable(R.drawable.tablebackground));
                                        txtTable.setGravity(Gravity.CENTER);
                                        if (index % 2 == 0)
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELL));
                                        else
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELLWHITE));
                                        row.addView(txtTable);
                                    }
                                    if (controlType.contentEquals("Spinner")) {
                                        String responseId = responseValue.getResponse();
                                        // A numeric response is looked up as an option id;
                                        // any other response is shown as stored.
                                        String optionValue;
                                        // For example, a response of "7" shows
                                        // getOptionValue(fieldId, 7), while "Yes" fails to parse
                                        // and is shown as it is. The lookup uses the outer loop's
                                        // fieldId.
                                        try {
                                            int id = Integer.parseInt(responseId);
                                            optionValue = databaseQueries.getOptionValue(fieldId, id);
                                        } catch (NumberFormatException ex) {
                                            optionValue = responseId;
                                        }
                                        txtTable = (TypeFaceTextView) inflater.inflate(R.layout.table_typeface_textview, null);
                                        txtTable.setText(optionValue);
                                        txtTable.setLayoutParams(cellParams);
                                        txtTable.setBackground(context.getResources().getDrawable(R.drawable.tablebackground));
                                        txtTable.setGravity(Gravity.CENTER);
                                        if (index % 2 == 0)
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELL));
                                        else
                                            txtTable.setBackgroundColor(Color.parseColor(TABLE_CELLWHITE));
                                        row.addView(txtTable);
                                    }
                                }
                            }
                        }
                    }
                }
                // Every list id gets a row, even one that produced no cells.
                listView.addView(row);
            }
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "CustomOnClickListener : poppulateListView", null, "Error");
        }
    }

    /**
     * A path that does not exist is skipped without error. A null path makes the File constructor
     * throw, and the caller's catch handles it.
     */
    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private ArrayList<ImageData> parseImageData(String imageData) {
        ArrayList<ImageData> imageDataList = new ArrayList<>();

        try {
            String[] dataArray = imageData.split("##");
            for (String field : dataArray) {
                String[] fieldData = field.split("@@");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return imageDataList;
    }
}
