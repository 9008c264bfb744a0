/*
 * Robolectric tests that drive the purchase path from the cart to payment against AppHost's
 * server. The path runs through the cart, the order confirm page, the pay page, the completion
 * list, the lucky-number page and the gold records. A second test points the app's API base at a
 * loopback server that returns an HTML body for the order submit. It checks that the confirm page
 * stays open and that a later submit still goes on. The static helpers `next` and `rows` poll
 * through `AppHost.waitFor` and are shared by other test classes.
 */
package com.cybeno.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.LuckyActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.person.MyGoldActivity;
import com.cybeno.tool.CacheUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/**
	 * Polls until the shadow of `from` reports a started activity and returns that intent. The
	 * one-slot array carries the value out, because the anonymous Callable can only capture final
	 * locals.
	 */
	public static Intent next(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/**
	 * Waits until the list has an adapter whose count equals `count` exactly. A list that ends up
	 * with more or fewer rows never satisfies the condition.
	 */
	public static ListView rows(Activity a, int id, final int count) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	@Test
	public void submitsAndPaysWithGoldThenShowsNumbersAndGoldRecords() throws Exception {
		AppHost.start();
		// The cached goods list is static, so rows left by an earlier test would otherwise show up
		// in this cart.
		CacheUtils.mGoodsListInfos.clear();
		// The returned user id is reused below, together with the password suffix "@@123456", as
		// the login token for direct server calls.
		String user = AppHost.register("pay1", "13900000611");
		// A cached balance of "0" makes the first pay attempt fail with the insufficient-balance
		// toast.
		CacheUtils.putUserGold(RuntimeEnvironment.getApplication(), CacheUtils.USER_GOLD, "0");
		// A default address is stored so that the pay page has a consignee name to show.
		AppHost.post("/users/addAddress", "userId", user, "login", user + "@@123456", "consignee", "张三", "phone", "13900000612",
				"province", "110000", "city", "110100", "county", "110101", "district", "长安街1号", "isDefault", "1");
		MainActivity main = CartFragmentTest.home();
		// Five goods go in, so the cart tab is expected to show 5 rows.
		CartFragmentTest.add(main, CartFragmentTest.first(1, 0), CartFragmentTest.first(1, 1), CartFragmentTest.first(1, 2),
				CartFragmentTest.first(1, 3), CartFragmentTest.first(10, 0));
		ListView cart = CartFragmentTest.cartTab(main, 5);
		// Pressing plus on row 0 raises it to two shares; its name is kept to match the same row
		// on the completion page.
		CartFragmentTest.in(cart, 0, R.id.tv_shopList_plus).performClick();
		String name = CartFragmentTest.in(cart, 0, R.id.tv_shopList_name).getText().toString();
		assertEquals("150", ((TextView) main.findViewById(R.id.tv_cart_gold)).getText().toString());

		main.findViewById(R.id.btn_cart_commit).performClick();
		ConfirmListActivity confirm = Robolectric.buildActivity(ConfirmListActivity.class, next(main)).setup().get();
		ListView lines = rows(confirm, R.id.lv_confirm, 5);
		assertEquals("x2", CartFragmentTest.in(lines, 0, R.id.tv_confirm_number).getText().toString());
		assertEquals("150 金币", ((TextView) confirm.findViewById(R.id.tv_confirm_gold)).getText().toString());
		confirm.findViewById(R.id.btn_confirm_commit).performClick();
		Intent pay = next(confirm);
		assertEquals("订单提交成功！", ShadowToast.getTextOfLatestToast());

		PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		assertEquals("150金币", ((TextView) payActivity.findViewById(R.id.tv_pay_sum)).getText().toString());
		assertEquals("余额：0 金币", ((TextView) payActivity.findViewById(R.id.tv_pay_balance)).getText().toString());
		CartFragmentTest.text(payActivity, R.id.tv_pay_addressName, "姓名：张三");
		payActivity.findViewById(R.id.btn_pay_clean).performClick();
		assertEquals("余额不足！", ShadowToast.getTextOfLatestToast());

		// Gold is raised both on the server and in the cache to 160, which covers the 150 total.
		// The pay page is rebuilt from the same intent so that it reads the new balance.
		AppHost.server.setGold(user, 160);
		CacheUtils.putUserGold(RuntimeEnvironment.getApplication(), CacheUtils.USER_GOLD, "160");
		payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		CartFragmentTest.text(payActivity, R.id.tv_pay_addressName, "姓名：张三");
		payActivity.findViewById(R.id.btn_pay_clean).performClick();
		PayCompleteActivity done = Robolectric.buildActivity(PayCompleteActivity.class, next(payActivity)).setup().get();
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		ListView bought = rows(done, R.id.lv_payComplete, 5);
		assertEquals(name, CartFragmentTest.in(bought, 0, R.id.tv_payCom_name).getText().toString());
		assertEquals("参与人次：2", CartFragmentTest.in(bought, 0, R.id.tv_payCom_join).getText().toString());

		// Row 0 had 2 shares, so its number page is expected to list two consecutive numbers.
		bought.getChildAt(0).findViewById(R.id.tv_comPay_number).performClick();
		LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class, next(done)).setup().get();
		assertEquals("您本期总共参与了2人次", ((TextView) lucky.findViewById(R.id.tv_lucky_number)).getText().toString());
		ListView numbers = rows(lucky, R.id.lv_lucky_list, 2);
		long first = Long.parseLong(numbers.getAdapter().getItem(0).toString());
		assertEquals(first + 1, Long.parseLong(numbers.getAdapter().getItem(1).toString()));

		// The "PagerNumber" extra "4" opens MainActivity on the person page, where the my-gold
		// entry is shown.
		Intent person = new Intent().putExtra("PagerNumber", "4");
		main = Robolectric.buildActivity(MainActivity.class, person).setup().get();
		main.findViewById(R.id.rl_person_myGold).performClick();
		MyGoldActivity gold = Robolectric.buildActivity(MyGoldActivity.class, next(main)).setup().get();
		// Exactly one gold record is expected: the 150-gold payment, shown with status "夺宝".
		ListView trades = rows(gold, R.id.lv_myGold, 1);
		assertEquals("夺宝", CartFragmentTest.in(trades, 0, R.id.tv_myGold_status).getText().toString());
		assertEquals("150金币", CartFragmentTest.in(trades, 0, R.id.tv_myGold_number).getText().toString());
	}

	@Test
	public void anErrorPageForTheOrderKeepsTheConfirmPage() throws Exception {
		AppHost.start();
		CacheUtils.mGoodsListInfos.clear();
		AppHost.register("pay2", "13900000613");
		MainActivity main = CartFragmentTest.home();
		CartFragmentTest.add(main, CartFragmentTest.first(1, 0));
		CartFragmentTest.cartTab(main, 1);
		main.findViewById(R.id.btn_cart_commit).performClick();
		ConfirmListActivity confirm = Robolectric.buildActivity(ConfirmListActivity.class, next(main)).setup().get();
		// a proxy answers the submit with an error page
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
				ex.sendResponseHeaders(200, page.length);
				ex.getResponseBody().write(page);
				ex.close();
			}
		});
		proxy.start();
		// The old API base is kept so that the finally block can restore it and stop the proxy,
		// even when the toast check fails.
		String api = System.getProperty("api.server");
		System.setProperty("api.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
		try {
			confirm.findViewById(R.id.btn_confirm_commit).performClick();
			LoginFragmentTest.toast("网络连接失败，请检查网络状态！");
		} finally {
			System.setProperty("api.server", api);
			proxy.stop(0);
		}
		// The failed submit must leave the confirm page open so the user can retry.
		assertTrue(!confirm.isFinishing());
		// the next submit reaches the pay page
		confirm.findViewById(R.id.btn_confirm_commit).performClick();
		// With the API base restored, the same button starts PayActivity.
		assertEquals(PayActivity.class.getName(), next(confirm).getComponent().getClassName());
	}
}
