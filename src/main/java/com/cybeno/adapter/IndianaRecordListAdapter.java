/*
 * Renders participation records as list rows, one row per entry of the list given to the
 * constructor. Each row shows the goods image, name, period id, join count, reveal time and order
 * status. getView recycles rows through a ViewHolder kept in the view tag. It hides both action
 * buttons, then shows one of them depending on the order status. The Lucky button opens
 * LuckyActivity with the join count, order id and goods id. The Pay button opens PayActivity with
 * the order id and a computed price. The list is held in a static field, so the most recently
 * constructed adapter sets the list that every instance reads.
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
import com.cybeno.micangduobao.LuckyActivity;
import com.cybeno.micangduobao.R;

import java.util.List;

public class IndianaRecordListAdapter extends BaseAdapter {

	/**
	 * Static, and replaced by each constructor call. getCount and getView read it while binding,
	 * and the click handlers read it only when a button is clicked, so they see whatever list is
	 * current at that moment.
	 */
	public static List<IndianaRecord.IndianaRecordInfo> mGoodsListInfos;
	/**
	 * Holds the record for the row that getView is filling; it is overwritten on every call.
	 */
	private IndianaRecord.IndianaRecordInfo mGoodsListInfo;
	private Context mContext;

	public IndianaRecordListAdapter(Context context,
			List<IndianaRecord.IndianaRecordInfo> mGoodsListInfos) {
		mContext = context;
		IndianaRecordListAdapter.mGoodsListInfos = mGoodsListInfos;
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
	 * Fills one row. A null convertView means a fresh inflate plus view lookups; otherwise the
	 * holder tagged on the recycled view is reused. Because of this reuse, every field below must
	 * be set on each call, or the row would show values from the previous record.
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
			view = View.inflate(mContext, R.layout.list_item_indiana_record,
					null);
			holder = new ViewHolder();
			holder.image = (SimpleDraweeView) view
					.findViewById(R.id.iv_indiana_image);
			holder.name = (TextView) view.findViewById(R.id.iv_indiana_name);
			holder.time = (TextView) view.findViewById(R.id.iv_indiana_time);
			holder.join = (TextView) view.findViewById(R.id.iv_indiana_join);
			holder.joinState = (TextView) view
					.findViewById(R.id.tv_indiana_joinState);
			holder.lucky = (Button) view.findViewById(R.id.btn_indiana_lucky);
			holder.number = (TextView) view
					.findViewById(R.id.iv_indiana_number);
			holder.pay = (Button) view.findViewById(R.id.btn_indiana_pay);
			view.setTag(holder);
		}

		// The image URL is the goods image path appended to a fixed host. When there is no period,
		// the image, name and period number are cleared rather than left over from a recycled row.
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
		// only an unpaid or a paid order shows a button; a recycled row may have shown one
		holder.lucky.setVisibility(View.GONE);
		holder.lucky.setEnabled(false);
		holder.pay.setVisibility(View.GONE);
		holder.pay.setEnabled(false);

		if (mGoodsListInfo.order != null) {
			// a recycled row may have had the state hidden
			holder.joinState.setVisibility(View.VISIBLE);
			// Shows the period's publish time, or the waiting-for-draw text when the period or its
			// time is missing.
			if (mGoodsListInfo.indiana != null
					&& mGoodsListInfo.indiana.publishTime != null) {
				holder.time.setText("揭晓时间："
						+ mGoodsListInfo.indiana.publishTime);
			} else {
				holder.time.setText("揭晓时间：等待开奖");
			}
			// Statuses 0 and 3 to 5 only set the label, so both buttons stay hidden from the reset
			// above. Status 1 may show Pay and status 2 shows Lucky.
			switch (mGoodsListInfo.order.status) {
			case 0:
				holder.joinState.setText("订单状态：订单作废");
				break;
			case 1:
				holder.joinState.setText("订单状态：未支付");
				// without the period its price is unknown, so there is nothing to pay
				if (mGoodsListInfo.indiana == null
						|| mGoodsListInfo.indiana.status == 3) {
					holder.lucky.setVisibility(View.GONE);
					holder.lucky.setEnabled(false);
					holder.pay.setVisibility(View.GONE);
					holder.pay.setEnabled(false);
				} else {
					holder.lucky.setVisibility(View.GONE);
					holder.lucky.setEnabled(false);
					holder.pay.setVisibility(View.VISIBLE);
					holder.pay.setEnabled(true);
				}
				break;
			case 2:
				holder.joinState.setText("订单状态：已支付");
				holder.lucky.setVisibility(View.VISIBLE);
				holder.lucky.setEnabled(true);
				holder.pay.setVisibility(View.GONE);
				holder.pay.setEnabled(false);
				break;
			case 3:
				holder.joinState.setText("订单状态：待发货");
				break;
			case 4:
				holder.joinState.setText("订单状态：已发货");
				break;
			case 5:
				holder.joinState.setText("订单状态：已签收");
				break;
			}
		} else {
			holder.joinState.setVisibility(View.GONE);
		}

		// Listeners are attached again on every bind so that a recycled button acts on the current
		// position. The values are read from the static list at click time and passed as strings.
		holder.lucky.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LuckyActivity.class);
				intent.putExtra("number",
						String.valueOf(mGoodsListInfos.get(position).joinTime));
				intent.putExtra("oid",
						String.valueOf(mGoodsListInfos.get(position).orderId));
				intent.putExtra("gid",
						String.valueOf(mGoodsListInfos.get(position).goodsId));
				mContext.startActivity(intent);
			}
		});

		// The price is joinTime × indiana.type × 10, computed as a long because of the 10L factor.
		// For example, joinTime 5 and type 2 give "100". Pay is only shown for a bound record that
		// has a period, so there is a type to read.
		holder.pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, PayActivity.class);
				mIntent.putExtra("transId", String
						.valueOf(mGoodsListInfos.get(position).orderId));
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
	 * Caches the row's child views so that recycled rows skip findViewById. It is created once per
	 * inflated view and stored as that view's tag.
	 */
	class ViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView time;
		TextView join;
		TextView number;
		TextView joinState;
		Button lucky;
		Button pay;
	}
}
