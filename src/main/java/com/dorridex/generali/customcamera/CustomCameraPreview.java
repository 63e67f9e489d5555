/*
 * Shows a live camera preview and captures either a still photo or a video clip for one form
 * field, then hands the saved file path back to the launching screen or on to PreviewAndMark.
 * onCreate reads cameraMode, fieldId and cameraType from the launching intent, builds the storage
 * folder paths and loads the field definition. On API 23 and up it requests permissions. The
 * permission callback or onResume then opens the camera through startImagePreview or
 * startVideoPreview. From there onClick drives the flow: Capture takes the picture, which
 * pictureCallback decodes and rotates, or it starts and stops the MediaRecorder. Retake reopens
 * the preview, and Save writes the watermarked image or returns the video path. The camera and
 * recorder fields are shared by all of these steps and are released in onPause, onStop and
 * onBackPressed, and also after each recording stops.
 */
package com.dorridex.generali.customcamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.palette.graphics.Palette;

import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.PreviewAndMark;
import com.dorridex.generali.connection.GPSTracker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.forms.OrientationDetector;
import com.dorridex.generali.helper.StorageHelper;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.utils.AppInfoHelper;
import com.dorridex.generali.utils.Logger;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Listens to clicks from the Capture, Retake and Save buttons registered in onCreate, receives
 * runtime-permission results through onRequestPermissionsResult, and gets orientation callbacks
 * that feed getImageRotation when a photo is decoded.
 */
public class CustomCameraPreview extends BaseActivity implements OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, OrientationDetector.OrientationListener
{
	CoordinatorLayout coordinatorLayout;
	MediaRecorder mediaRecorder;
	RelativeLayout previewLayout;
	ImageView retakeButton;
	ImageView captureButton;
	TextView saveButton;
	/**
	 * Filled asynchronously by pictureCallback after takePicture, consumed by Save through
	 * storeImageTemp, and set back to null by Retake; Save can therefore run while this is still
	 * null.
	 */
	Bitmap capturedBitmap;
	TextView timerText;
	CountDownTimer countDownTimer;
	/**
	 * Gates the Image-mode Capture so that takePicture runs at most once per opened preview:
	 * startImagePreview and Retake set it true, and the Capture branch clears it right after
	 * takePicture.
	 */
	boolean pictureReady;
	int imageRotation;
	List<FieldDefinition> markList;
    int fieldId;
    String appId;
    String imagesDir;
    String unmarkedImagesDir;
    String markedImagesDir;
    String videosDir;
    /**
     * Written by getOutputVideoFile each time a recorder is prepared; every video result returns
     * it as the ImagePath extra, and onBackPressed deletes the file it names in ConfigVideo mode.
     */
    String videoOutputPath;
	String multiImagesDir;
	String multiUnmarkedDir;
	String multiMarkedDir;
    String multiVideosDir;
    Animation rotateAnimationOne, rotateAnimationTwo, rotateAnimationThree, rotateAnimationFour;
    OrientationDetector orientationDetector;
	private Camera camera;
	private Camera.Parameters cameraParameters;
	/**
	 * The preview surface placed in relativeLayout; prepareMediaRecorder takes its holder's
	 * surface as the recorder preview display, so a preview must exist before recording starts.
	 */
	private CameraSurfaceHolder cameraPreview;
	private byte[] pictureData;
	/**
	 * One of "Image", "Video" or "ConfigVideo", read from the intent in onCreate and compared with
	 * equals throughout, so the launching intent must supply it.
	 */
	private String cameraMode;
	/**
	 * Receives the JPEG bytes from takePicture on the main thread, decodes them into
	 * capturedBitmap, rotates the bitmap to match the device orientation, and releases the camera
	 * because the preview has stopped.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			// Decoding a full-size JPEG can exhaust the heap; the catch asks for a collection and
			// decodes once more, and a second OutOfMemoryError propagates.
			try
			{
				pictureData = data;
				imageRotation = getImageRotation();
				capturedBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
			}
			catch(OutOfMemoryError e)
			{
				System.gc();
				capturedBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
			}
			// Rotating by 90 or 270 swaps the dimensions: a PORTRAIT capture decoded as 4000x3000
			// comes out 3000x4000, while 0 returns a same-size copy.
			Matrix matrix = new Matrix();
			matrix.postRotate(getImageRotation());
			capturedBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), matrix, false);

			if(capturedBitmap != null)
			{
				retakeButton.setEnabled(true);
			}
			else
			{
				ToastHelper.showToast(CustomCameraPreview.this, getString(R.string.picture_not_taken));
			}
			// The camera is released as soon as the JPEG arrives, which is why Retake opens a new
			// camera instead of restarting the old preview.
			CustomCameraPreview.this.camera.release();
			// Capture stays disabled until Retake, so only one picture is pending at a time.
			captureButton.setEnabled(false);
		}
	};
	/**
	 * The first field definition for fieldId; its type and label choose the folder and file name
	 * in getOutputImageFile and getOutputVideoFile, and when null both leave the relative part
	 * unset.
	 */
	FieldDefinition currentMark = null;
	/**
	 * Set from GPSTracker on each Capture only when a provider is available; otherwise they keep
	 * their earlier values, starting at 0, and a 0 in either one makes storeImageTemp refuse to
	 * save.
	 */
	private float latitude;
	private float longitude;
	boolean orientationEnabled = true;
	boolean hasTouchFlag = false;
	boolean isRecording = false;
	int extraCount = 0;
	/**
	 * Bounds found by scanning the supported picture sizes in startImagePreview; a size replaces
	 * the max only when both sides are larger, and the min only when both sides are smaller.
	 */
	int maxPictureWidth = 0;
	int maxPictureHeight = 0;
	int pictureHeight = 0;
    int pictureWidth = 0;
	/**
	 * Starts at 999999 so the first scanned size is always smaller and replaces it.
	 */
	int minPictureWidth = 999999;
	int minPictureHeight = 999999;
	/**
	 * Null until the detector reports an orientation, and getImageRotation returns 0 in that case.
	 */
	private OrientationDetector.Orientation deviceOrientation;
	DatabaseQueries databaseQueries = null;
	private String lastError = "";

    /**
     * Length of the ConfigVideo countdown: 62 * 1000 = 62000 ms with a tick every 1000 ms, which
     * is 2 s longer than the 60000 ms cap set on the recorder.
     */
    private int timeoutSeconds = 62;
	/**
	 * Chooses the route in returnResult: "ImageMarker" goes on to PreviewAndMark, and any other
	 * value, including the empty default, returns the path to the caller.
	 */
	private String cameraType = "";

