/*
 * Subclasses build their view in initView and load data in initData, which runs in
 * onActivityCreated once the view exists. onCreate stores the host in the static mActivity, which
 * therefore holds the activity of the fragment created last.
 */
package com.cybeno.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	/** 静态，供CartFragment的静态方法使用 */
	public static Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	public abstract View initView();

	/** 视图创建后加载数据，子类按需重写 */
	public void initData() {
	}
}
