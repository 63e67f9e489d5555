/*
 * Builds a thumbnail grid of captured images and lets the user open an unmarked image for marking.
 * onCreate takes its file list from the "ImageRotatorPathList" extra, or lists the unmarked folder
 * when that extra is absent or empty. If the marked folder exists, each unmarked file is swapped
 * for the marked file whose name matches once the prefixes are stripped. It then decodes a
 * thumbnail and path per file into parallel arrays of length imageCount. ThumbnailAdapter reads
 * those arrays. Back press is blocked with a toast, so the screen is left through marking or
 * another control.
 */
package com.dorridex.generali.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.MarkingActivity;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class PreviewRotaterImage extends Activity {
	private Bitmap[] thumbnails;
	private boolean[] markedStates;
	private int imageCount;
	/**
	 * Target thumbnail height in pixels; the width follows the image's aspect ratio.
	 */
	final int thumbnailSize=256;
	private String[] filePaths;
	private ThumbnailAdapter gridAdapter;
	private List<File> imageFiles;
	private String uniqueId;
	Boolean enabled=false;
	String message="";
	String label="";
	/**
	 * Static and reset to a new empty list on every onCreate, so it is shared by all instances of
	 * this screen.
	 */
	public static List<String> imagePaths; 
	byte[] compressedBytes=null;
	List<String> selectedPaths=new ArrayList<String>();
	String lastError;
	Bitmap currentBitmap=null;
	File[] imageFileArray=null;
	ArrayList<String> pathList; 
	int fieldId;
	String pendingPath=null;
	String caption="";
	
	@Override
	public void onBackPressed() {
		
		ToastHelper.showToast(PreviewRotaterImage.this, "please press cancel to go back");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);

		try{
			
			 imagePaths=new ArrayList<String>();
			 imageFiles=new ArrayList<File>();
			
			// The second argument is passed to the preferences helper as is.
			uniqueId=(String) EvidensFramework.preferences.getValue(this.getString(R.string.uniqueIdentifier),3);
			
			pathList=new ArrayList<String>();
			
			// The outer catches handle failures while logging the errors below
			try{

				try{
					
					pathList=getIntent().getStringArrayListExtra("ImageRotatorPathList");
					
				}catch(Exception e){

					lastError=ExceptionFormatter.format(e);
					EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage : onCreate",null,"Error");

				}
				
				try{
					
					fieldId=getIntent().getExtras().getInt("fieldId",0);
					
				}catch(Exception e){
					
					lastError=ExceptionFormatter.format(e);
					EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage : onCreate",null,"Error");
					
				}

			}catch(NullPointerException e){
				
				lastError=ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage : onCreate",null,"Error");
			}catch(Exception e){

				lastError=ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage : onCreate",null,"Error");
			}

			// Both folder paths are built from the same app folder and user id; the click handler
			// rebuilds the unmarked path to decide whether a tapped image can be marked.
			String pathUnmarked=getString(R.string.appfolder)+uniqueId+getString(R.string.unmarkedfolder);
			String pathMarked=getString(R.string.appfolder)+uniqueId+getString(R.string.markedfolder);
 
			
			try {
				File imagesUnmarked=EvidensFramework.folderManager.createFolder(pathUnmarked,"");
				File imagesMarked=EvidensFramework.folderManager.createFolder(pathMarked,"");
				
				// If the unmarked folder is not a directory, imageFiles keeps the empty list from
				// the start of onCreate, and the grid shows nothing.
				if(imagesUnmarked.isDirectory()){
					
					boolean foundMarked=false;
					List<File> combinedImages=new ArrayList<File>();
					
					// When a marked folder exists, this branch merges marked files into the list
					// and sets foundMarked, so the plain-listing branch below is skipped.
					if(EvidensFramework.folderManager.isDirectory(imagesMarked.getAbsolutePath())){
						
						// A path list passed by the caller takes priority over listing the
						// unmarked folder.
						if(pathList!=null && pathList.size()>0){
							
							imageFileArray=new File[pathList.size()];
							
							for(int j=0;j<pathList.size();j++){
								
								File currentImage=new File(pathList.get(j));
								imageFileArray[j]=new File(currentImage.getAbsolutePath());
							}
							
						}else{
							
							try {
								imageFileArray=EvidensFramework.folderManager.listFiles(imagesUnmarked.getAbsolutePath(), null);
							} catch (Exception e) {
								
								lastError=ExceptionFormatter.format(e);
								EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage onCreate: listing files",null,"Error");
							}
						}
						
						File[] imageFilesMarked = null;
						
						try {
							imageFilesMarked=EvidensFramework.folderManager.listFiles(imagesMarked.getAbsolutePath(), null);
						}catch (Exception e) {
							
							lastError=ExceptionFormatter.format(e);
							EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage onCreate: listing marked files",null,"Error");
						}
						
						// If a listing above failed and left its array null, this loop throws. The
						// outer catch then logs it and the grid is never attached.
						for(File imageFile:imageFileArray){
							
							boolean found=false;
							
							String unmarkedImageName=imageFile.getName();
							
							if(!unmarkedImageName.equals(".nomedia")){
							
								// Matching works on names with the prefixes removed:
								// "unmarkedImage_42.jpg" becomes "42.jpg" and matches
								// "markedImage_42.jpg".
								String unmarkedImageRefName=unmarkedImageName.replace("unmarkedImage_","");
								
								for(File fileMarked:imageFilesMarked){
									
									String markedImageName=fileMarked.getName().replace("markedImage_","");
									
									// The first marked file with the same stripped name replaces
									// the unmarked one, and break stops the search.
									if(unmarkedImageRefName.contentEquals(markedImageName)){
										
										found=true;
										combinedImages.add(fileMarked);
										break;
									}
									else{
										
										found=false;
									}
								}
								
								// An unmarked file with no marked counterpart is kept as it is.
								if(!found){
									
									combinedImages.add(imageFile);
								}
							}
						}

						foundMarked=true;
					}

					// Without a marked folder, every listed or passed file except ".nomedia" goes
					// into the grid unchanged.
					if(!foundMarked){
						
						if(pathList!=null && pathList.size()>0){
							
							imageFileArray=new File[pathList.size()];
							
							for(int j=0;j<pathList.size();j++){
								
								File currentImage=new File(pathList.get(j));
								imageFileArray[j]=new File(currentImage.getAbsolutePath());
							}
							
						}else{
							
							try {
								imageFileArray=EvidensFramework.folderManager.listFiles(imagesUnmarked.getAbsolutePath(), null);
							} catch (Exception e) {
								
								lastError=ExceptionFormatter.format(e);
								EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage onCreate: listing files",null,"Error");
							}
						}
						
						for(File imageFile:imageFileArray){
							
							if(!imageFile.getName().equals(".nomedia")){
																
								combinedImages.add(imageFile);
							}
						}
					}
					
					imageFiles=combinedImages;

				}

				// All three arrays share this length. ThumbnailAdapter reports it as its count and
				// indexes thumbnails and filePaths by grid position.
				imageCount=imageFiles.size();
				thumbnails=new Bitmap[imageCount];
				filePaths=new String[imageCount];
				markedStates=new boolean[imageCount];
				
				try{

					for(int j=0;j<imageCount;j++){
						
					String currentFilePath=imageFiles.get(j).getPath();
						
						if(!imageFiles.get(j).getName().equals(".nomedia")){
											
							FileInputStream imageStream = new FileInputStream(imageFiles.get(j));
							try {
								currentBitmap = BitmapFactory.decodeStream(imageStream);
							} finally {
								imageStream.close();
							}
							
							// Example: a 4000 by 3000 image gives ratio 1.333, so the scaled copy
							// is 341 by 256.
							Float width = new Float(currentBitmap.getWidth());
							Float height = new Float(currentBitmap.getHeight());
							Float ratio = width / height;
							
							// The full image is decoded, scaled to thumbnail height and
							// JPEG-encoded at quality 100 into compressedBytes. The thumbnail
							// shown is decoded again below.
							currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) (ratio * thumbnailSize), thumbnailSize, false);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							compressedBytes=baos.toByteArray();
					
							
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
					
							int sampleSize = 1;
							int dstWidth=(int) (ratio * thumbnailSize);
							int dstHeight=thumbnailSize;
							
							// For 4000 by 3000 the sample size is min(4000/341, 3000/256) =
							// min(11.73, 11.72), truncated to 11. The decoder rounds this down to
							// a power of two, 8.
							if (width > 0 || height > 0) {
								sampleSize = (int) Math.min(width / dstWidth, height / dstHeight);
							}
							
							options.inJustDecodeBounds = false;
							options.inSampleSize = sampleSize;
							options.inPurgeable = true;
							// This subsampled decode is what the grid displays, and it keeps
							// memory well below the full-size bitmap.
							Bitmap temp=BitmapFactory.decodeFile(imageFiles.get(j).getPath(), options);
						
							thumbnails[j]= temp;
							filePaths[j]=currentFilePath+"";
						}
					}

				}catch(Exception e){

					lastError=ExceptionFormatter.format(e);
					EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage : onCreate",null,"Error");
				}

				GridView thumailsGrid=(GridView) findViewById(R.id.PhoneImageGrid);
				gridAdapter=new ThumbnailAdapter();
				thumailsGrid.setAdapter(gridAdapter);
				
			} catch (Exception e) {
				
				lastError=ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage : onCreate",null,"Error");
			}
		}catch(Exception e){
			
			lastError=ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(lastError, "PreviewRotaterImage : onCreate",null,"Error");
		}
	}

	/**
	 * Adapter over the arrays filled in onCreate; positions index thumbnails and filePaths
	 * directly.
	 */
	public class ThumbnailAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public ThumbnailAdapter() {
			inflater = (LayoutInflater) PreviewRotaterImage.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return imageCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			ThumbnailHolder viewHolder;
			View viewList=convertView;

			if(convertView==null){

				viewHolder=new ThumbnailHolder();
				viewList=inflater.inflate(R.layout.template_imagerotator_grid_gallery, null);
				viewHolder.thumbView= (ImageView)viewList.findViewById(R.id.thumbImage);
				viewList.setTag(viewHolder);
			}else{
				
				viewHolder=(ThumbnailHolder)convertView.getTag();
			}

			// The position is stored as the view id so the click listener can get the array index
			// back through v.getId().
			viewHolder.thumbView.setId(position);

			viewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final int currentImageID=v.getId();
					// Only files inside the unmarked folder open the marking screen; tapping a
					// marked image or an empty cell does nothing.
					if(filePaths[currentImageID]!=null && filePaths[currentImageID].contains(getString(R.string.appfolder)+uniqueId+getString(R.string.unmarkedfolder)))
					{
						Intent markImages = new Intent(PreviewRotaterImage.this,MarkingActivity.class);
						markImages.putExtra("unmarkedImagePath",filePaths[currentImageID]);
						markImages.putExtra("uID", uniqueId);
						markImages.putExtra("fieldID", fieldId);
						startActivity(markImages);
						// This screen closes after launching the marking screen.
						PreviewRotaterImage.this.finish();
					}
				}
			});

			viewHolder.thumbView.setImageBitmap(thumbnails[position]);
			viewHolder.position=position;
			return viewList;
		}
	}

	/**
	 * Cached per-cell view lookup, kept on each recycled grid cell through its tag.
	 */
	class ThumbnailHolder{
		ImageView thumbView;
		int position;
	}
}
