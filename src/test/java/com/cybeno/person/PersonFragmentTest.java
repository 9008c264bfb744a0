/*
 * Robolectric tests of the person tab. They cover the user data it shows and the upload of a new
 * head photo, the logout that follows a stale login, and the account-settings entry staying inert
 * until the user info has arrived. The public helpers jpeg, pick and storedHead drive the
 * camera/gallery picker and check the stored image. ShareActivityTest reuses them for its photos.
 */
package com.cybeno.person;

import static com.cybeno.login.LoginFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.login.LoginFragment;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/** A real JPEG of this size, as a camera or a gallery hands it over. */
	public static byte[] jpeg(int width, int height) throws Exception {
		// A new BufferedImage starts all black, and ImageIO encodes it, so the bytes are a valid
		// JPEG of exactly width × height pixels.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Picks the picker's item (0 拍照, 1 相册) on the activity, answers the intent it started with result. */
	public static void pick(Activity activity, int item, android.content.Intent result) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the first item first means a different dialog fails here, rather than through a
		// wrong click.
		assertEquals("拍照", shadowOf(dialog).getItems()[0].toString());
		shadowOf(dialog).clickOnItem(item);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The request code of the started intent must equal the item index: 0 for the camera, 1
		// for the gallery.
		assertEquals(item, started.requestCode);
		// receiveResult runs the activity's onActivityResult with RESULT_OK and the given data,
		// which is null for the camera branch.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
	}

	/** Waits for the head view to show the uploaded bitmap, then answers the size of the head the server stores. */
	public static int[] storedHead(final ImageView head, String id) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The upload counts as shown only when the head view draws the very bitmap
				// instance held in PersonFragment.upload.
				return head.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) head.getDrawable()).getBitmap() == PersonFragment.upload;
			}
		});
		String path = AppHost.post("/users/user/getUserMessage", "userId", id, "login", id + "@@123456")
				.getJSONObject("dataObject").getString("userHead");
		// The stored head path is relative, so it is resolved against api.server and read back to
		// get its real pixel size.
		BufferedImage img = ImageIO.read(new URL(System.getProperty("api.server") + "/" + path));
		return new int[] { img.getWidth(), img.getHeight() };
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheUserAndTakesAPhotoAsHead() throws Exception {
		String id = AppHost.register("i5person", "13505000040");
		AppHost.server.setGold(id, 350);
		final MainActivity main = LoginFragmentTest.openMain(true);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.tv_person_name).length() > 0;
			}
		});
		assertEquals("i5person", text(main, R.id.tv_person_name));
		assertEquals("ID：" + id, text(main, R.id.tv_person_userId));
		assertEquals("金币：350", text(main, R.id.rv_person_gold));

		// The camera result carries no data, so the photo is written beforehand to image.jpg in
		// external storage.
		File photo = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		photo.getParentFile().mkdirs();
		java.nio.file.Files.write(photo.toPath(), jpeg(400, 200));
		main.findViewById(R.id.ci_person_head).performClick();
		pick(main, 0, null);
		toast("头像修改成功！");
		int[] size = storedHead(PersonFragment.ci_person_head, id);
		// A 400×200 photo is stored as 80×40, so the 2:1 aspect ratio is kept at a smaller size.
		assertEquals(80, size[0]);
		assertEquals(40, size[1]);
	}

	@Test
	public void aStaleLoginLogsTheUserOut() throws Exception {
		AppHost.register("i5stale", "13505000041");
		// Logging in from device "654321" before the main screen opens makes the app's own login
		// stale on its first request.
		AppHost.post("/users/login", "username", "i5stale", "password", "abc123", "deviceId", "654321");
		MainActivity main = LoginFragmentTest.openMain(true);
		toast("登录超时，请重新登录！");
		assertFalse(CacheUtils.getLoginState(main, CacheUtils.LOGIN_STATE, true));
		assertTrue(main.isFinishing());
		// The finishing main activity started a new one; opening it must show the login fragment
		// in the fifth tab.
		MainActivity again = LoginFragmentTest.open(shadowOf(main).getNextStartedActivity());
		assertTrue(LoginFragmentTest.fifthTab(again) instanceof LoginFragment);
	}

	@Test
	public void accountSettingsOpenOnceTheUserIsIn() throws Exception {
		AppHost.register("f19early", "13519000002");
		final MainActivity main;
		// the server holds every answer: account settings tapped before the user's info arrives
		synchronized (AppHost.server) {
			main = LoginFragmentTest.openMain(true);
			main.findViewById(R.id.rl_person_accountSet).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.tv_person_name).length() > 0;
			}
		});
		main.findViewById(R.id.rl_person_accountSet).performClick();
		// Once the name shows, the same tap starts account settings with the registered phone in
		// the "phone" extra.
		assertEquals("13519000002", shadowOf(main).getNextStartedActivity().getStringExtra("phone"));
	}
}
