/*
 * Shows the images stored for one field in a three-column grid, then reports back to the caller
 * whether that grid was empty. onCreate reads the field id from the launching intent and the
 * unique identifier from shared preferences. It loads the matching media from the database and
 * hands the list to an ImageAdapter. On back press the result "changepreview" is set from the
 * adapter's item count.
 */
package com.dorridex.generali.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.model.ImageData;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviewImages_new extends Activity{
	private RecyclerView previewGrid;
	private String uniqueIdentifier;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView.Adapter adapter;
	List<ImageData> images;
	int fieldId=0;
	String errorMessage="";
	DatabaseQueries dbHelper=null;

	@Override
	public void onBackPressed() {
		// The launching intent is reused as the result intent, so the caller gets back its own
		// extras plus "changepreview".
		Intent returnIntent = getIntent();
		String changepreview="false";
		// The flag is the string "true" only when the grid shows no images, for example when no
		// field id was passed and the list stayed empty.
		if(previewGrid.getAdapter().getItemCount()==0) changepreview="true";else changepreview="false";
		returnIntent.putExtra("changepreview",changepreview);
		setResult(RESULT_OK, returnIntent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_new);

		images=new ArrayList<ImageData>();
		dbHelper=new DatabaseQueries(PreviewImages_new.this);

		try{
			// If the extras are missing, this line throws and the catch logs it. The preference
			// read below is then skipped, so uniqueIdentifier stays null and fieldId stays 0.
			fieldId=getIntent().getExtras().getInt("fieldID");
			uniqueIdentifier=getSharedPreferences(getString(R.string.sharedpreference), MODE_PRIVATE).getString(getString(R.string.uniqueIdentifier),"1");
		}catch (Exception e){
			errorMessage= ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "PreviewImages : onCreate",null,"Error");
		}

		// A fieldId of 0 means no usable id arrived, so the database is not queried and the grid
		// shows the empty list created above.
		if(fieldId!=0){
			images=dbHelper.getMediaAssociatedToFieldId(fieldId,uniqueIdentifier);
		}

		previewGrid=(RecyclerView)findViewById(R.id.PhoneImageGrid_new);
		previewGrid.setHasFixedSize(true);
		layoutManager=(RecyclerView.LayoutManager)new GridLayoutManager(PreviewImages_new.this,3);
		previewGrid.setLayoutManager(layoutManager);

		adapter=new ImageAdapter(PreviewImages_new.this,uniqueIdentifier,images,"");
		previewGrid.setAdapter(adapter);
	}
}
