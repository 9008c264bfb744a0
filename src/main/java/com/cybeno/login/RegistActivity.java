/*
 * Runs a phone-number registration screen. The user enters a name, an invite code (not validated
 * here), a phone number, an SMS code and a password typed twice, and must tick the agreement box
 * before the register button is enabled. Leaving the phone or password fields runs local format
 * checks, and leaving the phone field also asks the server whether the number is already taken.
 * Tapping the get-code text re-checks passwords and phone and asks the server again; only a free
 * number starts the countdown and requests the SMS. All requests share one progress dialog and
 * overwrite the shared common response field.
 */
package com.cybeno.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.bean.Common;
import com.cybeno.micangduobao.Question3Activity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.Check;
import com.cybeno.tool.MyCountDownTimer;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

/**
 * Implementing both listeners lets one onClick and one onFocusChange serve every wired view, each
 * dispatching on the view id.
 */
public class RegistActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	@ViewInject(R.id.et_regist_userId)
	private EditText et_regist_userId;
	@ViewInject(R.id.et_regist_invite)
	private EditText et_regist_invite;
	@ViewInject(R.id.et_regist_phone)
	private EditText et_regist_phone;
	@ViewInject(R.id.et_regist_sms)
	private EditText et_regist_sms;
	@ViewInject(R.id.et_regist_pwd)
	private EditText et_regist_pwd;
	@ViewInject(R.id.et_regist_pwd2)
	private EditText et_regist_pwd2;
	@ViewInject(R.id.tv_regist_Show)
	private TextView tv_regist_Show;

	@ViewInject(R.id.tv_regist_getSms)
	private TextView tv_regist_getSms;
	@ViewInject(R.id.btn_regist_regist)
	private Button btn_regist_regist;
	@ViewInject(R.id.tv_regist_service)
	private TextView tv_regist_service;
	@ViewInject(R.id.cb_regist_agree)
	private CheckBox cb_regist_agree;

	/**
	 * True while the first password field is masked; each tap on tv_regist_Show flips it along
	 * with the input type.
	 */
	private boolean isCheck = true;

	/**
	 * One dialog shared by every request here and handed to NetUtils.getSMS, so each callback
	 * dismisses it before acting.
	 */
	private ProgressDialog pd;
	/**
	 * Holds the most recently parsed server reply; each callback replaces it before switching on
	 * its code.
	 */
	private Common common;
	private Context context;
	private MyCountDownTimer mc;

	@SuppressLint("InlinedApi")
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_regist);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Must follow setContentView so the annotated fields bind to the inflated layout; until
		// then they are null and the listener setup below would fail.
		ViewUtils.inject(this);
		context = this;
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候");
		// Built with a 60 000 ms total and a 1 000 ms step, bound to the get-code text. It is
		// started only when Check receives code 0 and is cancelled in onDestroy.
		mc = new MyCountDownTimer(60 * 1000, 1 * 1000, tv_regist_getSms);

		// The button starts grey and disabled whatever the checkbox's initial state is; only the
		// checkbox listener below can enable it.
		btn_regist_regist.setBackgroundColor(Color.GRAY);
		btn_regist_regist.setEnabled(false);

		tv_regist_getSms.setOnClickListener(this);
		tv_regist_service.setOnClickListener(this);
		btn_regist_regist.setOnClickListener(this);
		tv_regist_Show.setOnClickListener(this);

		et_regist_pwd.setOnFocusChangeListener(this);
		et_regist_pwd2.setOnFocusChangeListener(this);
		et_regist_phone.setOnFocusChangeListener(this);
		cb_regist_agree
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							btn_regist_regist.setBackgroundColor(Color
									.parseColor("#e4404b")
									);
							btn_regist_regist.setEnabled(true);
						} else {
							btn_regist_regist.setBackgroundColor(Color.GRAY);
							btn_regist_regist.setEnabled(false);
						}
					}

				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist_Show:
			if (isCheck) {
				// Only the first password field is toggled; the confirmation field keeps its
				// layout input type. The variation flag is combined with TYPE_CLASS_TEXT because a
				// variation has no effect without a class.
				et_regist_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				isCheck = false;
			} else {
				et_regist_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				isCheck = true;
			}
			break;

		case R.id.btn_regist_regist:
			// The checks are nested, so each later one runs only if all earlier ones pass. The
			// order is username, SMS code, password pair, then phone format, and Regist is reached
			// only when all four succeed.
			if (Check.checkNull(et_regist_userId, "用户名", this)) {
				if (Check.checkNull(et_regist_sms, "短信验证码", this)) {
					if (Check.checkPwd2(et_regist_pwd, et_regist_pwd2, this)) {

						if (Check.checkPhone(et_regist_phone.getText()
								.toString().trim())) {
							Regist();
						} else {
							MyTools.showTextToast(this, "请填写正确的手机号！");
						}
					}
				}
			}
			break;
		case R.id.tv_regist_getSms:
			// Requesting a code skips the username and SMS checks, but the password pair must
			// already pass before the phone is checked and sent.
			if (Check.checkPwd2(et_regist_pwd, et_regist_pwd2, this)) {
				if (Check.checkPhone(et_regist_phone.getText().toString()
						.trim())) {
					Check();
				} else {
					MyTools.showTextToast(this, "请填写正确的手机号！");
				}
			}
			break;
		case R.id.tv_regist_service:
			startActivity(new Intent(this, Question3Activity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 二次号码验证
	 * 
	 */
	private void Check1() {
		// Runs when the phone field loses focus. Code 1 (number exists) empties the phone field
		// and code 2 only shows the server message; code 0 and any other code do nothing, so no
		// SMS is requested from here.
		pd.show();
		String url = "http://api.service.example/users/verifyphone";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", et_regist_phone.getText().toString()
				.trim());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				common = JSON.parseObject(responseInfo.result, Common.class);
				switch (common.code) {
				// 注册号码已存在
				case 1:
					MyTools.showTextToast(context, common.errorDescription);
					et_regist_phone.setText("");
					break;
				// 接口错误
				case 2:
					MyTools.showTextToast(context, common.errorDescription);
					break;

				}
			}

			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
				Toast.makeText(context, "网络连接失败，请检查网络状态！",
						Toast.LENGTH_SHORT).show();
				// A network failure closes the whole screen and discards everything typed.
				finish();

			}
		});
	}

	/**
	 * 获取验证码之前检验是否已注册
	 * 
	 */
	private void Check() {
		// Sends the same request as Check1, but code 0 (number free) goes on to start the
		// countdown and request the SMS.
		pd.show();
		String url = "http://api.service.example/users/verifyphone";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", et_regist_phone.getText().toString()
				.trim());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				common = JSON.parseObject(responseInfo.result, Common.class);
				switch (common.code) {
				// 注册号码已存在
				case 1:
					MyTools.showTextToast(context, common.errorDescription);
					et_regist_phone.setText("");
					break;
				// 接口错误
				case 2:
					MyTools.showTextToast(context, common.errorDescription);
					break;
				// 注册号码不存在
				case 0:
					// The countdown starts before the SMS request is sent and does not depend on
					// its outcome.
					mc.start();
					NetUtils.getSMS(pd, et_regist_phone.getText().toString(),
							context, null);
					break;
				}
			}

			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
				Toast.makeText(context, "网络连接失败，请检查网络状态！",
						Toast.LENGTH_SHORT).show();
				finish();

			}
		});
	}

	/**
	 * 注册接口
	 * 
	 */
	private void Regist() {
		pd.show();
		// Every value is trimmed before sending, so an empty invite code is sent as an empty
		// relationId.
		String url = "https://api.service.example/users/regist";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", et_regist_userId.getText()
				.toString().trim());
		params.addBodyParameter("relationId", et_regist_invite.getText()
				.toString().trim());
		params.addBodyParameter("userPhone", et_regist_phone.getText()
				.toString().trim());
		params.addBodyParameter("password", et_regist_pwd.getText().toString()
				.trim());
		params.addBodyParameter("repassword", et_regist_pwd2.getText()
				.toString().trim());
		params.addBodyParameter("checkNo", et_regist_sms.getText().toString()
				.trim());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				common = JSON.parseObject(responseInfo.result, Common.class);
				switch (common.code) {
				// 注册成功
				case 0:
					MyTools.showTextToast(context, common.errorDescription);
					finish();
					break;
				// 检验失败
				case 1:
					MyTools.showTextToast(context, common.errorDescription);
					et_regist_phone.setText("");
					et_regist_userId.setText("");
					break;
				// 接口错误
				case 2:
					MyTools.showTextToast(context, common.errorDescription);
					break;
				}
			}

			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
				Toast.makeText(context, "网络连接失败，请检查网络状态！",
						Toast.LENGTH_SHORT).show();
				finish();

			}
		});
	}

	/**
	 * Has the public void (View) signature that a layout onClick attribute requires; it simply
	 * closes the activity.
	 */
	public void Back(View v) {
		finish();
	}

	/**
	 * Called both when focus is gained and when it is lost; every check below runs only on loss.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_regist_phone:
			if (!hasFocus) {
				if (Check.checkPhone(et_regist_phone.getText().toString()
						.trim())) {
					// A well-formed number goes to the server duplicate check; a malformed one is
					// cleared right away.
					Check1();
				} else {
					MyTools.showTextToast(this, "请填写正确的手机号！");
					et_regist_phone.setText("");
				}
			}
			break;

		case R.id.et_regist_pwd:
			if (!hasFocus) {
				// Failing MyTools.isPasswordNO clears the field. The message states the rule as 6
				// to 12 letters and digits starting with a letter.
				if (!MyTools.isPasswordNO(et_regist_pwd.getText().toString()
						.trim())) {
					Toast.makeText(this, "密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母",
							Toast.LENGTH_SHORT).show();
					et_regist_pwd.setText("");
				}
			}
			break;
		case R.id.et_regist_pwd2:
			if (!hasFocus) {
				if (!MyTools.isPasswordNO(et_regist_pwd2.getText().toString()
						.trim())) {
					Toast.makeText(this, "密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母",
							Toast.LENGTH_SHORT).show();
					et_regist_pwd2.setText("");
				} else {
					// The match against the first field runs only after the second passes its own
					// format check, and a mismatch clears only the confirmation field.
					if (!Check.checkPwd2(et_regist_pwd, et_regist_pwd2, this)) {
						et_regist_pwd2.setText("");
					}

				}
			}
			break;
		default:
			break;
		}

	}

	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent records this screen's visible
		// session.
		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer ticks against the get-code text after the activity
		// is destroyed.
		mc.cancel();
	}

}
