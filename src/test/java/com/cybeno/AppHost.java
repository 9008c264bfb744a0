package com.cybeno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.alibaba.fastjson.JSONObject;
import com.cybeno.tool.CacheUtils;

import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** Test host: one backend stand-in per JVM, api.server and Fresco's proxy pointed at it, Fresco's native folder set. */
public class AppHost {
	public static BackendServer server;

	/** Starts the server once per JVM, and brings it back to the seed's state for each test. */
	public static BackendServer start() {
		if (server != null) {
			server.reset();
		} else {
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
		// MainActivity initializes Fresco on a device before any other screen; a test may open a screen directly.
		Fresco.initialize(RuntimeEnvironment.getApplication());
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

	/** Posts form fields to the backend stand-in and answers its JSON. */
	public static JSONObject post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("api.server") + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return JSON.parseObject(bytes.toString("UTF-8"));
	}

	/** Registers a new user with this phone (password abc123) through the server's SMS check. */
	public static String register(String name, String phone) throws Exception {
		post("/msg/send", "phone", phone);
		JSONObject answer = post("/users/regist", "userName", name, "relationId", "", "userPhone", phone,
				"password", "abc123", "repassword", "abc123", "checkNo", server.smsCode(phone));
		assertTrue(answer.toString(), answer.getIntValue("code") == 0);
		return login(name, "abc123");
	}

	/** Logs in as the app does (device 123456) and caches the session as LoginFragment does; answers the user id. */
	public static String login(String name, String password) throws Exception {
		JSONObject answer = post("/users/login", "username", name, "password", password, "deviceId", "123456");
		String id = answer.getJSONObject("dataObject").getString("id");
		CacheUtils.putLoginState(RuntimeEnvironment.getApplication(), CacheUtils.LOGIN_STATE, true);
		CacheUtils.putUserId(RuntimeEnvironment.getApplication(), CacheUtils.USER_ID, id);
		CacheUtils.putDeviceId(RuntimeEnvironment.getApplication(), CacheUtils.DEVICE_ID, "123456");
		CacheUtils.u = id;
		CacheUtils.d = "123456";
		CacheUtils.login = id + "@@123456";
		return id;
	}
}
