package com.cybeno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** Test host: one backend stand-in per JVM, api.server and Fresco's proxy pointed at it, Fresco's native folder set. */
public class AppHost {
	public static BackendServer server;

	public static BackendServer start() {
		if (server == null) {
			server = new BackendServer(new File("stubs/server/seed.json"));
			int port = server.start(0);
			System.setProperty("api.server", "http://127.0.0.1:" + port);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		host();
		return server;
	}

	/** Fresco's SoLoader needs the folder a device would give; Robolectric leaves it null. */
	public static void host() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "app-native-libs");
		dir.mkdirs();
		RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
	}

	/** Runs the main looper until the condition holds (background HTTP finishing on its threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
