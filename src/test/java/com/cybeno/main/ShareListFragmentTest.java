/*
 * Robolectric tests of the main screen's shares tab, run against the AppHost server, which
 * AppHost.start sets up at the top of each test. The first test seeds wins and shares through
 * ShareActivityTest helpers, opens the tab and waits for an exact row count. It then checks
 * newest-first order, paging at the list end, the details screen and pull-to-refresh. The second
 * test checks the empty state and its button.
 */
package com.cybeno.main;

import static com.cybeno.cart.PayActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.home.ShareDetailsActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.person.IndianaRecordActivityTest;
import com.cybeno.person.ShareActivityTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ShareListFragmentTest {

	/** The shares tab of a new main screen once its list shows rows rows. */
	private static ListView sharesTab(int rows) throws Exception {
		// setup() runs the activity through create, start and resume; clicking the share radio
		// button switches to the tab whose list then loads from the server.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_home_share).performClick();
		ListView list = (ListView) main.findViewById(R.id.lv_share);
		shown(list, rows);
		return list;
	}

	/**
	 * Waits until the adapter exists and its count equals rows exactly, then idles the main looper
	 * 100 ms so posted work runs before any row view is read.
	 */
	private static void shown(final ListView list, final int rows) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEveryShareNewestFirstWithPagesRefreshAndDetails() throws Exception {
		AppHost.start();
		String user = ShareActivityTest.winner("i9list", "13900000911", "");
		String period = null;
		// Each share gets a fresh period from win; period keeps the last one, so with newest first
		// it is the period of row 0.
		for (int i = 1; i <= 12; i++) {
			ShareActivityTest.share(user, period = ShareActivityTest.win(user), "晒单" + i);
		}
		ListView list = sharesTab(12);
		assertEquals("晒单12", text(list.getChildAt(0), R.id.tv_shareList_content));
		assertEquals("期号：" + period, text(list.getChildAt(0), R.id.tv_shareList_id));
		// exactly 12: the page past them is empty, and the list stays
		IndianaRecordActivityTest.toEnd(list);
		// Still 12 after the end-of-list load, so the empty next page added nothing.
		shown(list, 12);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, MainActivity.mActivity.findViewById(R.id.rl_shareList_no).getVisibility());

		// toEnd scrolled the list, so it goes back to the top first; otherwise child 0 would not
		// be row 0.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// next returns the intent the row click started; building the details activity from it
		// shows that share.
		ShareDetailsActivity details = Robolectric.buildActivity(ShareDetailsActivity.class, next(MainActivity.mActivity)).setup().get();
		assertEquals("晒单12", ((TextView) details.findViewById(R.id.tv_shareDetails_content)).getText().toString());
		assertEquals("i9list", ((TextView) details.findViewById(R.id.tv_shareDetails_user)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_shareDetails_photo1).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.iv_shareDetails_photo2).getVisibility());

		// A thirteenth share is added after the list has loaded, so only a refresh can show it.
		ShareActivityTest.share(user, ShareActivityTest.win(user), "晒单13");
		// SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
		// on it runs the tab's refresh without a swipe gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(MainActivity.mActivity.findViewById(R.id.srl_shareList))).onRefresh();
		// After refresh there are 12 rows again with 晒单13 on top, so a page holds 12 rows; the
		// end-of-list load then brings the oldest share as row 13.
		shown(list, 12);
		assertEquals("晒单13", text(list.getChildAt(0), R.id.tv_shareList_content));
		IndianaRecordActivityTest.toEnd(list);
		shown(list, 13);
	}

	@Test
	public void withNoShareShowsTheEmptyStateWhoseButtonOpensTheHomeTab() throws Exception {
		AppHost.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_home_share).performClick();
		final View none = main.findViewById(R.id.rl_shareList_no);
		// The empty layout turns visible only once the load has come back with no shares.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, main.findViewById(R.id.srl_shareList).getVisibility());
		View join = main.findViewById(R.id.tv_shareList_join);
		assertEquals(View.VISIBLE, join.getVisibility());
		join.performClick();
		// The join button moves the static home pager to page 0.
		assertEquals(0, MainActivity.vp_home.getCurrentItem());
	}
}
