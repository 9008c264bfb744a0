package com.cybeno.view;

import android.support.v4.view.PagerAdapter;

/**
 * VerticalViewPager的适配器
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
}
