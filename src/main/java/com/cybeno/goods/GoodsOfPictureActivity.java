/*
 * Fetches the rich-text description of one goods item and shows it in a WebView. onCreate keeps
 * the starting intent and calls getPic, which POSTs the intent's "gid" extra. The response is
 * first parsed into Common to read the status code, and only for code 0 parsed again into Web to
 * get the HTML body. Codes 1 and 2 show the server's error description, other codes are ignored,
 * and a transport failure shows a fixed network-error toast.
 */
package com.cybeno.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.cybeno.bean.Common;
import com.cybeno.bean.Web;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;

/**
 * 商品图文详情
 */
public class GoodsOfPictureActivity extends Activity {

	@ViewInject(R.id.wv_goods_picture)
	private WebView wv_goods_picture;
	private Intent mIntent;
	private Web mWeb;
	private Common mCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_of_picture);
		CacheUtils.CommonInit(this);
		mIntent = getIntent();
		getPic();
	}

	/**
	 * 获取图文详情
	 */
	private void getPic() {
		RequestParams params = new RequestParams();
		String url = "http://api.example/goods/desc";
		// The open-goods screen fills this extra from its own "goodsId" extra.
		params.addBodyParameter("gid", mIntent.getStringExtra("gid"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The same response text is parsed twice; this pass only reads the status
						// fields.
						mCommon = JSON.parseObject(responseInfo.result,
								Common.class);
						switch (mCommon.code) {
						case 0:
							mWeb = JSON.parseObject(responseInfo.result,
									Web.class);
							wv_goods_picture.getSettings().setLayoutAlgorithm(
									WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 取消连续排版布局影响正常页面的显示的问题
							// With overview mode and a wide viewport, the page is zoomed out to
							// fit its content width on screen.
							wv_goods_picture.getSettings()
									.setLoadWithOverviewMode(true);
							wv_goods_picture.getSettings()
									.setUseWideViewPort(true);
							// The prepended style removes paragraph padding and margins. With a
							// null base URL, relative links in the description have no page
							// address to resolve against.
							wv_goods_picture
									.loadDataWithBaseURL(null,
											"<style media=\"screen\">p{padding: 0px;margin: 0px;}</style>"
													+ mWeb.dataObject.goodsDesc,
											"text/html", "UTF-8", null);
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
