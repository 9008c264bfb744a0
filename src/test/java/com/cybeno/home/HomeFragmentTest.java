/*
 * Robolectric tests of the home page as opened from the launcher for a logged-out first-time user.
 * Setup clears the login cache, lets SplashActivity start MainActivity, and waits for 12 hot goods
 * and 3 banners. The tests cover distinct goods and loading the next page at the bottom of the
 * scroll, pull-to-refresh, tab-to-page mapping, the exit dialog, and the cart's own hot grid. That
 * last test shows the cart grid leaves the home grid's rows alone. The `count` helper reads the
 * grid adapter's count and treats a missing adapter as 0.
 */
package com.cybeno.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.main.MainActivity;
import com.cybeno.main.SplashActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	/**
	 * Built in setup and shared by each test.
	 */
	private MainActivity mMain;
	private GridView mGrid;

	@Before
	public void openFromLauncher() throws Exception {
		AppHost.start();
		// With the first-run flag set, logged out and no user id, the splash is expected to start
		// MainActivity directly.
		CacheUtils.putFirstState(RuntimeEnvironment.getApplication(), CacheUtils.FIRST_STATE, true);
		CacheUtils.putLoginState(RuntimeEnvironment.getApplication(), CacheUtils.LOGIN_STATE, false);
		CacheUtils.putUserId(RuntimeEnvironment.getApplication(), CacheUtils.USER_ID, null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		mMain = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		mGrid = (GridView) mMain.findViewById(R.id.gv_home);
		final ViewPager banner = (ViewPager) mMain.findViewById(R.id.vp_home_banner);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the first grid page of 12 and the banner adapter must be present before any
				// test runs.
				return count() == 12 && banner.getAdapter() != null;
			}
		});
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) mMain.findViewById(R.id.ll_point_group)).getChildCount());
	}

	private int count() {
		ListAdapter adapter = mGrid.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Test
	public void showsHotGoodsOnceEachAndLoadsTheNextPageAtTheEnd() throws Exception {
		// After the sleep, any duplicate load of page one would show up in the count checked
		// below.
		Thread.sleep(300);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		assertEquals(12, count());
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < count(); i++) {
			names.add(((TextView) mGrid.getAdapter().getView(i, null, mGrid).findViewById(R.id.tv_new_name)).getText().toString());
		}
		// Twelve distinct names means no goods appears twice on page one.
		assertEquals(12, names.size());

		ScrollView scroll = (ScrollView) mMain.findViewById(R.id.sv_home);
		View content = mMain.findViewById(R.id.ll_home_home);
		// Scrolling to the bottom and then releasing the touch triggers the next page. The grid
		// grows from 12 to 16.
		scroll.scrollTo(0, content.getHeight() - scroll.getHeight());
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count() > 12;
			}
		});
		assertEquals(16, count());
	}

	@Test
	public void pullToRefreshReloadsPageOne() throws Exception {
		ListAdapter before = mGrid.getAdapter();
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) mMain.findViewById(R.id.srl_home);
		// The refresh listener is private, so it is read by reflection and called directly.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		final ListAdapter old = before;
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mGrid.getAdapter() != old;
			}
		});
		// A refresh installs a new adapter holding page one again, and must clear the spinner.
		assertNotSame(before, mGrid.getAdapter());
		assertEquals(12, count());
		assertFalse(refresh.isRefreshing());
	}

	@Test
	public void tabsSwitchPages() {
		ViewPager pages = (ViewPager) mMain.findViewById(R.id.vp_home);
		// tabs[i] must bring the pager to items[i]; home is tested last so the loop ends back on
		// page 0.
		int[] tabs = { R.id.rb_home_newest, R.id.rb_home_share, R.id.rb_home_cart, R.id.rb_home_person, R.id.rb_home_home };
		int[] items = { 1, 2, 3, 4, 0 };
		for (int i = 0; i < tabs.length; i++) {
			mMain.findViewById(tabs[i]).performClick();
			assertEquals(items[i], pages.getCurrentItem());
		}
		// Setting the page directly must also check the cart radio button and color its label
		// 0xffe4404b, an opaque ARGB red.
		pages.setCurrentItem(3);
		assertTrue(((android.widget.RadioButton) mMain.findViewById(R.id.rb_home_cart)).isChecked());
		assertEquals(0xffe4404b, ((TextView) mMain.findViewById(R.id.tv_home_cart)).getCurrentTextColor());
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		// Back is sent straight to onKeyDown; the latest dialog must be showing and ask for
		// confirmation.
		mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void theCartsHotPicksLeaveTheHomeGridItsOwnGoods() throws Exception {
		// The cart cache is cleared so that the guest cart is empty and shows its hot grid.
		CacheUtils.mGoodsListInfos.clear();
		ScrollView scroll = (ScrollView) mMain.findViewById(R.id.sv_home);
		scroll.scrollTo(0, mMain.findViewById(R.id.ll_home_home).getHeight() - scroll.getHeight());
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count() == 16;
			}
		});
		// a guest's empty cart shows its own grid of hot goods, page one only
		mMain.findViewById(R.id.rb_home_cart).performClick();
		final GridView hot = (GridView) mMain.findViewById(R.id.gv_cart_no);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.isShown() && hot.getAdapter() != null && hot.getAdapter().getCount() == 12;
			}
		});
		// The cart grid loading its own page of 12 must leave the home grid at 16.
		assertEquals(16, count());
	}
}
