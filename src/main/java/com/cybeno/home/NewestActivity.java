/*
 * Shows a grid of goods fetched page by page with a POST of the page number, replacing the list on
 * a refresh and appending on later pages. Every load goes through the handler: onCreate, reaching
 * the end of a full page and a pull-to-refresh each post the getGoods message, whose callback
 * calls getGoodsGrid. The page number and the replace-or-append flag live in the static
 * CacheUtils.PageNo and CacheUtils.FreshState, so any other code using CacheUtils shares them. A
 * tapped cell opens GoodsOfCompleteActivity with that cell's fields as extras, read from the
 * static GoodsNewsetGridAdapter.mList.
 */
package com.cybeno.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.cybeno.adapter.GoodsNewsetGridAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.GoodsList;
import com.cybeno.goods.GoodsOfCompleteActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.util.List;

public class NewestActivity extends Activity {

	@ViewInject(R.id.ll_newest)
	private LinearLayout ll_newest;
	@ViewInject(R.id.srl_newest1)
	private SwipeRefreshLayout srl_newest;
	@ViewInject(R.id.gv_newest1)
	private GridView gv_newest;
	@ViewInject(R.id.rl_newest1_no)
	private RelativeLayout rl_newest1_no;
	@ViewInject(R.id.tv_newest1_tips)
	private TextView tv_newest1_tips;
	@ViewInject(R.id.iv_newest1_tips)
	private ImageView iv_newest1_tips;
	@ViewInject(R.id.tv_newest1_join)
	private TextView tv_newest1_join;
	private Common mCommon;
	private GoodsList mGoodsList1;
	private List<GoodsList.GoodsListInfo> mInfos1;
	private GoodsNewsetGridAdapter mAdapter;

