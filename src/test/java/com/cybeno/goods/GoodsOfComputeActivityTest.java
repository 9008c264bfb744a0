/*
 * A Robolectric test that follows an open period from its page to the lucky-number computation,
 * its list of entries and the question page. It uses NowFragmentTest's helpers to draw, open a
 * period, create users and buy shares. Before the period is drawn, the compute page must leave the
 * result empty. After drawing, the shown result must equal the shown sum plus the lottery figure,
 * mod 10, plus 10000001. The sum of the listed entry values must equal the shown sum, and the last
 * buyer must head the list.
 */
package com.cybeno.goods;

import static com.cybeno.main.NowFragmentTest.buy;
import static com.cybeno.main.NowFragmentTest.drawAll;
import static com.cybeno.main.NowFragmentTest.open;
import static com.cybeno.main.NowFragmentTest.text;
import static com.cybeno.main.NowFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.main.NowFragmentTest;
import com.cybeno.micangduobao.GoodsOfComputeListActivity;
import com.cybeno.micangduobao.Question2Activity;
import com.cybeno.micangduobao.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoodsOfComputeActivityTest {
	@Before
	public void setUp() {
		AppHost.start();
	}

	/**
	 * Takes the next started intent without waiting, checks its target class and builds that
	 * activity. If nothing was started, `next` is null and the call throws.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	@Test
	public void theOpenPageShowsHowTheLuckyNumberWasComputedOnceDrawn() throws Exception {
		drawAll();
		JSONObject p = open(6, 11);
		String last = user();
		// `last` is created first but buys second, so it is the newest entry and should head the
		// compute list.
		buy(user(), p, 3);
		buy(last, p, 7);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsOfOpenActivity.class).putExtra("id", p.getString("id"))
				.putExtra("goodsId", p.getString("goodsId")).putExtra("name", p.getString("goodsName"))
				.putExtra("img", p.getString("goodsImg")).putExtra("time", 600000L);
		GoodsOfOpenActivity page = Robolectric.buildActivity(GoodsOfOpenActivity.class, intent).setup().get();
		page.findViewById(R.id.tv_goodsOpen_compute).performClick();
		final GoodsOfComputeActivity early = follow(page, GoodsOfComputeActivity.class);
		// A fixed sleep and a looper idle give any answer time to arrive. Before the second
		// drawAll, the result field must still be empty.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(early.getWindow().getDecorView(), R.id.tv_compute_number4));

		drawAll();
		page.findViewById(R.id.tv_goodsOpen_compute).performClick();
		final GoodsOfComputeActivity compute = follow(page, GoodsOfComputeActivity.class);
		final View root = compute.getWindow().getDecorView();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root, R.id.tv_compute_number4).length() > 0;
			}
		});
		long sum = Long.parseLong(text(root, R.id.tv_compute_number1));
		// The first two characters of the lottery field are dropped before parsing the number.
		long ssc = Long.parseLong(text(root, R.id.tv_compute_number3).substring(2));
		// For example, a sum of 12345 and a figure of 67890 give 80235 % 10 = 5, so the expected
		// text ends with 10000006.
		assertEquals("计算结果\n幸运号码：" + ((sum + ssc) % 10 + 10000001), text(root, R.id.tv_compute_number4));
		// The period number inside the sentence must be exactly eleven digits.
		assertTrue(text(root, R.id.tv_compute_number2).matches("= 取最近一期“老时时彩”第（\\d{11}期\\)开奖结果"));

		compute.findViewById(R.id.btn_compute_list).performClick();
		GoodsOfComputeListActivity list = follow(compute, GoodsOfComputeListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.lv_compute_list);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null;
			}
		});
		long total = 0;
		// Each row is built with getView and parsed, so the total is independent of what the list
		// has laid out.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			total += Long.parseLong(text(rows.getAdapter().getView(i, null, rows), R.id.tv_computeList_value));
		}
		assertEquals(NowFragmentTest.NAMES.get(last), text(rows.getAdapter().getView(0, null, rows), R.id.tv_computeList_name));
		assertEquals(sum, total);

		compute.findViewById(R.id.btn_compute_search).performClick();
		follow(compute, Question2Activity.class);
	}
}
