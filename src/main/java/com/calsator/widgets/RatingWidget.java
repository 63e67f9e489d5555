/*
 * Shows a star bar for a form field and stores the chosen star count as the response. createView
 * builds the layout and ratingBar, which populate, isRequired and hasValue then use. populate
 * parses the first stored response back to a float. isRequired writes the rating truncated to an
 * int, and hasValue rejects a visible mandatory field with no stars.
 */
package com.calsator.widgets;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Star rating question (control type FeedBack). The number of stars is saved as the response.
 */
public class RatingWidget extends FieldWidget {

    private LinearLayout layout;
    private RatingBar ratingBar;
    private String logTag = "WidgetRating";

    public RatingWidget(FieldDefinition caseRecord, Context context, int mode) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = mode;
        this.database = new DatabaseQueries(context);
        try {
            // A failure here is only logged, and tabRefNumber, which tags every saved row, keeps
            // its old value.
            tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }
        try {
            // itemIndex feeds the lock rule in createView.
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(R.layout.template_rating, null);
        ((TextView) layout.findViewById(R.id.questiontext)).setText(caseRecord.getLabel());
        ratingBar = (RatingBar) layout.findViewById(R.id.ratingbar);
        TextView mandatory = (TextView) layout.findViewById(R.id.mandatory);
        mandatory.setVisibility(caseRecord.isMandatory() ? View.VISIBLE : View.INVISIBLE);
        if (caseRecord.isHidden()) {
            setIndex(View.GONE);
        }
        // setIsIndicator(true) makes the bar display-only instead of disabling it; the bar is
        // interactive unless the field is read-only and the mode is not 1.
        if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
            ratingBar.setIsIndicator(false);
        } else {
            ratingBar.setIsIndicator(true);
        }
        // With itemIndex 2, any mode other than 1 makes the bar display-only, whatever the
        // read-only flag says.
        if (itemIndex == 2 && index != 1) {
            ratingBar.setIsIndicator(true);
        }
        return layout;
    }

    @Override
    public void setIndex(int visibility) {
        layout.setVisibility(visibility);
    }

    @Override
    public void populate() {
        loadResponses();
        // Only the first stored response is read; with none, the bar keeps its layout default.
        if (responses != null && responses.size() > 0) {
            try {
                // Non-numeric stored text throws here; the error is logged and the bar keeps its
                // current rating.
                ratingBar.setRating(Float.parseFloat(responses.get(0).getResponse()));
            } catch (Exception e) {
                EvidensFramework.logger.logEvent(e.getMessage(), logTag + " : populate", null, "Error");
            }
        }
    }

    @Override
    public boolean isRequired() {
        // Zero stars counts as no answer: nothing is written and the method reports success, so a
        // stored rating is not overwritten.
        if (layout.getVisibility() != View.VISIBLE || ratingBar.getRating() == 0) {
            return true;
        }
        List<ContentValues> valuesList = new ArrayList<>();
        ContentValues cv = new ContentValues();
        cv.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
        cv.put(DbSchema.responseMasterProposerId, tabRefNumber);
        // The float rating is cast to int, so a fraction is dropped: 3.5 is saved as "3", which
        // populate reads back as 3.0.
        cv.put(DbSchema.responseMasterResponse, String.valueOf((int) ratingBar.getRating()));
        cv.put(DbSchema.responseMasterStatus, 1);
        cv.put(DbSchema.responseMasterListId, 0);
        cv.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
        valuesList.add(cv);
        // The result of saveResponse is returned, so a failed write reports false.
        return saveResponse(valuesList, 0);
    }

    @Override
    public boolean hasValue() {
        // Unlike the text widgets, this sets no error message; it only returns false for a visible
        // mandatory field at zero stars.
        return !(layout.getVisibility() == View.VISIBLE && caseRecord.isMandatory() && ratingBar.getRating() == 0);
    }
}
