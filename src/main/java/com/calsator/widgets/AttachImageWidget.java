/*
 * Provides an image attachment field for a case form: it lists image files under the case's marked
 * and unmarked folders, opens a picker or preview screen, and records the chosen images in the
 * database. createView must run before the other methods, because they use its views. populate and
 * loadSavedImages rebuild selectedImages from stored media responses plus any images flagged as
 * selected in a saved bundle, and show the preview button only when that list is non-empty.
 * isRequired walks imageList, copies each selected image and its markings, and saves media,
 * response and case-response rows. hasValue treats a visible preview button as the sign that a
 * mandatory field has images.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.calsator.base.FieldWidget;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.AttachMedia;
import com.dorridex.generali.activity.PreviewVideos;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.NameFilter;
import com.dorridex.generali.helper.StorageHelper;
import com.dorridex.generali.model.Settings2;
import com.dorridex.generali.utils.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Image attachment widget. The thumbnail opens AttachMedia and the preview button opens
 * PreviewVideos. Both are started with request code 100 after setting
 * InvestigationActivity.pendingMediaFieldId to this field's id, so the context must be an
 * InvestigationActivity.
 */
public class AttachImageWidget extends FieldWidget implements
	View.OnClickListener {

	/**
	 * Shared across instances; the constructor stores the formatted text of its latest failure
	 * here before logging it.
	 */
	private static String lastError = "";

	private LinearLayout container;
	private TextView tagNameView, errorMessageView;
	private ImageView thumbnailView;
	private LinearLayout errorLayout;
	/**
	 * Each createView sets it to the stored max count for this field, and the value is sent as
	 * the "index" extra when AttachMedia is opened.
	 */
	private int attachCount;
	private String caseStatus;
	private HashMap<Integer, ArrayList<ImageData>> imagesByFolder;
	/**
	 * Paths relative to the storage root, built from the app folder, the case reference and
	 * MultiImages; onClick prefixes StorageHelper.getRootPath() before listing their files.
	 */
	String unmarkedFolderPath, markedFolderPath, appFolderPath;
	/**
	 * Set from the saved bundle's imagedatalist in loadSavedImages. isRequired saves only its
	 * entries whose selected flag is 1, and saves nothing while it is null.
	 */
	List<ImageData> imageList;

	private Button previewButton;
	/**
	 * Images shown as attached: stored media followed by bundle images flagged as selected.
	 * Whether it is empty decides the preview button's visibility, and through that the result of
	 * hasValue.
	 */
	private ArrayList<ImageData> selectedImages;
	/**
	 * Rebuilt on every thumbnail click from the files found on disk, then passed to AttachMedia.
	 */
	private ArrayList<ImageData> attachedImages;

	public AttachImageWidget(FieldDefinition caseRecord, Context context,
			int index) {
		this.caseRecord = caseRecord;
		this.context = context;
		this.index = index;
		database = new DatabaseQueries(this.context);

		try {
			tabRefNumber = (String) getPreference(
					this.context.getString(R.string.uniqueIdentifier),
					3);
		} catch (Exception e) {
			lastError = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(lastError, "WidgetAttachImageControl : WidgetAttachImageControl, Constructor",
					null, "Error");
		}

		try {
			caseStatus = (String) getPreference(
					this.context.getString(R.string.caseStatus),
					3);
		} catch (Exception e) {
			lastError = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(lastError, "WidgetAttachImageControl : WidgetAttachImageControl, Constructor",
					null, "Error");
		}
		try {
			itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
		}catch (Exception e) {
			EvidensFramework.logger.logEvent(e.getMessage(), "WidgetAttachImageControl : WidgetAttachImageControl, Constructor", e.getMessage(), "error");
		}

		try {
			selectedImages = new ArrayList<ImageData>();
			imagesByFolder = new HashMap<Integer, ArrayList<ImageData>>();
			// Example: with appfolder A, case reference R and unmarkedfolder U, the unmarked path
			// is A, R, the separator, MultiImages, U and a trailing slash, in that order.
			appFolderPath = this.context.getString(R.string.appfolder) + tabRefNumber + File.separator + "MultiImages";
			unmarkedFolderPath = appFolderPath + this.context.getString(R.string.unmarkedfolder) + "/";
			markedFolderPath = appFolderPath + this.context.getString(R.string.markedfolder) + "/";
		} catch (Exception e) {
			EvidensFramework.logger.logEvent(e.getMessage(), "WidgetAttachImageControl : WidgetAttachImageControl, Constructor", e.getMessage(), "error");
		}
	}

	@Override
	public View createView() {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = (LinearLayout) li.inflate(R.layout.template_attach, null);
		errorLayout = container.findViewById(R.id.attach_error_layout);
		tagNameView = container.findViewById(R.id.tagname_attach);
		errorMessageView = container.findViewById(R.id.errorMessage);
		thumbnailView = container.findViewById(R.id.tagname_attach_imgview);
		previewButton = container.findViewById(R.id.button_attachPreview);

		TextView asis = container.findViewById(R.id.mandatory);
		asis.setVisibility(View.INVISIBLE);
		if (caseRecord.isMandatory()) {
			asis.setVisibility(View.VISIBLE);
		}
		tagNameView.setText(caseRecord.getLabel());
		thumbnailView.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		if (caseRecord.isHidden())
			setIndex(View.GONE);
		if (caseRecord.isReadOnly() && index == 1 ||!caseRecord.isReadOnly()) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
		if(itemIndex==2 && index!=1) {
			setEnabled(false);
		}

		attachCount = database.getMaxCountImageMapByValue(
				caseRecord.getFieldId(), tabRefNumber);

		return container;
	}

	@Override
	public void setIndex(int index) {
		container.setVisibility(index);
	}

	/**
	 * Rebuilds selectedImages from scratch, with stored media responses first and then bundle
	 * items whose selected flag is 1. A null bundle, or one without imagedatalist, keeps the
	 * previous imageList.
	 */
	public void loadSavedImages(Bundle savedInstance) {
		selectedImages.clear();
		loadMediaResponses();
		if(mediaData!=null) {
			if (mediaData.size() > 0) {
				for (ImageData imageData : mediaData) {
					selectedImages.add(imageData);
				}
			}
		}
		if (savedInstance != null) {
			if (savedInstance.getParcelableArrayList("imagedatalist") != null) {
				imageList = savedInstance.getParcelableArrayList("imagedatalist");

				for (ImageData item : imageList) {
					if (item.getSelectedFlag() == 1) {
						selectedImages.add(item);
					}
				}
			}
		}
		if (selectedImages.size() > 0) {
			previewButton.setVisibility(View.VISIBLE);
		} else {
			previewButton.setVisibility(View.GONE);
		}
	}

	// Copies the marking records of the image's marked (or temporary marked) path to the given path
	public void storeImageEntries(ImageData imageData, String imagePath) {
		String sourcePath = "";
		MarkingDbTransaction markingDb = null;
		try {
			markingDb = MarkingDbTransaction.getInstance(context);
			markingDb.openDatabase();
			if (!imageData.getMarkedImagePath().contentEquals("")) {
				sourcePath = imageData.getMarkedImagePath();
			} else if (!imageData.getTempMarkedImagePath().contentEquals("")) {
				sourcePath = imageData.getTempMarkedImagePath();
			}
			// Each stored marking is copied field by field with only the image path replaced, and
			// all are inserted in one batch. Any failure is logged, and the database is closed in
			// finally either way.
			List<Settings2> markings = markingDb.getPathModelsByKey(MarkingInfoDb.imagePathColumn, sourcePath);
			List<ContentValues> list = new ArrayList<>();
			for (int i = 0; i < markings.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put(MarkingInfoDb.drawingModeColumn, markings.get(i).getMaxValue());
				cv.put(MarkingInfoDb.imagePathColumn, imagePath);
				cv.put(MarkingInfoDb.pathPointsColumn, markings.get(i).getLink());
				cv.put(MarkingInfoDb.pathCommentsColumn, markings.get(i).getNote());
				cv.put(MarkingInfoDb.pathNumberColumn, markings.get(i).getMinValue());
				list.add(cv);
			}
			markingDb.insertPaths(list);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (markingDb != null) {
				markingDb.closeDatabase();
			}
		}
	}

	public void setEnabled(boolean isEnabled) {
		thumbnailView.setEnabled(isEnabled);
	}

	@Override
	public void populate() {
		// Logs a verbose marker for field 22559 only; this has no effect on the result.
		if(caseRecord.getFieldId()==22559){
			Logger.logVerbose("","found");
		}
		// Images are reloaded only when loadResponses finds at least one stored response;
		// otherwise selectedImages and the preview button keep their current state.
		loadResponses();
		if (responses != null) {
			if (responses.size() > 0) {
				selectedImages.clear();
				loadSavedImages(null);
			}
		}
	}

	@Override
	public boolean isRequired() {
		if(caseRecord.getFieldId()==22559){
			Logger.logVerbose("","found");
		}
		// Returns true when imageList is null or has no selected items, since no save is attempted
		// then; otherwise any failed batch save makes it false.
		boolean saved = true;
		ArrayList<ImageData> unsavedImages = new ArrayList<ImageData>();
		unsavedImages.addAll(selectedImages);

		List<ContentValues> fieldResponse = new ArrayList<ContentValues>();
		List<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		List<ContentValues> caseResponseContentValuesArray = new ArrayList<ContentValues>();
		if (imageList != null) {
			for (int i = 0; i < imageList.size(); i++) {
				if (imageList.get(i).getSelectedFlag() != 1) {
					continue;
				}
				String markedPath = "";
				String tempMarkedPath = "";
				String imagePath = "";
				if (unsavedImages.size() > 0) {
					if (unsavedImages.contains(imageList.get(i))) {
						unsavedImages.remove(imageList.get(i));
					}
				}
				// Four folder paths are rebuilt for each item from the case reference. The marked
				// or temp-marked file name is passed to copyFile with the first pair, and the
				// plain image name with the second pair.
				String img_markedfolderPath = this.context.getString(R.string.appfolder) + tabRefNumber + File.separator + "MultiImages" +
						this.context.getString(R.string.markedfolder) + File.separator;
				String img_unmarkedfolderPath = this.context.getString(R.string.appfolder) + tabRefNumber + File.separator + "Images" +
						this.context.getString(R.string.markedfolder) + File.separator;

				String img_markedfolderPath_old = this.context.getString(R.string.appfolder) + tabRefNumber + File.separator + "MultiImages" +
						this.context.getString(R.string.unmarkedfolder) + File.separator;
				String img_unmarkedfolderPath_old = this.context.getString(R.string.appfolder) + tabRefNumber + File.separator + "Images" +
						this.context.getString(R.string.unmarkedfolder) + File.separator;
				ImageData imageData = imageList.get(i);

				if (!imageData.getMarkedImagePath().contentEquals("")) {
					markedPath = imageData.getMarkedImagePath();
				} else if (!imageData.getTempMarkedImagePath().contentEquals("")) {
					tempMarkedPath = imageData.getTempMarkedImagePath();
				}
				// The file name is the text after the last slash, and a marked path wins over a
				// temp-marked one. Example: /x/y/markedImage_3.jpg gives markedImage_3.jpg.
				String[] fileName = (markedPath.contentEquals("") ? tempMarkedPath : markedPath).split("/");
				String img_markedfolderPath_name = fileName[fileName.length - 1];
				EvidensFramework.folderManager.copyFile(img_markedfolderPath,img_markedfolderPath_name ,img_unmarkedfolderPath);

				if (!imageData.getImagePath().contentEquals("")) {
					imagePath = imageData.getImagePath();
				}
				fileName = imagePath.split("/");
				String img_unmarkedfolderPath_name = fileName[fileName.length - 1];
				EvidensFramework.folderManager.copyFile(img_markedfolderPath_old,img_unmarkedfolderPath_name ,img_unmarkedfolderPath_old);

				// copy the markings to the stored marked image
				if (!markedPath.contentEquals("")) {
					storeImageEntries(imageData,StorageHelper.getRootPath() + img_unmarkedfolderPath + img_markedfolderPath_name);
				}
				// save response

				ContentValues response = new ContentValues();

				response.put(DbSchema.fieldImageNameMapProposerId, tabRefNumber);
				response.put(DbSchema.fieldImageNameMapFieldId, caseRecord.getFieldId());
				// Marked and temp-marked entries point at the same stored file, and only the
				// column differs, so the row records which kind of image it was.
				if (!markedPath.contentEquals("")) {
					response.put(DbSchema.fieldImageNameMapMarkedImagePath,StorageHelper.getRootPath() + img_unmarkedfolderPath + img_markedfolderPath_name);
				}
				if (!imagePath.contentEquals("")) {
					response.put(DbSchema.fieldImageNameMapImagePath,StorageHelper.getRootPath() + img_unmarkedfolderPath_old + img_unmarkedfolderPath_name);
				}
				if (!tempMarkedPath.contentEquals("")) {
					response.put(DbSchema.fieldImageNameMapTempMarkedImagePath,StorageHelper.getRootPath() + img_unmarkedfolderPath + img_markedfolderPath_name);
				}
				response.put(DbSchema.fieldImageNameMapImageCount,imageData.getImageCount());
				// Latitude and longitude are stored as text. A failure here is logged, and the row
				// is still added.
				try {
					String latitude = String.valueOf(imageData.getLatitude());
					String longitude = String.valueOf(imageData.getLongitude());

					response.put(DbSchema.fieldImageNameMapLatitude,latitude);
					response.put(DbSchema.fieldImageNameMapLongitude,longitude);

				} catch (Exception e) {
					Logger.logException(e);
				}

				fieldResponse.add(response);
				// One response row per image uses the survey id as form id, the label as response,
				// a stored file name as remarks and the image count as list id.
				ContentValues sdMap = new ContentValues();
				sdMap.put(DbSchema.responseMasterFormId, database.getSurveyId());
				sdMap.put(DbSchema.responseMasterProposerId, tabRefNumber);
				sdMap.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
				sdMap.put(DbSchema.responseMasterResponse, caseRecord.getLabel());

				// A temp-marked image records the plain image name here, because only a non-empty
				// marked path selects the marked file name.
				if(!markedPath.contentEquals("")){
					sdMap.put(DbSchema.responseMasterRemarks,img_markedfolderPath_name);
				}else{
					sdMap.put(DbSchema.responseMasterRemarks,img_unmarkedfolderPath_name);
				}

				sdMap.put(DbSchema.responseMasterListId, imageData.getImageCount());
				sdMap.put(DbSchema.responseMasterStatus, 1);
				contentValuesArray.add(sdMap);

				// Header fields also add one case response per selected image, each carrying the
				// label as its value.
				if(caseRecord.isHeader()) {
					long lastUpdatedTimeInMillis = (long) Calendar.getInstance().getTimeInMillis();
					ContentValues caseResponseRecord = new ContentValues();
					caseResponseRecord.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
					caseResponseRecord.put(DbSchema.caseResponseFieldValue, caseRecord.getLabel());
					caseResponseRecord.put(DbSchema.caseResponseTabReference, tabRefNumber);
					caseResponseRecord.put(DbSchema.caseResponseLastUpdatedOn, lastUpdatedTimeInMillis);
					caseResponseRecord.put(DbSchema.caseResponseStatus, 1);
					caseResponseRecord.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
					caseResponseRecord.put(DbSchema.caseResponseUploadStatus, 0);

					// The rejection columns are included only while getResponseCount returns 0.
					if (getResponseCount() == 0) {
						caseResponseRecord.put(DbSchema.caseResponseIsRejected, 0);
						caseResponseRecord.put(DbSchema.caseResponseRejectedVersionNo, "V1");
						caseResponseRecord.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
					}
					caseResponseContentValuesArray.add(caseResponseRecord);
				}

			}
			// The batches are saved in this order: responses, then media, then case responses.
			// Each batch is attempted even if an earlier one failed.
			if (contentValuesArray.size() > 0) {
				if (!saveResponse(contentValuesArray, 1)) {
					saved = false;
				}
			}
			// save media response
			if (fieldResponse.size() > 0) {
				if (!saveMediaResponse(fieldResponse)) {
					saved = false;
				}
			}
			//saving case response for status update
			if (caseResponseContentValuesArray.size() > 0) {
				if (!saveCaseResponse(caseResponseContentValuesArray)) {
					saved = false;
				}
			}
		}

		return saved;
	}

	@Override
	public boolean hasValue() {
		// Only a visible container can fail. A mandatory field whose preview button is gone shows
		// the error layout and returns false; every other visible case hides the error, and a
		// hidden container returns true without touching it.
		if(container.getVisibility()==View.VISIBLE) {
			if (caseRecord.isMandatory()) {
				if (previewButton.getVisibility() == View.GONE) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							errorLayout.setVisibility(View.VISIBLE);
							errorMessageView.setText(caseRecord.getErrorMessage());
						}
					});
					return false;
				} else {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							errorLayout.setVisibility(View.GONE);
						}
					});
				}
			}else{
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						errorLayout.setVisibility(View.GONE);
					}
				});
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tagname_attach_imgview:
			Intent intent = new Intent(context, AttachMedia.class);
			attachedImages = new ArrayList<ImageData>();
			File[] unmarkedImages = new File[0];
			File[] markedImages = new File[0];
			ArrayList<String> filterDataList = null;

			// When images are already selected, only files whose names match theirs are listed;
			// otherwise every file in each folder is listed.
			if (selectedImages != null) {
				if (selectedImages.size() > 0) {
					filterDataList = new ArrayList<String>();
					for (ImageData item : selectedImages) {
						String[] fileName = item.getImagePath().split("/");
						filterDataList.add(fileName[fileName.length - 1]);
					}
				}
			}

			// A missing folder leaves its array empty, so a missing unmarked folder yields no
			// entries at all.
			if(EvidensFramework.folderManager.fileExists(unmarkedFolderPath)){

				if (filterDataList != null) {

					File directory = new File(StorageHelper.getRootPath() + unmarkedFolderPath);
					unmarkedImages = directory.listFiles(new NameFilter(filterDataList));
				} else {
					unmarkedImages = EvidensFramework.folderManager.listFiles(unmarkedFolderPath, (FilenameFilter) null);
				}
			}


			if(EvidensFramework.folderManager.fileExists(markedFolderPath)){

				if (filterDataList != null) {
					File directory = new File(StorageHelper.getRootPath() + markedFolderPath);
					markedImages = directory.listFiles(new NameFilter(filterDataList));
				} else {
					markedImages = EvidensFramework.folderManager.listFiles(markedFolderPath, (FilenameFilter) null);
				}
			}

			// Each unmarked file becomes one entry, and marked files are paired with it by name
			// after stripping prefixes. Example: unmarkedImage_7.jpg takes markedImage_7.jpg as
			// its marked path and temp_markedImage_7.jpg as its temp marked path. If several files
			// match, the last one wins.
			for (int i = 0; i < unmarkedImages.length; i++) {
				ImageData nameData = new ImageData();

				nameData.setFieldId(caseRecord.getFieldId());
				nameData.setImagePath(unmarkedImages[i].getAbsolutePath());
				nameData.setMarkedImagePath("");
				nameData.setTempMarkedImagePath("");
				if (markedImages.length > 0) {
					for (int j = 0; j < markedImages.length; j++) {

						if (unmarkedImages[i].getName()
								.replace("unmarkedImage_", "")
								.contentEquals(
										markedImages[j].getName().replace(
												"markedImage_", ""))) {
							nameData.setMarkedImagePath(markedImages[j]
									.getAbsolutePath());
						}
						if (unmarkedImages[i].getName()
								.replace("unmarkedImage_", "")
								.contentEquals(
										markedImages[j].getName().replace(
												"temp_markedImage_", ""))) {
							nameData.setTempMarkedImagePath(markedImages[j]
									.getAbsolutePath());
						}
					}
				}
				attachedImages.add(nameData);
			}

			// AttachMedia receives the entries built from disk, not selectedImages, along with
			// attachCount as the index extra.
			intent.putExtra("widgetControl", "AttachImage");
			intent.putExtra("index", attachCount);
			intent.putParcelableArrayListExtra("imagedatalist", attachedImages);

		((InvestigationActivity) context).pendingMediaFieldId = caseRecord.getFieldId();
			((Activity) context).startActivityForResult(intent, 100);
			break;
		case R.id.button_attachPreview:

			// The preview receives selectedImages directly rather than rescanning the folders.
			Intent intent2 = new Intent(context, PreviewVideos.class);
			intent2.putExtra("widgetControl", "AttachImage");
			intent2.putParcelableArrayListExtra("imagedatalist",
					selectedImages);

		((InvestigationActivity) context).pendingMediaFieldId = caseRecord.getFieldId();
			((Activity) context).startActivityForResult(intent2, 100);

			break;
		}
	}
}
