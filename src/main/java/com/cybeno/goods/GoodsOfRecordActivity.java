/*
 * Lists who joined one goods round. onCreate prepares a "please wait" dialog, keeps the intent and
 * calls getRecord. getRecord shows the dialog and POSTs the "id" extra as number together with the
 * "gid" extra, and both callbacks dismiss the dialog. On status code 0, the "dataObject" array is
 * copied into public static lists, which all instances share and which outlive this screen, and a
 * new GoodsRecordListAdapter is attached. Codes 1 and 2 toast the server message.
 */
package com.cybeno.goods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.GoodsRecordListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与记录
 */
public class GoodsOfRecordActivity extends Activity {
	@ViewInject(R.id.lv_goods_record)
	private ListView lv_goods_record;
	private Intent mIntent;
	/**
	 * Static, so contents persist across screens until the next successful load clears them. The
	 * same index refers to one record in each of the four filled lists.
	 */
	public static List<String> mUserImgs = new ArrayList<String>();
	public static List<String> mUserNames = new ArrayList<String>();
	public static List<String> mUserTimes = new ArrayList<String>();
	public static List<String> mUserJoins = new ArrayList<String>();
	public static List<String> mUserContents = new ArrayList<String>();
	public static List<String> mUserGoods = new ArrayList<String>();
	private GoodsRecordListAdapter mAdapter;
	private Common mCommon;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_of_record);
		CacheUtils.CommonInit(this);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("请稍候");
		mIntent = getIntent();
		lv_goods_record = (ListView) findViewById(R.id.lv_goods_record);
		getRecord();
	}

	/**
	 * 获取参与记录
	 */
	private void getRecord() {
		String url = "http://api.example/player/list";
		mDialog.show();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("number", mIntent.getStringExtra("id"));
		params.addBodyParameter("gid", mIntent.getStringExtra("gid"));
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mDialog.dismiss();
						mCommon = JSON.parseObject(responseInfo.result,
								Common.class);
						switch (mCommon.code) {
						case 0:
							try {
								JSONObject myjObject = new JSONObject(
										responseInfo.result);
								// dataObject is read as a string and reparsed as an array. If this
								// throws, the lists are not cleared and the adapter below is still
								// attached over the previous load's records.
								JSONArray array = new JSONArray(
										myjObject.getString("dataObject"));
								System.out.println(array.length());
								// removeAll with the list itself empties it, so a reload replaces
								// earlier records instead of appending. Only these four lists are
								// emptied.
								mUserImgs.removeAll(mUserImgs);
								mUserNames.removeAll(mUserNames);
								mUserTimes.removeAll(mUserTimes);
								mUserJoins.removeAll(mUserJoins);
								// An empty array leaves all four lists empty.
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject myjObject1 = array
												.getJSONObject(i);
										mUserImgs.add(myjObject1
												.getString("userImg"));
										mUserNames.add(myjObject1
												.getString("userName"));
										mUserTimes.add(myjObject1
												.getString("createTime"));
										// getInt accepts a number or a numeric string, so a
										// joinTime of 3 is stored as "3". If any key is missing,
										// the loop stops mid-entry, and lists filled before that
										// key hold one more item than those after it.
										mUserJoins.add(myjObject1.getInt(
												"joinTime") + "");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The adapter receives only the activity, not the data. It is rebuilt
							// after every code-0 reply, even when parsing failed.
							mAdapter = new GoodsRecordListAdapter(
									GoodsOfRecordActivity.this);
							lv_goods_record.setAdapter(mAdapter);
							break;
						case 1:
							MyTools.showTextToast(getApplicationContext(),
									mCommon.errorDescription);
							break;
						case 2:
							MyTools.showTextToast(getApplicationContext(),
									mCommon.errorDescription);
							break;
						default:
							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络状态！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 返回
	 */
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
}
