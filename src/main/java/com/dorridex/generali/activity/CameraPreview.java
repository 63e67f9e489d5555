/*
 * Walks the user through a series of timed photos, one per camera configuration loaded from the
 * database, each shown as a caption with a countdown. Capture needs a nonzero GPS fix;
 * pictureCallback decodes the shot into capturedImage, and Next writes it to a Temp folder as an
 * ImageData before showing the next caption and reopening the camera. After the last caption, a
 * further Next runs SaveImagesTask, which moves the Temp files to the unmarked images folder,
 * rewrites the stored paths and opens PreviewAndMark for request 100, whose returned list becomes
 * this activity's result. Pausing releases the camera, cancels the timer and submits the Temp
 * folder, and a timeout also submits it and restarts this screen. A launch with extras never
 * builds the camera screen: it either forwards a "FromPreview" list to PreviewAndMark or finishes.
 */
package com.dorridex.generali.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.model.CameraConfig;
import com.example.model.ImageData;
import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.GPSTracker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.customcamera.CameraSurfaceHolder;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.utils.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CameraPreview extends BaseActivity {

	/**
	 * Reopened on resume, on retake and on each caption change; pictureCallback releases it after
	 * every shot.
	 */
	private Camera camera;
	private CameraSurfaceHolder cameraView;
	RelativeLayout previewLayout;
	ImageView captureButton;
	ImageView retakeButton;
	ImageView nextButton;
	TextView captionView, timerView;
	Timer scheduler;
	/**
	 * Last decoded shot; Next stores it only while pictureState is 1.
	 */
	Bitmap capturedImage;
	DatabaseQueries dbHelper;
	CameraConfig currentConfig;
	List<CameraConfig> configs;
	List<String> captions;
	List<Integer> durations;
	/**
	 * Number of captions shown so far; onCreate shows caption 0 and sets this to 1, so the active
	 * caption and its duration sit at captionIndex - 1.
	 */
	int captionIndex = 0;
	CountDownTimer timer;
	int pictureState = 0 /* 0 -> Not taken, 1 -> Taken */;
	int captionCount;
	/**
	 * Turns false once the last caption is showing, after which Next saves instead of advancing.
	 */
	boolean captionsPending = true;
	boolean paused = false;
	List<ImageData> capturedImages = new ArrayList<ImageData>();
	private float latitude;
	private float longitude;
	/**
	 * Read from preferences in onResume; every Temp path is appFolder + uniqueFolder + "/Temp/".
	 */
	String uniqueFolder;
	String appFolder;
	/**
	 * Formatted text of the most recent caught exception, which is passed to the logger.
	 */
	private String lastError = "No error";

	/**
	 * This method stores images captured to an internal temp folder.
	 */
	private void storeTempImage(Bitmap bitmap) {

		// A null file means the file could not be created; the shot is then only logged, and no
		// ImageData is recorded for it.
		File pictureFile = getOutputFile();
		if (pictureFile == null) {
			EvidensFramework.logger
					.logEvent(null, "Camera Preview  : storeImageTemp",
							getString(R.string.error_creating_media), "Error");
			return;
		}
		try {

			// The bitmap is compressed to JPEG bytes and written under the file's name and parent
			// folder. Its absolute path is then recorded with the current field id and the GPS fix
			// taken at capture.
			byte[] compressedData = EvidensFramework.folderManager
					.toJpegBytes(bitmap);
			EvidensFramework.folderManager.saveFile(pictureFile.getName(),
					pictureFile.getParent(), compressedData);

			ImageData image = new ImageData(0, currentConfig.getFieldId(),
					pictureFile.getAbsolutePath(), "", "", captionIndex + 1,
					latitude, longitude, 0);
			capturedImages.add(image);
		} catch (Exception e) {
			// If logging the first error throws, that second error is formatted and logged once
			// more.
			try{
				lastError = ExceptionFormatter.format(e) ;
				EvidensFramework.logger.logEvent(lastError,
					"Camera Preview  : storeImageTemp", null, "Error");
			}catch (Exception e2) {
				lastError = ExceptionFormatter.format(e2) ;
				EvidensFramework.logger.logEvent(lastError,
						"Camera Preview  : storeImageTemp", null, "Error");
			}
		}
	}

	/**
	 * An async task added to get the captured images stored to temp folder and
	 * submit them.
	 */
	class SubmitImagesTask extends AsyncTask {

		ProgressDialog progressDialog;

		/**
		 * Collects the file names found in the Temp folder and hands them to uploadFiles. A
		 * missing or empty folder is only logged, and the empty list is still passed.
		 */
		protected Boolean submitTempImages(String... args) {
			List<String> tempFileNames = new ArrayList<String>();
			String tempFolder = appFolder + uniqueFolder + "/Temp/";
			try {

				// Get the file names present in Temp folder
				File[] tempFiles = EvidensFramework.folderManager.listFiles(
						tempFolder, (FilenameFilter) null);

				if (tempFiles != null) {

					if (tempFiles.length != 0 && tempFiles != null) {
						for (int i = 0; i < tempFiles.length; i++) {
							tempFileNames.add(tempFiles[i].getName());
						}
					} else {
						EvidensFramework.logger.logEvent(null, "Camera Preview  : doInBackground",
								getString(R.string.folder_empty), "Error");
					}
				} else {
					EvidensFramework.logger.logEvent(null, "Camera Preview  : doInBackground",
							getString(R.string.folder_not_exist), "Error");
				}

			} catch (Exception e) {
				lastError = ExceptionFormatter.format(e) ;
				EvidensFramework.logger.logEvent(lastError, "Camera Preview  : doInBackground", null, "Error");
			}

			return EvidensFramework.folderManager.uploadFiles(tempFolder,
					tempFileNames);
		}

		/**
		 * The null check covers the case where onPreExecute skipped the dialog because the
		 * activity was finishing.
		 */
		protected void dismissProgress(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {

			// All callers pass a String[] to execute, which becomes params itself, so the cast
			// holds; the arguments are ignored.
			return submitTempImages((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			dismissProgress((Boolean) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A screen that is finishing uploads without a dialog, which would outlive its window.
			if (!isFinishing())
				progressDialog = ProgressDialog.show(CameraPreview.this, "",
						"Submitting Images", false, false);
		}
	}

	/**
	 * An async task added to get the captured images stored to temp folder and
	 * save to permanent folder.
	 */
	private class SaveImagesTask extends AsyncTask {

		DatabaseQueries dbHelper;
		ArrayList<ImageData> savedImages;
		List<String> tempFileNames;
		ProgressDialog progressDialog;
		String tempFolder, unmarkedFolder;
		boolean saved;

		/**
		 * The folder paths are fixed here, so uniqueFolder must already be set by onResume when
		 * the task is created.
		 */
		public SaveImagesTask() {
			dbHelper = new DatabaseQueries(CameraPreview.this);
			tempFileNames = new ArrayList<String>();

			unmarkedFolder = appFolder + uniqueFolder + File.separator
					+ "Images" + File.separator + "/UnMarkedImages/";

			savedImages = new ArrayList<ImageData>();
			tempFolder = appFolder + uniqueFolder + "/Temp/";
		}

		/**
		 * Moves every Temp file to unmarkedFolder. Only if the move reports success is each
		 * captured path rewritten and collected, e.g. ".../u1/Temp/unmarkedImage_Front_7.jpg"
		 * becomes ".../u1/Images/UnMarkedImages/unmarkedImage_Front_7.jpg". An exception before
		 * moveFiles leaves saved false.
		 */
		protected Boolean saveTempImages(String... args) {

			try {
				File[] tempFiles = EvidensFramework.folderManager.listFiles(tempFolder, (FilenameFilter) null);

				if (tempFiles != null) {

					if (tempFiles.length != 0 && tempFiles != null) {
						for (int i = 0; i < tempFiles.length; i++) {
							tempFileNames.add(tempFiles[i].getName());
						}
					}
				}

				// Move the files from Temp to Permanent folder
				saved = EvidensFramework.folderManager.moveFiles(tempFolder,
						tempFileNames, unmarkedFolder);

				// Point the captured images to their new path
				if (saved) {

					if (capturedImages != null && capturedImages.size() > 0) {
						for (ImageData data : capturedImages) {
							data.setImagePath(data.getImagePath().replace("Temp/",
									"Images/UnMarkedImages/"));
							savedImages.add(data);
						}
					}
				}


			} catch (Exception e) {
				lastError = ExceptionFormatter.format(e) ;
				EvidensFramework.logger.logEvent(lastError, "Camera Preview  : doInBackground", null, "Error");
			}
			return saved;
		}

		/**
		 * Both branches release the camera and cancel the timer. Success opens PreviewAndMark with
		 * request code 100, which onActivityResult handles; failure closes this screen.
		 */
		protected void onSaveFinished(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				ToastHelper.showToast(CameraPreview.this,
						getString(R.string.image_saved_successfully));
				camera.release();
				timer.cancel();
				Intent intent = new Intent(CameraPreview.this,
						PreviewAndMark.class);
				intent.putParcelableArrayListExtra("imagedatalist", savedImages);
				startActivityForResult(intent, 100);
			} else {

				ToastHelper.showToast(CameraPreview.this,
						getString(R.string.no_pictures_for_preview));

				camera.release();
				timer.cancel();
				CameraPreview.this.finish();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return saveTempImages((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSaveFinished((Boolean) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(CameraPreview.this, "",
					"Saving Images", false, false);
		}
	}

	/**
	 * Returns null when Camera.open throws, and onResume then shows a message and finishes.
	 */
	private Camera openCamera() {

		Camera camera = null;

		try {
			camera = Camera.open();
		} catch (Exception e) {
			lastError = ExceptionFormatter.format(e) ;			
			EvidensFramework.logger.logEvent(lastError, "Camera Preview  : isCameraAvailable", null, "Error");
		}
		return camera;
	}

	/**
	 * A utility method to prepare the file to store an image.
	 */
	private File getOutputFile() {
		// Creates appFolder/uniqueFolder/Temp if needed, then a file named after the trimmed
		// caption and field id.
		File file = null;
		File folder = null;
		String fileName = null;
		try {
			folder = EvidensFramework.folderManager.createFolder(uniqueFolder
					+ File.separator + "Temp", appFolder);
		} catch (Exception e) {
			lastError = ExceptionFormatter.format(e) ;			
			EvidensFramework.logger.logEvent(lastError, "Camera Preview  : getOutputMediaFile", null, "Error");
		}

		// The characters < / ? : | > * and " are stripped from the name, e.g. caption "Front /
		// Left" with field id 7 gives "unmarkedImage_Front  Left_7.jpg".
		fileName = ("unmarkedImage_" + captionView.getText().toString().trim()
				+ "_" + currentConfig.getFieldId() + ".jpg").replaceAll(
				"[</?:|\\>*\"]", "");
		try {

			file = EvidensFramework.folderManager.createFile(fileName,
					folder.getAbsolutePath());

		} catch (IOException e) {
			lastError = ExceptionFormatter.format(e) ;			
			EvidensFramework.logger.logEvent(lastError, "Camera Preview  : getOutputMediaFile", null, "Error");
		}

		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				Logger.logInfo("CustomCameraPreview", "Inside onActivityResult If");
				Intent intent = getIntent();
				intent.putExtra("FromCameraPreview", true);
				intent.putParcelableArrayListExtra("imagedatalist",
						data.getParcelableArrayListExtra("imagedatalist"));
				setResult(RESULT_OK, intent);
			}
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("FromPreview") != null) {
				Intent intent = new Intent(CameraPreview.this,
						PreviewAndMark.class);
				intent.putParcelableArrayListExtra("imagedatalist", getIntent()
						.getExtras().getParcelableArrayList("imagedatalist"));
				startActivityForResult(intent, 100);
			} else {
				finish();
			}
		} else {
			setContentView(R.layout.activity_camera_preview);
			captureButton = (ImageView) findViewById(R.id.button_Capture);
			retakeButton = (ImageView) findViewById(R.id.button_Retake);
			nextButton = (ImageView) findViewById(R.id.button_Next);
			captionView = (TextView) findViewById(R.id.textView_Caption);
			timerView = (TextView) findViewById(R.id.textView_Timer);
			dbHelper = new DatabaseQueries(this);
			scheduler = new Timer();
			captions = new ArrayList<>();
			durations = new ArrayList<>();
			configs = new ArrayList<>();
			currentConfig = new CameraConfig();
			int index;
			configs = dbHelper.getCameraPreviewDetails();
			if (configs != null && configs.size() > 0) {
				for (index = 0; index < configs.size(); index++) {
					currentConfig = configs.get(index);
					captions.add(currentConfig.getHeaderName());
					durations.add(currentConfig.getTimeout());
				}
			}
			captionCount = captions.size();
			if (captionCount > 0) {
				captionView.setText(captions.get(captionIndex));
				// Caption 0 is now showing, so later code reads its duration at captionIndex - 1.
				captionIndex++;
			} else {
				ToastHelper.showToast(CameraPreview.this,
						getString(R.string.no_conifguration_imgrotator));
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.release();
		}
		if (timer != null) {
			timer.cancel();
		}
		paused = true;
		new SubmitImagesTask().execute(new String[0]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A launch with extras never builds the camera screen, so there is nothing to start.
		if (captureButton == null)
			return;
		retakeButton.setEnabled(false);
		camera = openCamera();
		if (camera == null) {
			ToastHelper.showToast(this, "Camera opened by some other application. Close all other applications and try again");
			finish();
			return;
		}
		cameraView = new CameraSurfaceHolder(this, camera);
		previewLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		// Clearing the layout also removes the caption and timer views, so they are added back
		// after the preview, which draws them over it.
		previewLayout.removeAllViews();
		previewLayout.addView(cameraView);
		previewLayout.addView(captionView);
		previewLayout.addView(timerView);
		appFolder = getString(R.string.appfolder);
		
		try {
			String uniqueIdentifier = getString(R.string.uniqueIdentifier);
			uniqueFolder = (String) EvidensFramework.preferences
					.getValue(uniqueIdentifier, 3);			
		} catch (Exception e) {
			lastError = ExceptionFormatter.format(e) ;			
			EvidensFramework.logger.logEvent(lastError, "Camera Preview  : onCreate", null, "Error");
		}
		
		
		
		captureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				GPSTracker gps = new GPSTracker(CameraPreview.this);
				// A shot is taken only when a provider is available and both coordinates are
				// nonzero. Capture then stays disabled until Retake or Next enables it again.
				if (gps.isProviderAvailable()) {

					// Going through a string into float stores the fix at float precision.
					latitude = Float.valueOf(gps.getLatitude() + "");
					longitude = Float.valueOf(gps.getLongitude() + "");
					
					if(latitude != 0 && longitude != 0){
						captureButton.setEnabled(false);
						camera.takePicture(null, null, pictureCallback);
					}else{
						ToastHelper.showToast(CameraPreview.this, "Couldn't reterive location! Please try again later");
					}

				}

			}
		});
		retakeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera has to be reopened because pictureCallback released it after the
				// shot. Resetting pictureState drops the taken picture, so Next will not store it.
				previewLayout.removeAllViews();
				camera = openCamera();
				cameraView = new CameraSurfaceHolder(CameraPreview.this, camera);
				previewLayout.addView(cameraView);
				previewLayout.addView(captionView);
				previewLayout.addView(timerView);
				retakeButton.setEnabled(false);
				captureButton.setEnabled(true);
				pictureState = 0;
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				captureButton.setEnabled(true);
				// Only a picture taken for the current caption is stored, and only once.
				if (pictureState != 0) {
					storeTempImage(capturedImage);
					pictureState = 0;
				}
				// With three captions: onCreate shows caption 0 (index 1); the first Next shows
				// caption 1 (index 2); the second shows caption 2 (index 3) and clears
				// captionsPending; the third stores the last shot and starts SaveImagesTask.
				if (captionsPending) {
					if (captionIndex != captionCount) {

						timer.cancel();
						captionView.setText(captions.get(captionIndex));
						captionIndex++;
						camera.release();
						previewLayout.removeAllViews();
						camera = openCamera();
						cameraView = new CameraSurfaceHolder(CameraPreview.this, camera);
						previewLayout.addView(cameraView);
						previewLayout.addView(captionView);
						previewLayout.addView(timerView);
						retakeButton.setEnabled(false);
						pictureState = 0;
						// Each caption counts down from its own duration, with the ticks and the
						// timeout of the first timer.
						final CountDownTimer captionTimer = timer;
						timer = new CountDownTimer(durations.get(captionIndex - 1) * 1000, 1000) {
							public void onTick(long millisUntilFinished) {
								captionTimer.onTick(millisUntilFinished);
							}

							public void onFinish() {
								captionTimer.onFinish();
							}
						}.start();
					}
					if (captionIndex == captionCount) {
						captionsPending = false;
					}
				} else {
					new SaveImagesTask().execute(new String[0]);
				}
			}
		});
		// Durations are in seconds and ticks come every second; the first caption's timer defined
		// here also supplies the tick and timeout behaviour that Next reuses.
		timer = new CountDownTimer(durations.get(captionIndex - 1) * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				timerView.setVisibility(View.VISIBLE);
				NumberFormat f = new DecimalFormat("00");
				// For example, 75000 ms remaining gives sec 15 and min 1, shown as "01:15".
				long sec = (millisUntilFinished / 1000) % 60;
				long min = (millisUntilFinished / (60 * 1000) % 60);
				timerView.setText(f.format(min) + ":" + f.format(sec));
				Typeface typeFace = Typeface.createFromAsset(getAssets(),
						"fonts/AMAZB.ttf");
				timerView.setTypeface(typeFace);
			}

			// A timeout on any caption submits the Temp folder, then launches a fresh
			// CameraPreview without extras and finishes this one. The series therefore starts
			// again from the first caption.
			public void onFinish() {
				ToastHelper.showToast(CameraPreview.this,
						getString(R.string.camera_timeout));
				new SubmitImagesTask().execute(new String[0]);
				camera.release();
				timer.cancel();
				timerView.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(CameraPreview.this,
						CameraPreview.class);
				startActivity(intent);
				CameraPreview.this.finish();
			}
		}.start();

	}

	/**
	 * A null bitmap leaves pictureState at 0, so Next stores nothing. The camera is released after
	 * every shot, so Retake or Next must reopen it before the next one.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera cam) {

			capturedImage = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (capturedImage != null) {
				pictureState = 1;
				retakeButton.setEnabled(true);
			} else {
				ToastHelper.showToast(CameraPreview.this,
						getString(R.string.picture_not_taken));
				pictureState = 0;
			}
			camera.release();
		}
	};
}
