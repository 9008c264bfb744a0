/*
 * Fills one text row per area with each AreaInfo's name, copied in at construction, so later
 * changes to the given list don't appear.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cybeno.bean.Area;
import com.cybeno.micangduobao.R;

import java.util.List;

/**
 * 省市县弹出列表，每行一个地名
 */
public class AreaListAdapter extends ArrayAdapter<String> {

	public AreaListAdapter(Context context, List<Area.AreaInfo> infos) {
		super(context, R.layout.list_item_text);
		for (Area.AreaInfo info : infos) {
			add(info.name);
		}
	}
}
