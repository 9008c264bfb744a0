/*
 * Shows the user's reward records in a list that is filled from a POST request and can be reloaded
 * by swipe-to-refresh. onCreate sends a getList message to the handler and gives the same handler
 * and message code to NetUtils.Refresh. The handler's callback runs getList, which posts the
 * userId, login and page number held in CacheUtils. On success, CacheUtils.FreshState decides
 * whether the list is rebuilt with a new adapter or the new rows are appended to it. Reply code 1
 * shows the server's error text and code 2 goes to NetUtils.LoginTimeOut.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.RewardRecordListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.Gold;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.util.List;

public class RewardRecordActivity extends Activity {
	@ViewInject(R.id.srl_reward)
	private SwipeRefreshLayout srl_reward;
	@ViewInject(R.id.lv_rewardDetail)
	private ListView lv_rewardDetail;
	private Gold mGold;
	private List<Gold.GoldInfo> mGoldInfos;
	private Common mCommon;
	private RewardRecordListAdapter mAdapter;
	private Context mContext;
	/**
	 * Message code shared by the first load and by the refresh helper in onCreate.
	 */
	private final int getList = 1;

	/**
	 * Loads the list through a message rather than a direct call, so NetUtils.Refresh can start a
	 * reload with the handler and code it is given. Returning false lets the Handler's own
	 * handleMessage run afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case getList:
				getList();
				break;
			}
			return false;
		}
	});

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_reward_record);
		CacheUtils.CommonInit(this);
		mContext = this;
		handler.sendEmptyMessage(getList);
		NetUtils.Refresh(srl_reward, handler, getList, lv_rewardDetail, mContext);
	}

	private void getList() {
		CacheUtils.mDialog.show();
		String url = "https://api.lottery.example/users/user/reward";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("login", CacheUtils.login);
		params.addBodyParameter("pageNo", String.valueOf(CacheUtils.PageNo));
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CacheUtils.mDialog.dismiss();
				// The body is parsed twice: once as Common to read the status code, and again as
				// Gold for the rows, only when the code is 0.
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) {
				case 0:
					mGold = JSON.parseObject(responseInfo.result, Gold.class);
					// On a fresh load the list and adapter are replaced and the flag is cleared,
					// so later replies append instead.
					if (CacheUtils.FreshState) {
						mGoldInfos = mGold.dataObject;
						mAdapter = new RewardRecordListAdapter(mContext, mGoldInfos);
						lv_rewardDetail.setAdapter(mAdapter);
						CacheUtils.FreshState = false;
					} else {
						// Appending needs mGoldInfos and mAdapter from an earlier fresh load in
						// this activity; new rows go into the same list the adapter holds.
						List<Gold.GoldInfo> mInfos2 = mGold.dataObject;
						mGoldInfos.addAll(mInfos2);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					break;
				case 2:
					NetUtils.LoginTimeOut(RewardRecordActivity.this, mCommon);
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(RewardRecordActivity.this);
			}
		});
	}

	public void Back(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking: onResume and onPause must be called in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
