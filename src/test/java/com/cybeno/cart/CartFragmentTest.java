/*
 * Drives the cart through MainActivity under Robolectric against the local backend, which is reset
 * to its seed for each test. Goods are added from the home grid or a detail screen, then the cart
 * tab is opened and its totals, counts, edit and delete mode, typed counts and network failures
 * are checked through the views. The helpers find the current screen through
 * MainActivity.mActivity, the last main screen built, and wait on the main looper through
 * AppHost.waitFor, which fails after ten seconds.
 */
package com.cybeno.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.adapter.GoodsCommonGridAdapter;
import com.cybeno.bean.GoodsList;
import com.cybeno.goods.GoodsOfCommonActivity;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

	/**
	 * Runs before each test; the cached cart list is static, so without the clear a previous
	 * test's goods would still be in the cart and its badge.
	 */
	@Before
	public void setUp() {
		AppHost.start();
		CacheUtils.mGoodsListInfos.clear();
	}

	/** MainActivity on its home page once the hot goods are in. */
	static MainActivity home() throws Exception {
		// setup takes the activity through create, start and resume; the home grid fills only
		// after the hot goods arrive from the server.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.gv_home);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the rows are laid out on the next frames
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				// Twelve children means every hot goods row is laid out, which first and add rely
				// on when they index positions 0 to 11.
				return grid.getAdapter() != null && grid.getChildCount() == 12;
			}
		});
		return main;
	}

	/** The goods of the home grid of the main screen built last. */
	static List<GoodsList.GoodsListInfo> hot() {
		// Reads the adapter's own list, so names and needs can be compared with what the rows
		// show.
		return ((GoodsCommonGridAdapter) ((GridView) MainActivity.mActivity.findViewById(R.id.gv_home)).getAdapter()).mList;
	}

	/** The first home grid position holding goods of that type (1 or 10), skipping the first skip of them. */
	static int first(int type, int skip) {
		// Only the twelve home positions are searched. skip counts down only on a type match
		// because of the short-circuit: with types 10, 1, 1 at positions 0 to 2, first(1, 1)
		// passes position 1 and returns 2.
		for (int i = 0; i < 12; i++) {
			if (hot().get(i).type == type && skip-- == 0) {
				return i;
			}
		}
		throw new AssertionError("no goods of type " + type);
	}

	/**
	 * Clicks each position's add button in turn, starting from the empty cart setUp leaves.
	 */
	static void add(MainActivity main, int... positions) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gv_home);
		for (int i = 0; i < positions.length; i++) {
			grid.getChildAt(positions[i]).findViewById(R.id.btn_new_add).performClick();
			// The wait passes only if each click raises the cart badge by one, so every position
			// must hold goods not yet in the cart.
			text(main, R.id.tv_main_cartNum, String.valueOf(i + 1));
		}
	}

	static void text(final android.app.Activity a, final int id, final String text) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checks that the view is shown as well as its text, since a hidden badge can
				// still hold an old number.
				TextView v = (TextView) a.findViewById(id);
				return v.isShown() && text.equals(v.getText().toString());
			}
		});
	}

	static ListView cartTab(MainActivity main, final int rows) throws Exception {
		// The cart list is looked up once, right after the tab click; the wait then needs it shown
		// with exactly rows entries.
		main.findViewById(R.id.rb_home_cart).performClick();
		final ListView cart = (ListView) main.findViewById(R.id.lv_cart);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cart != null && cart.isShown() && cart.getAdapter() != null && cart.getAdapter().getCount() == rows;
			}
		});
		return cart;
	}

	static GoodsOfCommonActivity detail(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gv_home);
		// Clicks the grid row as a user would; the detail screen is then built from the intent
		// main started, so it receives the goods' extras.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		return Robolectric.buildActivity(GoodsOfCommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static TextView in(ListView list, int row, int id) {
		// row counts from the first visible row, not from adapter position 0, which matters once
		// the list is scrolled.
		return (TextView) list.getChildAt(row).findViewById(id);
	}

	/**
	 * A logged-in user adds a type-10 goods from the grid and a type-1 goods from its detail
	 * screen, then Buy opens the main screen on its cart page.
	 */
	@Test
	public void addsFromGridAndDetailThenBuyOpensTheCart() throws Exception {
		AppHost.register("cart1", "13900000601");
		MainActivity main = home();
		// ten and one are distinct positions because their types differ.
		int ten = first(10, 0), one = first(1, 0);
		add(main, ten);
		GoodsOfCommonActivity detail = detail(main, one);
		detail.findViewById(R.id.btn_goods_join).performClick();
		// One second of looper time lets the detail screen's add request finish and its toast
		// show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		text(main, R.id.tv_main_cartNum, "2");
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.btn_goods_buy).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// Buy starts the main screen with PagerNumber 3, which the new MainActivity turns into
		// cart page 3.
		assertEquals("3", next.getStringExtra("PagerNumber"));
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_home)).getCurrentItem());
		ListView cart = cartTab(main, 2);
		assertEquals("2", in(cart, 1, R.id.tv_shopList_number).getText().toString());
		// Matches the other tests' rates: the type-10 row counts 100 and the type-1 row holds 2
		// shares at 10, so 100 + 2 × 10 = 120.
		assertEquals("120", ((TextView) main.findViewById(R.id.tv_cart_gold)).getText().toString());
		assertEquals("共 2 件商品", ((TextView) main.findViewById(R.id.tv_cart_number)).getText().toString());
	}

	/**
	 * A guest's cart keeps the goods added locally, refuses to submit, and deletes only the rows
	 * left ticked in edit mode.
	 */
	@Test
	public void guestCartShowsWhatWasAddedAndAsksToLogInToSubmit() throws Exception {
		// Clearing the cached login before home is built makes every screen start as a guest.
		CacheUtils.putLoginState(RuntimeEnvironment.getApplication(), CacheUtils.LOGIN_STATE, false);
		CacheUtils.putUserId(RuntimeEnvironment.getApplication(), CacheUtils.USER_ID, null);
		MainActivity main = home();
		add(main, 0);
		String first = hot().get(0).goodsName;
		String name = hot().get(1).goodsName;
		int need = hot().get(1).totalNeedTime;
		GoodsOfCommonActivity detail = detail(main, 1);
		detail.findViewById(R.id.btn_goods_join).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Read without waiting, because the one second of idling above has already let the badge
		// update.
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_main_cartNum)).getText().toString());

		ListView cart = cartTab(main, 2);
		assertEquals(name, in(cart, 1, R.id.tv_shopList_name).getText().toString());
		assertEquals("总需 " + need + " 人次", in(cart, 1, R.id.tv_shopList_need).getText().toString());
		main.findViewById(R.id.btn_cart_commit).performClick();
		// The first commit, outside edit mode, submits; as a guest it only shows the login request
		// toast.
		assertEquals("请登录后再提交!", ShadowToast.getTextOfLatestToast());

		// 编辑: a row ticked and unticked again is not deleted with the ticked one
		main.findViewById(R.id.tv_cart_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Ticking and unticking row 0 must leave it unselected; only row 1 ends up ticked.
		cart.getChildAt(0).findViewById(R.id.cb_cartList_check).performClick();
		cart.getChildAt(0).findViewById(R.id.cb_cartList_check).performClick();
		cart.getChildAt(1).findViewById(R.id.cb_cartList_check).performClick();
		// In edit mode the count label shows ticked rows, here 1, instead of the number of goods.
		assertEquals("共 1 件商品", ((TextView) main.findViewById(R.id.tv_cart_number)).getText().toString());
		main.findViewById(R.id.btn_cart_commit).performClick();
		// After the delete the cart reloads with one row, the goods first added from the grid.
		cart = cartTab(main, 1);
		assertEquals(first, in(cart, 0, R.id.tv_shopList_name).getText().toString());
	}

	/**
	 * Covers the total in gold, the plus and minus buttons, a typed count, deleting one row, and
	 * emptying the cart until the hot picks show.
	 */
	@Test
	public void countsTotalEditDeleteAndHotPicks() throws Exception {
		AppHost.register("cart3", "13900000603");
		MainActivity main = home();
		add(main, first(10, 0), first(1, 0), first(1, 1));
		ListView cart = cartTab(main, 3);
		TextView gold = (TextView) main.findViewById(R.id.tv_cart_gold);
		// One type-10 row and two type-1 rows, one share each: 100 + 10 + 10 = 120.
		assertEquals("120", gold.getText().toString());
		in(cart, 1, R.id.tv_shopList_plus).performClick();
		assertEquals("2", in(cart, 1, R.id.tv_shopList_number).getText().toString());
		// Row 1 goes to 2 shares, so the total rises by 10 to 130.
		assertEquals("130", gold.getText().toString());
		in(cart, 1, R.id.tv_shopList_reduce).performClick();
		// The second minus would take the count below 1; it is refused with the invalid toast and
		// the count stays 1.
		in(cart, 1, R.id.tv_shopList_reduce).performClick();
		assertEquals("无效!", ShadowToast.getTextOfLatestToast());
		assertEquals("120", gold.getText().toString());
		// typing a count: goods of type 10 move the total by 100 gold a share too
		in(cart, 0, R.id.tv_shopList_number).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("10");
		// Confirming the typed 10 sets row 0 to 10 shares: 10 × 100 + 10 + 10 = 1020.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10", in(cart, 0, R.id.tv_shopList_number).getText().toString());
		assertEquals("1020", gold.getText().toString());

		main.findViewById(R.id.tv_cart_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In edit mode the commit button turns into the delete button.
		assertEquals("删除", ((TextView) main.findViewById(R.id.btn_cart_commit)).getText().toString());
		View box = cart.getChildAt(0).findViewById(R.id.cb_cartList_check);
		assertTrue(box.isShown());
		box.performClick();
		assertEquals("共 1 件商品", ((TextView) main.findViewById(R.id.tv_cart_number)).getText().toString());
		// Deletes the one ticked row; the reload must then show 2 rows and the success toast.
		main.findViewById(R.id.btn_cart_commit).performClick();
		cart = cartTab(main, 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());

		// 编辑 stays ticked after a delete: one tap unticks it, the next starts editing
		main.findViewById(R.id.tv_cart_delete).performClick();
		// This second tap enters edit mode again, and ticking the all box selects both remaining
		// rows.
		main.findViewById(R.id.tv_cart_delete).performClick();
		main.findViewById(R.id.cb_cartList_all).performClick();
		main.findViewById(R.id.btn_cart_commit).performClick();
		final GridView hot = (GridView) main.findViewById(R.id.gv_cart_no);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With the cart empty, the screen shows the hot picks grid, and the wait needs all
				// 12 of its goods.
				return hot.isShown() && hot.getAdapter() != null && hot.getAdapter().getCount() == 12;
			}
		});
		// The badge is hidden once no goods are left.
		assertTrue(!main.findViewById(R.id.tv_main_cartNum).isShown());
	}

	/**
	 * Each typed count is refused with the invalid toast, and the row and total are left as they
	 * were.
	 */
	@Test
	public void typedCountThatIsNoWholeNumberIsRefused() throws Exception {
		AppHost.register("cart4", "13900000604");
		MainActivity main = home();
		add(main, first(10, 0), first(1, 0));
		ListView cart = cartTab(main, 2);
		// row 0 holds goods of type 10, row 1 of type 1
		String[] typed = { "abc", "99999999999" };
		// One string is not digits and the other is larger than an int's 2147483647, so neither is
		// a whole count of the int kind.
		for (int row = 0; row < typed.length; row++) {
			in(cart, row, R.id.tv_shopList_number).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(typed[row]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("无效!", ShadowToast.getTextOfLatestToast());
			assertEquals("1", in(cart, row, R.id.tv_shopList_number).getText().toString());
		}
		// Unchanged total: 100 for the type-10 row plus 10 for the type-1 row.
		assertEquals("110", ((TextView) main.findViewById(R.id.tv_cart_gold)).getText().toString());
	}

	/**
	 * Deletes a row that is only visible after scrolling, first while the server is unreachable
	 * and then again once it is back, and checks that the failures leave the app running.
	 */
	@Test
	public void scrolledCartDeletesTheTickedRowAndKeepsTheAppWhenTheNetworkFails() throws Exception {
		String user = AppHost.register("cart7", "13900000607");
		MainActivity main = home();
		// Eight distinct positions give eight rows, more than fit on screen, so the list can
		// scroll.
		add(main, 0, 1, 2, 3, 4, 5, 6, 7);
		final ListView cart = cartTab(main, 8);
		main.findViewById(R.id.tv_cart_delete).performClick();
		// Asks for position 5 at the top; the wait only needs the list to have left position 0,
		// since fewer rows may fit below.
		cart.setSelection(5);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cart.getFirstVisiblePosition() > 0;
			}
		});
		// Child 0 is now the first visible row, not adapter position 0, so its name identifies the
		// goods that gets ticked.
		String name = in(cart, 0, R.id.tv_shopList_name).getText().toString();
		cart.getChildAt(0).findViewById(R.id.cb_cartList_check).performClick();
		// the server can't be reached: the delete and the cart reload fail with a message, the app stays
		final int toasts = ShadowToast.shownToastCount();
		String api = System.getProperty("api.server");
		// The app reads api.server for each request, so from here both calls go to an address that
		// refuses them.
		System.setProperty("api.server", "http://127.0.0.1:1");
		try {
			main.findViewById(R.id.btn_cart_commit).performClick();
			// Reloads the cart through CartFragment's static method, so a second failed request is
			// counted.
			CartFragment.getCart();
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Two more toasts means both the delete and the reload reported their failure.
					return ShadowToast.shownToastCount() == toasts + 2;
				}
			});
		} finally {
			// Restored in finally because the property is global to the JVM and later tests send
			// requests through it.
			System.setProperty("api.server", api);
		}
		assertTrue(!main.isFinishing());
		// The row is still ticked, so committing again deletes it now that the server answers.
		main.findViewById(R.id.btn_cart_commit).performClick();
		cartTab(main, 7);
		// Asks the server directly, so the delete is confirmed apart from what the list shows.
		assertTrue(!AppHost.post("/cart/corder", "userId", user).toString().contains(name));
	}
}
