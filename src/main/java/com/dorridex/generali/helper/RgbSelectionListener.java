package com.dorridex.generali.helper;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.model.FieldDefinition;

/**
 * Listener that passes the value of the checked RGB radio button to a CheckedChangeHelper
 */
public class RgbSelectionListener implements RadioGroup.OnCheckedChangeListener {
    FieldDefinition field;
    View view;
    Context context ;
    CheckedChangeHelper colorSelector;
    int fieldId;


    /**
     * Creates a new instance of RgbSelectionListener.
     *
     * @param f            the field definition
     * @param newView      the source view
     * @param ctx          the source context
     * @param f_id         the field id
     */
    public RgbSelectionListener(final Context ctx, final FieldDefinition f, final View newView, final int f_id ) {
        field = f;
        view = newView;
        context = ctx;
        fieldId = f_id;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stays 0 when no button in the group is checked.
        int rgbValue = 0 ;
        for(int i = 0 ; i < group.getChildCount() ; i ++){
            RadioButton rgbRadioButton = (RadioButton) group.getChildAt(i);
            if(rgbRadioButton.isChecked()){
                // Every child must be a RadioButton tagged with the String "RGB_<n>", e.g. "RGB_3"
                // gives 3. A non-numeric suffix throws NumberFormatException.
                rgbValue = Integer.parseInt(((String)rgbRadioButton.getTag()).replace("RGB_","") );
                break ;
            }
        }
        // A new helper is built on every change.
        colorSelector = new CheckedChangeHelper(context, field);
        colorSelector.applySelection(rgbValue);

    }

}
