/*
 * Shows the signed-in user's winning records as a list, loaded from the server by POST and grown
 * page by page. onCreate posts the getList message to the handler, which runs getLotteryList, and
 * it passes the same handler and message code to NetUtils.Refresh along with the swipe layout and
 * list. Each response is parsed twice: once as Common to read its code, then as IndianaRecord for
 * the rows. The list, adapter, context and view are static so the static fetch method can reach
 * them, and CacheUtils.FreshState decides whether a response replaces the list or is appended to
 * it. Tapping a row opens GoodsOfCompleteActivity with that record's fields as extras.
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
import android.widget.AdapterView;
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
import com.cybeno.adapter.LotteryRecordListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.IndianaRecord;
import com.cybeno.goods.GoodsOfCompleteActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.util.List;

public class LotteryRecordActivity extends Activity {
	@ViewInject(R.id.lv_lotteryRecord)
	private static ListView lv_lotteryRecord;
	@ViewInject(R.id.srl_lotteryRecord)
	private SwipeRefreshLayout srl_lotteryRecord;
	/**
	 * Set in onCreate; the static fetch uses it for the adapter and toasts, and casts it to
	 * Activity for the login-timeout call.
	 */
	private static Context mContext;
	private static LotteryRecordListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter: later pages are added to this same list before
	 * notifyDataSetChanged. Null until the first response that arrives while FreshState is true.
	 */
	private static List<IndianaRecord.IndianaRecordInfo> mLotteryInfos;
	private static IndianaRecord mLottery;
	private static Common mCommon;
	private Intent mIntent;
	/**
	 * Message code read by the handler; NetUtils.Refresh receives it too.
	 */
	private final int getList = 1;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_lottery_record);
		CacheUtils.CommonInit(this);
		mContext = this;
		// The handler is built on this thread's looper, so the first load runs after onCreate
		// returns, once the listener below is set.
		handler.sendEmptyMessage(getList);

		NetUtils.Refresh(srl_lotteryRecord, handler, getList, lv_lotteryRecord,
				mContext);
		lv_lotteryRecord
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Before the first list is set, taps do nothing; arg2 is the tapped
						// position and indexes mLotteryInfos.
						if (mLotteryInfos != null) {
							mIntent = new Intent(getApplicationContext(),
									GoodsOfCompleteActivity.class);
							mIntent.putExtra("img",
									mLotteryInfos.get(arg2).goodsImg);
							mIntent.putExtra("name",
									mLotteryInfos.get(arg2).goodsName);
							// Every extra except img, name, time and img2 goes through
							// String.valueOf, so the receiving screen gets those values as
							// strings.
							mIntent.putExtra("luckyNumber",
									String.valueOf(mLotteryInfos.get(arg2).indiana.luckyNumber));
							mIntent.putExtra("user",
									String.valueOf(mLotteryInfos.get(arg2).indiana.winUserName));
							mIntent.putExtra("userId",
									String.valueOf(mLotteryInfos.get(arg2).indiana.winUser));
							mIntent.putExtra("id",
									String.valueOf(mLotteryInfos.get(arg2).indiana.id));
							mIntent.putExtra("join",
									String.valueOf(mLotteryInfos.get(arg2).indiana.joinTime));
							mIntent.putExtra("time",
									mLotteryInfos.get(arg2).indiana.publishTime);
							mIntent.putExtra("gid",
									String.valueOf(mLotteryInfos.get(arg2).indiana.goodsId));
							mIntent.putExtra("type",
									String.valueOf(mLotteryInfos.get(arg2).indiana.type));
							mIntent.putExtra("img2",
									mLotteryInfos.get(arg2).userImg);
							startActivity(mIntent);
						}
					}
				});
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only getList is handled; returning false lets the Handler's own handleMessage run as
			// well.
			switch (msg.what) {
			case getList:
				getLotteryList();
				break;
			}
			return false;
		}
	});

	/**
	 * Sends userId, login and the page number taken from CacheUtils. CacheUtils.mDialog stays
	 * visible until either callback dismisses it.
	 */
	public static void getLotteryList() {
		CacheUtils.mDialog.show();
		String url = "https://api.shop-app.example/users/user/winning";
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
						// The Common parse gives only the code; the body is parsed again as
						// IndianaRecord only when the code is 0.
						mCommon = JSON.parseObject(arg0.result, Common.class);
						switch (mCommon.code) {
						case 0:// ok
							mLottery = JSON.parseObject(arg0.result,
									IndianaRecord.class);
							// With FreshState true, a new adapter wraps this page and the flag is
							// cleared, so later responses append. Example: a 10-row first page
							// gives 10 rows, and a following 10-row page gives 20.
							if (CacheUtils.FreshState) {
								mLotteryInfos = mLottery.dataObject;
								mAdapter = new LotteryRecordListAdapter(
										mContext, mLotteryInfos);
								lv_lotteryRecord.setAdapter(mAdapter);
								CacheUtils.FreshState = false;
							} else {
								List<IndianaRecord.IndianaRecordInfo> mInfos = mLottery.dataObject;
								mLotteryInfos.addAll(mInfos);
								mAdapter.notifyDataSetChanged();
							}
							break;
						case 1:
							MyTools.showTextToast(mContext,
									mCommon.errorDescription);
							break;
						case 2:
							// Code 2 goes to NetUtils.LoginTimeOut with the parsed Common; any
							// other code besides 0 and 1 changes nothing.
							NetUtils.LoginTimeOut((Activity) mContext, mCommon);
							break;
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CacheUtils.mDialog.dismiss();
						// On a network failure the current list stays as it is.
						MyTools.showTextToast(mContext, "网络连接失败，请检查网络状态！");
					}
				});
	}

	/**
	 * Public with a View parameter, the form an XML onClick handler needs; it closes this screen.
	 */
	public void Back(View v) {
		finish();
	}
	
	/**
	 * Reports the resume and pause of this screen to MobclickAgent for usage statistics.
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
