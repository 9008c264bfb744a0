/*
 * Shows won-prize records with alternating row backgrounds, goods image and name, a delivery
 * status, courier details once shipped, and Sign or Share actions depending on status. Sign asks
 * for confirmation, then posts a sign request. On success it resets the shared paging state in
 * CacheUtils, reloads the list through LotteryRecordActivity and refreshes this adapter. Share
 * first asks the server about the record and opens ShareActivity only when the reply code is 0.
 * Both requests show the shared CacheUtils dialog and dismiss it when the request ends, and each
 * parses the reply into mCommon.
 */
package com.cybeno.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cybeno.bean.Common;
import com.cybeno.bean.IndianaRecord;
import com.cybeno.micangduobao.R;
import com.cybeno.person.LotteryRecordActivity;
import com.cybeno.person.ShareActivity;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;

import java.util.List;

public class LotteryRecordListAdapter extends BaseAdapter {

	private Context mContext;
	private IndianaRecord.IndianaRecordInfo mLotteryInfo;
	private List<IndianaRecord.IndianaRecordInfo> mLotteryInfos;
	/**
	 * Holds the last parsed server reply. Both request callbacks write it and read it right after.
	 */
	private Common mCommon;

	public LotteryRecordListAdapter(Context context,
			List<IndianaRecord.IndianaRecordInfo> mLotteryInfos) {
		mContext = context;
		this.mLotteryInfos = mLotteryInfos;
	}

