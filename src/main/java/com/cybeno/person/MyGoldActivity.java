/*
 * Shows the user's coin balance and a paged list of coin records. The balance comes from the
 * locally cached value, and the records come from the server by POST. Loading follows the same
 * handler and message flow as the winning-record screen: onCreate queues getList, and
 * NetUtils.Refresh gets the handler and code for later loads. Here the state is held in instance
 * fields. A network failure is passed to NetUtils.OutLine, and the charge link opens
 * ChargeActivity.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.cybeno.adapter.MyGoldListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.Gold;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.util.List;

public class MyGoldActivity extends Activity {
	@ViewInject(R.id.tv_myGold_gold)
	private TextView tv_myGold_gold;
	@ViewInject(R.id.tv_myGold_charge)
	private TextView tv_myGold_charge;
	@ViewInject(R.id.srl_myGold)
	private SwipeRefreshLayout srl_myGold;
	@ViewInject(R.id.lv_myGold)
	private ListView lv_myGold;
	private MyGoldListAdapter mAdapter;
	/**
	 * Set in onCreate and used for the adapter, the toasts and the cache read.
	 */
	private Context mContext;
	/**
	 * Backing list of the adapter; later pages are added to it in place.
	 */
	private List<Gold.GoldInfo> mGoldInfos;
	private Gold mGold;
	private Common mCommon;
	private String gold;
	private final int getList = 1;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gold);
		CacheUtils.CommonInit(this);
		mContext = this;
		// The balance is the value PersonFragment stores under USER_GOLD after its last profile
		// load, not a fresh server value.
		gold = CacheUtils.getUserGold(mContext, "USER_GOLD", null);
		tv_myGold_gold.setText("您账户可用的金币为：" + gold + "金币");
		// Runs after onCreate returns, on this thread's looper.
		handler.sendEmptyMessage(getList);

		NetUtils.Refresh(srl_myGold, handler, getList, lv_myGold, mContext);
		tv_myGold_charge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ChargeActivity.class));
				// This screen is closed when the charge screen opens, so returning from charging
				// does not come back to it.
				finish();
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only the getList code triggers a load; any other message is ignored.
			switch (msg.what) {
			case getList:
				getGoldList();
				break;
			}
			return false;
		}
	});

	/**
	 * Posts userId, login and the page from CacheUtils. The first parse as Common selects the
	 * branch, and only code 0 parses the body as Gold.
	 */
	private void getGoldList() {
		CacheUtils.mDialog.show();
		String url = "https://api.shop-app.example/users/user/gold";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("login", CacheUtils.login);
		params.addBodyParameter("pageNo", String.valueOf(CacheUtils.PageNo));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						CacheUtils.mDialog.dismiss();
						mCommon = JSON.parseObject(arg0.result, Common.class);
						switch (mCommon.code) {
						case 0:// ok
							mGold = JSON.parseObject(arg0.result, Gold.class);
							// A fresh load builds a new adapter and clears the flag; otherwise the
							// page is appended. Example: a 10-row page followed by an 8-row page
							// shows 18 rows.
							if (CacheUtils.FreshState) {
								mGoldInfos = mGold.dataObject;
								mAdapter = new MyGoldListAdapter(mContext,
										mGoldInfos);
								lv_myGold.setAdapter(mAdapter);
								CacheUtils.FreshState = false;
							} else {
								List<Gold.GoldInfo> mInfos = mGold.dataObject;
								mGoldInfos.addAll(mInfos);
								mAdapter.notifyDataSetChanged();
							}
							break;
						case 1:
							MyTools.showTextToast(mContext,
									mCommon.errorDescription);
							break;
						case 2:
							// Code 2 means the login is no longer accepted; it is handed to
							// NetUtils.LoginTimeOut.
							NetUtils.LoginTimeOut(MyGoldActivity.this, mCommon);
							break;
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Network failures go to NetUtils.OutLine with this activity.
						NetUtils.OutLine(MyGoldActivity.this);
					}
				});
	}

	public void Back(View v) {
		finish();
	}
	
	/**
	 * Reports the resume and pause of this screen to MobclickAgent.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
