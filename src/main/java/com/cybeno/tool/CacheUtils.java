/*
 * Persists the login flag, user id, device id, gold amount and first-run flag, each in its own
 * SharedPreferences file named by the matching constant and keyed by the caller's key. It also
 * holds static screen state (login string, refresh flag, page number, goods list, progress dialog)
 * that CommonInit resets for each activity. CommonInit must run before mDialog or login are used,
 * because it creates the one and builds the other. downloadApk copies an HTTP response body to a
 * file while advancing a progress dialog.
 */
package com.cybeno.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.cybeno.bean.GoodsList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CacheUtils {
	/**
	 * These constants serve as preference file names, and CommonInit also uses USER_ID and
	 * DEVICE_ID as the keys inside those files.
	 */
	public static final String LOGIN_STATE = "LOGIN_STATE";
	public static final String USER_ID = "USER_ID";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String USER_GOLD = "USER_GOLD";
	public static final String FIRST_STATE = "FIRST_STATE";
	public static String login;
	public static String userId;
	public static String deviceId;
	/**
	 * Every accessor reassigns this before using it, so it only holds the file most recently
	 * opened.
	 */
	private static SharedPreferences sp;
	/**
	 * 刷新状态
	 */
	public static boolean FreshState = true;
	/** 为刷新页码 */
	public static int PageNo = 1;
	/**
	 * Shared by all screens; CommonInit does not clear it.
	 */
	public static List<GoodsList.GoodsListInfo> mGoodsListInfos = new ArrayList<GoodsList.GoodsListInfo>();
	/**
	 * 请求过程中的dialog
	 */
	public static ProgressDialog mDialog;

	/**
	 * 写入登陆状态
	 */
	public static void putLoginState(Context context, String key, boolean value) {
		// commit writes synchronously, so the value is on disk before this method returns.
		sp = context.getSharedPreferences(LOGIN_STATE, context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获得登陆状态
	 */
	public static boolean getLoginState(Context context, String key,
			boolean defValue) {
		// getBoolean returns defValue when the key has never been written.
		sp = context.getSharedPreferences(LOGIN_STATE, context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	/**
	 * 写入用户id
	 */
	public static void putUserId(Context context, String key, String value) {
		sp = context.getSharedPreferences(USER_ID, context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 获取用户id
	 */
	public static String getUserId(Context context, String key, String defValue) {
		sp = context.getSharedPreferences(USER_ID, context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * 写入设备id
	 */
	public static void putDeviceId(Context context, String key, String value) {
		sp = context.getSharedPreferences(DEVICE_ID, context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 获取设备id
	 */
	public static String getDeviceId(Context context, String key, String defValue) {
		sp = context.getSharedPreferences(DEVICE_ID, context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * 写入用户金币
	 */
	public static void putUserGold(Context context, String key, String value) {
		sp = context.getSharedPreferences(USER_GOLD, context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 获取用户金币
	 */
	public static String getUserGold(Context context, String key, String defValue) {
		sp = context.getSharedPreferences(USER_GOLD, context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * 写入首次登陆状态
	 */
	public static void putFirstState(Context context, String key, boolean value) {
		sp = context.getSharedPreferences(FIRST_STATE,
				context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取首次登陆状态
	 */
	public static boolean getFirstState(Context context, String key,
			boolean defValue) {
		sp = context.getSharedPreferences(FIRST_STATE,
				context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	/**
	 * 各个actitity通用初始化方法
	 */
	@SuppressLint("InlinedApi")
	public static void CommonInit(Activity mActivity) {
		// Lets content draw beneath the status bar; the lint suppression covers a constant added
		// in a later API level.
		mActivity
				.getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Binds the activity's annotated view fields and handlers through xUtils.
		ViewUtils.inject(mActivity);
		// A fresh dialog replaces the static one, so mDialog belongs to the activity initialized
		// most recently.
		mDialog = new ProgressDialog(mActivity);
		mDialog.setMessage("请稍候");

		// The constant names are used as keys here, so the ids are only found if they were stored
		// with putUserId(ctx, USER_ID, ...) and putDeviceId(ctx, DEVICE_ID, ...).
		userId = getUserId(mActivity.getApplicationContext(), USER_ID, null);
		deviceId = getDeviceId(mActivity.getApplicationContext(), DEVICE_ID,
				null);
		login = userId + "@@" + deviceId;

		// Resets paging so every newly initialized screen starts at page 1 in refresh mode.
		FreshState = true;
		PageNo = 1;
	}

	/**
	 * 下载apk
	 * 
	 */
	public static void downloadApk(String apkUrl, File apkFile,
			ProgressDialog progressDialog) throws Exception {
		// Blocks the calling thread for the whole connection and copy.
		URL url = new URL(apkUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(10000);
		conn.setDoInput(true);
		conn.connect();
		// Only status 200 counts as success; any other status disconnects and throws.
		if (conn.getResponseCode() == 200) {
			// The progress maximum is the byte length the server reports.
			progressDialog.setMax(conn.getContentLength());
			FileOutputStream fos = new FileOutputStream(apkFile);
			InputStream is = conn.getInputStream();
			int len;
			// The copy uses a 2 KB buffer and advances progress by the bytes read each time, e.g.
			// a 5000-byte body gives steps of 2048, 2048 and 904.
			byte[] buffer = new byte[2 * 1024];
			try {
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
					progressDialog.incrementProgressBy(len);
				}
			} finally {
				is.close();
				fos.close();
				conn.disconnect();
			}
		} else {
			conn.disconnect();
			throw new RuntimeException("没能正常得到数据!");
		}
	}

}
