/*
 * Turns each form field definition into a concrete widget. The field type is looked up in
 * ControlTypeRegistry for an index, and a switch on that index picks the widget class, passing the
 * definition, context and mode set at construction. Only the date and time pickers receive style,
 * and only the submit and save widgets receive the toolbar. Some indices share a class: 3 and 33
 * both build SwitchWidget, and 17 and 26 both build BigEditTextWidget.
 */
package com.dorridex.generali.factory;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.calsator.widgets.AlphaNumericWidget;
import com.calsator.widgets.AttachImageWidget;
import com.calsator.widgets.AudioControl;
import com.calsator.widgets.BigEditTextWidget;
import com.calsator.widgets.CheckBoxWidget;
import com.calsator.widgets.ContactFieldView;
import com.calsator.widgets.DatePickerFieldView;
import com.calsator.widgets.EmailWidget;
import com.calsator.widgets.GeoFieldWidget;
import com.calsator.widgets.ImageControlWidget;
import com.calsator.widgets.ImageFieldWidget;
import com.calsator.widgets.ImageMarkerWidget;
import com.calsator.widgets.ImageRotatorWidget;
import com.calsator.widgets.LabelWidget;
import com.calsator.widgets.MediaSwitchWidget;
import com.calsator.widgets.MultiImageControl;
import com.calsator.widgets.NameWidgetControl;
import com.calsator.widgets.NumericField;
import com.calsator.widgets.RadioButtonField;
import com.calsator.widgets.RatingWidget;
import com.calsator.widgets.RegistrationNoWidget;
import com.calsator.widgets.SaveWidget;
import com.calsator.widgets.SeekBarWidget;
import com.calsator.widgets.SignatureWidget;
import com.calsator.widgets.SpinnerAutoComplete;
import com.calsator.widgets.SpinnerAutoCompleteWidget;
import com.calsator.widgets.SpinnerCascadingFg;
import com.calsator.widgets.StaticTableWidget;
import com.calsator.widgets.SubmitWidget;
import com.calsator.widgets.SwitchWidget;
import com.calsator.widgets.TextFieldWidget;
import com.calsator.widgets.VideoWidget;
import com.calsator.widgets.VisibleWidget;
import com.calsator.widgets.WidgetAttachVideoControl;
import com.calsator.widgets.WidgetMultiVideoControl;
import com.calsator.widgets.WidgetTimePicker;
import com.calsator.widgets.WidgetVideoControl;
import com.dorridex.generali.helper.ControlTypeRegistry;

public class FieldWidgetFactory {

