/*
 * Shows the goods of a finished payment as ListView rows, one per GoodsList.GoodsListInfo entry,
 * with the goods name, join count and issue id. Tapping a row's number view opens LuckyActivity
 * for that row's entry. The join count, order id and goods id go with it as string extras. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybeno.bean.GoodsList;
import com.cybeno.micangduobao.LuckyActivity;
import com.cybeno.micangduobao.R;

import java.util.List;

/**
 * 支付完成界面的动态ListView
 * 
 */
public class PayCompleteListAdapter extends BaseAdapter {

	private List<GoodsList.GoodsListInfo> mList;
	private GoodsList.GoodsListInfo mInfo;
	private Context mContext;
	
	public PayCompleteListAdapter(Context context, List<GoodsList.GoodsListInfo> list) {
		this.mContext = context;
		this.mList = list;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Overwritten on every call. The click listener below does not use it; it reads mList at
		// the clicked position instead.
		mInfo = mList.get(position);
		if(convertView != null){
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.item_pay_complete, null);
			holder = new ViewHolder();
			
			holder.name = (TextView) view.findViewById(R.id.tv_payCom_name);
			holder.join = (TextView) view.findViewById(R.id.tv_payCom_join);
			holder.id = (TextView) view.findViewById(R.id.tv_comPay_id);
			holder.number = (TextView) view.findViewById(R.id.tv_comPay_number);
			
			view.setTag(holder);
		}
		
		holder.name.setText(mInfo.goodsName);
		holder.join.setText("参与人次："+ String.valueOf(mInfo.joinTime));
		holder.id.setText("期号："+String.valueOf(mInfo.indianaId));
		
		
		//夺宝牌
		holder.number.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is set again on every bind, replacing the one left from the row's
				// previous position. It looks the entry up in mList when clicked, so it uses the
				// list's contents at click time.
				Intent intent = new Intent(mContext, LuckyActivity.class);
				// All three extras are sent as strings; a joinTime of 5, for example, becomes "5".
				intent.putExtra("number", String.valueOf(mList.get(position).joinTime));
				intent.putExtra("oid", String.valueOf(mList.get(position).orderId));
				intent.putExtra("gid", String.valueOf(mList.get(position).goodsId));
				
				mContext.startActivity(intent);
			}
		});
		return view;
	}
	class ViewHolder{
		TextView name;
		TextView join;
		TextView id;
		TextView number;
	}

}
