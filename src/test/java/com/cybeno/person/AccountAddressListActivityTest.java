/*
 * Checks that an address chosen from the pay screen comes back to pay and is stored on the order
 * when it is paid. Two addresses and an unpaid order are seeded over AppHost, and gold is set both
 * on the server and in the local cache. The test then goes from pay to the address list and back
 * to pay, and reads the paid order from the fake server's private store by reflection.
 */
package com.cybeno.person;

import static com.cybeno.person.AccountAddressAddActivityTest.rows;
import static com.cybeno.person.AccountAddressAddActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.cart.PayActivity;
import com.cybeno.cart.PayCompleteActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAddressListActivityTest {

	/**
	 * Reads a field declared on the object's own class only; a field inherited from a superclass
	 * would throw NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Puts count shares of period 20008 in the user's cart (a JSON body) and submits them: answers the unpaid order's id. */
	static String order(String id, int count) throws Exception {
		return AppHost.order(id, 20008, count);
	}

	private static String text(PayActivity pay, int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	@Test
	public void anAddressPickedFromPayReturnsToPayWhichPaysWithIt() throws Exception {
		AppHost.start();
		String id = AppHost.register("i7pick", "13507000011"), login = id + "@@123456";
		// Two addresses given by area codes; the one added first is listed first and marked with
		// the first tag.
		for (String[] a : new String[][] { { "王五", "110000", "110100", "110105" }, { "赵六", "310000", "310100", "310104" } }) {
			AppHost.post("/users/addAddress", "userId", id, "login", login, "consignee", a[0], "phone", "13807000011",
					"province", a[1], "city", a[2], "county", a[3], "district", "1号", "postcode", "100000");
		}
		String order = order(id, 3);
		// Gold is set on the server and in the cache alike, so both pay's display and the payment
		// see 100.
		AppHost.server.setGold(id, 100);
		CacheUtils.putUserGold(RuntimeEnvironment.getApplication(), CacheUtils.USER_GOLD, "100");

		// A price of 30 for 3 shares; pay shows it as 30金币.
		final PayActivity pay = Robolectric.buildActivity(PayActivity.class,
				new Intent().putExtra("price", "30").putExtra("transId", order).putExtra("num", "3")).setup().get();
		// Pay fills in the first address after a server call, so the test waits for 王五.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(pay, R.id.tv_pay_addressName).equals("姓名：王五");
			}
		});
		// The charge link must start ChargeActivity; getNextStartedActivity also takes that intent
		// off the queue.
		pay.findViewById(R.id.tv_main_charge).performClick();
		assertEquals(ChargeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		pay.findViewById(R.id.ll_pay_address).performClick();
		AccountAddressListActivity list = Robolectric.buildActivity(AccountAddressListActivity.class,
				shadowOf(pay).getNextStartedActivity()).setup().get();
		ListView lv = rows(list, 2);
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_addressList_first).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_addressList_first).getVisibility());

		// Picking row 1 starts PayActivity again, carrying the chosen address.
		lv.performItemClick(null, 1, 1);
		PayActivity back = Robolectric.buildActivity(PayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("姓名：赵六", text(back, R.id.tv_pay_addressName));
		// Per this assertion, the codes 310000, 310100 and 310104 show as 上海市上海市徐汇区, followed by
		// the district text.
		assertEquals("地址：上海市上海市徐汇区1号", text(back, R.id.tv_pay_address));
		assertEquals("30金币", text(back, R.id.tv_pay_sum));
		back.findViewById(R.id.btn_pay_clean).performClick();
		toast("支付成功！");
		assertEquals(PayCompleteActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		// Entry 1 of the server's address list is the 赵六 address just picked.
		JSONObject second = AppHost.post("/users/user/address_list", "userId", id, "login", login).getJSONArray("dataObject").getJSONObject(1);
		// mOrders in the server's mStore is keyed by the integer order id; the paid order's
		// mAddress must equal the picked address id.
		Object paid = ((Map<?, ?>) field(field(AppHost.server, "mStore"), "mOrders")).get(Integer.valueOf(order));
		assertEquals(second.getIntValue("id"), field(paid, "mAddress"));
	}
}
