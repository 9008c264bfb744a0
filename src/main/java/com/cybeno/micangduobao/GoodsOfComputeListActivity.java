/*
 * Shows a list fetched for one item. On creation it posts the "iid" extra from the launching
 * intent to a remote endpoint, then parses the JSON reply and binds its entries to the list view
 * through an adapter. The reply is parsed twice: first as a generic status object whose code picks
 * the branch, then as the full list type, but only when that code is 0. Network failure is handed
 * to NetUtils.OutLine, and Umeng analytics sessions follow onResume and onPause.
 */
package com.cybeno.micangduobao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.cybeno.adapter.GoodsOfComputeListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.GoodsList;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.NetUtils;

import java.util.List;

public class GoodsOfComputeListActivity extends Activity {

	@ViewInject(R.id.lv_compute_list)
	private ListView lv_compute_list;
	
	private GoodsOfComputeListAdapter mAdapter;
	private List<GoodsList.GoodsListInfo> mGoodsListInfos;
	private GoodsList mGoodsList;
	private Intent intent;
	private Common mCommon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_of_compute_list);
		CacheUtils.CommonInit(this);
		// Kept in a field because getList reads its extras after onCreate has set it.
		intent = getIntent();
		getList();
	}
	private void getList() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "http://api.lottery-shop.example/indiana/players";
		// The item id comes only from the intent. The screen has no other way to choose what to
		// load.
		params.addBodyParameter("iid", intent.getStringExtra("iid"));
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				// Only code 0 is handled. Any other code leaves the list empty and shows no
				// message.
				switch(mCommon.code){
				case 0:
					mGoodsList = JSON.parseObject(responseInfo.result, GoodsList.class);
					mGoodsListInfos = mGoodsList.dataObject;
					// A new adapter is built for each successful reply, over the list parsed from
					// the "dataObject" part of the same response.
					mAdapter = new GoodsOfComputeListAdapter(GoodsOfComputeListActivity.this, mGoodsListInfos);
					lv_compute_list.setAdapter(mAdapter);
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(GoodsOfComputeListActivity.this);
			}
		});
	}
	/**
	 * Takes a View so it fits a click-handler signature. It just closes this screen.
	 */
	public void Back(View v) {
		finish();
	}
	
	 @Override
	 public void onResume() {
	      super.onResume();
	      // The Umeng calls must stay paired with onPause so the analytics session time is
	      // measured correctly.
	      MobclickAgent.onResume(this);
	 }
	 @Override
	public void onPause() {
	      super.onPause();
	      MobclickAgent.onPause(this);
	}
}
