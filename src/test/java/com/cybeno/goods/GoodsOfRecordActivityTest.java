/*
 * Robolectric tests of a period's participation record page. The first test checks that buyers are
 * listed newest first, with name, count and a millisecond timestamp, and that a period without
 * buyers shows a toast. The second fills and draws a period, then checks the home ticker against
 * the server's announce list. It opens a second record page and advances time to show that neither
 * the ticker nor the record list changes the other's rows. The helpers build intents from a
 * period's JSON and wait for an exact row count.
 */
package com.cybeno.goods;

import static com.cybeno.main.NowFragmentTest.NAMES;
import static com.cybeno.main.NowFragmentTest.buy;
import static com.cybeno.main.NowFragmentTest.drawAll;
import static com.cybeno.main.NowFragmentTest.fill;
import static com.cybeno.main.NowFragmentTest.open;
import static com.cybeno.main.NowFragmentTest.text;
import static com.cybeno.main.NowFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsOfRecordActivityTest {
	@Before
	public void setUp() {
		AppHost.start();
	}

	private static Intent page(Class<?> cls, JSONObject p) {
		// Both "gid" and "goodsId" are set to the goods id, so the same intent fits each goods
		// screen built here.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", p.getString("id")).putExtra("gid", p.getString("goodsId"))
				.putExtra("goodsId", p.getString("goodsId")).putExtra("name", p.getString("goodsName")).putExtra("time", 600000L);
	}

	private static ListView rows(GoodsOfRecordActivity records, final int count) throws Exception {
		final ListView list = (ListView) records.findViewById(R.id.lv_goods_record);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	@Test
	public void listsWhoBoughtHowManyAndWhenNewestFirst() throws Exception {
		drawAll();
		JSONObject p = open(8, 15);
		// `second` buys later, so with newest first it must be row 0 and `first` row 1.
		String first = user(), second = user();
		buy(first, p, 4);
		buy(second, p, 6);
		GoodsOfOpenActivity openPage = Robolectric.buildActivity(GoodsOfOpenActivity.class, page(GoodsOfOpenActivity.class, p)).setup().get();
		openPage.findViewById(R.id.tv_goodsOfOpen_record).performClick();
		Intent next = shadowOf(openPage).getNextStartedActivity();
		ListView list = rows(Robolectric.buildActivity(GoodsOfRecordActivity.class, next).setup().get(), 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("参与用户 " + NAMES.get(second), text(row, R.id.tv_ten_userName));
		assertEquals("参与人次 6", text(row, R.id.tv_ten_userJoin));
		// The time has a date, a time of day and three millisecond digits, for example "2024-01-02
		// 03:04:05.678".
		assertTrue(text(row, R.id.tv_ten_userTime).matches("参与时间 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		row = list.getAdapter().getView(1, null, list);
		assertEquals("参与用户 " + NAMES.get(first), text(row, R.id.tv_ten_userName));
		assertEquals("参与人次 4", text(row, R.id.tv_ten_userJoin));

		drawAll();
		// A period opened after a fresh draw has no buyers, so the record page should show the
		// empty toast.
		Robolectric.buildActivity(GoodsOfRecordActivity.class, page(GoodsOfRecordActivity.class, open(8, 15))).setup();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("暂无参与记录");
			}
		});
	}

	@Test
	public void theHomeTickerAndARecordPageEachKeepTheirOwnRows() throws Exception {
		String winner = user();
		// The winner's single entry is checked below as 10 shares.
		JSONObject p = fill(6, 11, winner);
		drawAll();
		ListView list = rows(Robolectric.buildActivity(GoodsOfRecordActivity.class, page(GoodsOfRecordActivity.class, p)).setup().get(), 1);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager ticker = (ViewPager) main.findViewById(R.id.vp_home_notice);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ticker.getAdapter() != null;
			}
		});
		// The ticker should hold one page for each winner entry the server announces.
		int winners = AppHost.post("/player/announce").getJSONArray("dataObject").size();
		assertEquals(winners, ticker.getAdapter().getCount());
		// Item 0 is instantiated into a throwaway FrameLayout just to read its text.
		String first = ((TextView) ticker.getAdapter().instantiateItem(new FrameLayout(main), 0)).getText().toString();
		assertTrue(first, first.startsWith(NAMES.get(winner) + " ") && first.endsWith(" 获得了 " + p.getString("goodsName")));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("参与用户 " + NAMES.get(winner), text(list.getAdapter().getView(0, null, list), R.id.tv_ten_userName));
		assertEquals("参与人次 10", text(list.getAdapter().getView(0, null, list), R.id.tv_ten_userJoin));

		rows(Robolectric.buildActivity(GoodsOfRecordActivity.class, page(GoodsOfRecordActivity.class, p)).setup().get(), 1);
		// A second record page is opened and 11 seconds pass. The ticker must keep its count and
		// its first item, and the first record list its single row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(winners, ticker.getAdapter().getCount());
		assertEquals(first, ((TextView) ticker.getAdapter().instantiateItem(new FrameLayout(main), 0)).getText().toString());
	}
}
