/*
 * Maps a control-type name to its position in a fixed list, then turns that position into the
 * prefix used for naming controls of that type. Each switch case in getControlPrefix is tied to an
 * array position, so inserting or reordering names shifts every later prefix.
 */
package com.dorridex.generali.helper;

public class ControlTypeRegistry {
	/**
	 * The array index is the key that getControlPrefix switches on, so order matters: "Switch"
	 * sits at 3 and maps to "Switch_".
	 */
	static String[] controlTypeNames={
		"TextBox", "RadioGroup", "Spinner", "Switch", "Signature",
		"Seekbar", "DatePicker", "TimePicker", "Label", "StaticTable", 
		"DynamicTable", "CheckBox", "GeoField" , "FeedBack", "MediaSwitch",
		"Media Control", "ImageControl", "TEXTAREA", "VideoControl", "ActionSubmit",
		"ActionPreview", "Name", "Numeric", "Contact", "Email",
		"ActionEmail", "Address", "ActionSave", "ImageMarker", "AudioControl",
		"ImageRemarks", "ImageRotator", "MapControl", "SwitchWithRemarks","Alpha Numeric",
		"ConfigVideo", "MultiImageControl", "MultiVideoControl","AttachImageControl","AttachVideoControl",
		"CascadingDropDown", "SpinnerFG", "RegistrationNo"
	};
	
	public static int indexOfControlType(String val) {
		int i;
		for(i=0; i<controlTypeNames.length; i++) {
			// The match ignores case, so "textbox" matches "TextBox" at 0; a null val throws here.
			if(controlTypeNames[i].compareToIgnoreCase(val) == 0)
			return i;
		}
		// With no match, the loop ends with i equal to the array length (43), and no switch case
		// handles that value.
		return i;
	}
	
	public static String getControlPrefix(String controlType) {
		String prefix = "";
		int index = indexOfControlType(controlType);
		// Indices without a case, such as 8 (Label), 10 (DynamicTable) or the no-match value 43,
		// leave the prefix empty.
		switch(index) {
			case 0: prefix = "ET_";break;
			case 1: prefix = "RG_";break;
			case 2: prefix = "SP_";break;
			case 3: prefix = "Switch_";break;
			case 4: prefix = "Signature_";break;
			case 5: prefix = "SB_";break;
			case 6: prefix = "DatePicker_";break;
			case 7: prefix = "TimePicker_";break;
			case 9: prefix = "STable_";break;
			case 11: prefix = "CBG_";break;
			case 12: prefix = "GEO_";break;
			case 14: prefix = "MediaSwitch_";break;
			case 15: prefix = "Media_";break;
			case 16: prefix = "Image_";break;
			case 17: prefix = "TA_";break;
			case 18: prefix =  "Video_";break;
			case 19: prefix = "ActionSubmit_";break;
			case 21: prefix = "Name_";break;
			case 22: prefix = "Numeric_";break;
			case 23: prefix = "Contact_";break;
			case 24: prefix = "EMAIL_";break;
			case 28: prefix = "ImageMark_";break;
			case 29: prefix = "Audio_";break;
			case 31: prefix = "ImageRotator_";break;
			case 32: prefix = "Map_";break;
			case 33: prefix = "SwitchWithRemarks_";break;
			case 34: prefix = "AlphaNumeric_";break;
			case 35: prefix = "Video_";break;
			case 36: prefix = "MultiImage_";break;
			case 37: prefix = "MultiVideo_";break;
			case 38: prefix = "AttachImage_";break;
			case 39: prefix = "AttachVideo_";break;
			case 40: prefix = "CascadingDropDown_";break;
			case 41: prefix = "SpinnerFG_";break;
			case 42: prefix = "Registration_";break;
			// Index 26 is "Address", which shares "TA_" with TEXTAREA at 17; "Video_" is likewise
			// shared by 18 and 35.
			case 26: prefix = "TA_";break;
		}
		return prefix;
	}
}
