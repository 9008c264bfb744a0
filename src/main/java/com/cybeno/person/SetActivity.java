/*
 * Settings screen whose Logout clears the cached login flag, device id and user id, then rebuilds
 * the main screen.
 */
package com.cybeno.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

public class SetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
	}

	public void Back(View v) {
		finish();
	}

	//退出登录：清除登录状态后重开主界面，第五页变为登录页
	public void Logout(View v) {
		CacheUtils.putLoginState(getApplicationContext(), CacheUtils.LOGIN_STATE, false);
		CacheUtils.putDeviceId(getApplicationContext(), CacheUtils.DEVICE_ID, null);
		CacheUtils.putUserId(getApplicationContext(), CacheUtils.USER_ID, null);
		// The running main screen is finished through its static before a new one starts, so one
		// copy remains and it is built logged out.
		MainActivity.mActivity.finish();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
