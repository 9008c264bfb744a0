/*
 * Shows a paged list of shared posts. Loading is delegated to NetUtils.getShareList, which is
 * called from a Handler message and given the page number, the list, a progress dialog and the
 * empty-state views. Pages hold 12 rows. Scrolling to the bottom asks for the next page only while
 * every loaded page is full. Pull-to-refresh starts again at page 1. Item clicks read
 * ShareListAdapter's static list to build the detail screen's extras.
 */
package com.cybeno.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.ShareListAdapter;
import com.cybeno.fragment.BaseFragment;
import com.cybeno.home.ShareDetailsActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.NetUtils;

/**
 * 晒单分享列表的Fragment
 *
 */
public class ShareListFragment extends BaseFragment {

	private ListView lv_share;
	private Intent mIntent;
	
	private SwipeRefreshLayout srl_shareList;
	
	private ProgressDialog mDialog;
	
	/**
	 * The only message kind the handler acts on.
	 */
	private final int getList = 1;
	
	/**
	 * The 1-based page sent to NetUtils. initView and refresh reset it to 1, and the scroll
	 * listener increments it.
	 */
	private int pageNo = 1;
	
	/**
	 * These empty-state views are rebound on every initView call and passed to NetUtils
	 * with each request.
	 */
	private RelativeLayout rl_shareList_no;
	private TextView tv_shareList_join;
	private ImageView iv_shareList_tips;
	private TextView tv_shareList_tips;
	
	/**
	 * Set true whenever loading restarts at page 1; this class never sets it back to false.
	 */
	public static boolean ShareFresh = true;
	
	@SuppressLint("InlinedApi")
	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_share_list, null);
		
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		lv_share = (ListView) view.findViewById(R.id.lv_share);
		srl_shareList = (SwipeRefreshLayout) view.findViewById(R.id.srl_shareList);
		rl_shareList_no = (RelativeLayout) view.findViewById(R.id.rl_shareList_no);
		tv_shareList_join = (TextView) view.findViewById(R.id.tv_shareList_join);
		tv_shareList_tips = (TextView) view.findViewById(R.id.tv_shareList_tips);
		iv_shareList_tips = (ImageView) view.findViewById(R.id.iv_shareList_tips);
		
		// Created once per initView and handed to NetUtils with every request.
		mDialog = new ProgressDialog(mActivity);
		mDialog.setMessage("请稍候");
		
		ShareFresh = true;
		
		// Reset before the first request so a recreated view starts at page 1.
		pageNo = 1;
		handler.sendEmptyMessage(getList);
		// The request queued above has not run yet, so this reads the code NetUtils stored from an
		// earlier response. Code 1 shows the empty state; a null or any other code shows the list.
		if (NetUtils.mCommon != null && NetUtils.mCommon.code == 1) {
		rl_shareList_no.setVisibility(View.VISIBLE);
		tv_shareList_join.setVisibility(View.VISIBLE);
		tv_shareList_tips.setVisibility(View.VISIBLE);
		iv_shareList_tips.setVisibility(View.VISIBLE);
		tv_shareList_join.setEnabled(true);
		tv_shareList_join.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches MainActivity's pager to its first page.
				MainActivity.vp_home.setCurrentItem(0);
			}
		});
		srl_shareList.setVisibility(View.GONE);
		lv_share.setVisibility(View.GONE);
		}else{
		rl_shareList_no.setVisibility(View.GONE);
		tv_shareList_join.setVisibility(View.GONE);
		tv_shareList_tips.setVisibility(View.GONE);
		iv_shareList_tips.setVisibility(View.GONE);
		tv_shareList_join.setEnabled(false);
		srl_shareList.setVisibility(View.VISIBLE);
		lv_share.setVisibility(View.VISIBLE);
		}
		
		srl_shareList.setColorSchemeColors(Color.parseColor("#e4404b"));
		
		lv_share.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				mIntent = new Intent(mActivity, ShareDetailsActivity.class);
				// Position indexes ShareListAdapter's static list, which is expected to match the
				// rows shown.
				mIntent.putExtra("user", ShareListAdapter.mInfos.get(position).userName);
				mIntent.putExtra("goodsName", ShareListAdapter.mInfos.get(position).goodsName);
				// Labels are prefixed here, so the detail screen can show these strings as they
				// are.
				mIntent.putExtra("indianaId", "商品期号："+String.valueOf(ShareListAdapter.mInfos.get(position).indianaId));
				mIntent.putExtra("totalNeedTime", "参与人次："+String.valueOf(ShareListAdapter.mInfos.get(position).totalNeedTime));
				mIntent.putExtra("createTime", ShareListAdapter.mInfos.get(position).createTime);
				mIntent.putExtra("publishTime", "揭晓时间："+ShareListAdapter.mInfos.get(position).publishTime);
				mIntent.putExtra("luckyNumber", "幸运号码："+String.valueOf(ShareListAdapter.mInfos.get(position).luckyNumber));
				mIntent.putExtra("content", ShareListAdapter.mInfos.get(position).content);
				mIntent.putExtra("title", ShareListAdapter.mInfos.get(position).title);
				// Each non-null image is stored as "img" plus its index, and nulls are skipped.
				// Example: [a, null, c] gives img0 and img2.
				for(int i=0;i<ShareListAdapter.mInfos.get(position).list.size();i++)
				if(ShareListAdapter.mInfos.get(position).list.get(i)!=null){	
				mIntent.putExtra("img"+String.valueOf(i), ShareListAdapter.mInfos.get(position).list.get(i).imgUrl);
				}
				System.out.println(mIntent.toString());
				startActivity(mIntent);
			}
		});
		
		lv_share.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 滑到底部且已加载的每一页都满时加载下一页
					if (lv_share.getCount() == pageNo * 12) {
						if(view.getLastVisiblePosition() == view.getCount()-1){
							// Incremented before sending, because the handler reads pageNo when
							// the message is handled.
							pageNo++;
							handler.sendEmptyMessage(getList);
						}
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
		
		
		srl_shareList.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageNo = 1;
				ShareFresh = true;
				handler.sendEmptyMessage(getList);
				// The spinner is cleared immediately and does not wait for the request.
				srl_shareList.setRefreshing(false);
			}
		});
		return view;
	}

	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case getList:
				// Fields are read when the message is handled, so the current pageNo and the
				// latest bound views are passed.
				NetUtils.getShareList(mDialog,1,lv_share,mActivity.getApplicationContext(),null,pageNo,rl_shareList_no,tv_shareList_tips,tv_shareList_join,iv_shareList_tips,srl_shareList);
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	public void onResume() {
		super.onResume();
		// This pair only reports the page to analytics and starts no loading.
		MobclickAgent.onResume(mActivity);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
	
}
