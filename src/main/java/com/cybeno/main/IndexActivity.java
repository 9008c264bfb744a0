/*
 * Shows a four-page swipeable intro guide. onCreate builds one ImageView per drawable in indexes
 * and a matching dot, then gives the images to the pager adapter. After the first layout pass, a
 * one-shot global-layout listener measures the dot spacing into leftMax. The page listener then
 * uses leftMax to slide the highlighted dot point_press along with the swipe. The start button
 * shows only on the last page; tapping it stores the FIRST_STATE flag through CacheUtils and
 * replaces this screen with MainActivity.
 */
package com.cybeno.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cybeno.adapter.IndexPagerAdapter;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends Activity {
	@ViewInject(R.id.vp_index)
	private ViewPager vp_index;
	@ViewInject(R.id.ll_index_points)//滑动点的父布局
	private LinearLayout ll_index_points;
	@ViewInject(R.id.point_press)
	private View point_press;
	@ViewInject(R.id.btn_index_firstGo)
	private Button btn_index_firstGo;
	private List<ImageView> imageViews;
	/**
	 * Page backgrounds in display order; the length of this array sets both the page count and the
	 * dot count.
	 */
	private int[] indexes = {R.drawable.index1, R.drawable.index2, R.drawable.index3, R.drawable.index4};
	/**
	 * Pixel distance between two neighbouring dots; it stays 0 until onGlobalLayout runs, so a
	 * scroll before then leaves the highlight at its starting margin.
	 */
	private int leftMax;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		//初始化变量和控件
		ViewUtils.inject(this);
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i <indexes.length; i++) {//初始化引导界面的页面和滑动点
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(indexes[i]);//设置引导页的背景
			imageViews.add(iv);//将引导页添加到集合中
			View point = new View(this);//创建滑动点
			point.setBackgroundResource(R.drawable.point_normal);//设置背景
			//设置大小
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			// Only the gaps between dots get a margin, and that gap is exactly what leftMax
			// measures later.
			if (i != 0) {//如果不是第一个点
				params.leftMargin = 20;//设置左边距
			}
			point.setLayoutParams(params);//设置点的参数
			ll_index_points.addView(point);//将点加入父布局中
		}
		vp_index.setAdapter(new IndexPagerAdapter(imageViews));//为ViewPager设置适配器
		//监听滑动点的位置在父布局中的位置改变时的监听器
		point_press.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener());
		
	    vp_index.setOnPageChangeListener(new MyOnPageChangeListener());//设置ViewPager监听器
		
	    btn_index_firstGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//将第一次进入的状态改写
				CacheUtils.putFirstState(getApplicationContext(), "FIRST_STATE", true);
				//切换activity
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				// Finishing removes the guide from the back stack, so Back from MainActivity does
				// not return to it.
				finish();//关闭当前activity
			}
		});
		
	}
	//监听滑动点的位置在父布局中的位置改变时的监听器
	private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		public void onGlobalLayout() {
			//取消监听
			ll_index_points.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			//用第二个点的left值减去第一个点的left值得到一个点从第
			//一个点到第二个点滑动的距离，也就是每个点向右移动的距离，如果是4页的viewpager，那么会向右移动3个距离
			leftMax = ll_index_points.getChildAt(1).getLeft() - ll_index_points.getChildAt(0).getLeft();
		}
		
	}
	//监听ViewPager位移时的监听器
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page on the left and positionOffset is the 0..1 fraction toward the
			// next page. Halfway from page 1 to page 2 with leftMax 40 gives 40 * 1.5 = 60 px.
			int leftMargin = (int) (leftMax * (position + positionOffset));//当前位置的移动距离
			//将滑动点移动到正确的距离
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) point_press.getLayoutParams();
			params.leftMargin = leftMargin;//会不停的变化
			//重新设置滑动点
			point_press.setLayoutParams(params);
		}

		public void onPageScrollStateChanged(int state) {
			
		}

		public void onPageSelected(int position) {
			// Compared with the list size, so adding a drawable to indexes moves the button to the
			// new last page.
			if (position == imageViews.size() - 1) {//如果是第四页
				btn_index_firstGo.setVisibility(View.VISIBLE);//显示按钮
			} else {//如果不是第四页
				btn_index_firstGo.setVisibility(View.GONE);//隐藏按钮
			}
		}

	}


}
