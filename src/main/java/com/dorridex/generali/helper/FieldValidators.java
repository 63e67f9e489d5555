/*
 * Checks whether one form field shown inside a parent view has an acceptable answer, and marks the
 * field on screen when it does not. validateField takes the field's type from a FieldConfig, or
 * from a FieldDefinition when the config is null, and turns it into an index through
 * ControlTypeRegistry. It then finds the field's container by a tag built from a prefix plus the
 * field id and inspects the widget inside it. Every visible change (EditText errors, toasts, error
 * icons) is handed to the Activity's UI thread, while the boolean result is worked out on the
 * calling thread. hasError and errorIcon are reset at the start of each call.
 */
package com.dorridex.generali.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.model.FieldConfig;
import com.example.model.FieldDefinition;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.EmailValidator;
import com.dorridex.generali.utils.StyleSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the Context is fixed at construction. currentView, hasError, errorIcon and lastError are
 * overwritten while validateField runs, so calls on one instance must not overlap.
 */
public class FieldValidators {
    /**
     * Container most recently found by tag. validateField overwrites it for each visible lookup
     * but never clears it, so it keeps the last container between calls.
     */
    View currentView;
    /**
     * Must be an Activity. Every branch that touches the UI casts it to Activity to reach
     * runOnUiThread, so any other Context throws ClassCastException there.
     */
    Context context;
    List<Integer> tagIds;
    /**
     * Result of the current check. validateField sets it to false first, so a hidden field, a
     * no-op index or an index with no case reports no error.
     */
    boolean hasError = false;
    /**
     * Error icon of the radio or checkbox group being checked. The posted runnables read this
     * field when they execute and skip the icon when it is null, which happens when the container
     * has no view with id error.
     */
    ImageView errorIcon = null;
    /**
     * Formatted text of the most recent exception caught while geocoding, showing a toast or
     * reading preferences. The same text is also passed to the framework logger.
     */
    private String lastError = "";

    /**
     * Stores the context used for string resources, toasts and UI-thread posting. validateField
     * needs it to be an Activity.
     */
    public FieldValidators(Context context) {
        this.context = context;
        tagIds = new ArrayList<>();

    }

