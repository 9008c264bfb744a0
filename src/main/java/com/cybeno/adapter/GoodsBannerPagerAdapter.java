/*
 * Reuses the banner pager for a goods' pictures by reading each record's imgAddress instead of
 * slidePic; paging and views stay in the parent.
 */
package com.cybeno.adapter;

import android.content.Context;

import com.cybeno.bean.Banner;

import java.util.List;

/**
 * 商品图片轮播（/goods/imgs 的 imgAddress）
 */
public class GoodsBannerPagerAdapter extends BannerPagerAdapter {

	public GoodsBannerPagerAdapter(Context context, List<Banner.BannerInfo> infos) {
		super(context, infos);
	}

	@Override
	protected String getImg(Banner.BannerInfo info) {
		return info.imgAddress;
	}
}
