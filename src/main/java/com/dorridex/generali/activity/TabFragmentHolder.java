/*
 * Hosts a case's form sections as swipeable pages and updates each form field's media preview when
 * a capture, preview or marking screen returns a result. onCreate fills the toolbar with header
 * values, reads the launch extras, case id and unique identifier, then shows a progress dialog and
 * starts LoadFormsTask. That task loads the sections, builds the pager adapter and wires the
 * chevron arrows, which stay in step with page changes. onActivityResult treats the request code
 * as a field id and uses it to find the field's view on the current page. Swiping to a page hides
 * subsections whose fields are all invisible.
 */
package com.dorridex.generali.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.example.model.CaseEntry;
import com.example.model.CaseRecord;
import com.example.model.CaseHistory;
import com.example.model.EntryRef;
import com.example.model.FieldDefinition;
import com.example.model.ImageData;
import com.example.model.SectionRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.CaseInfoDialogFragment;
import com.dorridex.generali.fragments.ProgressDialogFragment;
import com.dorridex.generali.fragments.TabFragment;
import com.dorridex.generali.forms.ResponseFieldListener;
import com.dorridex.generali.gallery.FormPagerAdapter;
import com.dorridex.generali.helper.ControlTypeRegistry;
import com.dorridex.generali.transformer.ScalePageTransformer;
import com.dorridex.generali.utils.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the click listener for the two chevron arrows that step the pager one page
 * at a time.
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class TabFragmentHolder extends AppCompatActivity implements
		OnClickListener {

	// Static, so other classes can reach the pager; onDestroy clears it only when it still points
	// at this instance's view.
	public static ViewPager pager;
	private ImageView chevronLeft;
	private ImageView chevronRight;
	// Stays 0 until onCreate reads it from the database; LoadFormsTask loads sections for this id.
	int caseId = 0;
	// Shown as non-cancelable in onCreate and dismissed by LoadFormsTask whether or not sections
	// loaded.
	DialogFragment progressDialog;
	// Built on the background thread and attached to the pager in onPostExecute; cleared together
	// with pager.
	public static FormPagerAdapter pagerAdapter;
	// Ends up as the section id of the last case-history row read in onPostExecute.
	int sectionStatus = 0;
	List<CaseEntry> sections;
	// Read from the launch extras and passed back to NavigationDrawer when the up button is
	// pressed.
	int navDrawerStatus;
	// Holds the most recently formatted exception text, which is passed to the event logger.
	private String errorMessage = "";
	LayoutInflater inflater;
	MarkingDbTransaction dataStore = null;
	// Field id of the latest result handled in the index-31 branch; its preview button reads this
	// when clicked.
	int pendingRequestCode;
	String uniqueId;
    // Launch extra; stays null when the intent carries no extras.
    String intentFrom;

	// Hardware back does nothing here; the toolbar's up button is the way out of the screen.
	@Override
	public void onBackPressed() {
		// Back press is ignored.
	}

	// Loads the form sections off the UI thread and then binds them to the pager and chevrons on
	// the UI thread.
	private class LoadFormsTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// An empty second argument is passed, so the sections are selected by case id
				// alone.
				DatabaseQueries dbQueries = new DatabaseQueries(
						TabFragmentHolder.this);
				sections = dbQueries.getSectionForFormId(caseId, "");
				pagerAdapter = new FormPagerAdapter(
						getSupportFragmentManager(), sections,
						TabFragmentHolder.this);
				// Keeping as many off-screen pages as there are sections keeps every page's
				// fragment alive while swiping.
				pager.setOffscreenPageLimit(sections.size());

				try {
					// Holds the background thread for two seconds before onPostExecute runs; an
					// interrupt is logged and loading goes on.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Logger.logException(e);
				}
			} catch (Exception e){
				// Any failure is logged and leaves sections null, which onPostExecute checks.
				Logger.logError("Exception",e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// pager is null once onDestroy has run, so the freshly built adapter is dropped and
			// nothing is bound.
			if (pager == null) {
				pagerAdapter = null;
				return;
			}
			// Without sections the dialog is dismissed and the pager stays empty, and the chevrons
			// are not looked up.
			if (sections == null) {
				if (progressDialog != null) {
					progressDialog.dismissAllowingStateLoss();
				}
				return;
			}
			pager.setAdapter(pagerAdapter);
			pager.setPageTransformer(true, new ScalePageTransformer());

			chevronLeft = findViewById(R.id.imageView_chevronLeft);
			chevronLeft.setOnClickListener(TabFragmentHolder.this);
			// With one section the current item is both 0 and size - 1, so both arrows are hidden.
			if (pager.getCurrentItem() == 0) {
				chevronLeft.setVisibility(View.INVISIBLE);
			}
			chevronRight = findViewById(R.id.imageView_chevronRight);
			chevronRight.setOnClickListener(TabFragmentHolder.this);
			if (pager.getCurrentItem() == sections.size() - 1) {
				chevronRight.setVisibility(View.INVISIBLE);
			}
			if (progressDialog != null) {
				progressDialog.dismissAllowingStateLoss();
			}

			DatabaseQueries dbQueries = new DatabaseQueries(TabFragmentHolder.this);
			// Reads the case's history rows for the unique identifier loaded in onCreate.
			List<CaseHistory> imgCaptureCount = dbQueries.getCaseHistory(DbSchema.caseHistoryTable, uniqueId);
			if (imgCaptureCount != null && imgCaptureCount.size()>0){
				// Each row overwrites sectionStatus, so the last row's section id is the one kept.
				for (CaseHistory CaseSummary : imgCaptureCount) {
					sectionStatus = CaseSummary.getSectionId();
				}
			} else{
				// Logged as an error event when the case has no history rows.
				EvidensFramework.logger.logEvent(null, "TabFragmentHolder : onPostExecute", getString(R.string.null_or_empty),"Error");
			}
            if (intentFrom != null && !intentFrom.equalsIgnoreCase("completed")) {
                int status = sectionStatus;
            }
		}

	}

	// The request code doubles as a field id: it selects the field definition and, with the
	// control prefix, the tag of that field's view. Only RESULT_OK with a known field is handled,
	// and only views on the page currently shown are updated; if that fragment has no view,
	// nothing changes. Any exception, such as missing extras or a view missing from the layout, is
	// caught and logged, so a failed result leaves the page as it was.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			DatabaseQueries dbQueries = new DatabaseQueries(TabFragmentHolder.this);
			List<FieldDefinition> resFields = dbQueries.getFieldsById(requestCode);
			FieldDefinition resFld = null;
			if(resFields != null && resFields.size()>0){
				// Only the first matching definition is used.
				resFld = resFields.get(0);
			}
			// The prefix for the field type, followed by the request code, forms the tag; for
			// example, prefix P and code 42 give the tag "P42".
			String str = ControlTypeRegistry.getControlPrefix(resFld
					.getFieldType());

			if (resFld != null && resultCode==Activity.RESULT_OK) {
				FormPagerAdapter adapter = (FormPagerAdapter) pager
						.getAdapter();
				TabFragment frag = adapter.getPage(pager
						.getCurrentItem());
				View view = frag.getView();
				if (view != null) {
					View rView = view.findViewWithTag(str + requestCode);
					Bundle b = data.getExtras();
					// The branch is chosen by the position of the field type in the control type
					// registry, not by the type itself.
					switch (ControlTypeRegistry.indexOfControlType(resFld
							.getFieldType())) {

					// Indexes 14 and 15 share one path that appends a new preview row to the
					// field's media container, so each result adds one more row instead of
					// replacing an earlier one.
					case 14:
					case 15:

						LinearLayout tagnameContainer = rView
								.findViewById(R.id.mediacontainer);
						EditText tagName = rView
								.findViewById(R.id.tagname);
						final File imageFile;
						final ImageView imageView;

						String imagePath = b.getString("ImagePath");
						final Bitmap image;
						String strLatLon = b.getString("LatLon");


						// Missing from the extras means false.
						boolean fromCamera = b.getBoolean(
								"FromCameraPreview", false);

						/*
						 * since newly taken picture
						 */
						final View tagImageView = inflater.inflate(
								R.layout.template_mediapreview, null);
						imageView = tagImageView
								.findViewById(R.id.tagname_imgview_preview);
						final TextView imagePreviewName = tagImageView
								.findViewById(R.id.containerMediaName);
						TextView imagePreviewFlag = tagImageView
								.findViewById(R.id.containerMediaFlag);
						TextView imagePreviewLatLon = tagImageView
								.findViewById(R.id.containerMediaLatLon);

						// Gives a thumbnail for video paths, a downsampled bitmap for jpg paths
						// and null otherwise.
						image = loadPreviewBitmap(imagePath, fromCamera);

						File fImgPath = new File(imagePath);
						imageFile = fImgPath;



						imagePreviewName.setText(imagePath);
						// Marks the row as a new capture that is not yet saved.
						imagePreviewFlag.setText("New");
						imagePreviewLatLon.setText(strLatLon);

						imageView.setImageBitmap(image);
						// The listener reads the path from the row's label when clicked, so it
						// shows whatever that label holds at that time.
						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent showPreviewIntent = new Intent(
										TabFragmentHolder.this,
										ShowMediaPreview.class);
								showPreviewIntent.putExtra(
										"PreviewPath",
										imagePreviewName.getText().toString());
								startActivity(showPreviewIntent);
							}
						});

						TextView tagname = tagImageView
								.findViewById(R.id.tagname_preview);
						// Copies the tag name typed into the field at the moment the result
						// arrives; later edits to the field don't change this row.
						tagname.setText(tagName.getText().toString());

						ImageView imgDelete = tagImageView
								.findViewById(R.id.tagname_imgview_delete);
						// The delete listener gets the row, its container and the file, so it can
						// remove that one row.
						imgDelete.setOnClickListener(new ResponseFieldListener(TabFragmentHolder.this,tagImageView,tagnameContainer,imageFile));

						tagnameContainer.addView(tagImageView);
						break;
					// Index 16 holds a single image: the camera icon is swapped for the preview
					// and delete icons, and a later result overwrites the same views.
					case 16:

						String imagePath_1 = b.getString("ImagePath");
						String strLatLon_1 = b.getString("LatLon");
						ImageView i = rView
								.findViewById(R.id.tagname_camer_imgview);
						final ImageView ipreview = rView
								.findViewById(R.id.imagecontrol_preview_imgview);
						ImageView idelete = rView
								.findViewById(R.id.imagecontrol_delete_imgview);

						final TextView containerResponseFieldName = rView
								.findViewById(R.id.containerImageName);
						TextView containerResponseFieldFlag = rView
								.findViewById(R.id.containerImageFlag);
						TextView containerResponseFieldLatLon = rView
								.findViewById(R.id.containerImageLatLon);

						containerResponseFieldName.setText(imagePath_1);
						containerResponseFieldFlag.setText("New");
						containerResponseFieldLatLon.setText(strLatLon_1);

						boolean fromCamera_1 = b.getBoolean(
								"FromCameraPreview", false);

						Bitmap img = loadPreviewBitmap(imagePath_1, fromCamera_1);

						ipreview.setImageBitmap(img);
						i.setVisibility(View.GONE);
						ipreview.setVisibility(View.VISIBLE);
						idelete.setVisibility(View.VISIBLE);

						File imagingFile = new File(imagePath_1);
						// The anonymous listener captures imagePath_1, so it always opens the
						// image from this result.
						ipreview.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view) {
								Intent showPreviewIntent = new Intent(
										TabFragmentHolder.this,
										ShowMediaPreview.class);
								showPreviewIntent.putExtra("PreviewPath", imagePath_1);
								startActivity(showPreviewIntent);
							}
						});

						// This delete listener gets the whole field view and the file rather than
						// a single row.
						idelete.setOnClickListener(new ResponseFieldListener(TabFragmentHolder.this,rView,imagingFile));
						break;
					// Index 28 shows a marked image. Both text views are cleared first, so an
					// empty or missing list leaves them blank and brings back the camera icon.
					case 28:

						ImageView iv_marker = rView.findViewById(R.id.tagname_camer_marker_imgview);
						ImageView ipreview_marker = rView.findViewById(R.id.imagecontrol_marker_preview_imgview);
						ImageView idelete_marker = rView.findViewById(R.id.imagecontrol_marker_delete_imgview);

						String strLatLon_marker = b.getString("LatLon");
						ArrayList<ImageData> lstImgData = b.getParcelableArrayList("imagedatalist");
						boolean fromCamera_marker;

						TextView tv_latlon_marker = rView.findViewById(R.id.containerImgMarkingLatLon);
						tv_latlon_marker.setText("");
						TextView tv_markData = rView.findViewById(R.id.containerImgMarkingdata);
						tv_markData.setText("");

						if (lstImgData != null && lstImgData.size() > 0) {
							// Prefers the marked image, then the temporary marked image, then the
							// original; for example, an empty marked path and a temporary path
							// "/a/t.jpg" pick "/a/t.jpg".
							String imgPath = lstImgData.get(0).getMarkedImagePath();
							if (imgPath.equals("")) {
								imgPath = lstImgData.get(0).getTempMarkedImagePath();
							}
							if (imgPath.equals("")) {
								imgPath = lstImgData.get(0).getImagePath();
							}

							File imagingFile_marker = new File(imgPath);
							tv_latlon_marker.setText(strLatLon_marker);
							// The serialized list is kept in the hidden mark-data text view of the
							// field view.
							String jsonData = serializeMediaItems(lstImgData);
							tv_markData.setText(jsonData);
							fromCamera_marker = b.getBoolean("FromCameraPreview", false);
							Bitmap img_marker = loadPreviewBitmap(imagingFile_marker.getAbsolutePath(), fromCamera_marker);
							ipreview_marker.setImageBitmap(img_marker);
							iv_marker.setVisibility(View.GONE);
							ipreview_marker.setVisibility(View.VISIBLE);
							idelete_marker.setVisibility(View.VISIBLE);
							// Only the first list entry is shown and handed to the delete
							// listener, even when the list holds more.
							ipreview_marker.setOnClickListener(new ResponseFieldListener(TabFragmentHolder.this, rView, requestCode));
							idelete_marker.setOnClickListener(new ResponseFieldListener(TabFragmentHolder.this, rView, lstImgData.get(0)));
						} else {
							iv_marker.setVisibility(View.VISIBLE);
							ipreview_marker.setVisibility(View.GONE);
							idelete_marker.setVisibility(View.GONE);
						}
						break;
					// Index 18 is the video branch; loadPreviewBitmap turns a .3gp or .mp4 path
					// into a small thumbnail.
					case 18:
						String imagePath_2 = b.getString("ImagePath");
						String strLatLon_2 = b.getString("LatLon");
						ImageView i_2 = rView
								.findViewById(R.id.tagname_video_imgview);
						ImageView ipreview_2 = rView
								.findViewById(R.id.videocontrol_preview_imgview);
						ImageView idelete_2 = rView
								.findViewById(R.id.videocontrol_delete_imgview);
						boolean fromCamera_2 = b.getBoolean(
								"FromCameraPreview", false);
						Bitmap vidImg = loadPreviewBitmap(imagePath_2, fromCamera_2);
						ipreview_2.setImageBitmap(vidImg);
						i_2.setVisibility(View.GONE);
						ipreview_2.setVisibility(View.VISIBLE);
						idelete_2.setVisibility(View.VISIBLE);


						final File videoFile = new File(imagePath_2);
						ipreview_2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								Intent showPreviewIntent = new Intent(TabFragmentHolder.this,ShowMediaPreview.class);
								showPreviewIntent.putExtra("PreviewPath", imagePath_2);
								startActivity(showPreviewIntent);
							}
						});

						idelete_2.setOnClickListener(new ResponseFieldListener(TabFragmentHolder.this,rView,videoFile));
						break;
					// Index 31 shows no bitmap; it only switches between the camera icon and the
					// preview button plus delete icon, depending on whether any image data came
					// back.
					case 31:

						ImageView iv_marker_comp = rView.findViewById(R.id.tagname_imageRotator_camera);
						Button btnPreview_comp = rView.findViewById(R.id.button_imagePreview);
						ImageView ipreview_marker_comp = rView.findViewById(R.id.imagecontrol_delete_imageRotator);

						ArrayList<ImageData> lstImgData_comp = b.getParcelableArrayList("imagedatalist");

						// Stored so the preview button below can relaunch marking under the same
						// field id.
						pendingRequestCode = requestCode;

						if (lstImgData_comp != null && lstImgData_comp.size() > 0) {
							iv_marker_comp.setVisibility(View.GONE);
							btnPreview_comp.setVisibility(View.VISIBLE);
							ipreview_marker_comp.setVisibility(View.VISIBLE);
						} else {
							iv_marker_comp.setVisibility(View.VISIBLE);
							btnPreview_comp.setVisibility(View.GONE);
							ipreview_marker_comp.setVisibility(View.GONE);
						}

						// A result from PreviewAndMark started here comes back to this method
						// under the stored code and runs this branch again.
						btnPreview_comp.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent showPreviewIntent = new Intent(
										TabFragmentHolder.this,
										PreviewAndMark.class);
								showPreviewIntent.putExtra("FromPreview", true);
								showPreviewIntent.putParcelableArrayListExtra("imagedatalist", lstImgData_comp);
								startActivityForResult(showPreviewIntent, pendingRequestCode);
							}
						});

						ipreview_marker_comp.setOnClickListener(new ResponseFieldListener(TabFragmentHolder.this, rView));
						break;
					// Index 32 picks its preview path in the same order as index 28: marked, then
					// temporary marked, then original.
					case 32:
						final Bundle placeExtras = data.getExtras();

						ArrayList<ImageData> imgDataList = placeExtras.getParcelableArrayList("imagedatalist");

						ImageView iv_marker_map = rView.findViewById(R.id.tagname_map_imgview);
						ImageView ipreview_marker_map = rView.findViewById(R.id.mapcontrol_preview_imgview);
						ImageView idelete_marker_map = rView.findViewById(R.id.mapcontrol_delete_imgview);

						if (imgDataList != null && imgDataList.size() > 0) {
							String imgPath = imgDataList.get(0).getMarkedImagePath();
							if (imgPath.equals("")) {
								imgPath = imgDataList.get(0).getTempMarkedImagePath();
							}
							if (imgPath.equals("")) {
								imgPath = imgDataList.get(0).getImagePath();
							}

							boolean fromCamera_map = placeExtras.getBoolean("FromCameraPreview", false);
							Bitmap img_map = loadPreviewBitmap(imgPath, fromCamera_map);

							ipreview_marker_map.setImageBitmap(img_map);
							File imgFile = new File(imgPath);

							iv_marker_map.setVisibility(View.GONE);
							ipreview_marker_map.setVisibility(View.VISIBLE);
							idelete_marker_map.setVisibility(View.VISIBLE);
							// Reopens PreviewAndMark with the same list and request code, so its
							// result re-enters this branch and refreshes the preview; launch
							// failures are logged.
							ipreview_marker_map.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									try{
										Intent showPreviewIntent = new Intent(TabFragmentHolder.this, PreviewAndMark.class);
										showPreviewIntent.putParcelableArrayListExtra("imagedatalist", imgDataList);
										startActivityForResult(showPreviewIntent, requestCode);
									} catch(Exception e){
										errorMessage = ExceptionFormatter.format(e);
										EvidensFramework.logger.logEvent(errorMessage, "TabFragmentHolder : onClick", null,"Error");
									}
								}
							});

							// The delete listener gets only the first image entry.
							idelete_marker_map.setOnClickListener(new ResponseFieldListener(TabFragmentHolder.this, rView, imgDataList.get(0)));
						} else {
							iv_marker_map.setVisibility(View.VISIBLE);
							ipreview_marker_map.setVisibility(View.GONE);
							idelete_marker_map.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
            Logger.logException(e);
		}
	}

	/**
	 * SERIALIZE MEDIA DATA AFTER MARKING
	 */
	private String serializeMediaItems(ArrayList<ImageData> lstImgMarkData) {

		String stream = "";
		for (ImageData _imgData : lstImgMarkData) {
			stream += _imgData.getFieldId() + "@@"
					+ _imgData.getProposerId() + "@@"
					+ _imgData.getImagePath() + "@@"
					+ _imgData.getTempMarkedImagePath() + "@@"
					+ _imgData.getMarkedImagePath() + "@@"
					+ _imgData.getRemarks() + "##";
		}
		return stream;
	}

	// Picks the decoder by substring match, so ".mp4" or ".3gp" anywhere in the path takes the
	// video branch before any ".jpg" check. Paths with neither return null, and the caller then
	// sets a null bitmap.
	private Bitmap loadPreviewBitmap(String imagePath, boolean fromCamera) {

		Bitmap preBitmap = null;
		//VIDEO CHECK
		if(imagePath.contains(".3gp") || imagePath.contains(".mp4")) {
			// The video thumbnail is read from the file at imagePath; fromCamera plays no part in
			// either branch.
			preBitmap = ThumbnailUtils.createVideoThumbnail(imagePath,
					Video.Thumbnails.MICRO_KIND);   //MICRO_KIND - Defines to contain 96 x 96 pixels.
		}
		//IMAGE CHECK
		else if(imagePath.contains(".jpg")) {
			try {
				BitmapFactory.Options Bitmapoptions = new BitmapFactory.Options();
				// Decodes at 1/16 of each dimension, so a 4000 x 3000 photo becomes about 250 x
				// 187 pixels.
				Bitmapoptions.inSampleSize = 16;//Only a power of 2 is used
				preBitmap = BitmapFactory.decodeFile(imagePath, Bitmapoptions);

			} catch (Exception exception) {
                // A decode failure is logged and null is returned.
                Logger.logException(exception);
			}
		}
		return preBitmap;
	}

	// Returns true when none of the given fields' views is visible inside the tab container; views
	// that can't be found count as hidden, and an empty list gives true. The loop stops at the
	// first visible view. An exception is logged and the value found so far is returned, which is
	// still true because a visible view ends the loop.
	private Boolean areTagsHidden(List<Integer> listTags, View view){
		Boolean allTagsInVisible = true;
		try {

			DatabaseQueries dbQueries = new DatabaseQueries(TabFragmentHolder.this);
			LinearLayout container = view
					.findViewById(R.id.tabcontainer);

			for (int j = 0; j < listTags.size(); j++) {

				List<FieldDefinition> resFieldList = dbQueries.getFieldsById(listTags.get(j));
				FieldDefinition resFieldDef = null;
				String controlType = null;
				if(resFieldList != null && resFieldList.size()>0){
					resFieldDef = resFieldList.get(0);
				}
				controlType = ControlTypeRegistry.getControlPrefix(resFieldDef.getFieldType());
				View childView = container.findViewWithTag(controlType+listTags.get(j));
				if (childView != null) {
					if (childView.getVisibility() == View.VISIBLE) {
						allTagsInVisible = false;
						break;
					}
				}
			}
		} catch (Exception e) {
            Logger.logException(e);
		}
		return allTagsInVisible;
	}

	// A visible subsection view ends the check at once with false; only when every subsection is
	// hidden or absent does the result depend on the page section's own fields.
	private Boolean areSectionsHidden(List<SectionRecord> listSection, List<Integer> listResFields, View view){
		LinearLayout container = view
				.findViewById(R.id.tabcontainer);

		Boolean iSAllTagInSectionsInvisible = true;

		for(int i = 0;i < listSection.size();i++){
			View childSecView = container.findViewWithTag("Section_" + listSection.get(i).getId());
			if(childSecView != null){
				if(childSecView.getVisibility() == View.VISIBLE){
					iSAllTagInSectionsInvisible= false;
					return iSAllTagInSectionsInvisible;
				}
			}
		}

		iSAllTagInSectionsInvisible = areTagsHidden(listResFields, view);

		return iSAllTagInSectionsInvisible;
	}

	// Recomputes, for the page at the given position, which subsections are shown and whether the
	// all-hidden message appears. Subsection visibility is updated before areSectionsHidden runs,
	// so that check sees the new states. Failures in the database or view lookups are caught and
	// logged, leaving the page as it was.
	private void updateSectionVisibility(int positionOfCurrentPager){

		FormPagerAdapter adapter = (FormPagerAdapter) pager
				.getAdapter();
		List<SectionRecord> listSection = new ArrayList<>();
			/* hide every section whose tags are all invisible, show the others again */
		List<Integer> listSecResFields = new ArrayList<>();
			TabFragment frag = adapter.getPage(positionOfCurrentPager);
			View tab = frag.getView();
			LinearLayout container = tab
					.findViewById(R.id.tabcontainer);
		TextView fieldHiddenMsg = tab
				.findViewById(R.id.fieldshide);

			try {
				DatabaseQueries dbQueries = new DatabaseQueries(TabFragmentHolder.this);
				// Subsections mapped to the section this page represents.
				listSection = dbQueries.getSubSectionData(DbSchema.secSubSecMapTable, frag.section.getId());

			// Field ids attached directly to the page's section, used only for the final
			// all-hidden check.
			List<EntryRef> listHdrFields = dbQueries.getImagesOfSection(frag.section.getId());
			if(listHdrFields != null && listHdrFields.size()>0){
				for (EntryRef resField : listHdrFields) {
					listSecResFields.add(resField.getFieldId());
				}
			}

				for (int k = 0; k < listSection.size(); k++) {
					List<Integer> listResFields = new ArrayList<>();
					List<EntryRef> listSecRef = dbQueries.getImagesOfSection(listSection.get(k).getId());
					if(listSecRef != null && listSecRef.size()>0){
						for (EntryRef resField : listSecRef) {
							listResFields.add(resField.getFieldId());
						}
					}

					// A subsection whose fields are all hidden is collapsed with GONE, so it takes
					// no space.
					if (areTagsHidden(listResFields, tab)) {
						View rView = container.findViewWithTag("Section_" + listSection.get(k).getId());
						if (rView != null) {
							rView.setVisibility(View.GONE);
						}
					}else{
						try {
							View view = tab.findViewWithTag("Section_" + listSection.get(k).getId());
							// Only a subsection collapsed earlier is made visible again; other
							// states are left alone.
							if (view.getVisibility() == View.GONE) {
								tab.findViewWithTag("Section_" + listSection.get(k).getId()).setVisibility(View.VISIBLE);
							}
						} catch (Exception e){
                            Logger.logException(e);
						}

					}
				}
			// The message appears only when every subsection and every direct field of the page is
			// hidden or absent.
			if(areSectionsHidden(listSection, listSecResFields, tab)){
				fieldHiddenMsg.setVisibility(View.VISIBLE);
			}else{
				fieldHiddenMsg.setVisibility(View.GONE);
			}

			SharedPreferences spStatus = getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE);
			String completeStatus = spStatus.getString(getString(R.string.caseStatus), "1");
			completeStatus.equalsIgnoreCase("Completed");
			completeStatus.equalsIgnoreCase("Submitted");
			} catch (Exception e) {
                Logger.logException(e);
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_section_toolbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		// Acts only on the action bar menu, and only when its class is named MenuBuilder.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					// Reflection calls the non-public setOptionalIconsVisible so menu icons are
					// drawn.
					Method m = menu
							.getClass()
							.getDeclaredMethod("setOptionalIconsVisible",
									Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (NoSuchMethodException e) {
					// A missing method is logged and the menu opens without icons; any other
					// reflection failure is rethrown as a RuntimeException.
					errorMessage = ExceptionFormatter.format(e);
					EvidensFramework.logger.logEvent(errorMessage, "TabFragmentHolder : onMenuOpened", null,"Error");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP removes activities above NavigationDrawer if it is already in the stack,
			// and this screen finishes afterwards.
			Intent i = new Intent(this, NavigationDrawer.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("navDrawerStatus", navDrawerStatus);
			startActivity(i);
			finish();
			break;
		case R.id.action_section_settings:
			Intent settings = new Intent(this, SettingsActivity.class);
			startActivity(settings);
			break;
		case R.id.action_more_info:
			CaseInfoDialogFragment frag = new CaseInfoDialogFragment();
			frag.show(getSupportFragmentManager(), "case_header_fragment");
			break;
		default:
			break;
		}
		// Returns false for every item, including those it handles.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_chevronLeft:
			// The arrows are updated afterwards by onPageSelected, not here.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			break;
		case R.id.imageView_chevronRight:
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabfragment_holder);

		Toolbar myToolbar = findViewById(R.id.toolbar_main);
        // Header values are added only when the layout has this toolbar.
        if(myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            DatabaseQueries db = new DatabaseQueries(TabFragmentHolder.this);
            List<FieldDefinition> listHeaderFld = db.getHeaderFields();
            if (listHeaderFld != null && listHeaderFld.size() > 0) {
                LinearLayout llHeaderFieldContainer = findViewById(R.id.toolbarContainer);

                // At most the first three header fields are shown.
                for (int i = 0; i < 3 && i < listHeaderFld.size(); i++) {
                    FieldDefinition headerFied = listHeaderFld.get(i);
                    // Fetches this field's responses for the unique identifier stored in shared
                    // preferences; only the first response's value is shown.
                    List<CaseRecord> listCaseRec = db.getCaseResponsesWithLabels(headerFied.getFieldId(), getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE).
                            getString(getString(R.string.uniqueIdentifier), ""));

                    // A field with no response adds no row, so fewer than three rows may appear.
                    if (listCaseRec != null && listCaseRec.size() > 0) {
                        TextView txtHeader = new TextView(TabFragmentHolder.this);
                        LinearLayout linearLayoutRow = new LinearLayout(TabFragmentHolder.this);
                        linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);

                        txtHeader.setText(listCaseRec.get(0).getFieldValue());
                        txtHeader.setTextSize(18);
                        txtHeader.setPadding(0, 0, 5, 10);
                        txtHeader.setTextColor(Color.WHITE);

                        linearLayoutRow.addView(txtHeader);
                        llHeaderFieldContainer.addView(linearLayoutRow);
                    }
                }
            }
        }

		Intent intent = getIntent();
		try {
			// Missing extras throw a NullPointerException that is logged, leaving navDrawerStatus
			// at 0.
			navDrawerStatus = intent.getExtras().getInt("navDrawerStatus");
		} catch (NullPointerException e) {
			errorMessage = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "TabFragmentHolder : onCreate", null,"Error");
		}

		try {
			// Handled the same way, leaving intentFrom null.
			intentFrom = intent.getExtras().getString("intentFrom");
		} catch (NullPointerException e) {
			errorMessage = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "TabFragmentHolder : onCreate", null,"Error");
		}

		// Used in onActivityResult to inflate media preview rows.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try {
			DatabaseQueries db = new DatabaseQueries(TabFragmentHolder.this);
			// On failure caseId stays 0 and LoadFormsTask queries sections for 0.
			caseId = db.getSurveyId();
		} catch (Exception e) {
			errorMessage = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "TabFragmentHolder : onCreate", null,"Error");
		}
		try {
			uniqueId = (String) EvidensFramework.preferences.getValue(getString(R.string.uniqueIdentifier), 3);
		} catch (Exception e) {
			errorMessage = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "TabFragmentHolder : onCreate", null,"Error");
		}
		// Assigned before the task starts, because LoadFormsTask and its onPostExecute use pager.
		pager = findViewById(R.id.pager);

		progressDialog= ProgressDialogFragment.newInstance(getResources().getString(R.string.loading_forms));
		// Dismissed by LoadFormsTask; with cancelling turned off it can't be closed by the user.
		progressDialog.show(getSupportFragmentManager(), "Progress");
		progressDialog.setCancelable(false);

		TabFragmentHolder.LoadFormsTask pager_task_status = new TabFragmentHolder.LoadFormsTask();
		pager_task_status.execute();

		Logger.logInfo("","");

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// Refreshes subsection visibility for the page just selected, then sets the
				// arrows: left hidden on the first page and right hidden on the last.
				updateSectionVisibility(arg0);

				if(pager.getCurrentItem() == 0){
					chevronLeft.setVisibility(View.INVISIBLE);
				}else{
					chevronLeft.setVisibility(View.VISIBLE);
				}
				if(pager.getCurrentItem() == pager.getAdapter().getCount()-1){
					chevronRight.setVisibility(View.INVISIBLE);
				}else{
					chevronRight.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Another instance may have set the static pager since; comparing it with this activity's
		// own view keeps a newer instance's pager and adapter from being cleared.
		if (pager != null && pager == findViewById(R.id.pager)) {
			pager = null;
			pagerAdapter = null;
		}
		super.onDestroy();
	}

}
