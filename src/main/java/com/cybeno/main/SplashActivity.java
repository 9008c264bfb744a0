/*
 * Routes at launch by the cached first-run flag: true opens the main screen, while false or unset
 * opens the guide. The splash then finishes so Back never returns to it.
 */
package com.cybeno.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybeno.tool.CacheUtils;

/**
 * 启动页：首次运行进入引导页，否则进入主界面
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (CacheUtils.getFirstState(getApplicationContext(), CacheUtils.FIRST_STATE, false)) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, IndexActivity.class));
		}
		finish();
	}
}
