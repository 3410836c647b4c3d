/*
 * Shows a list of apps fetched in the background and lets the user open each one if it is
 * installed or view its store page if not. onCreate sets up the adapter over an empty list,
 * listens for package add/remove broadcasts, and starts SyncAppsDataFromRemote, which merges two
 * app lists and swaps the result into mAppUnits on the UI thread. getView checks with
 * PackageManager on every bind and stores the result in each AppUnit's installed flag, which the
 * row button's click listener later reads. Row icons come from a file cache; a missing icon is
 * downloaded on a worker thread, and MyHandler posts a list refresh back to the UI thread.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.factory.cool.car.wallpapers.AppUnit;
import com.hd.factory.cool.car.wallpapers.MyDatabase;
import com.hd.factory.cool.car.wallpapers.MySharedPreferences;
import com.hd.factory.cool.car.wallpapers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AcvAppsList2 extends AcvBase{
	ListView mListView;
	MyAdapter mAdapter;
	/**
	 * Holds an empty list until onPostExecute replaces it, possibly with null; getView writes each
	 * entry's installed flag on every bind.
	 */
	List<AppUnit> mAppUnits;
	ImageView mComingsoonImageView;
	static final int DOWNLOAD = 0;
	static final int OPEN     = 1;
	
	/**
	 * Dialog id handled by this class's onCreateDialog; it differs from the base class's
	 * clearing-dialog id 1, so both can be routed by the same switch chain.
	 */
	static final int ALERT_DIALOG = 3;
	
	/**
	 * This field hides AcvBase.mHandler, so code in this class posts list refreshes here while
	 * AcvBase's own code still uses its ad-scheduling handler.
	 */
	MyHandler mHandler = new MyHandler();
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_appslist);
		
		// initData must run before initView so the adapter starts over an empty list rather than a
		// null one.
		initData();
		initView();
		registerReceiver();
		
		// The progress dialog is shown in onPreExecute, so this call has to run after
		// setContentView.
		new SyncAppsDataFromRemote().execute();
	}
	
	@Override
	protected void onDestroy() {
		// Matches registerReceiver() in onCreate; without it the activity's receiver would still
		// be registered after the activity is destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	void initData(){
		mAppUnits = new ArrayList<AppUnit>();
	}
	
	void refreshList(){
		mAdapter.notifyDataSetChanged();
	}
	
	void initView(){
		mListView = (ListView)findViewById(R.id.appsList);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
		
		mComingsoonImageView = (ImageView)findViewById(R.id.comingsoon);
	}
	
	void registerReceiver(){
	IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    filter.addDataScheme("package");
    registerReceiver(receiver, filter); 
	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while the list is null, which happens when the remote sync produced
			// nothing.
			return (mAppUnits != null && mAppUnits.size() > 0) ? mAppUnits.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null, which the click listener checks before acting.
			return (position >= 0 && position < mAppUnits.size()) ? mAppUnits.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row gets its holder here; the holder is attached as the tag further down, so
			// a recycled row always comes back with one.
			if(convertView == null){
				LayoutInflater layoutInflater = LayoutInflater.from(AcvAppsList2.this);
				convertView = layoutInflater.inflate(R.layout.adp_appslist, null);
				viewHolder = new ViewHolder();
				viewHolder.appNameTextView = (TextView)convertView.findViewById(R.id.appName);
				viewHolder.appIconImageView = (ImageView)convertView.findViewById(R.id.appIcon);
				viewHolder.installedButton = (ImageView)convertView.findViewById(R.id.installedButton);
			}
			else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			if(viewHolder != null){
				// rebind on every call so recycled rows act on their current position
				viewHolder.installedButton.setOnClickListener(new ItemViewOnclickListener(position));
				AppUnit app = mAppUnits.get(position);
				viewHolder.appNameTextView.setText(app.appName);
				convertView.setTag(viewHolder);
				PackageManager pm = getPackageManager();  
				 
				// getPackageInfo throws for a package that is not installed, so a null result here
				// means "not installed".
				PackageInfo pkgInfo = null;
				try {
					pkgInfo = pm.getPackageInfo(app.appPKGName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					// not installed, pkgInfo stays null
				}
				
				// The flag written here is what ItemViewOnclickListener reads, so a tap acts on
				// the state from the row's latest bind.
				if(pkgInfo == null){
					mAppUnits.get(position).installed = 0;
					viewHolder.installedButton.setImageResource(R.drawable.download);
				}
				else{
					mAppUnits.get(position).installed = 1;
					viewHolder.installedButton.setImageResource(R.drawable.open);
				}
				
				String appIconURL = app.appIconURL;
 
            	// cache file name: last path segment of the icon URL without its extension
            	String fileName = appIconURL;
            	int pos = fileName.lastIndexOf("/");
        		if(pos != -1)
        			fileName = fileName.substring(pos+1);
        		int pos1 = fileName.lastIndexOf(".");
        		if(pos1 != -1)
        			fileName = fileName.substring(0,pos1);
                 
            	// For an icon URL ending in "a/b/icon.png" the file name becomes "icon", giving
            	// CACHE_DIR + PACKAGE_NAME + "/icon.appicon".
            	String filePath = CACHE_DIR+PACKAGE_NAME+"/"+fileName+".appicon";
            	
            	final File file = new File(filePath);
            	if(file.exists()){
   
            		try{
            			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            			if(bitmap != null){
            				viewHolder.appIconImageView.setImageBitmap(bitmap);
            			}
            		}
            		catch(Exception e){
            			e.printStackTrace();
            		}
	            	
            	}
            	else{
            		// Each bind of a row whose icon file is absent starts its own download thread;
            		// the network call cannot run on the UI thread.
            		Thread thread = new Thread(){
            			@Override
            			public void run() {
            				try{
    						
	    		            URL url = new URL(appIconURL);
	    		            URLConnection conn = url.openConnection();  
	    				    
	    				    conn.connect(); 
	    				    InputStream is = conn.getInputStream(); 

	    				    FileOutputStream fos= new FileOutputStream(file);
	    				    
	    				    try{
	    				    byte[] buffer = new byte[1024];
	    			        int k = -1;
	    			        while((k=is.read(buffer)) != -1){
	    			        	fos.write(buffer,0,k);
	    			        }
	    				    }finally{
	    			        is.close();
	    			        fos.close();
	    				    }
	    			        
	    			        // Posts to the UI-thread handler, because notifyDataSetChanged must
	    			        // not be called from this worker thread; the rebind then finds the
	    			        // cached file.
	    			        mHandler.refreshAppsList();
	    				    
            				} catch (Exception e) {
            					// A partial file would pass the exists check on later binds.
            					file.delete();
            					e.printStackTrace();
            				}
            			}
            		};
            		
            		thread.start();
            	}
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView appNameTextView;
			ImageView appIconImageView;
			ImageView installedButton;
		}
		
		class ItemViewOnclickListener implements View.OnClickListener{

			int pos = 0;
			
			/**
			 * Fixes the position at bind time; getView creates a new listener on each bind, so
			 * recycled rows do not keep an old position.
			 */
			public ItemViewOnclickListener(int position){
				this.pos = position;
			}
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.installedButton:
					// Looks the app up through getItem so a position past the current list size
					// yields null and the tap is ignored.
					AppUnit app = (AppUnit)MyAdapter.this.getItem(pos);
					// installed open
					if(app!=null && app.installed == 1){
						
						PackageManager pm = getPackageManager();
						
				        // Null when the package has no launchable activity, in which case the tap
				        // does nothing.
				        Intent intent = pm.getLaunchIntentForPackage(app.appPKGName);

				        if (intent != null) {
				        	startActivity(intent);
				        }
						
					}
					// download
					else if(app!=null && app.installed == 0){
						 // Opens the store details page for the package through an ACTION_VIEW
						 // intent on a market URI.
						 String url = "market://details?id="+ app.appPKGName;
					   	 Intent getMarket = new Intent(Intent.ACTION_VIEW,Uri.parse(url));            
					   	 startActivity(getMarket);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Row taps are ignored; only the button inside each row reacts.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	};

	InstallReceiver receiver = new InstallReceiver();
	
	class InstallReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {   
            if (intent == null)  
                return;  
            
            // Refreshes only when the receiving context is this activity; the refresh rebinds
            // rows, which re-queries PackageManager and updates buttons and installed flags.
            if(context instanceof AcvAppsList2){
	            String action = intent.getAction();  
	            if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
	           	 refreshList();
	            }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
	           	 refreshList();
	            } 
            }
            
        }  
  
    } 
	
	class SyncAppsDataFromRemote extends AsyncTask<String, Integer, Boolean> {
		// Built off the UI thread here and handed to the adapter in onPostExecute: a ListView
		// throws if its adapter's data changes from another thread.
		List<AppUnit> mAppUnits;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(AcvAppsList2.this, "Loading...", "Please wait...");
		}
		
		@Override
		protected Boolean doInBackground(String... param) {
			
			// Both fetches below use the apps server stored in preferences.
			MySharedPreferences mySharedPreferences = new MySharedPreferences(AcvAppsList2.this);
			String appsServer = mySharedPreferences.getAppsServer();
			
			mAppUnits = getAllPublicApps(AcvAppsList2.this,appsServer);
			
			ArrayList<AppUnit> otherAppsList = getAllApps(AcvAppsList2.this,appsServer);
 
			// Merges by package name: public [a, b] plus other [b, c] gives [a, b, c], with public
			// entries first and in their order.
			if(mAppUnits != null && mAppUnits.size() > 0){
				int mAppUnitsSize = mAppUnits.size();
				if(otherAppsList != null && otherAppsList.size() > 0){
					int otherAppsListSize = otherAppsList.size();
					// append each other app that is not already among the public apps
					for(int j=0;j<otherAppsListSize;j++){
						AppUnit otherAppUnit = otherAppsList.get(j);
						boolean found = false;
						// Compares only against the original public entries, so each entry of the
						// other list is checked against those alone and repeats within the other
						// list are all appended.
						for(int i=0;i<mAppUnitsSize;i++){
							AppUnit publicAppUnit = mAppUnits.get(i);
							if(publicAppUnit.appPKGName.equals(otherAppUnit.appPKGName)){
								found = true;
								break;
							}
						}
						if(!found){
							mAppUnits.add(otherAppUnit);
						}
					}
				}
			}
			else{
				// With no public apps the other list is used as is, which may itself be null or
				// empty.
				mAppUnits = otherAppsList;
			}
			
			// Only a non-empty list is written to the database; the return value decides whether
			// the "coming soon" image is shown.
			if(mAppUnits != null && mAppUnits.size() > 0){
				MyDatabase mDB = new MyDatabase(AcvAppsList2.this);
				mDB.syncAllApps(mAppUnits);
				mDB.close();
				
				return true;
			}
			else{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(progressDialog != null)
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			
			// Assigned even when the result is false; getCount treats a null list as empty.
			AcvAppsList2.this.mAppUnits = mAppUnits;
			if(result){
				mAdapter.notifyDataSetChanged();	
				mComingsoonImageView.setVisibility(ImageView.GONE);
			}
			else{
				mComingsoonImageView.setVisibility(ImageView.VISIBLE);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {

		case ALERT_DIALOG:
			dialog = new AlertDialog.Builder(this)
		   	               .setTitle(R.string.app_name)
		   	               .setMessage("Do you want to exit "+getString(R.string.app_name)+"?")
		   	               .setPositiveButton("YES",new Dialog.OnClickListener() {
				   	  
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Ends the whole process, not just this activity.
								System.exit(0);
							}
					   })
					   
		   	               .setNegativeButton("NO",new Dialog.OnClickListener() {
				   	  
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
					   })
		   	               .create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes this activity directly and reports the key as handled; every other key
		// goes to the default handling.
		boolean flag = true;
		switch(keyCode){
		
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
			
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	
	/**
	 * Marshals refresh requests from download threads onto the thread that created the activity;
	 * its message code 0 does not clash with the base handler's codes because the two are separate
	 * instances.
	 */
	class MyHandler extends Handler{
		static final int MSG_REFRESH = 0;

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_REFRESH:
				refreshList();
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
		public void refreshAppsList(){
			this.sendEmptyMessage(MSG_REFRESH);
		}
	}
}
