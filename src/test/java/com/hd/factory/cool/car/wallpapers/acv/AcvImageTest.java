/*
 * Tests the single-wallpaper screen: showing and caching the image, zoom steps and limits, retry
 * after a failed download, setting the wallpaper, saving through DirectoryPicker, and closing.
 * open waits until the screen accepts clicks or has shown a toast, so both success and failure can
 * be checked.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.hd.factory.cool.car.wallpapers.DirectoryPicker;
import com.hd.factory.cool.car.wallpapers.R;
import com.hd.factory.cool.car.wallpapers.SampleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AcvImageTest {

	@Before
	public void setUp() throws Exception {
		SampleServer.use();
	}

	AcvImage open(String bigURL) throws Exception {
		Intent intent = new Intent().putExtra("bigURL", bigURL);
		AcvImage activity = Robolectric.buildActivity(AcvImage.class, intent).setup().get();
		SampleServer.waitFor(() -> activity.clickable || ShadowToast.getLatestToast() != null);
		return activity;
	}

	void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	int width(AcvImage activity) {
		return activity.mImage.getLayoutParams().width;
	}

	/**
	 * A fixed density keeps the screen width stable for the width arithmetic below.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void showsCachesAndZooms() throws Exception {
		AcvImage activity = open("car1-.jpg");
		float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		assertNotNull(activity.mImage.getDrawable());
		// The image starts at twice the screen width, with the height kept to the 640 by 400
		// ratio, within one pixel.
		assertEquals((int) (screenWidth * 2), width(activity));
		assertEquals((int) (screenWidth * 400 / 640 * 2), activity.mImage.getLayoutParams().height, 1);
		// The full image is cached as car1_b.dat for the thumbnail path car1-.jpg.
		assertTrue(new File(SampleServer.CACHE, "car1_b.dat").isFile());
		ViewGroup banner = activity.findViewById(R.id.mainLayout);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// The banner layout holds an AdView but stays hidden.
		assertEquals(View.GONE, banner.getVisibility());

		click(activity, R.id.image_zoomin);
		// Each zoom-in adds half a screen width, here from 2 to 2.5 times.
		assertEquals((int) (screenWidth * 2.5), width(activity));
		for (int i = 0; i < 10; i++) {
			click(activity, R.id.image_zoomin);
		}
		// Ten more clicks stop at 5 times the screen width, and ten zoom-outs stop at 1 time.
		assertEquals((int) (screenWidth * 5), width(activity));
		for (int i = 0; i < 10; i++) {
			click(activity, R.id.image_zoomout);
		}
		assertEquals((int) screenWidth, width(activity));

		SampleServer.pointAt(SampleServer.deadServer());
		AcvImage offline = open("car1-.jpg");
		assertTrue(offline.clickable);
		// With no server, the cached file still loads at the same starting size.
		assertEquals((int) (screenWidth * 2), width(offline));
	}

	@Test
	public void failedDownloadThenRefresh() throws Exception {
		// No xyz.jpg exists yet, so the download fails, the toast shows and refresh appears.
		AcvImage activity = open("xyz-.jpg");
		assertEquals("Download failed,try again.", ShadowToast.getTextOfLatestToast());
		View refresh = activity.findViewById(R.id.image_refresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());

		File xyz = new File(SampleServer.data, "xyz.jpg");
		// Adding xyz.jpg to the served data lets refresh succeed; refresh then hides, and the file
		// is deleted afterwards.
		Files.copy(new File(SampleServer.data, "Cars Wallpapers/car1.jpg").toPath(), xyz.toPath());
		try {
			refresh.performClick();
			SampleServer.waitFor(() -> activity.clickable);
			assertEquals(View.GONE, refresh.getVisibility());
			assertNotNull(activity.mImage.getDrawable());
		} finally {
			xyz.delete();
		}
	}

	@Test
	public void setsWallpaperAndSavesToPickedFolder() throws Exception {
		AcvImage activity = open("car1-.jpg");
		click(activity, R.id.image_wallpaper);
		assertEquals("Set Wallpaper Done!", ShadowToast.getTextOfLatestToast());
		// The bitmap is set as the system wallpaper.
		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		click(activity, R.id.image_save);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DirectoryPicker.class.getName(), request.intent.getComponent().getClassName());
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		// Tapping row 0 enters Pictures, which the test expects to be the first folder listed.
		pictures.mkdirs();
		DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, request.intent).setup().get();
		ListView folders = picker.findViewById(R.id.dirList);
		folders.performItemClick(null, 0, 0);
		click(picker, R.id.choose);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// The picker returns the folder path with a trailing slash.
		assertEquals(pictures.getAbsolutePath() + "/", result.getStringExtra("M_DIR"));

		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result saves nothing.
		assertEquals(0, pictures.list().length);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("Save Picture Done", ShadowToast.getTextOfLatestToast());
		// The saved file is named by adding .jpg to the path, inside the chosen folder.
		byte[] saved = Files.readAllBytes(new File(pictures, "car1-.jpg.jpg").toPath());
		assertEquals((byte) 0xFF, saved[0]);
		assertEquals((byte) 0xD8, saved[1]);
	}

	@Test
	public void backButtonAndKeyClose() throws Exception {
		AcvImage activity = open("car1-.jpg");
		click(activity, R.id.back);
		assertTrue(activity.isFinishing());

		AcvImage second = open("car1-.jpg");
		assertFalse(second.isFinishing());
		// The back key also finishes the screen.
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
	}
}