	private Intent intent2;
	/**
	 * The message code that makes the handler start a page request.
	 */
	private final int getGoods = 5;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_newest);
		CacheUtils.CommonInit(this);
		// One Intent is reused for every tap; putExtra replaces values under the same key, so each
		// start carries the latest cell's values.
		intent2 = new Intent(getApplicationContext(),
				GoodsOfCompleteActivity.class);
		// Queued rather than called directly, so the first request is issued by the handler after
		// onCreate has returned.
		handler.sendEmptyMessage(getGoods);

		gv_newest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long id) {
				// The tapped position indexes the adapter's static list, which must hold the same
				// rows the grid shows.
				intent2.putExtra("img",
						GoodsNewsetGridAdapter.mList.get(arg2).goodsImg);
				intent2.putExtra("name",
						GoodsNewsetGridAdapter.mList.get(arg2).goodsName);
				intent2.putExtra("luckyNumber", String.valueOf(GoodsNewsetGridAdapter.mList.get(arg2).luckyNumber));
				intent2.putExtra("user", String.valueOf(GoodsNewsetGridAdapter.mList.get(arg2).winUserName));
				intent2.putExtra("userId", String.valueOf(GoodsNewsetGridAdapter.mList.get(arg2).winUser));
				intent2.putExtra("id", String.valueOf(GoodsNewsetGridAdapter.mList.get(arg2).id));
				intent2.putExtra("join", String.valueOf(GoodsNewsetGridAdapter.mList.get(arg2).joinTime));
				// Adds 10*1000*60 = 600,000 ms, ten minutes, to msec before formatting it with
				// MyTools.longToString.
				intent2.putExtra("time", MyTools.longToString(GoodsNewsetGridAdapter.mList.get(arg2).msec + 10*1000*60L));
				intent2.putExtra("gid", String.valueOf(GoodsNewsetGridAdapter.mList.get(arg2).goodsId));
				intent2.putExtra("type", String.valueOf(GoodsNewsetGridAdapter.mList.get(arg2).type));
				intent2.putExtra("img2", GoodsNewsetGridAdapter.mList.get(arg2).userHead);
				startActivity(intent2);
			}
		});

		gv_newest.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A count that is a multiple of 12 is taken to mean the last page was full, so
				// another may exist. For example, with 24 items and position 23 visible, page 3 is
				// requested once the scroll comes to rest.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getCount() % 12 == 0
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// Advances the shared page number; FreshState is left false, so the reply
						// is appended to the current list.
						CacheUtils.PageNo++;
						handler.sendEmptyMessage(getGoods);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		srl_newest.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
						// Going back to page 1 with FreshState set makes the reply build a new
						// adapter instead of appending.
						CacheUtils.PageNo = 1;
						CacheUtils.FreshState = true;
						handler.sendEmptyMessage(getGoods);
			}
		});
	}

	// 返回按钮
	public void Back(View v) {
		finish();
	}

	// Http实例化
	private void getGoodsGrid() {
		// Sends the current CacheUtils.PageNo as the pageNo body field; the callbacks run later,
		// so the caller returns before any data arrives.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "http://api.shop.example/indiana/new/opened";
		params.addBodyParameter("pageNo", String.valueOf(CacheUtils.PageNo));
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is parsed twice: first as Common to read code, then, for code
						// 0, as GoodsList for the rows.
						mCommon = JSON.parseObject(responseInfo.result,
								Common.class);
						switch (mCommon.code) {
						case 0:
							// Code 0: hides the empty-state panel and its disabled button, and
							// shows the grid.
							rl_newest1_no.setVisibility(View.GONE);
							tv_newest1_join.setVisibility(View.GONE);
							tv_newest1_tips.setVisibility(View.GONE);
							iv_newest1_tips.setVisibility(View.GONE);
							tv_newest1_join.setEnabled(false);
							srl_newest.setVisibility(View.VISIBLE);
							gv_newest.setVisibility(View.VISIBLE);
							mGoodsList1 = JSON.parseObject(responseInfo.result,
									GoodsList.class);
							if(CacheUtils.FreshState){//判断是否刷新
							// A refresh replaces the row list and adapter outright.
							mInfos1 = mGoodsList1.dataObject;
							mAdapter = new GoodsNewsetGridAdapter(NewestActivity.this, mInfos1);
							gv_newest.setAdapter(mAdapter);	
							// Cleared so that following pages append.
							CacheUtils.FreshState = false;
							}else{
								// Appending needs mInfos1 and mAdapter from an earlier load in
								// refresh mode; the added rows appear after notifyDataSetChanged.
								List<GoodsList.GoodsListInfo> mInfos11 = mGoodsList1.dataObject;
								mInfos1.addAll(mInfos11);
								mAdapter.notifyDataSetChanged();
							}
							break;
						case 1:
							// Code 1: shows the empty-state panel, whose enabled button closes
							// this screen, and hides the grid. Any other code leaves the views as
							// they were.
							rl_newest1_no.setVisibility(View.VISIBLE);
							tv_newest1_join.setVisibility(View.VISIBLE);
							tv_newest1_tips.setVisibility(View.VISIBLE);
							iv_newest1_tips.setVisibility(View.VISIBLE);
							tv_newest1_join.setEnabled(true);
							tv_newest1_join.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							srl_newest.setVisibility(View.GONE);
							gv_newest.setVisibility(View.GONE);
							break;						
						default:
							break;
						}						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures go to NetUtils.OutLine; views and the page number
						// stay unchanged, so a page advanced by scrolling is not rolled back.
						NetUtils.OutLine(NewestActivity.this);
					}
				});
	}


	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case getGoods:
				getGoodsGrid();			
				// The spinner stops as soon as the request is sent, not when its reply arrives.
				srl_newest.setRefreshing(false);			
				break;
			default:
				break;
			}
			// Returning false lets Handler run its own handleMessage afterwards, which does
			// nothing for this plain Handler.
			return false;
		}
	});
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to the Umeng analytics agent, one call in each
		// matching lifecycle method.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
