/*
 * Shows how a draw's lucky number was computed. onCreate reads the "number" extra and POSTs it to
 * the detail endpoint. The response is parsed twice: first into Common to read its code, then into
 * User, but only when that code is 0, and the four text views are filled from its dataObject. The
 * two buttons open a list screen, which gets the number as "iid", and a question screen.
 */
package com.cybeno.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.bean.Common;
import com.cybeno.bean.User;
import com.cybeno.micangduobao.GoodsOfComputeListActivity;
import com.cybeno.micangduobao.Question2Activity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.NetUtils;

public class GoodsOfComputeActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.btn_compute_list)
	private Button btn_compute_list;// 查看列表

	@ViewInject(R.id.btn_compute_search)
	private Button btn_compute_search;// 查询

	@ViewInject(R.id.tv_compute_number1)
	private TextView tv_compute_number1;
	@ViewInject(R.id.tv_compute_number2)
	private TextView tv_compute_number2;// 最近一期老时时彩
	@ViewInject(R.id.tv_compute_number3)
	private TextView tv_compute_number3;// 最近一期老时时彩的开奖结果
	@ViewInject(R.id.tv_compute_number4)
	private TextView tv_compute_number4;// 计算结果

	private Intent intent;

	/**
	 * Envelope of the response, read only for its status code.
	 */
	private Common mCommon;

	/**
	 * Full response, parsed only when the code is 0, and the source of all four displayed values.
	 */
	private User mGoodsList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_of_compute);
		CacheUtils.CommonInit(this);
		// intent携带了商品期号编号，用以获取该期的计算详情。
		intent = this.getIntent();
		getList();
		btn_compute_list.setOnClickListener(this);
		btn_compute_search.setOnClickListener(this);

	}

	private void getList() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "http://api.lottery-shop.example/indiana/detail";
		// The "number" extra is supplied as "number" by GoodsOfCompleteActivity and reused as
		// "iid" when the list is opened.
		params.addBodyParameter("number", intent.getStringExtra("number"));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						// 解析返回的json数据
						mCommon = JSON.parseObject(responseInfo.result,
								Common.class);
						// Only code 0 updates the screen; any other code leaves the views as they
						// are, with no message.
						switch (mCommon.code) {
							case 0:
								mGoodsList = JSON.parseObject(
										responseInfo.result, User.class);
								tv_compute_number1
										.setText(mGoodsList.dataObject.timeCount);
								// Wraps the period value (dataObject.ecpect) in the fixed
								// explanatory sentence about the latest draw.
								tv_compute_number2
										.setText("= 取最近一期“老时时彩”第（"
												+ mGoodsList.dataObject.ecpect
												+ "期)开奖结果");
								tv_compute_number3
										.setText("= "
												+ mGoodsList.dataObject.sscNumber);
								// A line break splits the heading from the lucky number in one
								// TextView.
								tv_compute_number4
										.setText("计算结果\n" + "幸运号码："
												+ mGoodsList.dataObject.luckyNumber);
								break;

							default:
								break;
						}

					}

					@Override
					public void onFailure(HttpException error,
										   String msg) {
						// Transport failures are passed to NetUtils.OutLine along with this
						// activity.
						NetUtils.OutLine(GoodsOfComputeActivity.this);
					}
				});
	}

	public void Back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// There is no default case, so clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.btn_compute_list:
				Intent intent2 = new Intent(getApplicationContext(),
						GoodsOfComputeListActivity.class);
				intent2.putExtra("iid", intent.getStringExtra("number"));
				startActivity(intent2);
				break;

			case R.id.btn_compute_search:
				Intent intent3 = new Intent(getApplicationContext(),
						Question2Activity.class);
				startActivity(intent3);
				break;
		}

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
