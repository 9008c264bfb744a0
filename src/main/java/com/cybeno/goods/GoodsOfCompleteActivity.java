/*
 * Shows the result of a finished draw and runs a banner carousel. String extras from the launching
 * Intent fill the text views and the avatar, and four links open other screens, passing on the
 * "id" and "gid" extras. onCreate sends getBanner to the handler, which starts a thread that calls
 * getBanner(). Its POST callback parses a Banner, installs the pager adapter, builds one indicator
 * dot per item and schedules getNextBanner. The page-change listener keeps
 * previousEnablePointPosition in step with the selected page, and onDestroy empties the handler
 * queue so the rotation stops.
 */
package com.cybeno.goods;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import java.util.List;

public class GoodsOfCompleteActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_goodsComplete_details)
	private TextView tv_goodsComplete_details;// 查看详情

	@ViewInject(R.id.tv_goodsOpenComplete_name)
	private TextView tv_goodsOpenComplete_name;// 商品名称

	@ViewInject(R.id.tv_goodsComplete_luckyNumber)
	private TextView tv_goodsComplete_luckyNumber;// 幸运号码

	@ViewInject(R.id.tv_goodsComplete_user)
	private TextView tv_goodsComplete_user;// 获奖人

	@ViewInject(R.id.tv_goodsComplete_userId)
	private TextView tv_goodsComplete_userId;// 账户ID

	@ViewInject(R.id.tv_goodsComplete_number)
	private TextView tv_goodsComplete_number;// 商品编号

	@ViewInject(R.id.tv_goodsComplete_need)
	private TextView tv_goodsComplete_need;// 参与人次

	@ViewInject(R.id.tv_goodsComplete_time)
	private TextView tv_goodsComplete_time;// 中奖时间

	@ViewInject(R.id.iv_complete_userImg)
	private SimpleDraweeView iv_complete_userImg;// 用户头像

	@ViewInject(R.id.iv_goodsComplete_water)
	private ImageView iv_goodsComplete_water;// 水印

	@ViewInject(R.id.tv_goodsComplete_record)
	private TextView tv_goodsComplete_record;// 云购记录

	@ViewInject(R.id.tv_goodsComplete_math)
	private TextView tv_goodsComplete_math;// 计算结果

	@ViewInject(R.id.tv_goodsComplete_old)
	private TextView tv_goodsComplete_old;// 往期回顾

	@ViewInject(R.id.vp_goodsOfComplete_banner)
	private ViewPager vp_goodsOfComplete_banner;

	@ViewInject(R.id.ll_point_group2)
	private LinearLayout ll_point_group2;

	/**
	 * Items of the last parsed Banner, shared by the adapter, the dot loop and the size check in
	 * getNextBanner.
	 */
	private List<Banner.BannerInfo> bannerInfos;

	private GoodsBannerPagerAdapter homePagerAdapter;

	private Intent intent;

	private Banner banner;

	/**
	 * Index of the dot that is currently enabled; reset to 0 after each load and updated by
	 * onPageSelected.
	 */
	private int previousEnablePointPosition;

	/**
	 * Next pager position the carousel will show; getNextBanner post-increments it on every tick.
	 */
	private int indexOfBanner;

	/**
	 * Message code that starts the banner request; getNextBanner is the code for one carousel
	 * tick.
	 */
	private final int getBanner = 1;

	/**
	 * Static, so it is shared by every instance of this activity; getBanner's success callback
	 * sets it to true, and getNextBanner only reschedules itself while it is true.
	 */
	public static boolean isRunning;

	private final int getNextBanner = 2;

	/**
	 * Built on the main thread, so messages run on the UI thread. getBanner starts the fetch, and
	 * getNextBanner moves the pager and reschedules itself every 3000 ms while isRunning is true,
	 * until onDestroy removes its messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// 向服务器请求获取图片地址
				case getBanner:
					// Exceptions thrown by getBanner() inside this thread are printed and then
					// swallowed, so a failed start leaves the pager empty.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// 获取顶部图片
								getBanner();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				// 获取完图片标志跳到下一个图片轮播
				case getNextBanner:
					// When the flag is false no new message is posted, so the rotation simply
					// stops at the current page.
					if(isRunning){
						// The index is post-incremented below, and this branch resets it once it
						// reaches size(). With 3 banners the items set are 0,1,2, and the reset
						// happens at 3, showing item 0 and advancing to 1.
						if(indexOfBanner >= bannerInfos.size()){
							indexOfBanner = 0;
							vp_goodsOfComplete_banner.setCurrentItem(indexOfBanner++);
							// 在发送消息，进入下一个轮播
							handler.sendEmptyMessageDelayed(getNextBanner, 3000);
						}else{
							vp_goodsOfComplete_banner.setCurrentItem(indexOfBanner++);
							// 在发送消息，进入下一个轮播
							handler.sendEmptyMessageDelayed(getNextBanner, 3000);
						}
					}
					break;

			}
			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing for a plain Handler.
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_complete);
		CacheUtils.CommonInit(this);
		intent = this.getIntent();
		// The avatar URL is a fixed host prefix with the "img2" extra appended as the path.
		Uri uri = Uri
				.parse("http://img.lottery-shop.example/" + intent.getStringExtra("img2"));
		iv_complete_userImg.setImageURI(uri);
		// The "type" extra must be a numeric string, because Integer.parseInt throws on null or
		// non-digit text; 1 hides the watermark and any other number leaves it visible.
		if (Integer.parseInt(intent.getStringExtra("type")) == 1) {
			iv_goodsComplete_water.setVisibility(View.GONE);
		}
		tv_goodsOpenComplete_name.setText(intent.getStringExtra("name"));
		tv_goodsComplete_luckyNumber.setText("幸运号码："
				+ intent.getStringExtra("luckyNumber"));
		tv_goodsComplete_user.setText(intent.getStringExtra("user"));
		tv_goodsComplete_userId.setText(intent.getStringExtra("userId"));
		// The "id" extra is shown here as the goods number and also forwarded to the compute and
		// record screens.
		tv_goodsComplete_number.setText(intent.getStringExtra("id"));
		tv_goodsComplete_need.setText(intent.getStringExtra("join") + "人次");
		tv_goodsComplete_time.setText(intent.getStringExtra("time"));
		tv_goodsComplete_old.setOnClickListener(this);
		tv_goodsComplete_details.setOnClickListener(this);
		tv_goodsComplete_record.setOnClickListener(this);
		tv_goodsComplete_math.setOnClickListener(this);
		// Starts the banner load through the handler's getBanner case rather than calling the
		// method directly.
		handler.sendEmptyMessage(getBanner);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Forwards "id" under the key "number", which is the extra GoodsOfComputeActivity
			// reads.
			case R.id.tv_goodsComplete_math:
				Intent mIntent4 = new Intent(getApplicationContext(),
						GoodsOfComputeActivity.class);
				mIntent4.putExtra("number", intent.getStringExtra("id"));
				startActivity(mIntent4);
				break;
			case R.id.tv_goodsComplete_details:
				Intent mIntent1 = new Intent(getApplicationContext(),
						GoodsOfPictureActivity.class);
				mIntent1.putExtra("gid", intent.getStringExtra("gid"));
				startActivity(mIntent1);
				break;
			// The record screen is the only target that receives both "gid" and "id".
			case R.id.tv_goodsComplete_record:
				Intent mIntent2 = new Intent(getApplicationContext(),
						GoodsOfRecordActivity.class);
				mIntent2.putExtra("gid", intent.getStringExtra("gid"));
				mIntent2.putExtra("id", intent.getStringExtra("id"));
				startActivity(mIntent2);
				break;
			case R.id.tv_goodsComplete_old:
				Intent mIntent3 = new Intent(getApplicationContext(),
						GoodsOfOldActivity.class);
				mIntent3.putExtra("gid", intent.getStringExtra("gid"));
				startActivity(mIntent3);
				break;

			default:
				break;
		}
	}

	/**
	 * POSTs the "gid" extra to the images endpoint, and all UI work happens in onSuccess.
	 * onFailure is empty, so after an error there are no pages, no dots and no carousel.
	 */
	private void getBanner() {
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://api.lottery-shop.example/goods/imgs";
		RequestParams params = new RequestParams();
		params.addBodyParameter("gid", intent.getStringExtra("gid"));

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						// 解析返回的json数据
						banner = JSON.parseObject(responseInfo.result,
								Banner.class);
						bannerInfos = banner.dataObject;
						// 为显示商品Viewpager加载数据
						homePagerAdapter = new GoodsBannerPagerAdapter(
								GoodsOfCompleteActivity.this, bannerInfos);
						vp_goodsOfComplete_banner.setAdapter(homePagerAdapter);
						// Trace of the timing: the index starts at 0 and item 0 is shown. The
						// first tick after 1000 ms sets item 0 again and moves the index to 1, so
						// the first visible change comes about 4000 ms after the load.
						indexOfBanner = 0;
						vp_goodsOfComplete_banner.setCurrentItem(indexOfBanner);
						// 为显示图片位置指针加载
						ll_point_group2.removeAllViews();
						// 为每个viewpager添加指示位置
						for (int i = 0; i < bannerInfos.size(); i++) {
							View point = new View(getApplicationContext());
							point.setBackgroundResource(R.drawable.topnews_point_bg);
							// 小圆点的大小
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
							// 通过layoutparams设置小点之间的间隔
							if (i != 0) {
								// 除了第一个点之外，其它点都设置左边距,单位是像素
								params.leftMargin = 10;
							}
							point.setLayoutParams(params);
							// 设置enable属性,false是为了标识没有选中，true是标识选中
							point.setEnabled(false);
							ll_point_group2.addView(point);
						}
						// 最前一个显示点的位置
						previousEnablePointPosition = 0;
						// 设置第一个显示圆点的位置
						if (bannerInfos.size() > 0) {
							// Guarded because getChildAt(0) on an empty group returns null.
							ll_point_group2.getChildAt(previousEnablePointPosition)
									.setEnabled(true);
						}
						// Turns the rotation on before the first tick is queued, since
						// getNextBanner checks the flag.
						isRunning = true;
						handler.sendEmptyMessageDelayed(getNextBanner, 1000);
						// The listener is attached after the initial setCurrentItem(0), so dot 0
						// is enabled by hand above rather than by onPageSelected.
						vp_goodsOfComplete_banner
								.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

									@Override
									public void onPageSelected(int i) {
										// 把上一个指针设置为普通背景颜色不选中
										ll_point_group2.getChildAt(
												previousEnablePointPosition)
												.setEnabled(false);
										// 选中指针，选中viewpager跳转的位置
										// 维护选中状态
										ll_point_group2.getChildAt(i)
												.setEnabled(true);
										// Remembered so that the next selection can disable this
										// dot.
										previousEnablePointPosition = i;
									}

									@Override
									public void onPageScrolled(int arg0,
																float arg1, int arg2) {

									}

									@Override
									public void onPageScrollStateChanged(int arg0) {

									}
								});
					}

					@Override
					public void onFailure(HttpException error,
										   String msg) {

					}
				});
	}

	/**
	 * The public signature with a View parameter is the form an android:onClick layout attribute
	 * needs; it closes this screen.
	 */
	public void Back(View v) {
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; each onResume call is paired with the onPause call
		// below.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message and callback, so no further getNextBanner
		// tick touches the pager after destroy.
		handler.removeCallbacksAndMessages(null);
	}
}
