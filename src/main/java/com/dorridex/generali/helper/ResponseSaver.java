/*
 * Saves the current answers of a form built from views at run time into local database tables and,
 * for media fields, into renamed files on disk. Each widget is found in the given container by a
 * tag made of a type prefix and the field id, its value is read, and a ContentValues row is
 * written through DatabaseQueries. persistWidget writes response-master rows and then calls
 * updateResponse, which loads the shared EvidensFramework.sectionIds on first use and copies
 * values of listed fields into the case-response table through updateRecord. collectWidget writes
 * case-response rows tagged with a tab reference through insertDbRecord. Most failures are caught,
 * formatted into lastError and logged.
 */
package com.dorridex.generali.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.model.CaseRecord;
import com.example.model.CheckboxAnswer;
import com.example.model.FieldConfig;
import com.example.model.FieldDefinition;
import com.example.model.FieldLink;
import com.example.model.ChoiceOption;
import com.example.model.ImageData;
import com.example.model.RecordStats;
import com.example.model.ResponseValue;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.Record;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.SignatureDialogFragment;
import com.dorridex.generali.utils.StyleSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one context, one proposer id and one DatabaseQueries per instance. The list of header
 * field ids it relies on lives in the static EvidensFramework.sectionIds, so every instance shares
 * that list.
 */
public class ResponseSaver {


    /**
     * Used to build every DatabaseQueries and MarkingDbTransaction, and to resolve the preference
     * key in the constructor and in updateRecord.
     */
    Context context;
    /**
     * Text of the most recent caught exception as formatted by ExceptionFormatter. Each catch
     * block overwrites it just before logging it, so it only reflects the latest failure.
     */
    private String lastError;
    /**
     * Proposer id written into the response-master and image-map rows this class builds. It stays
     * null if the constructor's preference read fails.
     */
    String uniqueId=null;



    /**
     * Created in the constructor and used by the media-switch and media-control paths of both
     * persistWidget and collectWidget. Most other cases declare a local variable with the same
     * name, which hides this field inside their block. It stays null if the preference read or its
     * own construction throws.
     */
    DatabaseQueries dbHelper = null;


