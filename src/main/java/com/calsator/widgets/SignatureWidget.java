/*
 * Builds a signature field: an image view that opens a SignatureDialogFragment when tapped and
 * then saves the captured bitmap as a JPEG. The dialog gets the same image view plus a
 * per-reference folder path, and it both draws into the view and reloads the signature for
 * populate. createView must run before the other methods, since it sets layout and the image view
 * and then creates the dialog. isRequired writes the JPEG into that folder and records its path in
 * the media table and its name in the response table. For header fields it also writes the name to
 * the case response table.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.utils.SignatureDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SignatureWidget extends FieldWidget implements View.OnClickListener {
    private LinearLayout layout;
    private TextView signatureText;
    private ImageView signatureImage;
    SignatureDialogFragment signatureDialog;
    /**
     * Used as the source label in every log call in this class.
     */
    String logTag = "SignatureWidget";

    public SignatureWidget(FieldDefinition question, Context context, int viableIndex) {
        caseRecord = question;
        this.context = context;
        index = viableIndex;
        database = new DatabaseQueries(context);
        try {
            // A failed read is only logged, and tabRefNumber keeps its prior value; that value
            // then becomes part of both the dialog folder path and the save folder.
            tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ex.getMessage(), logTag, ex.getMessage(), "error");
        }
        try {
            itemIndex = (int) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ex.getMessage(), logTag, ex.getMessage(), "error");
        }

    }

    private void initDialog() {
        // The path passed to the dialog is the app files directory, then "/", appfolder,
        // signaturefolder, tabRefNumber and a trailing "/"; for reference T1 it ends in the
        // signature folder name followed by "T1/".
        String questionId = caseRecord.getFieldId() + "";
        signatureDialog = new SignatureDialogFragment(signatureImage, null, context.getString(R.string.app_name), context.getFilesDir().toString() + "/" + context.getString(R.string.appfolder) + context.getString(R.string.signaturefolder) + tabRefNumber + "/", questionId);
    }

    /**
     * Returns the screen view.
     **/
    @Override
    public View createView() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(R.layout.template_signature, null);

        signatureText = layout.findViewById(R.id.signatureText);
        signatureImage = layout.findViewById(R.id.Signatureimageview);

        // Mandatory
        TextView mandatoryTextView = layout.findViewById(R.id.mandatory);
        mandatoryTextView.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory())
            mandatoryTextView.setVisibility(View.VISIBLE);

        //Init fragment Dialog
        initDialog();

        signatureText.setText(caseRecord.getLabel());

        signatureImage.setOnClickListener(this);

        if (caseRecord.isHidden()) {
            setIndex(View.GONE);
        }
        // Same enable rule as other widgets: enabled unless read-only with an index other than 1,
        // then disabled again for itemIndex 2 with an index other than 1.
        if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        if (itemIndex == 2) {
            if (index != 1) {
                setEnabled(false);
            }
        }
        return layout;
    }

    /**
     * Save the signature field
     */
    @Override
    public boolean isRequired() {
        boolean returnValue = true;
        // With no drawable nothing is written, and the method returns true.
        if (signatureImage.getDrawable() != null) {
            try {
                // A drawable that is not a BitmapDrawable makes this cast throw; the catch below
                // logs it and returns false.
                BitmapDrawable drawable = (BitmapDrawable) signatureImage.getDrawable();
                Bitmap bmap = drawable.getBitmap();
                // A null bitmap also returns true without writing any file or row.
                if (bmap == null) {
                    return true;
                } else {
                    byte[] imageBytes = EvidensFramework.folderManager.toJpegBytes(bmap);
                    // The file name is the label plus ".jpg", with the characters < / ? : | > *
                    // and double quote removed; for example "Sign/Here?" becomes "SignHere.jpg".
                    // Fields with the same label in one reference share a name.
                    String imageName = (caseRecord.getLabel() + ".jpg").replaceAll("[</?:|\\>*\"]", "");

                    //Save image to app folder
                    File proposerDir = EvidensFramework.folderManager.createFolder(context.getString(R.string.appfolder) + context.getString(R.string.signaturefolder) + tabRefNumber, "");
                    // Creates the directory chain if the folder returned by createFolder does not
                    // exist yet, before saveFile writes into it.
                    if (!proposerDir.exists()) {
                        proposerDir.mkdirs();
                    }
                    File file = EvidensFramework.folderManager.saveFile(imageName, proposerDir.getAbsolutePath(), imageBytes);

                    //Media table entry for the saved image
                    List<ContentValues> questionImageNamesTable = new ArrayList<>();
                    ContentValues image = new ContentValues();
                    image.put(DbSchema.fieldImageNameMapProposerId, tabRefNumber);
                    image.put(DbSchema.fieldImageNameMapFieldId, caseRecord.getFieldId());
                    image.put(DbSchema.fieldImageNameMapImagePath, file.getAbsolutePath());
                    // A signature is recorded as a single image, so the count is fixed at 1.
                    image.put(DbSchema.fieldImageNameMapImageCount, 1);
                    questionImageNamesTable.add(image);

                    // Save image path to the database
                    if (questionImageNamesTable.size() > 0) {
                        // A failed media save only marks the result false; the response rows are
                        // still written.
                        if (!saveMediaResponse(questionImageNamesTable))
                            returnValue = false;
                    }

                    //Update response table
                    List<ContentValues> proposerResponse = new ArrayList<>();
                    ContentValues proposerResponseTable = new ContentValues();
                    proposerResponseTable.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
                    proposerResponseTable.put(DbSchema.responseMasterProposerId, tabRefNumber);
                    proposerResponseTable.put(DbSchema.responseMasterResponse, imageName);
                    proposerResponseTable.put(DbSchema.responseMasterListId, 0);
                    proposerResponseTable.put(DbSchema.responseMasterIsMarked, 0);
                    proposerResponseTable.put(DbSchema.responseMasterStatus, 1);
                    // The form id column is filled with the survey id from the database, and the
                    // remarks column below repeats the image name.
                    proposerResponseTable.put(DbSchema.responseMasterFormId, database.getSurveyId());
                    proposerResponseTable.put(DbSchema.responseMasterRemarks, imageName);
                    proposerResponse.add(proposerResponseTable);

                    if (proposerResponse.size() > 0) {
                        if (!saveResponse(proposerResponse, 0)) {
                            returnValue = false;
                        }
                    }

                    // Non-header fields stop after the response table; only header fields go on to
                    // the case response row.
                    if (!caseRecord.isHeader()) {
                        return returnValue;
                    } else {
                        //Update caseresponse
                        List<ContentValues> caseResponse = new ArrayList<>();
                        ContentValues caseResponseTable = new ContentValues();
                        caseResponseTable.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
                        caseResponseTable.put(DbSchema.caseResponseTabReference, tabRefNumber);
                        caseResponseTable.put(DbSchema.caseResponseFieldValue, imageName);
                        caseResponseTable.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
                        caseResponseTable.put(DbSchema.caseResponseStatus, 1);
                        caseResponseTable.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
                        caseResponseTable.put(DbSchema.caseResponseUploadStatus, 0);
                        // As in the other widgets, the rejection and version columns are set only
                        // when no earlier responses are counted.
                        if (getResponseCount() == 0) {
                            caseResponseTable.put(DbSchema.caseResponseIsRejected, 0);
                            caseResponseTable.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                            caseResponseTable.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                        }

                        caseResponse.add(caseResponseTable);
                        if (caseResponse.size() > 0) {
                            if (!saveCaseResponse(caseResponse)) {
                                returnValue = false;
                            }
                        }

                    }
                }
            } catch (Exception exception) {
                // Any exception in the encode, file or database steps is logged and turns the
                // result false.
                String lastError = ExceptionFormatter.format(exception);
                EvidensFramework.logger.logEvent(lastError, logTag + " : persistData", null, "Error");
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Hide or show the field
     */
    @Override
    public void setIndex(int _visiblity) {
        // Takes a View visibility constant and applies it to the whole field layout.
        layout.setVisibility(_visiblity);
    }

    /**
     * Enable/Disable the signature field
     */
    public void setEnabled(boolean isEnable) {
        // Both flags are changed so a disabled field neither looks active nor opens the dialog on
        // tap.
        signatureImage.setEnabled(isEnable);
        signatureImage.setClickable(isEnable);
    }

    @Override
    public void populate() {
        // Relies on signatureDialog from createView; the dialog was built with signatureImage, so
        // it is the dialog, not this method, that updates the view.
        signatureDialog.loadSignature();
    }

    /**
     * Returns false and shows a message when a visible mandatory signature is missing
     */

    @Override
    public boolean hasValue() {
        // Hidden or optional fields always pass. Only the presence of a drawable is checked, not
        // what the bitmap shows.
        if (layout.getVisibility() == View.VISIBLE && caseRecord.isMandatory()) {
            final BitmapDrawable signature = (BitmapDrawable) signatureImage.getDrawable();
            if (signature != null) {
                return true;
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    ToastHelper.showToast(context, "Please Enter " + caseRecord.getLabel());
                }
            });
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.Signatureimageview) {
            // Opens the dialog through the support fragment manager under the tag "Show"; context
            // must be a FragmentActivity for this cast to succeed.
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            signatureDialog.show(ft, "Show");
        }
    }
}