	@Override
	public int getCount() {
		return mLotteryInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row, reusing the tagged ViewHolder when convertView is given; otherwise it
	 * inflates the layout and looks up the views.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mLotteryInfo = mLotteryInfos.get(position);
		View view = null;
		ViewHolder holder = null;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.list_item_record_lottery,
					null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) view
					.findViewById(R.id.rl_lotteryRecord);
			holder.image = (SimpleDraweeView) view
					.findViewById(R.id.iv_lotteryRecord_image);
			holder.name = (TextView) view
					.findViewById(R.id.tv_lotteryRecord_name);
			holder.status = (TextView) view
					.findViewById(R.id.tv_lotteryRecord_status);
			holder.company = (TextView) view
					.findViewById(R.id.tv_lotteryRecord_company);
			holder.number = (TextView) view
					.findViewById(R.id.tv_lotteryRecord_number);
			holder.share = (TextView) view
					.findViewById(R.id.tv_lotteryRecord_share);
			holder.sign = (TextView) view
					.findViewById(R.id.tv_lotteryRecord_sign);
			view.setTag(holder);
		}

		// Even positions get the tinted background and odd ones get white, so rows 0, 2 and 4 are
		// tinted. The colour is set on every call because a recycled row can change position.
		if (position % 2 == 0) {
			holder.layout.setBackgroundColor(Color.parseColor("#fff9f2"));
		} else {
			holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		// The image path is appended to the fixed image host and cleared when there is no period.
		// The name comes from the record itself, not from the period.
		if (mLotteryInfo.indiana != null) {
			Uri uri = Uri.parse("http://img.example/"
					+ mLotteryInfo.indiana.goodsImg);
			holder.image.setImageURI(uri);
		} else {
			holder.image.setImageURI((Uri) null);
		}
		holder.name.setText(mLotteryInfo.goodsName);

		// Statuses 0 to 2 hide both actions and the courier lines. Status 3 shows Sign with the
		// courier name and number, and status 4 shows Share and keeps the courier lines. Each
		// branch sets the visibility of both actions so a recycled row does not keep another
		// status's buttons.
		switch (mLotteryInfo.status) {
		case 0:
			holder.status.setText("商品状态：作废");
			holder.share.setVisibility(View.GONE);
			holder.share.setEnabled(false);
			holder.sign.setVisibility(View.GONE);
			holder.sign.setEnabled(false);
			holder.share.setVisibility(View.GONE);
			holder.company.setVisibility(View.GONE);
			holder.number.setVisibility(View.GONE);
			break;
		case 1:
			holder.status.setText("商品状态：待揭晓");
			holder.share.setVisibility(View.GONE);
			holder.share.setEnabled(false);
			holder.sign.setVisibility(View.GONE);
			holder.sign.setEnabled(false);
			holder.share.setVisibility(View.GONE);
			holder.company.setVisibility(View.GONE);
			holder.number.setVisibility(View.GONE);
			break;
		case 2:
			holder.status.setText("商品状态：待发货");
			holder.share.setVisibility(View.GONE);
			holder.share.setEnabled(false);
			holder.sign.setVisibility(View.GONE);
			holder.sign.setEnabled(false);
			holder.share.setVisibility(View.GONE);
			holder.company.setVisibility(View.GONE);
			holder.number.setVisibility(View.GONE);
			break;
		case 3:
			holder.status.setText("商品状态：已发货");
			holder.share.setVisibility(View.GONE);
			holder.share.setEnabled(false);
			holder.sign.setVisibility(View.VISIBLE);
			holder.sign.setEnabled(true);
			holder.company.setVisibility(View.VISIBLE);
			holder.number.setVisibility(View.VISIBLE);
			holder.company.setText("物流公司：" + mLotteryInfo.expressName);
			holder.number.setText("物流单号：" + mLotteryInfo.expressNumber);
			break;
		case 4:
			holder.status.setText("商品状态：已签收");
			holder.share.setVisibility(View.VISIBLE);
			holder.share.setEnabled(true);
			holder.sign.setVisibility(View.GONE);
			holder.sign.setEnabled(false);
			holder.company.setVisibility(View.VISIBLE);
			holder.number.setVisibility(View.VISIBLE);
			holder.company.setText("物流公司：" + mLotteryInfo.expressName);
			holder.number.setText("物流单号：" + mLotteryInfo.expressNumber);
			break;
		}
		
		// Only the dialog's positive button calls Sign with the record id; cancel just closes the
		// dialog.
		holder.sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("确定要签收吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Sign(String.valueOf(mLotteryInfos.get(
												position).id));
									}
								}).setNegativeButton("取消", null).create()
						.show();
			}
		});

		// Passes the record's indiana id and the position to Check, so the share intent can be
		// built from the same record.
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Check(String.valueOf(mLotteryInfos.get(position).indianaId),
						position);
			}
		});

		return view;
	}

	// 发送签收请求
	private void Sign(String id) {
		// Posts userId and login from CacheUtils plus the record id. The dialog is dismissed on
		// both failure and success, and a failure shows nothing further.
		CacheUtils.mDialog.show();
		String url = "https://api.example/order/user/sign";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("login", CacheUtils.login);
		params.addBodyParameter("id", id);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				CacheUtils.mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				CacheUtils.mDialog.dismiss();
				mCommon = JSON.parseObject(info.result, Common.class);
				// On code 0, FreshState is set and PageNo is reset to 1 before getLotteryList
				// reloads, then the adapter redraws. Code 1 shows the server's errorDescription as
				// a toast, and any other code does nothing.
				switch (mCommon.code) {
				case 0:
					CacheUtils.FreshState = true;
					CacheUtils.PageNo = 1;
					LotteryRecordActivity.getLotteryList();
					notifyDataSetChanged();
					break;
				case 1:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					break;
				}
			}
		});
	}

	// 验证晒单状态
	private void Check(String id, final int position) {
		// Posts userId and the indiana id. The dialog is dismissed in both callbacks.
		CacheUtils.mDialog.show();
		String url = "http://api.example/sun/is_sun";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("indianaId", id);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				CacheUtils.mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				CacheUtils.mDialog.dismiss();
				mCommon = JSON.parseObject(info.result, Common.class);
				// On code 0, the share screen receives the goods image URL built on the image
				// host, the goods name and the indiana id as string extras. Code 1 shows the
				// server's error as a toast.
				switch (mCommon.code) {
				case 0:
					Intent intent = new Intent(mContext, ShareActivity.class);
					intent.putExtra("img", "http://img.example/"
							+ mLotteryInfos.get(position).goodsImg);
					intent.putExtra("name",
							mLotteryInfos.get(position).goodsName);
					intent.putExtra("id",
							String.valueOf(mLotteryInfos.get(position).indianaId));
					mContext.startActivity(intent);
					break;
				case 1:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					break;
				}
			}
		});
	}

	/**
	 * Holds the row's layout and child views and is stored as the inflated view's tag.
	 */
	class ViewHolder {
		RelativeLayout layout;
		SimpleDraweeView image;
		TextView name;
		TextView status;
		TextView company;
		TextView number;
		TextView share;
		TextView sign;
	}
}
