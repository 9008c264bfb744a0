/*
 * Shows a grid of items from a POST endpoint and re-polls it every 10 seconds through a static
 * Handler. initView binds the static views and queues the first request. The response either fills
 * the grid and queues the next poll, or shows an empty state. Pull-to-refresh and onResume restart
 * polling, and onPause stops it. The same request is reached by two message kinds: getList asks
 * for an immediate fetch, and getList1 is the delayed poll the response schedules for itself.
 */
package com.cybeno.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.GoodsNowGridAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.GoodsList;
import com.cybeno.fragment.BaseFragment;
import com.cybeno.goods.GoodsOfOpenActivity;
import com.cybeno.micangduobao.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * 最新开奖的Fragment
 *
 */
public class NowFragment extends BaseFragment {

	/**
	 * Views and data are static so the static handler and network callback can reach them. Every
	 * initView call rebinds them to the newest layout.
	 */
	static GridView gv_newest;

	/**
	 * Public so code outside this class can reach the refresh layout; it is rebound to each new
	 * layout.
	 */
	public static SwipeRefreshLayout srl_newest;
	
	static GoodsList mGoodsList;
	/**
	 * The list is taken from mGoodsList.dataObject, with status-1 items removed. It is null until
	 * the first code-0 response, which the item click checks for.
	 */
	static List<GoodsList.GoodsListInfo> mInfos;
	
	static GoodsNowGridAdapter mAdapter;
	
	/**
	 * The empty-state views are shown only for response code 1 and hidden for code 0.
	 */
	static RelativeLayout rl_newest_no;
	static TextView tv_newest_join;
	static ImageView iv_newest_tips;
	static TextView tv_newest_tips;
	
	@SuppressLint("SimpleDateFormat")
	public final static int getList = 1;
	private final static int getList1 = 2;
	
	/**
	 * Holds the response envelope. Its code selects the branch, and its errorDescription is read
	 * as the server's current time.
	 */
	static Common common;
	
	/**
	 * Parses both countDownTime and the server time, so both strings must match this pattern or
	 * the poll chain stops.
	 */
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static String nowTime;
	
	/**
	 * Milliseconds from the server time to endTime, from the latest response; passed to the detail
	 * screen as "time".
	 */
	public static long between;
	
	public static Date endTime;
	public long recLen = 0;
	
	/**
	 * Set in initView before any request runs; the response callback uses it for the adapter and
	 * the failure toast.
	 */
	static Context mContext;
	
	private Intent mIntent;
	
