/*
 * Shows the subfolders of one folder at a time. showDir is the only place that moves to a folder:
 * it refills the list the adapter was built on and then notifies the adapter. The tap listener and
 * Choose both read dir when they run, so dir must always be the folder on screen.
 */
package com.hd.factory.cool.car.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick a folder, starting at the external storage folder. Tapping a row enters that
 * subfolder; Choose returns RESULT_OK with the folder's path, ending in "/", as extra M_DIR. Back
 * cancels.
 */
public class DirectoryPicker extends Activity {
	/**
	 * Folder now on screen; only showDir sets it.
	 */
	File dir;
	/**
	 * This is the same list object the adapter shows, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	ArrayList<String> subDirs = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	TextView pathView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory_picker);

		pathView = (TextView) findViewById(R.id.dirPath);
		ListView listView = (ListView) findViewById(R.id.dirList);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subDirs);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDir(new File(dir, subDirs.get(position)));
			}
		});

		findViewById(R.id.choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("M_DIR", dir.getAbsolutePath() + "/");
				setResult(RESULT_OK, result);
				finish();
			}
		});

		// Must run after the adapter and pathView exist, since showDir uses both.
		showDir(Environment.getExternalStorageDirectory());
	}

	void showDir(File folder) {
		dir = folder;
		pathView.setText(folder.getAbsolutePath());
		subDirs.clear();
		// listFiles gives null for an unreadable folder or a non-folder; the list then stays
		// empty.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					subDirs.add(file.getName());
				}
			}
		}
		// String order is case-sensitive: "DCIM", "Pictures" and "alarms" sort in that order.
		Collections.sort(subDirs);
		adapter.notifyDataSetChanged();
	}
}
