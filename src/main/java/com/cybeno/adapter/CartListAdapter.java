/*
 * Renders cart items in list_item_cart rows and lets the user change each row's count with minus,
 * plus, or a typed value in a dialog. Binding reads static flags on CartFragment for checkbox
 * visibility and checked state, and a checkbox tap calls CartFragment.cartNumber(). A TextClick
 * handler parses the row's number view and checks the new count against the remaining count
 * (totalNeedTime minus partTime). It then updates the number view and the gold total and stores
 * the count in joinTime. Type 1 items cost 10 gold per unit and all other types cost 100.
 */
package com.cybeno.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.cybeno.bean.GoodsList;
import com.cybeno.cart.CartFragment;
import com.cybeno.micangduobao.R;

import java.util.List;

/**
 * Cart rows. A row's count lives in its number view and its item's joinTime. Each change also
 * adjusts the gold total in CartFragment.tv_cart_gold.
 */
public class CartListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodsList.GoodsListInfo> mGoodsListInfos;
	/**
	 * Entry for the row being bound, reassigned on each getView call; the listeners look items up
	 * by their own pos instead of reading this field.
	 */
	private GoodsList.GoodsListInfo mInfo;
	public CartListAdapter(Context context,
			List<GoodsList.GoodsListInfo> mGoodsListInfos) {
		super();
		this.mContext = context;
		this.mGoodsListInfos = mGoodsListInfos;
	}

	@Override
	public int getCount() {
		return mGoodsListInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInfo = mGoodsListInfos.get(position);
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_cart, null);
			holderView.img = (ImageView) convertView.findViewById(R.id.iv_shopList_img);
			holderView.name = (TextView) convertView.findViewById(R.id.tv_shopList_name);
			holderView.need = (TextView) convertView.findViewById(R.id.tv_shopList_need);
			holderView.residue = (TextView) convertView.findViewById(R.id.tv_shopList_residue);
			holderView.reduce = (TextView) convertView.findViewById(R.id.tv_shopList_reduce);
			holderView.number = (TextView) convertView.findViewById(R.id.tv_shopList_number);
			holderView.plus = (TextView) convertView.findViewById(R.id.tv_shopList_plus);
			holderView.water = (ImageView) convertView.findViewById(R.id.iv_cart_water);
			holderView.check = (CheckBox) convertView.findViewById(R.id.cb_cartList_check);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// isShow and isCheck are static on CartFragment, so every row gets the same checkbox
		// visibility and checked state, and a change reaches a row only when that row is bound
		// again.
		if (CartFragment.isShow) {
			holderView.check.setVisibility(View.VISIBLE);
		} else {
			holderView.check.setVisibility(View.GONE);
		}
		if (CartFragment.isCheck) {
			holderView.check.setChecked(true);
		} else {
			holderView.check.setChecked(false);
		}
		// Both branches load the same image from the fixed base URL; type 10 differs only in
		// showing the water overlay.
		if (mInfo.type == 10) {
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holderView.img, "http://shop.example/" + mInfo.goodsImg);
			holderView.water.setVisibility(View.VISIBLE);
		} else {
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holderView.img, "http://shop.example/" + mInfo.goodsImg);
			holderView.water.setVisibility(View.GONE);
		}

		holderView.number.setText(String.valueOf(mInfo.joinTime));
		holderView.name.setText(mInfo.goodsName);
		holderView.need.setText("总需 " + String.valueOf(mInfo.totalNeedTime) + " 人次");
		// Remaining count, for example totalNeedTime 100 and partTime 40 shows 60; the plus check
		// and the dialog checks use this same difference as their upper bound.
		holderView.residue.setText(String.valueOf(mInfo.totalNeedTime - mInfo.partTime));

		// Each bind creates new listeners that capture this row's number view and position, so a
		// recycled row acts on the item it now shows; all three views share TextClick, which
		// branches on the clicked view's id.
		holderView.plus.setOnClickListener(new TextClick(holderView.number, position));
		holderView.reduce.setOnClickListener(new TextClick(holderView.number, position));
		holderView.number.setOnClickListener(new TextClick(holderView.number, position));
		holderView.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartFragment.cartNumber();
			}
		});
		return convertView;
	}

	/**
	 * Shared holder reassigned on every getView call, valid only while that call runs.
	 */
	public HolderView holderView;
	public static int pos;
	public class HolderView {
		public ImageView img;
		public TextView name;
		public TextView need;
		public TextView residue;
		public TextView reduce;
		public TextView number;
		public TextView plus;
		public ImageView water;
		public CheckBox check;
	}

	/**
	 * Click handler for one row: view is the row's number TextView and pos is the row's index in
	 * mGoodsListInfos.
	 */
	private class TextClick implements View.OnClickListener {
		TextView view;
		int pos;
		public TextClick(TextView view , int pos){
			this.view = view;
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// 获取当前TextView的数值
			int i = Integer.parseInt(view.getText().toString());
			switch (v.getId()) {
			case R.id.tv_shopList_reduce:
				// type 为 1 时每份增减 10，否则每份增减 100
				if (mGoodsListInfos.get(pos).type == 1) {
					// The count stops at 1: at 1 a toast is shown, while 3 becomes 2 and gold
					// drops by 10 for type 1 or by 100 for other types.
					if (Integer.parseInt(view.getText().toString()) <= 1) {
						Toast.makeText(mContext, "无效!", Toast.LENGTH_SHORT).show();	
					} else {
						view.setText(String.valueOf(--i));
						// The gold total is parsed back from CartFragment's text view, so that
						// view must always hold a plain integer.
						int num = Integer.parseInt(CartFragment.tv_cart_gold.getText().toString()) - 10;
						CartFragment.tv_cart_gold.setText(String.valueOf(num));
					}
				} else {
					if (Integer.parseInt(view.getText().toString()) <= 1) {
						Toast.makeText(mContext, "无效!", Toast.LENGTH_SHORT).show();
					} else {
						view.setText(String.valueOf(--i));
						int num = Integer.parseInt(CartFragment.tv_cart_gold.getText().toString()) - 100;
						CartFragment.tv_cart_gold.setText(String.valueOf(num));
					}
				}
				break;
			case R.id.tv_shopList_number:
				if (mGoodsListInfos.get(pos).type == 1) {
					// For type 1 the change only happens when the positive button is pressed,
					// which is after this onClick has already returned.
					final EditText inputServer = new EditText(mContext);
					AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
					builder.setTitle("请输入您想参与的人次")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer)
					.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Blank input is rejected before any parsing, and so is any text that is not a
							// whole number of at most nine digits.
							if (inputServer.getText().toString().trim().length() <= 0) {
								Toast.makeText(mContext, "无效!", Toast.LENGTH_SHORT).show();
							} else if (!inputServer.getText().toString().matches("\\d{1,9}") || Integer.parseInt(inputServer.getText().toString()) < 1 ||
									Integer.parseInt(inputServer.getText().toString()) > mGoodsListInfos.get(pos).totalNeedTime - mGoodsListInfos.get(pos).partTime) {
								Toast.makeText(mContext, "无效!", Toast.LENGTH_SHORT).show();
							} else {
								// The old cost is read before the view is overwritten, so going
								// from 3 to 5 takes 30 away and adds 50, a net rise of 20 gold.
								int oldNum = Integer.parseInt(view.getText().toString()) * 10;
								view.setText(inputServer.getText().toString());
								mGoodsListInfos.get(pos).joinTime = Integer.parseInt(inputServer.getText().toString());
								int num = Integer.parseInt(CartFragment.tv_cart_gold.getText().toString()) + Integer.parseInt(inputServer.getText().toString()) * 10 - oldNum;
								CartFragment.tv_cart_gold.setText(String.valueOf(num));
							}
						}
					});
					builder.show();
				} else {
					// Other types accept any multiple of ten up to the remaining count, including
					// 0. The gold difference uses 100 per unit.
					final EditText inputServer = new EditText(mContext);
					AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
					builder.setTitle("请输入您想参与的人次")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer)
					.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (inputServer.getText().toString().trim().length() <= 0) {
								Toast.makeText(mContext, "无效!", Toast.LENGTH_SHORT).show();
							} else if (!inputServer.getText().toString().matches("\\d{1,9}") || Integer.parseInt(inputServer.getText().toString()) % 10 != 0 ||
									Integer.parseInt(inputServer.getText().toString()) > mGoodsListInfos.get(pos).totalNeedTime - mGoodsListInfos.get(pos).partTime) {
								Toast.makeText(mContext, "无效!", Toast.LENGTH_SHORT).show();
							} else {
								// The same delta at 100 per unit: going from 20 to 30 adds 1000
								// gold.
								int oldNum = Integer.parseInt(view.getText().toString()) * 100;
								view.setText(inputServer.getText().toString());
								mGoodsListInfos.get(pos).joinTime = Integer.parseInt(inputServer.getText().toString());
								int num = Integer.parseInt(CartFragment.tv_cart_gold.getText().toString()) + Integer.parseInt(inputServer.getText().toString()) * 100 - oldNum;
								CartFragment.tv_cart_gold.setText(String.valueOf(num));
							}
						}
					});
					builder.show();
				}
				break;
			case R.id.tv_shopList_plus:
				// type 为 1 时每份增减 10，否则每份增减 100
				if (mGoodsListInfos.get(pos).type == 1) {
					// Plus stops once the count reaches the remaining count, so with 5 remaining
					// and a count of 5 the toast is shown.
					if (Integer.parseInt(view.getText().toString()) >= (mGoodsListInfos.get(pos).totalNeedTime - mGoodsListInfos.get(pos).partTime)) {
						Toast.makeText(mContext, "无效!", Toast.LENGTH_SHORT).show();
					} else {
						view.setText(String.valueOf(++i));
						int num = Integer.parseInt(CartFragment.tv_cart_gold.getText().toString()) + 10;
						CartFragment.tv_cart_gold.setText(String.valueOf(num));
					}
				} else {
					if (Integer.parseInt(view.getText().toString()) >= ( mGoodsListInfos.get(pos).totalNeedTime - mGoodsListInfos.get(pos).partTime)) {
						Toast.makeText(mContext, "无效!", Toast.LENGTH_SHORT).show();
					} else {
						view.setText(String.valueOf(++i));
						int num = Integer.parseInt(CartFragment.tv_cart_gold.getText().toString()) + 100;
						CartFragment.tv_cart_gold.setText(String.valueOf(num));
					}
				}
				break;
			default:
				break;
			}
			// Runs after every branch, including the number case where the dialog is still
			// unanswered, so there it stores the unchanged count; the dialog's positive button
			// writes joinTime itself.
			mGoodsListInfos.get(pos).joinTime = Integer.parseInt(view.getText().toString());
		}
	}
}
