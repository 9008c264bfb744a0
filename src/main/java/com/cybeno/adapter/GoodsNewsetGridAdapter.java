/*
 * Fills grid cells for announced goods with an image, name, issue id, lucky number, winner name,
 * join count and publish time. Cells are recycled through a holder saved as the view tag. mList is
 * static, so building another instance replaces the list that every instance reads. Other code can
 * also read it without an instance.
 */
package com.cybeno.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybeno.bean.GoodsList;
import com.cybeno.micangduobao.R;

import java.util.List;

/**
 * 最新揭晓的商品适配
 */
public class GoodsNewsetGridAdapter extends BaseAdapter {
	private Activity mContext;
	private GoodsList.GoodsListInfo mInfo;
	private LayoutInflater inflater;
	public static List<GoodsList.GoodsListInfo> mList;
	/**
	 * Holds the holder of the cell bound last; getView reassigns it before each use.
	 */
	ViewHolder3 holder3 = null;

	public GoodsNewsetGridAdapter(Activity context, List<GoodsList.GoodsListInfo> list4) {
		this.mContext = context;
		mList = list4;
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInfo = mList.get(position);
		if (convertView == null) {
			inflater = LayoutInflater.from(mContext);
			// Inflating with the parent but without attaching lets the grid's layout params apply
			// while the grid adds the cell itself.
			convertView = inflater.inflate(R.layout.list_item_goods_grid3, parent, false);
			holder3 = new ViewHolder3();
			holder3.img = (SimpleDraweeView) convertView.findViewById(R.id.iv_new_img);
			holder3.name = (TextView) convertView.findViewById(R.id.tv_new_name);
			holder3.issue = (TextView) convertView.findViewById(R.id.tv_new_issue);
			holder3.number = (TextView) convertView.findViewById(R.id.tv_new_number);
			holder3.user = (TextView) convertView.findViewById(R.id.tv_new_user);
			holder3.part = (TextView) convertView.findViewById(R.id.tv_new_part);
			holder3.endTime = (TextView) convertView.findViewById(R.id.tv_new_endTime);
			holder3.iv_goodsGrid3_ten = (ImageView) convertView.findViewById(R.id.iv_goodsGrid3_ten);
			convertView.setTag(holder3);
		} else {
			holder3 = (ViewHolder3) convertView.getTag();
		}
		// The image comes from a fixed base address plus goodsImg in both branches. The type-10
		// marker is shown or hidden each time because cells are reused.
		if (mInfo.type == 10) {
			Uri uri = Uri.parse("http://shop.example/" + mInfo.goodsImg);
			holder3.img.setImageURI(uri);
			holder3.iv_goodsGrid3_ten.setVisibility(View.VISIBLE);
		} else {
			Uri uri = Uri.parse("http://shop.example/" + mInfo.goodsImg);
			holder3.img.setImageURI(uri);
			holder3.iv_goodsGrid3_ten.setVisibility(View.GONE);
		}
		
		holder3.name.setText(mInfo.goodsName);
		// The issue label shows the entry's id field.
		holder3.issue.setText("期号：" + String.valueOf(mInfo.id));
		holder3.number.setText(String.valueOf(mInfo.luckyNumber));
		holder3.user.setText(mInfo.winUserName);
		// joinTime is shown here as the winner's participation count.
		holder3.part.setText(String.valueOf(mInfo.joinTime));
		holder3.endTime.setText("揭晓时间：" + mInfo.publishTime);
		return convertView;
	}

	class ViewHolder3 {
		SimpleDraweeView img;
		TextView name, number, user, part, issue, endTime;
		ImageView iv_goodsGrid3_ten;
	}

}
