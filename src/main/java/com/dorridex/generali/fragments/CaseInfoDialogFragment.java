/*
 * Shows a dialog listing the current case's header fields as label/value rows. onCreateView builds
 * the whole list once from the database, using the case identifier stored in shared preferences.
 * onResume then sizes the window to the full screen width and the measured height of the content.
 */
package com.dorridex.generali.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.CaseRecord;
import com.example.model.FieldDefinition;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;

import java.util.List;

public class CaseInfoDialogFragment extends androidx.fragment.app.DialogFragment {
    View rootView;
    TextView titleText;
    LinearLayout container;
    ImageView closeButton;
    DatabaseQueries database = null;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_fragment_case_header, null);
        // Together these stop both an outside touch and the back key from closing the dialog, so
        // the close icon is the only way out.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        // A window feature must be requested before the dialog's content is set, so this call
        // belongs here rather than after the view is returned.
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        this.container = (LinearLayout) rootView.findViewById(R.id.fragment_caption_layout);
        this.titleText = (TextView) rootView.findViewById(R.id.textView_title);
        this.closeButton = (ImageView) rootView.findViewById(R.id.imageView_close);
        titleText.setText("Case Information");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        database = new DatabaseQueries(getActivity());
        List<FieldDefinition> headerFields = database.getHeaderFields();
        // A null or empty field list leaves the container empty, so only the title and close icon
        // show.
        if (headerFields != null && headerFields.size() > 0) {
            LayoutInflater inflater1 = LayoutInflater.from(getActivity());
            for (int i = 0; i < headerFields.size(); i++) {
                // Looks up responses for this field under the identifier stored in shared
                // preferences, or under an empty string when none is stored.
                List<CaseRecord> data = database.getCaseResponsesWithLabels(headerFields.get(i).getFieldId(), getActivity().getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE).getString(getString(R.string.uniqueIdentifier), ""));
                // A field with no stored response gets no row, so there can be fewer rows than
                // fields.
                if (data != null && data.size() > 0) {
                    View child = inflater1.inflate(R.layout.template_info_text, null);
                    TextView title = (TextView) child.findViewById(R.id.info_title);
                    TextView value = (TextView) child.findViewById(R.id.info_value);
                    title.setText(headerFields.get(i).getLabel());
                    // Only the first returned record's value is shown, even when several come
                    // back.
                    value.setText(data.get(0).getFieldValue());
                    this.container.addView(child);
                }
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measuring with UNSPECIFIED gives the content its natural height, and that height becomes
        // the window height.
        rootView.getRootView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = rootView.getRootView().getMeasuredHeight();
        int width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setLayout(width,
                height);
    }
}
