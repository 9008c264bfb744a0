/*
 * Builds users who can win and share, and tests posting a share from the win record. winner
 * registers and logs in a well-funded user with a default address. win makes that user buy out,
 * and sign for, a type 1 period. share posts a share directly through the API. The invite, reward
 * and share-record tests reuse all three. The test opens the share screen from the lottery record
 * and checks that committing without a photo is refused. It then adds one camera photo and one
 * gallery photo, checks that the server stores both, and checks that a second share of the same
 * win is refused.
 */
package com.cybeno.person;

import static com.cybeno.cart.PayActivityTest.next;
import static com.cybeno.cart.PayActivityTest.rows;
import static com.cybeno.login.LoginFragmentTest.toast;
import static com.cybeno.login.LoginFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/** Registers a user (invite code inviter, or "") with plenty of gold and an address (so that a win ships), logs in as them; answers the id. */
	public static String winner(String name, String phone, String inviter) throws Exception {
		// An SMS code is requested first, so smsCode(phone) has a code to hand back for checkNo.
		AppHost.post("/msg/send", "phone", phone);
		assertEquals(0, AppHost.post("/users/regist", "userName", name, "relationId", inviter, "userPhone", phone, "password", "abc123",
				"repassword", "abc123", "checkNo", AppHost.server.smsCode(phone)).getIntValue("code"));
		String user = AppHost.login(name, "abc123");
		// The large balance is there so that win can pay for every share of a period.
		AppHost.server.setGold(user, 100000);
		AppHost.post("/users/addAddress", "userId", user, "login", user + "@@123456", "consignee", "张三", "phone", phone,
				"province", "110000", "city", "110100", "county", "110101", "district", "长安街1号", "isDefault", "1");
		return user;
	}

	/** The user buys every share of the smallest unsold type 1 period, the draw runs and the user signs for it; answers the period. */
	public static String win(String user) throws Exception {
		JSONObject period = null;
		for (Object o : AppHost.post("/indiana/type", "type", "1", "pageNo", "1").getJSONArray("dataObject")) {
			JSONObject p = (JSONObject) o;
			// A period replaces the held one only if none of its shares is sold (partTime 0) and
			// its totalNeedTime is strictly smaller, so ties keep the earlier one. For example,
			// unsold periods needing 10, 5 and 5 end on the first 5.
			period = p.getIntValue("partTime") > 0 || period != null && period.getIntValue("totalNeedTime") <= p.getIntValue("totalNeedTime") ? period : p;
		}
		String order = AppHost.order(user, period.getIntValue("id"), period.getIntValue("totalNeedTime"));
		assertEquals(0, AppHost.post("/order/user/pay", "userId", user, "login", user + "@@123456", "oid", order).getIntValue("code"));
		// Moving the server clock forward 11 minutes lets the draw for the sold-out period run
		// before the user signs.
		AppHost.server.advanceClock(11 * 60 * 1000);
		JSONObject signed = AppHost.post("/order/user/sign", "userId", user, "login", user + "@@123456", "id", period.getString("id"));
		// The whole reply is the failure message, so a failed sign shows the server's reason.
		assertEquals(signed.toString(), 0, signed.getIntValue("code"));
		return period.getString("id");
	}

	/** Posts a share of the period as ShareActivity does (a JSON body with one base64 photo). */
	public static void share(String user, String period, String content) throws Exception {
		JSONArray imgs = new JSONArray();
		// The photo goes in the list as one entry, with an 8×8 JPEG base64-encoded under imgUrl.
		imgs.add(new JSONObject().fluentPut("imgUrl", Base64.getEncoder().encodeToString(PersonFragmentTest.jpeg(8, 8))));
		assertEquals(0, AppHost.postJson("/sun/sunAdd", new JSONObject().fluentPut("userId", user).fluentPut("login", user + "@@123456")
				.fluentPut("indianaId", period).fluentPut("title", "晒单").fluentPut("content", content).fluentPut("list", imgs))
				.getIntValue("code"));
	}

	@Test
	public void postsAShareOfAWinWithACameraAndAGalleryPhoto() throws Exception {
		AppHost.start();
		String user = winner("i9sun", "13900000901", "");
		String period = win(user);
		MainActivity main = LoginFragmentTest.openMain(true);
		main.findViewById(R.id.rl_person_lotteryRecord).performClick();
		LotteryRecordActivity wins = Robolectric.buildActivity(LotteryRecordActivity.class, next(main)).setup().get();
		ListView list = rows(wins, R.id.lv_lotteryRecord, 1);
		// Idling lets the list lay out the row before getChildAt reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.getChildAt(0).findViewById(R.id.tv_lotteryRecord_share).performClick();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next(wins)).setup().get();
		assertEquals("第" + period + "期", ((TextView) share.findViewById(R.id.tv_share_number)).getText().toString());

		type(share, R.id.et_share_content, "很满意，已经用上了");
		share.findViewById(R.id.btn_share_commit).performClick();
		// Committing with text but no photo is refused with this toast.
		assertEquals("请至少上传一张图片！", ShadowToast.getTextOfLatestToast());
		File photo = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		photo.getParentFile().mkdirs();
		// This file stands in for the camera shot taken by pick item 0, whose result carries no
		// data.
		Files.write(photo.toPath(), PersonFragmentTest.jpeg(400, 200));
		share.findViewById(R.id.btn_share_addPhoto1).performClick();
		PersonFragmentTest.pick(share, 0, null);
		Uri picked = Uri.parse("content://media/external/images/media/9");
		// The shadow content resolver serves these bytes for the Uri, so the gallery branch can
		// open the picked image.
		shadowOf(share.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PersonFragmentTest.jpeg(240, 120)));
		share.findViewById(R.id.btn_share_addPhoto2).performClick();
		PersonFragmentTest.pick(share, 1, new Intent().setData(picked));
		share.findViewById(R.id.btn_share_commit).performClick();
		toast("晒单成功！");
		assertTrue(share.isFinishing());
		// The user's shares are read back from the server: the first holds the typed content and
		// both photos.
		JSONObject posted = AppHost.post("/sun/user/sun", "userId", user, "login", user + "@@123456").getJSONArray("dataObject").getJSONObject(0);
		assertEquals("很满意，已经用上了", posted.getString("content"));
		assertEquals(2, posted.getJSONArray("list").size());

		// Tapping share again on the same win is refused, because it has already been shared.
		list.getChildAt(0).findViewById(R.id.tv_lotteryRecord_share).performClick();
		toast("您已晒过单了！");
	}
}
