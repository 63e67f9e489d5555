/*
 * Lets the user pick images from the host AttachMedia activity's image list and returns the picks
 * to the caller. The grid shows that list three per row through ImageGridAdapter. The attach
 * button gathers every image flagged as selected, numbers them, puts them in the result intent and
 * finishes the activity. The host must be AttachMedia, because both onCreateView and onClick cast
 * the activity to it.
 */
package com.dorridex.generali.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.model.ImageData;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.AttachMedia;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.ImageGridAdapter;

import java.util.ArrayList;

public class ImageAttachFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    View rootView;
    String errorMessage = "";
    DatabaseQueries database = null;
    private String uniqueIdentifier;
    private RecyclerView imageGrid;
    private ImageView attachButton;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * This is the number given to the next selected image, and it starts from the "index"
     * argument.
     */
    private int index = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attach_images:
                ArrayList<ImageData> selectedImages = new ArrayList<>();
                Intent previewIntent = new Intent();
                if (((AttachMedia) getActivity()).imageDataList != null && ((AttachMedia) getActivity()).imageDataList.size() > 0) {
                    for (ImageData image : ((AttachMedia) getActivity()).imageDataList) {
                        // Only images whose selected flag is 1 are returned, numbered upward from
                        // index. With index 4 and two selected images, they get 4 and 5.
                        if (image.getSelectedFlag() == 1) {
                            image.setImageCount(index);
                            index++;
                            selectedImages.add(image);
                        }
                    }
                }
                // When nothing is selected, or the list is null or empty, an empty list is still
                // returned with RESULT_OK.
                previewIntent.putParcelableArrayListExtra("imagedatalist", selectedImages);
                getActivity().setResult(Activity.RESULT_OK, previewIntent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.attach_fragment, container, false);
        database = new DatabaseQueries(getActivity());
        try {
            SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE);
            uniqueIdentifier = preferences.getString(getString(R.string.uniqueIdentifier), "1");
            Bundle bundle = getArguments();
            // Without arguments, the exception is logged and index stays 0. A bundle that lacks
            // the key also gives 0.
            index = bundle.getInt("index");
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "PreviewFragment : onCreate", null, "Error");
        }
        attachButton = (ImageView) rootView.findViewById(R.id.attach_images);
        attachButton.setOnClickListener(this);
        imageGrid = (RecyclerView) rootView
                .findViewById(R.id.PhoneImageGrid_new);
        imageGrid.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(
                getActivity(), 3);
        imageGrid.setLayoutManager(layoutManager);
        // The grid is backed by the activity's imageDataList, the same list that onClick later
        // scans for selected images.
        adapter = new ImageGridAdapter(
                getActivity(), ((AttachMedia) getActivity()).imageDataList);
        imageGrid.setAdapter(adapter);
        return rootView;
    }
}
