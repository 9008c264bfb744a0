/*
 * Shows share posts (Share.ShareInfo) as list rows with avatar, user name, goods name, content,
 * time, issue id and up to three photos. The avatar loads through xUtils BitmapUtils and the
 * photos through Fresco SimpleDraweeView. Each URL is a fixed host prefix plus the entry's
 * relative path. The entry list and the current row's image list are static fields, shared by all
 * instances and replaced by each construction or getView call.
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
import com.cybeno.bean.Share;
import com.cybeno.micangduobao.R;
import com.cybeno.view.CircularImage;

import java.util.List;

/**
 * 
 * 晒单列表界面动态数据适配器
 * 
 */
public class ShareListAdapter extends BaseAdapter {

	/**
	 * Static, so constructing another ShareListAdapter swaps the list that every instance counts
	 * and binds from.
	 */
	public static List<Share.ShareInfo> mInfos;
	/**
	 * Points at the bound entry's images only during a getView call.
	 */
	public static List<Share.ShareInfo.ShareImgs> mImgs;
	private Share.ShareInfo mInfo;
	
	private Context context;
	
	public ShareListAdapter(Context context,List<Share.ShareInfo> mInfos) {
		this.context = context;
		ShareListAdapter.mInfos = mInfos;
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
		// mInfo.list must be non-null; its size chooses the photo layout.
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
			
			holder.photo1 = (SimpleDraweeView) view.findViewById(R.id.iv_shareList_photo1);
			holder.photo2 = (SimpleDraweeView) view.findViewById(R.id.iv_shareList_photo2);
			holder.photo3 = (SimpleDraweeView) view.findViewById(R.id.iv_shareList_photo3);
			view.setTag(holder);
		}
		
		// One BitmapUtils instance is created per bound row.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.img, "http://shop.example/"+mInfo.userImg);//设置头像
		
		holder.user.setText(mInfo.userName);
		holder.goods.setText(mInfo.goodsName);
		holder.content.setText(mInfo.content);
		holder.time.setText(mInfo.createTime);
		holder.id.setText("期号："+String.valueOf(mInfo.indianaId));
		
		//要把链接变成uri
		
		// at most three images are laid out; with none a recycled row hides its photo views
		switch (Math.min(mImgs.size(), 3)) {
		// Only photo1 is shown. photo2 and photo3 are hidden so images left over from a recycled
		// row with more photos do not appear.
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
			
			// With four images, for example, Math.min gives 3, and no URL is built for the fourth
			// image.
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
		return view;
	}

	
	/**
	 * Filled once per inflated row and reused through the view tag. Unlike the status-aware
	 * variant of this adapter, it holds no status view.
	 */
	class ViewHolder{
		CircularImage img;
		TextView user;
		
		TextView goods;
		TextView content;
		TextView time;
		
		TextView id;
		
		SimpleDraweeView photo1;
		SimpleDraweeView photo2;
		SimpleDraweeView photo3;
		
	}
	
}
