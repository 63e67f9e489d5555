/*
 * Shows or hides the input views tied to one form field when its switch is tapped, and removes
 * that field's media when the switch is turned off. The first constructor sets the text field's
 * visibility from the switch's current state; the second only stores two layouts. On a click, a
 * state other than "true" reveals every non-null view and clears the text field. A state of "true"
 * looks up the media stored for the field's id and, if any exists, asks for confirmation before
 * deleting the files and their database rows and hiding the views. Each view is updated in its own
 * try block, so one failure is logged without stopping the rest.
 */
package com.dorridex.generali.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SwitchClickListener implements View.OnClickListener {

    Context context;
    StyleSwitch switchView;
    View view;
    /**
     * Filled on each click that takes the removal path and read later by the dialog's Delete
     * handler, which walks this list to find the files to remove.
     */
    List<ImageData> mediaItems = new ArrayList<>();
    /**
     * A new query helper is built from the listener's context on each removal click; the Delete
     * handler reuses it to delete the rows.
     */
    DatabaseQueries mediaRepository = null;
    private FieldDefinition dataStore;
    RelativeLayout relativeLayout;
    EditText inputField;
    TableLayout tableLayout;
    LinearLayout buttonLayout;
    LinearLayout listLayout;
    /**
     * Holds the text of the most recently formatted exception, which is also sent to the framework
     * logger.
     */
    private String errorText = "";


    public SwitchClickListener() {

    }

    /**
     * Only this constructor syncs visibility at creation: parseBoolean is true for "true" in any
     * letter case, so any other state, including null, hides the text field.
     */
    public SwitchClickListener(Context context, View view, StyleSwitch Switch, EditText inputField, FieldDefinition dataStore) {
        this.switchView = Switch;
        this.dataStore = dataStore;
        this.inputField = inputField;
        this.context = context;
        this.view = view;
        try {
            if (inputField != null) {

                if (Boolean.parseBoolean(this.switchView.getSwitchState())) {
                    inputField.setVisibility(View.VISIBLE);
                } else {
                    inputField.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            errorText = ExceptionFormatter.format(e);
            // A failure here, for instance while reading the switch state, is logged under the
            // constructor's tag and leaves the field's visibility as it was.
            EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : SwitchClickListner", null, "Error");


        }
    }


    /**
     * Keeps both layouts without touching their visibility, so they stay as laid out until the
     * first click.
     */
    public SwitchClickListener(Context context, View view, StyleSwitch Switch, LinearLayout linearLayoutTemp, LinearLayout linearLayoutTemp2, FieldDefinition dataStore) {
        this.switchView = Switch;
        this.dataStore = dataStore;
        this.context = context;
        this.view = view;
        this.buttonLayout = linearLayoutTemp;
        this.listLayout = linearLayoutTemp2;
    }

    @Override
    public void onClick(View v) {
        // Boolean.valueOf is true only for "true" ignoring case, so a null or any other state
        // takes this reveal branch.
        if (!Boolean.valueOf(switchView.getSwitchState())) {
            try {
                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                errorText = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
            }
            // The text field is emptied and focused as well as shown, so the user starts typing
            // into a blank entry.
            try {
                if (inputField != null) {
                    inputField.setText("");
                    inputField.setVisibility(View.VISIBLE);
                    inputField.requestFocus();
                }
            } catch (Exception e) {
                errorText = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
            }
            try {
                if (tableLayout != null) {
                    tableLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Unlike the other blocks, a failure here goes to Logger.logException rather than
                // to the framework logger.
                Logger.logException(e);
            }
            try {
                if (buttonLayout != null) {
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                errorText = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
            }
            try {
                if (listLayout != null) {
                    listLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                errorText = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
            }
        } else {
            // Removal branch: the outer try covers the lookup and the building of the dialog,
            // while the per-view blocks inside log their own failures.
            try {
                int fieldId = dataStore.getFieldId();
                mediaRepository = new DatabaseQueries(context);
                mediaItems = mediaRepository.getMediaAssociatedToFieldId(fieldId, "");
                // A null or empty result skips the dialog and hides the views at once.
                if(mediaItems!=null && mediaItems.size()>0){
                    // Ask before deleting the media attached to this field
                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.app_name)).setMessage("This contains media! Are you sure you want to continue deleting?").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Cancel sets the switch back to "true", so the field keeps its media
                            // and stays in the on state.
                            switchView.setSwitch("true");
                        }
                    }).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        // Each stored path is split at its last separator; for example,
                        // /media/a/img1.jpg gives folder /media/a and name img1.jpg. Only that one
                        // file is deleted, and only when it is present on disk.
                        for(ImageData imageData : mediaItems){
                            String filePath = imageData.getImagePath();
                            int index = filePath.lastIndexOf(File.separator);
                            String folderPath = filePath.substring(0,index);
                            String fileName = filePath.substring(index+1,filePath.length());
                            List<String> fileNames = new ArrayList<>();
                            fileNames.add(fileName);

                            if(EvidensFramework.folderManager.fileExists(filePath)){
                                EvidensFramework.folderManager.deleteFiles(folderPath,fileNames);
                            }
                        }
                        // Database rows are removed after the files, keyed by the stored unique
                        // identifier preference and the field id; a failure here is logged and the
                        // views are still hidden.
                        try {
                            mediaRepository.deleteImages((String) EvidensFramework.preferences.getValue(context.getString(R.string.uniqueIdentifier), 3), fieldId);
                        } catch (Exception e) {
                            errorText = ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                        }
                            dialogInterface.dismiss();
                            // This runs the same hide sequence as the no-media branch below, but
                            // only after the user confirms.
                            try {
                                if (relativeLayout != null) {
                                    relativeLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                errorText = ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                            }
                            try {
                                if (inputField != null) {
                                    inputField.setText("");
                                    inputField.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                errorText = ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                            }
                            try {
                                if (tableLayout != null) {
                                    tableLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                errorText = ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                            }
                            try {
                                if (buttonLayout != null) {
                                    buttonLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                errorText = ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                            }
                            try {
                                if (listLayout != null) {
                                    listLayout.setVisibility(View.GONE);
                                    // Only a confirmed delete removes the list layout's child
                                    // views; the no-media path merely hides it.
                                    listLayout.removeAllViews();
                                }
                            } catch (Exception e) {
                                errorText = ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                            }
                        }
                    }).show();
                } else {
                    // With no media attached, the views are hidden straight away without asking.
                    try {
                        if (relativeLayout != null) {
                            relativeLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        errorText = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                    }
                    try {
                        if (inputField != null) {
                            inputField.setText("");
                            inputField.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        errorText = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                    }
                    try {
                        if (tableLayout != null) {
                            tableLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        errorText = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                    }
                    try {
                        if (buttonLayout != null) {
                            buttonLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        errorText = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                    }
                    try {
                        if (listLayout != null) {
                            listLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        errorText = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");
                    }
                }

            } catch (Exception e) {
                // Any failure in the lookup or while building the dialog lands here and is only
                // logged, so the views keep their current visibility.
                errorText = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorText, "SwitchClickListner : onClick", null, "Error");

            }
        }

    }
}
