/*
 * A Robolectric test of the past-shares list reached from a won period's result page. The user
 * wins a goods and shares it; the test then walks from the person page through the lottery records
 * and the result page to the old-shares list and the share details. The list must match the
 * server's share list for that goods. The user then wins the same goods in a new period and shares
 * again. A refresh must grow the list by one row.
 */
package com.cybeno.goods;

import static com.cybeno.cart.PayActivityTest.next;
import static com.cybeno.cart.PayActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.home.ShareDetailsActivity;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.person.LotteryRecordActivity;
import com.cybeno.person.ShareActivityTest;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsOfOldActivityTest {

	@Test
	public void listsTheGoodsPastSharesFromItsResultPage() throws Exception {
		AppHost.start();
		// ShareActivityTest builds a user who has won a period; that period is shared with the
		// text checked below.
		String user = ShareActivityTest.winner("i9old", "13900000931", "");
		ShareActivityTest.share(user, ShareActivityTest.win(user), "往期晒单");
		MainActivity main = LoginFragmentTest.openMain(true);
		main.findViewById(R.id.rl_person_lotteryRecord).performClick();
		LotteryRecordActivity wins = Robolectric.buildActivity(LotteryRecordActivity.class, next(main)).setup().get();
		ListView won = rows(wins, R.id.lv_lotteryRecord, 1);
		// A null view is enough, since the click only needs position 0.
		won.performItemClick(null, 0, 0);
		GoodsOfCompleteActivity result = Robolectric.buildActivity(GoodsOfCompleteActivity.class, next(wins)).setup().get();
		result.findViewById(R.id.tv_goodsComplete_old).performClick();
		GoodsOfOldActivity old = Robolectric.buildActivity(GoodsOfOldActivity.class, next(result)).setup().get();

		// The goods id comes from the server's winning list, so the expected share rows are
		// fetched for the same goods.
		String goods = AppHost.post("/users/user/winning", "userId", user, "login", user + "@@123456")
				.getJSONArray("dataObject").getJSONObject(0).getString("goodsId");
		JSONArray all = AppHost.post("/sun/share", "gid", goods, "pageNo", "1").getJSONArray("dataObject");
		ListView list = rows(old, R.id.lv_goods_old, all.size());
		// A short idle lets the list lay out its children so that getChildAt(0) is not null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("往期晒单", ((TextView) list.getChildAt(0).findViewById(R.id.tv_shareList_content)).getText().toString());
		assertEquals(all.getJSONObject(0).getString("goodsName"),
				((TextView) list.getChildAt(0).findViewById(R.id.tv_shareList_goods)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShareDetailsActivity details = Robolectric.buildActivity(ShareDetailsActivity.class, next(old)).setup().get();
		assertEquals("往期晒单", ((TextView) details.findViewById(R.id.tv_shareDetails_content)).getText().toString());

		// the user wins the same goods again and shares it: pulling the list down after the details shows both
		JSONObject again = null;
		// The loop keeps the last type-1 period for this goods. If none matches, `again` stays
		// null and the next line throws.
		for (Object o : AppHost.post("/indiana/type", "type", "1").getJSONArray("dataObject")) {
			again = goods.equals(((JSONObject) o).getString("goodsId")) ? (JSONObject) o : again;
		}
		// Buying totalNeedTime shares fills the period.
		String order = AppHost.order(user, again.getIntValue("id"), again.getIntValue("totalNeedTime"));
		AppHost.post("/order/user/pay", "userId", user, "login", user + "@@123456", "oid", order);
		// The server clock is moved 11 minutes ahead before the win is signed for.
		AppHost.server.advanceClock(11 * 60 * 1000);
		AppHost.post("/order/user/sign", "userId", user, "login", user + "@@123456", "id", again.getString("id"));
		ShareActivityTest.share(user, again.getString("id"), "再次晒单");
		// The private refresh listener is read by reflection so that a refresh runs without a
		// swipe gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(old.findViewById(R.id.srl_GoodsOld))).onRefresh();
		// One more row than before, for the second share.
		rows(old, R.id.lv_goods_old, all.size() + 1);
	}
}
