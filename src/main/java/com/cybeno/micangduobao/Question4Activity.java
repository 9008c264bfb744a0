/*
 * Loads one fixed shop page into a WebView on a screen with a translucent status bar. Its settings
 * turn on JavaScript, file access, multiple windows, default caching with the app cache, and
 * gesture zoom, and they hide the zoom buttons from API 11 on. The page is requested once, when
 * the activity is created. The Back handler finishes the activity, and Umeng analytics is told
 * about each resume and pause.
 */
package com.cybeno.micangduobao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

public class Question4Activity extends Activity {
	
	private WebView kefu;//内嵌一个网页

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question4);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		kefu = (WebView) findViewById(R.id.wb_question4);
		//内嵌网页，以下初始化配置
		kefu.getSettings().setJavaScriptEnabled(true);
		kefu.getSettings().setAllowFileAccess(true);
		// The guarded call exists only from Honeycomb. Below that, the built-in zoom buttons stay
		// visible.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			kefu.getSettings().setDisplayZoomControls(false);
		}
		kefu.getSettings().setSupportMultipleWindows(true);
		// LOAD_DEFAULT lets the WebView reuse cached responses while HTTP headers allow it, and
		// fetch from the network otherwise.
		kefu.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		kefu.getSettings().setAppCacheEnabled(true);
		kefu.getSettings().setBuiltInZoomControls(true);
		kefu.getSettings().setSupportZoom(true);

		kefu.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		String url = "http://www.lottery-shop.example/index/baozhang";
		// Loading happens only here, so returning to the screen does not reload the page unless
		// the activity is recreated.
		kefu.loadUrl(url);
	}
	
	public void Back(View v){
		this.finish();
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
}
