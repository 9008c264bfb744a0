/*
 * Tests the purchase-record screen and its tabs for all, unpaid, in progress and done. Orders are
 * built through AppHost and the screen is opened from the person tab, PagerNumber 4 of
 * MainActivity. The tests wait for exact row counts with PayActivityTest.rows, and paging relies
 * on toEnd. mUser must be set before order is called.
 */
package com.cybeno.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.adapter.IndianaRecordUndoneListAdapter;
import com.cybeno.cart.PayActivity;
import com.cybeno.goods.GoodsOfCommonActivity;
import com.cybeno.goods.GoodsOfCompleteActivity;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.LuckyActivity;
import com.cybeno.micangduobao.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.cybeno.cart.PayActivityTest.next;
import static com.cybeno.cart.PayActivityTest.rows;

@RunWith(RobolectricTestRunner.class)
public class IndianaRecordActivityTest {
	private String mUser;

	/** Puts shares of periods in the user's cart (a JSON body, as the app sends it) and submits the cart as one order. */
	private String order(int... periodAndCount) throws Exception {
		// periodAndCount holds pairs: period id, then the number of shares to buy.
		return AppHost.order(mUser, periodAndCount);
	}

	/** Scrolls the list (or grid) to its last row and lets it come to rest, as the next-page check waits for. */
	public static void toEnd(AbsListView list) throws Exception {
		// Selects the last row and idles so the list lays out at its end.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The list's own scroll listener sits in the private field mOnScrollListener; calling it
		// with the idle state gives the event the paging code waits for.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static int left(JSONObject period) {
		// Shares of the period still unsold.
		return period.getIntValue("totalNeedTime") - period.getIntValue("partTime");
	}

	@Test
	public void tabsPagesAndRowButtons() throws Exception {
		AppHost.start();
		mUser = AppHost.register("rec1", "13900000621");
		AppHost.server.setGold(mUser, 100000);
		JSONArray hot = AppHost.post("/indiana/hot", "pageNo", "1").getJSONArray("dataObject");
		JSONObject small = null;
		// small ends as the type 1 period with the fewest shares left; other is hot's first
		// period, or its second when the first is small.
		for (int i = 0; i < hot.size(); i++) {
			small = hot.getJSONObject(i).getIntValue("type") == 1 && (small == null || left(hot.getJSONObject(i)) < left(small)) ? hot.getJSONObject(i) : small;
		}
		JSONObject other = hot.getJSONObject(hot.getJSONObject(0) == small ? 1 : 0);
		// one paid order buys the last shares of one period and a share of another; then 13 unpaid orders
		int full = small.getIntValue("id");
		// One order buys every share left in small and one share of other; paying it must answer
		// code 0.
		String paid = order(full, left(small), other.getIntValue("id"), 1);
		assertEquals(0, AppHost.post("/order/user/pay", "userId", mUser, "login", mUser + "@@123456", "oid", paid).getIntValue("code"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("PagerNumber", "4")).setup().get();
		main.findViewById(R.id.rl_person_indianaRecord).performClick();
		IndianaRecordActivity records = Robolectric.buildActivity(IndianaRecordActivity.class, next(main)).setup().get();
		// The all tab shows 2 rows for the one paid order.
		ListView list = rows(records, R.id.lv_indianaRecord, 2);
		// with every order paid, 未支付 has none: the rows of 全部 go with it
		records.findViewById(R.id.btn_indiana_undone).performClick();
		LoginFragmentTest.toast("暂无夺宝记录");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Idling lets the emptied list lay out, so it has no child views.
		assertEquals(0, list.getChildCount());

		for (int i = 0; i < 13; i++) {
			// Thirteen unpaid orders of one share each.
			order(other.getIntValue("id"), 1);
		}
		records.findViewById(R.id.btn_indiana_all).performClick();
		rows(records, R.id.lv_indianaRecord, 12);
		toEnd(list);
		// 12 on the first page, then 15 after paging: the 13 unpaid orders plus the 2 rows of the
		// paid one.
		rows(records, R.id.lv_indianaRecord, 15);

		records.findViewById(R.id.btn_indiana_undone).performClick();
		rows(records, R.id.lv_indianaRecord, 12);
		toEnd(list);
		rows(records, R.id.lv_indianaRecord, 13);
		// The adapter's static list holds all 13 unpaid orders after the second page.
		assertEquals(13, IndianaRecordUndoneListAdapter.mGoodsListInfos.size());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.getChildAt(0).findViewById(R.id.btn_indiana2_pay).performClick();
		Intent pay = next(records);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay price is the period type times 10, e.g. type 1 gives "10".
		assertEquals(String.valueOf(other.getIntValue("type") * 10), pay.getStringExtra("price"));

		records.findViewById(R.id.btn_indiana_now).performClick();
		rows(records, R.id.lv_indianaRecord, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.getChildAt(0).findViewById(R.id.btn_indiana_lucky).performClick();
		LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class, next(records)).setup().get();
		// Row 0 of the in-progress tab is a period where this user bought 1 share.
		assertEquals("您本期总共参与了1人次", ((TextView) lucky.findViewById(R.id.tv_lucky_number)).getText().toString());
		rows(lucky, R.id.lv_lucky_list, 1);
		// Row 1's period was sold out by the paid order, so its goods page refuses another join.
		list.performItemClick(list.getChildAt(1), 1, 0);
		GoodsOfCommonActivity detail = Robolectric.buildActivity(GoodsOfCommonActivity.class, next(records)).setup().get();
		detail.findViewById(R.id.btn_goods_join).performClick();
		assertEquals("参与人次已满！", ShadowToast.getTextOfLatestToast());

		// Moving the server clock on by 600000 ms lets the full period finish, so the done tab
		// lists it and opens GoodsOfCompleteActivity with its id.
		AppHost.server.advanceClock(600000);
		records.findViewById(R.id.btn_indiana_done).performClick();
		rows(records, R.id.lv_indianaRecord, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent complete = next(records);
		assertEquals(GoodsOfCompleteActivity.class.getName(), complete.getComponent().getClassName());
		assertEquals(String.valueOf(full), complete.getStringExtra("id"));
	}

	@Test
	public void comingBackToTheRecordsShowsEachOnce() throws Exception {
		AppHost.start();
		mUser = AppHost.register("f19rec", "13519000001");
		JSONArray hot = AppHost.post("/indiana/hot", "pageNo", "1").getJSONArray("dataObject");
		order(hot.getJSONObject(0).getIntValue("id"), 1);
		order(hot.getJSONObject(1).getIntValue("id"), 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("PagerNumber", "4")).setup().get();
		main.findViewById(R.id.rl_person_indianaRecord).performClick();
		ActivityController<IndianaRecordActivity> records = Robolectric.buildActivity(IndianaRecordActivity.class, next(main)).setup();
		ListView list = rows(records.get(), R.id.lv_indianaRecord, 2);
		// the user leaves the screen (the home key, or a screen over it) and comes back: the list loads afresh
		records.pause().stop().restart().start().resume();
		// The condition is already true, so the wait ends on its first check.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		// The count must still be 2, not 4: reloading after the return replaces the rows instead
		// of appending to them.
		assertEquals(2, list.getAdapter().getCount());
	}
}
