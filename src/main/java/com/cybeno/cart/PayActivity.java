/*
 * Pays for a submitted order from the user's gold balance and attaches a delivery address.
 * onCreate takes the price and order id from the intent, then reads the address either from extras
 * or, if none came, through getAddressList, which shows the user's default address. Tapping the
 * address row passes the price and order id to the address list screen and closes this one. The
 * pay button checks the balance before orderPay posts the order id and address id. On success the
 * goods list in the reply goes into the static mInfos, which PayCompleteActivity reads when it
 * starts, so it must be set before that screen is launched.
 */
package com.cybeno.cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.bean.Address;
import com.cybeno.bean.Common;
import com.cybeno.bean.GoodsList;
import com.cybeno.bean.Indiana;
import com.cybeno.micangduobao.R;
import com.cybeno.person.AccountAddressListActivity;
import com.cybeno.person.ChargeActivity;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算界面
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private Intent mIntent;
	/**
	 * id is the address id sent as "aid", price the amount due, tid the order id sent as "oid",
	 * and gold the cached balance. All are strings; price and gold are parsed as integers only
	 * when the pay button is tapped.
	 */
	private String id,price,tid,gold;
	private Common mCommon;
	/**
	 * These fields are static so PayCompleteActivity can read the paid goods after this activity
	 * has finished. They keep the last paid order's list until the next successful payment
	 * replaces it.
	 */
	public static GoodsList mGoodsList;
	public static List<GoodsList.GoodsListInfo> mInfos;
	private Indiana mIndiana;
	public static ArrayList<String> mIndianaNames = new ArrayList<String>();
	public static ArrayList<String> mIndianaJoins = new ArrayList<String>();
	public static ArrayList<String> mIndianaIds = new ArrayList<String>();
	public static ArrayList<String> mIndianaNumbers = new ArrayList<String>();
	private TextView tv_pay_sum,tv_main_charge;
	private TextView tv_pay_balance,tv_pay_addressName,tv_pay_address,tv_pay_addressPhone;
	private Button btn_pay_clean;
	private Address mAddress;
	private List<Address.AddressInfo> mAddressInfos;
	private LinearLayout ll_pay_address;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		CacheUtils.CommonInit(this);
		
		mContext = this;
		mIntent = getIntent();
		// The balance comes from CacheUtils with null as the default, so it stays null if nothing
		// has been stored.
		gold = CacheUtils.getUserGold(mContext, "USER_GOLD", null);
		
		tv_main_charge = (TextView)findViewById(R.id.tv_main_charge);
		tv_pay_sum = (TextView)findViewById(R.id.tv_pay_sum);
		tv_pay_balance = (TextView)findViewById(R.id.tv_pay_balance);
		btn_pay_clean = (Button)findViewById(R.id.btn_pay_clean);
		ll_pay_address = (LinearLayout)findViewById(R.id.ll_pay_address);
		tv_pay_addressName = (TextView)findViewById(R.id.tv_pay_addressName);
		tv_pay_address = (TextView)findViewById(R.id.tv_pay_address);
		tv_pay_addressPhone = (TextView)findViewById(R.id.tv_pay_addressPhone);
		tv_pay_balance.setText("账户余额："+CacheUtils.getUserGold(mContext, "USER_GOLD", null)+"金币");
		tv_main_charge.setOnClickListener(this);
		btn_pay_clean.setOnClickListener(this);
		ll_pay_address.setOnClickListener(this);
		
		// A "name" extra means the address came in the intent, together with its id and the order
		// id under "tid". Otherwise the order id is under "transId", as ConfirmListActivity sends
		// it, and the address is fetched from the server.
		if(mIntent.getStringExtra("name")!=null){
			tv_pay_addressName.setText("姓名："+mIntent.getStringExtra("name"));
			tv_pay_address.setText("地址："+mIntent.getStringExtra("address"));
			tv_pay_addressPhone.setText("电话："+mIntent.getStringExtra("phone"));
			id = mIntent.getStringExtra("id");
			price = mIntent.getStringExtra("price");
			tid =mIntent.getStringExtra("tid");
			tv_pay_sum.setText(mIntent.getStringExtra("price")+"金币");
		}else{

			// The fetch is asynchronous, so id is unset until its reply arrives, and only a code 0
			// reply with a default entry sets it.
			getAddressList();
			price = mIntent.getStringExtra("price");
			tid =mIntent.getStringExtra("transId");
			tv_pay_sum.setText(mIntent.getStringExtra("price")+"金币");
			// This replaces the balance label set above with shorter wording for this branch.
			tv_pay_balance.setText("余额："+gold+" 金币");
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pay_address:
			// Forwards the price and the order id under "tid", the key the address branch of
			// onCreate reads. finish() closes this screen, so the screen opened afterwards is a
			// new instance.
			Intent intent = new Intent(getApplicationContext(),AccountAddressListActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("price", price);
			intent.putExtra("tid", tid);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_main_charge:
			startActivity(new Intent(mContext,ChargeActivity.class));
			break;
		case R.id.btn_pay_clean:
			// Both strings are compared as whole numbers. For example, price "30" against gold
			// "25" shows 余额不足 and sends nothing, while "25" against "25" goes ahead and pays. A
			// null or non-numeric value throws NumberFormatException here.
			if(Integer.parseInt(price)<=Integer.parseInt(gold)){
				orderPay();
			}else{
				MyTools.showTextToast(mContext, "余额不足！");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 订单支付
	 */
	private void orderPay() {
		CacheUtils.mDialog.show();
		String path = "https://api.store.example/order/user/pay";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("oid", tid);
		// "aid" is the address id from the extras or from the default address found by
		// getAddressList.
		params.addBodyParameter("aid", id);
		params.addBodyParameter("login", CacheUtils.login);
		
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CacheUtils.mDialog.dismiss();
				// The reply is first read as Common only for its code and message. On code 0 the
				// same body is parsed again as GoodsList.
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				
				/*
				 * 0:成功
				 * 1:失败，返回错误信息
				 * 2:登录超时
				 */
				switch (mCommon.code) {
				case 0:
					mGoodsList = JSON.parseObject(responseInfo.result, GoodsList.class);
					// This is set before PayCompleteActivity starts, because that screen's
					// onCreate builds its list from this field.
					mInfos = mGoodsList.dataObject;
					MyTools.showTextToast(PayActivity.this, "支付成功！");
					startActivity(new Intent(getApplicationContext(), PayCompleteActivity.class));
					finish();
					break;
				case 1:
					MyTools.showTextToast(PayActivity.this, mCommon.errorDescription);
					break;
				case 2:
					MyTools.showTextToast(PayActivity.this, "登录超时！");
					// Code 2 clears the stored login flag and leaves the payment screen open.
					CacheUtils.putLoginState(PayActivity.this, "LOGIN_STATE", false);
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				CacheUtils.mDialog.dismiss();
				MyTools.showTextToast(PayActivity.this, "网络连接失败，请检查网络状态！");
				// A transport failure closes the payment screen.
				finish();
			}
		});
		
	}

	/**
	 * 获取中奖号码
	 */
	private void getLuckyNumber() {
		CacheUtils.mDialog.show();
		String path = "https://api.store.example/order/user/numbers";
		HttpUtils http = new HttpUtils();
		final Gson gson = new Gson();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("oid", tid);
		params.addBodyParameter("gid", "94");
		params.addBodyParameter("login", CacheUtils.login);
		
		http.send(HttpRequest.HttpMethod.POST, path, params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CacheUtils.mDialog.dismiss();
				
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				
				/*
				 * 0:成功
				 * 1:失败，返回出错信息
				 * 2:登录超时
				 */
				switch (mCommon.code) {
				case 0:
					mIndiana = JSON.parseObject(responseInfo.result, Indiana.class);
					System.out.println(gson.toJson(mIndiana));
					for (int i = 0; i < mIndiana.dataObject.size(); i++) {
						mIndianaNames.add(mIndiana.dataObject.get(i).goodsName);
						mIndianaJoins.add(String.valueOf(mIndiana.dataObject.get(i).joinTime));
						mIndianaIds.add(String.valueOf(mIndiana.dataObject.get(i).indianaId));
						mIndianaNumbers.add(String.valueOf(mIndiana.dataObject.get(i).number));
					}
					
					Intent mIntent = new Intent(getApplicationContext(),PayCompleteActivity.class);
					mIntent.putExtra("number", String.valueOf(mIndiana.dataObject.get(0).number));
					mIntent.putExtra("price", PayActivity.this.mIntent.getStringExtra("price"));
					mIntent.putExtra("num", PayActivity.this.mIntent.getStringExtra("num"));
					startActivity(mIntent);
					finish();
					break;
				case 1:
					MyTools.showTextToast(PayActivity.this, mCommon.errorDescription);
					break;
				case 2:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					CacheUtils.putLoginState(mContext, "LOGIN_STATE", false);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				CacheUtils.mDialog.dismiss();
				MyTools.showTextToast(mContext, "网络连接失败，请检查网络状态！");
				finish();
			}
		});
	}
	
	/**
	 * 获取地址列表
	 */
	private void getAddressList() {
		CacheUtils.mDialog.show();
		String path = "https://api.store.example/users/user/address_list";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("login", CacheUtils.login);
		
		http.send(HttpRequest.HttpMethod.POST, path, params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CacheUtils.mDialog.dismiss();
				// Only the code and message are needed here; the full Address parse happens only
				// on code 0.
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				/*
				 * 0:成功
				 * 1:没有地址信息
				 * 2:登录超时
				 */
				switch (mCommon.code) {
				case 0:
					mAddress = JSON.parseObject(responseInfo.result, Address.class);
					mAddressInfos = mAddress.dataObject;
					// Every entry with isDefault 1 overwrites the labels and id, so with several
					// defaults the last one wins. With none, the labels keep their layout text and
					// id stays unset.
					for (int i = 0; i < mAddressInfos.size(); i++) {
						if(mAddressInfos.get(i).isDefault==1){
							tv_pay_addressName.setText("姓名："+mAddressInfos.get(i).consignee);
							// The province, city, county and district are joined with no
							// separators.
							tv_pay_address.setText("地址："+mAddressInfos.get(i).provinceName+mAddressInfos.get(i).cityName+mAddressInfos.get(i).countyName+mAddressInfos.get(i).district);
							tv_pay_addressPhone.setText("电话："+mAddressInfos.get(i).phone);
							id = String.valueOf(mAddressInfos.get(i).id);
						}
					}
					break;
				case 1:
					// Code 1 means no address is on file. The prompt points to the address row,
					// whose tap opens the address list.
					tv_pay_addressName.setText("您还没有添加收货地址");
					tv_pay_address.setText("没有收货地址中奖了无法送到您的手中");
					tv_pay_addressPhone.setText("点击去添加");
					break;
				case 2:
					// Code 2 is passed with the parsed reply to NetUtils.LoginTimeOut instead of
					// being shown here.
					NetUtils.LoginTimeOut(PayActivity.this, mCommon);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failures go to NetUtils.OutLine with this activity.
				NetUtils.OutLine(PayActivity.this);
			}
		});
	}

	public  void onResume() {
		super.onResume();
		// Takes the launch intent again on each resume; getIntent returns the same intent unless
		// setIntent has replaced it.
		mIntent = getIntent();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	/**
	 * 返回
	 * @param v
	 */
	public void Back(View v){
		finish();
	}

	public void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(this);
	}
}
