/*
 * Lists the draft cases for one section in a RecyclerView. newInstance stores the section and an
 * action mode of 2 in the arguments. onCreateView reads them, loads the matching cases once
 * through loadRecords and attaches an InboxAdapter over them. Nothing in this fragment reloads the
 * cases after the view is created.
 */
package com.dorridex.generali.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.model.CaseRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.InboxAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DraftFragment extends androidx.fragment.app.Fragment implements
        View.OnClickListener {
    View rootView;
    Calendar calendar;
    String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};
    List<CaseRecord> cases = new ArrayList<>();
    int actionMode = 2;
    int sectionName = 1;
    LayoutInflater layoutInflater;
    private String errorMessage = "";
    private RecyclerView recyclerView;
    private InboxAdapter inboxAdapter;
    private RecyclerView.LayoutManager layoutManager;

    public static DraftFragment newInstance(int sectionName) {

        DraftFragment saved = new DraftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_name", sectionName);
        bundle.putInt("section_name", sectionName);
        bundle.putInt("actionmode", 2);
        saved.setArguments(bundle);
        return saved;

    }

    /**
     * Queries cases whose status matches actionId alone, passed as text, so action mode 2 becomes
     * "2". If the query fails, the empty list is still handed to a new adapter.
     */
    public void loadRecords(int actionId, int sectionid) {
        try {
            cases = new ArrayList<>();
            try {
                cases = new DatabaseQueries(getActivity()).getCasesByStatus(actionId + "", sectionid);
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "Draft : getRecords", null, "Error");
            }
            try {
                // Each call builds a new "draft" adapter over the latest cases and swaps it into
                // the RecyclerView.
                inboxAdapter = new InboxAdapter(getActivity(), layoutInflater, cases, "draft");
                recyclerView.setAdapter(inboxAdapter);
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "Draft : getRecords", null, "Error");
            }
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "Draft : getRecords", null, "Error");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_draft, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.saved_RecyclerView);
        // Tells the RecyclerView that adapter changes never change its own size, so it can skip
        // re-laying out itself on updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        calendar = Calendar.getInstance();
        try {
            Bundle bundle = getArguments();
            // If the arguments are missing, the error is logged and the defaults stay: action mode
            // 2 and section 1.
            actionMode = bundle.getInt("actionmode");
            sectionName = bundle.getInt("section_name");
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "Draft : onCreateView", null, "Error");
        }

        loadRecords(actionMode, sectionName);
        // Replaces the "draft" adapter that loadRecords just set with one labelled "saved" over
        // the same loaded cases, so "saved" is the label the list ends up with.
        inboxAdapter = new InboxAdapter(getActivity(), layoutInflater, cases, "saved");
        recyclerView.setAdapter(inboxAdapter);
        return rootView;
    }

}
