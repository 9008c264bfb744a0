/*
 * Shows a list of Gold.GoldInfo trade records as ListView rows, one row per list entry. getView
 * reuses a recycled row through the ViewHolder kept in its tag, or inflates a new one. It then
 * fills in the trade detail, the formatted trade date, a label picked from the numeric tradeType
 * and the gold amount.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybeno.bean.Gold;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.MyTools;

import java.util.List;

/**
 * 我的金币界面的动态适配器
 * 
 */
public class MyGoldListAdapter extends BaseAdapter {

	
	
	private Context mContext;
	private List<Gold.GoldInfo> mGoldInfos;
	/**
	 * Set to the entry being bound at the start of each getView call, and read only within that
	 * same call.
	 */
	private Gold.GoldInfo mGoldInfo;
	
	public MyGoldListAdapter(Context mContext, List<Gold.GoldInfo> mGoldInfos) {
		this.mContext = mContext;
		this.mGoldInfos = mGoldInfos;
	}

	@Override
	public int getCount() {
		return mGoldInfos.size();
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
		View view;
		ViewHolder holder;
		
		// Read before the recycle check so both branches bind the same entry. A position past the
		// list end throws IndexOutOfBoundsException.
		mGoldInfo = mGoldInfos.get(position);
		
		if(convertView != null){
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.list_item_record_gold, null);
			holder = new ViewHolder();
			holder.tip = (TextView) view.findViewById(R.id.tv_myGold_tip);
			holder.time = (TextView) view.findViewById(R.id.tv_myGold_time);
			holder.status = (TextView) view.findViewById(R.id.tv_myGold_status);
			holder.number = (TextView) view.findViewById(R.id.tv_myGold_number);
			// Storing the holder as the tag lets the convertView branch skip the findViewById
			// lookups on later calls.
			view.setTag(holder);
		}
		
		holder.tip.setText(mGoldInfo.tradeDetail);
		holder.time.setText(MyTools.longToString(mGoldInfo.tradeDate));
		//1.夺宝。2.充值。3.退款, 4.一代充值奖励， 5.二代充值奖励, 6.晒单奖励
		switch (Integer.parseInt(mGoldInfo.tradeType)) {
		case 1:
			holder.status.setText("夺宝");
			break;
			
		case 2:
			holder.status.setText("充值");
			break;
			
		case 3:
			holder.status.setText("退款");
			break;
			
		case 4:
			holder.status.setText("一代充值奖励");
			break;
		
		case 5:
			holder.status.setText("二代充值奖励");
			break;
					
		case 6:
			holder.status.setText("晒单奖励");
			break;	
		default:
			break;
		}
		// For example, a tradeGold of 50 shows as "50金币".
		holder.number.setText(String.valueOf(mGoldInfo.tradeGold) + "金币");
		
		return view;
	}

	
	class ViewHolder{
		TextView tip;
		TextView time;
		TextView status;
		TextView number;
	}
}
