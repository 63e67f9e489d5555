/*
 * Shows a field label together with latitude and longitude read once from GPSTracker while the
 * view is built, and stores them as one string joined by "::". The constructor reads the tab
 * reference and the drawer item from preferences. createView fills the coordinate texts, populate
 * replaces them from a stored response by splitting on "::", and isRequired writes the joined
 * string to the case-response and response-master tables. Each write is wrapped in its own try
 * block. hasValue always returns true, so this field never blocks validation.
 */
package com.calsator.widgets;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.GPSTracker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GeoFieldWidget extends FieldWidget {

  LinearLayout container;
  /**
   * Holds the formatted text of the last caught exception and is overwritten by each later
   * failure.
   */
  private String lastError = "";
  GPSTracker gpsTracker;
  TextView label;
  TextView latitudeText;
  TextView longitudeText;

  public GeoFieldWidget(FieldDefinition caseRecord, Context context, int index) {
    this.caseRecord = caseRecord;
    this.context = context;
    this.index = index;
    database = new DatabaseQueries(context);

    try{
      // A failed read or cast is logged and leaves tabRefNumber unassigned.
      tabRefNumber = (String) this.getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
    }catch (Exception e){
      lastError = ExceptionFormatter.format(e);
      EvidensFramework.logger.logEvent(lastError, "WidgetGeoField : Text", null, "Error");
    }

    try{
      itemIndex = (int) this.getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
    }catch (Exception e) {
      EvidensFramework.logger.logEvent(e.getMessage(), "WidgetGeoField", e.getMessage(), "error");
    }
  }

  @Override
  public View createView() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    container = (LinearLayout) inflater.inflate(R.layout.template_geofield, null);
    label = (TextView) container.findViewById(R.id.edit_text);
    label.setText(caseRecord.getLabel());
    longitudeText = (TextView) container.findViewById(R.id.textresponselong);
    latitudeText = (TextView) container.findViewById(R.id.textresponselat);

    try {
      // GPS access is inside the try, so a tracker failure is only logged and the view is still
      // returned, with the coordinate texts left at their layout values.
      gpsTracker = new GPSTracker(context);

      // fill in the coordinates only when a location is available
      if (gpsTracker.isProviderAvailable()) {
        String latitude = String.valueOf(gpsTracker.getLatitude());
        String longitude = String.valueOf(gpsTracker.getLongitude());
        // The displayed text, label prefix included, is what isRequired later saves.
        longitudeText.setText("Longitude : " + longitude);
        latitudeText.setText("Latitude : " + latitude);
      }
    }catch (Exception e){
      Logger.logException(e);
    }
    if(caseRecord.isHidden()) {
      setIndex(View.GONE);
    }

    // With drawer item 2 selected, only the first index stays editable
    if(itemIndex==2 && index!=1) {
      setInputEnabled(false);
    }

    return container;
  }

  @Override
  public void setIndex(int index) {
    container.setVisibility(index);
  }

  /**
   * Neither TextView has a listener set here, so this only changes their enabled state.
   */
  public void setInputEnabled(boolean enable){
    latitudeText.setEnabled(enable);
    longitudeText.setEnabled(enable);
  }

  @Override
  public void populate() {
    loadResponses();
    if ((responses != null) && (responses.size() > 0)) {
      // The stored value must contain "::". Without it, value[1] throws an
      // ArrayIndexOutOfBoundsException. Each part is saved with its label prefix.
      String[] value= responses.get(0).getResponse().split("::");
      latitudeText.setText(value[0]);
      longitudeText.setText(value[1]);
    }
  }

  @Override
  public boolean isRequired() {
    boolean shouldContinue = true;
    List<ContentValues> values;
    // For latitude 12.5 and longitude 77.1 this gives "Latitude : 12.5::Longitude : 77.1". The
    // separator is always added, so data is never empty (two blank texts give "::"), and both
    // emptiness checks below pass.
    String data = latitudeText.getText().toString().trim() + "::" + longitudeText.getText().toString().trim();
    // Each table write has its own try, so an exception in the case-response write is logged and
    // the master write still runs. Exceptions do not change shouldContinue.
    try{

      ContentValues caseResponseData;
      final long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
      {
        /*ENTRY INTO CASE RESPONSE TABLE*/
        caseResponseData = new ContentValues();
        caseResponseData.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
        caseResponseData.put(DbSchema.caseResponseFieldValue, data);
        caseResponseData.put(DbSchema.caseResponseTabReference,tabRefNumber);
        caseResponseData.put(DbSchema.caseResponseLastUpdatedOn, currentTimeInMillis);
        caseResponseData.put(DbSchema.caseResponseSurveyId, this.database.getSurveyId());
        caseResponseData.put(DbSchema.caseResponseStatus, 1);
        caseResponseData.put(DbSchema.caseResponseInvCode, this.database.getInvestigatorCode());
        caseResponseData.put(DbSchema.caseResponseUploadStatus,0);
        //IS_REJECTED
        if(getResponseCount()==0)
        {
          caseResponseData.put(DbSchema.caseResponseIsRejected, 0);
          caseResponseData.put(DbSchema.caseResponseRejectedVersionNo,"V1");
          caseResponseData.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);

        }
        values = new ArrayList<>();
        values.add(caseResponseData);
        if ( (!data.contentEquals("")) && caseResponseData.size() > 0) {
          if(!saveCaseResponse(values)){
            shouldContinue = false;
          }
        }
      }
    }catch (Exception e){
      lastError = ExceptionFormatter.format(e);
      EvidensFramework.logger.logEvent(lastError, "WidgetGeoField : saveFieldData()", null, "Error");
    }

    try{
      /*ENTRY INTO RESPONSE MASTER TABLE*/
      ContentValues responseMasterData = new ContentValues();
      responseMasterData.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
      responseMasterData.put(DbSchema.responseMasterProposerId, tabRefNumber);
      responseMasterData.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
      responseMasterData.put(DbSchema.responseMasterResponse, data);
      // Remarks and list id are stored as the string "0", and status is stored as 1.
      responseMasterData.put(DbSchema.responseMasterRemarks, "0");
      responseMasterData.put(DbSchema.responseMasterListId, "0");
      responseMasterData.put(DbSchema.responseMasterStatus, 1);

      values = new ArrayList<>();
      values.add(responseMasterData);
      if((!data.contentEquals("")) && values.size()>0) {
        if (!saveResponse(values,0)) {
          shouldContinue = false;
        }
      }
    }catch (Exception e){
      lastError = ExceptionFormatter.format(e);
      EvidensFramework.logger.logEvent(lastError, "WidgetGeoField : saveFieldData()", null, "Error");
    }
    // False only when a save returns false; caught exceptions leave it true.
    return shouldContinue;
  }

  @Override
  public boolean hasValue() {
    // No check is made, even for mandatory fields.
    return true;
  }

}
