/*
 * Tests of account settings. open registers a user, opens the main screen logged in through
 * LoginFragmentTest.openMain, waits for the person tab to show the name and starts
 * AccountSetActivity from it. The three tests change the head picture from the gallery, change the
 * phone by SMS code and reset the password. mId and mSet are set only by open, which must run
 * before next or any use of them.
 */
package com.cybeno.person;

import static com.cybeno.login.LoginFragmentTest.toast;
import static com.cybeno.login.LoginFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSetActivityTest {
	private String mId;
	private AccountSetActivity mSet;

	/** Registers a user and opens account settings from the person tab. */
	private void open(String name, String phone) throws Exception {
		mId = AppHost.register(name, phone);
		final MainActivity main = LoginFragmentTest.openMain(true);
		// Waiting for the name ensures the person tab has loaded the user before account settings
		// is opened.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) main.findViewById(R.id.tv_person_name)).length() > 0;
			}
		});
		main.findViewById(R.id.rl_person_accountSet).performClick();
		mSet = Robolectric.buildActivity(AccountSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(phone, ((TextView) mSet.findViewById(R.id.tv_accountSet_phone)).getText().toString());
	}

	/**
	 * Builds whatever activity mSet started last.
	 */
	private <T extends android.app.Activity> T next(Class<T> cls) {
		return Robolectric.buildActivity(cls, shadowOf(mSet).getNextStartedActivity()).setup().get();
	}

	private String login(String pwd) throws Exception {
		// Logs in as i5pwd, the user of the password test only, and returns the server's message
		// text.
		return AppHost.post("/users/login", "username", "i5pwd", "password", pwd, "deviceId", "123456").getString("errorDescription");
	}

	@Before
	public void setUp() {
		AppHost.start();
	}

	@Test
	public void picksAHeadFromTheGallery() throws Exception {
		open("i5gallery", "13505000050");
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// The content resolver returns a 240 by 120 JPEG for this uri.
		shadowOf(mSet.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PersonFragmentTest.jpeg(240, 120)));
		mSet.findViewById(R.id.iv_accountSet_head).performClick();
		PersonFragmentTest.pick(mSet, 1, new Intent().setData(picked));
		toast("头像修改成功！");
		int[] size = PersonFragmentTest.storedHead((ImageView) mSet.findViewById(R.id.iv_accountSet_head), mId);
		// 240 by 120 is stored as 60 by 30: a quarter on each side, keeping the 2:1 ratio.
		assertEquals(60, size[0]);
		assertEquals(30, size[1]);
	}

	@Test
	public void changesThePhoneBySmsCode() throws Exception {
		// A second user is registered first so that its phone counts as taken.
		AppHost.register("i5other", "13505000061");
		open("i5phone", "13505000060");
		mSet.findViewById(R.id.iv_accountSet_phone).performClick();
		AccountChangePhoneActivity change = next(AccountChangePhoneActivity.class);
		type(change, R.id.et_changePhone_phone, "13505000061");
		change.findViewById(R.id.tv_changePhone_getSms).performClick();
		toast("该手机号已注册！");
		type(change, R.id.et_changePhone_phone, "13505000062");
		change.findViewById(R.id.tv_changePhone_getSms).performClick();
		toast("验证码已发送");
		// smsCode reads the code the fake server sent to the new number.
		type(change, R.id.et_changePhone_sms, AppHost.server.smsCode("13505000062"));
		change.findViewById(R.id.btn_changePhone_regist).performClick();
		toast("手机号修改成功！");
		assertTrue(change.isFinishing());
		assertEquals("13505000062", AppHost.post("/users/user/getUserMessage", "userId", mId, "login", mId + "@@123456")
				.getJSONObject("dataObject").getString("userPhone"));
	}

	@Test
	public void resetsThePasswordWithTheOldOneAndSmsCode() throws Exception {
		open("i5pwd", "13505000070");
		mSet.findViewById(R.id.iv_accountSet_password).performClick();
		AccountPwdResetActivity reset = next(AccountPwdResetActivity.class);
		// On an empty form the old password is the first field checked.
		reset.findViewById(R.id.btn_resetPwd_save).performClick();
		assertEquals("原密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_resetPwd_oldPwd, "abc123");
		type(reset, R.id.et_resetPwd_newPwd, "new456");
		type(reset, R.id.et_resetPwd_newPwd2, "new456");
		// The code goes to the account's own phone, which is then read back below.
		reset.findViewById(R.id.tv_resetPwd_getSms).performClick();
		toast("验证码已发送");
		type(reset, R.id.et_resetPwd_sms, AppHost.server.smsCode("13505000070"));
		reset.findViewById(R.id.btn_resetPwd_save).performClick();
		toast("密码修改成功！");
		assertTrue(reset.isFinishing());
		// After the reset the old password fails and the new one logs in.
		assertEquals("用户名或密码错误！", login("abc123"));
		assertEquals("登录成功！", login("new456"));
	}
}
