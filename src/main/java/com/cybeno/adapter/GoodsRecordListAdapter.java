/*
 * Lists participation records from four static lists on GoodsOfRecordActivity, read by row
 * position: avatar paths, names, times and join counts. The row count comes from the avatar list,
 * so the other three must hold at least as many entries for every row to bind.
 */
package com.cybeno.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybeno.goods.GoodsOfRecordActivity;
import com.cybeno.micangduobao.R;

/**
 * @desc 夺宝记录列表适配器
 */

public class GoodsRecordListAdapter extends BaseAdapter{
	private Activity context;

	public GoodsRecordListAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count follows mUserImgs only; the other lists are read at the same positions without
		// a size check.
		return GoodsOfRecordActivity.mUserImgs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.list_item_goods_record_list, null);
			holder = new ViewHolder();
			holder.img = (SimpleDraweeView) view.findViewById(R.id.iv_ten_userImg);
			holder.name = (TextView) view.findViewById(R.id.tv_ten_userName);
			holder.time = (TextView) view.findViewById(R.id.tv_ten_userTime);
			holder.join = (TextView) view.findViewById(R.id.tv_ten_userJoin);
			view.setTag(holder);
		}
		// The avatar path is appended to a fixed base address and loaded by the drawee view.
		Uri uri = Uri.parse("http://shop.example/" + GoodsOfRecordActivity.mUserImgs.get(position));
		holder.img.setImageURI(uri);
		holder.name.setText("参与用户 " + GoodsOfRecordActivity.mUserNames.get(position));
		holder.time.setText("参与时间 " + GoodsOfRecordActivity.mUserTimes.get(position));
		holder.join.setText("参与人次 " + GoodsOfRecordActivity.mUserJoins.get(position));
		return view;
	}
	
	private class ViewHolder {
		SimpleDraweeView img;
		TextView name, time, join;
	}
	
}
