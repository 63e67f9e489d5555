/*
 * Lists the cases stored in the local database for one section and action mode, and refreshes them
 * from the web service on pull-to-refresh. A refresh first checks the network, then validates the
 * stored credentials to get a token, then fetches the inbox JSON and passes its "VehicleDet" array
 * with the token to a DownloadCasesTask tagged "inbox". The list is loaded in onResume and again
 * whenever a broadcast marked "inbox" arrives on the receiver registered in onResume and
 * unregistered in onPause. Exceptions are formatted and logged, not rethrown; web service errors
 * are shown as toasts and stop the refresh spinner.
 */
package com.dorridex.generali.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.FensaLio.WebServices.Service1.services.InboxService;
import com.example.model.CaseRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.InboxAdapter;
import com.dorridex.generali.helper.DeviceInformation;
import com.dorridex.generali.helper.DownloadCasesTask;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.model.LoginRequest;
import com.dorridex.generali.model.Session;
import com.dorridex.generali.model.UserDetails;
import com.dorridex.generali.receivers.BroadcastReceiverClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * InboxFragment is used to display the inbox cases downloaded
 * from the web server.
 */
public class InboxFragment extends Fragment {

    /**
     * Stores the section in the arguments with action mode fixed at 1; onCreateView reads both
     * back into the fields below.
     */
    public static InboxFragment newInstance(int section_name) {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        args.putInt("section_name", section_name);
        args.putInt("actionmode", 1);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Both default to 1 and keep that value if the arguments cannot be read.
     */
    public int actionMode = 1;
    public int sectionName = 1;

    View rootView;

    private RecyclerView recordsList;
    private RecyclerView.LayoutManager layoutManager;
    private InboxAdapter recordsAdapter;

    private InboxService webService;

    private SwipeRefreshLayout swipeRefresh;

    BroadcastReceiverClass receiver;
    IntentFilter intentFilter;
    LayoutInflater layoutInflater;
    Calendar calendar;
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Replaced with a new list on every loadRecords call.
     */
    List<CaseRecord> records = new ArrayList<CaseRecord>();

    private String errorMessage = "";
    /**
     * Empty until fetchToken succeeds; fetchInboxDetails reads it and passes it to the session and
     * the download task.
     */
    private String token = "";

    /**
     * refresh() method is used to refresh the inbox list data.
     * Called when pull to refresh is used.
     */
    private void refresh() {
        try {
            // Offline, no web callback will arrive, so the spinner is stopped here and a toast
            // shown.
            if (new NetworkChecker(getActivity()).isOnline()) {
                fetchToken();
            } else {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                ToastHelper.showToast(getActivity(), getString(R.string.refresh_failed_no_internet));
            }
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : onClick", null, "Error");
        }
    }

    /**
     * fetchToken() method calls the web service to authorise the user credentials and returns
     * a token id for authorisation for further web service invocation.
     */
    private void fetchToken() {
        try {
            LoginRequest loginRequest = new LoginRequest();
            // Username and password come from the stored preferences, keyed by string resources.
            loginRequest.setUserName(EvidensFramework.preferences.getValue(getActivity().getString(R.string.username), 3).toString());
            loginRequest.setPassword(EvidensFramework.preferences.getValue(getActivity().getString(R.string.passWord), 3).toString());
            loginRequest.setDeviceImei(DeviceInformation.deviceId);
            loginRequest.setAppVersion(DeviceInformation.appVersion);

            // Asynchronous: onSuccess chains straight into fetchInboxDetails, so the two web calls
            // always run in this order; onError ends the refresh.
            webService.validateTokenAsync(loginRequest, new InboxService.ReportCallback() {
                @Override
                public void onSuccess(UserDetails response) {
                    // The token must be stored before fetchInboxDetails runs, since that method
                    // reads the field.
                    token = response.getTokenId();
                    fetchInboxDetails();
                }

                @Override
                public void onError(String error) {
                    ToastHelper.showToast(getActivity(), error);
                    swipeRefresh.setRefreshing(false);
                }
            });
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : Token ID", null, "Error");
        }
    }

    /**
     * fetchInboxDetails() method requests the inbox cases from the web service
     * and starts downloading them.
     */
    private void fetchInboxDetails() {
        try {
            Session session = new Session();
            session.setUserName(EvidensFramework.preferences.getValue(getActivity().getString(R.string.username), 3).toString());
            session.setDeviceImei(DeviceInformation.deviceId);
            // Uses the token obtained by the preceding fetchToken call.
            session.setTokenId(token);

            webService.fetchInboxDetails(session, new InboxService.InboxCallback() {
                @Override
                public void onSuccess(String response) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // The response must be a JSON object with a "VehicleDet" array; if it is
                        // not, JSONException is thrown and handled below with a toast and a
                        // stopped spinner.
                        JSONArray vehicleDetJsonArray = jsonObject.getJSONArray("VehicleDet");
                        // The "inbox" tag matches the check in the receiver's onReceive, so only
                        // broadcasts from this download reload this list.
                        DownloadCasesTask downloadCasesTask = new DownloadCasesTask(getActivity(), swipeRefresh, "inbox");
                        downloadCasesTask.setData(token, vehicleDetJsonArray);
                        downloadCasesTask.execute();

                    } catch (JSONException e) {
                        ToastHelper.showToast(getActivity(), e.getMessage());
                        swipeRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onError(String error) {
                    ToastHelper.showToast(getActivity(), error);
                    swipeRefresh.setRefreshing(false);
                }
            });
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : Inbox Details", null, "Error");
        }
    }

    /**
     * loadRecords() loads the cases of a particular section from the database
     * and shows them in the list.
     */
    public void loadRecords(int sectionName, int actionmode) {
        try {
            // Starts from an empty list so the adapter is still built, showing nothing, if the
            // database query throws.
            records = new ArrayList<CaseRecord>();

            try {
                DatabaseQueries database = new DatabaseQueries(getActivity());
                records = database.getCasesByStatus("" + actionmode, sectionName);
                records = database.getCasesByStatus("" + actionmode, this.sectionName);
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "Inbox  : getRecords", null, "Error");
            }

            try {
                // A new adapter is built on each load and replaces the previous one on the list.
                recordsAdapter = new InboxAdapter(getActivity(), layoutInflater, records, "inbox");
                recordsList.setAdapter(recordsAdapter);
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "Inbox  : getRecords", null, "Error");
            }

        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : getRecords", null, "Error");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container; the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        try {

            calendar = Calendar.getInstance();

            recordsList = (RecyclerView) rootView.findViewById(R.id.recordsListView);

            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.myPrimaryColor));
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });

            layoutManager = new LinearLayoutManager(getActivity());
            recordsList.setLayoutManager(layoutManager);

            // Must exist before any refresh, since fetchToken and fetchInboxDetails call it.
            webService = new EvidensServiceImpl(getActivity());

            try {
                Bundle bundle = this.getArguments();
                // getArguments() is null when the fragment is not made via newInstance; the
                // resulting exception is logged and the fields keep their defaults.
                actionMode = bundle.getInt("actionmode");
                sectionName = bundle.getInt("section_name");
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "Inbox  : onCreateView", null, "Error");
            }
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : onCreateView", null, "Error");
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // receiver is set in onResume, so there is nothing to unregister before that.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The filter is rebuilt on each resume with the single action named by a string resource.
        intentFilter = new IntentFilter();
        intentFilter.addAction(getResources().getString(R.string.broadforcase));

        // Loaded before the receiver is created so the receiver is built with the adapter just
        // made here.
        loadRecords(sectionName, actionMode);

        // The receiver forwards status changes to the adapter, and reloads the list when the
        // download task reports the cases it stored.
        receiver = new BroadcastReceiverClass(recordsAdapter) {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // Comparing on the literal handles a missing "fromFragment" extra, which gives
                // null and so no reload.
                if ("inbox".equals(intent.getStringExtra("fromFragment")))
                    loadRecords(sectionName, actionMode);
            }
        };

        if (receiver != null)
            getActivity().registerReceiver(receiver, intentFilter);
    }
}