	@SuppressLint("InlinedApi")
	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_newest, null);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		gv_newest = (GridView) view.findViewById(R.id.gv_newest);
		srl_newest = (SwipeRefreshLayout) view.findViewById(R.id.srl_newest);
		rl_newest_no = (RelativeLayout) view.findViewById(R.id.rl_newest_no);
		tv_newest_join = (TextView) view.findViewById(R.id.tv_newest_join);
		tv_newest_tips = (TextView) view.findViewById(R.id.tv_newest_tips);
		iv_newest_tips = (ImageView) view.findViewById(R.id.iv_newest_tips);
		
		mContext = mActivity;
		
		// Posts instead of calling directly, so the fetch starts on a later pass of the handler's
		// looper, after the views above are bound.
		handler.sendEmptyMessage(getList);
		
		gv_newest.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the filtered mInfos, which is the same list the adapter was
				// built from.
				if(mInfos != null)
				{
				mIntent = new Intent(mContext,GoodsOfOpenActivity.class);
				mIntent.putExtra("img", mInfos.get(position).goodsImg);
				mIntent.putExtra("name", mInfos.get(position).goodsName);
				mIntent.putExtra("id", String.valueOf(mInfos.get(position).id));
				mIntent.putExtra("goodsId", String.valueOf(mInfos.get(position).goodsId));
				// Every item gets the same between value, from the latest response.
				mIntent.putExtra("time", between);
				startActivity(mIntent);
				}
			}
		});
		
		srl_newest.setColorSchemeColors(Color.parseColor("#e4404b"));
		srl_newest.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Clearing both pending kinds first keeps a refresh from adding a second poll
				// chain. The spinner is cleared immediately and does not wait for the network.
				handler.removeMessages(getList);
				handler.removeMessages(getList1);
				handler.sendEmptyMessage(getList);
				srl_newest.setRefreshing(false);
			}
		});
		return view;
	}
	
	/**
	 * Both message kinds stop the adapter's playback flag and then refetch. Returning false lets
	 * Handler's own handleMessage run as well.
	 */
	public static Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			
			case getList:
				GoodsNowGridAdapter.isPlay = false;
				getGoodsGrid();
				break;
				
			case getList1:
				GoodsNowGridAdapter.isPlay = false;
				getGoodsGrid();
				break;
				
			}
			return false;
		}
	});

	private static void getGoodsGrid() {
		
		// Drops any queued poll, so at most one is pending; the response queues the next one.
		handler.removeMessages(getList);
		handler.removeMessages(getList1);
		
		HttpUtils http = new HttpUtils();
		
		String url = "http://api.shop.example/indiana/current/open";
		
		
			http.send(HttpMethod.POST, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					// The same body is parsed twice, once as Common here and once as GoodsList
					// below. Codes other than 0 or 1 change no views and schedule no poll.
					common = JSON.parseObject(responseInfo.result, Common.class);
					switch (common.code) {
					case 0:
						rl_newest_no.setVisibility(View.GONE);
						tv_newest_join.setVisibility(View.GONE);
						tv_newest_tips.setVisibility(View.GONE);
						iv_newest_tips.setVisibility(View.GONE);
						tv_newest_join.setEnabled(false);
						srl_newest.setVisibility(View.VISIBLE);
						gv_newest.setVisibility(View.VISIBLE);
						// Set true before the new adapter's start call.
						GoodsNowGridAdapter.isPlay = true;
					mGoodsList = JSON.parseObject(responseInfo.result,
							GoodsList.class);
					mInfos = mGoodsList.dataObject;
					
					// 去掉状态为1的商品
					ListIterator<GoodsList.GoodsListInfo> iterator = mInfos.listIterator(); 
					// Removing through the iterator avoids the ConcurrentModificationException a
					// for-each removal would throw.
					while(iterator.hasNext()) { 
					GoodsList.GoodsListInfo goodsListInfo = iterator.next(); 
					if(goodsListInfo.status == 1) { 
					iterator.remove(); 
					} 
					} 
					
					
					// A new adapter is built on every poll and replaces the old one.
					mAdapter = new GoodsNowGridAdapter(mContext,MainActivity.mActivity,mInfos);
					gv_newest.setAdapter(mAdapter);
					
					nowTime = common.errorDescription;

					try {
						// endTime is the first item's countDownTime plus 603000 ms. If
						// countDownTime equals the server time, between is 603000. An empty list
						// has no countdown.
						if (!mInfos.isEmpty()) {
						endTime = new Date(sdf.parse(mInfos.get(0).countDownTime).getTime()+603000L);
						
						// Example: countDownTime 12:00:00 and server time 12:05:00 give an endTime
						// of 12:10:03, so between is 303000.
						between = endTime.getTime() - sdf.parse(nowTime).getTime();
						
						mAdapter.start();
						}
						
						// The next poll is queued after both dates parse, or on an empty list. A
						// ParseException ends the cycle until a refresh or onResume.
						handler.removeMessages(getList1);
						handler.sendEmptyMessageDelayed(getList1, 10000);
					} catch (ParseException e) {
						e.printStackTrace();
					}
						break;
					case 1:
						rl_newest_no.setVisibility(View.VISIBLE);
						tv_newest_join.setVisibility(View.VISIBLE);
						tv_newest_tips.setVisibility(View.VISIBLE);
						iv_newest_tips.setVisibility(View.VISIBLE);
						tv_newest_join.setEnabled(true);
						tv_newest_join.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Switches MainActivity's pager to its first page.
								MainActivity.vp_home.setCurrentItem(0);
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
					// No poll is queued on failure, so polling stays stopped until a refresh or
					// onResume.
					Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT)
					.show();
				}
			});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 移除上一次正在执行的定时任务
		handler.removeMessages(getList);
		// 再次发送一个定时任务
		handler.sendEmptyMessage(getList);
		// Analytics session tracking is paired with onPause.
		MobclickAgent.onResume(mActivity);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onResume starts the poll again
		handler.removeMessages(getList);
		handler.removeMessages(getList1);
		MobclickAgent.onPause(mActivity);
	}
	
}
