/*
 * Binds a list of address entries to rows of list_item_address, reusing recycled rows through the
 * holder stored in each row's tag. getView copies the entry at the position into a shared field.
 * It then fills in the consignee, the phone and the address parts joined together, and shows the
 * status label only for entries whose isDefault is non-zero. getItem returns null, so callers
 * cannot get an entry back through the adapter, and each item id equals its position.
 */
package com.cybeno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybeno.bean.Address;
import com.cybeno.micangduobao.R;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Entry for the row being bound, replaced on every getView call, so it only means something
	 * during that call.
	 */
	private Address.AddressInfo mAddressInfo;
	private List<Address.AddressInfo> mAddressInfos;

	public AddressListAdapter(Context mContext,
			List<Address.AddressInfo> mAddressInfos) {
		super();
		this.mContext = mContext;
		this.mAddressInfos = mAddressInfos;
	}

	@Override
	public int getCount() {
		return mAddressInfos.size();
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
		mAddressInfo = mAddressInfos.get(position);
		View view; 
		ViewHolder viewHolder; 

		if (convertView != null) { 
			view = convertView; 
			viewHolder = (ViewHolder) view.getTag(); 
		} else { 
			view = View.inflate(mContext, R.layout.list_item_address, null); 
			viewHolder = new ViewHolder(); 

			viewHolder.name = (TextView) view.findViewById(R.id.tv_addressList_name);
			viewHolder.status = (TextView) view.findViewById(R.id.tv_addressList_first);
			viewHolder.number = (TextView) view.findViewById(R.id.tv_addressList_number);
			viewHolder.address = (TextView) view.findViewById(R.id.tv_addressList_address);

			view.setTag(viewHolder); 
		} 
		viewHolder.name.setText(mAddressInfo.consignee);
		viewHolder.number.setText(mAddressInfo.phone);
		// The four parts are joined with no separator between them.
		viewHolder.address.setText(mAddressInfo.provinceName + mAddressInfo.cityName + mAddressInfo.countyName + mAddressInfo.district);
		// Only 0 hides the label, and any other value such as 1 shows it; both branches are needed
		// because a recycled row keeps the visibility it had for its previous entry.
		if (mAddressInfo.isDefault == 0) {
			viewHolder.status.setVisibility(View.GONE);
		} else {
			viewHolder.status.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	class ViewHolder { 
		TextView name;
		TextView status;
		TextView number;
		TextView address;
	}
	
}
