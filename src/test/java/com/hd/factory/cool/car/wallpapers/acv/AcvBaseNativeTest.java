/*
 * Calls AcvBase's server methods directly against the local server: mIConnect and mTConnect bytes,
 * getAllPages paging, and the two apps lists. Each gives null when the server can't be reached. An
 * AcvCategories screen supplies the context.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hd.factory.cool.car.wallpapers.AppUnit;
import com.hd.factory.cool.car.wallpapers.SampleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AcvBaseNativeTest {
	AcvBase activity;
	String server;

	@Before
	public void setUp() throws Exception {
		server = SampleServer.use();
		activity = Robolectric.buildActivity(AcvCategories.class).setup().get();
	}

	@Test
	public void imageBytesOrNull() throws Exception {
		byte[] expected = Files.readAllBytes(new File(SampleServer.data, "Cars Wallpapers/car1.jpg").toPath());
		// A bare name returns the file of that name from Cars Wallpapers; a missing name or a dead
		// server gives null.
		assertArrayEquals(expected, activity.mIConnect(activity, server, "car1.jpg", null));
		byte[] thumb = Files.readAllBytes(new File(SampleServer.data, "Cars Wallpapers/car1-.jpg").toPath());
		assertArrayEquals(thumb, activity.mTConnect(activity, server, "car1-.jpg", null));
		assertNull(activity.mIConnect(activity, server, "nothing.jpg", null));
		assertNull(activity.mIConnect(activity, SampleServer.deadServer(), "car1.jpg", null));
	}

	@Test
	public void pagesOf18() throws Exception {
		File folder = new File(SampleServer.data, "Many");
		folder.mkdir();
		// Twenty files, w10 to w29; two-digit numbers keep name order the same as number order.
		for (int i = 10; i < 30; i++) {
			new File(folder, "w" + i + "-.jpg").createNewFile();
		}
		// Page 1 holds the first 18 names, page 2 the last two, and page 3 is empty.
		List<String> first = activity.getAllPages(activity, server, "Many", AcvBase.TYPE_WALLPAPER, "1");
		assertEquals(18, first.size());
		assertEquals("w10-.jpg", first.get(0));
		assertEquals(Arrays.asList("w28-.jpg", "w29-.jpg"), activity.getAllPages(activity, server, "Many", AcvBase.TYPE_WALLPAPER, "2"));
		assertTrue(activity.getAllPages(activity, server, "Many", AcvBase.TYPE_WALLPAPER, "3").isEmpty());
		assertEquals(Arrays.asList("car1-.jpg", "car2-.jpg"), activity.getAllPages(activity, server, "Cars Wallpapers", AcvBase.TYPE_WALLPAPER, "1"));
		// An unknown category gives an empty list, not null; only the dead server gives null.
		assertTrue(activity.getAllPages(activity, server, "Nothing & More", AcvBase.TYPE_WALLPAPER, "1").isEmpty());
		assertNull(activity.getAllPages(activity, SampleServer.deadServer(), "Many", AcvBase.TYPE_WALLPAPER, "1"));
	}

	@Test
	public void appsLists() throws Exception {
		ArrayList<AppUnit> apps = activity.getAllPublicApps(activity, server);
		assertEquals(2, apps.size());
		assertEquals("Racer", apps.get(0).appName);
		assertEquals("com.example.racer", apps.get(0).appPKGName);
		// The icon address carries this server's address, which SampleServer.use wrote into the
		// list.
		assertEquals("http://" + server + "/racer.png", apps.get(0).appIconURL);
		assertEquals("com.example.chess", activity.getAllApps(activity, server).get(1).appPKGName);
		assertNull(activity.getAllApps(activity, SampleServer.deadServer()));

		File bad = new File(SampleServer.data, "apps");
		byte[] saved = Files.readAllBytes(bad.toPath());
		// List text that can't be parsed also gives null; the file is restored for the other
		// tests.
		Files.write(bad.toPath(), "not json".getBytes());
		try {
			assertNull(activity.getAllApps(activity, server));
		} finally {
			Files.write(bad.toPath(), saved);
		}
	}
}
