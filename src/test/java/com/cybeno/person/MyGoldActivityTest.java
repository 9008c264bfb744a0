/*
 * Robolectric test of the gold screen. With no records it expects the empty toast. It then gives
 * the user 1000 gold and pays 13 orders, and checks the balance, a first page of twelve records,
 * the thirteenth record loaded on scrolling, and the recharge button. row reads any row through
 * the adapter, and waitRows polls until the adapter holds an exact count.
 */
package com.cybeno.person;

import static com.cybeno.person.AccountAddressAddActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGoldActivityTest {

	/**
	 * Inflates the row through getView, so rows that are not on screen can be read as well.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the adapter exists and holds exactly count rows, not merely at least that many.
	 */
	private static void waitRows(final ListView list, final int count) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void showsBalanceAndRecordsPageByPageAndOpensRecharge() throws Exception {
		AppHost.start();
		String id = AppHost.register("i7gold", "13507000031");
		Robolectric.buildActivity(MyGoldActivity.class).setup();
		toast("暂无金币记录");
		AppHost.server.setGold(id, 1000);
		for (int i = 0; i < 13; i++) {
			// The second argument alternates 1, 2, 1, and so on. Seven orders of 1 and six of 2
			// make 19 units, and at the 10 gold per unit the rows show, 1000 − 190 leaves the 810
			// waited for below.
			String order = AccountAddressListActivityTest.order(id, 1 + i % 2);
			AppHost.post("/order/user/pay", "userId", id, "login", id + "@@123456", "oid", order);
		}
		// The PagerNumber extra is expected to open the main screen on the page that holds the
		// person views read next.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("PagerNumber", "4")).setup().get();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) main.findViewById(R.id.rv_person_gold)).getText().toString().equals("金币：810");
			}
		});
		main.findViewById(R.id.rl_person_myGold).performClick();
		MyGoldActivity gold = Robolectric.buildActivity(MyGoldActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("您账户可用的金币为：810金币", ((TextView) gold.findViewById(R.id.tv_myGold_gold)).getText().toString());
		ListView list = (ListView) gold.findViewById(R.id.lv_myGold);
		waitRows(list, 12);
		assertEquals("夺宝", row(list, 0, R.id.tv_myGold_status));
		assertEquals("10金币", row(list, 0, R.id.tv_myGold_number));
		assertEquals("20金币", row(list, 1, R.id.tv_myGold_number));

		// Selecting the last loaded row and firing SCROLL_STATE_IDLE through the private
		// mOnScrollListener stands in for a user scrolling to the bottom. This loads the page
		// holding the thirteenth record.
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitRows(list, 13);

		gold.findViewById(R.id.tv_myGold_charge).performClick();
		assertEquals(ChargeActivity.class.getName(), shadowOf(gold).getNextStartedActivity().getComponent().getClassName());
	}
}
