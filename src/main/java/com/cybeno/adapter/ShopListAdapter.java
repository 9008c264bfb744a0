/*
 * Backs a cart list whose rows use the sharerecord_list layout, with two rows in all because
 * getCount is fixed. getView inflates a row or takes a recycled one and caches its three text
 * views and three image views in a ViewHolder tag. It binds no data, so each row shows the
 * layout's own content.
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
 * 购物车列表界面的动态Adapter
 * 
 */
public class ShopListAdapter extends BaseAdapter {

	private Context context;
	
	public ShopListAdapter(Context context) {
		this.context = context;
	}


	@Override
	public int getCount() {
		// Constant, so there are exactly two rows whatever else happens.
		return 2;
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
		
		if(convertView !=null){
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}else {
			view = View.inflate(context, R.layout.sharerecord_list, null);
			holder = new ViewHolder();
			
			holder.name = (TextView) view.findViewById(R.id.tv_shareRecord_periods);
			holder.need = (TextView) view.findViewById(R.id.tv_shareRecord_time);
			holder.surplus = (TextView) view.findViewById(R.id.tv_shareRecord_content);
			
			holder.bar1 = (ImageView) view.findViewById(R.id.tv_shareRecord_img1);
			holder.bar2 = (ImageView) view.findViewById(R.id.tv_shareRecord_img2);
			holder.bar3 = (ImageView) view.findViewById(R.id.tv_shareRecord_img3);
			
			// Stored so the convertView branch can reuse the cached views without findViewById
			// lookups.
			view.setTag(holder);
		}
		
		return view;
	}
	
	
	class ViewHolder{
		TextView name;
		TextView need;
		TextView surplus;
		
		ImageView bar1;
		ImageView bar2;
		ImageView bar3;
		
	}

}
