/*
 * Plays a saved recording back in a dialog. The player is prepared once when the view is made, one
 * button toggles it between play and pause, and it is released with the view. If preparation
 * fails, the play button is disabled, so the play branch of onClick cannot be reached.
 */
package com.dorridex.generali.audio;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;

import java.io.File;

/**
 * Plays the recording at the absolute path in argument "fileName".
 */
public class AudioPreviewDialogFragment extends DialogFragment implements View.OnClickListener {

    MediaPlayer mediaPlayer;
    Button playButton, closeButton;
    TextView nameText;
    String fileName;
    private String lastError = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_audio_preview, container, false);
        fileName = getArguments().getString("fileName");
        nameText = rootView.findViewById(R.id.audio_name);
        playButton = rootView.findViewById(R.id.audio_play);
        closeButton = rootView.findViewById(R.id.audio_close);
        // Only the last path part is shown. fileName has to be non-null, or the File constructor
        // throws.
        nameText.setText(new File(fileName).getName());
        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fileName);
            // Synchronous prepare on the UI thread; a missing or unreadable file throws here.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After completion the player is stopped at the end, so the next tap takes the
                    // start branch and plays again from the beginning; the label is reset to
                    // match.
                    playButton.setText("Play");
                }
            });
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "AudioPreviewDialogFragment : onCreateView", null, "Error");
            playButton.setEnabled(false);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audio_play:
                // Pause keeps the position, so the next start resumes there.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setText("Play");
                } else {
                    mediaPlayer.start();
                    playButton.setText("Pause");
                }
                break;
            case R.id.audio_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view so the audio ends when the dialog closes; nulling the field makes
        // a repeat call do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
