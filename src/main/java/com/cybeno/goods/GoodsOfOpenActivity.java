/*
 * Shows one goods item from the starting intent's extras and runs a fast countdown from its "time"
 * extra, then opens NewestActivity and closes itself. The countdown is a Runnable that reposts
 * itself on the Handler while isPlay is true. start() sets the flag and runs the first tick
 * inline; stop(), called from onDestroy, clears it so the next posted tick does nothing and the
 * chain ends. Each of the four text links opens a goods sub-screen, passing on extras from this
 * screen's intent.
 */
package com.cybeno.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.home.NewestActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import java.text.SimpleDateFormat;

public class GoodsOfOpenActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.tv_goodsOpen_compute)
	private TextView tv_goodsOpen_compute;
	@ViewInject(R.id.iv_goodsOfOpen_img)
	private SimpleDraweeView iv_goodsOfOpen_img;
	@ViewInject(R.id.tv_goodsOpen_name)
	private TextView tv_goodsOpen_name;
	@ViewInject(R.id.tv_goodsOpen_number)
	private TextView tv_goodsOpen_number;
	@ViewInject(R.id.tv_goodsOfOpen_details)
	private TextView tv_goodsOfOpen_details;
	@ViewInject(R.id.tv_goodsOfOpen_record)
	private TextView tv_goodsOfOpen_record;
	@ViewInject(R.id.tv_goodsOfOpen_old)
	private TextView tv_goodsOfOpen_old;
	private Intent mIntent;
	@ViewInject(R.id.tv_goodsOpen_Time)
	private TextView tv_goodsOpen_Time;
	private long time;

	/**
	 * Created while the activity is constructed on the main thread, so posted ticks run there and
	 * may update the TextView directly.
	 */
	private Handler handler = new Handler();

	/**
	 * Only the minutes, seconds and milliseconds of the value are shown; hours are dropped.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dfs2 = new SimpleDateFormat("mm:ss:SS");
	private String sDateTime;
	private boolean isPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_open);
		CacheUtils.CommonInit(this);
		mIntent = getIntent();
		Uri uri = Uri.parse("http://static.example/"
				+ mIntent.getStringExtra("img"));
		iv_goodsOfOpen_img.setImageURI(uri);
		tv_goodsOpen_name.setText(mIntent.getStringExtra("name"));
		tv_goodsOpen_number.setText(mIntent.getStringExtra("id"));
		tv_goodsOfOpen_details.setOnClickListener(this);
		tv_goodsOfOpen_record.setOnClickListener(this);
		tv_goodsOfOpen_old.setOnClickListener(this);
		tv_goodsOpen_compute.setOnClickListener(this);
		// getLong gives 0 when the "time" key is absent, so the first tick drops to -17, which is
		// at most 20, and the screen hands off to NewestActivity during onCreate.
		time = mIntent.getExtras().getLong("time");
		tv_goodsOpen_Time.setText(dfs2.format(time));
		start();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isPlay) {
				// The next tick is posted before this one updates, so ticks repeat every 10 ms
				// until isPlay turns false.
				handler.postDelayed(this, 10);
				// Each tick subtracts 17, so a start of 1000 reaches 14 after 58 ticks, which is
				// the first value at or below 20.
				time = time - 17;
				sDateTime = dfs2.format(time);
				tv_goodsOpen_Time.setText(sDateTime);
				// Clearing isPlay here makes the tick already posted above return without
				// reposting.
				if (time <= 20) {
					isPlay = false;
					startActivity(new Intent(getApplicationContext(),
							NewestActivity.class));
					finish();
				}
			}
		}
	};

	public void start() {
		isPlay = true;
		runnable.run();
	}

	public void stop() {
		isPlay = false;
	}

	@Override
	public void onClick(View arg0) {
		// "goodsId" is passed on as "gid". "id" goes to the record screen as "id" and to the
		// compute screen as "number".
		switch (arg0.getId()) {
		case R.id.tv_goodsOfOpen_details:
			Intent mIntent1 = new Intent(getApplicationContext(),
					GoodsOfPictureActivity.class);
			mIntent1.putExtra("gid", mIntent.getStringExtra("goodsId"));
			startActivity(mIntent1);
			break;
		case R.id.tv_goodsOfOpen_record:
			Intent mIntent2 = new Intent(getApplicationContext(),
					GoodsOfRecordActivity.class);
			mIntent2.putExtra("gid", mIntent.getStringExtra("goodsId"));
			mIntent2.putExtra("id", mIntent.getStringExtra("id"));
			startActivity(mIntent2);
			break;
		case R.id.tv_goodsOfOpen_old:
			Intent mIntent3 = new Intent(getApplicationContext(),
					GoodsOfOldActivity.class);
			mIntent3.putExtra("gid", mIntent.getStringExtra("goodsId"));
			mIntent3.putExtra("name", mIntent.getStringExtra("name"));
			startActivity(mIntent3);
			break;
		case R.id.tv_goodsOpen_compute:
			Intent mIntent4 = new Intent(getApplicationContext(),
					GoodsOfComputeActivity.class);
			mIntent4.putExtra("number", mIntent.getStringExtra("id"));
			startActivity(mIntent4);
			break;
		}
	}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the tick chain so a pending tick cannot launch NewestActivity after this screen is
		// gone.
		stop();
	}

};
