/*
 * Renders unfinished participation records in a reduced row: goods image, name, period id, join
 * count, reveal time and a single Pay button. Rows are recycled through a ViewHolder kept in the
 * view tag. Pay opens PayActivity with the order id and a price derived from the join count and
 * the period's type. The list is held in a static field that each constructor call replaces for
 * all instances.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybeno.bean.IndianaRecord;
import com.cybeno.cart.PayActivity;
import com.cybeno.micangduobao.R;

import java.util.List;

public class IndianaRecordUndoneListAdapter extends BaseAdapter {

	/**
	 * Shared by all instances and read again by the pay handler at click time, not at bind time.
	 */
	public static List<IndianaRecord.IndianaRecordInfo> mGoodsListInfos;
	private IndianaRecord.IndianaRecordInfo mGoodsListInfo;
	private Context mContext;

	public IndianaRecordUndoneListAdapter(Context context,
			List<IndianaRecord.IndianaRecordInfo> mGoodsListInfos) {
		mContext = context;
		IndianaRecordUndoneListAdapter.mGoodsListInfos = mGoodsListInfos;
	}

	@Override
	public int getCount() {
		return mGoodsListInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every displayed field is written on each call, with empty or default text when the period is
	 * missing, so a recycled row never keeps the previous record's content.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mGoodsListInfo = mGoodsListInfos.get(position);
		View view = null;
		ViewHolder holder = null;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.list_item_indiana_record2,
					null);
			holder = new ViewHolder();
			holder.image = (SimpleDraweeView) view
					.findViewById(R.id.iv_indiana2_image);
			holder.name = (TextView) view.findViewById(R.id.iv_indiana2_name);
			holder.time = (TextView) view.findViewById(R.id.iv_indiana2_time);
			holder.join = (TextView) view.findViewById(R.id.iv_indiana2_join);
			holder.number = (TextView) view
					.findViewById(R.id.iv_indiana2_number);
			holder.pay = (Button) view.findViewById(R.id.btn_indiana2_pay);
			view.setTag(holder);
		}

		// Builds the image URL from the fixed host plus the goods image path, and clears image,
		// name and number when there is no period.
		if (mGoodsListInfo.indiana != null) {
			Uri uri = Uri.parse("http://img.example/"
					+ mGoodsListInfo.indiana.goodsImg);
			holder.image.setImageURI(uri);
			holder.name.setText(mGoodsListInfo.indiana.goodsName);
			holder.number.setText("期号：" + mGoodsListInfo.indiana.id);
		} else {
			holder.image.setImageURI((Uri) null);
			holder.name.setText("");
			holder.number.setText("");
		}
		holder.join.setText("参与人次 " + mGoodsListInfo.joinTime);

		// When the period or its publish time is absent, the row shows the waiting-for-draw text
		// instead.
		if (mGoodsListInfo.indiana != null
				&& mGoodsListInfo.indiana.publishTime != null) {
			holder.time.setText("揭晓时间：" + mGoodsListInfo.indiana.publishTime);
		} else {
			holder.time.setText("揭晓时间：等待开奖");
		}

		// without the period its price is unknown, so there is nothing to pay
		if (mGoodsListInfo.indiana == null
				|| mGoodsListInfo.indiana.status == 3) {
			holder.pay.setVisibility(View.GONE);
			holder.pay.setEnabled(false);
		} else {
			holder.pay.setVisibility(View.VISIBLE);
			holder.pay.setEnabled(true);
		}

		// The price string is joinTime × type × 10 as a long; for example, joinTime 3 and type 1
		// give "30". The order id is sent as transId.
		holder.pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, PayActivity.class);
				mIntent.putExtra("transId", String.valueOf(mGoodsListInfos.get(
						position).orderId));
				mIntent.putExtra(
						"price",
						String.valueOf(mGoodsListInfos.get(position).joinTime
								* mGoodsListInfos.get(position).indiana.type
								* 10L));
				mContext.startActivity(mIntent);
			}
		});
		return view;
	}

	/**
	 * Holds the inflated row's views and is attached as the view tag.
	 */
	class ViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView time;
		TextView join;
		TextView number;
		Button pay;
	}
}
