/*
 * Restores saved answers into an already built form view and attaches the listeners each control
 * needs. populateField loads the stored responses and table sections for one field, keyed by its
 * field id and by the unique id read in the constructor. fillResponse then picks a branch by
 * control-type index. Each branch finds the control's container in rootView by a tag prefix plus
 * the field id, fills it from the saved responses and wires listeners that use fieldView and
 * position. Call setFieldView before populateField so those listeners get a view rather than null.
 * Failures are logged and kept in lastError, not thrown.
 */
package com.dorridex.generali.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.model.CaseCategory;
import com.example.model.ChoiceOption;
import com.example.model.Column;
import com.example.model.FieldDefinition;
import com.example.model.FieldLink;
import com.example.model.RecordStats;
import com.example.model.ResponseValue;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.forms.ResponseFieldListener;
import com.dorridex.generali.gallery.OptionAdapter;
import com.dorridex.generali.model.Record;
import com.dorridex.generali.utils.SeekBarSyncListener;
import com.dorridex.generali.utils.StyleSwitch;
import com.dorridex.generali.utils.SwitchClickListener;

import java.util.Iterator;
import java.util.List;

public class FieldPopulator {
    Context context;
    View rootView;
    List<ResponseValue> responses;
    String uniqueId;
    List<Column> sections;
    int position;
    private View fieldView;
    /**
     * Holds the formatted text of the most recently caught exception; it starts empty and is
     * overwritten, not appended to, on each failure.
     */
    private String lastError = "";

    /**
     * The unique id falls back to "1" when the preference has no value, so responses are then
     * looked up under that id. position is only forwarded to the radio-group listener.
     */
    public FieldPopulator(Context context, View rootView, int position) {
        this.context = context;
        this.rootView = rootView;
        SharedPreferences sharedp = context.getSharedPreferences(context.getString(R.string.sharedpreference), Context.MODE_PRIVATE);
        uniqueId = sharedp.getString(context.getString(R.string.uniqueIdentifier), "1");
        this.position = position;
    }

    public void setFieldView(View fieldView) {
        this.fieldView = fieldView;
    }

