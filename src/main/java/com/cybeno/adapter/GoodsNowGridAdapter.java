/*
 * Shows in-progress goods with an image, name, issue id and one countdown text shared by every
 * cell. start() posts a message to a Handler. While isPlay is true, the message re-posts itself
 * every 10 ms, subtracts 17 from NowFragment.between, formats it into sDateTime and redraws all
 * cells. When between reaches zero or below, the text becomes the waiting label, the loop stops
 * and NewestActivity opens. stop() only clears the flag, and the loop ends at the next tick.
 */
package com.cybeno.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybeno.bean.GoodsList;
import com.cybeno.home.NewestActivity;
import com.cybeno.main.NowFragment;
import com.cybeno.micangduobao.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @desc 进行中的商品列表的适配器
 */
@SuppressLint("SimpleDateFormat")
public class GoodsNowGridAdapter extends BaseAdapter {
	private Activity mActivity;
	private Context mContext;
	private List<GoodsList.GoodsListInfo> mList;
	private GoodsList.GoodsListInfo mInfo;
	private String sDateTime;
	private ViewHolder2 holder2;
	private LayoutInflater inflater;
	/**
	 * The pattern keeps minutes, seconds and milliseconds and drops hours; for example, 83456 ms
	 * formats as "01:23:456".
	 */
	private SimpleDateFormat dfs2 = new SimpleDateFormat("mm:ss:SS");
	/**
	 * Static, so stop() on any instance, or the zero check in any handler, clears the flag every
	 * running loop checks.
	 */
	public static boolean isPlay;

	public GoodsNowGridAdapter(Context mContext, Activity mActivity,
			List<GoodsList.GoodsListInfo> list3) {
		this.mContext = mContext;
		this.mActivity = mActivity;
		this.mList = list3;
	}

	/**
	 * The context is cast to Activity, so it must be one, or construction throws
	 * ClassCastException; the Activity is later used to start NewestActivity.
	 */
	public GoodsNowGridAdapter(Context mContext, List<GoodsList.GoodsListInfo> list3) {
		this.mContext = mContext;
		this.mActivity = (Activity) mContext;
		this.mList = list3;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInfo = mList.get(position);
		if (convertView == null) {
			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.list_item_goods_grid2,
					parent, false);
			holder2 = new ViewHolder2();
			holder2.img = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_new_img);
			holder2.name = (TextView) convertView.findViewById(R.id.tv_new_name);
			holder2.issue = (TextView) convertView
					.findViewById(R.id.tv_new_issue);
			holder2.name = (TextView) convertView.findViewById(R.id.tv_new_name);
			holder2.issue = (TextView) convertView
					.findViewById(R.id.tv_new_issue);
			holder2.count = (TextView) convertView
					.findViewById(R.id.tv_new_count);
			holder2.iv_goodsGrid2_ten = (ImageView) convertView
					.findViewById(R.id.iv_goodsGrid2_ten);
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		if (mInfo.type == 10) {
			Uri uri = Uri.parse("http://shop.example/" + mInfo.goodsImg);
			holder2.img.setImageURI(uri);
			holder2.iv_goodsGrid2_ten.setVisibility(View.VISIBLE);
		} else {
			Uri uri = Uri.parse("http://shop.example/" + mInfo.goodsImg);
			holder2.img.setImageURI(uri);
			holder2.iv_goodsGrid2_ten.setVisibility(View.GONE);
		}
		holder2.name.setText(mInfo.goodsName);
		holder2.issue.setText("期号：" + String.valueOf(mInfo.id));
		// Every cell shows the same sDateTime, which stays null until the first tick has run.
		holder2.count.setText(sDateTime);
		return convertView;
	}

	class ViewHolder2 {
		SimpleDraweeView img;
		TextView name, issue, count;
		ImageView iv_goodsGrid2_ten;
	}

	/**
	 * 开启倒计时
	 */
	public void start() {
		isPlay = true;
		// A zero delay queues the first tick at once; later ticks schedule themselves.
		handler.sendEmptyMessageDelayed(getTime, 0);
	}

	/**
	 * 关闭倒计时
	 */
	public void stop() {
		isPlay = false;
	}

	private final int getTime = 1;
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case getTime:
				// After stop(), the next tick clears any queued ticks and does not re-post, which
				// ends the loop.
				if (!isPlay) {
					handler.removeMessages(getTime);
				} else {
					// The next tick is queued before this one's work, so the removeMessages call
					// below is what cancels it once the countdown ends.
					handler.sendEmptyMessageDelayed(getTime, 10);
					// between is a static field on NowFragment, so the countdown is shared with
					// that fragment rather than kept per cell.
					NowFragment.between -= 17;
					sDateTime = dfs2.format(NowFragment.between);
					// A full data-set change redraws every visible cell so each picks up the new
					// sDateTime.
					GoodsNowGridAdapter.this.notifyDataSetChanged();
					if (NowFragment.between <= 0) {
						// This replaces the text just formatted, so once between is zero or below
						// the cells show the waiting label instead of a time.
						sDateTime = "等待揭晓";
						handler.removeMessages(getTime);
						isPlay = false;
						mActivity.startActivity(new Intent(mActivity.getApplicationContext(), NewestActivity.class));
					}
				}
				break;

			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});
}