    /**
     * Reads the proposer id first and creates the shared DatabaseQueries second, inside one try. A
     * failure in the read therefore also leaves dbHelper null, and the constructor still returns
     * normally after logging the error.
     */
    public ResponseSaver(Context context)  {
        this.context=context;
        try {
            // The stored value is cast to String, so a value of any other type makes the cast
            // throw and ends in the catch below.
            uniqueId = (String) EvidensFramework. preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);
            dbHelper = new DatabaseQueries(context);
        }catch (Exception e) {
            // The object is still built after a failure here, with uniqueId and possibly dbHelper
            // left null.
            this.lastError = ExceptionFormatter.format(e);
            EvidensFramework. logger.logEvent(this.lastError, "SaveDataIntoDB : Fileuploader", null, "Error");
        }
    }



    private String serializeMediaList(ArrayList<ImageData> mediaList) {
        final String mediaDataSeparator = "##", fieldSeparator = "@@";
        //each imagedata has all its properties separated by '@@' and ends with '##'
        String markingData = "";
        ImageData imageData;
        Iterator<ImageData> iterator = mediaList.iterator();
        while (iterator.hasNext()) {
            imageData = iterator.next();
            // String concatenation turns a null getter result into the text "null". Values must
            // not contain "@@" or "##" if the text is to be split back into the same fields.
            markingData += imageData.getProposerId() + fieldSeparator + imageData.getFieldId() + fieldSeparator + imageData.getImagePath() + fieldSeparator
                    + imageData.getTempMarkedImagePath() + fieldSeparator + imageData.getImagePath() + fieldSeparator + imageData.getImageCount() + mediaDataSeparator;
        }
        return markingData;
    }

    /**
     * Reads text in the layout that serializeMediaList writes. The work runs inside a try, so null
     * input or any other exception is logged, and the list built so far is returned in place of an
     * exception.
     */
    private ArrayList<ImageData> parseMediaList(String mediaData) {
        ArrayList<ImageData> mediaList = new ArrayList<>();
        try {
            //each imagedata is separated by '##', its properties by '@@'
            Logger.logInfo("getListDataFromString", mediaData);
            final String mediaDataSeparator = "##", fieldSeparator = "@@";
            // String.split drops trailing empty strings, so the "##" that closes the last item
            // does not add an empty chunk: "x##y##" gives two chunks.
            String[] mediaDataArray = mediaData.split(mediaDataSeparator);
            for (String aMDT : mediaDataArray) {

                //chunk data
                String[] aIMD = aMDT.split(fieldSeparator);

            }
        } catch (Exception e) {
            // The exception is only logged, never passed to the caller.
            Logger.logException(e);
        }
        return mediaList;
    }



    //save data to storage


    private void insertDbRecord(int fieldId,String value,String generatedtabRef)
    {
        // Writes one case-response row for a field: its id, its value, the tab reference it was
        // collected under, status 1 and the current time. It is the only writer collectWidget
        // uses, and it swallows its own failures, so callers carry on after a failed insert.
        try {
            // A fresh local DatabaseQueries is built on each call and hides the field of the same
            // name.
            DatabaseQueries dbHelper=new DatabaseQueries(context);

            Calendar cal = Calendar.getInstance();
            // Calendar.getInstance() holds the current moment, so getTimeInMillis() is
            // milliseconds since the Unix epoch.
            long regTimeStamp = cal.getTimeInMillis();


            ContentValues values = new ContentValues();
            values.put(DbSchema.caseResponseFieldId, fieldId);
            values.put(DbSchema.caseResponseFieldValue, value);
            values.put(DbSchema.caseResponseTabReference, generatedtabRef);
            values.put(DbSchema.caseResponseStatus, 1);
            values.put(DbSchema.caseResponseLastUpdatedOn, regTimeStamp);

            // Empty values are dropped without a row. A null value makes contentEquals throw, and
            // the catch below logs it, so null also writes nothing.
            if(!value.contentEquals("")){
                dbHelper.insertIntoTable(DbSchema.caseResponseTable,values);
            }
        } catch (Exception e)
        {
            this.lastError = ExceptionFormatter.format(e);
            EvidensFramework. logger.logEvent(this.lastError, "SaveDataIntoDB : dbEntery", null, "Error");
        }
    }

    /**
     * Moves a marked image from its temporary name to its final one. The stored path in the
     * marking database is updated first, then the file on disk is renamed. The marking database is
     * opened here and closed in finally, whatever happens in between.
     */
    private void renameTempFile(ImageData imageData) {
        MarkingDbTransaction imageDatabase = null;
        try {
            imageDatabase = new MarkingDbTransaction(context);
            imageDatabase.openDatabase();
            imageDatabase.updateImagePath(imageData.getTempMarkedImagePath(), imageData.getImagePath());
            // String.replace removes every "temp_" in the path, so "/m/temp_a.jpg" becomes
            // "/m/a.jpg". The database update runs first, so if it throws, the file keeps its
            // temporary name.
            EvidensFramework. folderManager.renameFile(imageData.getTempMarkedImagePath(), imageData.getTempMarkedImagePath().replace("temp_", ""));
            Logger.logInfo("Rename Successful", "True");
        } catch (SQLException exception) {
            // SQLException and any other exception are only logged. The caller is not told that
            // the rename failed.
            Logger.logException(exception);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // The null check is needed because the MarkingDbTransaction constructor may itself
            // have thrown before imageDatabase was assigned.
            if (imageDatabase != null) {
                imageDatabase.closeDatabase();
            }
        }
    }

    /**
     * Mirrors a saved answer into the case-response table for header fields. The id list of those
     * fields is shared through EvidensFramework.sectionIds and loaded here on first use, because
     * updateRecord reads it.
     */
    public void updateResponse(int fieldId, String value) {
        // Only a call made while sectionIds is null runs the query. Later calls reuse the stored
        // list.
        if (EvidensFramework.sectionIds == null) {
            DatabaseQueries dbHelper = new DatabaseQueries(context);
            try {
                ArrayList<Integer> Ids = new ArrayList<>();
               List<FieldDefinition> allFields = dbHelper.getIsHeaderFields();
                // A null or empty result still assigns an empty list below, so a form with no
                // header fields does not repeat the query on every save.
                if (allFields != null && allFields.size() > 0) {
                    for (FieldDefinition field : allFields) {
                        Ids.add(field.getFieldId());
                    }
                }
                EvidensFramework.sectionIds = Ids;
            } catch (Exception e) {
                // On failure sectionIds stays null, and the next call tries the load again.
                lastError = ExceptionFormatter.format(e);
                EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : updateCaseResponse", null, "Error");
            }
        }
        // updateRecord calls contains on sectionIds. If the load above failed, that call throws
        // back to whoever called updateResponse.
        updateRecord(fieldId, value);
    }

    /**
     * Writes the current answer of one field to the response-master table. The widget and the kind
     * of write are chosen by the index ControlTypeRegistry gives for the field type. Most cases
     * fill the shared data object, skip the insert when the answer is empty, and then call
     * updateResponse with the answer. Media and image cases also write image-map rows and rename
     * files. Each case catches and logs its own database failures.
     */
    public void persistWidget(FieldDefinition field, LinearLayout container) {
            // One ResponseValue is reused by whichever case runs. Cases that never set remarks or
            // list id write whatever ResponseValue returns for them when they are unset.
            ResponseValue data = new ResponseValue();
            // An index without a case here matches nothing in the switch, and nothing is written.
            switch (ControlTypeRegistry.indexOfControlType(field.getFieldType())){

                // Text field: the trimmed EditText text is the answer. The view lookups run before
                // the try, so a missing layout throws out of persistWidget instead of being
                // logged.
                case 0://edittext
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout edittext = container.findViewWithTag("ET_" + field.getFieldId());
                    data.setResponse(((EditText) edittext.findViewById(R.id.editresponse)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        // An empty answer inserts nothing, but the empty string is still passed to
                        // updateResponse below.
                        if(!data.getResponse().contentEquals("")){
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.TEXTVIEW", null, "Error");
                    }
                    break;

                // Radio group: the answer starts as the id parsed from the checked button's tag.
                // It is then replaced by that option's stored value.
                case 1://radiobutton
                    try {
                        data.setFieldId(field.getFieldId());
                        data.setResponse(field.getLabel());
                        data.setProposerId(uniqueId);
                        LinearLayout radioButton = container.findViewWithTag("RG_" + field.getFieldId());
                        RadioGroup radioGroup_response = (RadioGroup) radioButton.findViewById(R.id.radiogroup_response);

                        // -1 stands for "no checked button". If no stored option matches it, the
                        // response stays "-1" and the insert below is skipped.
                        int id = -1;
                        for (int i = 0; i < radioGroup_response.getChildCount(); i++) {
                            RadioButton btn = (RadioButton) radioGroup_response.getChildAt(i);
                            if (btn.isChecked()) {
                                // A tag "RGB_12" yields id 12. A tag that is not a String, or
                                // whose remainder is not an integer, throws here into the outer
                                // catch, so nothing is saved and updateResponse is not called.
                                id = Integer.parseInt(((String) btn.getTag()).replace("RGB_", ""));
                                break;
                            }
                        }
                        data.setResponse("" + id);
                        try {
                            DatabaseQueries dbHelper = new DatabaseQueries(context);
                            // Looks up the options stored for this field. The first option whose
                            // id equals the checked id supplies the response: an option with id 12
                            // and value 3 turns the response into "3". With no match the response
                            // keeps the id text.
                            List<ChoiceOption> dataList = dbHelper.getFieldDataByFieldId(field.getFieldId());
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i).getId() == id) {
                                    data.setResponse("" + dataList.get(i).getValue());
                                    break;
                                }
                            }
                            ContentValues values = new ContentValues();
                            values.put(DbSchema.responseMasterFormId, field.getFormId());
                            values.put(DbSchema.responseMasterProposerId, uniqueId);
                            values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                            values.put(DbSchema.responseMasterResponse, data.getResponse());
                            values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                            values.put(DbSchema.responseMasterListId, data.getListId());
                            values.put(DbSchema.responseMasterStatus, 1);
                            // The stored response must parse as an integer. A non-numeric option
                            // value throws here and the inner catch logs it, so no row is written,
                            // but the updateResponse call after the inner try still runs.
                            if(Integer.parseInt(data.getResponse())!=-1){
                            dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                          }
                        } catch (Exception e) {
                            lastError = ExceptionFormatter.format(e);
                            EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.RADIOBUTTON", null, "Error");
                        }
                        // This call sits outside the inner try, so it runs even when the lookup or
                        // insert above failed.
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {

                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.RADIOBUTTON", null, "Error");
                    }
                    break;

                // Spinner: the answer is getCount() of the selected Record, because the selected
                // position written first is replaced at once. A null selection, or an item that is
                // not a Record, throws into the outer catch.
                case 2://spinner
                    try {
                        data.setFieldId(field.getFieldId());
                        data.setResponse(field.getLabel());
                        data.setProposerId(uniqueId);
                        LinearLayout spinner = container.findViewWithTag("SP_" + field.getFieldId());
                        Spinner spinnerresponse = (Spinner) spinner.findViewById(R.id.spinnerresponse);
                        data.setResponse("" + spinnerresponse.getSelectedItemPosition());
                        data.setResponse("" + ((Record) spinnerresponse.getSelectedItem()).getCount());
                        try {
                            DatabaseQueries dbHelper = new DatabaseQueries(context);
                            ContentValues values = new ContentValues();
                            values.put(DbSchema.responseMasterFormId, field.getFormId());
                            values.put(DbSchema.responseMasterProposerId, uniqueId);
                            values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                            values.put(DbSchema.responseMasterResponse, data.getResponse());
                            values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                            values.put(DbSchema.responseMasterListId, data.getListId());
                            values.put(DbSchema.responseMasterStatus, 1);
                            // The row is written only when the spinner view itself is VISIBLE, and
                            // no empty check is made. updateResponse below runs whether or not the
                            // row was written.
                            if (spinnerresponse.getVisibility() == View.VISIBLE)
                                dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        } catch (Exception e) {
                            lastError = ExceptionFormatter.format(e);
                            EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.SPINNER", null, "Error");
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.SPINNER", null, "Error");
                    }
                    break;

                // Switch: the answer is the switch's state string, and the remarks come from the
                // trimmed remarks box beside it. These lookups run before the try.
                case 3://switch
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout switch_container = container.findViewWithTag("Switch_" + field.getFieldId());
                    StyleSwitch swt_response = (StyleSwitch) switch_container.findViewById(R.id.styleswitch);
                    data.setResponse(swt_response.getSwitchState());
                    data.setRemarks(((EditText) switch_container.findViewById(R.id.styleswitch_remarks)).getText().toString().trim());

                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        if(!data.getResponse().contentEquals("")){
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(), data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.SWITCH", null, "Error");
                    }
                    break;

                // Signature: the drawn image is saved as a JPEG file. An image-map row records its
                // path with count 1, and a response-master row records the cleaned file name as
                // both answer and remarks.
                case 4://signature
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        LinearLayout signature = container.findViewWithTag("Signature_" + field.getFieldId());
                        ImageView imgview_signature = (ImageView) signature.findViewById(R.id.Signatureimageview);
                        Drawable drawable = imgview_signature.getDrawable();
                        // The ImageView must hold a BitmapDrawable. Any other drawable, or none,
                        // throws, and the catch logs it before anything is written.
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        byte[] imagearray = EvidensFramework. folderManager.toJpegBytes(bitmap);

                        String fileName = field.getLabel() + ".jpg";
                        // saveFile receives the file name, the absolute path of
                        // SignatureDialogFragment.signatureFile and the JPEG bytes. The returned
                        // File gives the path stored in the image-map row.
                        File signature_file = EvidensFramework. folderManager.saveFile(fileName, SignatureDialogFragment.signatureFile.getAbsolutePath(), imagearray);
                        // The regex strips < / ? : | > * and double quotes, but only from the name
                        // stored in the rows; the file itself was saved under fileName unchanged.
                        // A label "A/B" gives fileName "A/B.jpg" and name "AB.jpg".
                        String name = fileName.replaceAll("[</?:|\\>*\"]", "");
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.fieldImageNameMapProposerId, uniqueId);
                        values.put(DbSchema.fieldImageNameMapFieldId, field.getFieldId());
                        values.put(DbSchema.fieldImageNameMapImagePath, signature_file.getAbsolutePath());
                        values.put(DbSchema.fieldImageNameMapImageCount, 1);
                        // The image-map row is inserted before the response row, so a failure in
                        // the second insert leaves the first one in place.
                        dbHelper.insertIntoTable(DbSchema.fieldImageNameMapTable, values);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(DbSchema.responseMasterFieldId, field.getFieldId());
                        contentValues.put(DbSchema.responseMasterProposerId, uniqueId);
                        // The response and the remarks both hold the cleaned name, and list id is
                        // 0. The row is written even for an empty label, whose name is then
                        // ".jpg".
                        contentValues.put(DbSchema.responseMasterResponse, name);
                        contentValues.put(DbSchema.responseMasterListId, 0);
                        contentValues.put(DbSchema.responseMasterIsMarked, 0);
                        contentValues.put(DbSchema.responseMasterStatus, 1);
                        // The form id comes from the stored survey id, not from the field
                        // definition as in the other cases.
                        contentValues.put(DbSchema.responseMasterFormId, dbHelper.getSurveyId());
                        contentValues.put(DbSchema.responseMasterRemarks, name);
                        // This case ends without calling updateResponse, so no case-response
                        // mirroring happens for signatures.
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, contentValues);
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData", null, "Error");
                    }
                    break;

                // Seek bar: the answer is the trimmed text of the edit box next to the bar, found
                // under a TableRow. Empty text inserts nothing but still reaches updateResponse.
                case 5://seekbar
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    TableRow seekbar = container.findViewWithTag("SB_" + field.getFieldId());
                    data.setResponse(((EditText) seekbar.findViewById(R.id.seekbarEdit)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        if(!data.getResponse().contentEquals("")){
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.SEEKBAR", null, "Error");
                    }
                    break;

                // Date picker: the answer is the trimmed text of its edit box. No date parsing
                // happens here, so the text is stored as it appears.
                case 6://datepicker
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    TableRow datepicker = container.findViewWithTag("DatePicker_" + field.getFieldId());
                    data.setResponse(((EditText) datepicker.findViewById(R.id.datepickeredit)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        if(!data.getResponse().contentEquals("")){
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.DATEPICKER", null, "Error");
                    }
                    break;

                // Time picker: same flow as the date picker, reading the time edit box.
                case 7://timepicker
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    TableRow timepicker = container.findViewWithTag("TimePicker_" + field.getFieldId());
                    data.setResponse(((EditText) timepicker.findViewById(R.id.timepickeredit)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        if(!data.getResponse().contentEquals("")){
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.TIMEPICKER", null, "Error");
                    }
                    break;

                // Static table: each cell is saved by a TableWidgetCreator built for that cell's
                // row and column. This case writes no rows itself and never calls updateResponse.
                case 9://statictable

                        LinearLayout heightView = container.findViewWithTag("STable_" + field.getFieldId());
                        TableLayout tableLayout = (TableLayout) heightView.findViewById(R.id.table_layout);
                        try {
                            DatabaseQueries dbHelper = new DatabaseQueries(context);
                            // Only the first FieldLink returned for the table's field id is used.
                            // A null or empty result saves nothing.
                            List<FieldLink> dataFieldsList = dbHelper.getFieldsByFieldId(field.getFieldId());
                            if (dataFieldsList != null) {
                                if (dataFieldsList.size() > 0) {
                                    // If the link has neither row nor column headers, none of the
                                    // branches below runs and nothing is saved.
                                    FieldLink dataFields = dataFieldsList.get(0);
                                    // Row and column mode walks rows 1..getNoOfRowHeaders() and columns
                                    // 0..getNoOfColumnHeaders()-1, looking up each column's identifier
                                    // by its zero-based index.
                                    if (dataFields.isRowHeader() && dataFields.isColumnHeader()) {
                                        // With 2 row headers and 3 column headers, the loops visit
                                        // cells (1,0), (1,1), (1,2), (2,0), (2,1) and (2,2), which
                                        // makes six persistFieldData calls.
                                        int maxCol = dataFields.getNoOfColumnHeaders();
                                        int maxRows = dataFields.getNoOfRowHeaders();
                                        for (int i = 1; i <= maxRows; i++)
                                        {
                                            for (int j = 0; j < maxCol; j++)
                                            {
                                                // The column identifier does not depend on i, so
                                                // each column's lookup is repeated once per row.
                                                // Only the first RecordStats is used, and a null or
                                                // empty result skips the cell.
                                                List<RecordStats> columnIdentifierList = dbHelper.getColumnIndexes(dataFields.getFieldId(), j);
                                                if (columnIdentifierList != null) {
                                                    if (columnIdentifierList.size() > 0) {
                                                        RecordStats columnIdentifier = columnIdentifierList.get(0);
                                                        // The identifier's getRowCount() is passed as the id
                                                        // to getFieldsById, and the first definition found
                                                        // describes the cell. If none is found, fieldsData
                                                        // stays null and is still handed to
                                                        // TableWidgetCreator.
                                                        List<FieldDefinition> fieldsList = dbHelper.getFieldsById(columnIdentifier.getRowCount());
                                                        FieldDefinition fieldsData = null;
                                                        if (fieldsList != null) {
                                                            if (fieldsList.size() > 0) {
                                                                fieldsData = fieldsList.get(0);
                                                            }
                                                        }

                                                        TableWidgetCreator col_table = new TableWidgetCreator(context, fieldsData, i, j,0);
                                                        // persistFieldData receives the cell definition, the
                                                        // table layout, the identifier's getTotalCount() and
                                                        // the table's own field id.
                                                        col_table.persistFieldData(fieldsData, tableLayout, columnIdentifier.getTotalCount(), dataFields.getFieldId());
                                                    }
                                                }
                                            }
                                        }
                                    } else if (dataFields.isColumnHeader()) {
                                        // Column-only mode uses the same per-cell steps as above,
                                        // over rows 1 to getNoOfFixedRows() and columns 0 to
                                        // getNoOfColumnHeaders()-1.
                                        int maxCol = dataFields.getNoOfColumnHeaders();
                                        // In column-only mode the row count comes from
                                        // getNoOfFixedRows().
                                        int maxRows = dataFields.getNoOfFixedRows();
                                        for (int i = 1; i <= maxRows; i++) {
                                            for (int j = 0; j < maxCol; j++) {
                                                List<RecordStats> columnIdentifierList = dbHelper.getColumnIndexes(dataFields.getFieldId(), j);
                                                if (columnIdentifierList != null) {
                                                    if (columnIdentifierList.size() > 0) {
                                                        RecordStats columnIdentifier = columnIdentifierList.get(0);
                                                        List<FieldDefinition> fieldsList = dbHelper.getFieldsById(columnIdentifier.getRowCount());
                                                        FieldDefinition fieldsData = null;
                                                        if (fieldsList != null) {
                                                            if (fieldsList.size() > 0) {
                                                                fieldsData = fieldsList.get(0);
                                                            }
                                                        }

                                                        TableWidgetCreator col_table = new TableWidgetCreator(context, fieldsData, i, j,0);
                                                        if(dataFields.getFieldId()==9)
                                                        {
                                                            Logger.logVerbose("","");
                                                        }
                                                        col_table.persistFieldData(fieldsData, tableLayout, columnIdentifier.getTotalCount(), dataFields.getFieldId());
                                                    }

                                                }
                                            }
                                        }
                                    } else if (dataFields.isRowHeader()) {
                                        // Row-only mode uses one-based columns 1..getNoOfFixedColumns().
                                        // Each row identifier is looked up by row index on every
                                        // column pass.
                                        int maxCol = dataFields.getNoOfFixedColumns();
                                        int maxRows = dataFields.getNoOfRowHeaders();

                                        // With 2 row headers and 3 fixed columns this visits six
                                        // cells, (1,1) through (2,3), and each is saved by its own
                                        // TableWidgetCreator.
                                        for (int i = 1; i <= maxRows; i++) {
                                            for (int j = 1; j <= maxCol; j++) {
                                                List<RecordStats> rowIdentifierList = dbHelper.getRowIndexes(dataFields.getFieldId(), i);
                                                if (rowIdentifierList != null) {
                                                    if (rowIdentifierList.size() > 0) {
                                                        RecordStats rowIdentifier = rowIdentifierList.get(0);
                                                        List<FieldDefinition> fieldsList = dbHelper.getFieldsById(rowIdentifier.getRowCount());
                                                        FieldDefinition fieldsData = null;
                                                        if (fieldsList != null) {
                                                            if (fieldsList.size() > 0) {
                                                                fieldsData = fieldsList.get(0);
                                                            }
                                                        }

                                                        TableWidgetCreator row_table = new TableWidgetCreator(context, fieldsData, i, j,0);
                                                        row_table.persistFieldData(fieldsData, tableLayout, rowIdentifier.getTotalCount(), dataFields.getFieldId());
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            lastError = ExceptionFormatter.format(e);
                            EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.STATICTABLE", null, "Error");
                        }


                    break;

                // Checkbox group: every checked box becomes one row whose answer is the box's tag
                // text. deleteFieldInResponseMaster is called for this form, proposer and field
                // before the new rows are inserted.
                case 11://checkbox
                    ResponseValue checkboxvalue = null;
                    List<ResponseValue> checkboxlist = new ArrayList<ResponseValue>();
                    LinearLayout checkbox = container.findViewWithTag("CBG_" + field.getFieldId());
                    try {
                        LinearLayout checkboxgroup = (LinearLayout) checkbox.findViewById(R.id.checkbox_response);
                        for (int i = 0; i < checkboxgroup.getChildCount(); i++) {
                            // Every child of the group is cast to CheckBox. Any other kind of
                            // child throws into the outer catch, and then nothing for this field
                            // is deleted or inserted.
                            CheckBox checkBox = (CheckBox) checkboxgroup.getChildAt(i);
                            if (checkBox.isChecked()) {
                                checkboxvalue = new ResponseValue();
                                checkboxvalue.setFieldId(field.getFieldId());
                                checkboxvalue.setResponse(field.getLabel());
                                // The label set first is replaced at once by the tag, so the tag
                                // text is the stored answer.
                                checkboxvalue.setResponse(checkBox.getTag().toString());
                                checkboxvalue.setProposerId(uniqueId);
                                checkboxvalue.setStatus(1);
                                checkboxlist.add(checkboxvalue);
                            }
                        }

                        try {
                            DatabaseQueries dbbase = new DatabaseQueries(context);
                            // This call runs before the batch insert and even when no box is
                            // checked; in that case an empty list is passed on.
                            dbbase.deleteFieldInResponseMaster(field.getFormId(), uniqueId, field.getFieldId());
                            List<ContentValues> values = new ArrayList<>();
                            for (int i = 0; i < checkboxlist.size(); i++) {
                                ContentValues rowValues = new ContentValues();
                                rowValues.put(DbSchema.responseMasterFieldId, checkboxlist.get(i).getFieldId());
                                rowValues.put(DbSchema.responseMasterFormId, field.getFormId());
                                rowValues.put(DbSchema.responseMasterProposerId, uniqueId);
                                rowValues.put(DbSchema.responseMasterResponse, checkboxlist.get(i).getResponse());
                                rowValues.put(DbSchema.responseMasterStatus, checkboxlist.get(i).getStatus());
                                values.add(rowValues);
                            }
                            dbbase.insertByFieldType(DbSchema.responseMasterTable, values, 2);
                            // checkboxvalue holds the last checked box. With boxes tagged "4" and
                            // "7" ticked, two rows are written and updateResponse gets "7". With
                            // none ticked, it gets "".
                            updateResponse(field.getFieldId(), checkboxvalue != null ? checkboxvalue.getResponse() : "");
                        } catch (Exception e) {
                            lastError = ExceptionFormatter.format(e);
                            EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.CHECKBOX", null, "Error");
                        }
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.CHECKBOX", null, "Error");
                    }
                    break;

                // Geo field: latitude and longitude are read from two text views, with their
                // display labels removed.
                case 12://geofield
                    data.setFieldId(field.getFieldId());
                    LinearLayout geofield = container.findViewWithTag("GEO_" + field.getFieldId());
                    // Stored as "lat::lon", the form that FieldPopulator splits and labels again.
                    data.setResponse(((TextView) geofield.findViewById(R.id.textresponselat)).getText().toString().replace("Latitude : ", "")
                            + "::" + ((TextView) geofield.findViewById(R.id.textresponselong)).getText().toString().replace("Longitude : ", ""));
                    data.setProposerId(uniqueId);
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        // With "Latitude : 12.5" and "Longitude : 77.1" the answer is
                        // "12.5::77.1". The "::" is always added, so this check never skips the
                        // insert; two blank views still give "::".
                        if(!data.getResponse().contentEquals("")){
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.GEOFIELD", null, "Error");
                    }
                    break;

                // Media switch: each media item still flagged "New" gets a numbered file name, an
                // image-map row and a response row. The answer of that row is the item's cleaned
                // tag text.
                case 14://mediaswitch
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout media_switch_container = container.findViewWithTag("MediaSwitch_" + field.getFieldId());
                    StyleSwitch swt_media_response = (StyleSwitch) media_switch_container.findViewById(R.id.styleswitch);
                    // The remarks carry the switch state for every response row this case writes.
                    data.setRemarks(swt_media_response.getSwitchState());

                    LinearLayout mediacontainer = (LinearLayout) media_switch_container.findViewById(R.id.mediacontainer);
                    try {
                        DatabaseQueries dbqueries = new DatabaseQueries(context);
                        // When the switch reads "false" in any letter case,
                        // deleteImageDataByFieldId and deleteResponseDataByFieldId are called for
                        // this field and proposer first. The loop below still runs over any items
                        // in the container.
                        if (swt_media_response.getSwitchState().equalsIgnoreCase("false")) {
                            dbqueries.deleteImageDataByFieldId(field.getFieldId(), uniqueId);
                            dbqueries.deleteResponseDataByFieldId(field.getFieldId(), uniqueId);
                        }
                        // Numbering starts from getMaxImageCount for the field, read through the
                        // shared dbHelper field rather than a local one.
                        int image_count = dbHelper.getMaxImageCount(field.getFieldId());
                        for (int i = 0; i < mediacontainer.getChildCount(); i++) {
                            View layout = mediacontainer.getChildAt(i);
                            TextView textViewFlag = layout.findViewById(R.id.containerMediaFlag);
                            // Only items flagged "New" are processed. After saving, the flag is
                            // set to "Existing", so a later save does not add the same item again.
                            if (textViewFlag.getText().toString().equals("New")) {
                                TextView textViewPath = layout.findViewById(R.id.containerMediaName);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(DbSchema.fieldImageNameMapProposerId, uniqueId);
                                contentValues.put(DbSchema.fieldImageNameMapFieldId, field.getFieldId());
                                // The first "@digits@" marker becomes the current count. With a
                                // stored maximum of 2 and two new items "img_@0@.jpg" and
                                // "img_@5@.jpg", they become "img_2.jpg" and "img_3.jpg", with
                                // counts and list ids 2 and 3.
                                String file_path = textViewPath.getText().toString().replaceFirst("@[0-9]*@", "" + image_count);
                                contentValues.put(DbSchema.fieldImageNameMapImagePath, file_path);
                                contentValues.put(DbSchema.fieldImageNameMapImageCount, image_count);
                                // The file on disk is renamed from the old view text to the
                                // numbered path before the row is inserted, and the view shows the
                                // new path afterwards.
                                EvidensFramework. folderManager.renameFile(textViewPath.getText().toString(), file_path);
                                dbHelper.insertIntoTable(DbSchema.fieldImageNameMapTable, contentValues);
                                textViewPath.setText(file_path);
                                textViewFlag.setText("Existing");
                                // The answer is the item's tag preview text with < / ? : | > * and
                                // double quotes removed. An empty tag writes no response row, but
                                // the image-map row above has already been inserted.
                                data.setResponse(((TextView) layout.findViewById(R.id.tagname_preview)).getText().toString().replaceAll("[</?:|\\>*\"]", ""));
                                ContentValues values = new ContentValues();
                                values.put(DbSchema.responseMasterFormId, field.getFormId());
                                values.put(DbSchema.responseMasterProposerId, uniqueId);
                                values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                                values.put(DbSchema.responseMasterResponse, data.getResponse());
                                values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                                // Post-increment: this row gets the current count, and the next
                                // new item gets one more.
                                values.put(DbSchema.responseMasterListId, image_count++);
                                values.put(DbSchema.responseMasterStatus, 1);
                                if(!data.getResponse().contentEquals("")){
                                dbHelper.insertCheckListResponse(DbSchema.responseMasterTable, values);
                                }
                                updateResponse(data.getFieldId(),data.getResponse());
                            }
                        }
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.MEDIASWITCH", null, "Error");
                    }
                    break;

                // Media control: like the media switch, but without the switch. Each response row
                // stores the file's bare name as remarks and is followed by a location update from
                // the item's "lat,lon" text.
                case 15:////mediacontrol
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout mediacontainermain = container.findViewWithTag("Media_" + field.getFieldId());
                    EditText edtTagName = mediacontainermain.findViewById(R.id.tagname);
                    try {
                        LinearLayout mediaItemsLayout = (LinearLayout) mediacontainermain.findViewById(R.id.mediacontainer);
                        // Numbering again starts from getMaxImageCount through the shared dbHelper
                        // field, with the same "@digits@" renaming as the media switch.
                        int image_count = dbHelper.getMaxImageCount(field.getFieldId());
                        for (int i = 0; i < mediaItemsLayout.getChildCount(); i++) {
                            View layout = mediaItemsLayout.getChildAt(i);
                            TextView textViewFlag = layout.findViewById(R.id.containerMediaFlag);
                            if (textViewFlag.getText().toString().equals("New")) {
                                TextView textViewPath = layout.findViewById(R.id.containerMediaName);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(DbSchema.fieldImageNameMapProposerId, uniqueId);
                                contentValues.put(DbSchema.fieldImageNameMapFieldId, field.getFieldId());
                                String file_path = textViewPath.getText().toString().replaceFirst("@[0-9]*@", "" + image_count);
                                contentValues.put(DbSchema.fieldImageNameMapImagePath, file_path);
                                contentValues.put(DbSchema.fieldImageNameMapImageCount, image_count);
                                EvidensFramework. folderManager.renameFile(textViewPath.getText().toString(), file_path);
                                dbHelper.insertIntoTable(DbSchema.fieldImageNameMapTable, contentValues);
                                textViewPath.setText(file_path);
                                textViewFlag.setText("Existing");
                                data.setResponse(((TextView) layout.findViewById(R.id.tagname_preview)).getText().toString().replaceAll("[</?:|\\>*\"]", ""));
                                TextView textViewLatLon = layout.findViewById(R.id.containerMediaLatLon);
                                // The location text must contain a comma: "12.5,77.1" gives lat
                                // "12.5" and lon "77.1". Without a comma, latlon[1] throws into
                                // the catch after the file has been renamed and its image-map row
                                // written, and later items are not processed.
                                String[] latlon = textViewLatLon.getText().toString().split(",");
                                String lat = latlon[0];
                                String lon = latlon[1];
                                ContentValues values = new ContentValues();
                                values.put(DbSchema.responseMasterFormId, field.getFormId());
                                values.put(DbSchema.responseMasterProposerId, uniqueId);
                                values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                                values.put(DbSchema.responseMasterResponse, data.getResponse());
                                // Only the part after the last "/" is kept, so "/m/img_2.jpg"
                                // becomes "img_2.jpg". The image-map row above already holds the
                                // full path.
                                String[] filename = file_path.split("/");
                                file_path = filename[filename.length - 1];
                                values.put(DbSchema.responseMasterRemarks, file_path);
                                values.put(DbSchema.responseMasterListId, image_count++);
                                values.put(DbSchema.responseMasterStatus, 1);
                                if(!data.getResponse().contentEquals("")){
                                dbHelper.insertCheckListResponse(DbSchema.responseMasterTable, values);
                                }
                                updateResponse(data.getFieldId(),data.getResponse());

                                DatabaseQueries base = new DatabaseQueries(context);
                                // Both coordinates must parse as doubles. Otherwise the catch
                                // below ends the loop, after this item's rows are already written.
                                base.updateFieldImage(data.getFieldId(), uniqueId, null, Double.parseDouble(lat), Double.parseDouble(lon));
                            }
                        }
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.MediaControl", null, "Error");
                    }
                    break;

                // Single image: processed only while its flag reads "New", and the image-map row
                // always gets count 1.
                case 16://Image
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout image_container = container.findViewWithTag("Image_" + field.getFieldId());
                    try {
                        TextView textViewFlag = image_container.findViewById(R.id.containerImageFlag);
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        // A flag other than "New" means the image was saved earlier, and the case
                        // then writes nothing.
                        if (textViewFlag.getText().toString().equals("New")) {
                            TextView textViewPath = image_container.findViewById(R.id.containerImageName);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(DbSchema.fieldImageNameMapProposerId, uniqueId);
                            contentValues.put(DbSchema.fieldImageNameMapFieldId, field.getFieldId());
                            contentValues.put(DbSchema.fieldImageNameMapImageCount, 1);
                            String file_path = textViewPath.getText().toString();
                            contentValues.put(DbSchema.fieldImageNameMapImagePath, file_path);
                            EvidensFramework. folderManager.renameFile(textViewPath.getText().toString(), file_path);
                            dbHelper.insertIntoTable(DbSchema.fieldImageNameMapTable, contentValues);
                            textViewPath.setText(file_path);
                            textViewFlag.setText("Existing");
                            // The answer is the camera tag text with the same eight characters
                            // removed. Empty text skips the response row, but not the image-map
                            // row, updateResponse or the location update.
                            data.setResponse(((TextView) image_container.findViewById(R.id.tagname_camera)).getText().toString().replaceAll("[</?:|\\>*\"]", ""));
                            TextView textViewLatLon = image_container.findViewById(R.id.containerImageLatLon);
                            // Same "lat,lon" rule as the media control: a missing comma throws
                            // after the image-map row is written and the flag already reads
                            // "Existing".
                            String[] latlon = textViewLatLon.getText().toString().split(",");
                            String lat = latlon[0];
                            String lon = latlon[1];
                            ContentValues values = new ContentValues();
                            values.put(DbSchema.responseMasterFormId, field.getFormId());
                            values.put(DbSchema.responseMasterProposerId, uniqueId);
                            values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                            values.put(DbSchema.responseMasterResponse, data.getResponse());
                            String[] filename = file_path.split("/");
                            file_path = filename[filename.length - 1];
                            values.put(DbSchema.responseMasterRemarks, file_path);
                            values.put(DbSchema.responseMasterListId, data.getListId());
                            values.put(DbSchema.responseMasterStatus, 1);
                            if(!data.getResponse().contentEquals("")){
                            dbHelper.insertCheckListResponse(DbSchema.responseMasterTable, values);
                            }
                            updateResponse(data.getFieldId(),data.getResponse());
                            DatabaseQueries base = new DatabaseQueries(context);
                            base.updateFieldImage(data.getFieldId(), uniqueId, null, Double.parseDouble(lat), Double.parseDouble(lon));
                        }
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.IMAGECONTROL", null, "Error");
                    }
                    break;

                // Text area: the trimmed text of the large edit box. Empty text writes no row but
                // is still passed to updateResponse.
                case 17://textarea
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout multiline_layout = container.findViewWithTag("TA_" + field.getFieldId());
                    data.setResponse(((EditText) multiline_layout.findViewById(R.id.bigeditresponse)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        if(!data.getResponse().contentEquals("")){
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.TEXTAREA", null, "Error");
                    }
                    break;

                case 18://Video
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout video = container.findViewWithTag("Video_" + field.getFieldId());
                    break;

                // Name: the row is built only inside the empty check, and updateResponse is then
                // called with the trimmed text in every case.
                case 21://name
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout name = (LinearLayout) container.findViewWithTag("Name_" + field.getFieldId());
                    data.setResponse(((EditText) name.findViewById(R.id.nameResponse)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        if(!data.getResponse().contentEquals("")){
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.NAME", null, "Error");
                    }
                    break;

                // Numeric: the trimmed text is stored as a string. No number parsing happens here,
                // and the empty rule is the same as for the name case.
                case 22://numericcontrol
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout numeric = container.findViewWithTag("Numeric_" + field.getFieldId());
                    data.setResponse(((EditText) numeric.findViewById(R.id.numericresponse)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        if(!data.getResponse().contentEquals("")){
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.NUMERIC", null, "Error");
                    }
                    break;

                // Contact: the trimmed text of the contact box, with the same empty rule as the
                // name case.
                case 23://contact
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout contact = container.findViewWithTag("Contact_" + field.getFieldId());
                    data.setResponse(((EditText) contact.findViewById(R.id.contactresponse)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        if(!data.getResponse().contentEquals("")){
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.CONTACT", null, "Error");
                    }
                    break;

                // Email: stored as typed after trimming. No format check is made here.
                case 24://email
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout email = container.findViewWithTag("EMAIL_" + field.getFieldId());
                    data.setResponse(((EditText) email.findViewById(R.id.emailresponse)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        if(!data.getResponse().contentEquals("")){
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.EMAIL", null, "Error");
                    }
                    break;

                // Address: reads a layout with the same "TA_" tag prefix and edit box id as the
                // text area case, so both types depend on that tag.
                case 26://address
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout address = container.findViewWithTag("TA_" + field.getFieldId());
                    data.setResponse(((EditText) address.findViewById(R.id.bigeditresponse)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        if(!data.getResponse().contentEquals("")){
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.ADDRESS", null, "Error");
                    }
                    break;

                // Image marking: one marked image per field. Its details come from a serialized
                // list in a hidden text view. The image-map row is written with the final marked
                // path, the temporary file is renamed, and a response row and a location update
                // follow.
                case 28://imagemarking
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout img_marking_container = container.findViewWithTag("ImageMark_" + field.getFieldId());
                    TextView edittext_tagname = img_marking_container.findViewById(R.id.tagname_camera_marker);
                    TextView edittext_img_data = img_marking_container.findViewById(R.id.containerImgMarkingdata);
                    // The list is parsed from text in the format serializeMediaList writes, and
                    // every later step uses only its first item.
                    ArrayList<ImageData> imageDataList = parseMediaList(edittext_img_data.getText().toString());


                    // The answer is the tag text with < / ? : | > * and double quotes removed.
                    data.setResponse(edittext_tagname.getText().toString().replaceAll("[</?:|\\>*\"]", ""));

                    TextView textViewrLatLon = img_marking_container.findViewById(R.id.containerImgMarkingLatLon);
                    String[] latlon = textViewrLatLon.getText().toString().split(",");
                    // "0" is used for any coordinate the text lacks: "12.5,77.1" sets both, while
                    // "12.5" alone sets lat and keeps lon at "0".
                    String lat = "0";
                    String lon = "0";

                    try {
                        lat = latlon[0];
                        lon = latlon[1];

                    } catch (Exception e) {

                        Logger.logException(e);
                    }

                    MarkingDbTransaction imageDatabase = null;

                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        //quotes are doubled so the tag name stays a single SQL literal
                        String proposerFilter = uniqueId.replace("'", "''");
                        // query and whereClause select the same image-map row: this proposer, the
                        // first item's field id and its image count. Both are passed to the
                        // four-argument insertIntoTable together with the new values.
                        String query = "SELECT * FROM " + DbSchema.fieldImageNameMapTable + " WHERE " + DbSchema.fieldImageNameMapProposerId + " = '" +
                                proposerFilter + "'  AND " + DbSchema.fieldImageNameMapFieldId + " = " + imageDataList.get(0).getFieldId() + " AND " +
                                DbSchema.fieldImageNameMapImageCount + " = " + imageDataList.get(0).getImageCount();
                        String whereClause = DbSchema.fieldImageNameMapProposerId + " = '" + proposerFilter + "'  AND " + DbSchema.fieldImageNameMapFieldId + " = " +
                                imageDataList.get(0).getFieldId() + " AND " + DbSchema.fieldImageNameMapImageCount + " = " + imageDataList.get(0).getImageCount();

                        ContentValues values = new ContentValues();
                        values.put(DbSchema.fieldImageNameMapProposerId, uniqueId);
                        values.put(DbSchema.fieldImageNameMapFieldId, imageDataList.get(0).getFieldId());
                        values.put(DbSchema.fieldImageNameMapImagePath, imageDataList.get(0).getImagePath());
                        // The marked path is stored with every "temp_" removed, which matches the
                        // name renameTempFile gives the file below. The temporary marked path
                        // column is set to an empty string.
                        values.put(DbSchema.fieldImageNameMapMarkedImagePath, imageDataList.get(0).getTempMarkedImagePath().replace("temp_", ""));
                        values.put(DbSchema.fieldImageNameMapTempMarkedImagePath, "");
                        values.put(DbSchema.fieldImageNameMapImageCount, imageDataList.get(0).getImageCount());
                        dbHelper.insertIntoTable(DbSchema.fieldImageNameMapTable, values, whereClause, query);


                        // The shared MarkingDbTransaction instance stays open across
                        // renameTempFile and markImage; renameTempFile opens and closes its own
                        // separate instance. This one is closed in finally.
                        imageDatabase = MarkingDbTransaction.getInstance(context);
                        imageDatabase.openDatabase();

                        renameTempFile(imageDataList.get(0));
                        // markImage receives the same path without "temp_" that the file was just
                        // renamed to.
                        imageDatabase.markImage(imageDataList.get(0).getTempMarkedImagePath().replace("temp_", ""));

                        // The response row is written only when image data exists for this field
                        // and proposer after the insert above.
                        List<ImageData> filepath = dbHelper.getImageDataByFieldId(field.getFieldId(), uniqueId);

                        if (!filepath.isEmpty()) {

                            ContentValues data1 = new ContentValues();
                            data1.put(DbSchema.responseMasterFormId, field.getFormId());
                            data1.put(DbSchema.responseMasterProposerId, uniqueId);
                            data1.put(DbSchema.responseMasterFieldId, data.getFieldId());
                            data1.put(DbSchema.responseMasterResponse, data.getResponse());
                            try {

                                DatabaseQueries dbHelper2=new DatabaseQueries(context);
                                // A second read of the same data supplies the remarks: the last
                                // path segment of the temp marked path when that path is
                                // non-empty, otherwise the last segment of the image path, so
                                // "/m/a.jpg" gives "a.jpg". A failure here is logged, and the row
                                // is still written without remarks.
                                List<ImageData> path = dbHelper2.getImageDataByFieldId(data.getFieldId(), uniqueId);

                                if(path != null && path.size() > 0) {
                                    ImageData imageData = path.get(0);

                                    if (imageData.getTempMarkedImagePath() != null && imageData.getTempMarkedImagePath().length() > 0) {

                                        String[] temp = imageData.getTempMarkedImagePath().split("/");
                                        String imageName = temp[temp.length - 1];
                                        data1.put(DbSchema.responseMasterRemarks, imageName);

                                    } else {

                                        String[] temp = imageData.getImagePath().split("/");
                                        String imageName = temp[temp.length - 1];
                                        data1.put(DbSchema.responseMasterRemarks, imageName);

                                    }

                                }
                            }catch (Exception e) {
                                lastError = ExceptionFormatter.format(e);
                                EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData", null, "Error");
                            }

                            // List id is fixed at 1 for this field type.
                            data1.put(DbSchema.responseMasterListId, 1);
                            data1.put(DbSchema.responseMasterStatus, 1);
                            if(!data.getResponse().contentEquals("")){
                            dbHelper.insertRadioResponse(DbSchema.responseMasterTable, data1);
                            }

                        }
                        // This call runs even when no response row was written, and it passes the
                        // cleaned tag text.
                        updateResponse(data.getFieldId(),data.getResponse());


                        // The first item's field id is reset to 0 and the list is written back to
                        // the hidden view, so the view no longer carries this field's id after a
                        // save.
                        imageDataList.get(0).setFieldId(0);
                        edittext_img_data.setText(serializeMediaList(imageDataList));

                        DatabaseQueries base = new DatabaseQueries(context);
                        // Parsing fails if a coordinate is not numeric text, such as an empty
                        // location text. The catch logs it after the rows above have been written.
                        base.updateFieldImage(data.getFieldId(), uniqueId, null, Double.parseDouble(lat), Double.parseDouble(lon));
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.IMAGEMARKING", null, "Error");
                    } finally {
                        // Closes the shared instance even when an earlier step threw.
                        if (imageDatabase != null) imageDatabase.closeDatabase();
                    }

                    break;

                case 29://Audio
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout audio = container.findViewWithTag("Audio_" + field.getFieldId());
                    break;

                // Image rotator: no view value is read. One response row is written for each image
                // stored for this field and proposer.
                case 31://imagerotator
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout imagerotator = container.findViewWithTag("ImageRotator_" + field.getFieldId());
                    TextView tagname = imagerotator.findViewById(R.id.tagname_imageRotator);
                    MarkingDbTransaction imageDatabase1 = null;
                    try {
                        DatabaseQueries dbbase = new DatabaseQueries(context);
                        imageDatabase1 = MarkingDbTransaction.getInstance(context);
                        imageDatabase1.openDatabase();
                        List<ImageData> dataList = dbbase.getImageDataByFieldId(field.getFieldId(), uniqueId);
                        if (!dataList.isEmpty()) {
                            for (int i = 0; i < dataList.size(); i++) {
                                ContentValues values = new ContentValues();
                                values.put(DbSchema.responseMasterFormId, field.getFormId());
                                values.put(DbSchema.responseMasterProposerId, uniqueId);
                                values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                                // The answer is the last path segment and the list id is the image
                                // count, so "/r/img_3.jpg" with count 3 gives answer "img_3.jpg"
                                // and list id 3.
                                String[] temp = dataList.get(i).getImagePath().split("/");
                                String imageName = temp[temp.length - 1];
                                values.put(DbSchema.responseMasterResponse, imageName);
                                values.put(DbSchema.responseMasterListId, dataList.get(i).getImageCount());
                                values.put(DbSchema.responseMasterStatus, 1);

                                // Images with a non-empty temp marked path are flagged as marked,
                                // with remarks "Marked". Other images leave both columns unset.
                                if (dataList.get(i).getTempMarkedImagePath() != null && !(dataList.get(i).getTempMarkedImagePath().contentEquals(""))) {
                                    values.put(DbSchema.responseMasterIsMarked, 1);
                                    values.put(DbSchema.responseMasterRemarks, "Marked");
                                }
                                dbbase.insertCheckListResponse(DbSchema.responseMasterTable, values);
                            }
                        }
                        // data still holds the field label here, so the label is what
                        // updateResponse receives.
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.IMAGEROTATOR", null, "Error");
                    } finally {
                        if (imageDatabase1 != null) imageDatabase1.closeDatabase();
                    }
                    break;

                // Switch with remarks: the same rows as the plain switch case, read from its own
                // tagged layout.
                case 33://SwitchWithRemarks
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout switchwithremarks_container = container.findViewWithTag("SwitchWithRemarks_" + field.getFieldId());
                    StyleSwitch swt_switchwithremarks = (StyleSwitch) switchwithremarks_container.findViewById(R.id.styleswitch);
                    data.setResponse(swt_switchwithremarks.getSwitchState());
                    data.setRemarks(((EditText) switchwithremarks_container.findViewById(R.id.styleswitch_remarks)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        if(!data.getResponse().contentEquals("")){
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.SWITCH", null, "Error");
                    }
                    break;

                // Alphanumeric: reads the same edit box id as the text field case under its own
                // tag prefix, and follows the name case's empty rule.
                case 34://AlphaNumeric
                    data.setFieldId(field.getFieldId());
                    data.setResponse(field.getLabel());
                    data.setProposerId(uniqueId);
                    LinearLayout alphanumeric = (LinearLayout) container.findViewWithTag("AlphaNumeric_" + field.getFieldId());
                    data.setResponse(((EditText) alphanumeric.findViewById(R.id.editresponse)).getText().toString().trim());
                    try {
                        DatabaseQueries dbHelper = new DatabaseQueries(context);
                        if(!data.getResponse().contentEquals("")){
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.responseMasterFormId, field.getFormId());
                        values.put(DbSchema.responseMasterProposerId, uniqueId);
                        values.put(DbSchema.responseMasterFieldId, data.getFieldId());
                        values.put(DbSchema.responseMasterResponse, data.getResponse());
                        values.put(DbSchema.responseMasterRemarks, data.getRemarks());
                        values.put(DbSchema.responseMasterListId, data.getListId());
                        values.put(DbSchema.responseMasterStatus, 1);
                        dbHelper.insertRadioResponse(DbSchema.responseMasterTable, values);
                        }
                        updateResponse(data.getFieldId(),data.getResponse());
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : persistData-WidgetParams.NAME", null, "Error");
                    }
                    break;

            }
    }



    /**
     * Saves one field's answer as a case-response row linked to generatedtabRef. Only widgets
     * currently shown are saved, because each reading case returns early when isShown() is false.
     * Cases that break reach the single insertDbRecord call at the end. Cases that return have
     * either saved their own rows or save nothing for that type.
     */
    public void collectWidget(FieldConfig field, LinearLayout drawerLayout ,String generatedtabRef) {

        CaseRecord data = new CaseRecord();
        // The same ControlTypeRegistry index as in persistWidget picks the case, and the same tag
        // prefixes locate the views.
        int controlIndex = ControlTypeRegistry.indexOfControlType(field.getFieldType());
        switch (controlIndex) {

            case 0://edittext
                data.setFieldId(field.getFieldId());
                LinearLayout edittextLayout = (LinearLayout) drawerLayout.findViewWithTag("ET_" + field.getFieldId());
                // isShown() is true only when this view and every ancestor are visible, so a field
                // under any hidden ancestor is skipped.
                if (!edittextLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) edittextLayout.findViewById(R.id.editresponse)).getText().toString().trim());
                break;

            // Radio group: unlike persistWidget, this saves the raw id from the checked button's
            // tag, not the option's stored value; a tag "RGB_12" saves "12".
            case 1://radiobutton
                data.setFieldId(field.getFieldId());
                LinearLayout radioButton =  drawerLayout.findViewWithTag("RG_" + field.getFieldId());
                if(!radioButton.isShown()){
                    return;
                }
                RadioGroup radioGroup_response = (RadioGroup)radioButton.findViewById(R.id.radiogroup_response);
                try {
                    String id = null;
                    for (int i = 0; i < radioGroup_response.getChildCount(); i++) {
                        RadioButton btn = (RadioButton) radioGroup_response.getChildAt(i);
                        if (btn.isChecked()) {
                            id = ((String) btn.getTag()).replace("RGB_", "");
                            break;
                        }
                    }
                    // With no button checked, id stays null. insertDbRecord then throws on the
                    // null inside its own try, so no row is written.
                    data.setFieldValue(id);
                }catch (Exception e){
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : WidgetParams.RADIOBUTTON", null, "Error");
                }

                break;

            // The spinner saves directly and returns, so it skips the shared insert at the end. A
            // hidden spinner saves nothing.
            case 2://spinner
                try
                {
                    data.setFieldId(field.getFieldId());
                    LinearLayout spinner = drawerLayout.findViewWithTag("SP_" + field.getFieldId());
                    if(!spinner.isShown()){
                        return;
                    }
                            Spinner spinnerresponse = spinner.findViewById(R.id.spinnerresponse);
                            data.setFieldValue("" + ((Record) spinnerresponse.getSelectedItem()).getCount());

                    insertDbRecord(data.getFieldId(),data.getFieldValue(),generatedtabRef);
                }catch (Exception e){
                lastError = ExceptionFormatter.format(e);
                EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : WidgetParams.SPINNER", null, "Error");
                         }
                return;

            // Switch: the StyleSwitch state string is the value.
            case 3://switch
                data.setFieldId(field.getFieldId());
                LinearLayout switcherLayout = (LinearLayout) drawerLayout.findViewWithTag("Switch_" + field.getFieldId());
                if (!switcherLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((StyleSwitch)switcherLayout.findViewById(R.id.styleswitch)).getSwitchState());
                break;

            // Signature, static table, image marking and image rotator fields write nothing here;
            // persistWidget has its own cases for them.
            case 4://signature

                return;

            case 5://seekbar
                data.setFieldId(field.getFieldId());
                TableRow seekbar = (TableRow) drawerLayout.findViewWithTag("SB_" + field.getFieldId());
                if (!seekbar.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) seekbar.findViewById(R.id.seekbarEdit)).getText().toString().trim());
                break;

            case 6://datepicker
                data.setFieldId(field.getFieldId());
                TableRow datepicker = (TableRow) drawerLayout.findViewWithTag("DatePicker_" + field.getFieldId());
                if (!datepicker.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) datepicker.findViewById(R.id.datepickeredit)).getText().toString().trim());
                break;

            case 7://timepicker
                data.setFieldId(field.getFieldId());
                TableRow timepicker = (TableRow) drawerLayout.findViewWithTag("TimePicker_" + field.getFieldId());
                if (!timepicker.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) timepicker.findViewById(R.id.timepickeredit)).getText().toString().trim());
                break;

            case 9://statictable

                return;

            // Checkbox group: each ticked box is saved as its own case-response row, with the
            // box's tag text as the value.
            case 11://checkboxgroup
                List<CheckboxAnswer> selectedChoiceList= new ArrayList<CheckboxAnswer>();
                LinearLayout checkbox = drawerLayout.findViewWithTag("CBG_" + field.getFieldId());
                if (!checkbox.isShown()) {
                    return;
                }
                try {
                    LinearLayout checkboxgroup = checkbox.findViewById(R.id.checkbox_response);
                    for (int i = 0; i < checkboxgroup.getChildCount(); i++)
                    {
                        CheckBox checkboxItem = (CheckBox) checkboxgroup.getChildAt(i);
                        if(checkboxItem.isChecked()){
                            CheckboxAnswer checkboxAnswer = new CheckboxAnswer();
                            checkboxAnswer.setFieldId(field.getFieldId());
                            checkboxAnswer.setProposerId(field.getIdentificationId());
                            // The tag must be an integer string. A tag like "x" throws here and
                            // the loop stops, but the rows below are still written for the boxes
                            // gathered before it.
                            checkboxAnswer.setOptionId(Integer.valueOf(checkboxItem.getTag().toString()));
                            checkboxAnswer.setValue(checkboxItem.getTag().toString());
                            // This second call replaces the identification id set above, so the
                            // proposer id ends up as uniqueId.
                            checkboxAnswer.setProposerId(uniqueId);
                            checkboxAnswer.setStatus(1);
                            selectedChoiceList.add(checkboxAnswer);
                        }
                    }

                }catch (Exception e){
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : WidgetParams.CHECKBOX", null, "Error");
                }
                // This loop runs after the try, so a failure part way through still saves the
                // boxes collected up to that point.
                for (int i = 0; i < selectedChoiceList.size(); i++)
                {
                    insertDbRecord(selectedChoiceList.get(i).getFieldId(),selectedChoiceList.get(i).getValue(),generatedtabRef);
                }
                return;

            // Geo field: the layout is looked up, but no value is saved in this path.
            case 12://geofield
                data.setFieldId(field.getFieldId());
                LinearLayout geoLayout = (LinearLayout) drawerLayout.findViewWithTag("GEO_" + field.getFieldId());
                return;

            // Media switch: the switch state is saved only when the layout is shown, but the new
            // media items below are numbered, renamed and recorded in the image map whether or not
            // it is shown.
            case 14://mediaswitch
                data.setFieldId(field.getFieldId());
                LinearLayout media_switch_container = (LinearLayout) drawerLayout.findViewWithTag("MediaSwitch_" + field.getFieldId());
                if (media_switch_container.isShown()) {
                    data.setFieldValue(((StyleSwitch)media_switch_container.findViewById(R.id.styleswitch)).getSwitchState());
                    insertDbRecord(data.getFieldId(),data.getFieldValue(),generatedtabRef);
                }
                LinearLayout mediacontainer = (LinearLayout) media_switch_container.findViewById(R.id.mediacontainer);
                // Reads through the shared dbHelper field. Renumbering follows the same "@digits@"
                // rule as in persistWidget.
                int image_count = dbHelper.getMaxImageCount(data.getFieldId());
                for (int i = 0; i < mediacontainer.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) mediacontainer.getChildAt(i);
                    TextView textViewFlag = layout.findViewById(R.id.containerMediaFlag);
                    if (textViewFlag.getText().toString().equals("New")) {
                        TextView textViewPath = layout.findViewById(R.id.containerMediaName);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(DbSchema.fieldImageNameMapProposerId, uniqueId);
                        contentValues.put(DbSchema.fieldImageNameMapFieldId, data.getFieldId());
                        // The first "@digits@" marker becomes the current count, which starts at
                        // the stored maximum and rises by one per new item. For
                        // example, "v_@0@.mp4" with a count of 3 gives "v_3.mp4". The flag is not
                        // changed to "Existing" here, so persistWidget will still see these items
                        // as "New".
                        String file_path = textViewPath.getText().toString().replaceFirst("@[0-9]*@", "" + image_count++);
                        contentValues.put(DbSchema.fieldImageNameMapImagePath, file_path);
                        EvidensFramework. folderManager.renameFile(textViewPath.getText().toString(), file_path);
                        dbHelper.insertIntoTable(DbSchema.fieldImageNameMapTable, contentValues);
                        textViewPath.setText(file_path);
                    }
                }
                return;

            // Media control: the trimmed tag name is saved as the value, then new items are
            // numbered and renamed as in the media switch case. The image-map rows here carry no
            // image count column.
            case 15:///mediacontrol
                data.setFieldId(field.getFieldId());
                LinearLayout mediacontainermain2 = (LinearLayout) drawerLayout.findViewWithTag("Media_" + field.getFieldId());
                if (!mediacontainermain2.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) mediacontainermain2.findViewById(R.id.tagname)).getText().toString().trim());
                insertDbRecord(data.getFieldId(),data.getFieldValue(),generatedtabRef);

                int image_count2 = dbHelper.getMaxImageCount(field.getFieldId());
                LinearLayout mediacontainer2 = (LinearLayout) mediacontainermain2.findViewById(R.id.mediacontainer);
                for (int i = 0; i < mediacontainer2.getChildCount(); i++) {
                    LinearLayout layout2 = (LinearLayout) mediacontainer2.getChildAt(i);
                    TextView textViewFlag2 = layout2.findViewById(R.id.containerMediaFlag);
                    if (textViewFlag2.getText().toString().equals("New")) {
                        TextView textViewPath = layout2.findViewById(R.id.containerMediaName);
                        ContentValues contentValues = new ContentValues();

                        contentValues.put(DbSchema.fieldImageNameMapProposerId, uniqueId);
                        contentValues.put(DbSchema.fieldImageNameMapFieldId, data.getFieldId());
                        // Post-increment: with a stored maximum of 4, the first new item is
                        // numbered 4 and the second 5.
                        String file_path = textViewPath.getText().toString().replaceFirst("@[0-9]*@", "" + image_count2++);
                        contentValues.put(DbSchema.fieldImageNameMapImagePath, file_path);
                        EvidensFramework. folderManager.renameFile(textViewPath.getText().toString(), file_path);
                        dbHelper.insertIntoTable(DbSchema.fieldImageNameMapTable, contentValues);
                        textViewPath.setText(file_path);
                    }
                }
                return;

            // Text area, name, number, contact, email, address and alphanumeric each read the
            // trimmed text of their edit box and go on to the shared insert, which drops empty
            // text.
            case 17://textarea
                data.setFieldId(field.getFieldId());
                LinearLayout textareaLayout = (LinearLayout) drawerLayout.findViewWithTag("TA_" + field.getFieldId());
                if (!textareaLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) textareaLayout.findViewById(R.id.bigeditresponse)).getText().toString().trim());
                break;

            case 21://name
                data.setFieldId(field.getFieldId());
                LinearLayout nameLayout = (LinearLayout) drawerLayout.findViewWithTag("Name_" + field.getFieldId());
                if (!nameLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) nameLayout.findViewById(R.id.nameResponse)).getText().toString().trim());
                break;

            case 22://number
                data.setFieldId(field.getFieldId());
                LinearLayout numericLayout = (LinearLayout) drawerLayout.findViewWithTag("Numeric_" + field.getFieldId());
                if (!numericLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) numericLayout.findViewById(R.id.numericresponse)).getText().toString().trim());
                break;

            case 23://contact
                data.setFieldId(field.getFieldId());
                LinearLayout contactLayout = (LinearLayout) drawerLayout.findViewWithTag("Contact_" + field.getFieldId());
                if (!contactLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) contactLayout.findViewById(R.id.contactresponse)).getText().toString().trim());
                break;

            case 24://emailaddress
                data.setFieldId(field.getFieldId());
                LinearLayout emailLayout = (LinearLayout) drawerLayout.findViewWithTag("EMAIL_" + field.getFieldId());
                if (!emailLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) emailLayout.findViewById(R.id.emailresponse)).getText().toString().trim());
                break;

            // Address uses the same "TA_" tag and edit box id as the text area case.
            case 26://address
                data.setFieldId(field.getFieldId());
                LinearLayout addressLayout = (LinearLayout) drawerLayout.findViewWithTag("TA_" + field.getFieldId());
                if (!addressLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) addressLayout.findViewById(R.id.bigeditresponse)).getText().toString().trim());
                break;

            case 28://imagemarking

                return;

            case 31://imagerotator

                return;

            // Only the switch state is saved here; the remarks text that persistWidget stores is
            // not read.
            case 33://switchwithremarks
                data.setFieldId(field.getFieldId());
                LinearLayout switchWithRemarksLayout = (LinearLayout) drawerLayout.findViewWithTag("SwitchWithRemarks_" + field.getFieldId());
                if (!switchWithRemarksLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((StyleSwitch)switchWithRemarksLayout.findViewById(R.id.styleswitch)).getSwitchState());
                break;

            case 34://AlphaNumeric
                data.setFieldId(field.getFieldId());
                LinearLayout alphanumericLayout = (LinearLayout) drawerLayout.findViewWithTag("AlphaNumeric_" + field.getFieldId());
                if (!alphanumericLayout.isShown()) {
                    return;
                }
                data.setFieldValue(((EditText) alphanumericLayout.findViewById(R.id.editresponse)).getText().toString().trim());
                break;

            // Any other index saves nothing.
            default:
                return;
        }
        // Shared insert for the cases that break out of the switch. An empty value writes no row,
        // and a null one is logged inside insertDbRecord.
        insertDbRecord(data.getFieldId(),data.getFieldValue(),generatedtabRef);
    }

    /**
     * Writes a value for fieldId into the case-response table against the current proposer id, but
     * only for fields listed in EvidensFramework.sectionIds. That list must be non-null when this
     * is called. updateResponse makes sure of this unless its own load failed.
     */
    public void updateRecord(int fieldId, String value) {

        if(EvidensFramework.sectionIds.contains(fieldId))
        {
            // A local uniqueId, re-read from preferences, hides the field. If the read fails it
            // stays "" and the write still runs with it.
            String uniqueId="";
            try {
                uniqueId = (String) EvidensFramework. preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);
            } catch (Exception e) {
               lastError= ExceptionFormatter.format(e);
                EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : updateMethod", null, "Error");
            }
            ContentValues values = new ContentValues();
            values.put(DbSchema.caseResponseFieldValue, value);
            DatabaseQueries dbHelper = new DatabaseQueries(context);
            try {
                // insertIntoCaseResponse receives the table, the field id, the proposer id and a
                // row holding only the value column.
                dbHelper.insertIntoCaseResponse(DbSchema.caseResponseTable,fieldId,uniqueId, values);
            } catch (Exception e) {
                lastError= ExceptionFormatter.format(e);
                EvidensFramework. logger.logEvent(lastError, "SaveDataIntoDB : updateMethod", null, "Error");
            }
        }



    }
}
