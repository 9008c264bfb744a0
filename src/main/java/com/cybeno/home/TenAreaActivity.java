/*
 * Lists goods of one type, page by page, with all fetching and binding delegated to
 * NetUtils.getGoodsList. The type comes from the "type" extra, or "10" when it is absent, and an
 * optional "title" extra replaces the heading. The first page is requested directly in onCreate;
 * scrolling to the end of a full page and pull-to-refresh post the getList message instead, and
 * the handler repeats the same call with the current pageNo. A tapped row opens
 * GoodsOfCommonActivity with that row's fields, plus derived remaining and progress values.
 */
package com.cybeno.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.GoodsListAdapter;
import com.cybeno.goods.GoodsOfCommonActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.NetUtils;

public class TenAreaActivity extends Activity {
	/**
	 * Static, so it outlives any single instance; this class only ever sets it to true, at
	 * creation and on each refresh.
	 */
	public static boolean ListFresh = true;//判断是否需要刷新

	@ViewInject(R.id.tv_tenArea_title)
	private TextView tv_tenArea_title;
	@ViewInject(R.id.srl_tenarea)
	private SwipeRefreshLayout srl_tenarea;
	@ViewInject(R.id.lv_tenArea)
	private ListView lv_tenarea;
	@ViewInject(R.id.rl_tenArea_no)
	private RelativeLayout rl_tenArea_no;
	@ViewInject(R.id.tv_tenArea_tips)
	private TextView tv_tenArea_tips;
	@ViewInject(R.id.iv_tenArea_tips1)
	private ImageView iv_tenArea_tips1;
	/**
	 * intent is the launching Intent, read again on each load; intent2 is reused for every tap.
	 */
	private Intent intent, intent2;
	private int pageNo = 1;
	private ProgressDialog mDialog;

	private final int getList = 1;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_tenarea);
		CacheUtils.CommonInit(this);
		intent = getIntent();
		intent2 = new Intent(this, GoodsOfCommonActivity.class);
		if (intent.getStringExtra("title") != null) {
			tv_tenArea_title.setText(intent.getStringExtra("title"));
		}
		// One dialog is passed to every getGoodsList call.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("请稍候");
		// Both reset at start: the static ListFresh may still carry a value left by an earlier
		// instance.
		pageNo = 1;
		TenAreaActivity.ListFresh = true;
		// 设置颜色
		srl_tenarea.setColorSchemeColors(Color.parseColor("#e4404b"));
		// 获取事件集合
		if (intent.getStringExtra("type") == null) {
			// Without a type extra the fixed type "10" is requested; the handler repeats this same
			// choice.
			NetUtils.getGoodsList(mDialog, "10", lv_tenarea, this, pageNo,
					rl_tenArea_no, tv_tenArea_tips, iv_tenArea_tips1,
					srl_tenarea);
		} else {
			NetUtils.getGoodsList(mDialog, intent.getStringExtra("type"),
					lv_tenarea, this, pageNo, rl_tenArea_no, tv_tenArea_tips,
					iv_tenArea_tips1, srl_tenarea);
		}

		lv_tenarea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Extras for the detail screen, read from this list's adapter at the tapped position.
				GoodsListAdapter adapter = (GoodsListAdapter) arg0.getAdapter();
				// The cast requires that getGoodsList put a GoodsListAdapter on this list.
				intent2.putExtra("img",
						adapter.mList.get(arg2).goodsImg);
				intent2.putExtra("name",
						adapter.mList.get(arg2).goodsName);
				intent2.putExtra("type",
						String.valueOf(adapter.mList.get(arg2)
								.type));
				intent2.putExtra("id",
						String.valueOf(adapter.mList.get(arg2).id));
				intent2.putExtra("goodsId",
						String.valueOf(adapter.mList.get(arg2)
								.goodsId));
				intent2.putExtra("indianaId",
						String.valueOf(adapter.mList.get(arg2)
								.indianaId));
				intent2.putExtra("need",
						String.valueOf(adapter.mList.get(arg2)
								.totalNeedTime));
				// Remaining = totalNeedTime - partTime, sent as a string; 120 needed with 37 taken
				// gives "83".
				intent2.putExtra(
						"surplus",
						String.valueOf(adapter.mList.get(arg2)
								.totalNeedTime
								- adapter.mList.get(arg2).partTime));
				// Progress percent sent as an int, truncated: 37 / 120 * 100 = 30.83 gives 30.
				// With totalNeedTime 0 the double division yields NaN or Infinity, which the cast
				// turns into 0 or Integer.MAX_VALUE.
				intent2.putExtra(
						"plan",
						(int) ((double) adapter.mList.get(arg2)
								.partTime
								/ adapter.mList.get(arg2)
										.totalNeedTime * 100));
				startActivity(intent2);
			}
		});

		lv_tenarea.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// With 12 rows and the last one visible when scrolling stops, page 2 is
					// requested. Here pageNo is a field of this instance, not shared state.
					if (view.getCount() % 12 == 0
							&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
						pageNo++;
						handler.sendEmptyMessage(getList);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		srl_tenarea.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarts at page 1 with ListFresh true; the spinner is stopped right away,
				// before the handler has even run the request.
				pageNo = 1;
				ListFresh = true;
				handler.sendEmptyMessage(getList);
				srl_tenarea.setRefreshing(false);
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case getList:
				// The type extra is read again each time, so later pages use the same type as the
				// first.
				if (intent.getStringExtra("type") == null) {
					NetUtils.getGoodsList(mDialog, "10", lv_tenarea,
							TenAreaActivity.this, pageNo, rl_tenArea_no,
							tv_tenArea_tips, iv_tenArea_tips1, srl_tenarea);
				} else {
					NetUtils.getGoodsList(mDialog, intent.getStringExtra("type"),
							lv_tenarea, TenAreaActivity.this, pageNo, rl_tenArea_no,
							tv_tenArea_tips, iv_tenArea_tips1, srl_tenarea);
				}
				break;
			default:
				break;
			}
			// Returning false also runs Handler's own handleMessage, empty for this plain Handler.
			return false;
		}
	});

	// 返回按钮
	public void Back(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics resume and pause calls for this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
