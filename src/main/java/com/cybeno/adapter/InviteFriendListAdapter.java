/*
 * Lists invited friends, one row per entry, showing user name, id, creation time and whether the
 * friend has spent. Rows reuse a ViewHolder taken from the view tag. The spend flag arrives as a
 * string and is parsed to an int to choose the label and its colour.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybeno.bean.Invite;
import com.cybeno.micangduobao.R;

import java.util.List;

public class InviteFriendListAdapter extends BaseAdapter {

	private Context context;
	private Invite.InviteInfo mInfo;
	private List<Invite.InviteInfo> mInfos;

	public InviteFriendListAdapter(Context context, List<Invite.InviteInfo> infos) {
		this.context = context;
		this.mInfos = infos;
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
		// mInfo holds the entry being bound and is overwritten on every call.
		mInfo = mInfos.get(position);
		View view = null;
		ViewHolder holder = null;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View
					.inflate(context, R.layout.person_invite_friend_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) view
					.findViewById(R.id.tv_inviteFriend_name);
			holder.number = (TextView) view
					.findViewById(R.id.tv_inviteFriend_number);
			holder.time = (TextView) view
					.findViewById(R.id.tv_inviteFriend_time);
			holder.status = (TextView) view
					.findViewById(R.id.tv_inviteFriend_status);
			view.setTag(holder);
		}

		holder.name.setText(mInfo.userName);
		holder.number.setText(String.valueOf(mInfo.id));
		holder.time.setText(mInfo.createTime);
		
		// isRecharge is parsed with Integer.parseInt, so a null or non-numeric value throws
		// NumberFormatException. A value of 0 shows "not spent" in blue and 1 shows "spent" in
		// red.
		switch (Integer.parseInt(mInfo.isRecharge)) {
		case 0:
			holder.status.setText("未消费");
			holder.status.setTextColor(Color.parseColor("#0080d9"));
			break;
		case 1:
			holder.status.setText("已消费");
			holder.status.setTextColor(Color.parseColor("#e4404b"));
			break;
		}
		return view;
	}

	/**
	 * Caches the four text views of a row and is stored as the inflated view's tag.
	 */
	class ViewHolder {
		TextView name;
		TextView number;
		TextView time;
		TextView status;
	}
}
