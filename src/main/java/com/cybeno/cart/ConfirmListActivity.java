/*
 * Shows an order summary, then submits the cart to the server and passes the new order on to
 * payment. onCreate fills the list and shows the item count and gold total from the "num" and
 * "gold" extras. The commit button calls CommitList, which posts the cart lists held in
 * CartFragment's static fields. A code 0 reply opens PayActivity with the order id and finishes
 * this screen, so Back from payment does not return here. A progress dialog shared through
 * CacheUtils is shown before the request and dismissed first thing in both callbacks.
 */
package com.cybeno.cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.ConfirmListAdapter;
import com.cybeno.bean.Pay;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;

/**
 * 订单确认界面
 */
public class ConfirmListActivity extends Activity {
	private ConfirmListAdapter mAdapter;
	private Intent mIntent;
	private Context mContext;
	private Pay mPay;
	public static String id,price,gold;
	@ViewInject(R.id.lv_confirm)
	private ListView lv_confirm;
	@ViewInject(R.id.tv_confirm_number)
	private TextView tv_confirm_number;
	@ViewInject(R.id.tv_confirm_gold)
	private TextView tv_confirm_gold;
	@ViewInject(R.id.btn_confirm_commit)
	private Button btn_confirm_commit;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_list);
		CacheUtils.CommonInit(this);
		
		mContext = this;
		mIntent = getIntent();
		
		mAdapter = new ConfirmListAdapter(this);
		lv_confirm.setAdapter(mAdapter);
		// The extras are concatenated as they are, so a missing "num" or "gold" extra shows the
		// text "null" before the unit.
		tv_confirm_number.setText(mIntent.getStringExtra("num")+" 件商品");
		tv_confirm_gold.setText(mIntent.getStringExtra("gold")+" 金币");
		
		btn_confirm_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommitList();
			}
		});
	}
	
	/**
	 * 提交列表 
	 */
	private void CommitList() {
		CacheUtils.mDialog.show();
		String path = "https://api.store.example/order/user/submit";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// CacheUtils.userId and CacheUtils.login identify the session; the same pair is sent with
		// every request in the cart screens.
		params.addBodyParameter("userId", CacheUtils.userId);
		// "cid" and "num" are built at tap time from CartFragment's static lists, flattened by
		// MyTools.ListToString, so they reflect the cart as it stands at that moment.
		params.addBodyParameter("cid", MyTools.ListToString(CartFragment.mGoodsCarts));
		params.addBodyParameter("num",MyTools.ListToString(CartFragment.mGoodsJoins));
		params.addBodyParameter("login", CacheUtils.login);
		
		http.send(HttpRequest.HttpMethod.POST, path, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CacheUtils.mDialog.dismiss();
						try {
							// A malformed body throws JSONException; setting mPay to null lets the
							// one null check below handle bad bodies and empty replies alike.
							mPay = JSON.parseObject(responseInfo.result, Pay.class);
						} catch (JSONException e) {
							mPay = null;
						}
						// 回答为空或不是JSON(如错误页)时提示失败
						if (mPay == null) {
							MyTools.showTextToast(mContext, "网络连接失败，请检查网络状态！");
							return;
						}
						/*
						 * 0:成功
						 * 1:失败
						 * 2:登录超时
						 */
						switch (mPay.code) {
						case 0:
							MyTools.showTextToast(mContext, mPay.errorDescription);
							// The gold total becomes PayActivity's "price", and dataObject, the
							// server's order id, is sent as "transId", the key PayActivity reads
							// when no address extras are present.
							Intent mPayIntent = new Intent(mContext,PayActivity.class);
							mPayIntent.putExtra("price", mIntent.getStringExtra("gold"));
							mPayIntent.putExtra("transId", mPay.dataObject);
							mPayIntent.putExtra("num", mIntent.getStringExtra("num"));
							startActivity(mPayIntent);
							finish();
							break;
						case 1:
							MyTools.showTextToast(mContext, mPay.errorDescription);
							break;
						case 2:
							MyTools.showTextToast(mContext, mPay.errorDescription);
							// Code 2 clears the stored login flag so the session counts as logged
							// out, but this screen stays open.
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
						// A transport failure closes the screen, whereas a code 1 reply only shows
						// the message and leaves the screen open.
						finish();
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
	
	public  void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
