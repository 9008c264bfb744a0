/*
 * Shows the user's share records in a paged list, with swipe-to-refresh and loading of the next
 * page on scroll. NetUtils.getShareList1 does each load, given the dialog, the list view, the
 * context and pageNo. onCreate loads page 1 directly; later loads go through the handler's getList
 * message. A refresh resets pageNo to 1 and sets ShareListFragment.ShareFresh before loading.
 * Tapping a row copies that row's fields from the static ShareList2Adapter.mInfos into extras and
 * opens ShareDetailsActivity.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.ShareList2Adapter;
import com.cybeno.home.ShareDetailsActivity;
import com.cybeno.main.ShareListFragment;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.NetUtils;

public class ShareRecordActivity extends Activity {
	private ListView lv_shareRecord;
	private Intent mIntent;
	/**
	 * Page number starting at 1. It goes up by one for each next page and is reset to 1 on
	 * refresh.
	 */
	private int pageNo = 1;
	private Context mContext;
	private ProgressDialog mDialog;
	private SwipeRefreshLayout srl_shareRecord;
	private final int getList = 1;
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case getList:
				// pageNo is read when the message is handled, so a change made before the message
				// is sent is the one that gets loaded.
				NetUtils.getShareList1(mDialog, 2, lv_shareRecord, mContext, null, pageNo);
				break;
			}
			return false;
		}
	});

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_share_record);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mContext = this;
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("请稍候");
		pageNo = 1;
		srl_shareRecord = (SwipeRefreshLayout) findViewById(R.id.srl_shareRecord);
		// Set before the first-page load here, in the same way as in onRefresh.
		ShareListFragment.ShareFresh = true;
		lv_shareRecord = (ListView) findViewById(R.id.lv_shareRecord);
		NetUtils.getShareList1(mDialog, 2, lv_shareRecord, mContext, null, pageNo);
		lv_shareRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mIntent = new Intent(ShareRecordActivity.this,
						ShareDetailsActivity.class);
				// Each row's data comes from ShareList2Adapter.mInfos by position, so that static
				// list must match the rows shown in this list.
				mIntent.putExtra("user", ShareList2Adapter.mInfos.get(position).userName);
				mIntent.putExtra("goodsName",ShareList2Adapter.mInfos.get(position).goodsName);
				mIntent.putExtra("indianaId",
						"商品期号：" + String.valueOf(ShareList2Adapter.mInfos.get(position).indianaId));
				mIntent.putExtra("totalNeedTime","参与人次：" + String.valueOf(ShareList2Adapter.mInfos.get(position).totalNeedTime));
				mIntent.putExtra("publishTime","揭晓时间：" + ShareList2Adapter.mInfos.get(position).publishTime);
				mIntent.putExtra("createTime", ShareList2Adapter.mInfos.get(position).createTime);
				mIntent.putExtra("luckyNumber","幸运号码：" + String.valueOf(ShareList2Adapter.mInfos.get(position).luckyNumber));
				mIntent.putExtra("content", ShareList2Adapter.mInfos.get(position).content);
				mIntent.putExtra("title", ShareList2Adapter.mInfos.get(position).title);
				// Each image URL is stored as img0, img1, and so on by its list index. Null
				// entries are skipped, so the keys can have gaps, such as img0 followed by img2.
				for (int i = 0; i < ShareList2Adapter.mInfos.get(position).list.size(); i++) {
					if (ShareList2Adapter.mInfos.get(position).list.get(i) != null) {
						mIntent.putExtra("img" + String.valueOf(i), ShareList2Adapter.mInfos.get(position).list.get(i).imgUrl);
					}
				}
				startActivity(mIntent);
			}
		});
		lv_shareRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once a full page is shown and the end is reached
					if (lv_shareRecord.getCount() % 12 == 0) {
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							// pageNo is increased before the message is sent, so the handler loads
							// the new page.
							pageNo++;
							handler.sendEmptyMessage(getList);
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Sets the color of the refresh spinner.
		srl_shareRecord.setColorSchemeColors(Color.parseColor("#e4404b"));
		srl_shareRecord.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				ShareListFragment.ShareFresh = true;
				handler.sendEmptyMessage(getList);
				// The spinner is hidden right after the load is queued, without waiting for the
				// reply; the progress dialog passed to the loader is left to show the wait.
				srl_shareRecord.setRefreshing(false);
			}
		});
	}

	public void Back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