	/**
	 * Used once a permission is denied and no rationale may be shown, so the system will not ask
	 * again; the action opens this app's details screen. onActivityResult finishes this activity
	 * for any result on request code 100, so returning from settings closes the camera screen.
	 */
	private void showSettingsRedirectSnackbar()
	{
        Snackbar.make(coordinatorLayout, getResources().getString(R.string.s_required_permission_settings), Snackbar.LENGTH_INDEFINITE)
				.setAction(getResources().getString(R.string.s_action_redirect_settings), new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						startActivityForResult(intent, 100);
					}
				})
				.show();
	}

    /**
     * Writes the watermarked capture as JPEG, quality 70, to getOutputImageFile(). Returns the
     * absolute path on success. Returns null, with no file written, when latitude or longitude is
     * exactly 0. Returns null when there is no bitmap yet, and re-enables Save for
     * another try. A write exception is logged and the path is still returned.
     */
    private String storeImageTemp(Bitmap capturedBitmap)
    {
		if (capturedBitmap != null) {
			Log.d("Custom Camera Preview", "Inside Store Image");
			// getOutputImageFile builds its File with new, so the value here is never null; the
			// file is created only when compress writes to it below.
			File pictureFile = getOutputImageFile();
			Log.d("Custom Camera Preview", "Picutre File: " + pictureFile.getName());
			String filePath = pictureFile.getAbsolutePath();
			Log.d("Custom Camera Preview", "Saved Image Path: " + filePath);
			if (pictureFile == null) {
				EvidensFramework.logger.logEvent(
						null,
						getClass().getSimpleName() + " : storeImageTemp",
						getString(R.string.error_creating_media),
						"Error");
				return null;
			}
			Bitmap myBitmap;
			// Both coordinates must be non-zero to watermark. For example, latitude 12.5 with
			// longitude 0 takes the else branch, nulls the path and shows the not-available toast.
			if (latitude != 0 && longitude != 0) {
				myBitmap = addWatermark(capturedBitmap);
				Log.d("Custom Camera Preview", "Water Mark Done");
			} else {
				filePath = null;
				myBitmap = null;
				// The toast is posted through runOnUiThread so the method can show it whichever
				// thread it runs on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CustomCameraPreview.this, "Image couldn't saved, because location is not available", Toast.LENGTH_SHORT).show();
					}
				});
			}
			if (myBitmap != null) {
				try {
					// JPEG quality 70 here is separate from the quality 100 the camera was asked
					// for in Capture; the written file is re-encoded at 70.
					FileOutputStream fos = new FileOutputStream(pictureFile);
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
					fos.close();
					fos.flush();
					// drawWatermark has already recycled the bitmap passed in, which is the object
					// capturedBitmap refers to, so both the original and the watermarked copy are
					// recycled after a successful write.
					myBitmap.recycle();
					System.gc();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showToast(CustomCameraPreview.this, getString(R.string.image_saved));
						}
					});
				} catch (Exception e) {
					EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), getClass().getSimpleName() + ": storageImageTemp", null, "Error");
				}
			}
			System.gc();
			return filePath;
		} else {
			// Reached when Save is pressed before pictureCallback has produced a bitmap; onClick
			// disabled Save first, so it is enabled again here for the retry.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					saveButton.setEnabled(true);
					ToastHelper.showToast(CustomCameraPreview.this, "Preparing Image, Please Wait");
				}
			});
			return null;
		}
    }
	
	/**
	 * A null path does nothing, so the activity stays open after a failed save and the user can
	 * press Save again.
	 */
	private void returnResult(String filePath)
	{
		if(filePath != null)
		{
			// "ImageNormal" and the final else branch do the same thing: they put the coordinates,
			// the FromCameraPreview flag and the path on the launching intent, and finish with
			// RESULT_OK.
			if(cameraType.equals("ImageNormal"))
			{
				Intent intent = getIntent();
				intent.putExtra("LatLon", latitude + "," + longitude);
				intent.putExtra("FromCameraPreview", true);
		        intent.putExtra("ImagePath", filePath);
		        setResult(Activity.RESULT_OK, intent);
		        finish();
			}
	        else if(cameraType.equals("ImageMarker"))
	        {
	        	// Marker images go to PreviewAndMark with a one-entry ImageData list holding
	        	// fieldId, the path and the coordinates; its reply comes back through
	        	// onActivityResult on request code 100.
	        	Intent intent = new Intent(this, PreviewAndMark.class);
	        	intent.putExtra("LatLon", latitude + "," + longitude);
	        	ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();
				imageDataList.add(new ImageData(0, fieldId, filePath, "", "", 1, latitude, longitude, 0));
				intent.putParcelableArrayListExtra("imagedatalist", imageDataList);
				startActivityForResult(intent, 100);
	        }
			else
	        {
	        	Intent intent = getIntent();
				intent.putExtra("LatLon", latitude + "," + longitude);
				intent.putExtra("FromCameraPreview", true);
		        intent.putExtra("ImagePath", filePath);
		        setResult(Activity.RESULT_OK, intent);
		        finish();
	        }
		}
	}
	
	/**
	 * A null source is returned unchanged; otherwise the result is a new bitmap with the
	 * coordinate line anchored at (50, 150) and drawn at text size 100 with no underline.
	 */
	private Bitmap addWatermark(Bitmap source)
	{
		if(source != null)
		{
			Point point = new Point();
			source.getHeight();
			point.set(50, 150);
			int color = Palette.from(source).generate().getVibrantColor(Color.BLUE);
			// source now refers to the new watermarked bitmap; the bitmap passed in is recycled
			// inside drawWatermark and must not be drawn again.
			source = drawWatermark(source, point, color, 300, 100, false);
			System.gc();
		}
	    
	    return source;
	}
	
	/**
	 * Camera.open picks the first back-facing camera. It throws when the camera is busy or access
	 * is refused, and the catch turns that into a null return while lastError keeps the formatted
	 * message for the caller's error paths.
	 */
	private Camera openCamera()
	{
		Camera cam = null;
		try
		{
			cam = Camera.open();
		}
		catch(Exception e)
		{
			lastError = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : isCameraAvailable", null, "Error");
		}
		return cam;
	}
	
	/**
	 * Returns the root path joined with a path chosen by the mark type. The time string joins day,
	 * zero-based month, year, hour, minute and second without padding, so hour 9 adds "9", not
	 * "09".
	 */
	private File getOutputImageFile()
	{
		String root = null;
	    Calendar myCal = Calendar.getInstance();
	    String hour = "" + myCal.get(Calendar.DAY_OF_MONTH) + myCal.get(Calendar.MONTH) + myCal.get(Calendar.YEAR) + myCal.get(Calendar.HOUR_OF_DAY) + myCal.get(Calendar.MINUTE) + myCal.get(Calendar.SECOND);
	    if(currentMark != null) 
	    {
	        String markType = currentMark.getFieldType();
	        // Strips the characters < / ? : | > * and " from the label so that it can form a
	        // single file name.
	        String markName = currentMark.getLabel().replaceAll("[</?:|\\>*\"]", "");
	        // Type matching here is case-sensitive. ImageMarker and ImageControl use fixed names,
	        // so a new capture overwrites the earlier file. Media Control and MediaSwitch add the
	        // time string. For any other type, or with no currentMark, root stays null and string
	        // concatenation appends the text "null".
	        if(markType.contentEquals("ImageMarker"))
	        	root = unmarkedImagesDir + "unmarkedImage_" + markName + ".jpg";
	        else if(markType.contentEquals("Media Control") || markType.contentEquals("MediaSwitch"))
	        	root = imagesDir + File.separator + markName + "_@" + hour + "@.jpg";
	        else if(markType.contentEquals("ImageControl"))
	        	root = imagesDir + File.separator + markName + ".jpg";
	        else if(markType.contentEquals("MultiImageControl"))
	        {
				String newFileName = "unmarkedImage_" + markName + "_@" + hour + "@";
				// An imageName extra replaces the generated name completely, time string included,
				// so repeated captures with the same extra overwrite one file.
				if(getIntent().getStringExtra("imageName") != null)
					newFileName = getIntent().getStringExtra("imageName");
				root = multiUnmarkedDir + newFileName + ".jpg";
	        }
	    }
	    return new File(StorageHelper.getRootPath() + root);
	}

	/**
	 * Builds the video path for the current mark. Unmatched types leave root empty, which gives
	 * the bare root path. VideoControl and ConfigVideo names carry no timestamp.
	 */
	private String getOutputVideoFile()
	{
		String root = "";
		Calendar myCal = Calendar.getInstance();
		String hour = "" + myCal.get(Calendar.DAY_OF_MONTH) + myCal.get(Calendar.MONTH) + myCal.get(Calendar.YEAR) + myCal.get(Calendar.HOUR_OF_DAY) + myCal.get(Calendar.MINUTE) + myCal.get(Calendar.SECOND);
		if(currentMark != null)
		{
			String markType = currentMark.getFieldType();
			String markName = currentMark.getLabel().replaceAll("[</?:|\\>*\"]", "");
			// Unlike the image path builder, the types here are compared ignoring case.
			if(markType.equalsIgnoreCase("VideoControl") || markType.equalsIgnoreCase("ConfigVideo"))
			{
				root = videosDir + markName + ".mp4";
			}
			else if(markType.equalsIgnoreCase("Media Control") || markType.equalsIgnoreCase("MediaSwitch"))
			{
				root = videosDir + markName + "_@" + hour + "@.mp4";
			}
			else if(markType.equalsIgnoreCase("MultiVideoControl"))
			{
				String newFileName = markName + "_@" + hour + "@";
				if(getIntent().getStringExtra("imageName") != null)
					newFileName = getIntent().getStringExtra("imageName");
				root = multiVideosDir + newFileName + ".mp4";
			}
			else
			{
				EvidensFramework.logger.logEvent(null, "Custom Camera Preview : getOutputVideoFile", getString(R.string.somethign_went_wrong), "Error");
			}
		}
		// Stored as a side effect because the recorder only takes a path, and Save and
		// onBackPressed need the same path later.
		videoOutputPath = StorageHelper.getRootPath() + root;
		return StorageHelper.getRootPath() + root;
	}
	
	/**
	 * Reset then release frees the recorder. lock hands the camera back from the recorder after
	 * the unlock in prepareMediaRecorder, so this must run before releaseCamera; a second call
	 * does nothing because the field is nulled.
	 */
	private void releaseRecorder()
	{
		if(mediaRecorder != null)
		{
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			camera.lock();
		}
	}
	
	/**
	 * Nulling the field makes repeated calls, such as onPause followed by onStop, do nothing.
	 */
	private void releaseCamera()
	{
		if(camera != null)
		{
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Opens its own camera, so callers release any camera they hold first; Camera.open fails while
	 * this process still holds one. The calls follow the MediaRecorder state order: unlock and
	 * setCamera, then sources, then profile, then output file and duration, then prepare last.
	 * Without a camera it returns false at once; on a failed prepare the recorder is released and
	 * false is returned.
	 */
	private boolean prepareMediaRecorder()
	{
		camera = openCamera();
		if(camera == null)
			return false;
		mediaRecorder = new MediaRecorder();
		// Rotates the on-screen preview by 90 degrees to suit a portrait screen.
		camera.setDisplayOrientation(90);
		camera.unlock();

		mediaRecorder.setCamera(camera);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// Uses 480p when the back camera reports that profile and falls back to the lowest quality
		// profile otherwise; findBackCameraId returns -1 when no back camera is found.
		if (CamcorderProfile.hasProfile(findBackCameraId(), CamcorderProfile.QUALITY_480P)) {
			mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
		} else {
			mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
		}
		mediaRecorder.setOutputFile(getOutputVideoFile());
		// 60000 ms caps the clip at 60 s even if the user never presses stop.
		mediaRecorder.setMaxDuration(60000);

		mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
		try
		{
			mediaRecorder.prepare();
		}
		catch(IllegalStateException | IOException e)
		{
			lastError = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : prepareMediaRecorder", null, "Error");
			releaseRecorder();
			return false;
		}
		return true;
	}
	
	/**
	 * Applies continuous video focus when the camera lists it, for both image and video previews;
	 * otherwise the parameters are written back unchanged.
	 */
	private void configureFocusMode()
	{
		if(camera != null)
		{
			cameraParameters = camera.getParameters();
			List<String> focusModes = cameraParameters.getSupportedFocusModes();
	        if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
	        {
	        	cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	        }
	        camera.setParameters(cameraParameters);
		}
	}
	
	/**
	 * Asks only for what is missing, and the request codes match onRequestPermissionsResult: 104
	 * for both camera and audio, 101 for camera only, 102 for audio only. When both are already
	 * held the preview starts at once.
	 */
	private void requestVideoPermissions()
    {
		boolean[] videoPermissions = new boolean[]{
				AppInfoHelper.hasPermission(this, Manifest.permission.CAMERA),
				AppInfoHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)
		};
		String[] permissions;
		int requestCode;
		if((!videoPermissions[0]) && (!videoPermissions[1]))
		{
			permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
			requestCode = 104;
		}
		else if(!videoPermissions[0])
		{
			permissions = new String[]{Manifest.permission.CAMERA};
			requestCode = 101;
		}
		else if(!videoPermissions[1])
		{
			permissions = new String[]{Manifest.permission.RECORD_AUDIO};
			requestCode = 102;
		}
		else {
			startVideoPreview();
			return;
		}
        AppInfoHelper.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Uses request code 101, the same one requestVideoPermissions uses for a camera-only request;
     * the result handler tells them apart by cameraMode.
     */
    private void requestCameraPermission()
    {
        if(!AppInfoHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            AppInfoHelper.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        }else{
			startImagePreview();
        }
    }
	
	
	/**
	 * Builds the preview for the two video modes only; Save and Retake are hidden and disabled
	 * until a recording stops. When no camera can be opened, a dialog offers to release everything
	 * and finish.
	 */
	private void startVideoPreview()
	{
		retakeButton.setEnabled(false);
		saveButton.setEnabled(false);
		captureButton.setEnabled(true);
		camera = openCamera();
		if(camera != null)
		{
			configureFocusMode();
			if(cameraMode.equals("Video"))
			{
				cameraParameters = camera.getParameters();
				cameraParameters.setZoom(10);
				retakeButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				captureButton.setBackgroundResource(R.drawable.videostart);
				cameraPreview = new CameraSurfaceHolder(this, camera);
				cameraPreview.setKeepScreenOn(true);
				previewLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
				previewLayout.removeAllViews();
				previewLayout.addView(cameraPreview);
				List<Camera.Size> sizes;
				// Supported video sizes are only logged; the recording size comes from the
				// CamcorderProfile chosen in prepareMediaRecorder.
				if (cameraParameters.getSupportedVideoSizes() != null)
					sizes = cameraParameters.getSupportedVideoSizes();
				else
					sizes = camera.getParameters().getSupportedPreviewSizes();

				for (Camera.Size size : sizes) {
					Logger.logError(getClass().getSimpleName(), size.width + " : " + size.height);
				}
				DecimalFormat decimalFormat = new DecimalFormat("00");
			}
			if(cameraMode.equals("ConfigVideo"))
			{
				cameraParameters = camera.getParameters();
				cameraParameters.setZoom(10);
				retakeButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				captureButton.setBackgroundResource(R.drawable.videostart);
				cameraPreview = new CameraSurfaceHolder(this, camera);
				previewLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
				previewLayout.removeAllViews();
				previewLayout.addView(cameraPreview);
				// The countdown label is added after the preview so that it draws above the
				// surface.
				previewLayout.addView(timerText);
				List<Camera.Size> sizes;
				if (cameraParameters.getSupportedVideoSizes() != null)
					sizes = cameraParameters.getSupportedVideoSizes();
				else
					sizes = camera.getParameters().getSupportedPreviewSizes();

				for (Camera.Size size : sizes) {
					Logger.logError(getClass().getSimpleName(), size.width + " : " + size.height);
				}
			}
		}
		else
		{
			new AlertDialog.Builder(this).setTitle("Camera in use").setMessage("Camera opened by some other application. Close all other applications and try again")
			.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
					releaseRecorder();
					releaseCamera();
					finish();
				}
			})
			.show();
		}
	}

	/**
	 * Opens the camera and builds the still-image preview, then sets pictureReady so Capture may
	 * take a shot. When the camera cannot be opened, it shows the same camera-in-use dialog as the
	 * video preview.
	 */
	private void startImagePreview()
	{
		retakeButton.setEnabled(false);
		saveButton.setEnabled(false);
		captureButton.setEnabled(true);
		camera = openCamera();
		if(camera != null)
		{
			configureFocusMode();
			if(cameraMode.equals("Image"))
			{
				retakeButton.setVisibility(View.VISIBLE);
				saveButton.setVisibility(View.VISIBLE);
				cameraParameters = camera.getParameters();
			    List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
			    camera.setDisplayOrientation(90);
			    int size = 0;
			    // size is set to half the list length on every pass, so with 6 sizes the middle
			    // entry is index 3. Max and min track sizes that are larger or smaller in both
			    // sides: for 4000x3000, 640x480 and 320x240 the min becomes 320x240.
			    for (Camera.Size s: pictureSizes)
			    {
			        size = pictureSizes.size() / 2;
			        if (s.width > maxPictureWidth && s.height > maxPictureHeight)
			        {
			            maxPictureWidth = s.width;
			            maxPictureHeight = s.height;
			        }
			        if(s.width < minPictureWidth && s.height < minPictureHeight)
			        {
			    		minPictureWidth = s.width;
			    		minPictureHeight = s.height;  
			        }	       
				}
			    pictureHeight = pictureSizes.get(size).height;
			    pictureWidth = pictureSizes.get(size).width;
			    // This only sets the smallest size on the cached parameters object. Capture later
			    // chooses the widest supported size and applies it with setParameters, and that is
			    // the size the JPEG is taken at.
			    applyPictureSize();
			    cameraPreview = new CameraSurfaceHolder(this, camera);
			    cameraPreview.setKeepScreenOn(true);
			    retakeButton.setVisibility(View.VISIBLE);
			    saveButton.setVisibility(View.VISIBLE);
				previewLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
				previewLayout.removeAllViews();
			    previewLayout.addView(cameraPreview);
			    pictureReady = true;         
			}
			if(cameraMode.equals("Video"))
			{
				cameraParameters = camera.getParameters();
				retakeButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				captureButton.setBackgroundResource(R.drawable.videostart);
		        cameraPreview = new CameraSurfaceHolder(this, camera);
				cameraPreview.setKeepScreenOn(true);
				cameraPreview.setCameraDisplayOrientation(this, 90, camera);
				previewLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
				previewLayout.removeAllViews();
				previewLayout.addView(cameraPreview);
				List<Camera.Size> sizes;
				if(cameraParameters.getSupportedVideoSizes() != null)
					sizes = cameraParameters.getSupportedVideoSizes();
				else
					sizes =  camera.getParameters().getSupportedPreviewSizes();

				for (Camera.Size size : sizes) {
					Logger.logError(getClass().getSimpleName(), size.width + " : " + size.height);
				}
				DecimalFormat decimalFormat = new DecimalFormat("00");
			}
			if(cameraMode.equals("ConfigVideo"))
			{
				cameraParameters = camera.getParameters();
				retakeButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				captureButton.setBackgroundResource(R.drawable.videostart);
				cameraPreview = new CameraSurfaceHolder(this, camera);
				cameraPreview.setCameraDisplayOrientation(this, 90, camera);
				previewLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
				previewLayout.removeAllViews();
				previewLayout.addView(cameraPreview);
				previewLayout.addView(timerText);
				List<Camera.Size> sizes;
				if (cameraParameters.getSupportedVideoSizes() != null)
					sizes = cameraParameters.getSupportedVideoSizes();
				else
					sizes = camera.getParameters().getSupportedPreviewSizes();

				for (Camera.Size size : sizes) {
					Logger.logError(getClass().getSimpleName(), size.width + " : " + size.height);
				}
			}
		}
		else
		{
			new AlertDialog.Builder(this).setTitle("Camera in use").setMessage("Camera opened by some other application. Close all other applications and try again")
			.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
					releaseRecorder();
					releaseCamera();
					finish();
				}
			})
			.show();
		} 
	}
	
	/**
	 * Returns the index of the first back-facing camera, or -1 when none exists; only the
	 * CamcorderProfile check in prepareMediaRecorder uses it.
	 */
	private int findBackCameraId()
	{
	    int cameraId = -1;
	    
	    // Search for the back facing camera
	    int numberOfCameras = Camera.getNumberOfCameras();
	    for (int i = 0; i < numberOfCameras; i++)
	    {
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(i, info);
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
	        {
	            cameraId = i;
	            Logger.logError("Custom Camera Preview", "Camera found");
	            break;
	        }
	    }
	    return cameraId;
	}
	
	/**
	 * Shown when the camera permission was denied but a rationale may still be shown; its action
	 * repeats the request.
	 */
	private void showCameraPermissionSnackbar()
	{
		final Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.s_required_permission_camera), Snackbar.LENGTH_INDEFINITE)
				.setAction(getResources().getString(R.string.s_action_request_again), new OnClickListener() {
					@Override
					public void onClick(View view) {
						requestCameraPermission();
					}
				});
		final Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);

		// Disable swipe dismiss
		layout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						ViewGroup.LayoutParams windowParams = layout.getLayoutParams();

						if(windowParams instanceof CoordinatorLayout.LayoutParams)
						{
							CoordinatorLayout.LayoutParams behaviorParams = (CoordinatorLayout.LayoutParams)windowParams;
							behaviorParams.setBehavior(new DisableSwipeBehavior());
							layout.setLayoutParams(windowParams);
						}

						if (Build.VERSION.SDK_INT >= 16)
							layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						else
							layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
		snackbar.show();
	}
	
	/**
	 * The audio or combined counterpart of the camera snackbar; its action runs
	 * requestVideoPermissions again.
	 */
	private void showVideoPermissionSnackbar()
    {
		final Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.s_required_permission_video), Snackbar.LENGTH_INDEFINITE)
				.setAction(getResources().getString(R.string.s_action_request_again), new OnClickListener() {
					@Override
					public void onClick(View view) {
						requestVideoPermissions();
					}
				});
		final Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
		snackbar.show();

		// Disable swipe dismiss
		layout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						ViewGroup.LayoutParams windowParams = layout.getLayoutParams();

						if (windowParams instanceof CoordinatorLayout.LayoutParams) {
							CoordinatorLayout.LayoutParams behaviorParams = (CoordinatorLayout.LayoutParams) windowParams;
							behaviorParams.setBehavior(new DisableSwipeBehavior());
							layout.setLayoutParams(windowParams);
						}

						if (Build.VERSION.SDK_INT >= 16)
							layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						else
							layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
		snackbar.show();
    }

    /**
     * Returning false from canSwipeDismissView stops swipe gestures from dismissing the snackbar,
     * so it stays until its action is used.
     */
    public class DisableSwipeBehavior extends SwipeDismissBehavior<Snackbar.SnackbarLayout>
    {
        @Override
        public boolean canSwipeDismissView(View child) {
            return false;
        }
    }

    /**
     * Draws the input onto a new bitmap of the same size and config, then writes two lines of
     * green fake-bold text at size px: coordinates at pointImg and date and time at (50, 280). The
     * input is recycled, so callers must keep only the returned bitmap.
     */
    public Bitmap drawWatermark(Bitmap inputBitmap, Point pointImg, int color, int alpha, int size, boolean underline)
    {
    	Bitmap resultBitmap;
    	String strdate;
    	String strtime;
    	SimpleDateFormat sdfdate = new SimpleDateFormat("dd-MM-yyyy");
        // "hh:mm a" is a 12-hour clock with an AM/PM marker, and both formats use the default
        // locale.
        SimpleDateFormat sdftime = new SimpleDateFormat("hh:mm a");
		Date date = new Date();
		strdate = sdfdate.format(date);
		strtime = sdftime.format(date);
		
		resultBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig()); 
		Canvas myCanvas = new Canvas(resultBitmap);

		myCanvas.drawBitmap(inputBitmap, 0, 0, null);
		Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		myPaint.setColor(Color.GREEN);
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setAntiAlias(true);
		myPaint.setFakeBoldText(true);
		myPaint.setTextSize(size);
		myPaint.setAntiAlias(true);
		myPaint.setUnderlineText(underline);
		// Float toString gives lines such as "Lat : 12.5, Long : 77.25".
		myCanvas.drawText("Lat : " + latitude + ", Long : " + longitude, pointImg.x, pointImg.y, myPaint);
		myCanvas.drawText("Date : " + strdate + ", Time : " + strtime, 50, 280, myPaint);
		inputBitmap.recycle();
		return resultBitmap;
	}

	/**
	 * Stores only the latest orientation; it is read when a picture arrives, not when Capture is
	 * pressed.
	 */
	@Override
	public void onOrientationChanged(OrientationDetector.Orientation orientation)
	{
		deviceOrientation = orientation;
	}
	/**
	 * Writes to the cached parameters object only and takes effect only if a later setParameters
	 * call passes that same object.
	 */
	public void applyPictureSize()
    {
		cameraParameters.setPictureSize(minPictureWidth, minPictureHeight);
    }
    /**
     * Maps the device orientation to JPEG rotation degrees: PORTRAIT gives 90, REVERSED_LANDSCAPE
     * 180, REVERSED_PORTRAIT 270; landscape, any other value or no orientation yet gives 0.
     */
    public int getImageRotation()
    {
    	if(deviceOrientation != null)
		{
			switch (deviceOrientation)
			{
				case PORTRAIT:
					return 90;
				case REVERSED_LANDSCAPE:
					return 180;
				case REVERSED_PORTRAIT:
					return 270;
				default:
					return 0;
			}
		}
		return 0;
    }
	/**
	 * Request code 100 comes from PreviewAndMark, launched by returnResult or by the FromPreview
	 * branch of onCreate. On OK its LatLon and imagedatalist extras are copied onto the launching
	 * intent, and a non-null data intent is required. Every result finishes this activity, so a
	 * cancel in PreviewAndMark closes the camera too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == Activity.RESULT_OK && requestCode == 100)
	    {
	    	Intent intent = getIntent();
	    	intent.putExtra("LatLon", data.getExtras().getString("LatLon"));
			intent.putExtra("FromCameraPreview", true);
			intent.putParcelableArrayListExtra("imagedatalist", data.getParcelableArrayListExtra("imagedatalist"));
			setResult(Activity.RESULT_OK, intent);
	    }
		finish();
	}

	/**
	 * In ConfigVideo mode the recorded clip is deleted so an abandoned recording leaves no file;
	 * the Dismiss buttons of both save dialogs come through here as well. The timer is cancelled
	 * and the recorder released before the camera.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		if(cameraMode.equals("ConfigVideo"))
		{
			if(videoOutputPath != null)
			{
				File f = new File(videoOutputPath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		if(countDownTimer != null)
		{
			countDownTimer.cancel();
		}
		System.gc();
		releaseRecorder();
		releaseCamera();
		finish();
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		String errorMessage;
		switch (id)
		{
		// Opens a new camera because pictureCallback or the end of a recording has already
		// released the old one, and re-arms pictureReady for Image mode.
		case R.id.button_Retake:
			previewLayout.removeAllViews();
			// The old picture is dropped, so Save before the new one arrives waits for it.
			capturedBitmap = null;
			camera = openCamera();
			cameraPreview = new CameraSurfaceHolder(this, camera);
			cameraPreview.setKeepScreenOn(true);
			previewLayout.addView(cameraPreview);
			retakeButton.setEnabled(false);
			saveButton.setEnabled(false);
			captureButton.setEnabled(true);
			if(countDownTimer != null)
			{
				countDownTimer.cancel();
			}
			if(cameraMode.equals("ConfigVideo"))
			{
				previewLayout.addView(timerText);
				// Resets the visible countdown before the next recording starts it again.
				timerText.setText("00:00");
			}
			pictureReady = true;
			break;
		case R.id.button_Capture:
			// The location is read on every Capture, so a provider that is off leaves the previous
			// coordinates in place. Converting through a string turns the double into a float,
			// which keeps about 7 significant digits.
			GPSTracker gpstracker = new GPSTracker(this);
			if(gpstracker.isProviderAvailable())
			{
				latitude = Float.valueOf("" + gpstracker.getLatitude());
                longitude = Float.valueOf("" + gpstracker.getLongitude());
			}
			if(cameraMode.equals("Image"))
			{
				retakeButton.setVisibility(View.VISIBLE);
				saveButton.setVisibility(View.VISIBLE);
				// Save is enabled at once, although the bitmap arrives later in pictureCallback;
				// storeImageTemp handles a Save that comes first.
				captureButton.setEnabled(false);
				saveButton.setEnabled(true); 
				MediaPlayer mp = MediaPlayer.create(this, R.raw.shutter);
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(50);
                anim.setStartOffset(20);        
                previewLayout.startAnimation(anim);
                mp.start();
				if(camera != null && pictureReady)
				{
					Camera.Parameters parameters = camera.getParameters();
					parameters.setJpegQuality(100);
			        // Chooses the supported size with the greatest width, starting from the first
			        // entry: among 640x480, 4000x3000 and 1920x1080 it picks 4000x3000.
			        List<Camera.Size> pics = parameters.getSupportedPictureSizes();
			        Camera.Size myPic = pics.get(0);
			        for(int j = 0; j < pics.size(); j++)
			        {
			        	if(pics.get(j).width > myPic.width)
			        	{
			        		myPic = pics.get(j);
			        	}
			        }

					parameters.setPictureSize(myPic.width, myPic.height);
					camera.setParameters(parameters);
					camera.takePicture(null, null, pictureCallback);
					pictureReady = false;
				}
			}
			else if(cameraMode.equals("Video"))
			{
				// The same button toggles: with isRecording set it stops and releases, otherwise
				// it prepares and starts a new recording.
				if(isRecording)
				{
					retakeButton.setVisibility(View.VISIBLE);
			   		saveButton.setVisibility(View.VISIBLE);
					captureButton.setBackgroundResource(R.drawable.videostart);
					try
					{
						// MediaRecorder.stop throws a RuntimeException when no valid data was
						// recorded, for example when stop follows start almost immediately; the
						// error is logged and cleanup continues.
						mediaRecorder.stop();
					}
					catch(RuntimeException e)
					{
						lastError = ExceptionFormatter.format(e);
						EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onClick - case R.id.button_Capture:", null, "Error");
					}
					releaseRecorder();
			        releaseCamera();
					retakeButton.setEnabled(true);
					saveButton.setEnabled(true);
					isRecording = false;
				}
				else
				{
					retakeButton.setVisibility(View.GONE);
					saveButton.setVisibility(View.GONE);
					captureButton.setEnabled(true);
					captureButton.setBackgroundResource(R.drawable.videostop);
					// The preview's camera is released before prepareMediaRecorder opens its own.
					releaseCamera();
					if(prepareMediaRecorder())
					{
						mediaRecorder.start();
						isRecording = true;
					}
					else
					{
						errorMessage = getString(R.string.somethign_went_wrong);
						ToastHelper.showToast(this, errorMessage);
					}
				}
			}
			else if(cameraMode.equals("ConfigVideo"))
			{
				// Stopping a ConfigVideo recording asks whether to keep it: Save returns the path
				// with RESULT_OK and marks videoSaved, while Dismiss goes through onBackPressed,
				// which deletes the file.
				if(isRecording)
				{
					retakeButton.setVisibility(View.GONE);
					saveButton.setVisibility(View.GONE);
					captureButton.setEnabled(false);
					camera.setDisplayOrientation(90);
					captureButton.setBackgroundResource(R.drawable.videostart);
					try
					{
						mediaRecorder.stop();
					}
					catch(RuntimeException e)
					{
						lastError = ExceptionFormatter.format(e);
						EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onClick - case R.id.button_Capture:", null, "Error");
					}
					releaseRecorder();
					releaseCamera();
					if(countDownTimer != null)
					{
						countDownTimer.cancel();
					}
					retakeButton.setEnabled(true);
					isRecording = false;
					new AlertDialog.Builder(this).setTitle("Save Video").setMessage("Do you want to save video?").setCancelable(false)
					.setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							onBackPressed();
						}
					})
					.setPositiveButton("Save", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							videoSaved = true;
							Intent intent = getIntent();
							intent.putExtra("FromCameraPreview", true);
							intent.putExtra("LatLon", latitude + "," + longitude);
							intent.putExtra("ImagePath", videoOutputPath);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					})
					.show();
				}
				else
				{
					// The countdown starts before the recorder is prepared, so it runs even when
					// preparation fails.
					countDownTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) 
					{
						// Runs when the countdown ends with recording still active and stops the
						// recording the same way as a manual stop before showing a time-up save
						// dialog.
						public void onFinish()
						{
							if(CustomCameraPreview.this != null)
							{
								ToastHelper.showToast(CustomCameraPreview.this, getString(R.string.camera_timeout));
								saveButton.setEnabled(true);
								captureButton.setEnabled(false);
								captureButton.setBackgroundResource(R.drawable.videostart);
								try
								{
									mediaRecorder.stop();
								}
								catch(RuntimeException e)
								{
									lastError = ExceptionFormatter.format(e);
									EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onClick - case R.id.button_Capture:", null, "Error");
								}
								releaseRecorder();
								releaseCamera();
								if(countDownTimer != null)
								{
									countDownTimer.cancel();
								}
								retakeButton.setEnabled(true);
								isRecording = false;
								new AlertDialog.Builder(CustomCameraPreview.this).setTitle("Save Video").setMessage("Time up! Do you want to save video?").setCancelable(false)
								.setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										onBackPressed();
									}
								})
								.setPositiveButton("Save", new DialogInterface.OnClickListener()
								{
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							videoSaved = true;
		    							Intent intent = getIntent();
		    							intent.putExtra("FromCameraPreview", true);
		    							intent.putExtra("LatLon", latitude + "," + longitude);
		    							intent.putExtra("ImagePath", videoOutputPath);
		    							setResult(Activity.RESULT_OK, intent);
		    							finish();
		    						}
								})
								.show();
							}
						}
						// Shows the remaining time as mm:ss. At 62000 ms, sec = 62 % 60 = 2 and
						// min = 1, which gives "01:02"; at 45500 ms it gives "00:45". The typeface
						// is loaded from assets on every tick.
						public void onTick(long millisUntilFinished)
						{
							timerText.setVisibility(View.VISIBLE);
							NumberFormat f = new DecimalFormat("00");
					        int sec = (int) (millisUntilFinished / 1000) % 60;
					        int min = (int) ((millisUntilFinished / (60 * 1000)) % 60);
					        timerText.setText(f.format(min) + ":" + f.format(sec));
							Typeface tyFace = Typeface.createFromAsset(getAssets(), "fonts/AMAZB.ttf");
							timerText.setTypeface(tyFace);
						}
					}.start();
					saveButton.setEnabled(false);
			   		retakeButton.setEnabled(false);
					captureButton.setEnabled(true);
					captureButton.setBackgroundResource(R.drawable.videostop);
					releaseCamera();
					if(prepareMediaRecorder())
					{
						mediaRecorder.start();
						isRecording = true;
					}
					else
					{
						errorMessage = getString(R.string.somethign_went_wrong);
						ToastHelper.showToast(this, errorMessage);
					}
				}
			}
			else
			{
				EvidensFramework.logger.logEvent(null, "Custom Camera Preview : onClick", getString(R.string.unknown_camera_mode), "Error");
			}
			break;
		// Save is disabled first so repeated taps cannot start a second save; the image path
		// re-enables it only when no bitmap exists yet.
		case R.id.button_Save:
			saveButton.setEnabled(false);
			captureButton.setEnabled(true);
	   		if(!cameraMode.equals("ConfigVideo"))
	   		{
				String filePath = null;
		   		if(cameraMode.equals("Image"))
				{
		   			// A null path, from a missing location or a missing bitmap, makes returnResult
		   			// do nothing, so the screen stays open.
		   			filePath = storeImageTemp(capturedBitmap);
					returnResult(filePath);
				}
		   		else if(cameraMode.equals("Video"))
				{
					// Returns whatever videoOutputPath holds, which is null if no recording was
					// ever prepared.
					Intent intent = getIntent();
					intent.putExtra("FromCameraPreview", true);
					intent.putExtra("LatLon", latitude + "," + longitude);
					intent.putExtra("ImagePath", videoOutputPath);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}	   			
	   		}
	   		else
	   		{
				// When the intent's imageName equals the multi_video_name string, the result is
				// held back until the save dialog has marked the clip as saved.
				if((getIntent().getStringExtra("imageName") != null
						&& (getIntent().getStringExtra("imageName").equalsIgnoreCase(getString(R.string.multi_video_name))))
						&& (!videoSaved)
				)
				{
					errorMessage = "Allow video to complete";
					ToastHelper.showToast(this, errorMessage);
				}
				else
				{
					Intent intent = getIntent();
					intent.putExtra("FromCameraPreview", true);
					intent.putExtra("LatLon", latitude + "," + longitude);
					intent.putExtra("ImagePath", videoOutputPath);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
	   		}
			break;
		}
	}
	/**
	 * Set only by the Save choice in the two ConfigVideo dialogs.
	 */
	private Boolean videoSaved = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A FromPreview launch skips the camera screen and goes straight to PreviewAndMark,
		// passing on its LatLon and imagedatalist. getExtras must be non-null for every launch
		// because this check runs first.
		if(getIntent().getExtras().getBoolean("FromPreview"))
		{
			Intent intent = new Intent(this, PreviewAndMark.class);
			intent.putExtra("LatLon", getIntent().getExtras().getString("LatLon"));
			intent.putParcelableArrayListExtra("imagedatalist", getIntent().getExtras().getParcelableArrayList("imagedatalist"));
			startActivityForResult(intent, 100);
		}
		else
		{
			Logger.logVerbose("Oncreatecalled","Oncreatecalled"); 
			setContentView(R.layout.activity_custom_camera_preview);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			coordinatorLayout = (CoordinatorLayout) findViewById(R.id.camera_coordinate_layout);

			rotateAnimationOne = AnimationUtils.loadAnimation(this, R.anim.rotate1);
			rotateAnimationTwo = AnimationUtils.loadAnimation(this, R.anim.rotate2);
			rotateAnimationThree = AnimationUtils.loadAnimation(this, R.anim.rotate3);
			rotateAnimationFour = AnimationUtils.loadAnimation(this, R.anim.rotate4);

			// When orientation cannot be detected, the detector is not enabled, deviceOrientation
			// stays null and every photo is left unrotated.
			orientationDetector = new OrientationDetector(this, SensorManager.SENSOR_DELAY_NORMAL, this);
			if (orientationDetector.canDetectOrientation())
			{
				orientationDetector.enable();
			}
			try
			{
				// If this read fails, appId stays null and the folder paths built below contain
				// the text "null".
				appId = (String) EvidensFramework.preferences.getValue(this.getString(
						R.string.uniqueIdentifier), 3);
			}
			catch (Exception e)
			{
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onCreate", null, "Error");
			}

			// Each createFolder call gets the folder name and a parent path made by trimming the
			// suffix. With File.separator as "/" and a base of "A/42", imagesDir is "A/42/Images";
			// removing the 7 characters of "/Images" gives the parent "A/42". Each call has its
			// own catch, so one failure does not stop the rest.
			imagesDir = getString(R.string.appfolder) + appId + File.separator + "Images";
			try
			{
				EvidensFramework.folderManager.createFolder("Images", imagesDir.substring(0, imagesDir.length() - "/Images".length()));
			}
			catch (Exception e)
			{
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onCreate", null, "Error");
			}
			unmarkedImagesDir = imagesDir + getString(R.string.unmarkedfolder) + "/";
			try
			{
				// lastIndexOf returns -1 when the resource text lacks "/UnMarkedImages", and
				// substring then throws, which the catch logs.
				EvidensFramework.folderManager.createFolder(getString(R.string.unmarkedfolder), unmarkedImagesDir.substring(0, unmarkedImagesDir.lastIndexOf("/UnMarkedImages")));
			}
			catch (Exception e)
			{
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onCreate", null, "Error");
			}
			markedImagesDir = imagesDir + getString(R.string.markedfolder) + "/";
			try
			{
				EvidensFramework.folderManager.createFolder(getString(R.string.markedfolder), markedImagesDir.substring(0, markedImagesDir.lastIndexOf("/MarkedImages")));
			}
			catch (Exception e)
			{
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onCreate", null, "Error");
			}
			videosDir = getString(R.string.appfolder) + appId + File.separator + "Videos" + File.separator;
			try
			{
				// videosDir ends with a separator, so removing "Videos/" leaves a parent that ends
				// with "/", unlike the image parents.
				EvidensFramework.folderManager.createFolder("Videos", videosDir.substring(0, videosDir.length() - "Videos/".length()));
			}
			catch (Exception e)
			{
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onCreate", null, "Error");
			}
			multiImagesDir = getString(R.string.appfolder) + appId + File.separator + "MultiImages";
			try
			{
				EvidensFramework.folderManager.createFolder("MultiImages", multiImagesDir.substring(0, multiImagesDir.length() - "/MultiImages".length()));
			}
			catch (Exception e)
			{
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onCreate", null, "Error");
			}
			multiUnmarkedDir = multiImagesDir + getString(R.string.unmarkedfolder) + "/";
			try
			{
				EvidensFramework.folderManager.createFolder(getString(R.string.unmarkedfolder), multiUnmarkedDir.substring(0, multiUnmarkedDir.lastIndexOf("/UnMarkedImages")));
			}
			catch (Exception e)
			{
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onCreate", null, "Error");
			}
			multiMarkedDir = multiImagesDir + getString(R.string.markedfolder) + "/";
			try
			{
				EvidensFramework.folderManager.createFolder(getString(R.string.markedfolder), multiMarkedDir.substring(0, multiMarkedDir.lastIndexOf("/MarkedImages")));
			}
			catch (Exception e)
			{
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onCreate", null, "Error");
			}
			multiVideosDir = getString(R.string.appfolder) + appId + File.separator + "MultiVideos" + File.separator;
			try
			{
				EvidensFramework.folderManager.createFolder("MultiVideos", multiVideosDir.substring(0, multiVideosDir.length() - "MultiVideos/".length()));
			}
			catch (Exception e)
			{
				lastError = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "Custom Camera Preview : onCreate", null, "Error");
			}
			if(getIntent().getStringExtra("cameraMode") != null)
			{
				cameraMode = getIntent().getStringExtra("cameraMode");
			}
			// fieldId 0 counts as absent, and the field then keeps its default of 0.
			if(getIntent().getIntExtra("fieldId", 0) != 0)
			{
				fieldId = getIntent().getIntExtra("fieldId", 0);
			}
			if(getIntent().getStringExtra("cameraType") != null)
			{
				cameraType = getIntent().getStringExtra("cameraType");
			}
			databaseQueries = new DatabaseQueries(this);
			// Only the first returned definition is used; an empty or null list leaves currentMark
			// null.
			markList = databaseQueries.getFieldsById(fieldId);
			if(markList != null && markList.size() > 0)
				currentMark = markList.get(0);
			captureButton = (ImageView)findViewById(R.id.button_Capture);
			retakeButton = (ImageView)findViewById(R.id.button_Retake);
			saveButton = (TextView)findViewById(R.id.button_Save);
			timerText = (TextView)findViewById(R.id.textView_Timer);
			captureButton.setOnClickListener(this);
			retakeButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			// On API 23 and up all buttons stay disabled until a preview starts, since the start
			// methods re-enable Capture. Below 23, permissions come with installation and onResume
			// starts the preview directly.
			if(Build.VERSION.SDK_INT >= 23)
			{
				retakeButton.setEnabled(false);
				saveButton.setEnabled(false);
				captureButton.setEnabled(false);
				if(cameraMode.equals("Image"))
				{
					requestCameraPermission();
				}
				else if(cameraMode.equals("Video") || cameraMode.equals("ConfigVideo"))
				{
					requestVideoPermissions();
				}
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Recorder before camera, because releaseRecorder calls camera.lock; an active recording
		// is abandoned and isRecording is cleared so the next Capture starts fresh.
		releaseRecorder();
		releaseCamera();
		isRecording = false;
		if(countDownTimer != null)
		{
			countDownTimer.cancel();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode)
		{
            // With both granted the video preview starts. If neither permission may show a
            // rationale, the user is sent to settings; otherwise the video snackbar asks again.
            case 104:   //Request Camera and Audio Permissions
                if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED
				)
                {
                    startVideoPreview();
                }
                else if(!AppInfoHelper.shouldShowRationale(CustomCameraPreview.this, Manifest.permission.CAMERA)
                        && !AppInfoHelper.shouldShowRationale(CustomCameraPreview.this, Manifest.permission.RECORD_AUDIO))
                {
                    showSettingsRedirectSnackbar();
                }
                else if(AppInfoHelper.shouldShowRationale(CustomCameraPreview.this, Manifest.permission.CAMERA)
                        || AppInfoHelper.shouldShowRationale(CustomCameraPreview.this, Manifest.permission.RECORD_AUDIO))
                {
                    showVideoPermissionSnackbar();
                }
                break;

			case 101: // Request Camera Permission
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Request code 101 serves both the image and video flows, so cameraMode
					// chooses which preview to start.
					if(cameraMode.equals("Image"))
						startImagePreview();
					else
						startVideoPreview();
				}
				else if(!AppInfoHelper.shouldShowRationale(CustomCameraPreview.this, Manifest.permission.CAMERA))
				{
					showSettingsRedirectSnackbar();
				}
				else if(AppInfoHelper.shouldShowRationale(CustomCameraPreview.this, Manifest.permission.CAMERA))
				{
					showCameraPermissionSnackbar();
				}
				break;

			// Audio-only request from requestVideoPermissions, made when the camera permission was
			// already held.
			case 102:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					startVideoPreview();
				}
				else if(!AppInfoHelper.shouldShowRationale(CustomCameraPreview.this, Manifest.permission.RECORD_AUDIO))
				{
					showSettingsRedirectSnackbar();
				}
				else if(AppInfoHelper.shouldShowRationale(CustomCameraPreview.this, Manifest.permission.RECORD_AUDIO))
				{
					showVideoPermissionSnackbar();
				}
				break;
		}
	}
	
	/**
	 * Starts the preview only when the permissions are already held and no camera is open yet.
	 * Otherwise the permission callback, or onCreate's request, has started it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.logError("## onResume", " getting called");
		// A FromPreview launch never builds the camera screen, so there is nothing to start.
		if(camera != null || captureButton == null)
			return;
		// Below API 23 there is no runtime check, and the preview for the current mode starts
		// directly.
		if(Build.VERSION.SDK_INT >= 23)
        {
            if(cameraMode.equals("Image"))
            {
                if(!AppInfoHelper.hasPermission(CustomCameraPreview.this, Manifest.permission.CAMERA)) {
					return;
                }
				startImagePreview();
            }
            else if(cameraMode.equals("Video") || cameraMode.equals("ConfigVideo"))
            {
                if(!(AppInfoHelper.hasPermission(CustomCameraPreview.this, Manifest.permission.CAMERA)
                        && AppInfoHelper.hasPermission(CustomCameraPreview.this, Manifest.permission.RECORD_AUDIO)))
                {
                    return;
                }
				startVideoPreview();
            }
        }
		else
        {
            if (cameraMode.equals("Image"))
            {
                startImagePreview();
            }
            else if(cameraMode.equals("Video") || cameraMode.equals("ConfigVideo"))
            {
				startVideoPreview();
            }
        }
	}

	/**
	 * Releases again in case onPause did not; after onPause both fields are already null, so these
	 * calls do nothing.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		releaseRecorder();
		releaseCamera();
	}
}
