/*
 * Tests the newest-results screen reached from the home page: its grid of drawn periods, the
 * result page a row opens, and paging at the end of the grid. Each test first creates drawn
 * periods on the test server with NowFragmentTest's helpers, then calls openFromHome, which
 * replaces mGrid with the new screen's grid and waits for its rows. mGrid is shared by
 * openFromHome, the anonymous wait conditions and the asserts, so openFromHome must set it before
 * any of them read it.
 */
package com.cybeno.home;

import static com.cybeno.main.NowFragmentTest.drawAll;
import static com.cybeno.main.NowFragmentTest.fill;
import static com.cybeno.main.NowFragmentTest.text;
import static com.cybeno.main.NowFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.goods.GoodsOfCompleteActivity;
import com.cybeno.main.MainActivity;
import com.cybeno.main.NowFragmentTest;
import com.cybeno.micangduobao.R;
import com.cybeno.person.IndianaRecordActivityTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewestActivityTest {
	/**
	 * Grid of the screen last opened by openFromHome; each call replaces it, so a grid from an
	 * earlier screen is no longer checked.
	 */
	private GridView mGrid;

	@Before
	public void setUp() {
		AppHost.start();
	}

	/**
	 * Clicks the newest icon on a freshly set-up MainActivity, builds the activity from the intent
	 * that click recorded, and blocks until the grid's adapter holds at least one row, so callers
	 * can read row 0 at once.
	 */
	private NewestActivity openFromHome() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_main_newest).performClick();
		NewestActivity page = Robolectric.buildActivity(NewestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		mGrid = (GridView) page.findViewById(R.id.gv_newest1);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mGrid.getAdapter() != null && mGrid.getAdapter().getCount() > 0;
			}
		});
		return page;
	}

	@Test
	public void listsDrawnPeriodsNewestFirstAndARowOpensItsResult() throws Exception {
		String winner = user();
		// The newer period is filled second, with goods 15 in category 8, so it must head the
		// grid; the older one, goods 11 in category 6, must follow at position 1.
		JSONObject older = fill(6, 11, winner), newer = fill(8, 15, winner);
		drawAll();
		// The lucky number is read from the server's detail for the newer period, because both the
		// grid row and the result page must show it.
		JSONObject detail = AppHost.post("/indiana/detail", "number", newer.getString("id")).getJSONObject("dataObject");
		NewestActivity page = openFromHome();
		View row = mGrid.getAdapter().getView(0, null, mGrid);
		assertEquals("期号：" + newer.getString("id"), text(row, R.id.tv_new_issue));
		assertEquals(newer.getString("goodsName"), text(row, R.id.tv_new_name));
		assertEquals(NowFragmentTest.NAMES.get(winner), text(row, R.id.tv_new_user));
		assertEquals(detail.getString("luckyNumber"), text(row, R.id.tv_new_number));
		assertEquals("10", text(row, R.id.tv_new_part));
		assertEquals("期号：" + older.getString("id"), text(mGrid.getAdapter().getView(1, null, mGrid), R.id.tv_new_issue));

		// Clicking row 0 must open the result page of the newer period, whose fields are checked
		// against the same server data.
		shadowOf(mGrid).performItemClick(0);
		Intent intent = shadowOf(page).getNextStartedActivity();
		GoodsOfCompleteActivity result = Robolectric.buildActivity(GoodsOfCompleteActivity.class, intent).setup().get();
		View root = result.getWindow().getDecorView();
		assertEquals(newer.getString("goodsName"), text(root, R.id.tv_goodsOpenComplete_name));
		assertEquals(NowFragmentTest.NAMES.get(winner), text(root, R.id.tv_goodsComplete_user));
		assertEquals(winner, text(root, R.id.tv_goodsComplete_userId));
		assertEquals("幸运号码：" + detail.getString("luckyNumber"), text(root, R.id.tv_goodsComplete_luckyNumber));
		assertEquals(newer.getString("id"), text(root, R.id.tv_goodsComplete_number));
		assertEquals("10人次", text(root, R.id.tv_goodsComplete_need));
		// Only the shape of the draw time is checked, a four-digit year through seconds, because
		// the moment itself depends on the server clock.
		assertTrue(text(root, R.id.tv_goodsComplete_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		final ViewPager images = (ViewPager) root.findViewById(R.id.vp_goodsOfComplete_banner);
		// The banner pager gets its adapter after the page's texts are filled, so the image count
		// is read only once the adapter is set.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return images.getAdapter() != null;
			}
		});
		assertEquals(1, images.getAdapter().getCount());
	}

	@Test
	public void reachingTheEndLoadsTheNextPageAndKeepsTheGridWhenThereIsNone() throws Exception {
		String buyer = user();
		// Each pass fills and draws one more period of goods 11 for the same buyer, until the
		// first page of drawn periods holds 12 or more.
		while (AppHost.post("/indiana/new/opened", "pageNo", "1").getJSONArray("dataObject").size() < 12) {
			fill(6, 11, buyer);
			drawAll();
		}
		// exactly 12: the page past them is empty, and the grid stays
		NewestActivity page = openFromHome();
		// Scrolling to the end asks for page 2; the wait condition is already true, so the asserts
		// below check whatever the grid holds once that call returns.
		IndianaRecordActivityTest.toEnd(mGrid);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		assertEquals(12, mGrid.getAdapter().getCount());
		assertEquals(View.VISIBLE, mGrid.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rl_newest1_no).getVisibility());

		// One more drawn period means page 2 is no longer empty; openFromHome then points mGrid at
		// the new screen's grid.
		fill(8, 15, buyer);
		drawAll();
		openFromHome();
		IndianaRecordActivityTest.toEnd(mGrid);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mGrid.getAdapter().getCount() > 12;
			}
		});
		// Row 12, the thirteenth, must be page 2's first period; substring(3) drops the
		// three-character issue prefix so that only the bare id is compared.
		assertEquals(AppHost.post("/indiana/new/opened", "pageNo", "2").getJSONArray("dataObject").getJSONObject(0).getString("id"),
				text(mGrid.getAdapter().getView(12, null, mGrid), R.id.tv_new_issue).substring(3));
	}

	@Test
	public void aTouchFlingAndRestAtTheEndLoadTheNextPageOnce() throws Exception {
		String buyer = user();
		// Fills and draws until a request for page 2 answers with the success description, so that
		// a next page exists to load.
		while (!"查询成功".equals(AppHost.post("/indiana/new/opened", "pageNo", "2").getString("errorDescription"))) {
			fill(6, 11, buyer);
			drawAll();
		}
		openFromHome();
		// Selects row 11, the last row of a 12-row first page, and lets the main looper run for
		// 100 ms so the grid lays out around it.
		mGrid.setSelection(11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// AbsListView keeps its scroll listener in a private field, so reflection fetches the
		// listener the screen set, and the scroll states are delivered to it directly.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(mGrid);
		// Touch, fling and idle are sent in the order a real drag produces them, and only one load
		// may follow from them.
		scroll.onScrollStateChanged(mGrid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScrollStateChanged(mGrid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		scroll.onScrollStateChanged(mGrid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		// 13 expects the next page to be appended once, even though three scroll states arrived.
		assertEquals(13, mGrid.getAdapter().getCount());
	}
}
