/*
 * Builds the home tab: an auto-advancing banner pager with dot indicators, an auto-advancing
 * vertical notice pager, and a paged goods grid. The grid appends a page on reaching the bottom of
 * the scroll and reloads on pull-to-refresh or resume. Three POST requests through xutils
 * HttpUtils feed these views, and their callbacks create the adapters. The handler drives the
 * timing: getNextBanner and getNextNotice re-post themselves every 5 s while the static isRunning
 * is true, and getGoods fetches page pageNo. initView must run first, since initData uses the
 * injected views.
 */
package com.cybeno.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.BannerPagerAdapter;
import com.cybeno.adapter.GoodsCommonGridAdapter;
import com.cybeno.adapter.NoticePagerAdapter;
import com.cybeno.bean.Banner;
import com.cybeno.bean.Common;
import com.cybeno.bean.GoodsList;
import com.cybeno.fragment.BaseFragment;
import com.cybeno.goods.GoodsOfCommonActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.NetUtils;
import com.cybeno.view.MyGridView;
import com.cybeno.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Gate for both auto-advance loops. onPause clears it, so the next queued tick neither moves a
	 * pager nor re-posts. initData, onResume and each successful banner or notice load set it
	 * again.
	 */
	public static boolean isRunning;
	
	@ViewInject(R.id.ll_home_home) private LinearLayout ll_home_home;
	@ViewInject(R.id.ll_point_group) private LinearLayout ll_point_group;
	@ViewInject(R.id.vp_home_banner) private ViewPager vp_home_banner;
	@ViewInject(R.id.vp_home_notice) private VerticalViewPager vp_home_notice;
	@ViewInject(R.id.gv_home) private MyGridView gv_home;
	@ViewInject(R.id.sv_home) private ScrollView sv_home;
	@ViewInject(R.id.btn_home_pop) private Button btn_home_pop;
	@ViewInject(R.id.btn_home_progress) private Button btn_home_progress;
	@ViewInject(R.id.btn_home_newest) private Button btn_home_newest;
	@ViewInject(R.id.btn_home_need) private Button btn_home_need;
	@ViewInject(R.id.srl_home) private SwipeRefreshLayout srl_home;
	@ViewInject(R.id.iv_main_class) private ImageView iv_main_class;
	@ViewInject(R.id.iv_main_ten) private ImageView iv_main_ten;
	@ViewInject(R.id.iv_main_newest) private ImageView iv_main_newest;
	@ViewInject(R.id.iv_main_question) private ImageView iv_main_question;
	
	private BannerPagerAdapter homePagerAdapter;
	private NoticePagerAdapter noticePagerAdapter;
	
	private final int getBanner = 1;
	private final int getNextBanner = 2;
	private final int getNotice = 3;
	private final int getNextNotice = 4;
	private final int getGoods = 5;
	
	private List<Banner.BannerInfo> bannerInfos;
	
	/**
	 * Index of the currently lit dot, kept so onPageSelected can switch it off before lighting the
	 * new one.
	 */
	private int previousEnablePointPosition;
	/**
	 * Page the next banner tick shows; it is post-incremented, so after showing page 2 it holds 3.
	 */
	private int indexOfBanner;
	private int indexOfNotice;
	private Banner banner;
	
	private GoodsCommonGridAdapter mAdapter;
	private Common mCommon;
	private GoodsList mGoodsList1;
	private List<GoodsList.GoodsListInfo> mInfos1;
	
	private ProgressDialog mDialog;
	
	private Intent intent2;
	
	/**
	 * Page sent to the goods request: 1 replaces the grid, and any higher value appends to it.
	 */
	private int pageNo = 1;
	
	public static boolean Fresh = true;

	@Override
	@SuppressLint("InlinedApi")
	public View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_home, null);
		
		// Binds the @ViewInject fields from the inflated view; every field use in initData depends
		// on this having run.
		ViewUtils.inject(this, view);
		
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		mDialog = new ProgressDialog(mActivity);
		mDialog.setMessage("请稍候");
		return view;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void initData() {
		super.initData();
		
		isRunning = true;
		
		iv_main_class.setOnClickListener(this);
		iv_main_ten.setOnClickListener(this);
		iv_main_newest.setOnClickListener(this);
		iv_main_question.setOnClickListener(this);
		
		vp_home_banner.setFocusable(false);
		// The banner fetch goes through the handler, which starts it on a new thread, while the
		// notice fetch below is called directly.
		handler.sendEmptyMessage(getBanner);
		
		gv_home.setFocusable(false);
		getNotice();
		
		Fresh = true;
		pageNo=1;
		getGoodsGrid();
		
		gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent2 = new Intent(mActivity, GoodsOfCommonActivity.class);
				// Reads the tapped item from the adapter's list, so mAdapter must already hold a
				// loaded first page.
				intent2.putExtra("img", mAdapter.mList.get(position).goodsImg);
				intent2.putExtra("name", mAdapter.mList.get(position).goodsName);
				intent2.putExtra("id", String.valueOf(mAdapter.mList.get(position).id));
				intent2.putExtra("goodsId",String.valueOf(mAdapter.mList.get(position).goodsId));
				intent2.putExtra("indianaId",String.valueOf(mAdapter.mList.get(position).indianaId));
				intent2.putExtra("need",String.valueOf(mAdapter.mList.get(position).totalNeedTime));
				// Surplus is the need minus the taken part, and plan is the taken percentage
				// truncated to an int: totalNeedTime 120 and partTime 30 give surplus "90" and
				// plan 25.
				intent2.putExtra("surplus",String.valueOf(mAdapter.mList.get(position).totalNeedTime-mAdapter.mList.get(position).partTime));
				intent2.putExtra("plan",(int) (((double)mAdapter.mList.get(position).partTime/(double)mAdapter.mList.get(position).totalNeedTime)*100));
				intent2.putExtra("type", String.valueOf(mAdapter.mList.get(position).type));
				mActivity.startActivity(intent2);
			}
		});
		
		sv_home.setOnTouchListener(new View.OnTouchListener() {
			private int lastY = 0;
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// 获取到ScrollView滚动的Y坐标，滚到底部时加载下一页
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// On finger release the view is at its bottom exactly when scrollY equals
					// content height minus viewport height, e.g. 3000 - 1200 = 1800; only then is
					// the next page requested.
					lastY = sv_home.getScrollY();
					if (lastY == (ll_home_home.getHeight() - sv_home.getHeight())) {	
						pageNo++;
						handler.sendEmptyMessage(getGoods);
					}
				}
				return false;
			}
		});
		
		srl_home.setColorSchemeColors(Color.parseColor("#e4404b"));
		srl_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageNo = 1;
				Fresh = true;
				handler.sendEmptyMessage(getGoods);
			}
		});
	}
	
	/**
	 * Built without a Looper argument, so its messages run on the thread that creates the
	 * fragment.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case getBanner:
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							getBanner();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			
			case getNextBanner:
				if(isRunning){
					// Wraps once the index passes the last banner. With 3 banners the ticks show
					// pages 0, 1 and 2; then index 3 resets to 0, page 0 is shown again and the
					// index is left at 1. Both branches re-post, so the loop ends only through
					// isRunning.
					if(indexOfBanner>=bannerInfos.size()){
						indexOfBanner = 0;
						vp_home_banner.setCurrentItem(indexOfBanner++);
						handler.sendEmptyMessageDelayed(getNextBanner, 5000);
					}else{
						vp_home_banner.setCurrentItem(indexOfBanner++);
						handler.sendEmptyMessageDelayed(getNextBanner, 5000);
					}
				}
				break;
			case getNotice:
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							getNotice();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case getNextNotice:
				if(isRunning){
					// The wrap point is a fixed count, not the notice list's size: indices 0 to 5
					// are shown in turn, then the index resets to 0.
					if(indexOfNotice>5){
						indexOfNotice = 0;
						vp_home_notice.setCurrentItem(indexOfNotice);
						handler.sendEmptyMessageDelayed(getNextNotice, 5000);
					}else{
						vp_home_notice.setCurrentItem(indexOfNotice++);
						handler.sendEmptyMessageDelayed(getNextNotice, 5000);
					}
				}
				break;
			case getGoods:
				getGoodsGrid();
				// http.send is asynchronous, so the refresh spinner stops as soon as the request
				// is sent, not when the page arrives.
				srl_home.setRefreshing(false);
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main_class:
			startActivity(new Intent(mActivity, ClazzActivity.class));
			break;
		case R.id.iv_main_ten:
			startActivity(new Intent(mActivity, TenAreaActivity.class));
			break;
		case R.id.iv_main_newest:
			startActivity(new Intent(mActivity, NewestActivity.class));
			break;
		case R.id.iv_main_question:
			startActivity(new Intent(mActivity, QuestionActivity.class));
			break;
		}
	}
	
	/**
	 * Parses the response into Banner and hands its list to a new pager adapter. It then rebuilds
	 * one dot per banner with the first lit, starts the auto-advance loop, and links page changes
	 * to the dots and the refresh layout.
	 */
	private void getBanner() {
		HttpUtils http = new HttpUtils();
		String url = "http://api.shop.example/slide/app_showAll";
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				banner = JSON.parseObject(responseInfo.result, Banner.class);
				bannerInfos = banner.dataObject;
				
				homePagerAdapter = new BannerPagerAdapter(mActivity,bannerInfos);
				
				vp_home_banner.setAdapter(homePagerAdapter);
				
				indexOfBanner = 0;
				vp_home_banner.setCurrentItem(indexOfBanner);
				
				ll_point_group.removeAllViews();
				for(int i=0;i<bannerInfos.size();i++){
					View point = new View(mActivity);
					point.setBackgroundResource(R.drawable.topnews_point_bg);
					// Sizes and margin are raw pixels: 10 by 10 dots, each after the first placed
					// 10 px from its left neighbour.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
					if(i!=0){
						params.leftMargin = 10;
					}
					point.setLayoutParams(params);
					point.setEnabled(false);
					ll_point_group.addView(point);
				}
				
				previousEnablePointPosition = 0;
				// 当页面加载的时候，默认是第0个页面
				ll_point_group.getChildAt(previousEnablePointPosition).setEnabled(true);
				
				isRunning = true;
				// The first tick comes after 1 s with indexOfBanner at 0, so it re-shows page 0,
				// and the move to page 1 happens about 6 s after loading.
				handler.sendEmptyMessageDelayed(getNextBanner, 1000);
				
				// 设置监听viewpager页面的改变
				vp_home_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// 页面选中的就是正在显示的页面
						// 1.让之前的页面变为非高亮状态
						ll_point_group.getChildAt(previousEnablePointPosition).setEnabled(false);
						// 2.通过当前窗体对象的下标找到这个窗体对象
						ll_point_group.getChildAt(position).setEnabled(true);
						previousEnablePointPosition = position;
						
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						//当viewPager滑动的时候，禁掉下拉刷新的效果
						srl_home.setEnabled(false);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						//滑动状态改变时，恢复下拉刷新
						srl_home.setEnabled(true);
					}
				});
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	
	/**
	 * Reads "dataObject" as a JSON array string and fills three parallel lists, so entry i of
	 * names, times and goods describes the same notice. A missing key throws JSONException, which
	 * skips the whole update.
	 */
	private void getNotice() {
		HttpUtils http = new HttpUtils();
		String url = "http://api.shop.example/player/announce";
		
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject myjObject = new JSONObject(responseInfo.result);
					JSONArray array = new JSONArray(myjObject.getString("dataObject"));
					List<String> names = new ArrayList<String>(), times = new ArrayList<String>(), goods = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject myjObject1 = array.getJSONObject(i);
						names.add(myjObject1.getString("userName"));
						times.add(myjObject1.getString("createTime"));
						goods.add(myjObject1.getString("goodsName"));
					}
					
					noticePagerAdapter = new NoticePagerAdapter(mActivity, names, times, goods);
					
					vp_home_notice.setAdapter(noticePagerAdapter);
					
					indexOfNotice = 0;
					vp_home_notice.setCurrentItem(indexOfNotice);
					
					isRunning = true;
					// Restarts the notice loop at page 0, with the first change after 5 s.
					handler.sendEmptyMessageDelayed(getNextNotice, 5000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	
	private void getGoodsGrid() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "http://api.shop.example/indiana/hot";
		
		params.addBodyParameter("pageNo", String.valueOf(pageNo));
		// Captured when the request is made, so a pageNo change before the response does not alter
		// whether this result replaces or appends.
		final boolean fresh = pageNo == 1;
		http.send(HttpRequest.HttpMethod.POST, url, params ,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				// Only code 0 is handled; any other code leaves the grid unchanged.
				switch (mCommon.code) {
				case 0:
					mGoodsList1 = JSON.parseObject(responseInfo.result, GoodsList.class);
					if(fresh){
						mInfos1 = mGoodsList1.dataObject;
						mAdapter = new GoodsCommonGridAdapter(mActivity,mInfos1);
						gv_home.setAdapter(mAdapter);
						Fresh = false;
						sv_home.smoothScrollTo(0, 0); 
					}else {
						List<GoodsList.GoodsListInfo> mInfos11 = mGoodsList1.dataObject;
						// Appends to mInfos1, the list handed to the adapter's constructor, then
						// asks the adapter to redraw.
						mInfos1.addAll(mInfos11);
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(mActivity);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Queued ticks still arrive but stop at the isRunning check, which ends both loops.
		isRunning = false;
		MobclickAgent.onPause(mActivity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		// onPause stopped the banner and notice loops: start them again on pages already shown
		handler.removeMessages(getNextBanner);
		handler.removeMessages(getNextNotice);
		// Pending ticks are removed first so a pager never runs two loops after resuming. A loop
		// restarts only on a pager that already has an adapter; before that, bannerInfos may still
		// be null, and the load callback starts its own loop.
		if (vp_home_banner.getAdapter() != null) {
			handler.sendEmptyMessageDelayed(getNextBanner, 5000);
		}
		if (vp_home_notice.getAdapter() != null) {
			handler.sendEmptyMessageDelayed(getNextNotice, 5000);
		}
		// Each resume reloads the first page, replacing the grid and scrolling to the top.
		pageNo=1;
		Fresh = true;
		handler.sendEmptyMessage(getGoods);
		MobclickAgent.onResume(mActivity);
	}
}
