/*
 * Tests the sign-up screen opened from the login page's register link: a full sign-up with an
 * invite code and an SMS code, then the checks that refuse bad input. leave types into a field and
 * then moves focus away, so checks that run on focus loss fire; type from LoginFragmentTest only
 * sets the text. The SMS code is read from the test server's record for the phone.
 */
package com.cybeno.login;

import static com.cybeno.login.LoginFragmentTest.toast;
import static com.cybeno.login.LoginFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cybeno.AppHost;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.Question3Activity;
import com.cybeno.micangduobao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
	private RegistActivity mRegist;

	@Before
	public void openFromLoginPage() {
		AppHost.start();
		MainActivity main = LoginFragmentTest.openMain(false);
		main.findViewById(R.id.tv_login_regist).performClick();
		mRegist = Robolectric.buildActivity(RegistActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private String text(int id) {
		return ((TextView) mRegist.findViewById(id)).getText().toString();
	}

	/** Types into the field, then moves the focus away from it. */
	private void leave(int id, String value) {
		EditText field = (EditText) mRegist.findViewById(id);
		field.requestFocus();
		field.setText(value);
		// Focus goes to the user-name field, so calling leave on that field itself would not move
		// the focus away.
		mRegist.findViewById(R.id.et_regist_userId).requestFocus();
	}

	@Test
	public void registersWithInviteCodeAndSmsCode() throws Exception {
		String inviter = AppHost.register("i5inviter", "13505000010");
		// The register button stays disabled until the agreement box is checked.
		assertFalse(mRegist.findViewById(R.id.btn_regist_regist).isEnabled());
		((android.widget.CheckBox) mRegist.findViewById(R.id.cb_regist_agree)).setChecked(true);
		assertTrue(mRegist.findViewById(R.id.btn_regist_regist).isEnabled());
		type(mRegist, R.id.et_regist_userId, "i5new");
		// The inviter's id serves as the invite code.
		type(mRegist, R.id.et_regist_invite, inviter);
		leave(R.id.et_regist_phone, "13505000011");
		leave(R.id.et_regist_pwd, "abc123");
		leave(R.id.et_regist_pwd2, "abc123");
		mRegist.findViewById(R.id.tv_regist_getSms).performClick();
		toast("验证码已发送");
		// After the code is sent, the SMS link shows a countdown whose text ends in the resend
		// wording.
		assertTrue(text(R.id.tv_regist_getSms).endsWith("秒后再次发送"));
		type(mRegist, R.id.et_regist_sms, AppHost.server.smsCode("13505000011"));
		mRegist.findViewById(R.id.btn_regist_regist).performClick();
		toast("注册成功！");
		assertTrue(mRegist.isFinishing());
		// The inviter's friend list is read with the same id@@123456 login value that buy in
		// NowFragmentTest uses, and it must start with the new user.
		JSONObject friends = AppHost.post("/users/user/invite", "userId", inviter, "login", inviter + "@@123456", "pageNo", "1");
		assertEquals("i5new", friends.getJSONArray("dataObject").getJSONObject(0).getString("userName"));
	}

	@Test
	public void refusesHarmlessMistakes() throws Exception {
		AppHost.register("i5taken", "13505000020");
		((android.widget.CheckBox) mRegist.findViewById(R.id.cb_regist_agree)).setChecked(true);
		mRegist.findViewById(R.id.btn_regist_regist).performClick();
		// This check shows its toast at once, so the latest toast is read directly; the
		// taken-phone and SMS answers come from the server and need toast to wait.
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		leave(R.id.et_regist_phone, "12345");
		assertEquals("请填写正确的手机号！", ShadowToast.getTextOfLatestToast());
		// A field refused on focus loss is emptied as well as reported in a toast.
		assertEquals("", text(R.id.et_regist_phone));
		leave(R.id.et_regist_phone, "13505000020");
		toast("该手机号已注册！");
		assertEquals("", text(R.id.et_regist_phone));
		leave(R.id.et_regist_pwd, "123abc");
		assertEquals("密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.et_regist_pwd));

		type(mRegist, R.id.et_regist_userId, "i5wrong");
		type(mRegist, R.id.et_regist_sms, "000000");
		type(mRegist, R.id.et_regist_pwd, "abc123");
		// Passwords that differ are refused before any server call, even while the SMS field holds
		// a wrong code.
		type(mRegist, R.id.et_regist_pwd2, "abc124");
		mRegist.findViewById(R.id.btn_regist_regist).performClick();
		assertEquals("两次输入的密码不相同且不能为空！", ShadowToast.getTextOfLatestToast());
		type(mRegist, R.id.et_regist_pwd2, "abc123");
		type(mRegist, R.id.et_regist_phone, "13505000021");
		mRegist.findViewById(R.id.btn_regist_regist).performClick();
		// The server refuses the wrong SMS code; the user name is emptied and the screen stays
		// open.
		toast("短信验证码不正确！");
		assertEquals("", text(R.id.et_regist_userId));
		assertFalse(mRegist.isFinishing());

		mRegist.findViewById(R.id.tv_regist_service).performClick();
		assertEquals(Question3Activity.class.getName(), shadowOf(mRegist).getNextStartedActivity().getComponent().getClassName());
	}
}
