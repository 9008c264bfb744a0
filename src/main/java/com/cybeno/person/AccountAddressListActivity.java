/*
 * Shows the signed-in user's shipping addresses from the server and sends a tapped row either to
 * payment or to the edit screen. onCreate posts a message whose handler calls getAddressList, and
 * onRestart and onResume call it directly, so the list is fetched again after returning from the
 * add or edit screen. getAddressList posts userId and login from CacheUtils, reads the reply's
 * code through Common, and on code 0 parses the same text as Address and gives its list to a new
 * adapter. The launching intent's "type" extra decides what a tap does: "1" forwards the chosen
 * address plus the passed-through price and tid to PayActivity and closes this screen.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.AddressListAdapter;
import com.cybeno.bean.Address;
import com.cybeno.bean.Common;
import com.cybeno.cart.PayActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.util.List;

public class AccountAddressListActivity extends Activity{
	
	
	private Context mContext;
	
	@ViewInject(R.id.lv_address)
	private ListView lv_address;
	
	private AddressListAdapter mAdapter;
	
	
	private Common mCommon;
	private Address mAddress;
	/**
	 * Rows shown by the list view; null until the first code 0 reply, and read by position in the
	 * tap handler.
	 */
	private List<Address.AddressInfo> mAddressInfos;
	private Address.AddressInfo mAddressInfo;
	private Intent intent;
	private Intent intent1;
	
	/**
	 * Message code the handler maps to getAddressList.
	 */
	private final int getList = 0x01;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_account_address_list);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		CacheUtils.CommonInit(this);
		mContext = this;
		// The fetch goes through the main-thread handler instead of being called here, so it runs
		// on a later pass of the main looper.
		handler.sendEmptyMessage(getList);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent1 = getIntent();
				// type 1: an address is being picked for payment; otherwise open it for editing
				if(intent1.getStringExtra("type")!=null){
					// A "type" that is present but not 1 makes the tap do nothing; a non-numeric
					// value makes parseInt throw.
					if(Integer.parseInt(intent1.getStringExtra("type"))==1){
						mAddressInfo = mAddressInfos.get(position);
						intent = new Intent(mContext,PayActivity.class);
						intent.putExtra("name", mAddressInfo.consignee);
						intent.putExtra("phone", mAddressInfo.phone);
						// Joins the parts with no separator, e.g. "A", "B", "C", "D" gives "ABCD";
						// a null part is added as the text "null".
						intent.putExtra("address", new StringBuilder(String.valueOf(mAddressInfo.provinceName)).append(mAddressInfo.cityName).append(mAddressInfo.countyName).append(mAddressInfo.district).toString());
						intent.putExtra("id", String.valueOf(mAddressInfo.id));
						intent.putExtra("price", intent1.getStringExtra("price"));
						intent.putExtra("tid", intent1.getStringExtra("tid"));
						startActivity(intent);
						
						// Closes the list so that Back from PayActivity does not return here.
						AccountAddressListActivity.this.finish();
					}
				}else{
					mAddressInfo = mAddressInfos.get(position);
					intent = new Intent(mContext,AccountAddressAddActivity.class);
					intent.putExtra("name", mAddressInfo.consignee);
					intent.putExtra("phone", mAddressInfo.phone);
					intent.putExtra("provinceName", mAddressInfo.provinceName);
					intent.putExtra("cityName", mAddressInfo.cityName);
					intent.putExtra("countyName", mAddressInfo.countyName);
					intent.putExtra("district", mAddressInfo.district);
					intent.putExtra("postcode", mAddressInfo.postcode);
					
					// Numeric ids are sent as strings; the county id uses the key "mCountyId", not
					// "countyId".
					intent.putExtra("provinceId", String.valueOf(mAddressInfo.province));
					intent.putExtra("cityId", String.valueOf(mAddressInfo.city));
					intent.putExtra("mCountyId", String.valueOf(mAddressInfo.county));
					intent.putExtra("isDefault", String.valueOf(mAddressInfo.isDefault));
					intent.putExtra("id", String.valueOf(mAddressInfo.id));
					
					startActivity(intent);
				}
				
			}
		
		});
		
	}
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case getList:
				getAddressList();
				break;

			default:
				break;
			}
			return false;
		}
	}); 
	
	/**
	 * The loading dialog is shown before the request and is dismissed on success before the reply
	 * is parsed.
	 */
	private void getAddressList(){
		CacheUtils.mDialog.show();
		String url = "https://api.shop.example/users/user/address_list";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("login", CacheUtils.login);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CacheUtils.mDialog.dismiss();
				// Common is parsed first only to read code and errorDescription; the list itself
				// needs the second parse as Address.
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) {
				case 0:
					mAddress = JSON.parseObject(responseInfo.result, Address.class);
					mAddressInfos = mAddress.dataObject;
					mAdapter = new AddressListAdapter(mContext, mAddressInfos);
					lv_address.setAdapter(mAdapter);
					break;
				case 1:
					// Code 1 empties the list already given to the adapter and refreshes it, so
					// old rows do not stay on screen; on the first load the list is still null and
					// only the toast is shown.
					if(mAddressInfos != null){
						mAddressInfos.removeAll(mAddressInfos);
						mAdapter.notifyDataSetChanged();
					}
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					break;
				case 2:
					// Code 2 is the expired-login case and is handed to NetUtils with the parsed
					// reply.
					NetUtils.LoginTimeOut(AccountAddressListActivity.this, mCommon);
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(AccountAddressListActivity.this);
			}
		});
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void Back(View v){
		finish();
	}
	
	/**
	 * Opens the add screen with no extras; the new address appears when this screen comes back and
	 * onRestart and onResume fetch again.
	 */
	public void Add(View v){
		startActivity(new Intent(mContext,AccountAddressAddActivity.class));
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		getAddressList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		getAddressList();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