    /**
     * Returns true only when the field's container is visible and its answer fails the rule for
     * its type index. fieldConfig takes precedence: when it is non-null, fields is not read at
     * all, and fields must be non-null only when fieldConfig is null. view must contain a
     * descendant with the expected tag; otherwise findViewWithTag yields null and the visibility
     * check throws. UI changes go through runOnUiThread, so when this runs off the UI thread the
     * markers can appear after the result has been returned.
     */
    public boolean validateField(View view, final FieldDefinition fields, FieldConfig fieldConfig) {
        // Clear the state left by the previous field, so an earlier failure or error icon cannot
        // affect this one.
        hasError = false;
        errorIcon = null;
        if (fieldConfig != null) {
            // case labels are the control type indexes from ControlTypeRegistry
            switch (ControlTypeRegistry.indexOfControlType(fieldConfig.getFieldType())) {
                case 0:
                    // Single-line text container: the only rule is that the text is not blank
                    // after trimming. For example, three spaces trim to "" and fail.
                    currentView = view.findViewWithTag("ET_" + fieldConfig.getFieldId());
                    // Only a VISIBLE container is checked. INVISIBLE or GONE fields reach break
                    // and return the reset value false.
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.editresponse);
                        if (editText.getText().toString().trim().contentEquals("")) {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fieldConfig.getErrorMessage());
                                }
                            });
                            hasError = true;
                        } else {
                            // On success the error from an earlier failed attempt is cleared, then
                            // the method returns. The blank branch returns true in the same way
                            // just below.
                            hasError = false;

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(null);
                                }
                            });
                            return hasError;
                        }
                        return hasError;
                    }
                    break;

                case 17:
                    // Multi-line text container with the same non-blank rule, read from
                    // bigeditresponse. The TA_ prefix is shared with the address case further
                    // down.
                    currentView = view.findViewWithTag("TA_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.bigeditresponse);
                        if (editText.getText().toString().trim().contentEquals("")) {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fieldConfig.getErrorMessage());
                                }
                            });
                            hasError = true;
                        } else {
                            // Success clears any earlier error on the text area, but unlike the
                            // single-line case it falls through to the common return.
                            hasError = false;

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(null);
                                }
                            });
                        }
                    }
                    break;

                // These indexes have no rule in this path and return false. Index 4 is listed
                // here, while the FieldDefinition path gives it a signature check.
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                    break;
                case 1:
                    // Radio group: getCheckedRadioButtonId returns -1 when no button is selected,
                    // and that is the only failing state.
                    currentView = view.findViewWithTag("RG_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final RadioGroup radioGroup = currentView.findViewById(R.id.radiogroup_response);
                        // findViewById may return null here; the runnables check for that before
                        // changing visibility.
                        errorIcon = currentView.findViewById(R.id.error);
                        int count = radioGroup.getCheckedRadioButtonId();
                        if (count == -1) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The configured message is shown as a toast, because a
                                    // RadioGroup has no setError like an EditText.
                                    ToastHelper.showToast(context, fieldConfig.getErrorMessage());
                                    if (errorIcon != null) {
                                        errorIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            hasError = true;
                        } else {
                            hasError = false;

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorIcon != null) {
                                        // GONE removes the icon from the layout. The checkbox
                                        // group below uses INVISIBLE, which keeps the icon's
                                        // space.
                                        errorIcon.setVisibility(View.GONE);
                                    }

                                }
                            });
                        }
                    }
                    break;

                case 11:
                    // Checkbox group: at least one box must be ticked.
                    currentView = view.findViewWithTag("CBG_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final LinearLayout linearLayout = currentView.findViewById(R.id.checkbox_response);
                        errorIcon = currentView.findViewById(R.id.error);

                        // Starts as a failure and is cleared at the first checked box. A group
                        // with no children therefore fails. Example: children unchecked, checked,
                        // unchecked stop the loop at index 1 with hasError false.
                        hasError = true;
                        for (int J = 0; J < linearLayout.getChildCount(); J++) {
                            // Every child of checkbox_response must be a CheckBox, because each
                            // one is cast without a type check.
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(J);
                            if (checkBox.isChecked()) {
                                hasError = false;
                                break;
                            }
                        }
                        // A failed group shows the icon and a toast. A passing one hides the icon
                        // without removing it from the layout.
                        if (hasError) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorIcon != null) {
                                        errorIcon.setVisibility(View.VISIBLE);
                                    }
                                    ToastHelper.showToast(context, fieldConfig.getErrorMessage());

                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorIcon != null) {
                                        errorIcon.setVisibility(View.INVISIBLE);

                                    }

                                }
                            });

                        }
                    }
                    break;
                case 3:
                    // Switch with remarks: when the switch is on, the remarks text must not be
                    // blank. When it is off, nothing is checked and an earlier remarks error is
                    // left as it was.
                    currentView = view.findViewWithTag("Switch_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        StyleSwitch styleSwitch = currentView.findViewById(R.id.styleswitch);
                        // getSwitchState returns text. Boolean.parseBoolean gives true only for
                        // "true" in any letter case, so null or any other text counts as off.
                        boolean switchStateboolean = Boolean.parseBoolean(styleSwitch.getSwitchState());
                        if (switchStateboolean) {
                            final EditText editText = currentView.findViewById(R.id.styleswitch_remarks);
                            if (editText.getText().toString().trim().length() == 0) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(fieldConfig.getErrorMessage() + "");
                                    }
                                });
                                // hasError is set only on failure. The success branch relies on
                                // the reset at the start of the method.
                                hasError = true;
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(null);
                                    }
                                });
                            }
                        }
                    }
                    break;

                case 33:
                    // Same rule as the Switch_ case, applied to the container tagged
                    // SwitchWithRemarks_.
                    currentView = view.findViewWithTag("SwitchWithRemarks_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        StyleSwitch styleSwitch = currentView.findViewById(R.id.styleswitch);
                        boolean switchStateboolean = Boolean.parseBoolean(styleSwitch.getSwitchState());
                        if (switchStateboolean) {
                            final EditText editText = currentView.findViewById(R.id.styleswitch_remarks);
                            if (editText.getText().toString().trim().length() == 0) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(fieldConfig.getErrorMessage() + "");
                                    }
                                });
                                hasError = true;
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(null);
                                    }
                                });
                            }
                        }
                    }
                    break;

                case 22:
                    // Numeric container: presence is the only rule here, with no range or format
                    // test. On success the existing error text on the field is not cleared.
                    currentView = view.findViewWithTag("Numeric_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.numericresponse);
                        if (editText.getText().toString().trim().length() == 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fieldConfig.getErrorMessage());
                                }
                            });
                            hasError = true;
                        } else {
                            hasError = false;

                        }
                    }
                    break;

                case 24:
                    // Email container: the presence check and the format check run one after the
                    // other and both can fail.
                    currentView = view.findViewWithTag("EMAIL_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.emailresponse);
                        if (editText.getText().toString().trim().length() == 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fieldConfig.getErrorMessage());
                                }
                            });
                            hasError = true;
                        }
                        // Runs even when the text is blank. If EmailValidator also rejects the
                        // empty string, two runnables are queued and the format message, posted
                        // second, replaces the required message.
                        EmailValidator emailValidator = new EmailValidator();
                        if (!emailValidator.isValid(editText.getText().toString().trim())) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(context.getString(R.string.email_validation));
                                }
                            });
                            hasError = true;
                        }
                    }
                    break;

                case 23:
                    // Contact container: fewer than 10 characters after trimming fails. For
                    // example, "98765" has 5 characters and gets the length message.
                    currentView = view.findViewWithTag("Contact_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.contactresponse);
                        if (editText.getText().toString().trim().length() < 10) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(context.getString(R.string.phone_number_length_validation_message));
                                }
                            });
                            hasError = true;
                        }
                        // A blank entry also has a length under 10, so both runnables are queued.
                        // The required message, posted last, is the one left on the field.
                        if (editText.getText().toString().trim().length() == 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fieldConfig.getErrorMessage());
                                }
                            });
                            hasError = true;
                        }
                        // Returns as soon as a visible contact field has been checked, with the
                        // same value the common return would give.
                        return hasError;
                    }
                    break;

                case 26:
                    // Address check: same TA_ tag and bigeditresponse widget as the multi-line
                    // case, but a non-blank value must also geocode to coordinates.
                    currentView = view.findViewWithTag("TA_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.bigeditresponse);
                        if (editText.getText().toString().trim().contentEquals("")) {


                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fieldConfig.getErrorMessage());
                                }
                            });
                            hasError = true;

                        } else {
                            hasError = false;
                            // With no connection the address cannot be looked up. It is accepted
                            // as long as it is non-blank, and the method returns false here.
                            NetworkChecker networkChecker = new NetworkChecker(context);
                            if (!networkChecker.isOnline()) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(null);
                                    }
                                });
                                return hasError;
                            }

                            // Coordinates start at 0 and change only if the geocoder returns a
                            // match. That is how both an empty result list and a thrown exception
                            // lead to the rejection below.
                            float lat = 0;
                            float lng = 0;

                            try {

                                // getFromLocationName blocks until the lookup ends. It asks for at
                                // most one match, and only the first entry is read.
                                Geocoder coder = new Geocoder(context);
                                List<Address> address;


                                address = coder.getFromLocationName(editText.getText().toString(), 1);
                                if (address.size() > 0) {

                                    // The double coordinates are narrowed to float before the zero
                                    // test.
                                    lat = (float) address.get(0).getLatitude();
                                    lng = (float) address.get(0).getLongitude();
                                }
                            } catch (Exception ex) {
                                // A lookup failure is logged, not rethrown. lat and lng stay at 0,
                                // so the address is rejected.
                                lastError = ExceptionFormatter.format(ex);
                                EvidensFramework.logger.logEvent(lastError, "FieldValidators : setErrorForField", null, "Error");
                            }

                            // an address the geocoder cannot resolve is rejected
                            if (lat == 0 || lng == 0) {
                                hasError = true;
                                // The toast post has its own try, so a failure there is logged
                                // instead of escaping validateField.
                                try {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.showToast(context, "Enter Valid Address");
                                        }
                                    });
                                } catch (Exception ex) {
                                    lastError = ExceptionFormatter.format(ex);
                                    EvidensFramework.logger.logEvent(lastError, "FieldValidators : setErrorForField", null, "Error");
                                }
                            } else {
                                // Only a non-zero latitude and longitude clear the error.
                                hasError = false;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(null);
                                    }
                                });
                            }
                        }
                    }
                    break;

                case 34:
                    // Alphanumeric container: a blank value gets the configured message; otherwise
                    // the trimmed text must pass AlphanumericChecker.
                    currentView = view.findViewWithTag("AlphaNumeric_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.editresponse);
                        if (editText.getText().toString().trim().contentEquals("")) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fieldConfig.getErrorMessage());
                                }
                            });
                            hasError = true;
                        } else {
                            // Reset here, then set again only if the checker rejects the text. A
                            // blank value never reaches the checker.
                            hasError = false;
                            AlphanumericChecker alphanumericChecker = new AlphanumericChecker();
                            if (!alphanumericChecker.isAlphanumeric(editText.getText().toString().trim())) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(context.getString(R.string.alpha_numeric_validation));
                                    }
                                });
                                hasError = true;
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(null);
                                    }
                                });
                            }
                        }
                    }

                    break;

                case 21:
                    // Name container: a presence check, then NameValidator on the same trimmed
                    // text.
                    currentView = view.findViewWithTag("Name_" + fieldConfig.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.nameResponse);
                        if (editText.getText().toString().trim().length() == 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fieldConfig.getErrorMessage());
                                }
                            });
                            hasError = true;
                        }
                        // Runs even when the text is blank. If NameValidator rejects an empty
                        // name, the name message, posted second, replaces the required message.
                        NameValidator nameValidator = new NameValidator();
                        if (!nameValidator.isValidName(editText.getText().toString().trim())) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(context.getString(R.string.name_validation));
                                }
                            });
                            hasError = true;
                        }
                    }
                    break;

            }
        } else {
            // case labels are the control type indexes from ControlTypeRegistry
            switch (ControlTypeRegistry.indexOfControlType(fields.getFieldType())) {
                case 0:
                    // Unlike the config path, a blank value here falls to the common return
                    // instead of returning at once. The result is the same.
                    currentView = view.findViewWithTag("ET_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.editresponse);
                        if (editText.getText().toString().trim().contentEquals("")) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fields.getErrorMessage());
                                }
                            });
                            hasError = true;
                        } else {
                            hasError = false;

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(null);
                                }
                            });
                            return hasError;
                        }
                    }
                    break;

                case 17:
                    // Same non-blank rule as the single-line case, using the TA_ container and
                    // bigeditresponse.
                    currentView = view.findViewWithTag("TA_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.bigeditresponse);
                        if (editText.getText().toString().trim().contentEquals("")) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fields.getErrorMessage());
                                }
                            });
                            hasError = true;
                        } else {
                            hasError = false;

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(null);
                                }
                            });
                        }
                    }
                    break;

                // No-op indexes. 4 is absent because it is handled below as a signature.
                case 2:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                    break;
                case 1:
                    // Radio group: -1 from getCheckedRadioButtonId means nothing selected.
                    currentView = view.findViewWithTag("RG_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final RadioGroup radioGroup = currentView.findViewById(R.id.radiogroup_response);
                        errorIcon = currentView.findViewById(R.id.error);
                        int count = radioGroup.getCheckedRadioButtonId();
                        if (count == -1) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses Toast.makeText with LENGTH_LONG directly instead of
                                    // ToastHelper.
                                    Toast.makeText(context, fields.getErrorMessage(), Toast.LENGTH_LONG).show();
                                    if (errorIcon != null) {
                                        errorIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            hasError = true;
                        } else {
                            hasError = false;

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorIcon != null) {
                                        errorIcon.setVisibility(View.GONE);
                                    }

                                }
                            });
                        }
                    }
                    break;

                case 11:
                    // Checkbox group rule as in the config path: at least one checked CheckBox
                    // among the layout's children, and an empty layout fails.
                    currentView = view.findViewWithTag("CBG_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final LinearLayout linearLayout = currentView.findViewById(R.id.checkbox_response);
                        errorIcon = currentView.findViewById(R.id.error);

                        hasError = true;
                        for (int J = 0; J < linearLayout.getChildCount(); J++) {
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(J);
                            if (checkBox.isChecked()) {
                                hasError = false;
                                break;
                            }
                        }
                        if (hasError) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorIcon != null) {
                                        errorIcon.setVisibility(View.VISIBLE);
                                    }
                                    ToastHelper.showToast(context, fields.getErrorMessage());

                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorIcon != null) {
                                        errorIcon.setVisibility(View.INVISIBLE);
                                    }

                                }
                            });

                        }
                    }
                    break;
                case 3:
                    // Remarks are required only when the parsed switch state is true.
                    currentView = view.findViewWithTag("Switch_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        StyleSwitch styleSwitch = currentView.findViewById(R.id.styleswitch);
                        boolean switchStateboolean = Boolean.parseBoolean(styleSwitch.getSwitchState());
                        if (switchStateboolean) {
                            final EditText editText = currentView.findViewById(R.id.styleswitch_remarks);
                            if (editText.getText().toString().trim().length() == 0) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(fields.getErrorMessage() + "");
                                    }
                                });
                                hasError = true;
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(null);
                                    }
                                });
                            }
                        }
                    }
                    break;

                case 33:
                    // Same switch-with-remarks rule under the SwitchWithRemarks_ prefix.
                    currentView = view.findViewWithTag("SwitchWithRemarks_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        StyleSwitch styleSwitch = currentView.findViewById(R.id.styleswitch);
                        boolean switchStateboolean = Boolean.parseBoolean(styleSwitch.getSwitchState());
                        if (switchStateboolean) {
                            final EditText editText = currentView.findViewById(R.id.styleswitch_remarks);
                            if (editText.getText().toString().trim().length() == 0) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(fields.getErrorMessage() + "");
                                    }
                                });
                                hasError = true;
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setError(null);
                                    }
                                });
                            }
                        }
                    }
                    break;


                case 22:
                    // Presence-only numeric check. Success leaves any existing error text in
                    // place.
                    currentView = view.findViewWithTag("Numeric_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.numericresponse);
                        if (editText.getText().toString().trim().length() == 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fields.getErrorMessage());
                                }
                            });
                            hasError = true;
                        } else {
                            hasError = false;

                        }
                    }
                    break;

                case 24:
                    // Presence check, then EmailValidator. Both run, and the later message wins
                    // when both fail.
                    currentView = view.findViewWithTag("EMAIL_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.emailresponse);
                        if (editText.getText().toString().trim().length() == 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fields.getErrorMessage());
                                }
                            });
                            hasError = true;
                        }
                        EmailValidator emailValidator = new EmailValidator();
                        if (!emailValidator.isValid(editText.getText().toString().trim())) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(context.getString(R.string.email_validation));
                                }
                            });
                            hasError = true;
                        }
                    }
                    break;

                case 23:
                    // Length under 10 fails first. A blank value also fails the presence check,
                    // whose message is posted last.
                    currentView = view.findViewWithTag("Contact_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.contactresponse);
                        if (editText.getText().toString().trim().length() < 10) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(context.getString(R.string.phone_number_length_validation_message));
                                }
                            });
                            hasError = true;
                        }
                        if (editText.getText().toString().trim().length() == 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fields.getErrorMessage());
                                }
                            });
                            hasError = true;
                        }
                        return hasError;
                    }
                    break;

                case 34:
                    // Written as one if/else-if chain: blank text gets the configured message and
                    // never reaches AlphanumericChecker, and only text that passes clears the
                    // error.
                    currentView = view.findViewWithTag("AlphaNumeric_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.editresponse);
                        if (editText.getText().toString().trim().contentEquals("")) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fields.getErrorMessage());
                                }
                            });
                            hasError = true;
                        } else if (!new AlphanumericChecker().isAlphanumeric(editText.getText().toString().trim())) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(context.getString(R.string.alpha_numeric_validation));
                                }
                            });
                            hasError = true;
                        } else {
                            hasError = false;

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(null);
                                }
                            });
                        }
                    }

                    break;
                case 21:
                    // Presence check, then NameValidator on the same text. When both fail, the
                    // name message is posted last.
                    currentView = view.findViewWithTag("Name_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        final EditText editText = currentView.findViewById(R.id.nameResponse);
                        if (editText.getText().toString().trim().length() == 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(fields.getErrorMessage());
                                }
                            });
                            hasError = true;
                        }
                        NameValidator nameValidator = new NameValidator();
                        if (!nameValidator.isValidName(editText.getText().toString().trim())) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setError(context.getString(R.string.name_validation));
                                }
                            });
                            hasError = true;
                        }
                    }
                    break;

                case 4:
                    // Signature container: the folder names and the unique id are read before the
                    // visibility check, so they are fetched even when the signature is hidden.
                    String AppFolder = context.getString(R.string.appfolder);

                    String SignatureFolder = context.getString(R.string.signaturefolder);
                    String extension = ".jpg";
                    String uniqueId = "";
                    try {
                        // The stored value is cast to String. If the lookup throws, the error is
                        // logged and uniqueId stays empty, so the path is built without that
                        // segment.
                        uniqueId = (String) EvidensFramework.preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);
                    } catch (NumberFormatException e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(lastError, "FieldValidators : setErrorForField", null, "Error");
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "FieldValidators : setErrorForField", null, "Error");
                    }
                    currentView = view.findViewWithTag("Signature_" + fields.getFieldId());
                    if (currentView.getVisibility() == View.VISIBLE) {
                        // The file name is the field label plus .jpg. For example, label Customer
                        // gives Customer.jpg under the root, app folder, signature folder and
                        // unique id.
                        String DestinationFileName = fields.getLabel() + extension;
                        String path = StorageHelper.getRootPath() + AppFolder + SignatureFolder + uniqueId + "/" + DestinationFileName;
                        // The pass or fail decision below depends only on the image view's
                        // drawable, not on this file check.
                        EvidensFramework.folderManager.fileExists(path);
                        ImageView imageView = currentView.findViewById(R.id.Signatureimageview);
                        // The cast requires the image view to hold a BitmapDrawable or nothing. A
                        // null drawable means no signature has been captured, which fails the
                        // field.
                        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                        if (drawable == null) {
                            hasError = true;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The message is built from the label. For example, label
                                    // Signature shows Please Enter Signature.
                                    ToastHelper.showToast(context, "Please Enter " + fields.getLabel());
                                }
                            });
                        } else {
                            hasError = false;
                        }
                    }
                    break;


            }

        }
        // Reached by every branch that did not return early, including hidden fields, no-op
        // indexes and indexes with no case. For those, hasError keeps its reset value false.
        return hasError;
    }
}
