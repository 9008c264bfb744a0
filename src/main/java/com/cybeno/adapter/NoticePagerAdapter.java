package com.cybeno.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeno.tool.MyTools;
import com.cybeno.view.VerticalPagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 出单通知滑动的适配器
 * 
 */
public class NoticePagerAdapter extends VerticalPagerAdapter {

	private Activity mActivity;
	private List<String> mNames, mTimes, mGoods;
	
	public NoticePagerAdapter(Activity activity, List<String> names, List<String> times, List<String> goods) {
		this.mActivity = activity;
		mNames = names;
		mTimes = times;
		mGoods = goods;
	}

	@Override
	public int getCount() {
		// The page count comes from mNames. mTimes and mGoods are read at the same
		// position, so all three lists must be the same length.
		return mNames.size();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		TextView notice = new TextView(mActivity);
		notice.setSingleLine();
		notice.setEllipsize(TextUtils.TruncateAt.END);
		notice.setGravity(Gravity.CENTER_VERTICAL);
		notice.setTextColor(Color.BLACK);
		
		// For parsing, single-letter minute and second fields also accept two digits, so both
		// "12:05:07" and "12:5:7" parse.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
		
		try {
			// The mTimes entry at this position is the date string that gets parsed.
			Date d = sdf.parse(mTimes.get(position));
			
			notice.setText(mNames.get(position)+" "+MyTools.Format(d)+" 获得了 "+mGoods.get(position));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		container.addView(notice);
		return notice;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own TextView.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView( (View) object);
	}
	
}
