/*
 * Shows a searchable list of options for a spinner-style field widget in a dialog that cannot be
 * cancelled by back or by touching outside it. bindField takes the OptionAdapter from whichever of
 * five widget types the field is, and the list shows that adapter directly. Each edit to the
 * search box lowercases the text and passes it to applyFilter. Tapping a row passes the chosen
 * Record back through the field's ResultCallback2. Both the close button and a selection reset the
 * filter before dismissing, so the widget's shared adapter is left unfiltered for its next use.
 */
package com.dorridex.generali.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calsator.base.FieldWidget;
import com.calsator.widgets.SpinnerAutoComplete;
import com.calsator.widgets.SpinnerAutoCompleteWidget;
import com.calsator.widgets.SpinnerCascading;
import com.calsator.widgets.SpinnerCascadingFg;
import com.calsator.widgets.SpinnerCascadingVm;
import com.dorridex.generali.R;
import com.dorridex.generali.gallery.OptionAdapter;
import com.dorridex.generali.helper.ResultCallback2;
import com.dorridex.generali.model.Record;

import java.util.Locale;

public class AutoCompleteDialogFragment extends DialogFragment {

	FieldWidget field;
View dialogView;
TextView titleText;
EditText searchField;
ImageView closeButton;
ListView listView;
OptionAdapter adapter;
ResultCallback2 callback;

	public AutoCompleteDialogFragment() {

	}
	/**
	 * The factory is the only place a field is bound; the empty constructor leaves both field and
	 * adapter unset, so a dialog rebuilt by the system closes itself in onCreateView.
	 */
	public static AutoCompleteDialogFragment newInstance(FieldWidget field) {
		AutoCompleteDialogFragment fragment = new AutoCompleteDialogFragment();
		fragment.bindField(field);
		return fragment;
	}
	/**
	 * The first matching type wins, and the adapter kept is the widget's own object, so filtering
	 * in the dialog changes the list the widget itself holds.
	 */
	public void bindField(FieldWidget field)
	{
		this.field=field;
		if(field instanceof SpinnerAutoCompleteWidget)
			adapter=((SpinnerAutoCompleteWidget) field).adapter;
		else if(field instanceof SpinnerCascading)
			adapter=((SpinnerCascading) field).adapter;
		else if(field instanceof SpinnerAutoComplete)
			adapter=((SpinnerAutoComplete) field).adapter;
		else if(field instanceof SpinnerCascadingFg)
			adapter=((SpinnerCascadingFg) field).adapter;
		else if(field instanceof SpinnerCascadingVm)
			adapter=((SpinnerCascadingVm) field).adapter;
		else
			return;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// A fragment rebuilt without the factory has no field, so it closes at once; the
		// state-loss variant lets that dismissal go through even after state has been saved.
		if (field == null) {
			dismissAllowingStateLoss();
			return null;
		}
		dialogView = inflater.inflate(R.layout.dialog_fragment_spinner_auto_complete, null);
		getDialog().setCanceledOnTouchOutside(false);
		// With cancelling disabled, the close button and a row tap are the only ways out, and both
		// clear the filter.
		setCancelable(false);
		// requestFeature has to run before the dialog's content view is set, which a
		// DialogFragment does only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		titleText=(TextView)dialogView.findViewById(R.id.textView_autocompleteTitle);
		closeButton=(ImageView)dialogView.findViewById(R.id.imageView_autocompleteClose);
		// For a label of "Branch" the title reads "Please Select Branch".
		titleText.setText("Please Select "+field.caseRecord.getLabel());
		closeButton.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				adapter.resetFilter();
				getDialog().dismiss();
			}
		});
		listView=(ListView)dialogView.findViewById(R.id.listview);
		searchField=(EditText)dialogView.findViewById(R.id.searchEditText);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View v,
					final int position, final long id) {
				
				
				// The position refers to the list as currently filtered, so the record comes from
				// the adapter rather than from any unfiltered index.
				final Record record=(Record) listView.getItemAtPosition(position);
				// The widget types are assignable to ResultCallback2, so the selection goes back
				// to the same widget whose adapter fills the list.
				if(field instanceof SpinnerAutoCompleteWidget)
					callback=(SpinnerAutoCompleteWidget)field;					
				else if(field instanceof SpinnerCascading)
					callback=(SpinnerCascading)field;
				else if(field instanceof SpinnerCascadingVm)
					callback=(SpinnerCascadingVm)field;
				else if(field instanceof SpinnerAutoComplete)
					callback=(SpinnerAutoComplete)field;
				else if(field instanceof SpinnerCascadingFg)
					callback=(SpinnerCascadingFg)field;
				
				// The result is delivered before the filter is reset and the dialog closes.
				callback.onResult(record);
				adapter.resetFilter();
				getDialog().dismiss();
			}
		});
	
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			  public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			  }

			  @Override
			  public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			      int arg3) {
			     
			  }

			  @Override
			  public void afterTextChanged(Editable arg0) { 
			     // The default locale is used for lowercasing, so typing "ABC" filters with "abc";
			     // this runs after every single edit.
			     String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
			     adapter.applyFilter(text);
			  }
			});
	
return dialogView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On a 1080 by 1920 display the window becomes 900 by 1600 pixels.
		int height = getResources().getDisplayMetrics().heightPixels;
		int width = getResources().getDisplayMetrics().widthPixels;
		// dialog covers five sixths of the screen in each direction
		getDialog().getWindow().setLayout((5 * width) / 6, (5 * height) / 6);

	}


}
