/*
 * Binds each participation record to a list_item_compute row showing its creation time, time value
 * and user name, taken straight from the fields with no formatting. Positions double as item ids.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybeno.bean.GoodsList;
import com.cybeno.micangduobao.R;

import java.util.List;

/**
 * 计算用的最后50条参与记录：参与时间、时间换算值(HHmmssSSS)、用户
 */
public class GoodsOfComputeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodsList.GoodsListInfo> mInfos;

	public GoodsOfComputeListAdapter(Context context, List<GoodsList.GoodsListInfo> infos) {
		mContext = context;
		mInfos = infos;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is handed in for reuse; a reused row still holds
		// another record's texts, so all three fields are set on every call.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_compute, null);
		}
		GoodsList.GoodsListInfo info = mInfos.get(position);
		((TextView) convertView.findViewById(R.id.tv_computeList_time)).setText(info.createTime);
		((TextView) convertView.findViewById(R.id.tv_computeList_value)).setText(info.timeMsec);
		((TextView) convertView.findViewById(R.id.tv_computeList_name)).setText(info.userName);
		return convertView;
	}
}
