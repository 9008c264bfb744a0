/*
 * Shows Gold.GoldInfo records as rows of a funds-detail list, one row per entry. getView reuses a
 * recycled row through its ViewHolder tag or inflates a new one. It then sets the formatted trade
 * date, the trade detail, the gold amount with the 金币 suffix, and a label mapped from the numeric
 * tradeType.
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
 *     资金明细的Adapter
 * 
 */
public class RewardRecordListAdapter extends BaseAdapter {
	
	/**
	 * Holds only the entry of the current getView call and is replaced on each call.
	 */
	private Gold.GoldInfo mGoldInfo;
	private Context mContext;
	private List<Gold.GoldInfo> mGoldInfos;
	
	
	public RewardRecordListAdapter(Context mContext, List<Gold.GoldInfo> mGoldInfos) {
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
		// Must come before any binding. A position past the list end throws
		// IndexOutOfBoundsException.
		mGoldInfo = mGoldInfos.get(position);
		
		if(convertView != null){
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.person_reward_record_list, null);
			holder = new ViewHolder();
			
			holder.name = (TextView) view.findViewById(R.id.tv_rewardRecord_name);
			holder.number = (TextView) view.findViewById(R.id.tv_rewardRecord_number);
			holder.time = (TextView) view.findViewById(R.id.tv_rewardRecord_time);
			holder.status = (TextView) view.findViewById(R.id.tv_rewardRecord_status);
			
			view.setTag(holder);
		}
		
		holder.time.setText(MyTools.longToString(mGoldInfo.tradeDate));
		// The detail text goes into the view held as number, and the amount into the one held as
		// status. This follows this layout's ids, not the holder's field names.
		holder.number.setText(mGoldInfo.tradeDetail);
		// For example, a tradeGold of 20 shows as "20金币".
		holder.status.setText(String.valueOf(mGoldInfo.tradeGold)+"金币");
		
		//1.夺宝。2.充值。3.退款, 4.一代充值奖励， 5.二代充值奖励, 6.晒单奖励	
		switch (Integer.parseInt(mGoldInfo.tradeType)) {
		case 1:
			holder.name.setText("夺宝");
			break;
			
		case 2:
			holder.name.setText("充值");
			break;
			
		case 3:
			holder.name.setText("退款");
			break;
			
		case 4:
			holder.name.setText("一代充值奖励");
			break;
			
		case 5:
			holder.name.setText("二代充值奖励");
			break;
			
		case 6:
			holder.name.setText("晒单奖励");
			break;
		
			
		default:
			break;
		}
		
		
		
		return view;
	}
	
	class ViewHolder{
		TextView name;
		TextView number;
		TextView time;
		TextView status;
	}
}
