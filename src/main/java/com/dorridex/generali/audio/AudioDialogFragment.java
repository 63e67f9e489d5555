/*
 * Records one microphone clip for a form field and hands it back to the form. onCreateView reads
 * the field id and wires three buttons. The record button alternates between startRecording and
 * stopRecording through isRecording, and save stays disabled until a stop succeeds. Save then
 * passes audioFile and latLon to the first InvestigationFragment whose adapter holds the field.
 * Cancel and onPause stop a running recording, and cancel also deletes the file.
 */
package com.dorridex.generali.audio;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calsator.investigation.InvestigationFragment;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.GPSTracker;
import com.dorridex.generali.errors.ExceptionFormatter;

import java.io.File;
import java.util.Calendar;

/**
 * Records audio for the field in argument "fieldID" into the case's Audio folder and hands the
 * path and location to the field through InvestigationFragment.sendImageLocation.
 */
public class AudioDialogFragment extends DialogFragment implements View.OnClickListener {

    MediaRecorder mediaRecorder;
    File audioFile;
    /**
     * Sent with the clip when no GPS provider is available at record time; a start with a provider
     * overwrites it with that fix.
     */
    String latLon = "0.0,0.0";
    int fieldId;
    /**
     * Decides whether the record button stops or starts, and whether cancel and onPause have to
     * stop first.
     */
    boolean isRecording = false;
    Button recordButton, saveButton, cancelButton;
    TextView statusText;
    private String lastError = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the view is returned, because a window feature can only be requested
        // before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot close the dialog, so it only closes through save or
        // cancel, which both run their own handling of the file.
        setCancelable(false);
        View rootView = inflater.inflate(R.layout.dialog_audio_record, container, false);
        // The arguments have to carry fieldID; it is the middle part of the file name and the key
        // looked up in the form's field map on save.
        fieldId = getArguments().getInt("fieldID");
        statusText = rootView.findViewById(R.id.audio_status);
        recordButton = rootView.findViewById(R.id.audio_record);
        saveButton = rootView.findViewById(R.id.audio_save);
        cancelButton = rootView.findViewById(R.id.audio_cancel);
        recordButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Only a successful stopRecording enables save, so a clip can only be handed on after a
        // clean stop.
        saveButton.setEnabled(false);
        return rootView;
    }

    /**
     * The file goes to appfolder + uniqueIdentifier + "/Audio/" with an "_@stamp@" name, as the
     * camera names media; ".m4a" keeps it apart from the image and video extensions.
     */
    private File getOutputAudioFile() throws Exception {
        String uniqueId = (String) EvidensFramework.preferences.getValue(getString(R.string.uniqueIdentifier), 3);
        File folder = EvidensFramework.folderManager.createFolder("Audio", getString(R.string.appfolder) + uniqueId);
        Calendar cal = Calendar.getInstance();
        // Parts are joined with no padding or separators, and the month is zero-based. For
        // example, day 12, month index 0, hour 9, minute 5 and second 30 give "120", then the
        // year, then "9530".
        String stamp = "" + cal.get(Calendar.DAY_OF_MONTH) + cal.get(Calendar.MONTH) + cal.get(Calendar.YEAR) + cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND);
        return new File(folder, "Audio_" + fieldId + "_@" + stamp + "@.m4a");
    }

    /**
     * Location is read first, so latLon records where the recording began. Any failure from folder
     * creation to start is logged, the half-built recorder is released and an error is shown.
     * isRecording stays false, so the next tap tries again.
     */
    private void startRecording() {
        try {
            GPSTracker gpsTracker = new GPSTracker(getActivity());
            if (gpsTracker.isProviderAvailable()) {
                latLon = gpsTracker.getLatitude() + "," + gpsTracker.getLongitude();
            }
            audioFile = getOutputAudioFile();
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder and output file, then
            // prepare before start. Any other order raises IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            recordButton.setText("Stop");
            statusText.setText("Recording...");
            saveButton.setEnabled(false);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "AudioDialogFragment : startRecording", null, "Error");
            releaseRecorder();
            statusText.setText(getString(R.string.somethign_went_wrong));
        }
    }

    private void stopRecording() {
        try {
            // stop throws a RuntimeException when no valid data was captured, for example when it
            // comes right after start; save then stays disabled.
            mediaRecorder.stop();
            statusText.setText("Recorded");
            saveButton.setEnabled(true);
        } catch (RuntimeException e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "AudioDialogFragment : stopRecording", null, "Error");
            statusText.setText(getString(R.string.somethign_went_wrong));
        }
        // Released on both outcomes, and the flag and label are reset, so the next tap builds a
        // new recorder and a new file.
        releaseRecorder();
        isRecording = false;
        recordButton.setText("Record");
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset returns the recorder to idle before release. Nulling the field turns a second
            // call into a no-op.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audio_record:
                if (isRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
            case R.id.audio_save:
                // The form page whose section holds the field routes the path to it.
                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof InvestigationFragment && ((InvestigationFragment) fragment).adapter.fields.get(fieldId) != null) {
                        ((InvestigationFragment) fragment).sendImageLocation(audioFile, fieldId, latLon);
                        break;
                    }
                }
                // The dialog closes whether or not a page took the path, and the file is kept
                // either way.
                dismiss();
                break;
            case R.id.audio_cancel:
                if (isRecording) {
                    stopRecording();
                }
                // audioFile is still null when cancel comes before any recording.
                if (audioFile != null && audioFile.exists()) {
                    audioFile.delete();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-recording ends the file and enables save, so the clip can still
        // be saved on return.
        if (isRecording) {
            stopRecording();
        }
    }
}
