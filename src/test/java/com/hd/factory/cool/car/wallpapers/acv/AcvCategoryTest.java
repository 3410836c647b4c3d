/*
 * Checks the category grid: thumbnails load and open their wallpaper, a category larger than one
 * page shows every thumbnail, and failure shows the download toast. open sets the category in
 * GlobalValue before building the screen, because the screen reads it only at creation.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.hd.factory.cool.car.wallpapers.GlobalValue;
import com.hd.factory.cool.car.wallpapers.R;
import com.hd.factory.cool.car.wallpapers.SampleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class AcvCategoryTest {

	@Before
	public void setUp() throws Exception {
		SampleServer.use();
	}

	AcvCategory open(String category) {
		((GlobalValue) RuntimeEnvironment.getApplication()).setCategoryName(category);
		return Robolectric.buildActivity(AcvCategory.class).setup().get();
	}

	@Test
	public void thumbnailsOpenTheirWallpaper() throws Exception {
		AcvCategory activity = open("Cars Wallpapers");
		GridView grid = activity.findViewById(R.id.thumbsGrid);
		SampleServer.waitFor(() -> grid.getCount() == 2);
		// Grid items are the thumbnail paths, in the order the server lists them.
		assertEquals("car2-.jpg", grid.getItemAtPosition(1));

		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("car2-.jpg", intent.getStringExtra("bigURL"));
		// Builds the image screen from the very intent the tap produced; the full image is 640
		// pixels wide.
		AcvImage image = Robolectric.buildActivity(AcvImage.class, intent).setup().get();
		SampleServer.waitFor(() -> image.clickable);
		assertEquals(640, image.mBitmap.getWidth());
	}

	@Test
	public void allPagesAreShown() throws Exception {
		File folder = new File(SampleServer.data, "Twenty");
		folder.mkdir();
		for (int i = 0; i < 20; i++) {
			Files.copy(new File(SampleServer.data, "Cars Wallpapers/car1-.jpg").toPath(),
					new File(folder, "t" + i + "-.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		AcvCategory activity = open("Twenty");
		GridView grid = activity.findViewById(R.id.thumbsGrid);
		// Twenty thumbnails span pages of 18 and 2; no toast appears because some loaded.
		SampleServer.waitFor(() -> grid.getCount() == 20);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void nothingLoadedGivesToast() throws Exception {
		// An unknown category gives an empty first page, so nothing loads and the toast shows.
		open("No Such Wallpapers");
		SampleServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Download failed,try again.", ShadowToast.getTextOfLatestToast());

		// Resets the toast record, so the dead-server case waits for a toast of its own.
		ShadowToast.reset();
		SampleServer.pointAt(SampleServer.deadServer());
		AcvCategory activity = open("Cars Wallpapers");
		SampleServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(0, ((GridView) activity.findViewById(R.id.thumbsGrid)).getCount());
	}
}
