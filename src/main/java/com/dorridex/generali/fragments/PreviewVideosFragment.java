/*
 * Shows the hosting `PreviewVideos` activity's `imageDataList` in a three-column grid. It reads
 * the user id from shared preferences and the widget type from the fragment arguments. The grid is
 * filled by a `GridViewAdapter` built from that list and the widget type.
 */
package com.dorridex.generali.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.model.ImageData;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.PreviewVideos;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviewVideosFragment extends Fragment {
    List<ImageData> items;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    DatabaseQueries storage = null;
    String errorMessage = "";
    private String uniqueId;
    private String widgetControl;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.previewvideos_fragment, container, false);
  
        items = new ArrayList<>();
        storage = new DatabaseQueries(getActivity());
        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE);
            // Falls back to "1" when no identifier has been stored.
            uniqueId = sharedPref.getString(getString(R.string.uniqueIdentifier), "1");
            // `widgetControl` is set only when the argument is present. Otherwise it stays null
            // and is passed to the adapter that way.
            if(getArguments().getString("widgetControl") !=null){
                widgetControl=getArguments().getString("widgetControl");
            }
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "PreviewFragment : onCreate", null, "Error");
        }
         recyclerView = (RecyclerView) rootView.findViewById(R.id.PhoneImageGrid_new);
        // A fixed size lets the `RecyclerView` skip re-measuring itself when the adapter's
        // contents change.
        recyclerView.setHasFixedSize(true);
        int numberOfColumns = 3;
        layoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the activity's `imageDataList` and `widgetControl`.
        adapter = new GridViewAdapter(getActivity(),((PreviewVideos)getActivity()).imageDataList , widgetControl);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

}
