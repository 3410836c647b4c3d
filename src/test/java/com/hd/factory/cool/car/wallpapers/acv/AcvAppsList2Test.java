/*
 * Tests the more-apps list against the local server. It checks the row order, the stored database
 * copy, cached icons, the open or download button following installs and removals, and the
 * coming-soon notice when the lists are empty or the server is down. Every test reaches a settled
 * screen through open(), which waits for the progress dialog to close.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.factory.cool.car.wallpapers.AppUnit;
import com.hd.factory.cool.car.wallpapers.MyDatabase;
import com.hd.factory.cool.car.wallpapers.R;
import com.hd.factory.cool.car.wallpapers.SampleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AcvAppsList2Test {

	@Before
	public void setUp() throws Exception {
		SampleServer.use();
	}

	AcvAppsList2 open() throws Exception {
		AcvAppsList2 activity = Robolectric.buildActivity(AcvAppsList2.class).setup().get();
		// The dialog hides when loading ends, so this is the earliest point at which the rows and
		// the notice can be checked.
		SampleServer.waitFor(() -> !activity.progressDialog.isShowing());
		return activity;
	}

	View row(AcvAppsList2 activity, int position) {
		// getChildAt counts only laid-out rows, so a position stays null until the list has drawn
		// that row; the tests wait on this.
		return ((ListView) activity.findViewById(R.id.appsList)).getChildAt(position);
	}

	int button(AcvAppsList2 activity, int position) {
		ImageView button = row(activity, position).findViewById(R.id.installedButton);
		// Tells which drawable the button shows from the resource id it was created from.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The package broadcast as Android delivers it to a receiver that an activity registered, with
	 * that activity as the context; Robolectric would hand it its own base context instead.
	 */
	void installed(AcvAppsList2 activity, String action) {
		// Checks that a receiver is registered for package intents with a package: data URI, then
		// calls that receiver directly with the activity as context.
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(action, Uri.parse("package:x"))));
		activity.receiver.onReceive(activity, new Intent(action, Uri.parse("package:com.example.racer")));
	}

	@Test
	public void publicAppsThenOthersStoredWithCachedIcons() throws Exception {
		AcvAppsList2 activity = open();
		// Rows can appear in stages, so the test waits for the third row before reading names.
		SampleServer.waitFor(() -> row(activity, 2) != null);
		String[] names = { "Racer", "Puzzle", "Chess" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) row(activity, i).findViewById(R.id.appName)).getText().toString());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.comingsoon).getVisibility());
		List<AppUnit> shown = activity.mAppUnits;
		// Runs the sync body on the test thread. The rows' list must stay the same object, because
		// only the main thread may change the list that the rows show.
		activity.new SyncAppsDataFromRemote().doInBackground();
		assertSame("the rows' list changed off the main thread", shown, activity.mAppUnits);

		// A second screen writes the stored list again; three rows remain, so a sync replaces the
		// rows rather than adding to them.
		open();
		try (MyDatabase db = new MyDatabase(activity);
				Cursor cursor = db.getReadableDatabase().rawQuery("SELECT name, package, icon FROM apps", null)) {
			assertEquals(3, cursor.getCount());
		}

		// The icon counts as cached once the file has the source image's full length and the row
		// shows a drawable.
		File icon = new File(SampleServer.CACHE, "chess.appicon");
		long size = new File(SampleServer.data, "chess.png").length();
		SampleServer.waitFor(() -> icon.length() == size
				&& ((ImageView) row(activity, 2).findViewById(R.id.appIcon)).getDrawable() != null);
	}

	@Test
	public void buttonsOpenOrDownloadAndFollowInstalls() throws Exception {
		AcvAppsList2 activity = open();
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		PackageInfo racer = new PackageInfo();
		racer.packageName = "com.example.racer";
		// Racer becomes installed and gets a launcher activity, so it can be opened.
		packages.installPackage(racer);
		ComponentName main = new ComponentName("com.example.racer", "com.example.racer.Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		installed(activity, Intent.ACTION_PACKAGE_ADDED);
		// Row 0 is Racer; after the added broadcast its button turns to the open drawable.
		SampleServer.waitFor(() -> row(activity, 2) != null && button(activity, 0) == R.drawable.open);

		row(activity, 0).findViewById(R.id.installedButton).performClick();
		// Open starts Racer's launcher activity.
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

		assertEquals(R.drawable.download, button(activity, 2));
		row(activity, 2).findViewById(R.id.installedButton).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// An app that is not installed sends the user to its market details page, keyed by package
		// name.
		assertEquals("market://details?id=com.example.chess", store.getDataString());

		packages.deletePackage("com.example.racer");
		installed(activity, Intent.ACTION_PACKAGE_REMOVED);
		// After the removal broadcast, the button goes back to download.
		SampleServer.waitFor(() -> button(activity, 0) == R.drawable.download);
	}

	@Test
	public void emptyListsOrNoServerShowComingSoon() throws Exception {
		File apps = new File(SampleServer.data, "apps");
		File publicApps = new File(SampleServer.data, "publicapps");
		byte[] savedApps = Files.readAllBytes(apps.toPath());
		byte[] savedPublic = Files.readAllBytes(publicApps.toPath());
		try {
			// Both lists are emptied in place; the finally block restores them because every test
			// shares the data copy.
			Files.write(apps.toPath(), "[]".getBytes());
			Files.write(publicApps.toPath(), "[]".getBytes());
			AcvAppsList2 activity = open();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.comingsoon).getVisibility());
			assertEquals(0, ((ListView) activity.findViewById(R.id.appsList)).getCount());
		} finally {
			Files.write(apps.toPath(), savedApps);
			Files.write(publicApps.toPath(), savedPublic);
		}

		// With no listener at this address, both lists fail to load.
		SampleServer.pointAt(SampleServer.deadServer());
		AcvAppsList2 offline = open();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.comingsoon).getVisibility());
		// The back key finishes the screen even when only the notice shows.
		offline.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(offline.isFinishing());
	}
}
