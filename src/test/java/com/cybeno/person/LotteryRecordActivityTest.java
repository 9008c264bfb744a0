/*
 * Robolectric tests of the lottery (win) record screen. The first test starts with no wins and has
 * a user win a filled and drawn period. It then follows that record from waiting for shipment, to
 * shipped, to signed, and finally checks that signing a record on the second page reloads only the
 * first page. The second test points the API at a closed port to check the network-failure
 * handling. It then logs the same account in from another device to check the stale-login
 * handling. mPage and mList hold the screen under test so that refresh and the wait callbacks can
 * reach it.
 */
package com.cybeno.person;

import static com.cybeno.cart.PayActivityTest.rows;
import static com.cybeno.main.NowFragmentTest.NAMES;
import static com.cybeno.main.NowFragmentTest.drawAll;
import static com.cybeno.main.NowFragmentTest.fill;
import static com.cybeno.main.NowFragmentTest.text;
import static com.cybeno.main.NowFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.goods.GoodsOfCompleteActivity;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LotteryRecordActivityTest {
	/**
	 * Set inside each test before refresh or any callback that reads it runs.
	 */
	private LotteryRecordActivity mPage;
	private ListView mList;

	@Before
	public void setUp() {
		AppHost.start();
	}

	/** Pulls to refresh and answers the first row once the new list is in. */
	private View refresh() throws Exception {
		// A finished load is detected by the list holding a different, non-null adapter, so the
		// current one is kept to compare against.
		final ListAdapter old = mList.getAdapter();
		// SwipeRefreshLayout keeps its listener in the private field mListener; calling its
		// onRefresh directly reaches the same code a pull gesture would, without simulating touch.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(mPage.findViewById(R.id.srl_lotteryRecord))).onRefresh();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mList.getAdapter() != null && mList.getAdapter() != old;
			}
		});
		// Row 0 is inflated through the adapter rather than read with getChildAt, so it works
		// before the list has laid out.
		return mList.getAdapter().getView(0, null, mList);
	}

	@Test
	public void listsTheWinsAndSignsForAShippedOne() throws Exception {
		String winner = user();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_home_person).performClick();
		main.findViewById(R.id.rl_person_lotteryRecord).performClick();
		// The main screen was opened without logging in the winner, so the first load is expected
		// to find no win records.
		mPage = Robolectric.buildActivity(LotteryRecordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		mList = (ListView) mPage.findViewById(R.id.lv_lotteryRecord);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("暂无中奖记录");
			}
		});

		// The returned period JSON supplies the goodsName and id checked against the row and the
		// detail screen below.
		JSONObject p = fill(8, 15, winner);
		drawAll();
		// Logging in as the winner only now makes the refresh below load that user's records.
		AppHost.login(NAMES.get(winner), "abc123");
		View row = refresh();
		assertEquals(p.getString("goodsName"), text(row, R.id.tv_lotteryRecord_name));
		assertEquals("商品状态：待发货", text(row, R.id.tv_lotteryRecord_status));
		// While the status reads 待发货 (waiting for shipment), the sign button is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.tv_lotteryRecord_sign).getVisibility());
		shadowOf(mList).performItemClick(0);
		GoodsOfCompleteActivity result = Robolectric.buildActivity(GoodsOfCompleteActivity.class, shadowOf(mPage).getNextStartedActivity()).setup().get();
		assertEquals(NAMES.get(winner), text(result.getWindow().getDecorView(), R.id.tv_goodsComplete_user));
		// The lucky number shown must match what the server's /indiana/detail reports for the same
		// period id.
		assertEquals("幸运号码：" + AppHost.post("/indiana/detail", "number", p.getString("id")).getJSONObject("dataObject").getString("luckyNumber"),
				text(result.getWindow().getDecorView(), R.id.tv_goodsComplete_luckyNumber));

		// After the winner adds an address, the next load is expected to show the record as
		// shipped, with a courier company.
		AppHost.post("/users/addAddress", "userId", winner, "login", winner + "@@123456", "consignee", "张三", "phone", "13900000000",
				"province", "110000", "city", "110100", "county", "110101", "district", "一号路1号");
		row = refresh();
		assertEquals("商品状态：已发货", text(row, R.id.tv_lotteryRecord_status));
		assertEquals("物流公司：顺丰速运", text(row, R.id.tv_lotteryRecord_company));
		row.findViewById(R.id.tv_lotteryRecord_sign).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要签收吗？", shadowOf(dialog).getMessage().toString());
		// Confirming the sign dialog triggers a reload that replaces this adapter; the wait below
		// keys on that.
		final ListAdapter shipped = mList.getAdapter();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mList.getAdapter() != shipped;
			}
		});
		row = mList.getAdapter().getView(0, null, mList);
		assertEquals("商品状态：已签收", text(row, R.id.tv_lotteryRecord_status));
		// A signed record shows the share button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_lotteryRecord_share).getVisibility());

		// signing on the second page reloads the list from its first page, not the page scrolled to
		for (int i = 0; i < 13; i++) {
			// One earlier win plus thirteen more gives 14 records. The first page holds 12, which
			// is the count seen after the reload below, and toEnd loads the other 2.
			fill(8, 15, winner);
			drawAll();
		}
		refresh();
		IndianaRecordActivityTest.toEnd(mList);
		rows(mPage, R.id.lv_lotteryRecord, 14);
		final ListAdapter paged = mList.getAdapter();
		// Row 12 lies on the second page. A count of 12 after the reload shows that only the first
		// page was fetched again.
		mList.getAdapter().getView(12, null, mList).findViewById(R.id.tv_lotteryRecord_sign).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mList.getAdapter() != paged;
			}
		});
		assertEquals(12, mList.getAdapter().getCount());
	}

	@Test
	public void noNetworkAndAStaleLoginAreToldToTheUser() throws Exception {
		AppHost.register("f19lot", "13519000003");
		final MainActivity main = LoginFragmentTest.openMain(true);
		// Waits for the person tab to show the name, so the account data has loaded before the API
		// address is broken.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main.getWindow().getDecorView(), R.id.tv_person_name).length() > 0;
			}
		});
		// no network: the request fails, the dialog closes and the user is told
		String server = System.getProperty("api.server");
		// Binding port 0 and closing the socket leaves a local port with nothing listening, so
		// every request to it is refused.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		System.setProperty("api.server", "http://127.0.0.1:" + gone.getLocalPort());
		// finally puts the real server address back even if the wait fails, since the stale-login
		// half of the test and later tests need it.
		try {
			main.findViewById(R.id.rl_person_lotteryRecord).performClick();
			Robolectric.buildActivity(LotteryRecordActivity.class, shadowOf(main).getNextStartedActivity()).setup();
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The shared dialog in CacheUtils closing marks that the failed request has
					// been handled.
					return !CacheUtils.mDialog.isShowing();
				}
			});
		} finally {
			System.setProperty("api.server", server);
		}
		assertTrue(ShadowToast.showedToast("网络连接失败，请检查网络状态！"));

		// a login on another device outdates this one: the user is sent to log in again
		AppHost.post("/users/login", "username", "f19lot", "password", "abc123", "deviceId", "654321");
		main.findViewById(R.id.rl_person_lotteryRecord).performClick();
		mPage = Robolectric.buildActivity(LotteryRecordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mPage.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast("登录超时，请重新登录！"));
		// The third argument is the default returned when nothing is stored, so reading false
		// against a default of true proves the login flag was set to false.
		assertFalse(CacheUtils.getLoginState(main, CacheUtils.LOGIN_STATE, true));
	}
}
