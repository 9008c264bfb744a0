/*
 * Tests the goods lists that TenAreaActivity shows for a category, for all goods and for the
 * ten-yuan area, with the home page logged out. follow turns the last started intent into a
 * running activity, loaded waits until a list has its first answer, and page fetches the same
 * server page the screen should show, so that counts and rows can be compared. Tests chain these
 * steps: click on the home page, follow, loaded, then compare with page.
 */
package com.cybeno.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.cybeno.AppHost;
import com.cybeno.adapter.ClazzListAdapter;
import com.cybeno.adapter.GoodsListAdapter;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Categories (ClazzActivity) and the ten-yuan area, both listed by TenAreaActivity. */
@RunWith(RobolectricTestRunner.class)
public class TenAreaActivityTest {
	private MainActivity mMain;

	@Before
	public void openHome() {
		AppHost.start();
		// Clears the stored login state and user id before MainActivity is built, so every test
		// starts from a logged-out home page whatever an earlier test stored.
		CacheUtils.putLoginState(RuntimeEnvironment.getApplication(), CacheUtils.LOGIN_STATE, false);
		CacheUtils.putUserId(RuntimeEnvironment.getApplication(), CacheUtils.USER_ID, null);
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the activity the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		// Takes the last recorded start off the queue; if nothing was started it is null and the
		// next line throws. The cast to T is unchecked, so a wrong T fails only where the caller
		// assigns the result.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	/** The goods list once its first answer is shown. */
	public static ListView loaded(final Activity area) throws Exception {
		final ListView list = (ListView) area.findViewById(R.id.lv_tenArea);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either an adapter or the visible empty view counts as the first answer, so the
				// wait also ends for a list with no goods.
				return list.getAdapter() != null || area.findViewById(R.id.rl_tenArea_no).getVisibility() == View.VISIBLE;
			}
		});
		return list;
	}

	private static JSONArray page(String path, String key, String value, int page) throws Exception {
		// The page number is sent as text next to the single filter pair; the dataObject array is
		// what the screen's list should match.
		return AppHost.post(path, key, value, "pageNo", String.valueOf(page)).getJSONArray("dataObject");
	}

	private static String title(Activity area) {
		return ((TextView) area.findViewById(R.id.tv_tenArea_title)).getText().toString();
	}

	@Test
	public void eachCategoryListsItsGoods() throws Exception {
		mMain.findViewById(R.id.iv_main_class).performClick();
		Activity clazz = follow(mMain);
		ListView cats = (ListView) clazz.findViewById(R.id.lv_clazz);
		for (int i = 0; i < ClazzListAdapter.names.length; i++) {
			// Category i is tied to catId i + 2: the first name, at i = 0, must list goods of
			// catId 2.
			cats.performItemClick(cats.getAdapter().getView(i, null, cats), i, i);
			Activity area = follow(clazz);
			assertEquals(ClazzListAdapter.names[i], title(area));
			ListView list = loaded(area);
			assertEquals(page("/indiana/list", "catId", String.valueOf(i + 2), 1).size(), list.getCount());
			for (int r = 0; r < list.getCount(); r++) {
				// Each row's catId is read from the adapter's own list, so goods from another
				// category fail here even when the count matches.
				assertEquals(i + 2, ((GoodsListAdapter) list.getAdapter()).mList.get(r).catId);
			}
		}
	}

	@Test
	public void allGoodsRefreshAndNextPage() throws Exception {
		mMain.findViewById(R.id.iv_main_class).performClick();
		Activity clazz = follow(mMain);
		clazz.findViewById(R.id.tv_clazz_all).performClick();
		Activity area = follow(clazz);
		assertEquals("全部商品", title(area));
		final ListView list = loaded(area);
		assertEquals(12, list.getCount());
		// catId is sent empty to get all goods; all is the first page's 12 rows plus however many
		// rows page 2 holds.
		final int all = 12 + page("/indiana/list", "catId", "", 2).size();

		list.setSelection(11);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
		scroll.setAccessible(true);
		((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 12;
			}
		});
		assertEquals(all, list.getCount());

		SwipeRefreshLayout srl = (SwipeRefreshLayout) area.findViewById(R.id.srl_tenarea);
		// SwipeRefreshLayout keeps its refresh listener in a private field; calling it directly
		// must reload from page 1, which drops the count back to 12 and clears the refreshing
		// flag.
		Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
		refresh.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) refresh.get(srl)).onRefresh();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 12;
			}
		});
		assertFalse(srl.isRefreshing());
	}

	@Test
	public void tenYuanAreaListsTypeTenGoods() throws Exception {
		mMain.findViewById(R.id.iv_main_ten).performClick();
		Activity area = follow(mMain);
		assertEquals("十元专区", title(area));
		ListView list = loaded(area);
		assertEquals(page("/indiana/type", "type", "10", 1).size(), list.getCount());
		for (int r = 0; r < list.getCount(); r++) {
			assertEquals(10, ((GoodsListAdapter) list.getAdapter()).mList.get(r).type);
		}
	}

	@Test
	public void unknownCategoryShowsEmptyTips() throws Exception {
		// An intent with type 99, built directly, must show only the empty tips, with both the
		// list and the refresh layout hidden.
		Intent intent = new Intent(mMain, TenAreaActivity.class).putExtra("type", "99").putExtra("title", "空");
		Activity area = Robolectric.buildActivity(TenAreaActivity.class, intent).setup().get();
		ListView list = loaded(area);
		assertEquals(View.VISIBLE, area.findViewById(R.id.tv_tenArea_tips).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, area.findViewById(R.id.srl_tenarea).getVisibility());
	}

	@Test
	public void aCategoryOpenedLaterLeavesTheTenYuanAreaItsOwnGoods() throws Exception {
		mMain.findViewById(R.id.iv_main_ten).performClick();
		ListView list = loaded(follow(mMain));
		JSONArray ten = page("/indiana/type", "type", "10", 1);
		// A category screen built later with type 2 and no title must leave the ten-yuan list
		// already loaded unchanged; that list's rows are compared by name with the server's
		// type-10 page.
		Intent intent = new Intent(mMain, TenAreaActivity.class).putExtra("type", "2");
		loaded(Robolectric.buildActivity(TenAreaActivity.class, intent).setup().get());
		assertEquals(ten.size(), list.getAdapter().getCount());
		for (int r = 0; r < ten.size(); r++) {
			TextView name = (TextView) list.getAdapter().getView(r, null, list).findViewById(R.id.tv_ten_name);
			assertEquals(ten.getJSONObject(r).getString("goodsName"), name.getText().toString());
		}
	}
}
