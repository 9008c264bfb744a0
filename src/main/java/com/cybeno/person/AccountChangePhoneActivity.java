/*
 * Replaces the account phone number in two steps. The SMS link checks that the new number is
 * well-formed and then asks the server whether it is already registered; only when it is not does
 * NetUtils send a code with the purpose "updatenewphone" and a 60 s countdown start on the link.
 * The button requires a non-empty code and a valid number before posting newPhone, phonecode,
 * login and userId. Result handling for that post is done by NetUtils.CommonRequest, and the
 * screen closes when the code it stored is 0.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.bean.Common;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.Check;
import com.cybeno.tool.MyCountDownTimer;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

/**
 * 修改手机号页面
 */
public class AccountChangePhoneActivity extends Activity{
	
	@ViewInject(R.id.et_changePhone_phone)
	private EditText et_changePhone_phone;;
	@ViewInject(R.id.et_changePhone_sms)
	private EditText et_changePhone_sms;;
	
	@ViewInject(R.id.tv_changePhone_getSms)
	private TextView tv_changePhone_getSms;
	
	@ViewInject(R.id.btn_changePhone_regist)
	private Button btn_changePhone_regist;
	
	private MyCountDownTimer mc;
	/**
	 * Parsed reply of the registration check, reused by the code 2 branch.
	 */
	private Common common;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_change_phone);
		CacheUtils.CommonInit(this);
		// 60000 ms total with a 1000 ms tick, i.e. 60 ticks shown on the SMS link.
		mc = new MyCountDownTimer(60000l, 1000l, tv_changePhone_getSms);
		tv_changePhone_getSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone format is checked locally first so that no request is made for a
				// malformed number.
				if(Check.checkPhone(et_changePhone_phone.getText().toString().trim())){
					Check();
				}else{
					MyTools.showTextToast(getApplicationContext(), "请填写正确的手机号！");
				}
			}
		});
		btn_changePhone_regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code is checked for emptiness before the phone, so an empty code is reported
				// first even if the phone is also wrong.
				if(Check.checkNull(et_changePhone_sms, "短信验证码", getApplicationContext())){
					if(Check.checkPhone(et_changePhone_phone.getText().toString().trim())){
						Regist();
					}else{
						MyTools.showTextToast(getApplicationContext(), "请填写正确的手机号！");
					}
				}
			}
		});
	}
	
	/**
	 * 检查手机号是否已被注册,若未被注册，则获取短信验证码
	 */
	private void Check(){
		// The server answers code 0 for a number that is not yet registered, 1 for one that is,
		// and 2 for an expired login.
		String url = "http://api.shop.example/users/verifyphone";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", et_changePhone_phone.getText().toString().trim());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				common = JSON.parseObject(responseInfo.result, Common.class);
				switch(common.code){
				case 0:
					NetUtils.getSMS(CacheUtils.mDialog, et_changePhone_phone.getText().toString(), getApplicationContext(),"updatenewphone");
					// The countdown starts as soon as the SMS request is issued, so the link is
					// not tapped again during those 60 s.
					mc.start();
					break;
				case 1:
					MyTools.showTextToast(getApplicationContext(), "该手机号已注册！");
					// Clears the field so that another number has to be typed before retrying.
					et_changePhone_phone.setText("");
					break;
				case 2:
					NetUtils.LoginTimeOut(AccountChangePhoneActivity.this, common);
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(AccountChangePhoneActivity.this);
			}
		});
	}
	/**
	 * 发送至后台
	 */
	private void Regist(){
		CacheUtils.mDialog.show();
		String url = "https://api.shop.example/users/user/changePhone";
		HttpUtils http =new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("newPhone", et_changePhone_phone.getText().toString().trim());
		params.addBodyParameter("phonecode", et_changePhone_sms.getText().toString().trim());
		params.addBodyParameter("login", CacheUtils.login);
		params.addBodyParameter("userId", CacheUtils.userId);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				NetUtils.CommonRequest(responseInfo.result, AccountChangePhoneActivity.this);
				// Reads NetUtils.mCommon, which this code relies on CommonRequest having filled
				// from this reply on the line above.
				if (NetUtils.mCommon.code == 0) {
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(AccountChangePhoneActivity.this);
			}
		});
	}
	/**
	 * 返回
	 * @param v
	 */
	public void Back(View v){
		finish();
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
