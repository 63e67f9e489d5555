/*
 * Lists the completed cases for one section in a RecyclerView. newInstance stores the section and
 * an action mode of 3 in the arguments, and onCreateView reads them back and attaches an
 * InboxAdapter that starts with an empty list. Each onResume registers a local broadcast receiver
 * bound to that adapter and reloads the cases from the database. onPause unregisters the receiver,
 * so registration and unregistration stay paired.
 */
package com.dorridex.generali.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.model.CaseRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.InboxAdapter;
import com.dorridex.generali.receivers.BroadcastReceiverClass;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CompletedFragment extends androidx.fragment.app.Fragment {
    RecyclerView recyclerView;
    InboxAdapter inboxAdapter;
    private LayoutInflater layoutInflater;
    private List<CaseRecord> cases = new ArrayList<>();
    private int actionMode = 3;
    private int sectionName = 1;
    private BroadcastReceiverClass receiver;

    public static CompletedFragment newInstance(int sectionName) {

        CompletedFragment execution = new CompletedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_name", sectionName);
        bundle.putInt("section_name", sectionName);
        bundle.putInt("actionmode", 3);
        execution.setArguments(bundle);
        return execution;

    }

    /**
     * Always passes a list to the adapter. If the query throws, the fresh empty list assigned
     * below is shown instead of the previous results.
     */
    public void loadRecords(int actionMode, int sectionName) {
        try {
            cases = new ArrayList<>();
            try {
                String query = "";
                // The status filter is a comma-separated string that starts with the action mode
                // and continues with fixed codes. With action mode 3 it begins "3,0,30,310,311".
                query = actionMode + "," + 0 + "," + 30 + "," + 310 + "," + 311 + "," + 320 + "," + 321 + "," + 330 + "," + 331 + "," + 340 + "," + 341 + "," + 350 + "," + 351 + "," + 360 + "," + 371;
                cases = new DatabaseQueries(getActivity()).getCasesByStatus(query, sectionName);
            } catch (Exception e2) {
                String errorMessage = ExceptionFormatter.format(e2);
                EvidensFramework.logger.logEvent(errorMessage, "Completed : getRecords", null, "Error");
            }
            try {
                // Replaces the adapter's contents in place rather than building a new adapter, so
                // the receiver built around this adapter still points at the one on screen.
                inboxAdapter.setCases(cases);
            } catch (Exception e) {
                String errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "Completed : getRecords", null, "Error");
            }
        } catch (Exception e) {
            String errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "Completed : getRecords", null, "Error");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_completed, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.pending_RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        try {
            Bundle bundle = getArguments();
            // If no arguments were set, the exception is logged and the defaults stay: action mode
            // 3 and section 1.
            actionMode = bundle.getInt("actionmode");
            sectionName = bundle.getInt("section_name");
        } catch (Exception e) {
            Logger.logException(e);
        }
        inboxAdapter = new InboxAdapter(getActivity(), layoutInflater, cases, "completed");
        recyclerView.setAdapter(inboxAdapter);
        inboxAdapter.notifyDataSetChanged();
        // The receiver wraps this adapter and is registered only while the fragment is resumed.
        receiver = new BroadcastReceiverClass(inboxAdapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getResources().getString(R.string.broadforcase));
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
        // Reloading on every resume refreshes the list whenever the user comes back from another
        // screen.
        loadRecords(actionMode, sectionName);
    }

}
