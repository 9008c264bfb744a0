/*
 * Shows a fixed list of seven categories, pairing each name in the static names array with the
 * drawable at the same index in imgs. Rows reuse a holder kept in the view tag, and getItem and
 * getItemId return null and 0.
 */
package com.cybeno.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeno.micangduobao.R;

public class ClazzListAdapter extends BaseAdapter {

	/**
	 * The length of names sets getCount, so imgs must have the same length and order; otherwise
	 * getView indexes past imgs or pairs a name with the wrong icon.
	 */
	public static String[] names = { "手机平板", "电脑办公", "数码影音", "女性时尚",
			"美食天地", "潮流新品", "其他商品" };
	private Context context;

	public ClazzListAdapter(Context context) {
		super();
		this.context = context;
	}

	private int[] imgs = { R.drawable.class_phone, R.drawable.class_computer,
			R.drawable.class_digital, R.drawable.class_woman,
			R.drawable.class_food, R.drawable.class_new, R.drawable.class_other };

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_clazz, null);
			holderView.img = (ImageView) convertView
					.findViewById(R.id.iv_clazz_img);
			holderView.name = (TextView) convertView
					.findViewById(R.id.tv_clazz_name);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The icon is set as the view's background rather than its image source.
		holderView.img.setBackgroundResource(imgs[position]);
		holderView.name.setText(names[position]);

		return convertView;
	}

	private class HolderView {
		public ImageView img;
		public TextView name;
	}
}
