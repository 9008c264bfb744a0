/*
 * Shows the detail page for one goods item, built from string extras of the launching Intent, with
 * a banner carousel, indicator dots and a cart count. onCreate fills the views, posts a getBanner
 * message and asks for the cart count. The Handler is the hub: getBanner starts a thread for the
 * image request, whose success builds the pager and dots and starts a self-repeating getNextBanner
 * chain, and getCart refreshes the count. Join plays an animation whose end adds one unit to the
 * cart, on the server when logged in or to CacheUtils' local list otherwise. Buy adds to the cart
 * and reopens MainActivity, and onDestroy clears queued messages.
 */
package com.cybeno.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.GoodsBannerPagerAdapter;
import com.cybeno.bean.Banner;
import com.cybeno.bean.Common;
import com.cybeno.bean.CommonOfNumber;
import com.cybeno.bean.GoodsList;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.Data;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

@SuppressWarnings({"unused", "deprecation", "static-access"})
public class GoodsOfCommonActivity extends Activity implements View.OnClickListener{
	// Index of the indicator dot that is currently enabled; onPageSelected disables it before
	// enabling the new page's dot, so it must stay below the dot count.
	private int previousEnablePointPosition;
	// Static flag set true once banners load; getNextBanner only advances and reschedules while it
	// is true.
	public static boolean isRunning;
	private Context mContext;
	private Intent intent;
	private Animation mAnimation;
	private List<Banner.BannerInfo> bannerInfos;
	private Banner banner;
	private GoodsBannerPagerAdapter  homePagerAdapter;
	int i=0;
	//接口返回实体引用
	public com.cybeno.bean.Common mCommon;
	// Holds the cart response parsed a second time as CommonOfNumber when code is 0; the size of
	// its dataObject is the number shown.
	public CommonOfNumber mGoodsList;
	public static int CART_SIZE = 0;
	// Message codes for the handler's what field: 1 loads banners on a new thread, 2 advances the
	// carousel, 3 refreshes the cart count.
	private final int getBanner = 1;
	private final int getNextBanner = 2;
	private final int getCart = 3;
	// Next page the carousel will show; set to 0 when banners load and wrapped in getNextBanner.
	private int indexOfBanner;
	
	//界面控件初始化
	@ViewInject(R.id.iv_goods_img2)
	private SimpleDraweeView iv_goods_img2;
	@ViewInject(R.id.iv_goods_list)
	private ImageView iv_goods_list;
	
	@ViewInject(R.id.iv_goodsCommon_water)
	private ImageView iv_goodsCommon_water;
	@ViewInject(R.id.tv_goods_name)
	private TextView tv_goods_name;
	@ViewInject(R.id.pb_goods)
	private ProgressBar pb_goods;
	@ViewInject(R.id.tv_goods_need)
	private TextView tv_goods_need; //总需
	@ViewInject(R.id.tv_goods_surplus)
	private TextView tv_goods_surplus;//剩余
	@ViewInject(R.id.tv_goods_number)
	private TextView tv_goods_number;//第几期
	@ViewInject(R.id.btn_goods_join)
	private Button btn_goods_join;
	@ViewInject(R.id.btn_goods_buy)
	private Button btn_goods_buy;
	@ViewInject(R.id.tv_goodsCommon_details)
	private TextView tv_goodsCommon_details;
	@ViewInject(R.id.tv_goodsCommon_record)
	private TextView tv_goodsCommon_record;
	@ViewInject(R.id.tv_goodsCommon_old)
	private TextView tv_goodsCommon_old;
	// Declared static, so it is shared by every instance of this screen; getCart writes the
	// fetched count here.
	@ViewInject(R.id.tv_goods_amount)
	public static TextView tv_goods_amount;//购物车商品总数
	
	//编辑商品列表上的滑动stick的viewpager
	@ViewInject(R.id.vp_goodsOfCommon_banner)
	private ViewPager vp_goodsOfCommon_banner;
	
