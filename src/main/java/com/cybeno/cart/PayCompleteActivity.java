/*
 * Shows a finished payment, listing the goods that PayActivity stored in its static mInfos, and
 * offers two ways on: MainActivity or IndianaRecordActivity. It depends on PayActivity setting
 * mInfos before launching it, and it reads the list only once, in onCreate, so later changes to
 * the field are not picked up.
 */
package com.cybeno.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.PayCompleteListAdapter;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.person.IndianaRecordActivity;

/**
 * 支付完成
 */
public class PayCompleteActivity extends Activity implements
		View.OnClickListener {
	private Intent mIntent;
	private Button btn_payComplete_continue, btn_payComplete_record;
	private PayCompleteListAdapter mAdapter;
	private ListView lv_payComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_complete);
		mIntent = getIntent();

		btn_payComplete_record = (Button) findViewById(R.id.btn_payComplete_record);
		btn_payComplete_continue = (Button) findViewById(R.id.btn_payComplete_continue);
		lv_payComplete = (ListView) findViewById(R.id.lv_payComplete);
		
		btn_payComplete_record.setOnClickListener(this);
		btn_payComplete_continue.setOnClickListener(this);
		
		// The adapter takes the static list as it is at creation time. If this screen is opened
		// without a prior successful payment, mInfos is still null.
		mAdapter = new PayCompleteListAdapter(this, PayActivity.mInfos);
		lv_payComplete.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_payComplete_continue:
			// Neither button calls finish, so this screen stays on the back stack under the one it
			// opens.
			startActivity(new Intent(getApplicationContext(),MainActivity.class));
			break;
		case R.id.btn_payComplete_record:
			startActivity(new Intent(getApplicationContext(),IndianaRecordActivity.class));
			break;

		default:
			break;
		}

	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void Back(View v){
		// Closes only this screen, because PayActivity has already finished itself.
		finish();
	}

	public  void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
