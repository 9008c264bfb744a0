/*
 * Binds goods entries to rows that show an image, name, total needed, remaining count and
 * progress. Each row's join button gets a click handler that adds that entry to the cart. The
 * handler first checks that slots remain, then reads the cached login state. A logged-in user goes
 * through a network cart call. Otherwise the entry is appended to a shared in-memory cart list,
 * and the main screen's cart badge shows that list's size. mInfo is overwritten on every getView
 * call, so the handler reads mList by the captured position instead.
 */
package com.cybeno.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * @desc 商品列表的适配器
 */
public class GoodsListAdapter extends BaseAdapter {
	/**
	 * Holds the entry bound by the most recent getView call only; it is not tied to any particular
	 * row.
	 */
	private GoodsList.GoodsListInfo mInfo;
	private Activity context;
	/**
	 * This list's own goods, so each list on a screen keeps them. Both getView and the click
	 * handler read it, and the list's item click handler reads it through its adapter.
	 */
	public List<GoodsList.GoodsListInfo> mList;

	public GoodsListAdapter(Activity context, List<GoodsList.GoodsListInfo> list2) {
		this.context = context;
		mList = list2;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mInfo = mList.get(position);
		ViewHolder holder;
		View view;
		// A recycled row keeps the holder set as its tag, so only the binding below is redone for
		// the new position.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.list_item_goods_list, null);
			holder = new ViewHolder();
			holder.img = (SimpleDraweeView) view.findViewById(R.id.iv_ten_img);
			holder.name = (TextView) view.findViewById(R.id.tv_ten_name);
			holder.need = (TextView) view.findViewById(R.id.tv_ten_need);
			holder.surplus = (TextView) view.findViewById(R.id.tv_ten_surplus);
			holder.bar = (ProgressBar) view.findViewById(R.id.pb_ten_plan);
			holder.join = (TextView) view.findViewById(R.id.tv_ten_join);
			holder.iv_ten_ten = (ImageView) view.findViewById(R.id.iv_ten_ten);
			view.setTag(holder);
		}
		// Both branches load the same image from a fixed base address plus goodsImg. Only the
		// type-10 marker differs, and it is set both ways because a recycled row may still show it
		// from an earlier entry.
		if (mInfo.type == 10) {
			Uri uri = Uri.parse("http://shop.example/" + mInfo.goodsImg);
			holder.img.setImageURI(uri);
			holder.iv_ten_ten.setVisibility(View.VISIBLE);
		} else {
			Uri uri = Uri.parse("http://shop.example/" + mInfo.goodsImg);
			holder.img.setImageURI(uri);
			holder.iv_ten_ten.setVisibility(View.GONE);
		}
		holder.name.setText(mInfo.goodsName);
		holder.need.setText("总需 " + String.valueOf(mInfo.totalNeedTime));
		// The remaining count is total minus joined; for example, 100 needed and 37 joined shows "
		// 63".
		holder.surplus.setText(" " + String.valueOf(mInfo.totalNeedTime - mInfo.partTime));
		// partTime is cast to double so the division is not truncated to zero; 37 of 100 gives
		// 0.37 * 100, so the bar is set to 37.
		holder.bar.setProgress((int) ((double) mInfo.partTime
				/ mInfo.totalNeedTime * 100));
		// 参与按钮
		holder.join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Adding to the cart is allowed only while total minus joined is above zero;
					// otherwise the else branch shows the full toast.
					if (mList.get(position).totalNeedTime
							- mList.get(position).partTime > 0) { // 判断参与人次是否已满
						if (mList.get(position).type == 10) { // 十元专区商品
							if (CacheUtils.getLoginState(context, "LOGIN_STATE",
									false)) { // 已经登陆 直接请求加入购物车
								NetUtils.JoinToCart(
										mList.get(position).goodsId,
										mList.get(position).id, 1, context);
							} else { // 本地缓存购物车数据
								GoodsList.GoodsListInfo mGoodsListInfo = mList
										.get(position);
								// The cart entry records one participation when cached locally;
								// the logged-in path passes the same 1 to JoinToCart.
								mGoodsListInfo.joinTime = 1;
								CacheUtils.mGoodsListInfos.add(mGoodsListInfo);
								// The badge is made visible and set to the cache list size after
								// each local add, so it counts local cart entries.
								MainActivity.tv_main_cartNum
										.setVisibility(View.VISIBLE);
								MainActivity.tv_main_cartNum
										.setText(String
												.valueOf(CacheUtils.mGoodsListInfos
														.size()));
							}
						} else if (CacheUtils.getLoginState(context,
								"LOGIN_STATE", false)) { // 已经登陆 直接请求加入购物车
							NetUtils.JoinToCart(mList.get(position).goodsId,
									mList.get(position).id, 1, context);
						} else { // 本地缓存购物车数据
							GoodsList.GoodsListInfo mGoodsListInfo = mList.get(position);
							mGoodsListInfo.joinTime = 1;
							CacheUtils.mGoodsListInfos.add(mGoodsListInfo);
							MainActivity.tv_main_cartNum
									.setVisibility(View.VISIBLE);
							MainActivity.tv_main_cartNum.setText(String
									.valueOf(CacheUtils.mGoodsListInfos.size()));
						}
					} else {
						// Reached when total minus joined is zero or less.
						MyTools.showTextToast(context, "参与人次已满！");
					}

				} catch (UnsupportedEncodingException e) {
					// The catch is required because a call inside the try declares
					// UnsupportedEncodingException; the failure is only printed.
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	private class ViewHolder {
		SimpleDraweeView img;
		TextView name, need, surplus, join;
		ImageView iv_ten_ten;
		ProgressBar bar;
	}

}