	@ViewInject(R.id.ll_point_group1)
	private LinearLayout ll_point_group1;
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_common);	
		CacheUtils.CommonInit(this);
		mContext = this;
		// The type, need, surplus, id and goodsId extras are strings parsed with Integer.parseInt
		// throughout, so each must hold a number or a NumberFormatException is thrown.
		intent = getIntent();
		//取得intent传过来的对象，在这里使用
		
		//商品图片
		Uri uri1 = Uri.parse("http://img.shop.example/"+intent.getStringExtra("img"));
		iv_goods_img2.setImageURI(uri1);
		// Type 1 hides the watermark image for the whole visit; only type 10 toggles it during the
		// join animation.
		if(Integer.parseInt(intent.getStringExtra("type"))==1){
			iv_goodsCommon_water.setVisibility(View.GONE);
		}

		tv_goods_name.setText(intent.getStringExtra("name"));
		// plan is read as an int extra and defaults to progress 1 when absent.
		pb_goods.setProgress(intent.getIntExtra("plan", 1));
		tv_goods_need.setText("总需："+intent.getStringExtra("need")+"人次");
		tv_goods_surplus.setText(intent.getStringExtra("surplus")+"人次");
		tv_goods_number.setText("期号："+intent.getStringExtra("id"));
		
		//点击事件监听
		btn_goods_join.setOnClickListener(this);
		btn_goods_buy.setOnClickListener(this);
		tv_goodsCommon_details.setOnClickListener(this);
		tv_goodsCommon_record.setOnClickListener(this);
		tv_goodsCommon_old.setOnClickListener(this);
		iv_goods_list.setOnClickListener(this);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		// Banner loading goes through the handler, which moves the request onto a worker thread;
		// the cart count is requested directly.
		handler.sendEmptyMessage(getBanner);
		getCart();
		// Set in onCreate, before any click can start mAnimation, so every join animation ends by
		// adding to the cart.
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
 
			@Override
			public void onAnimationStart(Animation animation) {
				// Join stays disabled while the animation runs so one run adds one unit; the
				// watermark and banner are hidden here and restored in onAnimationEnd.
				btn_goods_join.setEnabled(false);
				if(Integer.parseInt(intent.getStringExtra("type"))==10){
					iv_goodsCommon_water.setVisibility(View.INVISIBLE);
				}
				vp_goodsOfCommon_banner.setVisibility(View.INVISIBLE);
			}
 
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
 
			@Override
			public void onAnimationEnd(Animation animation) {
				btn_goods_join.setEnabled(true);
				if(Integer.parseInt(intent.getStringExtra("type"))==10){
					iv_goodsCommon_water.setVisibility(View.VISIBLE);
				}
				vp_goodsOfCommon_banner.setVisibility(View.VISIBLE);
				// The animated image is hidden again once it has played; onClick makes it visible
				// before each run.
				iv_goods_img2.setVisibility(View.GONE);
				try {
					//加入购物车
					if(Integer.parseInt(intent.getStringExtra("type"))==1){
						// Logged in: the server cart gets one unit through NetUtils.JoinToCart.
						if (CacheUtils.getLoginState(mContext, "LOGIN_STATE", false)) {
							NetUtils.JoinToCart(Integer.parseInt(intent.getStringExtra("goodsId")), Integer.parseInt(intent.getStringExtra("id")), 1, GoodsOfCommonActivity.this);
						}else{
							GoodsList l = new GoodsList();
							GoodsList.GoodsListInfo m = l.new GoodsListInfo();
							m.joinTime = 1;
							m.goodsId = Integer.parseInt(intent.getStringExtra("goodsId"));
							m.id = Integer.parseInt(intent.getStringExtra("id"));
							m.goodsName = intent.getStringExtra("name");
							m.goodsImg = intent.getStringExtra("img");
							m.type = Integer.parseInt(intent.getStringExtra("type"));
							m.totalNeedTime = Integer.parseInt(intent.getStringExtra("need"));
							// partTime is units already taken: need 100 and surplus 30 give 70.
							// The main screen badge then shows the local list size, so joining the
							// same item twice adds two entries.
							m.partTime = m.totalNeedTime - Integer.parseInt(intent.getStringExtra("surplus"));
							CacheUtils.mGoodsListInfos.add(m);
							MainActivity.tv_main_cartNum.setVisibility(View.VISIBLE);
							MainActivity.tv_main_cartNum.setText(String.valueOf(CacheUtils.mGoodsListInfos.size()));
						}
					}else{
						if (CacheUtils.getLoginState(mContext, "LOGIN_STATE", false)) {
							NetUtils.JoinToCart(Integer.parseInt(intent.getStringExtra("goodsId")), Integer.parseInt(intent.getStringExtra("id")), 1, GoodsOfCommonActivity.this);
						}else{
							GoodsList l = new GoodsList();
							GoodsList.GoodsListInfo m = l.new GoodsListInfo();
							m.joinTime = 1;
							m.goodsId = Integer.parseInt(intent.getStringExtra("goodsId"));
							m.id = Integer.parseInt(intent.getStringExtra("id"));
							m.goodsName = intent.getStringExtra("name");
							m.goodsImg = intent.getStringExtra("img");
							m.type = Integer.parseInt(intent.getStringExtra("type"));
							m.totalNeedTime = Integer.parseInt(intent.getStringExtra("need"));
							m.partTime = m.totalNeedTime - Integer.parseInt(intent.getStringExtra("surplus"));
							CacheUtils.mGoodsListInfos.add(m);
							MainActivity.tv_main_cartNum.setVisibility(View.VISIBLE);
							MainActivity.tv_main_cartNum.setText(String.valueOf(CacheUtils.mGoodsListInfos.size()));
						}
					}
					// Posted after either path so the count is refreshed from the server.
					handler.sendEmptyMessage(getCart);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_goodsCommon_details:
			//商品详情
			Intent mIntent1 = new Intent(getApplicationContext(), GoodsOfPictureActivity.class);
			mIntent1.putExtra("gid", intent.getStringExtra("goodsId"));
			startActivity(mIntent1);
			break;
		case R.id.tv_goodsCommon_record:
			//揭晓记录
			Intent mIntent2 = new Intent(getApplicationContext(), GoodsOfRecordActivity.class);
			mIntent2.putExtra("gid", intent.getStringExtra("goodsId"));
			mIntent2.putExtra("id", intent.getStringExtra("id"));
			startActivity(mIntent2);
			break;
		case R.id.tv_goodsCommon_old:
			//往期回顾
			Intent mIntent3 = new Intent(getApplicationContext(), GoodsOfOldActivity.class);
			mIntent3.putExtra("gid", intent.getStringExtra("goodsId"));
			mIntent3.putExtra("name", intent.getStringExtra("name"));
			startActivity(mIntent3);
			break;
		case R.id.iv_goods_list:
			//购物车
			MainActivity.mActivity.finish();
			Intent mIntentF = new Intent(getApplicationContext(), MainActivity.class);
			mIntentF.putExtra("PagerNumber", "3");
			startActivity(mIntentF);
			this.finish();
			break;
		case R.id.btn_goods_join:
			//参加一次
			if(Integer.parseInt(intent.getStringExtra("surplus"))>0){
				iv_goods_img2.setVisibility(View.VISIBLE);
				iv_goods_img2.startAnimation(mAnimation);
			}else {
				MyTools.showTextToast(mContext, "参与人次已满！");
			}
			break;
		case R.id.btn_goods_buy:
			//购买一次
			if(Integer.parseInt(intent.getStringExtra("surplus"))>0){
				try {
					// Buy adds 1 unit for type 1 and 10 for other types, then navigates like the
					// cart icon without waiting for the request to finish.
					if(Integer.parseInt(intent.getStringExtra("type"))==1){
						NetUtils.JoinToCart(Integer.parseInt(intent.getStringExtra("goodsId")), 
								Integer.parseInt(intent.getStringExtra("id")), 1, GoodsOfCommonActivity.this);
					}else {
						NetUtils.JoinToCart(Integer.parseInt(intent.getStringExtra("goodsId")), 
								Integer.parseInt(intent.getStringExtra("id")), 10, GoodsOfCommonActivity.this);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				MainActivity.mActivity.finish();
				mIntentF = new Intent(getApplicationContext(), MainActivity.class);
				mIntentF.putExtra("PagerNumber", "3");
				startActivity(mIntentF);
				this.finish();
			}else {
				MyTools.showTextToast(mContext, "参与人次已满！");
			}			
			break;
		default:
			break;
		}	
	}
	
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 判断消息，得到消息后进行的操作
			switch (msg.what) {
			// The handler was created on the main thread and runs there, so the request is started
			// from a new thread.
			case getBanner:
				new Thread(new Runnable(){
					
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
				// With three banners, pages 0, 1 and 2 show at 1 s, 4 s and 7 s; at 10 s
				// indexOfBanner is 3, so it wraps, page 0 shows and the index becomes 1. Each step
				// reschedules itself, so one chain keeps running.
				if(isRunning){
					if(indexOfBanner>=bannerInfos.size()){
						indexOfBanner = 0;
						vp_goodsOfCommon_banner.setCurrentItem(indexOfBanner++);
						handler.sendEmptyMessageDelayed(getNextBanner, 3000);
					}else{
						vp_goodsOfCommon_banner.setCurrentItem(indexOfBanner++);
						handler.sendEmptyMessageDelayed(getNextBanner, 3000);
					}
				}
				break;
				
			case getCart:
				getCart();
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});
	/**
	 * 存SharePreference
	 */
	@SuppressLint("CommitPrefEdits")
	private void setSaveData()
	{
		// Entries are stored under indexed keys, such as ArrayCart_num_0 for the first, along with
		// the total in ArrayCart_size.
		SharedPreferences sp = getSharedPreferences("SAVE_CART", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("ArrayCart_size", Data.arrayList_cart.size());
		for(int i=0;i<Data.arrayList_cart.size();i++)
		{
			editor.remove("ArrayCart_type_"+i);
			editor.remove("ArrayCart_color_"+i);
			editor.remove("ArrayCart_num_"+i);
			editor.putString("ArrayCart_type_"+i, Data.arrayList_cart.get(i).get("type").toString());
			editor.putString("ArrayCart_color_"+i, Data.arrayList_cart.get(i).get("color").toString());
			editor.putString("ArrayCart_num_"+i, Data.arrayList_cart.get(i).get("num").toString());
		}
	}

	/**
	 * 获取商品轮播图并设置指示点
	 */
	private void getBanner() {
		HttpUtils http = new HttpUtils();
		String url = "http://api.shop.example/goods/imgs";
		RequestParams params = new RequestParams();
		// The goodsId extra selects which item's banner images the server returns.
		params.addBodyParameter("gid", intent.getStringExtra("goodsId"));
		
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dataObject list feeds both the adapter and the dot loop, so pages and dots
				// stay one-to-one, which onPageSelected relies on.
				banner = JSON.parseObject(responseInfo.result, Banner.class);
				bannerInfos = banner.dataObject;//得到信息集合
				
				//设置适配器
				homePagerAdapter = new GoodsBannerPagerAdapter(GoodsOfCommonActivity.this,bannerInfos);
				vp_goodsOfCommon_banner.setAdapter(homePagerAdapter);
				vp_goodsOfCommon_banner.setCurrentItem(indexOfBanner=0);
				
				// Old dots are removed first so a reload does not add a second set.
				ll_point_group1.removeAllViews();
				//循环给每一页设置指示点
				for (int i = 0; i < bannerInfos.size(); i++) {
					View point = new View(getApplicationContext());
					
					point.setBackgroundResource(R.drawable.topnews_point_bg);
					//设置指示点大小
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10,10);
					if (i != 0) {//如果不是第一个指示点，设置向左边的间距
						params.leftMargin = 10;
					}
					point.setLayoutParams(params);
					point.setEnabled(false);
					ll_point_group1.addView(point);
				}
				
				previousEnablePointPosition = 0;//记录当前有默认展示点
				// Guarded because an empty list creates no dots, and getChildAt(0) would then
				// return null.
				if (bannerInfos.size() > 0) {
					ll_point_group1.getChildAt(previousEnablePointPosition).setEnabled(true);
				}
				
				// The first advance comes after 1 s, later ones every 3 s.
				isRunning=true;
				handler.sendEmptyMessageDelayed(getNextBanner, 1000);
				vp_goodsOfCommon_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					//当页面滚动的时候回调
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
					//当页面选中的时候回调
					@Override
					public void onPageSelected(int arg0) {
						// Disables the previous dot and enables the selected page's dot, then
						// records the selected page as the new previous.
						ll_point_group1.getChildAt(previousEnablePointPosition).setEnabled(false);
						ll_point_group1.getChildAt(arg0).setEnabled(true);
						previousEnablePointPosition = arg0;
					}
					
					//当页面滚动状态发生变化的时候回调
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				});
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
			
		});
	}
	
	//关闭当前查询商品界面
	public void Back(View v){
		this.finish();
	}
	
	/**
	 * 获取购物车商品总数
	 */
	public void getCart() {

		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		// The count uses CacheUtils.userId. The code is read first from the generic Common shape,
		// and only code 0 parses the body again; other codes and failures leave the count
		// unchanged.
		String url = "http://api.shop.example/cart/corder";
		params.addBodyParameter("userId", CacheUtils.userId);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) {
				case 0:
						mGoodsList = JSON.parseObject(responseInfo.result, CommonOfNumber.class);
						tv_goods_amount.setText(String.valueOf(mGoodsList.dataObject.size()));					
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	//友盟配置
	@Override
	public void onResume() {
		// Umeng session tracking pairs this onResume call with the onPause call below.
		super.onResume();
		//umeng统计
		MobclickAgent.onResume(this);			
	}
	@Override
	public void onPause() {
		super.onPause();
		//umeng统计
		MobclickAgent.onPause(this);
	}
	//离开界面时停止轮播
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping every queued message ends the getNextBanner chain, which would otherwise keep
		// rescheduling itself while isRunning is true.
		handler.removeCallbacksAndMessages(null);
	}
}
