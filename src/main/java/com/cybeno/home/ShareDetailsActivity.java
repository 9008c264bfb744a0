/*
 * Displays one shared post from values handed in as Intent string extras, with no network request
 * of its own. Text extras are copied straight into their TextViews, and up to three photos are
 * loaded from a media host by path, each only if its extra img0, img1 or img2 is present.
 */
package com.cybeno.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

public class ShareDetailsActivity extends Activity {

	@ViewInject(R.id.tv_shareDetails_creatTime)
	private TextView tv_shareDetails_creatTime;
	@ViewInject(R.id.tv_shareDetails_user)
	private TextView tv_shareDetails_user;// 用户
	@ViewInject(R.id.tv_shareDetails_goods)
	private TextView tv_shareDetails_goods;// 商品
	@ViewInject(R.id.tv_shareDetails_indiana)
	private TextView tv_shareDetails_indiana;// 一元夺宝
	@ViewInject(R.id.tv_shareDetails_join)
	private TextView tv_shareDetails_join;// 参与
	@ViewInject(R.id.tv_shareDetails_lucky)
	private TextView tv_shareDetails_lucky;// 幸运号
	@ViewInject(R.id.tv_shareDetails_time)
	private TextView tv_shareDetails_time;// 揭晓时间
	@ViewInject(R.id.tv_shareDetails_content)
	private TextView tv_shareDetails_content;// 分享内容
	@ViewInject(R.id.iv_shareDetails_photo1)
	private SimpleDraweeView iv_shareDetails_photo1;
	@ViewInject(R.id.iv_shareDetails_photo2)
	private SimpleDraweeView iv_shareDetails_photo2;
	@ViewInject(R.id.iv_shareDetails_photo3)
	private SimpleDraweeView iv_shareDetails_photo3;

	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_details);
		CacheUtils.CommonInit(this);
		// Injection must follow setContentView, so the annotated views exist, and come before the
		// setText calls, which read the injected fields.
		ViewUtils.inject(this);

		mIntent = getIntent();
		// Extra keys do not always match the view names: the join view takes totalNeedTime, the
		// time view publishTime and the indiana view indianaId.
		tv_shareDetails_user.setText(mIntent.getStringExtra("user"));
		tv_shareDetails_goods.setText(mIntent.getStringExtra("goodsName"));
		tv_shareDetails_indiana.setText(mIntent.getStringExtra("indianaId"));
		tv_shareDetails_join.setText(mIntent.getStringExtra("totalNeedTime"));
		tv_shareDetails_lucky.setText(mIntent.getStringExtra("luckyNumber"));
		tv_shareDetails_time.setText(mIntent.getStringExtra("publishTime"));
		tv_shareDetails_content.setText(mIntent.getStringExtra("content"));
		tv_shareDetails_creatTime.setText(mIntent.getStringExtra("createTime"));
		// A photo view is switched to VISIBLE only when its extra is non-null; otherwise its
		// visibility stays as the layout sets it.
		if (mIntent.getStringExtra("img0") != null) {
			iv_shareDetails_photo1.setVisibility(View.VISIBLE);
			Uri mUri_1 = Uri.parse("http://media.shop.example/" + mIntent.getStringExtra("img0"));
			iv_shareDetails_photo1.setImageURI(mUri_1);
		}
		if (mIntent.getStringExtra("img1") != null) {
			iv_shareDetails_photo2.setVisibility(View.VISIBLE);
			Uri mUri_2 = Uri.parse("http://media.shop.example/" + mIntent.getStringExtra("img1"));
			iv_shareDetails_photo2.setImageURI(mUri_2);
		}
		if (mIntent.getStringExtra("img2") != null) {
			iv_shareDetails_photo3.setVisibility(View.VISIBLE);
			Uri mUri_3 = Uri.parse("http://media.shop.example/" + mIntent.getStringExtra("img2"));
			iv_shareDetails_photo3.setImageURI(mUri_3);
		}
	}

	public void Back(View v) {
		// Finishes the activity, returning to the previous screen.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics resume and pause calls, paired across the two lifecycle methods.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
