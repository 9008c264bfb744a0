/*
 * Tests the recharge screen with the IAppPay billing stub, whose static mTestPaid flag decides
 * whether a payment reports success. One test charges unpaid and then paid; the other covers an
 * amount out of range, no amount and a login that was replaced.
 */
package com.cybeno.person;

import static com.cybeno.person.AccountAddressAddActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cybeno.AppHost;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.iapppay.sdk.main.IAppPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {

	@Before
	public void setUp() {
		AppHost.start();
		ShadowToast.reset();
	}

	@After
	public void unpaid() {
		// The flag is static and outlives the test, so it is cleared after each one to make the
		// next start unpaid.
		IAppPay.mTestPaid = false;
	}

	@Test
	public void billingAnswersUnpaidUnlessATestSetsItPaid() throws Exception {
		AppHost.register("i7charge", "13507000041");
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		charge.findViewById(R.id.btn_charge_50).performClick();
		// With the flag false, the 50 charge ends unfinished and the screen stays open.
		charge.findViewById(R.id.btn_charge).performClick();
		toast("支付未完成");
		assertFalse(charge.isFinishing());

		IAppPay.mTestPaid = true;
		EditText any = (EditText) charge.findViewById(R.id.et_charge_any);
		// Clicking the free-amount field selects it, so its text becomes the amount to charge.
		any.performClick();
		any.setText("30");
		charge.findViewById(R.id.btn_charge).performClick();
		toast("充值成功！");
		assertTrue(charge.isFinishing());
	}

	@Test
	public void aFreeAmountOutOfRangeNoAmountAndAStaleLoginAreRefused() throws Exception {
		AppHost.register("i7range", "13507000042");
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		EditText any = (EditText) charge.findViewById(R.id.et_charge_any);
		any.performClick();
		// Focus is given and then taken away because the range check runs when the field loses
		// focus; 5000 is refused and the field is emptied.
		any.requestFocus();
		any.setText("5000");
		any.clearFocus();
		assertEquals("请输入0-5000范围内的数字！", ShadowToast.getTextOfLatestToast());
		assertEquals("", any.getText().toString());
		charge.findViewById(R.id.btn_charge).performClick();
		toast("充值金额不正确！");

		// A login from another device id makes this screen's cached login stale, so the next
		// charge gets the timeout and clears the local login state.
		AppHost.post("/users/login", "username", "i7range", "password", "abc123", "deviceId", "654321");
		charge.findViewById(R.id.btn_charge_20).performClick();
		charge.findViewById(R.id.btn_charge).performClick();
		toast("登录超时，请重新登录！");
		assertFalse(CacheUtils.getLoginState(charge, CacheUtils.LOGIN_STATE, true));
	}
}
