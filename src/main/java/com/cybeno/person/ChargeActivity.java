/*
 * Builds a recharge order and hands it to the payment SDK. The user either taps one of five preset
 * buttons or types an amount. The chosen preset lives in Number, and 0 there means the typed text
 * is the amount. A tap on the charge button runs ToPay, which posts userId, price and login to the
 * server. On code 0 it reads the transaction id from the same reply and starts IAppPay. Its
 * callback closes the screen after a successful payment. Code 2 also clears the stored login
 * state.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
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
import com.cybeno.bean.Pay;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;

/**
 * 	充值
 */
public class ChargeActivity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.btn_charge_20)
	private Button btn_charge_20;
	@ViewInject(R.id.btn_charge_50)
	private Button btn_charge_50;
	@ViewInject(R.id.btn_charge_100)
	private Button btn_charge_100;
	@ViewInject(R.id.btn_charge_200)
	private Button btn_charge_200;
	@ViewInject(R.id.btn_charge_500)
	private Button btn_charge_500;
	@ViewInject(R.id.et_charge_any)
	private EditText et_charge_any;
	@ViewInject(R.id.btn_charge)
	private Button btn_charge;
	/**
	 * Selected preset amount (20, 50, 100, 200 or 500), or 0 once the input box is tapped; it also
	 * starts at 0, so the typed text is sent if no preset was chosen.
	 */
	private int Number;
	/**
	 * First parse of the order reply, used only to read its code and message.
	 */
	private Common common;
	/**
	 * Second parse of the same reply, made only on code 0, to read dataObject as the transaction
	 * id.
	 */
	private Pay mPay;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		//透明状态栏  
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		CacheUtils.CommonInit(this);
		// Must run before the listeners below are attached, because it fills the annotated button
		// and input fields.
		ViewUtils.inject(this);
		
		btn_charge_20.setOnClickListener(this);
		btn_charge_50.setOnClickListener(this);
		btn_charge_100.setOnClickListener(this);
		btn_charge_200.setOnClickListener(this);
		btn_charge_500.setOnClickListener(this);
		et_charge_any.setOnClickListener(this);
		btn_charge.setOnClickListener(this);
		//输入充值额度大于五千或小于0否提示
		et_charge_any.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//输入框为空时不做校验
				if (hasFocus == false && et_charge_any.getText().toString().trim().length() > 0) {
					// Accepts 1 to 4999 inclusive: typing 5000 or 0 shows the toast and clears the
					// box, while 4999 stays.
					if (Integer.parseInt(et_charge_any.getText().toString().trim()) <= 0 || Integer.parseInt(et_charge_any.getText().toString().trim()) >= 5000) {
						MyTools.showTextToast(ChargeActivity.this, "请输入0-5000范围内的数字！");
						et_charge_any.setText("");
					}
					
				}
				
			}
		});
	}
	
	/**
	 * 	返回
	 * 
	 * @param v
	 */
	public void Back(View v){
		finish();
	}


	@Override
	public void onClick(View v){
		switch(v.getId()){
		//点击20按钮，更改按钮颜色
		case R.id.btn_charge_20:
			Number = 20;
			et_charge_any.setText("");
			btn_charge_20.setBackgroundResource(R.drawable.text_border2);
			btn_charge_50.setBackgroundResource(R.drawable.text_border);
			btn_charge_100.setBackgroundResource(R.drawable.text_border);
			btn_charge_200.setBackgroundResource(R.drawable.text_border);
			btn_charge_500.setBackgroundResource(R.drawable.text_border);
			et_charge_any.setBackgroundResource(R.drawable.text_border);
			btn_charge_20.setTextColor(Color.parseColor("#e4404b"));
			btn_charge_50.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_100.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_200.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_500.setTextColor(Color.parseColor("#cccccc"));
			et_charge_any.setTextColor(Color.parseColor("#cccccc"));
			break;
		//点击50按钮，更改按钮颜色
		case R.id.btn_charge_50:
			Number = 50;
			et_charge_any.setText("");
			btn_charge_20.setBackgroundResource(R.drawable.text_border);
			btn_charge_50.setBackgroundResource(R.drawable.text_border2);
			btn_charge_100.setBackgroundResource(R.drawable.text_border);
			btn_charge_200.setBackgroundResource(R.drawable.text_border);
			btn_charge_500.setBackgroundResource(R.drawable.text_border);
			et_charge_any.setBackgroundResource(R.drawable.text_border);
			btn_charge_20.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_50.setTextColor(Color.parseColor("#e4404b"));
			btn_charge_100.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_200.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_500.setTextColor(Color.parseColor("#cccccc"));
			et_charge_any.setTextColor(Color.parseColor("#cccccc"));
			break;
		//点击100按钮，更改按钮颜色
		case R.id.btn_charge_100:
			Number = 100;
			et_charge_any.setText("");
			btn_charge_20.setBackgroundResource(R.drawable.text_border);
			btn_charge_50.setBackgroundResource(R.drawable.text_border);
			btn_charge_100.setBackgroundResource(R.drawable.text_border2);
			btn_charge_200.setBackgroundResource(R.drawable.text_border);
			btn_charge_500.setBackgroundResource(R.drawable.text_border);
			et_charge_any.setBackgroundResource(R.drawable.text_border);
			btn_charge_20.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_50.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_100.setTextColor(Color.parseColor("#e4404b"));
			btn_charge_200.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_500.setTextColor(Color.parseColor("#cccccc"));
			et_charge_any.setTextColor(Color.parseColor("#cccccc"));
			break;
		//点击200按钮，更改按钮颜色
		case R.id.btn_charge_200:
			Number = 200;
			et_charge_any.setText("");
			btn_charge_20.setBackgroundResource(R.drawable.text_border);
			btn_charge_50.setBackgroundResource(R.drawable.text_border);
			btn_charge_100.setBackgroundResource(R.drawable.text_border);
			btn_charge_200.setBackgroundResource(R.drawable.text_border2);
			btn_charge_500.setBackgroundResource(R.drawable.text_border);
			et_charge_any.setBackgroundResource(R.drawable.text_border);
			btn_charge_20.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_50.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_100.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_200.setTextColor(Color.parseColor("#e4404b"));
			btn_charge_500.setTextColor(Color.parseColor("#cccccc"));
			et_charge_any.setTextColor(Color.parseColor("#cccccc"));
			break;
		//点击500按钮，更改按钮颜色
		case R.id.btn_charge_500:
			Number = 500;
			et_charge_any.setText("");
			btn_charge_20.setBackgroundResource(R.drawable.text_border);
			btn_charge_50.setBackgroundResource(R.drawable.text_border);
			btn_charge_100.setBackgroundResource(R.drawable.text_border);
			btn_charge_200.setBackgroundResource(R.drawable.text_border);
			btn_charge_500.setBackgroundResource(R.drawable.text_border2);
			et_charge_any.setBackgroundResource(R.drawable.text_border);
			btn_charge_20.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_50.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_100.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_200.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_500.setTextColor(Color.parseColor("#e4404b"));
			et_charge_any.setTextColor(Color.parseColor("#cccccc"));
			break;
		//点击输入框更改按钮颜色
		case R.id.et_charge_any:
			// Tapping the box switches ToPay to sending the typed text and highlights the box
			// instead of a preset.
			Number = 0;
			btn_charge_20.setBackgroundResource(R.drawable.text_border);
			btn_charge_50.setBackgroundResource(R.drawable.text_border);
			btn_charge_100.setBackgroundResource(R.drawable.text_border);
			btn_charge_200.setBackgroundResource(R.drawable.text_border);
			btn_charge_500.setBackgroundResource(R.drawable.text_border);
			et_charge_any.setBackgroundResource(R.drawable.text_border2);
			btn_charge_20.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_50.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_100.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_200.setTextColor(Color.parseColor("#cccccc"));
			btn_charge_500.setTextColor(Color.parseColor("#cccccc"));
			et_charge_any.setTextColor(Color.parseColor("#e4404b"));
			break;
		//点击充值按钮，调用方法
		case R.id.btn_charge:
			ToPay();
			break;
		}
		
	}

	/**
	 * 	发送数据到服务器，并根据返回值跳转界面，失败提示网络连接错误
	 */
	private void ToPay() {
		// The dialog stays up until one of the callbacks dismisses it.
		CacheUtils.mDialog.show();
		String url = "http://api.micangduobao.com/aippay/user/android_rechange";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
	    params.addBodyParameter("userId", CacheUtils.userId);
	    if (Number == 0) {
	    	// With no preset chosen, the trimmed box text is sent as typed, so the range check
	    	// above is the only local validation.
	    	params.addBodyParameter("price", et_charge_any.getText().toString().trim());
		}else {
			params.addBodyParameter("price", String.valueOf(Number));
		}
	    params.addBodyParameter("login", CacheUtils.login);
	     http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

	         @Override
	         public void onSuccess(ResponseInfo<String> responseInfo) {
	        	CacheUtils.mDialog.dismiss(); 
	        	// The reply is parsed twice: as Common for the code here, then as Pay under code 0
	        	// to reach dataObject.
	        	common = JSON.parseObject(responseInfo.result, Common.class);
				switch (common.code) {
				//code等于0，说明下单成功，调起支付页面
				case 0:
					mPay = JSON.parseObject(responseInfo.result, Pay.class);
					// This String shadows the outer RequestParams inside the callback; the SDK
					// receives the transaction id and app id joined as a query-style string.
					String params = "transid=" + mPay.dataObject + "&appid=" + "YOUR_APP_ID";
					IPayResultCallback payResultCallback = new IPayResultCallback() {
						public void onPayResult(int resultCode, String signValue, String resultInfo) {
							// Result 0 toasts success and closes the screen; any other result
							// shows the SDK's resultInfo and keeps the screen open for another
							// try.
							switch(resultCode){
								case 0:
									MyTools.showTextToast(ChargeActivity.this, "充值成功！");
									//充值成功以后结束当前界面，返回原界面
									finish();
									break;
								default:
									MyTools.showTextToast(ChargeActivity.this, resultInfo);
							}
						}
					};
					int orientat = 403;
					// orientat is passed unchanged as the fourth startPay argument.
					IAppPay.startPay(ChargeActivity.this, params, payResultCallback, orientat);
					break;
				//code等于1，说明操作失败，提示操作失败
				case 1:
					MyTools.showTextToast(ChargeActivity.this, common.errorDescription);
					break;
				//code等于2，说明登陆信息过期，提示登录信息失效
				case 2:
					MyTools.showTextToast(ChargeActivity.this, common.errorDescription);
					// Code 2 also writes LOGIN_STATE false to the saved login state, besides
					// showing the server message.
					CacheUtils.putLoginState(ChargeActivity.this, "LOGIN_STATE", false);
					break;
				}
	         }

	         @Override
	         public void onFailure(HttpException error, String msg) {
	        	 CacheUtils.mDialog.dismiss();
				MyTools.showTextToast(ChargeActivity.this, "网络连接失败，请检查网络状态！");
				// A network failure closes the screen after the toast, so the user must reopen it
				// to retry.
				finish();
	         }
	     });
	}
	
	@Override
		    public void onResume() {
			super.onResume();
			// Paired with onPause so the analytics library records each visible period of the
			// recharge screen.
			MobclickAgent.onResume(this);
		}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
