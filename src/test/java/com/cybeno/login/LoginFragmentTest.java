/*
 * Tests logging in and out on MainActivity's fifth tab, and checks that a guest cart kept in the
 * static CacheUtils.mGoodsListInfos is added to the account at log-in. openMain sets the stored
 * state and opens that tab, open does the same for a given intent, and fifthTab reports which
 * fragment the tab holds. The other login tests also use the static helpers type and toast.
 */
package com.cybeno.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.adapter.MyFragmentAdapter;
import com.cybeno.bean.GoodsList;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.person.PersonFragment;
import com.cybeno.person.SetActivity;
import com.cybeno.tool.CacheUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

	@Before
	public void setUp() {
		AppHost.start();
		// The guest cart is a static list, so it is emptied before and after each test to keep one
		// test's entries out of the next.
		CacheUtils.mGoodsListInfos.clear();
	}

	@After
	public void clearGuestCart() {
		CacheUtils.mGoodsListInfos.clear();
	}

	/** Opens MainActivity on its fifth tab (login page when logged out, person center when logged in). */
	public static MainActivity openMain(boolean loggedIn) {
		// With loggedIn true, the login state and user id are left as stored, so they are whatever
		// the last AppHost.register left behind.
		CacheUtils.putFirstState(RuntimeEnvironment.getApplication(), CacheUtils.FIRST_STATE, true);
		if (!loggedIn) {
			CacheUtils.putLoginState(RuntimeEnvironment.getApplication(), CacheUtils.LOGIN_STATE, false);
			CacheUtils.putUserId(RuntimeEnvironment.getApplication(), CacheUtils.USER_ID, null);
		}
		return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	public static MainActivity open(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(R.id.rb_home_person).performClick();
		// Idling runs the work posted by the tab click, so the fragment is in place when the
		// caller checks it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void toast(final String text) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Some toasts only follow a server answer, so this waits until the text has been
				// shown instead of reading the latest toast once.
				return ShadowToast.showedToast(text);
			}
		});
	}

	public static Object fifthTab(MainActivity main) {
		// vp_home is static in MainActivity, so the main argument is not read; position 4 is the
		// fifth page.
		return ((MyFragmentAdapter) MainActivity.vp_home.getAdapter()).getItem(4);
	}

	@Test
	public void logsInAndAddsTheGuestCart() throws Exception {
		AppHost.register("i5login", "13505000001");
		JSONArray hot = AppHost.post("/indiana/hot", "pageNo", "1").getJSONArray("dataObject");
		GoodsList.GoodsListInfo guest = new GoodsList().new GoodsListInfo();
		// The guest entry copies the last period on the first hot page, with two shares, and is
		// put in the cart before the screen opens.
		guest.id = hot.getJSONObject(hot.size() - 1).getIntValue("id");
		guest.goodsId = hot.getJSONObject(hot.size() - 1).getIntValue("goodsId");
		guest.joinTime = 2;
		CacheUtils.mGoodsListInfos.add(guest);

		MainActivity main = openMain(false);
		assertTrue(fifthTab(main) instanceof LoginFragment);
		main.findViewById(R.id.btn_login_login).performClick();
		// The empty-account check shows its toast without a server call, so the latest toast is
		// read at once; the wrong-password answer below needs toast to wait.
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		type(main, R.id.et_login_userId, "i5login");
		type(main, R.id.et_login_pwd, "abc999");
		main.findViewById(R.id.btn_login_login).performClick();
		toast("用户名或密码错误！");
		assertFalse(CacheUtils.getLoginState(main, CacheUtils.LOGIN_STATE, false));

		type(main, R.id.et_login_pwd, "abc123");
		main.findViewById(R.id.btn_login_login).performClick();
		toast("登录成功！");
		assertTrue(main.isFinishing());
		assertTrue(CacheUtils.getLoginState(main, CacheUtils.LOGIN_STATE, false));
		String id = CacheUtils.getUserId(main, CacheUtils.USER_ID, null);
		// After log-in MainActivity is started again; open builds it from that intent, and its
		// fifth tab must now be the person center.
		assertTrue(fifthTab(open(shadowOf(main).getNextStartedActivity())) instanceof PersonFragment);
		toast("已加入购物车");
		// The first entry of the account's server cart must be the guest period, with its two
		// shares.
		JSONObject cart = AppHost.post("/cart/corder", "userId", id).getJSONArray("dataObject").getJSONObject(0);
		assertEquals(guest.id, cart.getIntValue("indianaId"));
		assertEquals(2, cart.getIntValue("joinTime"));
		// the guest cart is now the account's: nothing is left to add at the next log-in
		assertTrue(CacheUtils.mGoodsListInfos.isEmpty());
	}

	@Test
	public void logsOutFromSettings() throws Exception {
		AppHost.register("i5logout", "13505000002");
		MainActivity main = openMain(true);
		main.findViewById(R.id.btn_person_set).performClick();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Logging out must clear the stored state, finish the first screen and start a new one
		// whose fifth tab is the login page.
		set.findViewById(R.id.btn_set_logout).performClick();
		assertFalse(CacheUtils.getLoginState(set, CacheUtils.LOGIN_STATE, false));
		assertTrue(main.isFinishing());
		assertTrue(fifthTab(open(shadowOf(set).getNextStartedActivity())) instanceof LoginFragment);
	}
}
