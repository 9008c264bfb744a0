/*
 * Lists the lines of an order being confirmed from four static lists on CartFragment: names,
 * parts, join counts and image paths, all read at the same position. The row count comes from
 * mGoodsNames alone, so the other three lists must hold at least as many entries, in the same
 * order. Rows reuse a holder kept in the view tag.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cybeno.cart.CartFragment;
import com.cybeno.micangduobao.R;

public class ConfirmListAdapter extends BaseAdapter {

	private Context mContext;

	public ConfirmListAdapter(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return CartFragment.mGoodsNames.size();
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
		ViewHolder viewHolder; 

		if (convertView != null) { 
			view = convertView; 
			viewHolder = (ViewHolder) view.getTag(); 
		} else { 
			view = View.inflate(mContext, R.layout.list_item_confirm, null); 
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.tv_confirm_name);
			viewHolder.number = (TextView) view.findViewById(R.id.tv_confirm_number);
			viewHolder.id = (TextView) view.findViewById(R.id.tv_confirm_id);
			viewHolder.img = (ImageView) view.findViewById(R.id.iv_confirm_img);
			view.setTag(viewHolder); 
		} 
		viewHolder.name.setText(CartFragment.mGoodsNames.get(position));
		viewHolder.id.setText(CartFragment.mGoodsParts.get(position));
		// The join count gets an x prefix, so 3 is shown as "x3".
		viewHolder.number.setText("x" + CartFragment.mGoodsJoins.get(position));
		// A new BitmapUtils is made for every bound row, and the stored image path is appended to
		// the fixed base URL.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(viewHolder.img, "http://shop.example/" + CartFragment.mGoodsImgs.get(position));
		return view;
	}
	
	class ViewHolder { 
		TextView name;
		ImageView img;
		TextView number;
		TextView id;
	}	
}
