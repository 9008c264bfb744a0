/*
 * Static helpers that POST form or JSON requests with xUtils HttpUtils, parse each reply into
 * Common to read its code, and then update the caller's views, toasts or login state. The paged
 * list fetchers share static lists and adapters. When the screen's refresh flag
 * (TenAreaActivity.ListFresh, HomeFragment.Fresh or ShareListFragment.ShareFresh) is true, the
 * reply replaces the list, a new adapter is set and the flag is cleared. Otherwise the page is
 * appended and the existing adapter is notified, so a load with the flag set must come first.
 * Refresh turns pull and scroll gestures into page numbers and handler messages, and the cart and
 * payment calls route server replies through CommonRequest.
 */
package com.cybeno.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cybeno.adapter.GoodsCommonGridAdapter;
import com.cybeno.adapter.GoodsListAdapter;
import com.cybeno.adapter.ShareList2Adapter;
import com.cybeno.adapter.ShareListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.GoodsList;
import com.cybeno.bean.JoinCart;
import com.cybeno.bean.Pay;
import com.cybeno.bean.Share;
import com.cybeno.cart.CartFragment;
import com.cybeno.cart.PayCompleteActivity;
import com.cybeno.home.HomeFragment;
import com.cybeno.home.TenAreaActivity;
import com.cybeno.main.MainActivity;
import com.cybeno.main.ShareListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 网络请求工具类
 * 
 */
public class NetUtils {
	/**
	 * Share rows used by getShareList, getShareList1 and getShareList2: a fresh load replaces this
	 * list and later pages are appended to it, and it backs whichever share adapter was set last.
	 */
	static List<Share.ShareInfo> mInfos;
	/**
	 * Rows behind mAdapter for the hot grid (getGoodsGrid type 10), replaced on a fresh load and
	 * extended on later pages.
	 */
	private static List<GoodsList.GoodsListInfo> mInfos1;//最热商品
	/**
	 * Rows behind mGoodsListAdapter in getGoodsList; getGoodsGrid type 20 uses a local list of the
	 * same name instead of this field.
	 */
	private static List<GoodsList.GoodsListInfo> mInfos2;//十元专区
	/**
	 * Rows behind mAdapter for the newly announced grid (getGoodsGrid type 30), kept so later
	 * pages can be appended.
	 */
	private static List<GoodsList.GoodsListInfo> mInfos3;//最新揭晓
	/**
	 * Built by getGoodsList on a fresh load; appended pages call notifyDataSetChanged on it, so it
	 * must exist before any non-fresh reply arrives.
	 */
	private static GoodsListAdapter mGoodsListAdapter;
	/**
	 * The last grid adapter set by getGoodsGrid for any type; the countdown runnable at the end of
	 * the class redraws it every second.
	 */
	static GoodsCommonGridAdapter mAdapter;
	static ShareListAdapter mShareListAdapter;
	static ShareList2Adapter mShareListAdapter2;
	/**
	 * Holds the parsed reply of getSMS and Pay1, kept apart from mCommon, which the list methods
	 * and CommonRequest overwrite.
	 */
	static Common common;
	static Share mShare;
    static Pay mPay;
	/**
	 * Last parsed reply of the list fetchers and CommonRequest; public, so other code can read the
	 * latest code and errorDescription.
	 */
	public static Common mCommon;
	private static String deviceId;
	private static String userId;

