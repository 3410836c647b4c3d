/*
 * Base activity for the app's screens, holding native bridge methods, shared constants,
 * cache-folder handling, the options menu and the Chartboost ad setup. The static initializer
 * loads the native library before any native method can be called, and onCreate creates the cache
 * folder and starts the ad SDK. Each lifecycle callback is forwarded to Chartboost. Ads are
 * scheduled through a static-class Handler: static flags make only the first onStart in the
 * process queue the first interstitial and the first rewarded video, and later showings are
 * scheduled only from the delegate's load-failure and display callbacks. The options menu can
 * clear the cache folder on a background task or open AcvAppsList2.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.hd.factory.cool.car.wallpapers.AppUnit;
import com.hd.factory.cool.car.wallpapers.R;
import com.hd.factory.cool.car.wallpapers.Wall;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AcvBase extends Activity{
	static final String TAG = "*******************MTG************";
	
	/**
	 * Native methods implemented in the library loaded by the static block below; subclasses such
	 * as AcvAppsList2 call the app-list ones from background tasks.
	 */
	public native byte[] mIConnect(Context obj,String host, String url_path, String extr_path);
	public native byte[] mTConnect(Context obj,String host, String url_path, String extr_path);
	
	public native ArrayList<Wall> getPageData(Context obj,String server);
	public native boolean getTags(Context obj,String server);
	public native ArrayList<String> getAllPages(Context obj, String server,String category,String tag,String page);
	
	public native ArrayList<AppUnit> getAllApps(Context obj, String server);
	public native ArrayList<AppUnit> getAllPublicApps(Context obj, String server);
	
	static final String AD_ID = "YOUR_ADMOB_AD_UNIT_ID";
	/**
	 * Fixed external-storage path; PACKAGE_NAME is appended to form the folder used for cached
	 * files such as app icons.
	 */
	static 	final String CACHE_DIR = "/sdcard/cache/";
    public static 	final String PACKAGE_NAME = "com.hd.factory.cool.car.wallpapers";

	public static String CATEGORY_NAME = "All";
	public static final String DEFAULT_MAINSERVER = "qoopix";
	public static final String DEFAULT_APPSSERVER = "idomob";
	
	static final String TYPE_WALLPAPER = "wallpaper";
	
	static final int BASE_DIALOG_CLEARING = 1;
	
	static final int THUMB_WIDTH = 160;
	static final int THUMB_HEIGHT = 120;
	
	static final int CATEGORY_IMAGE_WIDTH = 640;
	static final int CATEGORY_IMAGE_HEIGHT = 120;
	
	static final int IMAGE_SIZE_MIU = 0;
	static final int OUTLET_WIDTH = 160;
	static final int OUTLET_HEIGHT = 140;
	
	static final int PAGENUM = 6;
	static final int LOAD_REMOTE_EVERY_PAGE = 18;
	static final int LOAD_EVERY_PAGE_CATEGORY = 6;
	
	/**
	 * Retry and re-show delays in milliseconds, passed to MyHandler: 30 s after a failed
	 * interstitial load, 300 s after one is displayed.
	 */
	public static final int FULL_AD_FAILED_REFRESH_TIME = 30 * 1000;
	public static final int FULL_AD_SUCCESS_REFRESH_TIME = 300 * 1000;
	
	int screenWidth,screenHeight;
	public String update = "0";
	int indexNum = 0;
	int contentLength = 0;
	MyHandler mHandler = new MyHandler();
	
	//ChartBoost相关
	public static final String CHARTBOOST_APPID = "YOUR_CHARTBOOST_APP_ID";
	public static final String CHARTBOOST_SIGID = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	/**
	 * Static, so they persist across activity instances in the process; once set, onStart no
	 * longer queues ads and further showings come only from the delegate callbacks.
	 */
	public static boolean fullADHasShowed = false;
	public static boolean videoADHasShowed = false;
	
	public static int fullADRefreshTime = FULL_AD_FAILED_REFRESH_TIME;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getScreenInfo();
		
		// Created on every onCreate so later cache writes have a folder even after a clear.
		new File(CACHE_DIR+PACKAGE_NAME+"/").mkdirs();
		Chartboost.startWithAppId(this, CHARTBOOST_APPID, CHARTBOOST_SIGID);
		Chartboost.setDelegate(delegate);
		Chartboost.onCreate(this);
	}
	
	static{
		// Runs when the class is first initialized, before any native method of this class can be
		// invoked.
		System.loadLibrary("test");
	}
	
	void fullScreen(){
		hiddenStatusbar();
		hiddenTitlebar();
	}
	
	void hiddenStatusbar(){
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	void hiddenTitlebar(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public String inputStream2String(InputStream is)throws Exception{  
        // readLine strips line terminators, so lines are joined without separators: "a\nb" returns
        // "ab". The stream is not closed here.
        BufferedReader in = new BufferedReader(new InputStreamReader(is,"UTF-8"));  
        StringBuilder buffer = new StringBuilder();  
        String line = "";  
        while ((line = in.readLine()) != null){  
          buffer.append(line);  
        }  
        return buffer.toString();  
    } 
	
	
	/**
	 * Returns null for a null stream or on any read error; the stream is closed only after a
	 * successful read.
	 */
	public byte[] is2byte(InputStream is) {
        try {   
            if (is != null) {  
               
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int k = -1;
                while((k=is.read(buffer)) != -1){
                	baos.write(buffer,0,k);
                }
                
                byte[] bytes = baos.toByteArray();
                is.close();
                baos.close();
                return bytes;
            }  
        } catch (Exception e)  {  
            e.printStackTrace(); 
        }
        
        return null;  
    
	} 

	void getScreenInfo(){
		DisplayMetrics metrics = new DisplayMetrics();
		// Stores pixel dimensions of the default display for subclasses.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;

	}
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
    	switch(item.getItemId()){
    	case R.id.clear:
    		// Clears the cache on a background task while a progress dialog is shown.
    		new ClearCacheTask().execute();
    		break;
    		
    	case R.id.more_apps:
    		intent = new Intent(this,AcvAppsList2.class);
    		startActivity(intent);
    		break;
    	}
        return super.onOptionsItemSelected(item);
    }
	
    public static void delFolder(String folderPath) {
		 try {
		    // Empties the folder first, because deleting a non-empty directory through File.delete
		    // does not succeed.
		    delAllFile(folderPath); //删除完里面所有内容
		    File myFilePath = new File(folderPath);
		    myFilePath.delete(); //删除空文件夹
		 } catch (Exception e) {
		   e.printStackTrace(); 
		 }
	}
    
    /**
     * Returns false when the path is missing or not a directory. Returns true only if at least one
     * subdirectory was found; a folder holding only files has them deleted and still returns
     * false.
     */
    public static boolean delAllFile(String path) {
    	boolean flag = false;
    	File file = new File(path);
    	if(!file.exists()){
    		return flag;
    	}
    	
    	if(!file.isDirectory()){
    		return flag;
    	}
    	
    	String[] tempList = file.list();
    	File temp = null;
    	
    	for(int i=0;i<tempList.length;i++){
    		if(path.endsWith(File.separator)){
    			temp = new File(path+tempList[i]);
    		}
    		else{
    			temp = new File(path+File.separator+tempList[i]);
    		}
    		
    		if(temp.isFile()){
    			temp.delete();
    		}
    		
    		// Nested folders are emptied recursively and then removed through delFolder.
    		if(temp.isDirectory()){
    			delAllFile(path +"/"+ tempList[i]);//先删除文件夹里面的文件
    			delFolder(path +"/"+ tempList[i]);//再删除空文件夹
    			flag = true;
    		}
    	}
    	
    	return flag;
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case BASE_DIALOG_CLEARING:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setIndeterminate(true);
			// Shown as indeterminate because the delete task reports no progress, and the user can
			// cancel it.
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getString(R.string.clearCache));
			progressDialog.show();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	class ClearCacheTask extends AsyncTask<Integer, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			showDialog(BASE_DIALOG_CLEARING);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			// Deletes the whole cache folder, including cached app icons.
			String folderName = CACHE_DIR+PACKAGE_NAME+"/";
			delFolder(folderName);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// removeDialog discards the dialog, so the next clear builds a fresh one through
			// onCreateDialog.
			removeDialog(BASE_DIALOG_CLEARING);
			
			String folderName = CACHE_DIR+PACKAGE_NAME+"/";
			File app_local_path = new File(folderName);
	    	// Recreates the folder the delete just removed so later icon downloads can write into
	    	// it.
	    	if(!app_local_path.exists()){
	    		app_local_path.mkdirs();
	    	}
	    	
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Chartboost.onStart( this );
		// The first onStart in the process queues an interstitial right away and a rewarded video
		// after 60 s.
		if(!fullADHasShowed){
			fullADHasShowed = true;
			mHandler.showFullADDelayed(0);
		}
		
		if(!videoADHasShowed){
			videoADHasShowed = true;
			mHandler.showVideoADDelayed(60*1000);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Chartboost.onStop( this );
	}
	
	public ChartboostDelegate delegate = new ChartboostDelegate() {		
		/**
		 * Whether the Interstitial should be loaded or displayed.
		 * If this is false, an interstitial will attempt to prefetch the
		 * content for the impression, and not show.
		 * true:  the impression should be shown
		 * false: the impression should not be shown, but prefetched
		 * Default: true
		 */
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + ((location == null) ? "null" : location));
			
			// Always true, so loaded interstitials are shown rather than only prefetched.
			return true;
		}
		
		
		/**
		 * Called when an interstitial failed to load; schedules another attempt.
		 * @param location The location for the Chartboost impression type
		 */
		@Override
		public void didFailToLoadInterstitial(String location,CBError.CBImpressionError error) {
			Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '" + ((location == null) ? "null" : location)+" Error: "+error.name());
			
			// Retries after 30 s; a successful display instead waits 300 s, so failures recover
			// faster.
			mHandler.showFullADDelayed(FULL_AD_FAILED_REFRESH_TIME);
		}

		/**
		 * Called after an interstitial has been displayed; schedules the next one.
		 * @param location The location for the Chartboost impression type
		 */
		@Override
		public void didDisplayInterstitial(String location) {
			Log.i(TAG, "DID DISPLAY INTERSTITIAL: " + ((location == null) ? "null" : location));
			
			mHandler.showFullADDelayed(FULL_AD_SUCCESS_REFRESH_TIME);
		}
		
		/**
		 * Called when a rewarded video failed to load; schedules another attempt.
		 * @param location The location for the Chartboost impression type
		 */
		@Override
		public void didFailToLoadRewardedVideo(String location,
				CBError.CBImpressionError error) {
			Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",((location == null) ? "null" : location),error.name()));
			// Same pattern as interstitials, using literal delays: 30 s after a failure, 300 s
			// after a display.
			mHandler.showVideoADDelayed(30*1000);
		}

		/**
		 * Called when a rewarded video has been displayed; schedules the next one.
		 * @param location The location for the Chartboost impression type
		 */
		@Override
		public void didDisplayRewardedVideo(String location) {
			Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
			mHandler.showVideoADDelayed(300*1000);
		}

	};


	@Override
	public void onBackPressed() {
		// Lets the SDK consume the back press first, for example to close an ad it is showing;
		// otherwise the default behaviour applies.
		if (!Chartboost.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onResume(){
		super.onResume();
		Chartboost.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		Chartboost.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Chartboost.onDestroy(this);
	}
	
	/**
	 * Static nested class, so it holds no implicit reference to the activity; queued delayed
	 * messages stay pending on the looper regardless.
	 */
	static class MyHandler extends Handler{
		static final int MSG_SHOW_FULLAD = 0;
		static final int MSG_SHOW_VIDEOAD = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case MSG_SHOW_FULLAD:
				Chartboost.showInterstitial("Leaderboard"); 
				break;
				
			case MSG_SHOW_VIDEOAD:
				Chartboost.showRewardedVideo("Achievements");
				break;
				
			default:
				break;
			}
		}
		
		/**
		 * mtime is in milliseconds; 0 posts the message for the next loop iteration.
		 */
		public void showFullADDelayed(int mtime){
			this.sendEmptyMessageDelayed(MSG_SHOW_FULLAD, mtime);
		}
		
		public void showVideoADDelayed(int mtime){
			this.sendEmptyMessageDelayed(MSG_SHOW_VIDEOAD, mtime);
		}
		
	}
}
