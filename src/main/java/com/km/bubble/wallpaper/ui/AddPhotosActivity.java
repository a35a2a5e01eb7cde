/*
 * Lets the user build a set of bubble images. A grid shows thumbnails from the _thumb folder on
 * external storage, behind an add tile. Picking a gallery photo sends it through CropImage and
 * back through onActivityResult. The cropped result, read from temp_img.jpg, goes to
 * AsyncTaskRunner, which saves an unframed thumbnail and a bubble-framed copy under the same name
 * and adds the framed path to array. A long-press starts delete mode, later taps mark more items,
 * and the delete button removes each marked thumbnail along with its matching bubble. The array
 * list is persisted through PreferencesManager, and the screen background is changed through
 * BackgroundDialogFragment.
 */
package com.km.bubble.wallpaper.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.bubble.wallpaper.ApplicationController;
import com.km.bubble.wallpaper.Constant;
import com.km.bubble.wallpaper.PreferencesManager;
import com.km.bubble.wallpaper.R;
import com.km.bubble.wallpaper.ThumbnailLoader;
import com.km.bubble.wallpaper.crop.CropImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class AddPhotosActivity extends BaseActivity implements View.OnClickListener,BackgroundDialogFragment.BackgroundChooserDialogListener{

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. Camera results crop
	 * under CROP_REQUEST and gallery results under CROP_REQUEST_GALLERY_IMG, but both crop codes
	 * are handled the same way. REQUEST_THUBNAIL yields no bitmap.
	 */
	public static final int REQUEST_SCAN_FROM_CAMERA = 1, REQUEST_SELECT_SINGLE_IMAGE = 2, CROP_REQUEST = 3,REQUEST_THUBNAIL=5;
	private static final int CROP_REQUEST_GALLERY_IMG = 4;
	/**
	 * Intent extra keys for the crop screen; startCropImageActivity sets the aspect and scale
	 * keys.
	 */
	private static final String EXTRA_SCALE = "scale";
	private static final String EXTRA_ASPECT_X = "aspectX";
	private static final String EXTRA_ASPECT_Y = "aspectY";
	private static final String EXTRA_OUTPUT_X = "outputX";
	private static final String EXTRA_OUTPUT_Y = "outputY";
	private static final String EXTRA_BITMAP_DATA = "data";
	private static final String EXTRA_SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
	private static final String EXTRA_NO_FACE_DETECTION = "noFaceDetection";
	private GridView gridView;
	private ImageView mImgBackground;
	private ImageButton mDelete;
	private ArrayList<String> array;
	private ImageAdapter imageAdapter;
	private DisplayImageOptions options;
	private String resulPath;
	/**
	 * isDeleteMode is set by a long-press and cleared by tapping the add tile. While it is set,
	 * plain taps also mark items for deletion.
	 */
	private boolean isDeleteMode, changed;
	/**
	 * Grid data. Index 0 is always the "addButton" sentinel and the rest are absolute thumbnail
	 * paths, rebuilt by fillGallery. Adapter positions index straight into this list.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	
	public class ViewHolder {
		public ImageView icon;
		public RelativeLayout mLayoutIcon;		
		
		/**
		 * The grid recycles rows, so the selection highlight and the previous image must be
		 * cleared before a row is rebound. Otherwise a reused row would show another item's state.
		 */
		public void resetViews(){
			mLayoutIcon.setBackgroundResource(0);
			icon.setBackgroundResource(0);
			icon.setImageDrawable(null);
			
		}			
	}
	
	/**
	 * Grid adapter over imageUrls. Selection lives in a SparseBooleanArray keyed by position, and
	 * entries are only ever set to true. The selection is therefore reset only when fillGallery
	 * builds a fresh adapter.
	 */
	public class ImageAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		SparseBooleanArray mSparseBooleanArray;        

		public ImageAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();
		}

		/**
		 * Walks every position and returns the paths whose flag is set; positions never marked
		 * read as false.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> mTempArry = new ArrayList<String>();
			for (int i = 0; i < imageUrls.size(); i++) {    
				if (mSparseBooleanArray.get(i)) {
					mTempArry.add(imageUrls.get(i));    
				}
			}        
			return mTempArry;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		/**
		 * Returns null; callers read imageUrls by position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_gallery_item, null);
				mHolder = new ViewHolder();
				mHolder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				mHolder.mLayoutIcon=(RelativeLayout)convertView.findViewById(R.id.layouticon);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.resetViews();
			mHolder.icon.setTag(imageUrls.get(position));
			// The sentinel entry draws the add-photo selector instead of loading a file.
			if (imageUrls.get(position).equalsIgnoreCase("addButton")) {
				mHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mHolder.icon.setImageResource(R.drawable.selector_addphoto);
			} else {
				if (mSparseBooleanArray.get(position)) {
					mHolder.mLayoutIcon.setBackgroundResource(R.drawable.selector);                
				}
				final ViewHolder holder = mHolder;
				imageLoader.displayImage("file://" + imageUrls.get(position), mHolder.icon, options,new SimpleImageLoadingListener() {				
							@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									Animation anim = AnimationUtils.loadAnimation(AddPhotosActivity.this, R.anim.fade_in);
									holder.icon.setAnimation(anim);
									anim.start();
								}
						});
			}

			return convertView;
		}

		/**
		 * Marks a position for deletion. Callers must call notifyDataSetChanged afterwards for the
		 * highlight to appear.
		 */
		public void setSelectedItem(int position)	{
			mSparseBooleanArray.put(position, true);       
		}
	}
	

	public class Album {
		public String albumId;
		private String albumName;
		private String imageUrl;
		public Album() {}
		public void setAlbumName(String albumName) {
			this.albumName = albumName;
		}
		public String getAlbumName() {
			return this.albumName;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public String getImageUrl() {
			return this.imageUrl;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addphotos);
		if(AdMobManager.isReady(getApplication()))AdMobManager.show();
		mImgBackground = (ImageView) findViewById(R.id.imageViewActivityAddPhotosBackground);
		// Display options for grid thumbnails: ic_gallery serves as the placeholder and for empty
		// URIs, and images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_gallery)
		.showImageForEmptyUri(R.drawable.ic_gallery)
		.cacheInMemory()
		.cacheOnDisc()
		.build();		
		gridView=(GridView)findViewById(R.id.gridview);
		imageAdapter=new ImageAdapter(this);
		gridView.setAdapter(imageAdapter);
		// fillGallery installs its own adapter, replacing the one set just above.
		fillGallery("/dexati/bubbleWallpaper/_thumb");
		loader=new ThumbnailLoader(this);
		// array holds absolute paths of the full bubble images, not the thumbnails. It is saved on
		// Done and after each add and delete.
		array = PreferencesManager.loadArray(this);
		mDelete = (ImageButton) findViewById(R.id.imageButtonActivityAddPhotosDelete);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {					
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.e("adapter","onItemClick");	
				if(position==-1){
					return;
				}
				else if (imageUrls.get(position).equalsIgnoreCase("addButton")) {
					onClickGallaryBtn();
					isDeleteMode=false;
				}
				else if (isDeleteMode) {
					imageAdapter.setSelectedItem(position);
					imageAdapter.notifyDataSetChanged();
				} 			
			} 
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("adapter","setOnItemLongClickListener");
				isDeleteMode = true;
				imageAdapter.setSelectedItem(position);
				mDelete.setVisibility(View.VISIBLE);
				imageAdapter.notifyDataSetChanged();
				return true;
			}
		});
		mImgBackground.setImageResource(PreferencesManager.getBg(AddPhotosActivity.this));
		// Reports a screen view for this activity to the analytics tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("AddPhotosActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Opens a system chooser for an ACTION_PICK of any image. The result arrives as
	 * REQUEST_SELECT_SINGLE_IMAGE, with the picked content URI in the intent's data.
	 */
	public void onClickGallaryBtn() {
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(galleryIntent,"Select Picture"), REQUEST_SELECT_SINGLE_IMAGE);
	}

	private String galleryImageFilePath = null;
	private ThumbnailLoader loader=null;
	private ProgressDialog mDialog=null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			if (resultCode == RESULT_OK) {
				Uri currImageURI = null;
				if(intent!=null){
					currImageURI = intent.getData();
				}
				Bitmap bitmap=onActivityResult(requestCode, currImageURI,intent);
				if(bitmap!=null){
					new AsyncTaskRunner().execute(bitmap);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Moves each result one step on: camera and gallery results open the crop screen, and crop
	 * results load the cropped image for saving. Returns null except after a crop.
	 */
	public Bitmap onActivityResult(int requestCode, Uri currImageURI,
			Intent intent) {
		Bitmap bitmap=null;
		switch (requestCode) {
		case REQUEST_THUBNAIL:
			break;
		case REQUEST_SCAN_FROM_CAMERA:
			// The camera image is read from temp_img.jpg at the external storage root, the same
			// file the crop cases load.
			String filePath = Environment.getExternalStorageDirectory() + "";
			filePath += File.separator + "temp_img.jpg";
			File f = new File(filePath);
			try {
				currImageURI = Uri.fromFile(f);
				if (currImageURI != null) {
					startCropImageActivity(currImageURI.getPath(),
							CROP_REQUEST, 0,intent);
				}
			} catch (Exception ex) {
				startCropImageActivity(currImageURI.getPath(), CROP_REQUEST, 0,intent);
			}
			break;
		case REQUEST_SELECT_SINGLE_IMAGE:
			if (currImageURI != null) {
				Cursor cursor = null;
				try {
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column, because the crop screen is given a file path. If the lookup fails,
					// it is printed and no crop starts; the cursor is closed either way.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Get the cursor
					cursor = getContentResolver().query(currImageURI, filePathColumn, null, null, null);
					// Move to first row
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					galleryImageFilePath = cursor.getString(columnIndex);
					startCropImageActivity(galleryImageFilePath,CROP_REQUEST_GALLERY_IMG, 0,intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
			break;
		case CROP_REQUEST:
		case CROP_REQUEST_GALLERY_IMG:
			// Both crop codes read the result from temp_img.jpg and load it through
			// ThumbnailLoader.
			String fPath = Environment.getExternalStorageDirectory() + "";
			fPath += File.separator + "temp_img.jpg";
			resulPath=fPath;
			if (resulPath != null) {
				 bitmap = loader.getBitmap(fPath, true);
			} 
			break;
		default:
			break;
		}
		return bitmap;
	}

	/**
	 * Builds the CropImage intent. Extras from the incoming result intent are copied first, so the
	 * 1:1 aspect, circleCrop and scale extras put afterwards override any of the same keys. With a
	 * null path, the res value is sent instead of image-path.
	 */
	public void startCropImageActivity(String path, int code, int res,Intent intent) {
		Intent myintent = new Intent();
		if (intent != null && intent.getExtras() != null)
			myintent.putExtras(intent.getExtras());

		myintent.putExtra(EXTRA_ASPECT_X, 1);
		myintent.putExtra(EXTRA_ASPECT_Y, 1);
		myintent.putExtra("circleCrop", "true");
		myintent.setClass(AddPhotosActivity.this, CropImage.class);
		if (path != null)
			myintent.putExtra("image-path", path);
		else
			myintent.putExtra("res", res);

		myintent.putExtra(EXTRA_SCALE, true);
		startActivityForResult(myintent, code);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks the media scanner to scan the external storage root on each resume.
		refreshGallery();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void refreshGallery() {
		File file = Environment.getExternalStorageDirectory();
		Log.e("tag", "*******refresh gallery*******");
		Log.i("tag", "" + file.getAbsolutePath());
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * Rebuilds the grid list from the _thumb folder under external storage. The add sentinel comes
	 * first, then each file in listFiles order, which File does not guarantee to be sorted. A
	 * missing folder is created, and the grid then shows only the add tile. A new adapter is set
	 * each time, which also clears any delete selection.
	 */
	private void fillGallery(String albumName) {
		PreferencesManager.loadArray(this);
		if (imageUrls == null)
			imageUrls = new ArrayList<String>();
		else
			imageUrls.clear();
		imageUrls.add("addButton");
		File folder = new File(Environment.getExternalStorageDirectory()+ "//dexati/bubbleWallpaper/_thumb");
		if (folder.exists()) {
			File[] file = folder.listFiles();
			for (File img : file) {
					imageUrls.add(img.getAbsolutePath());
			}
		}else{
			folder.mkdir();
		}
		
		imageAdapter = new ImageAdapter(this);
		gridView.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();

	}
	
	@Override
	protected void onStop() {
		// Stops the shared image loader while the activity is not visible.
		imageLoader.stop();
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Done persists array and closes the screen.
		case R.id.buttonActivityAddPhotosDone:
			PreferencesManager.saveArray(this, array);
			finish();
			break;
		case R.id.imageButtonActivityAddPhotosDelete:
			// Each thumbnail and its bubble share one file name, so the bubble for each checked
			// thumbnail is found by that name in the parent bubbleWallpaper folder. A bubble path
			// leaves array only when its file exists. Refilling afterwards clears the selection.
			ArrayList<String> list = imageAdapter.getCheckedItems();
			for (String path : list) {
				File thumb = new File(path);
				File bubble = new File(Environment.getExternalStorageDirectory()+ "/dexati/bubbleWallpaper", thumb.getName());
				if (thumb.exists())
					thumb.delete();

				if (bubble.exists()) {
					array.remove(bubble.getAbsolutePath());
					bubble.delete();
				}
			}
			PreferencesManager.saveArray(this, array);
			fillGallery("/dexati/bubbleWallpaper/_thumb");
			mDelete.setVisibility(View.GONE);
			break;
		case R.id.imageButtonChangeBackground:
			showBackgroundDialogue();
			break;
		default:
			break;
		}
	}


	public void showBackgroundDialogue() {		
		DialogFragment dialogFragment = new BackgroundDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), "background");	
	}
	
	/**
	 * Random source used to pick a bubble frame in frameInBubble.
	 */
	private Random gen=new Random();
	
	/**
	 * Composites the user image under a randomly chosen bubble frame. The canvas takes the
	 * bubble's size, and the whole user bitmap is stretched into the inset rectangle. The bubble
	 * is then drawn over it at the origin, and the result passes through
	 * ThumbnailLoader.processBitmap.
	 */
	private Bitmap frameInBubble(Bitmap userBitmap){
		// The user image is drawn inset pixels in from each side of the bubble frame. For example, a
		// 200x200 bubble gives dest (12,12)-(188,188), a 176x176 area.
		int inset=12;
		// Decoded without density scaling, so the frame keeps its resource pixel size and the
		// canvas matches it.
		Bitmap bubble=getBitmap(Constant.bubbleArray[gen.nextInt(Constant.bubbleArray.length)],false);
		Bitmap canvasbitmap = Bitmap.createBitmap(bubble.getWidth(),bubble.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasbitmap);				
		Rect dest=new Rect(inset, inset, bubble.getWidth()-inset, bubble.getHeight()-inset);
		canvas.drawBitmap(userBitmap, null, dest, null);
		Paint paint=new Paint();
		canvas.drawBitmap(bubble, 0,0,paint);
		return loader.processBitmap(canvasbitmap, true);
	}
	
	 /**
	  * Decodes a drawable resource with dithering and an RGB_565 preferred config; the scaled flag
	  * sets inScaled. Returns null if decoding throws.
	  */
	 private Bitmap getBitmap(int resourceID,boolean scaled) {
	  Bitmap bmp = null;
	  try {
	   BitmapFactory.Options opts = new BitmapFactory.Options();
	   opts.inDither = true;
	   opts.inPreferredConfig = Bitmap.Config.RGB_565;
	   if(scaled)opts.inScaled = true;
	   else opts.inScaled = false;	   	  
	   bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);
	  } catch (Exception e) {
	  Log.v("ERROR",e.toString());
	  }
	  return bmp;
	 }
	
	/**
	 * Writes the bitmap as a PNG named filename into the bubble folder or its _thumb subfolder,
	 * creating the folder if needed. PNG is lossless, so the quality of 100 has no effect. An
	 * IOException is logged and nothing is added to array. Errors on close, including a null
	 * stream after a failed open, are swallowed.
	 */
	private void saveOutput(Bitmap croppedImage,boolean isBubble,String filename) {
		String filePath="";
		if(isBubble){
			filePath=Environment.getExternalStorageDirectory() + "/dexati/bubbleWallpaper";
		}else{
			filePath=Environment.getExternalStorageDirectory() + "/dexati/bubbleWallpaper/_thumb";
		}
		File dir = new File(filePath);
		if (!dir.exists()){
			dir.mkdirs();
		}
		filePath += File.separator + filename;
		Uri tempSaveUri = Uri.fromFile(new File(filePath));

		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(tempSaveUri);
				if (outputStream != null) {
					croppedImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					// Only bubble paths that were written go into array; thumbnails are found by listing _thumb.
					if(isBubble)array.add(filePath);
				}
			} catch (IOException ex) {
				Log.e("KM", "Cannot open file: " + tempSaveUri, ex);
			} finally {
				try {
					outputStream.close();
				} catch (Exception ex) {}
			}
		} 
	}
	
	/**
	 * Saves one cropped bitmap off the UI thread behind a non-cancelable, indeterminate progress
	 * dialog. It then persists array and refreshes the grid on the UI thread.
	 */
	private  class AsyncTaskRunner extends AsyncTask<Bitmap, String, String> {

		private String resp;
		
		@Override
		protected String doInBackground(Bitmap... params) {
			// The thumbnail and the bubble get this same millisecond-stamped name, with no
			// extension, which is what lets delete pair them.
			String filename="bubble_"+System.currentTimeMillis();
			Bitmap bitmap=params[0];
			if(bitmap!=null){
				// The unframed crop is saved as the thumbnail before frameInBubble() wraps it in a bubble.
				saveOutput(bitmap, false,filename);
				bitmap=frameInBubble(bitmap);
				saveOutput(bitmap, true,filename);
			}
			
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			// array, grown during doInBackground, is persisted once both files have been written.
			PreferencesManager.saveArray(AddPhotosActivity.this, array);
			if(mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			fillGallery("/dexati/bubbleWallpaper/_thumb");
			// Each completed add sets RESULT_OK for whatever started this activity.
			setResult(RESULT_OK);
		}


		@Override
		protected void onPreExecute() {
			mDialog = ProgressDialog.show(AddPhotosActivity.this, "Please wait",
	           		"Saving Bitmap", true,false);
			
		}

		@Override
		protected void onProgressUpdate(String... text) {
		}
	}
	
	@Override
	public void onDialogDoneClick(int background) {
		PreferencesManager.saveBg(this, background);
		mImgBackground.setImageResource(background);
	}
}
