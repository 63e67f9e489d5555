/*
 * A small dialog that lets the user record a photo, a video or an audio clip for one form field.
 * `newInstance` stores the field id in the arguments, `onCreate` reads it back, and `onCreateView`
 * wires the three image buttons to `onClick`. The camera choices open `CustomCameraPreview` with
 * the field id as the request code, so the result can be matched to its field. The audio choice
 * opens `AudioDialogFragment` with the same id.
 */
package com.dorridex.generali.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.audio.AudioDialogFragment;
import com.dorridex.generali.customcamera.CustomCameraPreview;
import com.dorridex.generali.errors.ExceptionFormatter;

public class MediaChooserDialog extends DialogFragment implements View.OnClickListener {
    int fieldId;
    String logTag = "MediaChooserDialog";
    String lastError = "";

 
    /**
     * Passing the id through arguments, not a constructor, lets it survive when the framework
     * recreates the fragment.
     */
    public static MediaChooserDialog newInstance(int fieldID) {
        MediaChooserDialog fragment = new MediaChooserDialog();
        Bundle args = new Bundle();
        args.putInt("fieldID", fieldID);
        fragment.setArguments(args);
        return fragment;
    }
  
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
  

    @Override
    public void onClick(View view) {
        // The dialog closes before the chosen capture screen is launched.
        dismiss();
        switch (view.getId()) {
            case R.id.imagecapture:
                Intent cameraPreview = new Intent(getActivity(), CustomCameraPreview.class);
                cameraPreview.putExtra("fieldId", fieldId);
                cameraPreview.putExtra("cameraMode", "Image");
                cameraPreview.putExtra("cameraType", "ImageNormal");
                // Started from the hosting activity, not the fragment, so the result reaches the
                // activity's `onActivityResult` with `fieldId` as the request code.
                getActivity().startActivityForResult(cameraPreview, fieldId);
                break;

            // The video request sends no `cameraType` extra, and failures are logged instead of
            // being thrown.
            case R.id.imagevideo:
                try {
                    Intent videoCameraPreview = new Intent(getActivity(), CustomCameraPreview.class);
                    videoCameraPreview.putExtra("fieldId", fieldId);
                    videoCameraPreview.putExtra("cameraMode", "Video");
                    getActivity().startActivityForResult(videoCameraPreview, fieldId);
                } catch (Exception ex) {
                    lastError = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(lastError, logTag + " : onClick", null, "Error");
                }
                break;

            case R.id.imageaudio:
                Bundle audioBundle = new Bundle();
                audioBundle.putInt("fieldID", fieldId);
                AudioDialogFragment dialogFragment = new AudioDialogFragment();
                dialogFragment.setArguments(audioBundle);
                // Shown with the activity's support fragment manager because this dialog dismisses
                // itself first.
                dialogFragment.show(getActivity().getSupportFragmentManager(), "AudioDialogFragment");
                break;

        }
    }

  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, `fieldId` keeps its default of 0.
        if (getArguments() != null) {
            fieldId = getArguments().getInt("fieldID");
        }
    }

  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed before the layout is inflated, as `requestFeature` must precede
        // adding content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.template_mediacontrol_actions, container, false);
        ImageView camera = rootView.findViewById(R.id.imagecapture);
        camera.setOnClickListener(this);
        ImageView videocamera = rootView.findViewById(R.id.imagevideo);
        videocamera.setOnClickListener(this);
        ImageView audiocamera = rootView.findViewById(R.id.imageaudio);
        audiocamera.setOnClickListener(this);
        return rootView;
    }

  
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
