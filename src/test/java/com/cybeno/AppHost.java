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
import java.time.Duration;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
		settle();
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

	/** Runs the main looper until the app's requests are answered and the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// requests the app has queued on the main looper leave before the check for answers in flight
			shadowOf(Looper.getMainLooper()).idle();
			boolean settled = !busy();
			// a few milliseconds of the main looper's clock pass too, so layout frames run as on a device
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			if (settled && condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Whether a request of the xUtils stand-in (named threads) is still in flight. */
	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("xutils-")) {
				return true;
			}
		}
		return false;
	}

	/** Lets the previous test's requests end and their answers reach its closed screens, before this test begins. */
	private static void settle() {
		for (long end = System.currentTimeMillis() + 10000; busy() && System.currentTimeMillis() < end;) {
			Thread.yield();
		}
		for (int i = 0; i < 10; i++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			} catch (RuntimeException e) {
				// an answer reaching a screen that the previous test left behind
			}
		}
	}

	/** Posts form fields to the backend stand-in and answers its JSON. */
	public static JSONObject post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return send(path, body.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/** Posts a JSON body, as the app's setBodyEntity calls do, and answers the server's JSON. */
	public static JSONObject postJson(String path, JSONObject json) throws Exception {
		return send(path, json.toJSONString(), "application/json");
	}

	private static JSONObject send(String path, String body, String type) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("api.server") + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", type);
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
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

	/** Puts shares of periods (id, count, id, count ...) in the user's cart as the app does and submits the cart: answers the order id. */
	public static String order(String user, int... periodAndCount) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < periodAndCount.length; i += 2) {
			list.add(new JSONObject().fluentPut("indianaId", periodAndCount[i]).fluentPut("joinTime", periodAndCount[i + 1]));
		}
		JSONObject added = postJson("/cart/add", new JSONObject().fluentPut("userId", user).fluentPut("list", list));
		assertTrue(added.toString(), added.getIntValue("code") == 0);
		StringBuilder ids = new StringBuilder(), nums = new StringBuilder();
		for (Object o : post("/cart/corder", "userId", user).getJSONArray("dataObject")) {
			ids.append(',').append(((JSONObject) o).getString("id"));
			nums.append(',').append(((JSONObject) o).getString("joinTime"));
		}
		return post("/order/user/submit", "userId", user, "login", user + "@@123456", "cid", ids.substring(1),
				"num", nums.substring(1)).getString("dataObject");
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
		CacheUtils.userId = id;
		CacheUtils.deviceId = "123456";
		CacheUtils.login = id + "@@123456";
		return id;
	}
}
