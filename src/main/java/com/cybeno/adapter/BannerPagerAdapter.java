/*
 * Pages a list of banner records, building a new SimpleDraweeView for each page the pager asks for
 * and loading the path that getImg picks from the record, joined to a fixed server address. The
 * view itself is the page key, so isViewFromObject compares identities and destroyItem removes the
 * object it is handed. Subclasses change only getImg, which picks the image field.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cybeno.bean.Banner;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 首页轮播图（slidePic）
 */
public class BannerPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<Banner.BannerInfo> mInfos;

	public BannerPagerAdapter(Context context, List<Banner.BannerInfo> infos) {
		mContext = context;
		mInfos = infos;
	}

	protected String getImg(Banner.BannerInfo info) {
		return info.slidePic;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SimpleDraweeView img = new SimpleDraweeView(mContext);
		img.setImageURI(Uri.parse("http://shop.example/" + getImg(mInfos.get(position))));
		container.addView(img);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
