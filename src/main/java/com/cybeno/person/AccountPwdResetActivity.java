/*
 * Changes the password using the old password, the new one typed twice, and an SMS code sent to
 * the number passed in the "tel" extra. Each new-password field is checked against
 * MyTools.isPasswordNO when it loses focus and is cleared if it fails; the second is also compared
 * with the first. The SMS link sends the code with the purpose "updatepwd" and starts a 60 s
 * countdown, but only when both new passwords pass the rule and match. Save requires the old
 * password, the code and matching new passwords, then posts them with userId, login and phone, and
 * closes on code 0.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.Check;
import com.cybeno.tool.MyCountDownTimer;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

/**
 * 修改密码页面
 */
public class AccountPwdResetActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener{

	
	@ViewInject(R.id.et_resetPwd_oldPwd)
	private EditText et_resetPwd_oldPwd;//原密码
	@ViewInject(R.id.et_resetPwd_newPwd)
	private EditText et_resetPwd_newPwd;//新密码
	@ViewInject(R.id.et_resetPwd_newPwd2)
	private EditText et_resetPwd_newPwd2;//再输一次
	@ViewInject(R.id.tv_resetPwd_getSms)
	private TextView tv_resetPwd_getSms;//获取短信验证码
	@ViewInject(R.id.et_resetPwd_sms)
	private EditText et_resetPwd_sms;//短信验证码
	@ViewInject(R.id.btn_resetPwd_save)
	private Button btn_resetPwd_save;//确定修改
	
	private Context mContext;
	/**
	 * Launching intent, kept for its "tel" extra, which is used both for the SMS and as the phone
	 * field of the update.
	 */
	private Intent mIntent;
	
	/**
	 * 倒计时控件
	 */
	private MyCountDownTimer mc;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_account_pwd_reset);
		CacheUtils.CommonInit(this);
		mc = new MyCountDownTimer(60000l, 1000l, tv_resetPwd_getSms);
		mContext = this;
		mIntent = getIntent();
		tv_resetPwd_getSms.setOnClickListener(this);
		btn_resetPwd_save.setOnClickListener(this);
		et_resetPwd_newPwd.setOnFocusChangeListener(this);
		et_resetPwd_newPwd2.setOnFocusChangeListener(this);
	}
	/**
	 * 返回
	 * @param v
	 */
	public void Back(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_resetPwd_save:
			// Checks run in this order: old password, SMS code, then the match of the two new
			// passwords; the first failure stops the chain.
			if(Check.checkNull(et_resetPwd_oldPwd, "原密码", this)){
				if(Check.checkNull(et_resetPwd_sms, "短信验证码", this)){
					if(Check.checkPwd2(et_resetPwd_newPwd, et_resetPwd_newPwd2, this)){
						Commit();
					}
				}
			}
			break;
		case R.id.tv_resetPwd_getSms:
			// Because of the short-circuit, checkPwd2 runs only when both new passwords already
			// pass the format rule.
			if(MyTools.isPasswordNO(et_resetPwd_newPwd.getText().toString().trim())&&MyTools.isPasswordNO(et_resetPwd_newPwd2.getText().toString().trim())&&Check.checkPwd2(et_resetPwd_newPwd, et_resetPwd_newPwd2, mContext)){
				NetUtils.getSMS(CacheUtils.mDialog, mIntent.getStringExtra("tel"), mContext,"updatepwd");
				mc.start();
			}else{
				Toast.makeText(mContext, "密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * 修改密码
	 */
	private void Commit(){
		CacheUtils.mDialog.show();
		String url = "https://api.shop.example/users/updatePwd";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneCode", et_resetPwd_sms.getText().toString().trim());
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("userPass", et_resetPwd_oldPwd.getText().toString().trim());
		params.addBodyParameter("userPassNew", et_resetPwd_newPwd.getText().toString().trim());
		params.addBodyParameter("userPassReNew", et_resetPwd_newPwd2.getText().toString().trim());
		// The phone sent is the number from the intent, the same one the SMS code was requested
		// for.
		params.addBodyParameter("phone", mIntent.getStringExtra("tel"));
		params.addBodyParameter("login", CacheUtils.login);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				NetUtils.CommonRequest(responseInfo.result, AccountPwdResetActivity.this);
				// Relies on CommonRequest having stored this reply in NetUtils.mCommon; any other
				// code leaves the screen open.
				if (NetUtils.mCommon.code == 0) {
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(AccountPwdResetActivity.this);
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.et_resetPwd_newPwd:
			// Only checked when focus leaves the field, so partial input is not rejected while
			// typing.
			if(!hasFocus){
				if(!MyTools.isPasswordNO(et_resetPwd_newPwd.getText().toString().trim())){
					Toast.makeText(this, "密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母", Toast.LENGTH_SHORT).show();
					et_resetPwd_newPwd.setText("");
				}
			}
			break;
		case R.id.et_resetPwd_newPwd2:
			if(!hasFocus){
				if(!MyTools.isPasswordNO(et_resetPwd_newPwd2.getText().toString().trim())){
					Toast.makeText(this, "密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母", Toast.LENGTH_SHORT).show();
					et_resetPwd_newPwd2.setText("");
				}else{
					// The second field passed the format rule, so it is now compared with the
					// first; on a mismatch only the second is cleared and the first is kept.
					if(!Check.checkPwd2(et_resetPwd_newPwd, et_resetPwd_newPwd2, this)){
						et_resetPwd_newPwd2.setText("");
					}
				}	
			}
			break;
			default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
