/*
 * Builds share rows from static lists on GoodsOfRecordActivity: names, goods titles, contents,
 * times and avatar paths. It adds one goods label, GoodsOfOldActivity.SHAREGOODS, that is the same
 * for every row. The avatar loads into a circular view through xUtils BitmapUtils. Up to three
 * photo slots are filled from mUserJoins. The row count follows mUserImgs.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;
import com.cybeno.goods.GoodsOfOldActivity;
import com.cybeno.goods.GoodsOfRecordActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 分享记录列表数据适配器
 */

public class GoodsShareRecordListAdapter extends BaseAdapter{
	private Context context;
	
	public GoodsShareRecordListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Other lists read in getView must hold at least this many entries.
		return GoodsOfRecordActivity.mUserImgs.size();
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
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.goods_share_list_item, null);
			holder = new ViewHolder();
			holder.img = (CircularImage) view.findViewById(R.id.iv_shareList1_img);
			holder.user = (TextView) view.findViewById(R.id.tv_shareList1_user);
			holder.title = (TextView) view.findViewById(R.id.tv_shareList1_titles);
			holder.goods = (TextView) view.findViewById(R.id.tv_shareList1_goods);
			holder.content = (TextView) view.findViewById(R.id.tv_shareList1_content);
			holder.time = (TextView) view.findViewById(R.id.tv_shareList1_time);
			holder.photo1 = (SimpleDraweeView) view.findViewById(R.id.iv_shareList1_photo1);
			holder.photo2 = (SimpleDraweeView) view.findViewById(R.id.iv_shareList1_photo2);
			holder.photo3 = (SimpleDraweeView) view.findViewById(R.id.iv_shareList1_photo3);
			view.setTag(holder);
		}
		holder.user.setText(GoodsOfRecordActivity.mUserNames.get(position));
		holder.title.setText(GoodsOfRecordActivity.mUserGoods.get(position));
		holder.content.setText(GoodsOfRecordActivity.mUserContents.get(position));
		holder.time.setText(GoodsOfRecordActivity.mUserTimes.get(position));
		// The goods label is one static value, so every row shows the same text.
		holder.goods.setText(GoodsOfOldActivity.SHAREGOODS);
		// A new BitmapUtils is created on each bind and loads the avatar from a fixed base address
		// plus the row's path.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.img, "http://shop.example/"+GoodsOfRecordActivity.mUserImgs.get(position));
		// The slots are gathered into a list so the loop below can address them by index.
		List<SimpleDraweeView> list = new ArrayList<SimpleDraweeView>();
		list.add(holder.photo1);
		list.add(holder.photo2);
		list.add(holder.photo3);
		// 最多显示三张图片
		for (int i = 0; i < GoodsOfRecordActivity.mUserJoins.size() && i < list.size(); i++) {
			// A null entry leaves its slot untouched, including any visibility or image from a
			// recycled row.
			if (GoodsOfRecordActivity.mUserJoins.get(i) != null) {
				list.get(i).setVisibility(View.VISIBLE);
				Uri uri = Uri.parse("http://shop.example/"
						+ GoodsOfRecordActivity.mUserJoins.get(i));
				list.get(i).setImageURI(uri);
			}
		}
		return view;
	}
	
	class ViewHolder {
		SimpleDraweeView photo1, photo2, photo3;
		CircularImage img;
		TextView user, title, goods, content, time;
	}

}
