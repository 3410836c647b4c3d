/*
 * Grid screen for one category. onCreate reads the category from GlobalValue and starts
 * LoadThumbsTask, which fetches page lists and thumbnail bytes on a background thread. The task
 * hands each decoded thumbnail to the main thread through publishProgress. MyAdapter draws from
 * two parallel lists that only onProgressUpdate grows, so the grid fills in as thumbnails arrive.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.hd.factory.cool.car.wallpapers.GlobalValue;
import com.hd.factory.cool.car.wallpapers.MySharedPreferences;
import com.hd.factory.cool.car.wallpapers.R;

import java.util.ArrayList;

/**
 * Shows the thumbnails of the category chosen on AcvCategories, page after page from the main
 * server. Tapping a thumbnail opens AcvImage with its path as extra "bigURL".
 */
public class AcvCategory extends AcvBase {

	GridView mGridView;
	MyAdapter mAdapter;
	String categoryName;
	/**
	 * Paths and bitmaps share indexes: both are appended together on the main thread, so position
	 * n in one list matches position n in the other.
	 */
	ArrayList<String> thumbPaths = new ArrayList<String>();
	ArrayList<Bitmap> thumbs = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_category);

		// Read only once, so a category set later affects only screens created after that.
		categoryName = ((GlobalValue)getApplicationContext()).getCategoryName();

		mGridView = (GridView)findViewById(R.id.thumbsGrid);
		mGridView.setColumnWidth(THUMB_WIDTH);
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AcvCategory.this, AcvImage.class);
				intent.putExtra("bigURL", thumbPaths.get(position));
				startActivity(intent);
			}
		});

		new LoadThumbsTask().execute();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return thumbs.size();
		}

		@Override
		public Object getItem(int pos) {
			return thumbPaths.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Reuses the recycled ImageView when the grid offers one; only new views get their
			// size and scale type set.
			ImageView imageView = (ImageView)convertView;
			if(imageView == null){
				imageView = new ImageView(AcvCategory.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			imageView.setImageBitmap(thumbs.get(pos));
			return imageView;
		}
	}

	/**
	 * Reads pages "1", "2", ... until one comes back empty or null, and shows each thumbnail as it
	 * arrives.
	 */
	class LoadThumbsTask extends AsyncTask<String, Object, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Read inside the task, so the task uses the server that is in the preferences at that
			// moment.
			String mainServer = new MySharedPreferences(AcvCategory.this).getMainServer();
			boolean loaded = false;
			for(int page = 1; ; page++){
				ArrayList<String> paths = getAllPages(AcvCategory.this, mainServer, categoryName, TYPE_WALLPAPER, String.valueOf(page));
				// A null result (server unreachable) and an empty page both end the loop. For
				// example, a category of 20 thumbnails gives pages of 18 and 2, and then the empty
				// third page stops the loop.
				if(paths == null || paths.isEmpty()){
					break;
				}
				for(String path : paths){
					byte[] data = mTConnect(AcvCategory.this, mainServer, path, null);
					// Missing bytes or undecodable data skip that thumbnail without any notice.
					Bitmap bitmap = (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
					if(bitmap != null){
						// Becomes true with the first decoded thumbnail, so the toast shows only
						// when nothing at all loaded.
						loaded = true;
						publishProgress(path, bitmap);
					}
				}
			}
			return loaded;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			thumbPaths.add((String)values[0]);
			thumbs.add((Bitmap)values[1]);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!result){
				Toast.makeText(AcvCategory.this, "Download failed,try again.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
