/*
 * Full-screen viewer that loads one wallpaper image and lets the user zoom it, set it as the
 * device wallpaper or save it as a JPEG, with a banner ad below. onCreate reads the URL from the
 * intent (initData), binds views (initView), attaches the ad (initAD) and starts DownloadTask.
 * DownloadTask decodes a cached copy from app_local when one exists and otherwise fetches the
 * bytes through mIConnect, retrying and writing them to the cache. The clickable flag holds the
 * buttons back until a bitmap is ready. The static stopDownload flag, set by Back or a failed
 * task, halts retries and stream reading.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hd.factory.cool.car.wallpapers.DirectoryPicker;
import com.hd.factory.cool.car.wallpapers.MyDatas;
import com.hd.factory.cool.car.wallpapers.MySharedPreferences;
import com.hd.factory.cool.car.wallpapers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AcvImage extends AcvBase {
	
	/**
	 * Starts as the full intent URL and is then cut by initData to a bare image id; mPath keeps
	 * the full URL for the refresh check and the saved file name.
	 */
	String bigURL = null;
	String mPath = null;
	/**
	 * Zoom step from 0 to 8; the displayed width is screenWidth times (1 + 0.5 × zoomLevel).
	 */
	int zoomLevel = 0;
	String width,height,id;
	/**
	 * Height-to-width ratio of the decoded bitmap, so every zoom step keeps the image's
	 * proportions.
	 */
	float h2w = 0.0f;
	private AdView adView;
	FrameLayout adSpaceLayout;
	
	ImageView mImage,mWallpaper,mSave,mZoomIn,mZoomOut,mRefresh,mBack;
	ProgressBar mProgress,mProgressSmall;
	WebView mWebView;
	LinearLayout layout;
	Bitmap mBitmap = null;
	MyHandler mHandler = new MyHandler();
	boolean clickable = false;
	
	String type = null;
	String app_local = CACHE_DIR;
	static final int SHOW_PROGRESS_DIALOG = 51;
	static final int SHOW_ALERT_DIALOG = 52;
	static boolean isOk = false;
	static int retry = 0;
	static int progress = 0;
	/**
	 * Static, so a stop requested from one instance is seen by any running download and by
	 * MyHandler.
	 */
	static boolean stopDownload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The fullscreen flag and the no-title feature come before super.onCreate and
		// setContentView, because a window feature cannot be requested once content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_image);
		
		// initView must come before initAD, which adds the banner to layout, and the download
		// needs bigURL from initData.
		initData();
		initView();
		initAD();
		
		new DownloadTask().execute("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 if (adView != null) {
			 adView.resume();
		 }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}
	
	AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			// The ad container is shown only after an ad loads and is hidden on failure, so no
			// empty strip stays on screen.
			layout.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			layout.setVisibility(View.GONE);
		}
	};
	
	void initAD(){
		
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdListener(adListener);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		
	}
	

	void initData(){
		// Cache directory per package; each cached image is stored here as <id>_b.dat.
		app_local = CACHE_DIR + PACKAGE_NAME + "/";
		
		Intent intent = getIntent();
		if(intent != null){
			bigURL = intent.getStringExtra("bigURL");
			mPath = bigURL;
		}
		// Keeps only the last path segment and drops everything from the last "-.jpg": for
		// "a/b/xyz-.jpg" bigURL becomes "xyz". A URL without that marker keeps its extension.
		if(bigURL != null){
			int k = bigURL.lastIndexOf("/");
			if( k != -1){
				bigURL = bigURL.substring(k+1);
			}
			k = bigURL.lastIndexOf("-.jpg");
			if(k != -1){
				bigURL = bigURL.substring(0,k);
			}
		}
		
	}
	
	void initView(){
		
		layout = (LinearLayout)findViewById(R.id.mainLayout);
		adSpaceLayout = (FrameLayout)findViewById(R.id.ad_space_bar);
		if(MyDatas.isShowAD4Check){
			adSpaceLayout.setVisibility(View.VISIBLE);
		}else{
			adSpaceLayout.setVisibility(View.GONE);
		}
		
		mImage = (ImageView)findViewById(R.id.image);
		mProgressSmall = (ProgressBar)findViewById(R.id.image_progress_small);
		
		mWallpaper = (ImageView)findViewById(R.id.image_wallpaper);
		mWallpaper.setOnClickListener(mOnClickListener);
		
		mSave = (ImageView)findViewById(R.id.image_save);
		mSave.setOnClickListener(mOnClickListener);
		
		mZoomIn = (ImageView)findViewById(R.id.image_zoomin);
		mZoomIn.setOnClickListener(mOnClickListener);
		
		mZoomOut = (ImageView)findViewById(R.id.image_zoomout);
		mZoomOut.setOnClickListener(mOnClickListener);
		
		mRefresh = (ImageView)findViewById(R.id.image_refresh);
		mRefresh.setOnClickListener(mOnClickListener);
		
		mBack = (ImageView)findViewById(R.id.back);
		mBack.setOnClickListener(mOnClickListener);
		if(MyDatas.isShowAD4Check){
			mBack.setVisibility(View.VISIBLE);
		}else{
			mBack.setVisibility(View.GONE);
		}
		
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.image_wallpaper:
				// Wallpaper, zoom and save act only while clickable, which DownloadTask sets after
				// a successful decode; refresh needs only mPath.
				if(clickable && mBitmap != null){
					try {
						setWallpaper(mBitmap);
						Toast.makeText(AcvImage.this, "Set Wallpaper Done!", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.image_zoomin:
				if(clickable){
					zoomIn();
				}
				break;
			case R.id.image_zoomout:
				if(clickable){
					zoomOut();
				}
				break;
			case R.id.image_save:
				if(clickable){
					Intent intent = new Intent(AcvImage.this, DirectoryPicker.class);
					intent.putExtra("com.appbun.DirectoryPicker.filename", "aaa");
					// Request code 1 is matched in onActivityResult, where the chosen folder comes
					// back as M_DIR.
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.image_refresh:
				if(mPath != null){
					new DownloadTask().execute();
					// The button is hidden while the new download runs; a failed download shows it
					// again.
					mRefresh.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void zoomIn(){
		
		// The guard caps zoomLevel at 8, so the scale stays between 1.0 and 5.0. Going from level
		// 2 to 3 gives rate 2.5, and with screenWidth 720 and h2w 1.5 the view becomes 1800 ×
		// 2700.
		if (zoomLevel >= 8 || zoomLevel < 0) return;
		else ++zoomLevel;
		
		float mRate = (float) (1.0+ 0.5*zoomLevel);
		
		ViewGroup.LayoutParams params = mImage.getLayoutParams();
		params.width = (int) (screenWidth * mRate);
		params.height = (int) (screenWidth * h2w * mRate);
		mImage.setLayoutParams(params);
	}
	
	private void zoomOut(){
		
		// Stops at level 0, the 1.0 scale where the image is exactly as wide as the screen.
		if (zoomLevel > 8 || zoomLevel <= 0) return;
		else --zoomLevel;
		
		float mRate = (float) (1.0+ 0.5* zoomLevel);
		
		ViewGroup.LayoutParams params = mImage.getLayoutParams();
		params.width = (int) (screenWidth * mRate);
		params.height = (int) (screenWidth * h2w * mRate);
		mImage.setLayoutParams(params);
	}
	
	String syncRemoteData(String id){
		return null;
	}
	
	class SyncData extends AsyncTask<String,Bitmap,Boolean>{

		@Override
		protected void onPreExecute() {
			showDialog(SHOW_PROGRESS_DIALOG);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				dismissDialog(SHOW_PROGRESS_DIALOG);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(result){
				new DownloadTask().execute();
				clickable = true;
			}else{
				Toast.makeText(AcvImage.this, "Download failed,try again.", Toast.LENGTH_LONG).show();
				mRefresh.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			clickable = false;
			mPath = syncRemoteData(bigURL);
			if(mPath != null){
				return true;
			}else{
				return false;
			}
		}
		
	}
	
	class DownloadTask extends AsyncTask<String, Bitmap, Boolean>{

		@Override
		protected void onPreExecute() {
			mProgressSmall.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressSmall.setVisibility(View.GONE);
			if(result){
				mImage.setImageBitmap(mBitmap);
				// Each successful load resets to zoomLevel 2 (rate 2.0), so the image opens at
				// twice the screen width. A 1000 × 1500 bitmap gives h2w 1.5, and on a 720-wide
				// screen the view is 1440 × 2160.
				h2w = (float)mBitmap.getHeight()/mBitmap.getWidth();
				zoomLevel = 2;
				float mRate = (float) (1.0+ 0.5*zoomLevel);
				ViewGroup.LayoutParams params = mImage.getLayoutParams(); 
				params.width = (int) (screenWidth * mRate);
				params.height = (int) (screenWidth * h2w * mRate);
				mImage.setLayoutParams(params);
				clickable = true;
			}
			else{
				Toast.makeText(AcvImage.this, "Download failed,try again.", Toast.LENGTH_LONG).show();
				// Setting stopDownload also ends MyHandler's progress polling; the refresh button
				// lets the user try again.
				stopDownload = true;
				mRefresh.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			boolean ret = false;
			
			// Both flags are reset at the start of every attempt, so a retry after a failure or a
			// Back press is not cancelled at once.
			stopDownload = false;
			clickable = false;
			
			// The cached file is tried first; getImageLocal falls back to a download itself when
			// the cached copy is too small or does not decode.
			if(checkFileExist(bigURL)){
				getImageLocal(bigURL);
			}else{
				downloadImage(bigURL,0);
			}
			
			if(mBitmap != null){
				ret = true;
				//copy of the whole bitmap
				int initWidth = mBitmap.getWidth();
				int initHeight = mBitmap.getHeight();
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, initWidth, initHeight);
				
			}
			
			return ret;
		}
		
	}
	
	void getImageLocal(String id){
		int k = id.lastIndexOf("/");
		if( k != -1){
			id = id.substring(k+1);
		}
		// Same path rule as checkFileExist and downloadImage: app_local plus the last URL segment
		// plus "_b.dat".
		String fileName = app_local + id + "_b.dat";
		
		File file = new File(fileName);
		int size = (int)file.length();
		
		// A cached file of 400 bytes or fewer, or one that does not decode, is downloaded again.
		if(size > 400){
			mBitmap = BitmapFactory.decodeFile(fileName);
			if(mBitmap == null){
				downloadImage(id,0);
			}
		}else{
			downloadImage(id,0);
		}
	}
	
	boolean checkFileExist(String id){
		
		int k = id.lastIndexOf("/");
		if( k != -1){
			id = id.substring(k+1);
		}
		String fileName = app_local + id + "_b.dat";
		File file = new File(fileName);
		return file.exists();
	}
	
	private void downloadImage(String id, int times){
		
		try {
			// Resets the shared contentLength before each request.
			contentLength = 0;
			// The request is for <id>.jpg on the main server stored in MySharedPreferences.
			String imageURL = id + ".jpg";
			
			MySharedPreferences mPreferences = new MySharedPreferences(this);
			String mainServer = mPreferences.getMainServer();
			
			byte[] data = mIConnect(this, mainServer, imageURL,type);
			
			if(data != null){
				
				//save big image locally
				try {
					// A failed write is only logged; the bytes are still decoded below, so the
					// image can display even when caching fails.
					String fileName = app_local + id + "_b.dat";
					File file = new File(fileName);
					if(!file.exists()){
						file.createNewFile();
					}
					FileOutputStream fout = new FileOutputStream(file);
					try {
						fout.write(data);
					} finally {
						fout.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inTempStorage = new byte[16 * 1024];
				mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		// Each failed attempt recurses with times + 1. Because times runs from 0 to 3, there are
		// at most four attempts, and a stop request prevents any further one.
		if(mBitmap == null){
			
			if(times < 3 && !stopDownload){
				downloadImage(id,times+1);
			}

		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Set before finish so a running download stops retrying and its stream read loop
			// breaks out.
			stopDownload = true;
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1){
			if(resultCode == RESULT_OK)
			{
				// The folder string is joined directly to the name, so it has to end with a
				// separator. The file is named from the last segment of the original URL followed
				// by ".jpg".
				String dir = data.getStringExtra("M_DIR");
				try {
					if(mPath != null ){
						int k = mPath.lastIndexOf("/");
						if( k != -1){
							mPath = mPath.substring(k+1);
						}
						String fileName = dir + mPath + ".jpg";
						File imageFile = new File(fileName);
						FileOutputStream outFile = new FileOutputStream(imageFile);
						
						if(mBitmap != null){
							// Quality 100 re-encodes the in-memory bitmap; the media scan
							// afterwards lets gallery apps see the new file.
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
							new SingleMediaScanner(this, imageFile);
							
							Toast.makeText(AcvImage.this, "Save Picture Done", Toast.LENGTH_LONG).show();
						}
						
						outFile.close();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	 

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch(id){
		
		case SHOW_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Loading");
			progressDialog.setMessage("Please Wait");
			progressDialog.show();
			dialog = progressDialog;
			break;
		case SHOW_ALERT_DIALOG:
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage("Do you want to exit "+ getString(R.string.app_name) + "?")
			.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// YES ends the whole process, not just this activity.
					System.exit(0);
					
				}
			})
			.setNegativeButton("NO", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.create();
			dialog = alertDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	class MyHandler extends Handler{
		
		static final int SHOW_DOWNLOAD_PROGRESS = 1;

		@Override
		public void handleMessage(Message msg) {
			// Polls once a second: while progress is below 100 and no stop is requested, it posts
			// itself again after 1000 ms, and it pushes the current progress to mProgress each
			// time.
			switch(msg.what){
			case SHOW_DOWNLOAD_PROGRESS:
				if(progress < 100 && !stopDownload){
					showDownloadProgress();
				}
				mProgress.setProgress(progress);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
		public void showDownloadProgress(){
			sendEmptyMessageDelayed(SHOW_DOWNLOAD_PROGRESS, 1000);
		}
	}
	
	/**
	 * Connects when constructed, scans the one file once connected, and disconnects when that scan
	 * completes.
	 */
	class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private File mFile;

		public SingleMediaScanner(Context context, File f) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
		}

	}
	
	/**
	 * Reads the stream into an array of exactly contentLength bytes and updates the shared
	 * progress percent; for example, 512 of 2048 bytes gives 25. It returns the array only if the
	 * stream reached its end. A stop request, a non-positive length, a null stream or an exception
	 * returns null.
	 */
	byte[] is2dataImage(InputStream is, int contentLength){
		
		try {
			if(is != null){
				if(contentLength > 0 ){
					byte[] buffer = new byte[1024];
					byte[] result = new byte[contentLength];
					int total = 0;
					int k = 0;
					while((k=is.read(buffer)) != -1){
						if(stopDownload){
							break;
						}
						System.arraycopy(buffer, 0, result, total, k);
						total += k;
						
						float rate = (float)total/contentLength;
						progress = (int)(rate*100);
					}
					
					is.close();
					if(k == -1){
						return result;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Recycling frees the bitmap's pixel memory, and mBitmap is nulled afterwards so later
		// null checks skip it.
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	
	
}
