/*
 * Supplies a list with rows inflated from a join-record layout. It reports a fixed ten rows and
 * reuses recycled rows through a holder stored as the view tag. It sets no text or image on the
 * held views, so each row shows the layout's own content.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeno.micangduobao.R;

/**
 * @desc 本期商品的参与记录的适配器
 */
public class GoodsJoinListAdapter extends BaseAdapter{

	private Context context;

	public GoodsJoinListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count is constant. It does not depend on any data, so the list always asks for
		// ten rows.
		return 10;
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
		// A recycled row already carries the holder attached by setTag below, so the view lookups
		// are skipped.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			// Inflating with a null parent means the list supplies the row's layout params when it
			// adds the row.
			view = View.inflate(context, R.layout.goods_join_list, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.iv_goodsJoin_image);
			holder.user = (TextView) view.findViewById(R.id.iv_goodsJoin_user);
			holder.ip = (TextView) view.findViewById(R.id.iv_goodsJoin_ip);
			holder.number = (TextView) view.findViewById(R.id.iv_goodsJoin_number);
			holder.time = (TextView) view.findViewById(R.id.iv_goodsJoin_time);
			view.setTag(holder);
		}
		return view;
	}
	
	class ViewHolder {
		ImageView img;
		TextView user, ip, number, time;
	}

}
