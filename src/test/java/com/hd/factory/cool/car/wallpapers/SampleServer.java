/*
 * Starts a local content server once per JVM, on a temporary copy of stubs/data. Every use() call
 * points both server preferences at it and empties the app's cache folder, so each test starts
 * alike. The copy is shared by all tests, so tests that change a data file restore it afterwards.
 * waitFor drives the main looper while background work runs.
 */
package com.hd.factory.cool.car.wallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.hd.factory.cool.car.wallpapers.acv.AcvBase;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Test helper: the stand-in content server on a copy of stubs/data, started once, with both
 * preferences pointed at it.
 */
public class SampleServer {
	/**
	 * Cache folder that the tests inspect and that use() empties.
	 */
	public static final String CACHE = "/sdcard/cache/" + AcvBase.PACKAGE_NAME + "/";
	public static File data;
	public static String address;

	/** Starts the server if needed, points the app at it and empties the cache folder. */
	public static synchronized String use() throws Exception {
		// A set address marks the server as started; synchronized keeps two callers from starting
		// two servers.
		if (address == null) {
			Path from = Paths.get("stubs/data");
			Path to = Files.createTempDirectory("data");
			try (Stream<Path> files = Files.walk(from)) {
				// Files.walk visits a folder before its contents, so each folder exists before
				// files are copied into it. The cast lets for-each read the stream while the try
				// closes it.
				for (Path file : (Iterable<Path>) files::iterator) {
					Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			data = to.toFile();
			// ContentServer is in the default package, which can't be imported.
			Object server = Class.forName("ContentServer").getMethod("start", File.class, int.class).invoke(null, data, 0);
			// Port 0 is passed in, and the port actually bound is read back from the server.
			address = "127.0.0.1:" + ((HttpServer) server).getAddress().getPort();
			for (String list : new String[] { "apps", "publicapps" }) {
				Path path = to.resolve(list);
				Files.write(path, new String(Files.readAllBytes(path), StandardCharsets.UTF_8)
						.replace("127.0.0.1:8080", address).getBytes(StandardCharsets.UTF_8));
			}
		}
		pointAt(address);
		AcvBase.delAllFile(CACHE);
		return address;
	}

	public static void pointAt(String server) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mainServer", server).putString("appsServer", server).commit();
	}

	/** An address where no server answers. */
	public static String deadServer() throws IOException {
		// Binds a free loopback port and closes it on return, so nothing listens at the returned
		// address.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "127.0.0.1:" + socket.getLocalPort();
		}
	}

	/** Runs the main looper, as a phone would, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round gives 10 ms of looper time plus 10 ms of real sleep, so background threads
		// can finish. After 1000 rounds, about 20 seconds, the test fails.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
