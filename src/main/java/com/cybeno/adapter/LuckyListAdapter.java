/*
 * Lists one row per participation number, turning each IndianaInfo's number into text with
 * String.valueOf; rows are copied at construction, so later list changes don't show.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cybeno.bean.Indiana;
import com.cybeno.micangduobao.R;

import java.util.List;

/**
 * 本期夺宝号码，每行一个
 */
public class LuckyListAdapter extends ArrayAdapter<String> {

	public LuckyListAdapter(Context context, List<Indiana.IndianaInfo> infos) {
		super(context, R.layout.list_item_text);
		for (Indiana.IndianaInfo info : infos) {
			add(String.valueOf(info.number));
		}
	}
}
