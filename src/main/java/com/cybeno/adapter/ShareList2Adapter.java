/*
 * Shows share posts (Share.ShareInfo) as list rows: avatar, user name, goods name, content, time,
 * issue id, up to three photos and a review status. Avatars load through xUtils BitmapUtils and
 * photos through Fresco SimpleDraweeView. Each URL is a fixed host prefix plus the relative path
 * stored in the entry. The entry list and the current row's image list are static, so every
 * instance of this class shares them, and each construction or getView call replaces them.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;
import com.cybeno.bean.Share;
import com.cybeno.micangduobao.R;
import com.cybeno.view.CircularImage;

import java.util.List;

/**
 * 
 * 晒单列表界面动态数据适配器
 *
 */
public class ShareList2Adapter extends BaseAdapter {

	/**
	 * Static, so a new ShareList2Adapter replaces this list for all instances, and getCount reads
	 * whichever list was set last.
	 */
	public static List<Share.ShareInfo> mInfos;
	/**
	 * Reassigned to the bound entry's list on every getView call, so it only holds the right
	 * images during that call.
	 */
	public static List<Share.ShareInfo.ShareImgs> mImgs;
	private Share.ShareInfo mInfo;
	
	private Context context;
	
	public ShareList2Adapter(Context context,List<Share.ShareInfo> mInfos) {
		this.context = context;
		ShareList2Adapter.mInfos = mInfos;
	}

	@Override
	public int getCount() {
		return mInfos.size();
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
		
		mInfo = mInfos.get(position);
		// mInfo.list must be non-null; its size drives the photo switch below.
		mImgs = mInfo.list;
		
		if(convertView != null){
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}else{
			view = View.inflate(context, R.layout.home_share_list_item, null);
			holder = new ViewHolder();
			 
			holder.img = (CircularImage) view.findViewById(R.id.iv_shareList_img);//晒单头像
			holder.user = (TextView) view.findViewById(R.id.tv_shareList_user);//用户名
			
			holder.goods = (TextView) view.findViewById(R.id.tv_shareList_goods);//商品名称
			holder.content = (TextView) view.findViewById(R.id.tv_shareList_content);//晒单内容
			holder.time = (TextView) view.findViewById(R.id.tv_shareList_time);//晒单时间
			holder.id = (TextView) view.findViewById(R.id.tv_shareList_id);//期号
			holder.status = (TextView) view.findViewById(R.id.tv_shareList_status);//晒单状态
			
			holder.photo1 = (SimpleDraweeView) view.findViewById(R.id.iv_shareList_photo1);
			holder.photo2 = (SimpleDraweeView) view.findViewById(R.id.iv_shareList_photo2);
			holder.photo3 = (SimpleDraweeView) view.findViewById(R.id.iv_shareList_photo3);
			
			view.setTag(holder);
		}
		
		// A new BitmapUtils is created for each bound row.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// The URL is the host prefix plus userImg, so userImg is read as a path relative to that
		// host.
		bitmapUtils.display(holder.img, "http://shop.example/"+mInfo.userImg);//设置头像
		
		holder.user.setText(mInfo.userName);
		holder.goods.setText(mInfo.goodsName);
		holder.content.setText(mInfo.content);
		holder.time.setText(mInfo.createTime);
		holder.id.setText("期号："+String.valueOf(mInfo.indianaId));
		
		// 1, 2 or 3 images are laid out; of more, the first three. With none the three photo views
		// are hidden, as a recycled row may have shown another share's.
		switch (Math.min(mImgs.size(), 3)) {
		case 1:
			holder.photo1.setVisibility(View.VISIBLE);
			holder.photo2.setVisibility(View.GONE);
			holder.photo3.setVisibility(View.GONE);
			
			Uri i1 = Uri.parse("http://shop.example/"+mImgs.get(0).imgUrl);
			holder.photo1.setImageURI(i1);
			
			break;
			
		case 2:
			holder.photo1.setVisibility(View.VISIBLE);
			holder.photo2.setVisibility(View.VISIBLE);
			holder.photo3.setVisibility(View.GONE);
			
			Uri i2 = Uri.parse("http://shop.example/"+mImgs.get(0).imgUrl);
			Uri i3 = Uri.parse("http://shop.example/"+mImgs.get(1).imgUrl);
			holder.photo1.setImageURI(i2);
			holder.photo2.setImageURI(i3);
			break;
			
		case 3:
			holder.photo1.setVisibility(View.VISIBLE);
			holder.photo2.setVisibility(View.VISIBLE);
			holder.photo3.setVisibility(View.VISIBLE);
			
			Uri i5 = Uri.parse("http://shop.example/"+mImgs.get(0).imgUrl);
			Uri i6 = Uri.parse("http://shop.example/"+mImgs.get(1).imgUrl);
			Uri i7 = Uri.parse("http://shop.example/"+mImgs.get(2).imgUrl);
			
			holder.photo1.setImageURI(i5);
			holder.photo2.setImageURI(i6);
			holder.photo3.setImageURI(i7);
			
			break;

		default:
			holder.photo1.setVisibility(View.GONE);
			holder.photo2.setVisibility(View.GONE);
			holder.photo3.setVisibility(View.GONE);
			break;
		}
		
		// Status codes 0, 1 and 2 map to rejected, pending and approved, each with its own text
		// colour. Any other code leaves the status view's text and colour as they were.
		switch (mInfo.statu) {
		case 0:
			holder.status.setText("审核拒绝");
			holder.status.setTextColor(Color.RED);
			break;
		
		case 1:
			holder.status.setText("审核中");
			holder.status.setTextColor(Color.parseColor("#e4404b"));
			break;
			
		case 2:
			holder.status.setText("审核通过");
			holder.status.setTextColor(Color.parseColor("#0080d9"));
			break;
		default:
			break;
		}
		return view;
	}

	
	/**
	 * Caches the row's views so a recycled row skips findViewById. photo1 to photo3 take the
	 * entry's images in list order.
	 */
	class ViewHolder{
		CircularImage img;
		TextView user;
		
		TextView goods;
		TextView content;
		TextView time;
		
		TextView id;
		TextView status;
		
		SimpleDraweeView photo1;
		SimpleDraweeView photo2;
		SimpleDraweeView photo3;
		
	}
	
}
