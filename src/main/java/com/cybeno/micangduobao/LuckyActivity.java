/*
 * Shows the numbers a user holds for one order. It writes the participation count from the intent
 * into a header, then posts the user id, the login value, and the "oid" and "gid" extras to a
 * remote endpoint. It fills the list from the reply. A status code of 0 binds a LuckyListAdapter
 * over the parsed Indiana data. Code 1 shows the server's error text, and code 2 shows it and also
 * stores a false login state. Network failure shows a fixed toast, and Umeng sessions follow
 * onResume and onPause.
 */
package com.cybeno.micangduobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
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
import com.cybeno.adapter.GoodsOfComputeListAdapter;
import com.cybeno.adapter.LuckyListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.GoodsList;
import com.cybeno.bean.Indiana;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;

import java.util.List;

public class LuckyActivity extends Activity {
	
	@ViewInject(R.id.lv_lucky_list)
	private ListView lv_lucky_list;
	@ViewInject(R.id.tv_lucky_number)
	private TextView tv_lucky_number;
	
	private GoodsOfComputeListAdapter mAdapter;
	private List<GoodsList.GoodsListInfo> mGoodsListInfos;
	private GoodsList mGoodsList;
	private Intent intent;
	private Common mCommon;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky);
		CacheUtils.CommonInit(this);
		// Kept so the anonymous callback can pass the activity to toasts, the adapter and
		// CacheUtils.
		mContext = this;
		intent = getIntent();
		// Reads "you took part N times in total this round". String concatenation prints a missing
		// "number" extra as the text null.
		tv_lucky_number.setText("您本期总共参与了"  + intent.getStringExtra("number") + "人次");
		getList();
		
	}
	private void getList() {
		String url = "https://api.lottery-shop.example/order/user/numbers";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// userId and login are read from static CacheUtils state at request time, so they must
		// already hold the signed-in user's values.
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("oid", intent.getStringExtra("oid"));
		params.addBodyParameter("gid", intent.getStringExtra("gid"));
		params.addBodyParameter("login", CacheUtils.login);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mCommon = JSON.parseObject(responseInfo.result,Common.class);
				switch(mCommon.code){
				case 0:
					// The same response text is parsed a second time as Indiana, and its
					// dataObject feeds the list.
					Indiana mIndiana = JSON.parseObject(responseInfo.result,Indiana.class);
					LuckyListAdapter mAdapter = new LuckyListAdapter(mContext,mIndiana.dataObject);
					lv_lucky_list.setAdapter(mAdapter);
					break;
				case 1:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					break;
				// Code 2 also writes false under the key LOGIN_STATE. Codes outside 0–2 are
				// ignored.
				case 2:
					MyTools.showTextToast(mContext,mCommon.errorDescription);
					CacheUtils.putLoginState(mContext, "LOGIN_STATE", false);
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The toast tells the user the network connection failed and asks them to check
				// the network state.
				MyTools.showTextToast(mContext, "网络连接失败，请检查网络状态！");
			}
		});
	}
	/**
	 * Takes a View so it fits a click-handler signature. It closes the screen.
	 */
	public void Back(View v) {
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