    /**
     * A non-null caseCategory takes priority and its master field id is used; otherwise
     * fieldDefinition must be non-null. responses and sections are replaced on every call before
     * fillResponse reads them, so data from an earlier field is never used. Any exception from the
     * queries or from filling the views is caught here, formatted into lastError and logged, and
     * does not reach the caller.
     */
    public void populateField(CaseCategory caseCategory, FieldDefinition fieldDefinition) {
        try {
            DatabaseQueries dbHelper = new DatabaseQueries(context);
            if (caseCategory != null) {
                responses = dbHelper.getResponseByFieldId(caseCategory.getMasterFieldId(), uniqueId);
                sections = dbHelper.getTableResponseByFieldId(caseCategory.getMasterFieldId(), uniqueId);
                fillResponse(caseCategory, null);
            } else {
                responses = dbHelper.getResponseByFieldId(fieldDefinition.getFieldId(), uniqueId);
                sections = dbHelper.getTableResponseByFieldId(fieldDefinition.getFieldId(), uniqueId);
                fillResponse(null, fieldDefinition);
            }

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "FieldPoppulator : poppulateField", null, "Error");
        }
    }

    private void fillResponse(CaseCategory caseCategory, FieldDefinition fieldDefinition) {
        if (caseCategory != null) {
            ControlTypeRegistry.indexOfControlType(caseCategory.getFieldType());
        } else {
            int fieldType = ControlTypeRegistry.indexOfControlType(fieldDefinition.getFieldType());
            // The registry index selects the branch; an index with no case below leaves the view
            // unchanged. Tags are a prefix plus the field id: field 42 with index 0 is found under
            // "ET_42". If no view has that tag, the lookup yields null, and the resulting
            // exception is caught by populateField.
            switch (fieldType) {

                case 0: {
                    LinearLayout linearNumeric = (LinearLayout) rootView.findViewWithTag("ET_" + fieldDefinition.getFieldId());
                    EditText editresponse = (EditText) linearNumeric.findViewById(R.id.editresponse);
                    // Single-value controls read only the first response; any further rows are
                    // ignored.
                    if (responses.size() > 0) {
                        editresponse.setText(responses.get(0).getResponse());
                    }
                    break;
                }

                case 1: {
                    LinearLayout linearRadio = (LinearLayout) rootView.findViewWithTag("RG_" + fieldDefinition.getFieldId());
                    RadioGroup radioLayout = ((RadioGroup) linearRadio.findViewById(R.id.radiogroup_response));
                    // The listener is attached before the saved button is checked, so restoring
                    // the value also reaches RgbSelectionListener.
                    radioLayout.setOnCheckedChangeListener(new RgbSelectionListener(context, fieldDefinition, fieldView, position));
                    if (responses.size() > 0) {
                        try {
                            // The stored response is trimmed and parsed as an int to build the
                            // button tag, so " 3 " looks for "RGB_3". Non-numeric text or a
                            // missing button is caught and logged, and the listener stays
                            // attached.
                            RadioButton addButton = ((RadioButton) radioLayout.findViewWithTag("RGB_" + Integer.parseInt(responses.get(0).getResponse().trim())));
                            addButton.setChecked(true);
                        } catch (Exception e) {
                            lastError = ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(lastError, "FieldPoppulator : fillResponse", null, "Error");
                        }
                    }
                    break;
                }

                case 2: {
                    LinearLayout linearSpinner = (LinearLayout) rootView.findViewWithTag("SP_" + fieldDefinition.getFieldId());
                    final Spinner spinnerResponse = (Spinner) linearSpinner.findViewById(R.id.spinnerresponse);
                    try {
                        DatabaseQueries db = new DatabaseQueries(context);
                        // Stays at 0, the first entry, when there is no saved response.
                        int selectPostion = 0;
                        if (responses.size() > 0) {
                            try {
                                List<ChoiceOption> options = db.getFieldDataByFieldId(fieldDefinition.getFieldId());
                                // Ends at the option count when no option matches the stored value
                                Iterator<ChoiceOption> iterator = options.iterator();
                                // Each step consumes one option and compares its id with the
                                // parsed response. For option ids 4, 7, 9 and a stored "7", the
                                // first check sees 4 and advances to 1; the second sees 7 and
                                // stops, so position 1 is selected. The response is parsed again
                                // on every step, so non-numeric text throws at the first
                                // comparison and leaves the position at 0.
                                while (iterator.hasNext()
                                        && iterator.next().getId() != Integer.parseInt(responses.get(0).getResponse().trim())) {
                                    selectPostion++;
                                }

                            } catch (Exception e) {
                                lastError = ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError, "FieldPoppulator : fillResponse", null, "Error");
                            }

                        }
                        // The computed position is only correct if the spinner's adapter lists
                        // options in the same order as getFieldDataByFieldId returns them.
                        spinnerResponse.setSelection(selectPostion);
                        spinnerResponse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Assumes the spinner's adapter is an OptionAdapter. The record at
                                // the selected position supplies the option id (its count) passed
                                // to applySelection.
                                OptionAdapter wc = (OptionAdapter) spinnerResponse.getAdapter();
                                Record elem = wc.getEntry(i);
                                elem.getCount();
                                // fieldView is read from this populator when the selection
                                // happens, not when the listener was created, so a later
                                // setFieldView call is seen here.
                                CheckedChangeHelper checkedChangeHelper = new CheckedChangeHelper(context, fieldDefinition, fieldView);
                                checkedChangeHelper.applySelection(elem.getCount());

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(lastError, "FieldPoppulator : fillResponse", null, "Error");
                    }

                    break;
                }

                case 3: {
                    LinearLayout linearSwitch = (LinearLayout) rootView.findViewWithTag("Switch_" + fieldDefinition.getFieldId());
                    StyleSwitch styleSwitch = (StyleSwitch) linearSwitch.findViewById(R.id.styleswitch);
                    EditText editresponse = (EditText) linearSwitch.findViewById(R.id.styleswitch_remarks);
                    if (responses.size() > 0) {
                        // The switch state comes from the response column and the remarks box from
                        // the remarks column.
                        styleSwitch.setSwitch(responses.get(0).getResponse());
                        editresponse.setText(responses.get(0).getRemarks());
                    }
                    // The click listener gets null in the slot where case 33 passes its remarks
                    // box.
                    styleSwitch.setOnClickListener(new SwitchClickListener(context, linearSwitch, styleSwitch, null, fieldDefinition));
                    break;
                }

                case 5: {
                    TableRow seekBarRow = (TableRow) rootView.findViewWithTag("SB_" + fieldDefinition.getFieldId());
                    SeekBar seekSlider = (SeekBar) seekBarRow.findViewById(R.id.seekbarSlider);
                    EditText seekEdit = (EditText) seekBarRow.findViewById(R.id.seekbarEdit);
                    // The listener is attached first; the saved value is then written to the edit
                    // box only, not to the slider.
                    seekSlider.setOnSeekBarChangeListener(new SeekBarSyncListener(seekSlider, seekEdit, null));
                    if (responses.size() > 0) {
                        seekEdit.setText(responses.get(0).getResponse());
                    }
                    break;
                }

                case 6: {
                    TableRow datepickerRow = (TableRow) rootView.findViewWithTag("DatePicker_" + fieldDefinition.getFieldId());
                    EditText DatePickerEdit = (EditText) datepickerRow.findViewById(R.id.datepickeredit);
                    if (responses.size() > 0) {
                        // Dates and times are restored as the raw saved strings, with no parsing
                        // or formatting.
                        DatePickerEdit.setText(responses.get(0).getResponse());
                    }
                    break;
                }

                case 7: {
                    TableRow timePickerRow = (TableRow) rootView.findViewWithTag("TimePicker_" + fieldDefinition.getFieldId());
                    EditText TimePickerEdit = (EditText) timePickerRow.findViewById(R.id.timepickeredit);
                    if (responses.size() > 0) {
                        TimePickerEdit.setText(responses.get(0).getResponse());
                    }
                    break;
                }

                case 9: {
                    LinearLayout linearTable = (LinearLayout) rootView.findViewWithTag("STable_" + fieldDefinition.getFieldId());
                    TableLayout tableLayout = (TableLayout) linearTable.findViewById(R.id.table_layout);
                    // A single binder is created here and reused for every column of this table.
                    FieldBinder binder = new FieldBinder(context, 0);
                    try {
                        List<FieldDefinition> fieldDefinitions;
                        List<FieldLink> links;
                        FieldLink linkId;
                        DatabaseQueries db = new DatabaseQueries(context);
                        // Only the first link is used, for every column; when there are no links
                        // or no saved sections, nothing is bound.
                        links = db.getFieldsByFieldId(fieldDefinition.getFieldId());
                        if (links != null && links.size() > 0) {
                            linkId = links.get(0);
                            if (sections.size() > 0) {
                                // Keeps the last record found when a column yields none
                                RecordStats attribute = null;
                                for (int i = 0; i < sections.size(); i++) {

                                    try {
                                        // Row-header-only links look records up by row index; all
                                        // other links look them up by column index.
                                        if (linkId.isRowHeader() && !linkId.isColumnHeader()) {
                                            List<RecordStats> data = db.getRowIndexes(linkId.getMasterId(), sections.get(i).getRowIndex());
                                            if (data != null && data.size() > 0) {
                                                attribute = data.get(0);
                                            }
                                        } else {
                                            List<RecordStats> data = db.getColumnIndexes(linkId.getMasterId(), sections.get(i).getColumnIndex());
                                            if (data != null && data.size() > 0) {
                                                attribute = data.get(0);
                                            }
                                        }
                                        // The record's getRowCount() value is used as the field id
                                        // to look up. An empty lookup passes null to bindColumn
                                        // for that column. A failure in one column is logged and
                                        // the loop moves on to the next.
                                        fieldDefinitions = db.getFieldsById(attribute.getRowCount());
                                        FieldDefinition local = null;
                                        if (fieldDefinitions != null && fieldDefinitions.size() > 0) {
                                            local = fieldDefinitions.get(0);
                                        }
                                        binder.bindColumn(local, tableLayout, sections.get(i));
                                    } catch (Exception e) {
                                        lastError = ExceptionFormatter.format(e);
                                        EvidensFramework.logger.logEvent(lastError, "FieldPoppulator : fillResponse", null, "Error");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(lastError, "FieldPoppulator : fillResponse", null, "Error");
                    }
                    break;
                }

                case 11: {
                    LinearLayout linearSpinner = (LinearLayout) rootView.findViewWithTag("CBG_" + fieldDefinition.getFieldId());
                    LinearLayout checkboxGroup = (LinearLayout) linearSpinner.findViewById(R.id.checkbox_response);
                    if (responses.size() > 0) {
                        // Every saved response is applied, one checkbox each, so several saved
                        // values check several boxes.
                        for (int i = 0; i < responses.size(); i++) {
                            try {
                                // The tag is looked up as an Integer object, so checkboxes must
                                // carry Integer tags equal to the saved ids; a String tag "5" does
                                // not match the Integer 5. A missing box or a bad value fails only
                                // that one response.
                                CheckBox checkbox = (CheckBox) checkboxGroup.findViewWithTag(Integer.parseInt(responses.get(i).getResponse().trim()));
                                checkbox.setChecked(true);
                            } catch (Exception e) {
                                lastError = ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(lastError, "FieldPoppulator : fillResponse", null, "Error");
                            }

                        }
                    }
                    break;
                }

                case 12: {
                    TableRow textLatLang = (TableRow) rootView.findViewWithTag("GEO_" + fieldDefinition.getFieldId());
                    TextView latitude = (TextView) textLatLang.findViewById(R.id.textresponselat);
                    TextView longitude = (TextView) textLatLang.findViewById(R.id.textresponselong);
                    if (responses.size() > 0) {
                        // The saved value holds both coordinates joined by "::". For example,
                        // "10.5::20.25" shows latitude 10.5 and longitude 20.25.
                        String[] value = responses.get(0).getResponse().split("::");
                        latitude.setText("Latitude : " + value[0]);
                        longitude.setText("Longitude : " + value[1]);
                    }
                    break;
                }
                case 14: {
                    LinearLayout recordPlayer = (LinearLayout) rootView.findViewWithTag("MediaSwitch_" + fieldDefinition.getFieldId());
                    final StyleSwitch styleSwitch = (StyleSwitch) recordPlayer.findViewById(R.id.styleswitch);
                    EditText tagNameEdit = (EditText) recordPlayer.findViewById(R.id.tagname);
                    ImageView dynamicBrowser = (ImageView) recordPlayer.findViewById(R.id.tagname_imgview);
                    LinearLayout tagnameLayout = (LinearLayout) recordPlayer.findViewById(R.id.mediaLayout);
                    LinearLayout mediaContainer = (LinearLayout) recordPlayer.findViewById(R.id.mediacontainer);
                    if (responses.size() > 0) {
                        // Unlike case 3, the switch state is taken from the remarks column, not
                        // the response column.
                        styleSwitch.setSwitch(responses.get(0).getRemarks());
                        // The tag name box is cleared, not filled, whenever a saved response
                        // exists.
                        tagNameEdit.setText("");
                        // Only the text "true", in any letter case, makes both media layouts
                        // visible; any other value leaves their visibility as the layout set it.
                        if (responses.get(0).getRemarks().equalsIgnoreCase("true")) {
                            tagnameLayout.setVisibility(View.VISIBLE);
                            mediaContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    // This uses the listener overload that receives both the tag name and media
                    // layouts, unlike the plain switch in case 3.
                    styleSwitch.setOnClickListener(new SwitchClickListener(context, recordPlayer, styleSwitch, tagnameLayout, mediaContainer, fieldDefinition));
                    dynamicBrowser.setOnClickListener(new ResponseFieldListener(context, recordPlayer, tagNameEdit));

                    break;
                }
                case 15: {
                    LinearLayout mediaLayout = (LinearLayout) rootView.findViewWithTag("Media_" + fieldDefinition.getFieldId());
                    ImageView dynamicBrowser = (ImageView) mediaLayout.findViewById(R.id.tagname_imgview);
                    EditText tagnameEdit = (EditText) mediaLayout.findViewById(R.id.tagname);
                    if (responses.size() > 0) {
                        // As in case 14, the tag name box is cleared whenever a saved response
                        // exists.
                        tagnameEdit.setText("");
                    }
                    dynamicBrowser.setOnClickListener(new ResponseFieldListener(context, mediaLayout, tagnameEdit));

                    break;
                }
                case 16: {
                    LinearLayout photoReader = (LinearLayout) rootView
                            .findViewWithTag("Image_" + fieldDefinition.getFieldId());
                    if (responses.size() > 0) {
                    }
                    break;
                }
                case 17:
                // Indices 17 and 26 share the same text-area container and are restored the same
                // way.
                case 26: {
                    LinearLayout longstring = (LinearLayout) rootView.findViewWithTag("TA_" + fieldDefinition.getFieldId());
                    EditText remarks = (EditText) longstring.findViewById(R.id.bigeditresponse);
                    if (responses.size() > 0) {
                        remarks.setText(responses.get(0).getResponse());
                    }
                    break;
                }
                case 18: {
                    LinearLayout videoReader = (LinearLayout) rootView
                            .findViewWithTag("Video_" + fieldDefinition.getFieldId());
                    if (responses.size() > 0) {
                    }
                    break;
                }

                // The name, numeric, contact and email fields differ only in tag prefix and
                // edit-box id; each shows the first saved response as text.
                case 21: {
                    LinearLayout linearName = (LinearLayout) rootView.findViewWithTag("Name_" + fieldDefinition.getFieldId());
                    EditText editresponse = (EditText) linearName.findViewById(R.id.nameResponse);
                    if (responses.size() > 0) {
                        editresponse.setText(responses.get(0).getResponse());
                    }
                    break;
                }
                case 22: {
                    LinearLayout linearNumeric = (LinearLayout) rootView.findViewWithTag("Numeric_" + fieldDefinition.getFieldId());
                    EditText editresponse = (EditText) linearNumeric.findViewById(R.id.numericresponse);
                    if (responses.size() > 0) {
                        editresponse.setText(responses.get(0).getResponse());
                    }
                    break;
                }
                case 23: {
                    LinearLayout linearContact = (LinearLayout) rootView.findViewWithTag("Contact_" + fieldDefinition.getFieldId());
                    EditText editresponse = (EditText) linearContact.findViewById(R.id.contactresponse);
                    if (responses.size() > 0) {
                        editresponse.setText(responses.get(0).getResponse());
                    }
                    break;
                }
                case 24: {
                    LinearLayout linearEmail = (LinearLayout) rootView.findViewWithTag("EMAIL_" + fieldDefinition.getFieldId());
                    EditText editresponse = (EditText) linearEmail.findViewById(R.id.emailresponse);
                    if (responses.size() > 0) {
                        editresponse.setText(responses.get(0).getResponse());
                    }
                    break;
                }

                case 28: {
                    LinearLayout imageMark = (LinearLayout) rootView

                            .findViewWithTag("ImageMark_" + fieldDefinition.getFieldId());
                    if (responses.size() > 0) {
                    }
                    break;
                }
                case 29: {
                    LinearLayout audioLayout = (LinearLayout) rootView
                            .findViewWithTag("Audio_" + fieldDefinition.getFieldId());
                    if (responses.size() > 0) {
                    }
                    break;
                }
                case 31: {
                    LinearLayout imgRots = (LinearLayout) rootView
                            .findViewWithTag("ImageRotator_" + fieldDefinition.getFieldId());
                    if (responses.size() > 0) {
                    }

                    break;
                }
                case 32: {
                    LinearLayout mapView = (LinearLayout) rootView
                            .findViewWithTag("Map_" + fieldDefinition.getFieldId());
                    if (responses.size() > 0) {
                    }

                    break;
                }
                case 33: {
                    LinearLayout linearSwitch = (LinearLayout) rootView.findViewWithTag("SwitchWithRemarks_" + fieldDefinition.getFieldId());
                    StyleSwitch styleSwitch = (StyleSwitch) linearSwitch.findViewById(R.id.styleswitch);
                    EditText editresponse = (EditText) linearSwitch.findViewById(R.id.styleswitch_remarks);
                    if (responses.size() > 0) {
                        styleSwitch.setSwitch(responses.get(0).getResponse());
                        editresponse.setText(responses.get(0).getRemarks());
                    }
                    // Here the remarks box is passed to the click listener, which receives null in
                    // case 3.
                    styleSwitch.setOnClickListener(new SwitchClickListener(context, linearSwitch, styleSwitch, editresponse, fieldDefinition));
                    break;
                }
                case 34: {
                    // Uses the same edit-box id as case 0 but is found under its own AlphaNumeric_
                    // tag.
                    LinearLayout linearNumeric = (LinearLayout) rootView.findViewWithTag("AlphaNumeric_" + fieldDefinition.getFieldId());
                    EditText editresponse = (EditText) linearNumeric.findViewById(R.id.editresponse);
                    if (responses.size() > 0) {
                        editresponse.setText(responses.get(0).getResponse());
                    }
                    break;
                }

            }
        }
    }

}
