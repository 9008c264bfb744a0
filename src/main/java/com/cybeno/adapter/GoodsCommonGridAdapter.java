/*
 * Fills a goods grid where each cell shows an image, name, total need, remaining count and
 * progress bar, plus an add button. The add handler first checks that some count remains. A
 * logged-in user's item then goes to NetUtils.JoinToCart; a guest's item is appended to the shared
 * CacheUtils.mGoodsListInfos and MainActivity's cart badge shows that list's size. Cells are
 * reused through a ViewHolder1 stored in the view tag, and images load through SimpleDraweeView.
 */
package com.cybeno.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybeno.bean.GoodsList;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GoodsCommonGridAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * This grid's own goods, so each grid on a screen keeps its list. The grid's item click
	 * handlers read it through their adapter.
	 */
	public List<GoodsList.GoodsListInfo> mList;
	/**
	 * Item being bound, replaced on each getView call; the add listener reads mList by the
	 * captured final position instead.
	 */
	private GoodsList.GoodsListInfo mInfo;
	private LayoutInflater inflater;
	/**
	 * Holder for the cell being bound, shared across getView calls.
	 */
	ViewHolder1 holder1 = null;

	public GoodsCommonGridAdapter(Activity context, List<GoodsList.GoodsListInfo> list) {

		mContext = context;
		mList = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		mInfo = mList.get(position);

		if (convertView == null) {
			// Inflating with the parent and false applies the grid's layout params without
			// attaching the cell to the grid.
			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.list_item_goods_grid1,
					parent, false);
			holder1 = new ViewHolder1();
			holder1.img = (SimpleDraweeView) convertView.findViewById(R.id.iv_new_img);
			holder1.name = (TextView) convertView
					.findViewById(R.id.tv_new_name);
			holder1.issue = (TextView) convertView
					.findViewById(R.id.tv_new_issue);
			holder1.need = (TextView) convertView.findViewById(R.id.tv_new_need);
			holder1.plan = (ProgressBar) convertView
					.findViewById(R.id.pb_new_plan);
			holder1.surplus = (TextView) convertView
					.findViewById(R.id.tv_new_surplus);
			holder1.add = (Button) convertView.findViewById(R.id.btn_new_add);
			holder1.iv_goodsGrid_ten = (ImageView)convertView.findViewById(R.id.iv_goodsGrid_ten);
			convertView.setTag(holder1);
		} else {
			holder1 = (ViewHolder1) convertView.getTag();
		}

		// Both branches load the same image; type 10 differs only in showing the ten badge.
		if (mInfo.type == 10) {
			Uri uri = Uri.parse("http://shop.example/" + mInfo.goodsImg);
			holder1.img.setImageURI(uri);
			holder1.iv_goodsGrid_ten.setVisibility(View.VISIBLE);
		} else {
			Uri uri = Uri.parse("http://shop.example/" + mInfo.goodsImg);
			holder1.img.setImageURI(uri);
			holder1.iv_goodsGrid_ten.setVisibility(View.GONE);
		}

		holder1.name.setText(mInfo.goodsName);
		holder1.need.setText(String.valueOf(mInfo.totalNeedTime));
		holder1.surplus.setText(String.valueOf(mInfo.totalNeedTime - mInfo.partTime));
		// The percentage is worked out in doubles, so partTime 30 of totalNeedTime 120 gives 25. A
		// totalNeedTime of 0 gives NaN or infinity, which the int cast turns into 0 or
		// Integer.MAX_VALUE.
		holder1.plan.setProgress((int) ((double)mInfo.partTime / (double)mInfo.totalNeedTime * 100));
		holder1.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Adding is allowed only while the remaining count is above zero; with 120 of
					// 120 taken, the "full" toast is shown instead.
					if (mList.get(position).totalNeedTime - mList.get(position).partTime > 0) {
						if (mList.get(position).type == 10) {
							// The login flag is read from CacheUtils under "LOGIN_STATE" and
							// defaults to false; when it is set, the item goes to the server cart
							// with a count of 1.
							if (CacheUtils.getLoginState(mContext, "LOGIN_STATE", false)) {
								NetUtils.JoinToCart(mList.get(position).goodsId, mList.get(position).id, 1, mContext);
							} else {
								// The guest cart holds the same object as mList, with joinTime set
								// to 1. Tapping again adds a second entry, and the badge counts
								// that too.
								GoodsList.GoodsListInfo item = mList.get(position);
								item.joinTime = 1;
								CacheUtils.mGoodsListInfos.add(item);
								MainActivity.tv_main_cartNum.setVisibility(View.VISIBLE);
								MainActivity.tv_main_cartNum.setText(String.valueOf(CacheUtils.mGoodsListInfos.size()));
							}
						} else {
							if (CacheUtils.getLoginState(mContext, "LOGIN_STATE", false)) {
								NetUtils.JoinToCart(mList.get(position).goodsId, mList.get(position).id, 1, mContext);
							} else {
								GoodsList.GoodsListInfo item = mList.get(position);
								item.joinTime = 1;
								CacheUtils.mGoodsListInfos.add(item);
								MainActivity.tv_main_cartNum.setVisibility(View.VISIBLE);
								MainActivity.tv_main_cartNum.setText(String.valueOf(CacheUtils.mGoodsListInfos.size()));
							}
						}
					} else {
						MyTools.showTextToast(mContext, "参与人次已满！");
					}
				} catch (UnsupportedEncodingException e) {
					// JoinToCart declares this checked exception, and here it is only printed as a
					// stack trace with nothing shown to the user.
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	class ViewHolder1 {
		SimpleDraweeView img;
		TextView name;
		TextView issue;
		TextView need;
		ProgressBar plan;
		TextView surplus;
		Button add;
		ImageView iv_goodsGrid_ten;

	}

}
