/*
 * Shows a text input for an email answer, checks it, and saves the trimmed text as the field's
 * response. The constructor reads the tab reference and the selected drawer item from preferences.
 * createView builds the views that every other method uses, so it must run first. populate fills
 * the input from the first loaded response. hasValue marks blank mandatory or invalid input with
 * an error on the UI thread. isRequired writes a case-response row for header fields and a
 * response-master row. Losing focus calls updateError, which re-checks only whether a mandatory
 * field is empty.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.EmailValidator;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EmailWidget extends FieldWidget {

  /**
   * Static, so it is shared by every EmailWidget and holds the formatted text of the last
   * exception caught in a constructor.
   */
  private static String lastError = "";
  private LinearLayout container;
  private EditText emailInput;
  /**
   * Package-private and only set in createView, which must run before any Runnable that sets an
   * error on it.
   */
  TextInputLayout inputLayout;

  public EmailWidget(FieldDefinition caseRecord, Context context,int index) {
    this.caseRecord = caseRecord;
    this.context = context;
    this.index = index;
    database = new DatabaseQueries(context);

    try{
      // If the preference read or the String cast fails, the error is formatted, logged and stored
      // in lastError, and this constructor leaves tabRefNumber unassigned.
      tabRefNumber = (String) this.getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
    }catch (Exception e){
      lastError = ExceptionFormatter.format(e);
      EvidensFramework.logger.logEvent(lastError, "Email : WidgetEmail", null, "Error");
    }
    try{
      // A failure here is logged with the raw exception message and leaves itemIndex unassigned,
      // so the editability checks in createView use whatever value it already had.
      itemIndex = (int) this.getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
    }catch (Exception e) {
      EvidensFramework.logger.logEvent(e.getMessage(), "Email", e.getMessage(), "error");
    }
  }

  /**
   * Runs only for mandatory fields: text that is not empty clears the error and empty text shows
   * the field's error message. Each update is posted with runOnUiThread, so context must be an
   * Activity or the cast throws.
   */
  private void updateError (final Editable editable){
    if(caseRecord.isMandatory()) {
      if (!TextUtils.isEmpty(editable))
        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            inputLayout.setError(null);
          }
        });
      else
        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            inputLayout.setError(caseRecord.getErrorMessage());
          }
        });

    }
  }

  @Override
  public View createView() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so this container is the root that setIndex shows or hides and that
    // the caller adds to its layout.
    container = (LinearLayout) inflater.inflate(R.layout.template_email, null);
    inputLayout = (TextInputLayout) container.findViewById(R.id.textInputLayout);
    emailInput = (EditText) container.findViewById(R.id.emailresponse);
    inputLayout.setHint(caseRecord.getLabel());

    TextView mandatory = (TextView) container.findViewById(R.id.mandatory);
    // The marker starts INVISIBLE, which keeps its space, and becomes visible only for mandatory
    // fields.
    mandatory.setVisibility(View.INVISIBLE);
    if (caseRecord.isMandatory())
      mandatory.setVisibility(View.VISIBLE);

    if(caseRecord.isHidden()) {
      // setIndex takes a View visibility constant, so GONE collapses the whole widget and hasValue
      // then always passes.
      setIndex(View.GONE);
    }

    // Verified fields stay editable only for the first index
    if(caseRecord.isReadOnly() && index==1 || !caseRecord.isReadOnly()) {
      setInputEnabled(true);
    }else {
      setInputEnabled(false);
    }

    // With drawer item 2 selected, only the first index stays editable
    if(itemIndex==2 && index!=1) {
      setInputEnabled(false);
    }

    emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Checks only when focus leaves the input, not on each keystroke.
        if (!hasFocus) {
          updateError(((EditText) v).getText());
        }
      }
    });

    return container;
  }

  @Override
  public void setIndex(int index) {
    container.setVisibility(index);
  }

  public void setInputEnabled(boolean enable){
    emailInput.setEnabled(enable);
  }

  @Override
  public void populate() {
    loadResponses();

    // Only the first loaded response is shown; a null or empty list leaves the input blank.
    if ((responses != null) && (responses.size() > 0)) {
      emailInput.setText(responses.get(0).getResponse());
    }
  }

  @Override
  public boolean isRequired() {
    // Becomes false only when a save call reports failure; a skipped save leaves it true.
    boolean success = true;
    List<ContentValues> cv = new ArrayList<>();
    final long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
    {
            /*ENTRY INTO CASE RESPONSE TABLE*/
      ContentValues caseResponseContentValues = new ContentValues();
      // Only header fields get a case-response row.
      if (caseRecord.isHeader()) {
        caseResponseContentValues.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
        caseResponseContentValues.put(DbSchema.caseResponseFieldValue, emailInput.getText().toString().trim());
        caseResponseContentValues.put(DbSchema.caseResponseTabReference,tabRefNumber);
        caseResponseContentValues.put(DbSchema.caseResponseLastUpdatedOn, currentTimeInMillis);
        caseResponseContentValues.put(DbSchema.caseResponseSurveyId, this.database.getSurveyId());
        caseResponseContentValues.put(DbSchema.caseResponseStatus, 1);
        caseResponseContentValues.put(DbSchema.caseResponseInvCode, this.database.getInvestigatorCode());
        caseResponseContentValues.put(DbSchema.caseResponseUploadStatus,0);

        //IS_REJECTED
        if(getResponseCount()==0)
        {
          caseResponseContentValues.put(DbSchema.caseResponseIsRejected, 0);
          caseResponseContentValues.put(DbSchema.caseResponseRejectedVersionNo,"V1");
          caseResponseContentValues.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);

        }
        cv.add(caseResponseContentValues);
        // Blank trimmed text skips the case-response save; cv.size() > 0 always holds here because
        // the row was just added.
        if (!(emailInput.getText().toString().trim()).contentEquals("") && cv.size() > 0) {
          if ((!saveCaseResponse(cv)))
            success = false;
        }
      }

      /*ENTRY INTO RESPONSE MASTER TABLE*/
      ContentValues cv1 = new ContentValues();
      cv1.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
      cv1.put(DbSchema.responseMasterProposerId, tabRefNumber);
      cv1.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
      cv1.put(DbSchema.responseMasterResponse, emailInput.getText().toString().trim());
      // The list is cleared so the master save receives only cv1.
      cv.clear();
      cv.add(cv1);
      // The master row is saved when the text is not blank or when populate loaded earlier
      // responses, so clearing a saved answer stores an empty string over it.
      if ((!(emailInput.getText().toString().trim()).contentEquals("") || (responses != null && responses.size() > 0)) && cv.size() > 0) {
        if ((!saveResponse(cv, 0))) {
          success = false;
        }
      }

    }
    return success;
  }

  @Override
  public boolean hasValue() {
    // A hidden or collapsed widget counts as filled.
    if (container.getVisibility() == View.VISIBLE) {
      if (emailInput.getText().toString().trim().length() == 0) {
        if (caseRecord.isMandatory()) {
          ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              inputLayout.setError(caseRecord.getErrorMessage());
            }
          });
          return false;
        } else
          return true;
      } else {
        // Text that is not blank must pass EmailValidator whether or not the field is mandatory,
        // so an optional field holding invalid text still returns false and shows the validation
        // message.
        EmailValidator emailValidator = new EmailValidator();
        if (emailValidator.isValid(emailInput.getText().toString().trim()))
          return true;
        else {
          ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              inputLayout.setError(context.getString(R.string.email_validation));
            }
          });
          return false;
        }
      }
    } else
      return true;
  }
}