	/**
	 * Shows pd, then posts phone and position. The dialog is dismissed in both callbacks, so it
	 * never stays open after the request ends.
	 */
	public static void getSMS(final ProgressDialog pd, String phone,final Context context,String position) {
		pd.show();
		String url = "http://api.shop.example/msg/send";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("position", position);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				common = JSON.parseObject(responseInfo.result, Common.class);
				// Codes 0, 1 and 2 all toast the server's errorDescription; any other code only
				// dismisses the dialog.
				switch(common.code) {
					case 0:
						MyTools.showTextToast(context,common.errorDescription);
						break;
					case 1:
						MyTools.showTextToast(context,common.errorDescription);
						break;
					case 2:
						MyTools.showTextToast(context,common.errorDescription);
						break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
				Toast.makeText(context, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取商品列表（十元专区或分类）
	 * @param mDialog
	 * @param type
	 * @param mListView
	 * @param mContext
	 * @param pageNo
	 */
	public static void getGoodsList(final ProgressDialog mDialog, final String type, final ListView mListView, final Activity mContext, final int pageNo, final RelativeLayout mLayout, final TextView mTextView, final ImageView mImageView,final SwipeRefreshLayout srl) {
		// The dialog is shown before sending and dismissed in both callbacks.
		mDialog.show();
		HttpUtils http = new HttpUtils();
		final RequestParams params = new RequestParams();
		String url;
		// Type "10" goes to the type endpoint with type and pageNo; any other value is sent as
		// catId to the list endpoint. For example, type "3" with pageNo 2 posts catId=3 and
		// pageNo=2.
		if (type.equals("10")){
			url= "http://api.shop.example/indiana/type";
			params.addBodyParameter("type", type);
			params.addBodyParameter("pageNo", String.valueOf(pageNo));
		}else {
			url = "http://api.shop.example/indiana/list";
			params.addBodyParameter("catId", type);
			params.addBodyParameter("pageNo", String.valueOf(pageNo));
		}
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				mDialog.dismiss();
				// The reply is parsed twice: once as Common to branch on code, and once as
				// GoodsList for the rows when the code is 0.
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code){
					case 0:
						// Success hides the empty-state box, its text and its image, and shows the
						// refresh layout and list, undoing a placeholder from an earlier empty
						// load.
						mLayout.setVisibility(View.GONE);//提示框
						mTextView.setVisibility(View.GONE);//提示框文字
						mImageView.setVisibility(View.GONE);//提示框图
						srl.setVisibility(View.VISIBLE);//下拉刷新
						mListView.setVisibility(View.VISIBLE);
						GoodsList mGoodsList1 = JSON.parseObject(responseInfo.result,GoodsList.class);
						// ListFresh true means a first load or a pull refresh: the list and
						// adapter are replaced and the flag cleared so the next page appends. When
						// it is false, mInfos2 and mGoodsListAdapter from an earlier fresh load
						// are reused.
						if(TenAreaActivity.ListFresh){
							mInfos2 = mGoodsList1.dataObject;
							mGoodsListAdapter = new GoodsListAdapter(mContext,mInfos2);
							mListView.setAdapter(mGoodsListAdapter);
							TenAreaActivity.ListFresh = false;
						}else{
							List<GoodsList.GoodsListInfo> mInfos11 = mGoodsList1.dataObject;
							mInfos2.addAll(mInfos11);
							mGoodsListAdapter.notifyDataSetChanged();
						}
						break;
					// Code 1 is treated as no data. On a later page the loaded rows stay visible;
					// only on a fresh load is the empty-state box shown and the list hidden.
					case 1:
						// 下一页没有数据时保留已加载的列表
						if (!TenAreaActivity.ListFresh) {
							break;
						}
						mLayout.setVisibility(View.VISIBLE);
						mTextView.setVisibility(View.VISIBLE);
						mImageView.setVisibility(View.VISIBLE);
						srl.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						break;
					// Code 2 only toasts errorDescription; the list views are left as they were.
					case 2:
						MyTools.showTextToast(mContext,mCommon.errorDescription);
						break;
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 获取页面商品
	 * @param type
	 * @param mGridView
	 * @param mContext
	 * @param pageNo
	 */
	public static void getGoodsGrid(final int type, final GridView mGridView, final Activity mContext, final int pageNo, final TextView tips) {
		// No dialog here: the grid fills in silently, and only a failure is reported with a toast.
		String url = null;
		HttpUtils http = new HttpUtils();
		final RequestParams params = new RequestParams();
		// Types 10 and 30 are paged by pageNo; type 20 always posts type "1" with no page. Any
		// other type leaves url null.
		switch (type){
			case 10://最热商品
				url = "http://api.shop.example/indiana/hot";
				params.addBodyParameter("pageNo",String.valueOf(pageNo));
				break;
			case 20://十元专区
				url = "http://api.shop.example/indiana/type";
				params.addBodyParameter("type","1");
				break;
			case 30://最新揭晓
				url = "http://api.shop.example/indiana/new/opened";
				params.addBodyParameter("pageNo",String.valueOf(pageNo));
				break;
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) {
					case 0:
						// The reply is routed by the type captured from the call, so the right
						// list is filled even if several grid requests are in flight.
						switch (type) {
							case 10://最热商品
								GoodsList mGoodsList1 = JSON.parseObject(responseInfo.result,
										GoodsList.class);
								// Types 10 and 30 share the HomeFragment.Fresh flag, so the first
								// fresh reply of either type clears it and the next reply of
								// either type appends.
								if(HomeFragment.Fresh){
									mInfos1 = mGoodsList1.dataObject;
									mAdapter = new GoodsCommonGridAdapter(mContext,mInfos1);
									mGridView.setAdapter(mAdapter);
									HomeFragment.Fresh = false;
								}else{
									List<GoodsList.GoodsListInfo> mInfos11 = mGoodsList1.dataObject;
									mInfos1.addAll(mInfos11);
									mAdapter.notifyDataSetChanged();
								}
								break;
							// Type 20 always replaces the grid with a local list and a new
							// adapter; it never appends and ignores the refresh flag.
							case 20://十元专区
								GoodsList mGoodsList2 = JSON.parseObject(
										responseInfo.result, GoodsList.class);
								List<GoodsList.GoodsListInfo> mInfos2 = mGoodsList2.dataObject;
								mAdapter = new GoodsCommonGridAdapter(mContext,mInfos2);
								mGridView.setAdapter(mAdapter);
								break;
							case 30://最新揭晓
								GoodsList mGoodsList3 = JSON.parseObject(
										responseInfo.result, GoodsList.class);
								if(HomeFragment.Fresh){
									mInfos3 = mGoodsList3.dataObject;
									mAdapter = new GoodsCommonGridAdapter(mContext,mInfos3);
									mGridView.setAdapter(mAdapter);
									HomeFragment.Fresh = false;
								}else{
									List<GoodsList.GoodsListInfo> mInfos33 = mGoodsList3.dataObject;
									mInfos3.addAll(mInfos33);
									mAdapter.notifyDataSetChanged();
								}
								break;
						}
						break;
					// Code 1 on a later page shows the tips view, if one was given, to say there
					// are no more rows; a fresh load shows nothing.
					case 1:
						if(tips != null && !HomeFragment.Fresh) {
							tips.setVisibility(View.VISIBLE);
						}
						break;
						// Code 2 toasts errorDescription; grid contents stay unchanged.
						case 2:
							MyTools.showTextToast(mContext,
									mCommon.errorDescription);
							break;
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * 获取全部晒单、单个商品晒单
	 * @param type
	 * @param mListView
	 * @param mContext
	 * @param gid
	 * @param pageNo
	 * @param mLayout
	 * @param mTextView
	 * @param mImageView
	 */
	public static void getShareList(final ProgressDialog mDialog, final int type ,final ListView mListView, final Context mContext, String gid, int pageNo, final RelativeLayout mLayout, final TextView mTextView, final TextView mJoinView, final ImageView mImageView, final SwipeRefreshLayout srl) {
		// The dialog is shown before the request and dismissed in both callbacks.
		String url = null;
		mDialog.show();
		final RequestParams params = new RequestParams();
		// Type 1 pages through all shares, type 2 asks for the logged-in user's shares without a
		// page number, and type 3 asks for one item's shares by gid. Any other type leaves url
		// null.
		switch (type){
			case 1://全部晒单
				url = "http://api.shop.example/sun/list";
				params.addBodyParameter("pageNo", String.valueOf(pageNo));
				break;
			case 2://我的晒单
                userId = CacheUtils.getUserId(mContext, "USER_ID", null);
                deviceId = CacheUtils.getDeviceId(mContext, "DEVICE_ID", null);
				url = "https://api.shop.example/sun/user/sun";
				params.addBodyParameter("userId", userId);
				// With user id 42 and device id abc, the login field is "42@@abc".
				params.addBodyParameter("login", userId + "@@" + deviceId);
				break;
			case 3://单个商品晒单
				url = "http://api.shop.example/sun/share";
				params.addBodyParameter("gid", gid);
				break;
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				mCommon = JSON.parseObject(responseInfo.result,Common.class);
				switch (mCommon.code){
					// Success hides the empty-state views and also disables the join view, so it
					// cannot take clicks while hidden.
					case 0:
						mLayout.setVisibility(View.GONE);//提示框
						mTextView.setVisibility(View.GONE);//提示框文字
						mImageView.setVisibility(View.GONE);//提示框图
						srl.setVisibility(View.VISIBLE);//下拉刷新
						mListView.setVisibility(View.VISIBLE);
						mJoinView.setVisibility(View.GONE);
						mJoinView.setEnabled(false);
						// Type 2 rows use ShareList2Adapter and the other types use
						// ShareListAdapter. Both share mInfos and ShareFresh, so switching types
						// needs a fresh load to install the matching adapter before pages are
						// appended.
						if (type == 2) {
							mShare = JSON.parseObject(responseInfo.result,Share.class);
							if(ShareListFragment.ShareFresh){
								mInfos = mShare.dataObject;
								mShareListAdapter2 = new ShareList2Adapter(mContext,mInfos);
								mListView.setAdapter(mShareListAdapter2);
								ShareListFragment.ShareFresh = false;
							}else{
								List<Share.ShareInfo> mInfos11 = mShare.dataObject;
								mInfos.addAll(mInfos11);
								mShareListAdapter2.notifyDataSetChanged();
							}
						}else{
							mShare = JSON.parseObject(responseInfo.result,Share.class);
							if(ShareListFragment.ShareFresh){
								mInfos = mShare.dataObject;
								mShareListAdapter = new ShareListAdapter(mContext,mInfos);
								mListView.setAdapter(mShareListAdapter);
								ShareListFragment.ShareFresh = false;
							}else{
								List<Share.ShareInfo> mInfos11 = mShare.dataObject;
								mInfos.addAll(mInfos11);
								mShareListAdapter.notifyDataSetChanged();
							}
						}
						break;
					// Code 1 keeps already loaded rows on later pages. On a fresh load it shows
					// the empty state and a join button that switches MainActivity.vp_home to page
					// 0; any other code only dismisses the dialog.
					case 1:
						// 下一页没有数据时保留已加载的列表
						if (!ShareListFragment.ShareFresh) {
							break;
						}
						mLayout.setVisibility(View.VISIBLE);
						mTextView.setVisibility(View.VISIBLE);
						mImageView.setVisibility(View.VISIBLE);
						srl.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						mJoinView.setVisibility(View.VISIBLE);
						mJoinView.setEnabled(true);
						mJoinView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MainActivity.vp_home.setCurrentItem(0);
							}
						});
						break;
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same three queries as getShareList, but with no empty-state views. Type 2 also sends pageNo
	 * here.
	 */
	public static void getShareList1(final ProgressDialog mDialog, final int type ,final ListView mListView, final Context mContext,String gid, int pageNo) {
		String url = null;
		mDialog.show();
		final RequestParams params = new RequestParams();
		switch (type){
			case 1://全部晒单
				url = "http://api.shop.example/sun/list";
				params.addBodyParameter("pageNo", String.valueOf(pageNo));
				break;
			case 2://我的晒单
                userId = CacheUtils.getUserId(mContext, "USER_ID", null);
                deviceId = CacheUtils.getDeviceId(mContext, "DEVICE_ID", null);
				url = "https://api.shop.example/sun/user/sun";
				params.addBodyParameter("userId", userId);
				params.addBodyParameter("login", userId + "@@" + deviceId);
				params.addBodyParameter("pageNo", String.valueOf(pageNo));
				break;
			case 3://单个商品晒单
				url = "http://api.shop.example/sun/share";
				params.addBodyParameter("gid", gid);
				break;
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				mCommon = JSON.parseObject(responseInfo.result,Common.class);
				// Only code 0 changes anything; every other code just closes the dialog.
				switch (mCommon.code){
					case 0:
						if (type == 2) {
							mShare = JSON.parseObject(responseInfo.result,Share.class);
							if(ShareListFragment.ShareFresh){
								mInfos = mShare.dataObject;
								mShareListAdapter2 = new ShareList2Adapter(mContext,mInfos);
								mListView.setAdapter(mShareListAdapter2);
								ShareListFragment.ShareFresh = false;
							}else{
								List<Share.ShareInfo> mInfos11 = mShare.dataObject;
								mInfos.addAll(mInfos11);
								mShareListAdapter2.notifyDataSetChanged();
							}
						}else{
							mShare = JSON.parseObject(responseInfo.result,Share.class);
							if(ShareListFragment.ShareFresh){
								mInfos = mShare.dataObject;
								mShareListAdapter = new ShareListAdapter(mContext,mInfos);
								mListView.setAdapter(mShareListAdapter);
								ShareListFragment.ShareFresh = false;
							}else{
								List<Share.ShareInfo> mInfos11 = mShare.dataObject;
								mInfos.addAll(mInfos11);
								mShareListAdapter.notifyDataSetChanged();
							}
						}
						break;
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Like getShareList1, except type 2 sends no pageNo and every reply, type 2 included, is shown
	 * with ShareListAdapter.
	 */
	public static void getShareList2(final ProgressDialog mDialog, final int type ,final ListView mListView, final Context mContext,String gid, int pageNo) {
		String url = null;
		mDialog.show();
		final RequestParams params = new RequestParams();
		switch (type){
			case 1://全部晒单
				url = "http://api.shop.example/sun/list";
				params.addBodyParameter("pageNo", String.valueOf(pageNo));
				break;
			case 2://我的晒单
                userId = CacheUtils.getUserId(mContext, "USER_ID", null);
                deviceId = CacheUtils.getDeviceId(mContext, "DEVICE_ID", null);
				url = "https://api.shop.example/sun/user/sun";
				params.addBodyParameter("userId", userId);
				params.addBodyParameter("login", userId + "@@" + deviceId);
				break;
			case 3://单个商品晒单
				url = "http://api.shop.example/sun/share";
				params.addBodyParameter("gid", gid);
				break;
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				mCommon = JSON.parseObject(responseInfo.result,Common.class);
				switch (mCommon.code){
					case 0:
						mShare = JSON.parseObject(responseInfo.result,Share.class);
						// A fresh load installs a new ShareListAdapter over mInfos; later pages
						// append to mInfos and notify mShareListAdapter, which must come from an
						// earlier fresh load.
						if(ShareListFragment.ShareFresh){
							mInfos = mShare.dataObject;
							mShareListAdapter = new ShareListAdapter(mContext,mInfos);
							mListView.setAdapter(mShareListAdapter);
							ShareListFragment.ShareFresh = false;
						}else{
							List<Share.ShareInfo> mInfos11 = mShare.dataObject;
							mInfos.addAll(mInfos11);
							mShareListAdapter.notifyDataSetChanged();
						}
						break;
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 加入购物车、立即购买（不在购物车中时）
	 * @param GoodsId
	 * @param IndianaId
	 * @param joinTime
     * @throws UnsupportedEncodingException
     */
	public static void JoinToCart(int GoodsId, int IndianaId, int joinTime, final Activity mContext) throws UnsupportedEncodingException {
		RequestParams params = new RequestParams();
		String url = "http://api.shop.example/cart/add";
		Gson gson = new Gson();
		JoinCart joinCart = new JoinCart();
		joinCart.userId = CacheUtils.userId;
		// JoinList is an inner class, so it is created through the joinCart instance.
		JoinCart.JoinList list1 = joinCart.new JoinList();
		list1.goodsId = GoodsId;
		list1.indianaId  = IndianaId;
		list1.joinTime = joinTime;
		joinCart.list = new ArrayList<JoinCart.JoinList>();
		joinCart.list.add(list1);
		// The body is the Gson JSON of joinCart encoded as UTF-8, sent with a JSON content type
		// instead of form fields.
		params.setBodyEntity(new StringEntity(gson.toJson(joinCart),"UTF-8"));
		params.setContentType("application/json");
		System.out.println(gson.toJson(joinCart));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// CommonRequest dismisses CacheUtils.mDialog and reacts to the code; the cart is
				// then reloaded through CartFragment.getCart whatever the code was.
				NetUtils.CommonRequest(responseInfo.result, mContext);
				CartFragment.getCart();
			}

			@Override
			public void onFailure(HttpException e, String s) {

				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 从购物车中选择商品结算
	 * @param id
     * @throws UnsupportedEncodingException
     */
	public static void JoinToCart2(String id, final Activity mContext) throws UnsupportedEncodingException {
		RequestParams params = new RequestParams();
		String url = "http://api.shop.example/cart/add";
		Gson gson = new Gson();
		JoinCart joinCart = new JoinCart();
		joinCart.userId = id;
		joinCart.list = new ArrayList<JoinCart.JoinList>();
		for (int i=0;i<CacheUtils.mGoodsListInfos.size();i++){
			JoinCart.JoinList list1 = joinCart.new JoinList();
			list1.goodsId = CacheUtils.mGoodsListInfos.get(i).goodsId;
			list1.indianaId  = CacheUtils.mGoodsListInfos.get(i).id;
			list1.joinTime = CacheUtils.mGoodsListInfos.get(i).joinTime;
			joinCart.list.add(list1);
		}
		params.setBodyEntity(new StringEntity(gson.toJson(joinCart),"UTF-8"));
		params.setContentType("application/json");
		System.out.println(gson.toJson(joinCart));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				NetUtils.CommonRequest(responseInfo.result, mContext);
				// The selection is cleared only on success, so after a network failure the same
				// items remain selected for another try.
				CacheUtils.mGoodsListInfos.clear();
				CartFragment.getCart();
			}

			@Override
			public void onFailure(HttpException e, String s) {

				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Starts the IAppPay payment for an existing transaction id. The param string has the form
	 * "transid=<id>&appid=<app id>", and 403 is passed through to startPay unchanged.
	 */
	public static void Pay(String transId, final Activity mActivity){
		String params = "transid=" + transId + "&appid=" + "YOUR_IAPPPAY_APP_ID";
		IAppPay.startPay(mActivity, params, new IPayResultCallback() {

			@Override
			public void onPayResult(int resultCode, String signValue,
									String resultInfo) {
                // Result 0 toasts, opens PayCompleteActivity and finishes this activity; any other
                // result only toasts resultInfo.
                switch (resultCode) {
                    case 0://支付成功
                        MyTools.showTextToast(mActivity, resultInfo);
                        mActivity.startActivity(new Intent(mActivity.getApplicationContext(), PayCompleteActivity.class));
                        mActivity.finish();
                        break;
                    default:
                        MyTools.showTextToast(mActivity, resultInfo);
                        break;
                }
            }
        }, 403);
    }

    /**
     * Asks the server for a top-up transaction for Price, then starts the payment with the
     * returned id. It uses the shared CacheUtils.mDialog, which must be created before the call.
     */
    public static void Pay1(final String Price, final Activity mActivity){
        CacheUtils.mDialog.show();
        String url = "http://api.shop.example/aippay/user/android_rechange";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", CacheUtils.userId);
        params.addBodyParameter("price", Price);
        params.addBodyParameter("login", CacheUtils.login);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CacheUtils.mDialog.dismiss();
                common = JSON.parseObject(responseInfo.result, Common.class);
                switch (common.code) {
                    case 0:
                        // On code 0 the reply is parsed again as Pay, and its dataObject is taken
                        // as the transaction id.
                        mPay = JSON.parseObject(responseInfo.result, Pay.class);
                        String params = "transid=" + mPay.dataObject + "&appid=" + "YOUR_IAPPPAY_APP_ID";
                        IAppPay.startPay(mActivity, params, new IPayResultCallback() {

                            @Override
                            public void onPayResult(int resultCode, String signValue,
                                                    String resultInfo) {
                                switch (resultCode) {
                                    case 0://支付成功
                                        MyTools.showTextToast(mActivity, resultInfo);
                                        mActivity.startActivity(new Intent(mActivity.getApplicationContext(), PayCompleteActivity.class));
                                        mActivity.finish();
                                        break;
                                    // Unlike Pay, failed or cancelled results are silent here and
                                    // the activity stays open.
                                    default:
                                        break;
                                }
                            }
                        }, 403);
                        break;
                    case 1:
                        MyTools.showTextToast(mActivity, common.errorDescription);
                        break;
                    // Code 2 marks the user as logged out but, unlike LoginTimeOut, keeps the ids
                    // and does not restart MainActivity.
                    case 2:
                        MyTools.showTextToast(mActivity, common.errorDescription);
                        CacheUtils.putLoginState(mActivity, "LOGIN_STATE", false);
                        break;
                }
            }
            // A network failure closes the dialog and also finishes the calling activity.
            @Override
            public void onFailure(HttpException e, String s) {
                CacheUtils.mDialog.dismiss();
                MyTools.showTextToast(mActivity, "网络连接失败，请检查网络状态！");
                mActivity.finish();
            }
        });
    }
    /**
     * 请求出错情况统一处理
     */
    public static void CommonRequest(String Json, Activity mContext) {
        CacheUtils.mDialog.dismiss();
        mCommon = JSON.parseObject(Json, Common.class);
        switch (mCommon.code) {
            case 0:
                MyTools.showTextToast(mContext, mCommon.errorDescription);
                break;
            case 1:
                MyTools.showTextToast(mContext, mCommon.errorDescription);
                break;
            case 2:
                LoginTimeOut(mContext, mCommon);//登陆超时
                break;
        }
    }
    /**
     * Clears the login flag, device id and user id, finishes the existing MainActivity, and starts
     * a new one from mActivity before finishing mActivity itself, because the intent needs a live
     * activity to start from.
     */
    public static void LoginTimeOut(Activity mActivity,Common mCommon){
        Toast.makeText(mActivity, "登录超时，请重新登录！", Toast.LENGTH_SHORT).show();
        CacheUtils.putLoginState(mActivity.getApplicationContext(), "LOGIN_STATE", false);
        CacheUtils.putDeviceId(mActivity.getApplicationContext(), "DEVICE_ID", null);
        CacheUtils.putUserId(mActivity, "USER_ID", null);
        MainActivity.mActivity.finish();
        Intent intent = new Intent(mActivity, MainActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }
	/**
	 * Closes the shared dialog, toasts the network error, and finishes both the current activity
	 * and MainActivity.mActivity.
	 */
	public static void OutLine(Activity mActivity){
		CacheUtils.mDialog.dismiss();
		MyTools.showTextToast(mActivity, "网络连接失败，请检查网络状态！");
		mActivity.finish();
		MainActivity.mActivity.finish();
	}
	/**
	 * 下拉刷新，滑动到底部获取下一页
     * @param mLayout
     * @param mHandler
     * @param message
     * @param mListView
     */
	public static void Refresh(final SwipeRefreshLayout mLayout,
                               final Handler mHandler, final int message,
                               ListView mListView, final Context mContext) {
		// Sets the colour of the refresh spinner.
		mLayout.setColorSchemeColors(Color.parseColor("#e4404b")); // ;设置小圆圈的颜色
		// 下拉刷新
		mLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull resets CacheUtils.PageNo to 1 and sets CacheUtils.FreshState, then posts
				// message for the owner's handler to reload. The spinner is stopped at once rather
				// than when the reply arrives.
				CacheUtils.PageNo = 1;
				CacheUtils.FreshState = true;
				mHandler.sendEmptyMessage(message);
				mLayout.setRefreshing(false);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 判断是否滚动到底部（每页12条）
						if (view.getCount() % 12 == 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
							CacheUtils.PageNo++;
							mHandler.sendEmptyMessage(message);

						}
						break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
			}
		});
	}
	/**
	 * Counter that the runnable below lowers by one on each tick.
	 */
	public static long recLen = 0;
	public static Handler handler = new Handler();
	/**
	 * Each tick lowers recLen, redraws mAdapter and reposts itself 1000 ms later on handler, so it
	 * keeps running until removed with handler.removeCallbacks. mAdapter must already be set by
	 * getGoodsGrid before the first post.
	 */
	public static Runnable runnable = new Runnable() {

		@Override
		public void run() {
			recLen--;
			mAdapter.notifyDataSetChanged();
			handler.postDelayed(this, 1000);
		}
	};
}
