/*
 * Tests MainActivity's newest tab, which lists full periods counting down to their draw, and holds
 * the static helpers the other tests use to create users, buy periods and draw them on the test
 * server. user registers a fresh account, open finds an untouched period of a goods, buy pays for
 * shares, fill buys a whole period, and drawAll moves the server clock so full periods are drawn.
 * Tests usually call these in the order user, fill, then drawAll or a refresh of the screen.
 */
package com.cybeno.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.goods.GoodsOfOpenActivity;
import com.cybeno.home.NewestActivity;
import com.cybeno.micangduobao.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NowFragmentTest {
	/** The names of the users made here, by id. */
	public static final Map<String, String> NAMES = new HashMap<String, String>();
	/**
	 * Counter for user names and phone numbers; it is static, so names stay distinct across every
	 * test in one run, and NAMES is never cleared.
	 */
	private static int sUsers;

	@Before
	public void setUp() {
		AppHost.start();
	}

	/** A new user, logged in as the app would be; answers the id. */
	public static String user() throws Exception {
		// sUsers is post-incremented: the first call makes the name draw8_0 and, with sUsers
		// already at 1, the phone 19788000001.
		String name = "draw8_" + sUsers++;
		String id = AppHost.register(name, String.format("19788%06d", sUsers));
		NAMES.put(id, name);
		return id;
	}

	/** The open period of goods gid in category cat that nobody joined yet (a partly sold one is filled and drawn first). */
	public static JSONObject open(int cat, int gid) throws Exception {
		for (Object o : AppHost.post("/indiana/list", "catId", String.valueOf(cat)).getJSONArray("dataObject")) {
			JSONObject p = (JSONObject) o;
			// A period of this goods that already has shares is finished first: a new user buys
			// the rest (for example 7 shares when 3 of 10 are sold), the period is drawn, and the
			// search restarts on a fresh list.
			if (p.getIntValue("goodsId") == gid && p.getIntValue("partTime") > 0) {
				buy(user(), p, p.getIntValue("totalNeedTime") - p.getIntValue("partTime"));
				drawAll();
				return open(cat, gid);
			}
			if (p.getIntValue("goodsId") == gid) {
				return p;
			}
		}
		// Reached when the list the server returned holds no period of this goods.
		throw new AssertionError("no open period of goods " + gid);
	}

	/** Buys count shares of the period for the user as the app does: cart, order, pay with gold. */
	public static void buy(String user, JSONObject period, int count) throws Exception {
		String login = user + "@@123456";
		// The order is created first, then the user's gold is set to 100000 so the payment is not
		// held back by the balance.
		String order = AppHost.order(user, period.getIntValue("id"), count);
		AppHost.server.setGold(user, 100000);
		JSONObject paid = AppHost.post("/order/user/pay", "userId", user, "login", login, "oid", order, "aid", "0");
		// A non-zero code fails the test, with the whole answer as the failure message.
		assertEquals(paid.toString(), 0, paid.getIntValue("code"));
	}

	/** Buys all shares of a new period of goods gid for the user; answers the period. */
	public static JSONObject fill(int cat, int gid, String user) throws Exception {
		JSONObject p = open(cat, gid);
		buy(user, p, p.getIntValue("totalNeedTime"));
		return p;
	}

	/** Moves the server clock past every countdown, so the next request draws each full period. */
	public static void drawAll() throws Exception {
		// 11 × 60 × 1000 = 660,000 ms, or eleven minutes; the request that follows is what draws
		// the periods.
		AppHost.server.advanceClock(11 * 60 * 1000);
		AppHost.post("/indiana/current/open");
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void withNothingFullShowsTheEmptyStateWhoseButtonGoesHome() throws Exception {
		// Drawing first clears any full period a previous test left, so the tab has nothing to
		// list.
		drawAll();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_home_newest).performClick();
		final View none = main.findViewById(R.id.rl_newest_no);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, main.findViewById(R.id.gv_newest).getVisibility());
		main.findViewById(R.id.tv_newest_join).performClick();
		// The empty state's button must move the shared pager back to its first page.
		assertEquals(0, MainActivity.vp_home.getCurrentItem());
	}

	@Test
	public void aFullPeriodCountsDownOnItsPageAndOpensTheNewestResultsAtZero() throws Exception {
		drawAll();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_home_newest).performClick();
		JSONObject p = fill(6, 11, user());
		// 595,000 ms is nine minutes fifty-five seconds on the server clock after the fill; the
		// countdown must then read under ten minutes and end within the loop below.
		AppHost.server.advanceClock(595000);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.srl_newest))).onRefresh();
		final GridView grid = (GridView) main.findViewById(R.id.gv_newest);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		});
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(p.getString("goodsName"), text(cell, R.id.tv_new_name));
		assertEquals("期号：" + p.getString("id"), text(cell, R.id.tv_new_issue));
		// Runs one queued main-looper task so the row's countdown text is updated before it is
		// read.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(text(grid.getAdapter().getView(0, null, grid), R.id.tv_new_count).matches("00:0\\d:\\d+"));

		shadowOf(grid).performItemClick(0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsOfOpenActivity.class.getName(), intent.getComponent().getClassName());
		GoodsOfOpenActivity page = Robolectric.buildActivity(GoodsOfOpenActivity.class, intent).setup().get();
		View root = page.getWindow().getDecorView();
		assertEquals(p.getString("goodsName"), text(root, R.id.tv_goodsOpen_name));
		assertEquals(p.getString("id"), text(root, R.id.tv_goodsOpen_number));
		assertTrue(text(root, R.id.tv_goodsOpen_Time).matches("00:0\\d:\\d+"));
		// Idles 10 ms at a time for at most 2000 steps, 20 seconds in all, until the open page has
		// finished itself and the row shows the waiting text.
		for (int i = 0; i < 2000 && !(page.isFinishing() && "等待揭晓".equals(text(grid.getAdapter().getView(0, null, grid), R.id.tv_new_count))); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(page.isFinishing());
		// Two starts of NewestActivity are expected once the countdown reaches zero; each call
		// takes one start off the recorded queue.
		assertEquals(NewestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(NewestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("等待揭晓", text(grid.getAdapter().getView(0, null, grid), R.id.tv_new_count));

		// Ten more seconds on both the server and the main looper let the period be drawn and the
		// tab's next poll find nothing full, so the empty view must appear.
		AppHost.server.advanceClock(10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		final View none = main.findViewById(R.id.rl_newest_no);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void theListShowsOnResumeAndClosingTheScreenStopsItsPoll() throws Exception {
		drawAll();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.get().findViewById(R.id.rb_home_newest).performClick();
		fill(6, 11, user());
		// Pausing and resuming after the fill must bring the new period onto the grid without a
		// manual refresh.
		screen.pause().resume();
		final GridView grid = (GridView) screen.get().findViewById(R.id.gv_newest);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		});
		ListAdapter shown = grid.getAdapter();
		screen.pause().stop().destroy();
		// After destroy, eleven idle seconds give any poll still running time to fire; the grid
		// must keep the same adapter, which shows that nothing replaced it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		assertSame(shown, grid.getAdapter());
	}

	@Test
	public void leavingACountdownPageStopsItsCountdown() throws Exception {
		// The page is built directly from an intent with a time extra of 2000L, with no full
		// period behind it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsOfOpenActivity.class).putExtra("time", 2000L);
		ActivityController<GoodsOfOpenActivity> page = Robolectric.buildActivity(GoodsOfOpenActivity.class, intent).setup();
		// Back(null) leaves the page, and after destroy five idle seconds must pass without the
		// page starting any activity.
		page.get().Back(null);
		page.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(page.get()).getNextStartedActivity());
	}
}