	/**
	 * Set once in the constructor and shared by every widget this factory creates.
	 */
	Context context;
	int mode, style;
	Toolbar toolbar;
	public FieldWidgetFactory(Context ctx, int mode, Toolbar toolbar, int style){
		context = ctx;
		this.mode = mode;
		this.toolbar = toolbar;
		this.style = style;
	}
	/**
	 * Returns null for any index without a case here, such as 10, 20, 25, 32 or anything past 42,
	 * so callers must handle a null widget.
	 */
	public FieldWidget createField(FieldDefinition fieldDefn){
		
		FieldWidget fieldWidget = null;
		
		// Index of the field's control type in the registry
		int index = ControlTypeRegistry.indexOfControlType(fieldDefn.getFieldType());
		
		switch (index) {
		case 0:
			fieldWidget = new TextFieldWidget(fieldDefn, context, mode);
			break;
		case 1:
			fieldWidget = new RadioButtonField(fieldDefn, context, mode);
			break;
		case 2:
			fieldWidget = new SpinnerAutoCompleteWidget(fieldDefn, context, mode);
			break;
		case 3:
			fieldWidget = new SwitchWidget(fieldDefn, context, mode);
			break;
		case 4:
			fieldWidget = new SignatureWidget(fieldDefn, context, mode);
			break;
		case 5:
			fieldWidget = new SeekBarWidget(fieldDefn, context, mode);
			break;
		case 6:
			// The date picker here and the time picker below are the only widgets given style.
			fieldWidget = new DatePickerFieldView(fieldDefn, context, mode, style);
			break;
		case 7:
			fieldWidget = new WidgetTimePicker(fieldDefn, context, mode, style);
			break;
		case 8:
			fieldWidget = new LabelWidget(fieldDefn, context,mode);
			break;
		case 9:
			fieldWidget = new StaticTableWidget(fieldDefn, context, mode);
			break;
		case 11:
			fieldWidget = new CheckBoxWidget(fieldDefn, context, mode);
			break;
		case 12:
			fieldWidget = new GeoFieldWidget(fieldDefn, context, mode);
			break;
		case 13:
			fieldWidget = new RatingWidget(fieldDefn, context, mode);
			break;
		case 14:
			fieldWidget = new MediaSwitchWidget(fieldDefn, context, mode);
			break;
		case 15:
			
			// Only this case does work beyond construction: createView is called before
			// setSwitchVisibility, so the switch is hidden on a view that already exists.
			VisibleWidget visibleWidget = new VisibleWidget(fieldDefn, context, mode);
			fieldWidget = visibleWidget;
			visibleWidget.createView();
			visibleWidget.setSwitchVisibility(View.GONE);

			break;
		case 16:
			fieldWidget = new ImageControlWidget(fieldDefn, context, mode);
			break;
		case 17:
			fieldWidget = new BigEditTextWidget(fieldDefn, context, mode);
			break;
		case 18:
			fieldWidget = new WidgetVideoControl(fieldDefn, context, mode);
			break;
		case 19:
			fieldWidget = new SubmitWidget(toolbar, fieldDefn, context, mode);
			break;
		case 21:
			fieldWidget = new NameWidgetControl(fieldDefn, context, mode);
			break;
		case 22:
			fieldWidget = new NumericField(fieldDefn, context, mode);
			break;
		case 23:
			fieldWidget = new ContactFieldView(fieldDefn, context, mode);
			break;
		case 24:
			fieldWidget = new EmailWidget(fieldDefn, context, mode);
			break;
		case 26:
			fieldWidget = new BigEditTextWidget(fieldDefn, context, mode);
			break;
		case 27:
			// SaveWidget takes the toolbar after the context, while SubmitWidget above takes it
			// first.
			fieldWidget = new SaveWidget(fieldDefn, context, toolbar, mode);
			break;
		case 28:
			fieldWidget = new ImageMarkerWidget(fieldDefn, context, mode);
			break;
		case 29:
			fieldWidget = new AudioControl(fieldDefn, context, mode);
			break;
		case 30:
			fieldWidget = new ImageFieldWidget(fieldDefn, context, mode);
			break;
		case 31:
			fieldWidget = new ImageRotatorWidget(fieldDefn, context, mode);
			break;
		case 33:
			fieldWidget = new SwitchWidget(fieldDefn, context, mode);
			break;
		case 34:
			fieldWidget = new AlphaNumericWidget(fieldDefn, context, mode);
			break;
		case 35:
			fieldWidget = new VideoWidget(fieldDefn, context, mode);
			break;
		case 36:
			fieldWidget = new MultiImageControl(fieldDefn, context, mode);
			break;
		case 37:
			fieldWidget = new WidgetMultiVideoControl(fieldDefn, context, mode);
			break;
		case 38:
			fieldWidget = new AttachImageWidget(fieldDefn, context, mode);
			break;
		case 39:
			fieldWidget = new WidgetAttachVideoControl(fieldDefn, context, mode);
			break;
		case 40:
			fieldWidget = new SpinnerCascadingFg(fieldDefn, context, mode);
			break;
		case 41:
			fieldWidget = new SpinnerAutoComplete(fieldDefn, context, mode);
			break;
		case 42:
			fieldWidget = new RegistrationNoWidget(fieldDefn, context, mode);
			break;
		default:
			fieldWidget = null;
			break;
		}
		return fieldWidget;
	}
}
