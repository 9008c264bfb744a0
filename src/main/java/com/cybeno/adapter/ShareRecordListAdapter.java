/*
 * Lists rows inflated from the sharerecord_list layout, with getCount fixed at two. getView
 * inflates a row or reuses a recycled one, caching its three text views and three image views in a
 * ViewHolder tag. It sets no content on them, so each row shows what the layout itself defines.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeno.micangduobao.R;

public class ShareRecordListAdapter extends BaseAdapter {

	private Context context;
	
	public ShareRecordListAdapter(Context context) {
		this.context = context;
	}


	@Override
	public int getCount() {
		// Constant, so the list always has exactly two rows.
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
			
			
			// The tag lets a recycled row reuse the cached view references without further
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
