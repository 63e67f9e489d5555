/*
 * Shows a dialog reporting whether the device has an internet connection and which location
 * sources are on. onCreate takes the shared AppStatus instance and an empty view list.
 * onCreateView inflates and binds the layout, makes the dialog non-cancelable, and starts a
 * HealthCheckTask with a listener. When the task reports completion, the listener hides the
 * progress bar, fills the texts and icons from AppStatus, shows them and makes the dialog
 * cancelable again. Tapping either row opens the matching system settings screen, and onResume
 * sizes the dialog window.
 */
package com.dorridex.generali.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorridex.generali.R;
import com.dorridex.generali.helper.HealthCheckTask;
import com.dorridex.generali.model.AppStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * HealthCheckFragment is a dialog fragment class used to check the device
 * connectivity and GPS status.
 */
public class HealthCheckFragment extends DialogFragment {

    /**
     * Inflated layout, kept so onResume can measure it when sizing the window.
     */
    View rootView;
    TextView internetPrimaryText, internetSecondaryText;
    TextView locationPrimaryText, locationSecondaryText;
    TextView titleText;
    ImageView closeButton;

    ImageView internetIcon, locationIcon;
    View line;
    LinearLayout internetLayout, locationLayout;

    ProgressBar progressBar;

    /**
     * Scratch list reused by the completion listener for batch visibility changes: first it holds
     * only the progress bar to hide it, then the seven status views to show them; it is created in
     * onCreate, which runs before the listener can fire.
     */
    List<View> statusViews;

    /**
     * Shared status instance; its flags are only read once the task reports completion, not when
     * the dialog opens.
     */
    AppStatus connectionInfo;

