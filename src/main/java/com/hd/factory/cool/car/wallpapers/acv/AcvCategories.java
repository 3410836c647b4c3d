/*
 * Shows a fixed list of wallpaper category names in a ListView and opens AcvCategory when one is
 * tapped. onCreate sets the layout, then initData fills the name array and scales the category
 * image size to the screen, then initView attaches MyAdapter and both listeners. initData must run
 * first because the adapter reads categoriesNames for its count and rows. The chosen name reaches
 * the next screen through the GlobalValue application object, not through the intent.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.factory.cool.car.wallpapers.GlobalValue;
import com.hd.factory.cool.car.wallpapers.R;

public class AcvCategories extends AcvBase {
	
	ListView listView;
	String[] categoriesNames;
	int[] categoriesImages;
	MyAdapter adapter;
	int categoryImageWidth;
	int categoryImageHeight;	

	/**
	 * Row last reported by onItemSelected, kept so its selector image can be hidden when selection
	 * moves elsewhere; this is keyboard or trackball selection, not taps.
	 */
	View preConvertView = null;
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// position indexes categoriesNames directly, which lines up because getCount returns
			// the array length and getItemId returns the position.
			String categoryName = categoriesNames[position];
			if(categoryName != null ){
				Intent intent = new Intent(AcvCategories.this, AcvCategory.class);
				// The name is stored on the application object before the activity starts; the
				// intent itself carries no extra.
				GlobalValue globalValue = (GlobalValue)getApplicationContext();
				globalValue.setCategoryName(categoryName);
				
				startActivity(intent);
			}
			
		}
		
	};
	
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Hides the selector on the previously selected row first and then shows it on the new
			// one, so only one tracked row shows its selector.
			if(preConvertView != null ){
				
				ViewHolder holder = (ViewHolder)preConvertView.getTag();
				if(holder != null){
					holder.selector.setVisibility(View.GONE);
				}
			}
			
			preConvertView = view;
			if(view != null ){
				ViewHolder holder = (ViewHolder)view.getTag();
				if(holder != null){
					holder.selector.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_categories);

		initData();
		initView();
	}
	
	void initView(){
		
		listView = (ListView) findViewById(R.id.categoriesList);
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setSelector(R.drawable.list_press);
		
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemSelectedListener(onItemSelectedListener);
	}
	
	
	void initData(){
		
		categoriesNames = new String[]{
				"3D Wallpapers",
				"Abstract Wallpapers",
				"Aircrafts & Planes Wallpapers",
				"Animals Wallpapers",
				"Anime & Animated Wallpapers",
				"Brands Wallpapers",
				"Cars Wallpapers",
				"Cities Wallpapers",
				"Computers Wallpapers",
				"Design Wallpapers",
				"Digital Art Wallpapers",
				"Fantasy Wallpapers",
				"Female Celebrities Wallpapers",
				"Food & Drink Wallpapers",
				"Funny Wallpapers",
				"Games Wallpapers",
				"Holidays Wallpapers",
				"iPhone & iPad Wallpapers",
				"Love Wallpapers",
				"Male Celebrities Wallpapers",
				"Minimalistic Wallpapers",
				"Motorcycles Wallpapers",
				"Movies Wallpapers",
				"Music Wallpapers",
				"Nature Wallpapers",
				"Others Wallpapers",
				"Sports Wallpapers",
				"Supermodel Girls Wallpapers",
				"World & Travel Wallpapers",
				};
		
		// Width fills the screen and height keeps the base aspect ratio: with a screen twice
		// CATEGORY_IMAGE_WIDTH, rate is 2 and the height is twice CATEGORY_IMAGE_HEIGHT. The float
		// cast keeps the fraction that integer division would drop.
		float rate = (float)screenWidth/CATEGORY_IMAGE_WIDTH;
		categoryImageWidth = screenWidth;
		categoryImageHeight = (int)(CATEGORY_IMAGE_HEIGHT * rate);
		
	}
	
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return AcvCategories.this.categoriesNames.length;
		}

		@Override
		public Object getItem(int pos) {
			return AcvCategories.this.categoriesNames[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			// A new row is inflated and its views looked up once; a recycled row reuses the holder
			// stored in its tag.
			if(convertView == null){
				convertView = LayoutInflater.from(AcvCategories.this).inflate(R.layout.adp_categories, null);
				viewHolder = new ViewHolder();
				
				viewHolder.txt = (TextView)convertView.findViewById(R.id.categories_name);
				viewHolder.selector = (ImageView)convertView.findViewById(R.id.categories_selector);
			}
			else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			if(viewHolder != null){
				
				viewHolder.txt.setText(AcvCategories.this.categoriesNames[pos]);
				
				// The tag is set after the first bind so that later recycles of this view find the
				// holder.
				convertView.setTag(viewHolder);
			}
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView txt;
		ImageView selector;
	}
}
