/*
 * Runs a form screen that adds a new shipping address or edits an existing one, chosen by whether
 * the launching intent carries a "name" extra. Province, city and county are picked in turn from
 * dropdown lists that are each loaded from the server, and the ids chosen are kept in shared
 * fields that later requests read. Button clicks and the save path do not call the network methods
 * directly; they post a message code to the handler, which dispatches to getArea, Commit or
 * deleteAddress. The shared field type tells getArea which list to fetch and tells the list's item
 * click which id to store.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.AreaListAdapter;
import com.cybeno.bean.AddressUpdate;
import com.cybeno.bean.Area;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.Check;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class AccountAddressAddActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.tv_addressAdd_title)
	private TextView tv_addressAdd_title;
	@ViewInject(R.id.et_addressAdd_name)
	private EditText et_addressAdd_name;
	@ViewInject(R.id.et_addressAdd_phone)
	private EditText et_addressAdd_phone;
	@ViewInject(R.id.btn_addressAdd_getProvince)
	private Button btn_addressAdd_getProvince;
	@ViewInject(R.id.btn_addressAdd_getCity)
	private Button btn_addressAdd_getCity;
	@ViewInject(R.id.btn_addressAdd_getCounty)
	private Button btn_addressAdd_getCounty;
	@ViewInject(R.id.et_addressAdd_post)
	private EditText et_addressAdd_post;
	@ViewInject(R.id.et_addressAdd_address)
	private EditText et_addressAdd_address;
	@ViewInject(R.id.btn_addressAdd_delete)
	private Button btn_addressAdd_delete;
	@ViewInject(R.id.cb_addressAdd_default)
	private CheckBox cb_addressAdd_default;

	/**
	 * Message codes the handler switches on; each maps to exactly one network method.
	 */
	private final int addAddress = 1;
	private final int deleteAddress = 2;
	private final int getArea = 3;
	private Intent intent;
	/**
	 * Written only by the checkbox listener registered in onCreate, as "1" when checked and "0"
	 * when unchecked, and sent as-is in the saved address.
	 */
	private String isDefault;
	// 地区
	private Area mArea;
	/**
	 * The list currently shown in the popup, replaced on every successful area request and indexed
	 * by the clicked position.
	 */
	private List<Area.AreaInfo> mAreaInfos;
	private Area.AreaInfo mAreaInfo;
	/**
	 * Area ids kept as strings; the city request sends mProvinceId and the county request sends
	 * mCityId, so each level depends on the one above.
	 */
	private String mProvinceId;
	private String mCityId;
	private String mCountyId;
	/**
	 * A new list view and popup are built on every picker click, and the area callback fills
	 * whichever pair is current.
	 */
	private ListView mListView;
	private PopupWindow mPopupWindow;
	private AreaListAdapter mAdapter;
	private int type; // 地区类型：1：省；2：市；3：县区

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_account_address_add);
		CacheUtils.CommonInit(this);

		//得到意图，根据其中是否携带参数判断
		intent = getIntent();

		//初始化控件
		btn_addressAdd_delete.setVisibility(View.INVISIBLE);
		// A "name" extra marks edit mode; Commit tests the same extra to pick the update URL and
		// to send the existing id.
		if (intent.getStringExtra("name")!= null) {
			tv_addressAdd_title.setText("编辑地址");
			et_addressAdd_name.setText(intent.getStringExtra("name"));
			et_addressAdd_phone.setText(intent.getStringExtra("phone"));
			btn_addressAdd_getProvince.setText(intent.getStringExtra("provinceName"));
			btn_addressAdd_getCity.setText(intent.getStringExtra("cityName"));
			btn_addressAdd_getCounty.setText(intent.getStringExtra("countyName"));
			et_addressAdd_post.setText(intent.getStringExtra("postcode"));
			et_addressAdd_address.setText(intent.getStringExtra("district"));
			// The null test comes first so a missing "isDefault" extra leaves the box unchecked
			// instead of throwing.
			if (intent.getStringExtra("isDefault")!= null&&intent.getStringExtra("isDefault").equals("1")) {
				cb_addressAdd_default.setChecked(true);
			}
			btn_addressAdd_delete.setVisibility(View.VISIBLE);
			btn_addressAdd_delete.setOnClickListener(this);
		}

		//注册监听器
		btn_addressAdd_getProvince.setOnClickListener(this);
		btn_addressAdd_getCity.setOnClickListener(this);
		btn_addressAdd_getCounty.setOnClickListener(this);
		btn_addressAdd_delete.setOnClickListener(this);

		cb_addressAdd_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					isDefault = "1";
				} else {
					isDefault = "0";
				}
			}
		});
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addressAdd_getProvince:
			// Choosing a province disables the county button until a city is chosen again.
			btn_addressAdd_getCounty.setEnabled(false);
			mListView = new ListView(this);
			mPopupWindow = new PopupWindow(this);
			// The popup takes the button's measured width so the dropdown lines up under it; the
			// width is read at click time, after layout.
			mPopupWindow.setWidth(btn_addressAdd_getProvince.getWidth());
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mPopupWindow.setContentView(mListView);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			// The popup opens empty and is filled once the request posted below returns.
			mPopupWindow.showAsDropDown(btn_addressAdd_getProvince, 0, 0);
			// Set before the message is sent, because getArea reads type to pick the URL and
			// parameters.
			type = 1;
			handler.sendEmptyMessage(getArea);
			break;
		case R.id.btn_addressAdd_getCity:
			btn_addressAdd_getCounty.setEnabled(true);
			mListView = new ListView(this);
			mPopupWindow = new PopupWindow(this);
			mPopupWindow.setWidth(btn_addressAdd_getCity.getWidth());
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mPopupWindow.setContentView(mListView);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAsDropDown(btn_addressAdd_getCity, 0, 0);
			type = 2;
			handler.sendEmptyMessage(getArea);
			break;
		case R.id.btn_addressAdd_getCounty:
			mListView = new ListView(this);
			mPopupWindow = new PopupWindow(this);
			mPopupWindow.setWidth(btn_addressAdd_getCounty.getWidth());
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mPopupWindow.setContentView(mListView);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAsDropDown(btn_addressAdd_getCounty, 0, 0);
			type = 3;
			handler.sendEmptyMessage(getArea);
			break;
		// Asks for confirmation; only the dialog button labelled "确定" posts the delete message,
		// and the other button just closes the dialog.
		case R.id.btn_addressAdd_delete:
			//弹出对话框询问是否删除
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确定删除吗？")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(deleteAddress);
				}
			})
			.setPositiveButton("取消", null)
			.create()
			.show();
			break;
		}
	}

	/** 基础数据 */
	private void getArea() {
		CacheUtils.mDialog.show();
		String url = null;
		RequestParams params = new RequestParams();
		// Provinces need no parameter, cities are filtered by "pid" and counties by "cid", so a
		// city or county list is only as good as the id saved by the previous pick.
		switch (type) {
		// 省
		case 1:
			url = "http://api.shop.example/area/getProvice";
			break;
		// 市
		case 2:
			url = "http://api.shop.example/area/getCity";
			params.addBodyParameter("pid", mProvinceId);
			break;
		// 县区
		case 3:
			url = "http://api.shop.example/area/getArea";
			params.addBodyParameter("cid", mCityId);
			break;
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CacheUtils.mDialog.dismiss();
				// The response is parsed with fastjson into Area, and its dataObject list becomes
				// both the adapter data and the list the click handler indexes.
				mArea = JSON.parseObject(responseInfo.result, Area.class);
				mAreaInfos = mArea.dataObject;
				mAdapter = new AreaListAdapter(AccountAddressAddActivity.this, mAreaInfos);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mAreaInfo = mAreaInfos.get(position);
						mPopupWindow.dismiss();
						// Picking a level clears the ids below it; for example, picking a new
						// province nulls mCityId and mCountyId so a city from the old province
						// cannot be submitted with it.
						switch (type) {
						case 1:
							mProvinceId = String.valueOf(mAreaInfo.id);
							mCityId = null;
							mCountyId = null;
							btn_addressAdd_getCity.setEnabled(true);
							btn_addressAdd_getProvince.setText(mAreaInfo.name);
							break;
						case 2:
							mCityId = String.valueOf(mAreaInfo.id);
							mCountyId = null;
							btn_addressAdd_getCounty.setEnabled(true);
							btn_addressAdd_getCity.setText(mAreaInfo.name);
							break;
						case 3:
							mCountyId = String.valueOf(mAreaInfo.id);
							btn_addressAdd_getCounty.setText(mAreaInfo.name);
							break;
						}
					}
				});
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(AccountAddressAddActivity.this);
			}
		});
	}

	public void Back(View v) {
		this.finish();
	}

	/**
	 * If no area was picked on this screen (all three ids null), the ids are taken from the intent
	 * extras; otherwise the picked ids are used as they are.
	 */
	public void Add(View v) throws UnsupportedEncodingException {
		if (mProvinceId == null && mCityId == null && mCountyId == null) {
			// 未重新选择地区时使用传入的地区
			mProvinceId = intent.getStringExtra("provinceId");
			mCityId = intent.getStringExtra("cityId");
			mCountyId = intent.getStringExtra("mCountyId");
			// The checks run in order and stop at the first failure: name, detailed address,
			// province, city, county, then postcode, and only then the phone format. On a new
			// address with nothing picked, the extras are null, so the province check fails.
			if(Check.checkNull(et_addressAdd_name, "收货人", this) &&
					Check.checkNull(et_addressAdd_address, "详细地址", this) &&
					Check.checkNullString(mProvinceId, "省份", this) &&
					Check.checkNullString(mCityId, "城市", this)  &&
					Check.checkNullString(mCountyId, "区域", this) &&
					Check.checkNull(et_addressAdd_post, "邮编", this)) {
				if (Check.checkPhone(et_addressAdd_phone.getText().toString().trim())) {
					// Saving goes through the handler, which calls Commit and catches its checked
					// exception.
					handler.sendEmptyMessage(addAddress);
				} else {
					MyTools.showTextToast(this, "请填写正确的手机号！");
				}
			}
		} else {
			if(Check.checkNull(et_addressAdd_name, "收货人", this) &&
					Check.checkNull(et_addressAdd_address, "详细地址", this) &&
					Check.checkNullString(mProvinceId, "省份", this) &&
					Check.checkNullString(mCityId, "城市", this)  &&
					Check.checkNullString(mCountyId, "区域", this) &&
					Check.checkNull(et_addressAdd_post, "邮编", this)) {
				if (Check.checkPhone(et_addressAdd_phone.getText().toString().trim())) {
					handler.sendEmptyMessage(addAddress);
				} else {
					MyTools.showTextToast(this, "请填写正确的手机号！");
				}
			}
		}
	}

	/**
	 * Posts the whole address as a JSON body built by Gson, to the update URL in edit mode or the
	 * add URL otherwise.
	 */
	@SuppressLint("SimpleDateFormat")
	private void Commit() throws UnsupportedEncodingException {
		CacheUtils.mDialog.show();
		String url;
		if (intent.getStringExtra("name") != null) {
			url = "https://api.shop.example/users/updateAddress";
		} else {
			url = "https://api.shop.example/users/addAddress";
		}
		HttpUtils http = new HttpUtils();
		Gson gson = new Gson();
		RequestParams params = new RequestParams();
		AddressUpdate mAddressUpdate = new AddressUpdate();
		// Only edit mode sends the existing record id; a new address goes without one.
		if (intent.getStringExtra("name") != null) {
			mAddressUpdate.id = intent.getStringExtra("id");
		}
		mAddressUpdate.userId = CacheUtils.userId;
		mAddressUpdate.province = mProvinceId;
		mAddressUpdate.city = mCityId;
		mAddressUpdate.county = mCountyId;
		mAddressUpdate.district = et_addressAdd_address.getText().toString().trim();
		mAddressUpdate.postcode = et_addressAdd_post.getText().toString().trim();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		// The creation time is the device clock formatted as "yyyy-MM-dd HH:mm:ss".
		mAddressUpdate.createTime = formatter.format(curDate);
		mAddressUpdate.consignee = et_addressAdd_name.getText().toString().trim();
		mAddressUpdate.phone = et_addressAdd_phone.getText().toString().trim();
		mAddressUpdate.isDefault = isDefault;
		mAddressUpdate.login = CacheUtils.login;
		// The StringEntity constructor that takes a charset name can throw
		// UnsupportedEncodingException, which is why Commit declares it.
		params.setBodyEntity(new StringEntity(gson.toJson(mAddressUpdate), "UTF-8"));
		params.setContentType("application/json");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response text is handed to NetUtils.CommonRequest, and the screen then
				// closes whatever that text contains.
				NetUtils.CommonRequest(responseInfo.result, AccountAddressAddActivity.this);
				AccountAddressAddActivity.this.finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(AccountAddressAddActivity.this);
			}
		});
	}

	/** 删除地址 */
	private void deleteAddress() throws UnsupportedEncodingException {
		CacheUtils.mDialog.show();
		String url= "https://api.shop.example/users/user/deleteAddress";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("login", CacheUtils.login);
		params.addBodyParameter("id", intent.getStringExtra("id"));

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				NetUtils.CommonRequest(responseInfo.result, AccountAddressAddActivity.this);
				AccountAddressAddActivity.this.finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				NetUtils.OutLine(AccountAddressAddActivity.this);
			}
		});
	}


	/**
	 * The handler is created during field initialization on the thread that builds the activity,
	 * so the network methods are started on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case addAddress:
				try {
					Commit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case deleteAddress:
				try {
					deleteAddress();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case getArea:
				getArea();
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	// 统计时长开始
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	// 结束
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
