/*
 * Pages a fixed list of ImageViews built by the caller: each page adds the list's own view to the
 * pager and removes it again on destroy, so a view must have no other parent when its page is
 * instantiated.
 */
package com.cybeno.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class IndexPagerAdapter extends PagerAdapter {

	private List<ImageView> mImageViews;

	public IndexPagerAdapter(List<ImageView> imageViews) {
		mImageViews = imageViews;
	}

	@Override
	public int getCount() {
		return mImageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mImageViews.get(position));
		return mImageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
