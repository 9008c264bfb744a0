/*
 * Lists goods categories through ClazzListAdapter and opens TenAreaActivity with "type" and
 * "title" extras chosen by the tapped row or the all-goods header. One Intent built in onCreate is
 * reused by both listeners, and each sets the same two keys, so every launch carries only the
 * latest values.
 */
package com.cybeno.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.ClazzListAdapter;
import com.cybeno.micangduobao.R;

public class ClazzActivity extends Activity {

	@ViewInject(R.id.tv_clazz_all) private RelativeLayout tv_clazz_all;

	@ViewInject(R.id.lv_clazz) private ListView lv_clazz;
	
	private Intent intent;
	
	private ClazzListAdapter mAdapter;
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_clazz);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		// Must follow setContentView, since the annotated views are looked up in the layout it
		// set; until then both fields are null.
		ViewUtils.inject(this);
		
		intent = new Intent(this,TenAreaActivity.class);
		
		mAdapter = new ClazzListAdapter(this);
		
		lv_clazz.setAdapter(mAdapter);
		
		tv_clazz_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.putExtra("type", "");
				intent.putExtra("title", "全部商品");
				startActivity(intent);
			}
		});
		
		lv_clazz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row position maps to a type offset by two, so row 0 sends "2" and row 3 sends
				// "5", with the title taken from the adapter's static names array at the same
				// index.
				intent.putExtra("type", String.valueOf(position+2));
				intent.putExtra("title", ClazzListAdapter.names[position]);
				startActivity(intent);
			}
		});
	}
	
	public void Back(View v) {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
