/*
 * Runs the app under Robolectric as a JUnit test. It stores the -Dserver address under both server
 * keys, builds the launcher activity named by the manifest's launch intent, and prints every item
 * of the first list view it finds.
 */
package com.hd.factory.cool.car.wallpapers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the phone's part. Points both servers at -Dserver, starts the manifest's
 * launcher activity and prints the rows that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String server = System.getProperty("server");
		// Written before the activity is built, so the activity's first reads already see this
		// address.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("mainServer", server).putString("appsServer", server).commit();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent names the class only as a string; loading the class and narrowing it
		// to Activity lets Robolectric build it.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Searches the view tree from the window's decor view; the first AdapterView it meets is
		// the one printed.
		AdapterView<?> rows = findRows(activity.getWindow().getDecorView());
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println(rows.getItemAtPosition(i));
		}
	}

	/**
	 * Depth-first search: returns the view itself if it is an AdapterView, otherwise searches the
	 * children in order, and returns null when none is found.
	 */
	static AdapterView<?> findRows(View view) {
		if (view instanceof AdapterView) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = findRows(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
