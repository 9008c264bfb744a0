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
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsOfCommonActivityTest {
	@Before
	public void setUp() {
		AppHost.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Puts shares of a period in the user's cart, as the app's JSON body does. */
	private static void addToCart(String userId, GoodsList.GoodsListInfo goods) throws Exception {
		JSONObject item = new JSONObject().fluentPut("goodsId", goods.goodsId).fluentPut("indianaId", goods.id).fluentPut("joinTime", 1);
		JSONObject answer = AppHost.postJson("/cart/add", new JSONObject().fluentPut("userId", userId).fluentPut("list", new JSONArray().fluentAdd(item)));
		assertEquals(answer.toString(), 0, answer.getIntValue("code"));
	}

	private static int imgs(GoodsList.GoodsListInfo g) throws Exception {
		return AppHost.post("/goods/imgs", "gid", String.valueOf(g.goodsId)).getJSONArray("dataObject").size();
	}

	@Test
	public void detailShowsTheGoodsItsPicturesAndCart() throws Exception {
		String user = AppHost.register("browse4", "13800004001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_main_ten).performClick();
		Activity area = TenAreaActivityTest.follow(main);
		ListView list = TenAreaActivityTest.loaded(area);
		int row = 0;
		while (imgs(((GoodsListAdapter) list.getAdapter()).mList.get(row)) < 2) {
			row++;
		}
		GoodsList.GoodsListInfo g = ((GoodsListAdapter) list.getAdapter()).mList.get(row);
		addToCart(user, ((GoodsListAdapter) list.getAdapter()).mList.get(row == 0 ? 1 : 0));
		addToCart(user, g);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		final Activity detail = TenAreaActivityTest.follow(area);

		assertEquals(g.goodsName, text(detail, R.id.tv_goods_name));
		assertEquals("总需：" + g.totalNeedTime + "人次", text(detail, R.id.tv_goods_need));
		assertEquals((g.totalNeedTime - g.partTime) + "人次", text(detail, R.id.tv_goods_surplus));
		assertEquals("期号：" + g.id, text(detail, R.id.tv_goods_number));
		assertEquals(g.partTime * 100 / g.totalNeedTime, ((ProgressBar) detail.findViewById(R.id.pb_goods)).getProgress());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_goodsCommon_water).getVisibility());
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_goodsOfCommon_banner);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && text(detail, R.id.tv_goods_amount).equals("2");
			}
		});
		assertEquals(imgs(g), pager.getAdapter().getCount());
		LinearLayout points = (LinearLayout) detail.findViewById(R.id.ll_point_group1);
		assertEquals(imgs(g), points.getChildCount());
		assertTrue(points.getChildAt(0).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
		assertFalse(points.getChildAt(0).isEnabled());
		assertTrue(points.getChildAt(1).isEnabled());

		detail.findViewById(R.id.tv_goodsCommon_details).performClick();
		Activity picture = TenAreaActivityTest.follow(detail);
		final WebView web = (WebView) picture.findViewById(R.id.wv_goods_picture);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadData() != null;
			}
		});
		String html = shadowOf(web).getLastLoadData().data;
		assertTrue(html, html.contains("<h3>" + g.goodsName + "</h3>") && html.contains(g.goodsId + "_2.png"));

		detail.findViewById(R.id.iv_goods_list).performClick();
		assertTrue(main.isFinishing() && detail.isFinishing());
		MainActivity cart = TenAreaActivityTest.follow(detail);
		assertEquals(3, ((ViewPager) cart.findViewById(R.id.vp_home)).getCurrentItem());
	}

	@Test
	public void unknownGoodsDescriptionSaysSo() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsOfPictureActivity.class).putExtra("gid", "999");
		Robolectric.buildActivity(GoodsOfPictureActivity.class, intent).setup();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("商品不存在");
			}
		});
	}
}
