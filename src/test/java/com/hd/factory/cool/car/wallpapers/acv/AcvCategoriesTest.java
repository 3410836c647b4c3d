/*
 * Drives the categories screen. It checks the list of 29 names, the selection marker under the
 * D-pad, and a tap that stores the category in GlobalValue and opens AcvCategory. It also checks
 * the menu items that clear the cache and open the more-apps list.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.hd.factory.cool.car.wallpapers.GlobalValue;
import com.hd.factory.cool.car.wallpapers.R;
import com.hd.factory.cool.car.wallpapers.SampleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AcvCategoriesTest {
	AcvCategories activity;
	ListView list;

	@Before
	public void setUp() throws Exception {
		SampleServer.use();
		activity = Robolectric.buildActivity(AcvCategories.class).setup().get();
		list = activity.findViewById(R.id.categoriesList);
	}

	/**
	 * Counts the laid-out rows whose selector view is visible; exactly one means a single marker.
	 */
	int markersShown() {
		int shown = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.categories_selector).getVisibility() == View.VISIBLE) {
				shown++;
			}
		}
		return shown;
	}

	@Test
	public void arrowKeysMoveTheMarker() throws Exception {
		assertEquals(29, list.getCount());
		for (int i = 0; i < 3; i++) {
			// Each press is sent as a down event followed by an up event, as a real key gives.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
			// The condition is always true, so this just runs the looper once and lets posted view
			// updates apply.
			SampleServer.waitFor(() -> true);
			assertEquals(1, markersShown());
		}
	}

	@Test
	public void tapOpensTheCategory() {
		// Row 6 is Cars Wallpapers in this list of categories.
		list.performItemClick(null, 6, 6);
		assertEquals("Cars Wallpapers", ((GlobalValue) activity.getApplication()).getCategoryName());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AcvCategory.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void menuClearsCacheAndOpensMoreApps() throws Exception {
		File cached = new File(SampleServer.CACHE, "x_b.dat");
		assertTrue(cached.createNewFile());
		shadowOf(activity).clickMenuItem(R.id.clear);
		// Clearing removes the cached file but keeps the cache folder itself.
		SampleServer.waitFor(() -> !cached.exists() && new File(SampleServer.CACHE).isDirectory());

		shadowOf(activity).clickMenuItem(R.id.more_apps);
		assertEquals(AcvAppsList2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
