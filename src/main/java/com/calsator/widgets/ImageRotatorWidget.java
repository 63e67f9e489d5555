/*
 * Shows a form field that captures, previews and deletes a list of images, which it keeps in the
 * inherited mediaData list. The constructor reads the case reference, case status and selected
 * navigation item from preferences. createView, which must run before any method that touches the
 * views, inflates the layout and routes the camera, preview and delete clicks to onClick. Camera
 * and preview launch activities with request code 1000, and the returned extras come back through
 * restoreImages, which swaps the camera icon for the preview and delete controls. isRequired
 * writes one field-image row, one response row and, for header fields, one case response row per
 * image, while hasValue checks that a mandatory field holds images.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.calsator.base.FieldWidget;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.CameraPreview;
import com.dorridex.generali.activity.PreviewAndMark;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.StorageHelper;
import com.dorridex.generali.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings({ "unchecked", "unused" })
public class ImageRotatorWidget extends FieldWidget implements View.OnClickListener {

	// rootLayout is what createView returns, and setIndex and hasValue treat its visibility as the
	// field's visibility; errorLayout holds the validation message that hasValue shows or hides.
	private LinearLayout rootLayout, errorLayout;
	private ImageView cameraIcon, deleteIcon;
	private Button previewButton;
	private TextView tagNameView;
	// Static, so every instance of this widget shares it; it only keeps the text of the most
	// recently formatted exception before that text is logged.
	private static String lastErrorMessage = "";
	private TextView errorText;
	private String caseStatus;
	private int count = 0;

	// Each preference read sits in its own try, so one failing read leaves only that field unset
	// and the rest still load; the results are cast to String and Integer, so a value stored under
	// another type ends in the catch and is logged.
	public ImageRotatorWidget(FieldDefinition caseRecord, Context context, int index) {
		super();
		this.caseRecord = caseRecord;
		this.context = context;
		this.index = index;
		database = new DatabaseQueries(context);
		try {
			tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
		} catch (Exception error) {
			lastErrorMessage = ExceptionFormatter.format(error);
			EvidensFramework.logger.logEvent(lastErrorMessage, "WidgetImageRotator : WidgetImageRotator, Constructor", null, "Error");
		}
		try {
			caseStatus = (String) getPreference(this.context.getString(R.string.caseStatus), 3);
		} catch (Exception error) {
			lastErrorMessage = ExceptionFormatter.format(error);
			EvidensFramework.logger.logEvent(lastErrorMessage, "WidgetImageRotator : WidgetImageRotator, Constructor", null, "Error");
		}
		try {
			// itemIndex decides the locked mode in createView, restoreImages and syncImageFiles:
			// when it is 2 the camera is disabled and the delete icon is hidden once images exist.
			itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
		} catch (Exception error) {
			EvidensFramework.logger.logEvent(error.getMessage(), "WidgetImageRotator", error.getMessage(), "error");
		}
	}

	// Opens its own MarkingDbTransaction, updates the stored image path, then renames the file at
	// the temp marked path to the marked path with "temp_" removed, so a marked path
	// ".../temp_markedImage_4.jpg" yields ".../markedImage_4.jpg". Both catch branches only log,
	// so a failure never reaches the caller, and finally closes the database even when the rename
	// throws.
	private void renameImage(ImageData imageData) {
		MarkingDbTransaction markingDb = null;
		try {
			markingDb = new MarkingDbTransaction(context);
			markingDb.openDatabase();
			markingDb.updateImagePath(imageData.getMarkedImagePath(), imageData.getTempMarkedImagePath());
			EvidensFramework.folderManager.renameFile(imageData.getTempMarkedImagePath(), imageData.getMarkedImagePath().replace("temp_", ""));
			Logger.logInfo("Rename Successful", "True");
		} catch (SQLException error) {
			lastErrorMessage = ExceptionFormatter.format(error);
			EvidensFramework.logger.logEvent(lastErrorMessage, "WidgetImageRotator : updateMarkingTable", null, "Error");
		} catch (Exception error) {
			lastErrorMessage = ExceptionFormatter.format(error);
			EvidensFramework.logger.logEvent(lastErrorMessage, "WidgetImageRotator : updateMarkingTable", null, "Error");
		} finally {
			if (markingDb != null) {
				markingDb.closeDatabase();
			}
		}
	}

	// A path with no file is a no-op, and any exception, such as the NullPointerException that new
	// File throws for a null path, is logged rather than thrown, so deleteImages can pass temp or
	// marked paths that are empty or null.
	private void deleteImage(String imagePath) {
		try {
			File file = new File(imagePath);
			if (file.exists()) {
				boolean deleted = file.delete();
				Logger.logError("WidgetImageRotator", String.valueOf(deleted));
			}
		} catch (Exception error) {
			lastErrorMessage = ExceptionFormatter.format(error);
			EvidensFramework.logger.logEvent(lastErrorMessage, "WidgetImageRotator : deleteImage", null, "Error");
		}
	}

	// Inflated with a null parent, so the caller attaches the returned view; every view field is
	// assigned here, and restoreImages, syncImageFiles, setFieldsEnabled and hasValue rely on
	// that.
	@Override
	public View createView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout) inflater.inflate(R.layout.template_imagerotator, null);
		errorLayout = (LinearLayout) rootLayout.findViewById(R.id.imageRotator_errorLayout);
		tagNameView = (TextView) rootLayout.findViewById(R.id.tagname_imageRotator);
		errorText = (TextView) rootLayout.findViewById(R.id.errorMessage);
		cameraIcon = (ImageView) rootLayout.findViewById(R.id.tagname_imageRotator_camera);
		previewButton = (Button) rootLayout.findViewById(R.id.button_imagePreview);
		deleteIcon = (ImageView) rootLayout.findViewById(R.id.imagecontrol_delete_imageRotator);
		tagNameView.setText(caseRecord.getLabel());

		TextView mandatory = (TextView) rootLayout.findViewById(R.id.mandatory);
		// INVISIBLE keeps the marker's space in the layout; it becomes visible only for mandatory
		// fields.
		mandatory.setVisibility(View.INVISIBLE);
		if (caseRecord.isMandatory())
			mandatory.setVisibility(View.VISIBLE);

		cameraIcon.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);

		// setIndex takes a View visibility constant, so this hides the whole field.
		if (caseRecord.isHidden()) {
			this.setIndex(View.GONE);
		}
		// Equivalent to !isReadOnly() || index == 1: a read-only field stays editable only when
		// index is 1.
		if ((!caseRecord.isReadOnly()) || (caseRecord.isReadOnly() && (index == 1))) {
			this.setFieldsEnabled(true);
		} else {
			this.setFieldsEnabled(false);
		}
		// In the locked mode with index other than 1, the delete icon is hidden only if the
		// preview button is already visible from the layout's initial state, while the camera is
		// always disabled.
		if (itemIndex == 2) {
			if (index != 1) {
				if (previewButton.getVisibility() == View.VISIBLE)
					deleteIcon.setVisibility(View.GONE);
				cameraIcon.setEnabled(false);
			}
		}
		return rootLayout;
	}

	// The argument is a View visibility constant (VISIBLE, INVISIBLE or GONE), not a position.
	@Override
	public void setIndex(int index) {
		rootLayout.setVisibility(index);
	}

	// Takes the extras of a returned camera or preview result; mediaData is replaced before the
	// branch, so even a failed result overwrites it. A missing "resultSuccess" counts as
	// "Succeed"; "Failed" relaunches the camera with the same request code 1000 and leaves the
	// icons untouched; otherwise an empty or missing list shows only the camera icon and a
	// non-empty list shows preview and delete.
	public void restoreImages(Bundle extras) {
		mediaData = extras.getParcelableArrayList("imagedatalist");
		if (extras.getString("resultSuccess", "Succeed").contentEquals("Failed")) {
			Intent intent = new Intent(context, CameraPreview.class);
			((FragmentActivity) context).startActivityForResult(intent, 1000);
		} else if (mediaData == null || mediaData.size() == 0) {
			cameraIcon.setVisibility(View.VISIBLE);
			previewButton.setVisibility(View.GONE);
			deleteIcon.setVisibility(View.GONE);
		} else {
			cameraIcon.setVisibility(View.GONE);
			previewButton.setVisibility(View.VISIBLE);
			deleteIcon.setVisibility(View.VISIBLE);
		}
		// Reapplies the locked mode after the icons change, since the branches above may have made
		// the delete icon visible again.
		if (itemIndex == 2) {
			if (previewButton.getVisibility() == View.VISIBLE)
				deleteIcon.setVisibility(View.GONE);
			cameraIcon.setEnabled(false);
		}
	}

	// Enabling does not change visibility; createView applies the locked mode after calling this,
	// so it can still override the camera icon.
	public void setFieldsEnabled(boolean val) {
		cameraIcon.setEnabled(val);
		previewButton.setEnabled(val);
		deleteIcon.setEnabled(val);
		tagNameView.setEnabled(val);
	}

	// Loading a saved field is done by syncImageFiles, which also updates the icons.
	@Override
	public void populate() {
		syncImageFiles();
	}

	// Saves every image in mediaData, which must not be null here because size() is called on it,
	// and returns true only if every save it ran succeeded; an empty list saves nothing and
	// returns true.
	@Override
	public boolean isRequired() {
		// One timestamp for the whole call, so all case response rows get the same last-updated
		// value.
		long time = Calendar.getInstance().getTimeInMillis();
		List<ContentValues> fieldMapImageList = new ArrayList<>();
		List<ContentValues> masterResponseList = new ArrayList<>();
		List<ContentValues> caseResponseList = new ArrayList<>();
		MarkingDbTransaction markingDb = new MarkingDbTransaction(context);
		for (int i = 0; i < mediaData.size(); i++) {
			ContentValues fieldImageValues = new ContentValues();
			ImageData imageData = mediaData.get(i);

			fieldImageValues.put(DbSchema.fieldImageNameMapProposerId, tabRefNumber);
			fieldImageValues.put(DbSchema.fieldImageNameMapFieldId, caseRecord.getFieldId());
			fieldImageValues.put(DbSchema.fieldImageNameMapImagePath, imageData.getImagePath());
			fieldImageValues.put(DbSchema.fieldImageNameMapMarkedImagePath, imageData.getMarkedImagePath());
			fieldImageValues.put(DbSchema.fieldImageNameMapImageCount, imageData.getImageCount());
			// The temp marked path is saved as empty, since the temp file is renamed away in the
			// steps below.
			fieldImageValues.put(DbSchema.fieldImageNameMapTempMarkedImagePath, "");
			fieldImageValues.put(DbSchema.fieldImageNameMapLatitude, imageData.getLatitude());
			fieldImageValues.put(DbSchema.fieldImageNameMapLongitude, imageData.getLongitude());
			fieldMapImageList.add(fieldImageValues);

			// The temp file is first renamed to the marked path; renameImage then updates the
			// marking row and renames to the marked path without "temp_", and the shared
			// transaction records the mark under that stripped path before the temp path is
			// cleared on the object.
			EvidensFramework.folderManager.renameFile(imageData.getTempMarkedImagePath(), imageData.getMarkedImagePath());
			MarkingDbTransaction markingDbOpen = MarkingDbTransaction.getInstance(context);
			markingDbOpen.openDatabase();
			renameImage(imageData);
			markingDbOpen.markImage(imageData.getMarkedImagePath().replace("temp_", ""));
			markingDbOpen.closeDatabase();
			imageData.setTempMarkedImagePath("");

			if (!imageData.getTempMarkedImagePath().equals("")) {
				renameImage(imageData);
			}
			// A second mark is recorded through the local transaction under the marked path as
			// stored, which still carries "temp_" if it had one.
			if (!imageData.getMarkedImagePath().equals("")) {
				markingDb.openDatabase();
				markingDb.markImage(imageData.getMarkedImagePath());
				markingDb.closeDatabase();
			}
			ContentValues responseMasterValues = new ContentValues();
			responseMasterValues.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
			responseMasterValues.put(DbSchema.responseMasterProposerId, tabRefNumber);
			responseMasterValues.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
			// The response is the file name after the last "/":
			// "/x/UnMarkedImages/unmarkedImage_3.jpg" gives "unmarkedImage_3.jpg"; a path with no
			// "/" gives lastIndexOf -1, start 0, and so the whole string.
			responseMasterValues.put(DbSchema.responseMasterResponse, imageData.getImagePath().substring(imageData.getImagePath().lastIndexOf("/") + 1, imageData.getImagePath().length()));
			responseMasterValues.put(DbSchema.responseMasterListId, imageData.getImageCount());

			// With a marked path the remarks hold the marked file name and IsMarked is set to 1;
			// without one the remarks repeat the original file name and IsMarked is not put at
			// all.
			if (imageData.getMarkedImagePath() == null || imageData.getMarkedImagePath().contentEquals("")) {
				responseMasterValues.put(DbSchema.responseMasterRemarks, imageData.getImagePath().substring(imageData.getImagePath().lastIndexOf("/") + 1, imageData.getImagePath().length()));
			} else {
				responseMasterValues.put(DbSchema.responseMasterIsMarked, 1);
				responseMasterValues.put(DbSchema.responseMasterRemarks, imageData.getMarkedImagePath().substring(imageData.getMarkedImagePath().lastIndexOf("/") + 1, imageData.getMarkedImagePath().length()));
			}
			masterResponseList.add(responseMasterValues);

			ContentValues caseResponseValues = new ContentValues();
			// Same choice as for the remarks: the marked file name wins when there is one.
			if (imageData.getMarkedImagePath() == null || imageData.getMarkedImagePath().contentEquals("")) {
				caseResponseValues.put(DbSchema.caseResponseFieldValue,
						imageData.getImagePath().substring(imageData.getImagePath().lastIndexOf("/") + 1, imageData.getImagePath().length()));
			} else {
				caseResponseValues.put(DbSchema.caseResponseFieldValue,
						imageData.getMarkedImagePath().substring(imageData.getMarkedImagePath().lastIndexOf("/") + 1, imageData.getMarkedImagePath().length()));
			}
			caseResponseValues.put(DbSchema.caseResponseLastUpdatedOn, time);
			caseResponseValues.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
			// Each row starts with status 1 and upload status 0.
			caseResponseValues.put(DbSchema.caseResponseStatus, 1);
			caseResponseValues.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
			caseResponseValues.put(DbSchema.caseResponseUploadStatus, 0);
			// Rejection columns are seeded only when getResponseCount() returns 0: not rejected,
			// version "V1" and media not downloaded; otherwise they are left out of the values.
			if (getResponseCount() == 0) {
				caseResponseValues.put(DbSchema.caseResponseIsRejected, 0);
				caseResponseValues.put(DbSchema.caseResponseRejectedVersionNo, "V1");
				caseResponseValues.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
			}
			caseResponseList.add(caseResponseValues);
		}
		// Each save runs only if its list is non-empty; the later saves put their call before &&
		// so they still run after an earlier failure.
		boolean allOperationsSuccessful = true;
		if (fieldMapImageList.size() > 0) {
			allOperationsSuccessful = allOperationsSuccessful && saveMediaResponse(fieldMapImageList);
		}
		if (masterResponseList.size() > 0) {
			allOperationsSuccessful = saveResponse(masterResponseList, 1) && allOperationsSuccessful;
		}
		// Case response rows are built for every field but saved only for header fields.
		if (caseRecord.isHeader()) {
			if (caseResponseList.size() > 0) {
				allOperationsSuccessful = saveCaseResponse(caseResponseList) && allOperationsSuccessful;
			}
		}
		return allOperationsSuccessful;
	}

	// Returns false only when the definition exists, the field is visible, it is mandatory and the
	// preview button is not visible, meaning no images are held. The error view changes are posted
	// to the UI thread, so context must be an Activity and the views may change after this
	// returns, while the result itself is decided synchronously.
	@Override
	public boolean hasValue() {
		boolean result = true;
		if (caseRecord != null) {
			if (rootLayout.getVisibility() == View.VISIBLE) {
				if (caseRecord.isMandatory()) {
					if (previewButton.getVisibility() == View.VISIBLE) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								errorLayout.setVisibility(View.GONE);
							}
						});
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								errorLayout.setVisibility(View.VISIBLE);
								errorText.setText(caseRecord.getErrorMessage());
							}
						});
						result = false;
					}
				} else {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							errorLayout.setVisibility(View.GONE);
							errorText.setText("");
						}
					});
				}
			} else {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						errorLayout.setVisibility(View.GONE);
						errorText.setText("");
					}
				});
			}
		} else {
			EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "WidgetImageRotator : validateField", null, "Error");
		}
		Logger.logInfo("visibliliy==> ", errorLayout.getVisibility() + "(" + caseRecord.getLabel());
		return result;
	}

	// Reloads stored responses, collects the image paths in mediaData and matches them against
	// files under the case's Images folder. Unmarked files are kept only if their absolute path is
	// one of those image paths, and marked files only if listed in allMarkedFromDB; each kept
	// unmarked path is then swapped for its marked counterpart when that counterpart was kept. The
	// icons switch to preview and delete when mediaData is non-empty, but are not reset when it is
	// empty.
	public void syncImageFiles() {
		List<String> listFromFileSystem = new ArrayList<>();
		List<String> allMarkedFromDB = new ArrayList<>();
		List<String> markedInDb = new ArrayList<>();
		List<String> filteredUnMarked = new ArrayList<>();
		List<String> markedImagesList = new ArrayList<>();

		// Both folders are built as root, then appfolder plus reference, then Images; File
		// normalises the repeated separators, so stored paths must equal getAbsolutePath output
		// exactly for the checks below to match.
		File unMarkedFolder = new File(StorageHelper.getRootPath(), context.getString(R.string.appfolder) + tabRefNumber + File.separator + "Images" + File.separator + "/UnMarkedImages/");
		File markedFolder = new File(StorageHelper.getRootPath(), context.getString(R.string.appfolder) + tabRefNumber + File.separator + "Images" + File.separator + "/MarkedImages/");

		loadMediaResponses();

		if (mediaData != null && mediaData.size() > 0) {
			for (ImageData imageData : mediaData) {
				listFromFileSystem.add(imageData.getImagePath());
			}
		}
		if (markedFolder.exists()) {
			File[] files = markedFolder.listFiles();
			if (files != null && files.length > 0) {
				for (File imageFile : files) {
					String path = imageFile.getAbsolutePath();
					if (allMarkedFromDB.contains(path))
						markedInDb.add(path);
					else
						Logger.logDebug("Widget Creator", "Marked Image not found in DB");
				}
			} else {
				Logger.logDebug("Widget Creator", "Marked Images Folder is Empty");
			}
		}
		if (unMarkedFolder.exists()) {
			File[] files = unMarkedFolder.listFiles();
			if (files != null && files.length > 0) {
				for (File imageFile : files) {
					String path = imageFile.getAbsolutePath();
					if (listFromFileSystem.contains(path))
						filteredUnMarked.add(path);
					else
						Logger.logDebug("Widget Creator", "UnMarked Image not found in DB");
				}
			} else {
				Logger.logDebug("Widget Creator", "UnMarked Images Folder is Empty");
			}
		} else {
			Logger.logDebug("Widget Creator", "UnMarked Images Folder not Exist");
		}

		for (int i = 0; i < filteredUnMarked.size(); i++) {
			// Maps an unmarked file to its marked twin by swapping folder and prefix:
			// ".../UnMarkedImages/unmarkedImage_2.jpg" becomes
			// ".../MarkedImages/markedImage_2.jpg".
			String key = filteredUnMarked.get(i).replace("UnMarkedImages", "MarkedImages").replace("unmarkedImage_", "markedImage_");
			String value = markedInDb.contains(key) ? key : filteredUnMarked.get(i);
			markedImagesList.add(value);
		}
		if (mediaData != null && mediaData.size() > 0) {
			cameraIcon.setVisibility(View.GONE);
			previewButton.setVisibility(View.VISIBLE);
			deleteIcon.setVisibility(View.VISIBLE);
		}
		if (itemIndex == 2) {
			if (previewButton.getVisibility() == View.VISIBLE)
				deleteIcon.setVisibility(View.GONE);
			cameraIcon.setEnabled(false);
		}
		// setOnClickListener replaces any earlier listener, so attaching again after createView
		// leaves one listener per view.
		previewButton.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);
	}

	// For each image, removes its rows by path and by reference, field id and image count, deletes
	// the temp, marked and original files, then removes the marking rows for the marked and temp
	// paths. Each step has its own try or goes through deleteImage, so one failure does not stop
	// the rest. mediaData itself is not cleared here; onClick does that after calling this.
	public void deleteImages() {
		if (mediaData != null && !mediaData.isEmpty()) {
			for (ImageData imageData : mediaData) {
				if (database != null) {
					try {
						database.deleteImageDataByPath(imageData.getImagePath(), tabRefNumber);
					} catch (Exception error) {
						lastErrorMessage = ExceptionFormatter.format(error);
						EvidensFramework.logger.logEvent(lastErrorMessage, "WidgetImageRotator : deleteImages", null, "Error");
					}
					try {
						database.deleteImageData(tabRefNumber, imageData.getFieldId(), imageData.getImageCount());
					} catch (Exception error) {
						lastErrorMessage = ExceptionFormatter.format(error);
						EvidensFramework.logger.logEvent(lastErrorMessage, "WidgetImageRotator : deleteImages", null, "Error");
					}
					// deleteImage skips missing files and logs bad paths, so an image without a
					// temp or marked copy still has its other files removed.
					deleteImage(imageData.getTempMarkedImagePath());
					deleteImage(imageData.getMarkedImagePath());
					deleteImage(imageData.getImagePath());
					MarkingDbTransaction markingDbTransaction = null;
					try {
						markingDbTransaction = MarkingDbTransaction.getInstance(context);
						markingDbTransaction.openDatabase();
						ContentValues contentValues = new ContentValues();
						contentValues.put(MarkingInfoDb.imagePathColumn, imageData.getMarkedImagePath());
						markingDbTransaction.deleteImage(contentValues);

						ContentValues contentValues1 = new ContentValues();
						contentValues1.put(MarkingInfoDb.imagePathColumn, imageData.getTempMarkedImagePath());
						markingDbTransaction.deleteImage(contentValues1);
					} catch (Exception error) {
						lastErrorMessage = ExceptionFormatter.format(error);
						EvidensFramework.logger.logEvent(lastErrorMessage, "WidgetImageRotator : deleteImages", null, "Error");
					} finally {
						// Closes the shared transaction even when a delete throws.
						if (markingDbTransaction != null) {
							markingDbTransaction.closeDatabase();
						}
					}
				} else {
					EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "WidgetImageRotator : deleteImages", null, "Error");
				}
			}
		} else {
			EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "WidgetImageRotator : deleteImages", null, "Error");
		}
	}

	// Both activities are started with request code 1000. The camera click requires context to be
	// an InvestigationActivity and stores this field's id in its pendingMediaFieldId before
	// launching. Preview passes a copy of mediaData under "imagedatalist", the key restoreImages
	// reads, with "FromPreview" true; mediaData must not be null there. Delete asks for
	// confirmation first.
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tagname_imageRotator_camera:
			FragmentActivity activity = (FragmentActivity) this.context;
			Intent intent = new Intent(context, CameraPreview.class);
			((InvestigationActivity) context).pendingMediaFieldId = caseRecord.getFieldId();
			activity.startActivityForResult(intent, 1000);
			break;

		case R.id.button_imagePreview:
			ArrayList<ImageData> list = new ArrayList<>();
			list.addAll(mediaData);
			Intent previewAndMarkIntent = new Intent(context, PreviewAndMark.class);
			previewAndMarkIntent.putExtra("FromPreview", true);
			previewAndMarkIntent.putParcelableArrayListExtra("imagedatalist", list);
			((Activity) context).startActivityForResult(previewAndMarkIntent, 1000);
			break;

		case R.id.imagecontrol_delete_imageRotator:
			new AlertDialog.Builder(context)
					.setTitle("Delete Image?")
					.setMessage("Image cannot be retrieved once deleted")
					.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int arg1) {
							// After deleting, mediaData becomes an empty list and the controls go
							// back to camera only, matching the empty case in restoreImages.
							deleteImages();
							mediaData = new ArrayList<>();
							cameraIcon.setVisibility(View.VISIBLE);
							previewButton.setVisibility(View.GONE);
							deleteIcon.setVisibility(View.GONE);
							dialogInterface.dismiss();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		}
	}
}