    /**
     * Looks up the status views by id; onCreateView calls it right after inflating, before the
     * listener or the click handlers touch these fields. The title and close button are looked up
     * separately in onCreateView.
     */
    private void bindViews(View view) {
        line = view.findViewById(R.id.view_Line1);
        internetLayout = (LinearLayout) view.findViewById(R.id.layout_Internet);
        locationLayout = (LinearLayout) view.findViewById(R.id.layout_Location);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_healthCheck);
        internetIcon = (ImageView) view.findViewById(R.id.imageView_internet);
        locationIcon = (ImageView) view.findViewById(R.id.imageView_location);
        internetPrimaryText = (TextView) view.findViewById(R.id.textView_internet_primary);
        internetSecondaryText = (TextView) view.findViewById(R.id.textView_internet_secondary);
        locationPrimaryText = (TextView) view.findViewById(R.id.textView_locationPrimary);
        locationSecondaryText = (TextView) view.findViewById(R.id.textView_locationSecondary);

    }

    /**
     * setViewsVisibility() method is used to set visibility for all views in list
     *
     * @param views     the views to update
     * @param isVisible the visibility to apply
     */
    private void setViewsVisibility(List<View> views, int isVisible) {
        // An empty list changes nothing; each view gets the same visibility value.
        for (View v : views) {
            v.setVisibility(isVisible);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionInfo = AppStatus.getInstance();
        statusViews = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_healthcheck,container);
        bindViews(rootView);
        // Back press and outside taps cannot close the dialog while the check runs; the listener
        // re-enables this when it finishes. The close button still works because it dismisses
        // directly.
        setCancelable(false);
        // Hides the dialog's title bar; the feature is requested here, before the dialog window
        // gets its content view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        titleText = (TextView) rootView.findViewById(R.id.textView_healthTitle);
        closeButton = (ImageView) rootView.findViewById(R.id.imageView_healthClose);
        titleText.setText("Health Check");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() closes the dialog even while setCancelable(false) is in force.
                getDialog().dismiss();
            }
        });

        /**
         * Listener invoked when the health check task has finished; it fills in
         * the connectivity and location status views.
         */
        HealthCheckTask.HealthCheckListener healthCheckListener = new HealthCheckTask.HealthCheckListener() {
            @Override
            public void onHealthCheckComplete() {
                // The task may finish after the fragment is detached; every string lookup below
                // goes through getActivity(), so the update is skipped in that case.
                if (getActivity() == null) {
                    return;
                }
                statusViews.clear();
                // Only the progress bar is in the list at this point, so only it is hidden.
                statusViews.add(progressBar);
                setViewsVisibility(statusViews, View.GONE);

                // The checks run in order and the first true one wins. If both isWifiConnected()
                // and isMobileDataConnected() are true, only the Wi-Fi texts appear.
                if (connectionInfo.isWifiConnected()){
                    internetPrimaryText.setText(getActivity().getResources().getString(R.string.wificonnection_enabled_primary));
                    // Appends the link speed to the resource text, e.g. a speed of 72 yields the
                    // secondary text followed by " 72 Mbps".
                    internetSecondaryText.setText(getActivity().getResources().getString(R.string.wificonnection_enabled_secondary)+" "+connectionInfo.getWifiLinkSpeedMbps()+" Mbps");
                    internetIcon.setImageResource(R.drawable.icon_health_check_success);
                }else if (connectionInfo.isMobileDataConnected()){
                    internetPrimaryText.setText(getActivity().getResources().getString(R.string.dataconnection_enabled_primary));
                    // Appends the mobile network type after a space in the same way as the Wi-Fi
                    // speed.
                    internetSecondaryText.setText(getActivity().getResources().getString(R.string.dataconnection_enabled_secondary)+" "+connectionInfo.getMobileNetworkType());
                    internetIcon.setImageResource(R.drawable.icon_health_check_success);
                }else {
                    internetPrimaryText.setText(getActivity().getResources().getString(R.string.internet_error_primary));
                    internetSecondaryText.setText(getActivity().getResources().getString(R.string.internet_error_secondary));
                    internetIcon.setImageResource(R.drawable.health_check_error);
                }

                // isGpsEnabled() gives the success icon. isNetworkLocationEnabled() alone gives the
                // warning icon. If neither is true, the error icon is shown.
                if (connectionInfo.isGpsEnabled()){
                    locationPrimaryText.setText(getActivity().getResources().getString(R.string.location_gps_primary));
                    locationSecondaryText.setText(getActivity().getResources().getString(R.string.location_gps_secondary));
                    locationIcon.setImageResource(R.drawable.icon_health_check_success);
                }else {
                    if (connectionInfo.isNetworkLocationEnabled()){
                        locationPrimaryText.setText(getActivity().getResources().getString(R.string.location_network_primary));
                        locationSecondaryText.setText(getActivity().getResources().getString(R.string.location_network_secondary));
                        locationIcon.setImageResource(R.drawable.icon_health_check_warning);
                    }else {
                        locationPrimaryText.setText(getActivity().getResources().getString(R.string.location_error_primary));
                        locationSecondaryText.setText(getActivity().getResources().getString(R.string.location_error_secondary));
                        locationIcon.setImageResource(R.drawable.health_check_error);
                    }
                }

                // The list is refilled with the texts, divider and icons so all seven are made
                // visible together once their contents are set.
                statusViews.clear();
                statusViews.add(internetPrimaryText);
                statusViews.add(internetSecondaryText);
                statusViews.add(line);
                statusViews.add(locationPrimaryText);
                statusViews.add(locationSecondaryText);
                statusViews.add(internetIcon);
                statusViews.add(locationIcon);

                setViewsVisibility(statusViews, View.VISIBLE);
                // Re-enables back press and outside taps now that results are on screen.
                setCancelable(true);
            }
        };

        // The task gets the activity context and calls healthCheckListener when the check is done.
        HealthCheckTask healthCheckTask = new HealthCheckTask(getActivity(),healthCheckListener);
        healthCheckTask.execute();

        internetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system screen for location source settings.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set the width and height for the dialog fragment
        rootView.getRootView().measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        int height = rootView.getRootView().getMeasuredHeight();
        int width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setLayout(width,height);
    }
}
