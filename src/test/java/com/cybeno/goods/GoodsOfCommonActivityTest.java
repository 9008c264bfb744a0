/*
 * Robolectric tests for the goods detail, picture and result screens, fed by AppHost's server. One
 * test picks a ten-area goods with at least two pictures and puts two goods in the user's cart. It
 * then checks the detail fields, the banner auto-rotation and its dots, the picture page HTML and
 * the jump to the cart tab. Other tests open screens directly by intent to check the missing-goods
 * toast and that banner pagers stop moving after their screens are destroyed. The `banners` helper
 * resets the screens' static `isRunning` flags and waits for them before returning.
 */
package com.cybeno.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.adapter.GoodsListAdapter;
import com.cybeno.bean.GoodsList;
import com.cybeno.home.TenAreaActivityTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsOfCommonActivityTest {
	@Before
	public void setUp() {
		AppHost.start();
	}

	private static String text(Activity a, int id) {
		// Reads a TextView's current text; a ClassCastException is thrown if the id is not a
		// TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Puts shares of a period in the user's cart, as the app's JSON body does. */
	private static void addToCart(String userId, GoodsList.GoodsListInfo goods) throws Exception {
		// The request carries the goods id, the period id and a join time of 1. A nonzero "code"
		// fails the test with the whole answer as the message.
		JSONObject item = new JSONObject().fluentPut("goodsId", goods.goodsId).fluentPut("indianaId", goods.id).fluentPut("joinTime", 1);
		JSONObject answer = AppHost.postJson("/cart/add", new JSONObject().fluentPut("userId", userId).fluentPut("list", new JSONArray().fluentAdd(item)));
		assertEquals(answer.toString(), 0, answer.getIntValue("code"));
	}

	private static int imgs(GoodsList.GoodsListInfo g) throws Exception {
		// Returns the number of picture entries the server lists for the goods.
		return AppHost.post("/goods/imgs", "gid", String.valueOf(g.goodsId)).getJSONArray("dataObject").size();
	}

	@Test
	public void detailShowsTheGoodsItsPicturesAndCart() throws Exception {
		String user = AppHost.register("browse4", "13800004001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_main_ten).performClick();
		Activity area = TenAreaActivityTest.follow(main);
		ListView list = TenAreaActivityTest.loaded(area);
		List<GoodsList.GoodsListInfo> goods = ((GoodsListAdapter) list.getAdapter()).mList;
		int row = 0;
		// Walks to the first row with at least two pictures so the banner has a second page to
		// rotate to. If no row qualifies, `goods.get` throws once past the end.
		while (imgs(goods.get(row)) < 2) {
			row++;
		}
		GoodsList.GoodsListInfo g = goods.get(row);
		// A second, different row goes in too, so the cart amount on the detail page should read
		// "2".
		addToCart(user, goods.get(row == 0 ? 1 : 0));
		addToCart(user, g);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		final Activity detail = TenAreaActivityTest.follow(area);

		assertEquals(g.goodsName, text(detail, R.id.tv_goods_name));
		assertEquals("总需：" + g.totalNeedTime + "人次", text(detail, R.id.tv_goods_need));
		assertEquals((g.totalNeedTime - g.partTime) + "人次", text(detail, R.id.tv_goods_surplus));
		assertEquals("期号：" + g.id, text(detail, R.id.tv_goods_number));
		// Progress is integer percent; for example, partTime 3 of totalNeedTime 10 gives 3*100/10
		// = 30.
		assertEquals(g.partTime * 100 / g.totalNeedTime, ((ProgressBar) detail.findViewById(R.id.pb_goods)).getProgress());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_goodsCommon_water).getVisibility());
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_goodsOfCommon_banner);
		// The pager adapter and the cart amount arrive separately, so both are awaited before
		// checking counts.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && text(detail, R.id.tv_goods_amount).equals("2");
			}
		});
		// The server is asked again so the expected count comes from the same source as the
		// screen.
		assertEquals(imgs(g), pager.getAdapter().getCount());
		LinearLayout points = (LinearLayout) detail.findViewById(R.id.ll_point_group1);
		assertEquals(imgs(g), points.getChildCount());
		assertTrue(points.getChildAt(0).isEnabled());
		// Advancing the main looper by 4 seconds should move the banner from page 0 to page 1. The
		// enabled dot should follow it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
		assertFalse(points.getChildAt(0).isEnabled());
		assertTrue(points.getChildAt(1).isEnabled());

		detail.findViewById(R.id.tv_goodsCommon_details).performClick();
		Activity picture = TenAreaActivityTest.follow(detail);
		final WebView web = (WebView) picture.findViewById(R.id.wv_goods_picture);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page is loaded through loadDataWithBaseURL. Its HTML must name the goods in an h3
		// and reference the goods' "_2.png" picture.
		assertTrue(html, html.contains("<h3>" + g.goodsName + "</h3>") && html.contains(g.goodsId + "_2.png"));

		detail.findViewById(R.id.iv_goods_list).performClick();
		// The list icon finishes both the detail and the main activity it came from, then starts a
		// new MainActivity.
		assertTrue(main.isFinishing() && detail.isFinishing());
		MainActivity cart = TenAreaActivityTest.follow(detail);
		// Item 3 of the home pager is the cart tab.
		assertEquals(3, ((ViewPager) cart.findViewById(R.id.vp_home)).getCurrentItem());
	}

	@Test
	public void unknownGoodsDescriptionSaysSo() throws Exception {
		// No goods with id 999 exists on the server, so the picture page should report it with a
		// toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsOfPictureActivity.class).putExtra("gid", "999");
		Robolectric.buildActivity(GoodsOfPictureActivity.class, intent).setup();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("商品不存在");
			}
		});
	}

	/** Opens a goods screen of type 1 with these extras (key, value ...) and lets its banners arrive. */
	private static ActivityController<? extends Activity> banners(Class<? extends Activity> screen, String... extras) throws Exception {
		// The extras are read as key/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", "1").putExtra("need", "10").putExtra("surplus", "10");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// the banners are asked for from a worker thread: the screen's flag tells that their answer came
		GoodsOfCommonActivity.isRunning = GoodsOfCompleteActivity.isRunning = false;
		// The flags were cleared just before building, so the wait below can only end on this
		// screen's answer, not on one left by an earlier screen.
		ActivityController<? extends Activity> screenCtl = Robolectric.buildActivity(screen, intent).setup();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GoodsOfCommonActivity.isRunning || GoodsOfCompleteActivity.isRunning;
			}
		});
		return screenCtl;
	}

	@Test
	public void goodsScreensShowNoBannersForGoodsWithoutAndStopRotatingWhenClosed() throws Exception {
		// the server has no banners for goods 999: the detail and the result screen open with no dots
		assertEquals(0, ((LinearLayout) banners(GoodsOfCommonActivity.class, "goodsId", "999").get().findViewById(R.id.ll_point_group1)).getChildCount());
		assertEquals(0, ((LinearLayout) banners(GoodsOfCompleteActivity.class, "gid", "999").get().findViewById(R.id.ll_point_group2)).getChildCount());
		// goods 1 has 3 banners: once its screens close, their pagers stay on the first
		ActivityController<? extends Activity> detail = banners(GoodsOfCommonActivity.class, "goodsId", "1");
		ActivityController<? extends Activity> result = banners(GoodsOfCompleteActivity.class, "gid", "1");
		// Both screens are destroyed before time is advanced. A pager still at item 0 after 5
		// seconds shows that rotation stopped with the screen.
		detail.pause().stop().destroy();
		result.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, ((ViewPager) detail.get().findViewById(R.id.vp_goodsOfCommon_banner)).getCurrentItem());
		assertEquals(0, ((ViewPager) result.get().findViewById(R.id.vp_goodsOfComplete_banner)).getCurrentItem());
	}
}
