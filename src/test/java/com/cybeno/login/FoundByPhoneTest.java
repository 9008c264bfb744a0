/*
 * Resets a registered user's password through the SMS code flow opened from the login page, then
 * logs in with it. A phone that does not match the user is refused first. With the right phone,
 * the code read from the test server completes the reset and closes the screen. Back on the login
 * page, the earlier password abc123 is refused and the new one is accepted.
 */
package com.cybeno.login;

import static com.cybeno.login.LoginFragmentTest.toast;
import static com.cybeno.login.LoginFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cybeno.AppHost;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundByPhoneTest {

	@Test
	public void resetsThePasswordBySmsCode() throws Exception {
		AppHost.start();
		AppHost.register("i5lost", "13505000030");
		MainActivity main = LoginFragmentTest.openMain(false);
		main.findViewById(R.id.tv_login_lostPwd).performClick();
		FoundByPhone found = Robolectric.buildActivity(FoundByPhone.class, shadowOf(main).getNextStartedActivity()).setup().get();
		type(found, R.id.et_foundPwd_userId, "i5lost");
		type(found, R.id.et_foundPwd_phone, "13505000031");
		type(found, R.id.et_foundPwd_pwd, "xyz789");
		type(found, R.id.et_foundPwd_pwd2, "xyz789");
		found.findViewById(R.id.tv_foundPwd_getSms).performClick();
		toast("用户名与手机号不匹配！");

		type(found, R.id.et_foundPwd_phone, "13505000030");
		found.findViewById(R.id.tv_foundPwd_getSms).performClick();
		toast("验证码已发送");
		// The code is taken from the test server's record for this phone, the same number the
		// request was just sent for.
		type(found, R.id.et_foundPwd_sms, AppHost.server.smsCode("13505000030"));
		found.findViewById(R.id.btn_foundPwd_regist).performClick();
		toast("密码重置成功，请重新登录！");
		assertTrue(found.isFinishing());

		type(main, R.id.et_login_userId, "i5lost");
		type(main, R.id.et_login_pwd, "abc123");
		main.findViewById(R.id.btn_login_login).performClick();
		toast("用户名或密码错误！");
		assertFalse(main.isFinishing());
		type(main, R.id.et_login_pwd, "xyz789");
		main.findViewById(R.id.btn_login_login).performClick();
		toast("登录成功！");
		// A successful log-in starts MainActivity again, and the first screen stays open.
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
