package com.dorridex.generali.activity;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.customcamera.ImageDetailsFragment;
import com.dorridex.generali.errors.ExceptionFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/***
 * This class is used for preview of images and videos both downloaded or captured at runtime
 */
public class ShowMediaPreview extends AppCompatActivity implements View.OnClickListener
{
	
	private ImageView closeButton, infoButton;
	private String previewPath, previewDate, previewTime, previewSize;
	private File previewFile;
	private long lastModified;
	/**
	 * Static, so it is shared by every instance and by the static readStreamToString.
	 */
	private static String errorMessage = "";
	private LinearLayout previewContainer;
	private LinearLayout.LayoutParams containerParams;
	private MediaController mediaController;
	private VideoView videoView;
	/**
	 * Playback position in milliseconds; 0 means start playing once prepared, and any other value
	 * means stay paused at that position.
	 */
	private int seekPosition = 0;

	/***
	 * Reads the whole stream into one string; line breaks are dropped
	 */
	public static String readStreamToString(InputStream inputStream)
	{
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bufferedReader = null;
		try
		{
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String bufferedStrChunk = null;

			// readLine strips line terminators, so "a\nb" comes back as "ab". On IOException the
			// text read so far is returned, and the reader, with its stream, is closed in every
			// case.
			while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
				stringBuilder.append(bufferedStrChunk);
			}
		} catch (IOException e) {
			errorMessage = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "ShowMediaPreview : getStringFromInputStream", null, "Error");
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					errorMessage = ExceptionFormatter.format(e);
					EvidensFramework.logger.logEvent(errorMessage, "ShowMediaPreview : getStringFromInputStream", null, "Error");
				}
			}
		}

		return stringBuilder.toString();
	}
	/***
	 * This accepts a string path of Video and load it into Video view
	 * @param videoPath
	 */
	private void loadVideo(String videoPath)
	{
		videoView = new VideoView(this);
		videoView.setLayoutParams(containerParams);
		videoView.setVideoURI(Uri.parse(videoPath));
		previewContainer.addView(videoView);
		// Runs once the video is prepared; seekPosition may already have been set by
		// onRestoreInstanceState.
		videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mediaPlayer) {
				videoView.setMediaController(mediaController);
				// Anchor the mediaController to videoView, and let it track videoView visibility
				mediaController.setAnchorView(videoView);
				videoView.requestFocus();
				// Move the play position to where we finished with it last time.
				videoView.seekTo(seekPosition);
				if (seekPosition == 0) {
					// If we just initiated this activity, then start playing the video.
					videoView.start();
				} else {
					// If we are resuming from a previous suspended state, then
					// leave the video paused, but seek to the indicated position.
					videoView.pause();
				}
			}
		});
	}
	/***
	 * This is to load the image for preview from given path
	 * @param path
	 * @param inputStream
	 */
	private void loadImage(String path, InputStream inputStream)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and half height, a quarter of the pixels; for example 4000x3000
		// becomes 2000x1500.
		options.inSampleSize = 2;
		Bitmap previewBitmap = null;
		// A non-null path takes precedence and the stream is used only when path is null; an
		// undecodable source gives a null bitmap, which shows an empty view.
		if (path != null)
			previewBitmap = BitmapFactory.decodeFile(path, options);
		else
			previewBitmap = BitmapFactory.decodeStream(inputStream, null, options);
		ImageView previewImage = new ImageView(this);
		previewImage.setLayoutParams(containerParams);
		previewImage.setImageBitmap(previewBitmap);
		previewContainer.addView(previewImage);
	}

	/****************** Click operation for close and info button **************************************
	 * *
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.imageView_closePreview:
			finish();
			break;
		case R.id.imageView_infoPreview:
			// The info button and the menu item open the same details dialog, with size, date and
			// time taken from onCreate.
			android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
			ImageDetailsFragment editNameDialogFragment = ImageDetailsFragment.newInstance(previewSize, previewDate, previewTime );
			editNameDialogFragment.show(ft, "dialogue");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_media_preview);
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		previewPath = getIntent().getStringExtra("PreviewPath");
		previewContainer = (LinearLayout)findViewById(R.id.previewContainer);
		closeButton = (ImageView)findViewById(R.id.imageView_closePreview);
		infoButton = (ImageView)findViewById(R.id.imageView_infoPreview);
		mediaController = new MediaController(this)
		{
		};
		closeButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);

		// Paths inside getFilesDir are read directly; any other path is read through
		// folderManager.
		if (previewPath != null && !previewPath.equals(""))
		{
			if (!previewPath.contains(this.getFilesDir().getAbsolutePath()))
			{
				try
				{
					// Example: "a/b/c.jpg" gives fileName "c.jpg", and previewPath becomes "a/b".
					// The type checks below then test the file name.
					String[] parts = previewPath.split("/");
					String fileName = parts[parts.length - 1];
					previewPath = previewPath.replace("/" + fileName, "");
					InputStream inputStream = EvidensFramework.folderManager.openInputStream(fileName, previewPath, "");
					if (fileName.contains(".jpg"))
					{
						loadImage(null, inputStream);
					}
					else if (fileName.contains(".mp4"))
					{
						// For .mp4 the stream content is read as text and that text is used as the
						// video path.
						previewPath = readStreamToString(inputStream);
						loadVideo(previewPath);
					}
					if (inputStream != null)
						inputStream.close();
				}
				catch (Exception e)
				{
					errorMessage = ExceptionFormatter.format(e);
					EvidensFramework.logger.logEvent(errorMessage, "ShowMediaPreview : onCreate", null, "Error");
				}
			}
			else
			{
				if (previewPath.contains(".jpg"))
				{
					loadImage(previewPath, null);
				}
				else if (previewPath.contains(".mp4"))
				{
					loadVideo(previewPath);
				}
			}
		}


		try 
		{
			// Uses previewPath as changed above. File.lastModified returns 0 for a missing file,
			// and lastModified also stays 0 if this block throws.
			previewFile = new File(previewPath);
			lastModified = previewFile.lastModified();
		} catch (Exception e) 
		{
			errorMessage = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "ShowMediaPreview : onCreate", null, "Error");
		}
		
		Date lastModDate = new Date(lastModified);
		SimpleDateFormat readableDate = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
		// Includes milliseconds, for example 14:05:09:123.
		SimpleDateFormat readableTime = new SimpleDateFormat("HH:mm:ss:SSS",Locale.ENGLISH);
		previewDate = readableDate.format(lastModDate);
		previewTime = readableTime.format(lastModDate);
		previewSize = String.valueOf(previewFile != null ? previewFile.length() : 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_preview, menu);
		return true;
	}

	/******************* INFO option when clicked on button (i) **************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		if (id == R.id.action_settings)
		{
			android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
			ImageDetailsFragment editNameDialogFragment = ImageDetailsFragment.newInstance(previewSize, previewDate, previewTime );
			editNameDialogFragment.show(ft, "dialogue");
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (videoView != null)
		{
			// With nothing saved this defaults to 0, which makes onPrepared start playback from
			// the beginning.
			seekPosition = savedInstanceState.getInt("mVideoPosition", 0);
			videoView.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The position is saved whether the video is playing or paused.
		if (videoView != null) 
		{
			outState.putInt("mVideoPosition", videoView.getCurrentPosition());
			videoView.pause();
		}
	}
}
