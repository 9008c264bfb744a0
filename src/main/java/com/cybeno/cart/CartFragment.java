/*
 * Drives the cart screen. It loads the cart with a POST request and shows either the item list or,
 * when the list is empty, a grid of recommended goods. An edit toggle switches the bottom button
 * between submitting an order and deleting checked items. The views, lists and flags are static
 * fields shared with other classes, and `handler` routes load requests to `getCart` and
 * `getGoodsGrid`. `initView` must run before a load touches the views. Selection feeds
 * `iids`/`gids` when the user is logged in and `mInfos2` when logged out, and `delCart` or the
 * logged-out delete branch consumes them.
 */
package com.cybeno.cart;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.CartListAdapter;
import com.cybeno.adapter.GoodsCommonGridAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.GoodsList;
import com.cybeno.bean.GoodsListUp;
import com.cybeno.fragment.BaseFragment;
import com.cybeno.goods.GoodsOfCommonActivity;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;
import com.cybeno.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CartFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener {
	public static TextView tv_cart_number;// 购物车物品的件数

	public static TextView tv_cart_gold;// 头币的数量

	/**
	 * Checkbox used as the edit/done toggle; its checked state drives edit mode through
	 * `onCheckedChanged`.
	 */
	private static CheckBox tv_cart_delete;

	private Intent mIntent;

	private Intent intent2;

	private static CartListAdapter mAdapter;

	private static ListView lv_cart;

	// 存放所有商品图片数据;
	public static ArrayList<String> mGoodsImgs = new ArrayList<String>();

	// 存放所有商品名称数据;
	public static ArrayList<String> mGoodsNames = new ArrayList<String>();

	// 存放所有商品期号数据;
	public static ArrayList<String> mGoodsParts = new ArrayList<String>();

	// 存放所有商品头币数据（参与份数）;
	public static ArrayList<String> mGoodsJoins = new ArrayList<String>();

	// 存放所有商品id;
	public static ArrayList<String> mGoodsCarts = new ArrayList<String>();

	private static Button btn_cart_commit;

	/**
	 * True while edit mode is on; the bottom button's click handler branches on it to submit or
	 * delete.
	 */
	public static boolean isShow = false;

	/**
	 * Set true or false only by the select-all checkbox in `onCheckedChanged`.
	 */
	public static boolean isCheck = false;

	private static CheckBox cb_cartList_all;

	private static TextView tv_cart_tip1;

	private static TextView tv_cartList_tip1;

	// 热门推荐商品列表
	private static MyGridView gv_cart_no;
	private static GoodsCommonGridAdapter mAdapter1;
	private static List<GoodsList.GoodsListInfo> mInfos1;
	private static GoodsList mGoodsList1;
	/**
	 * Page sent to the recommendation request; nothing in this class changes it from 1.
	 */
	private static int pageNo = 1;

	private static ScrollView sv_cart_no;

	private static RelativeLayout rl_cart_function;

	private static String userId;

	private static String deviceId;

	private static Common mCommon;

	private static GoodsList mGoodsList;

	private static List<GoodsList.GoodsListInfo> mGoodsListInfos;

	/**
	 * Message codes for `handler`: `getList` reloads the cart, `getList2` loads the recommendation
	 * grid.
	 */
	private static final int getList = 1;

	private static final int getList2 = 2;

	private static GoodsListUp goodsListUp;

	/**
	 * Logged-out selection: entries of `CacheUtils.mGoodsListInfos` that are checked, removed from
	 * that list on delete.
	 */
	private static List<GoodsList.GoodsListInfo> mInfos2 = new ArrayList<GoodsList.GoodsListInfo>();

	/**
	 * Logged-in selection, kept index-aligned with `gids`; both are rebuilt from scratch on each
	 * selection change and joined into request fields by `delCart`.
	 */
	public static List<String> iids = new ArrayList<String>();

	public static List<String> gids = new ArrayList<String>();

	/**
	 * Lets loads be requested with `sendEmptyMessage` from network callbacks and lifecycle methods
	 * alike; returning false leaves the message open to other handling.
	 */
	private static Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case getList:
				getCart();
				break;

			case getList2:
				getGoodsGrid();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public View initView() {

		// Binds the static view fields before asking for a cart load, because `getCart` returns
		// early while `lv_cart` is null.
		View view = View.inflate(mActivity, R.layout.fragment_cart, null);

		// 获取登录用户id,用于购物车数据展示
		userId = CacheUtils.getUserId(mActivity, "USER_ID", null);

		// 设备id
		deviceId = CacheUtils.getDeviceId(mActivity, "DEVICE_ID", null);

		// 提交订单跳转时封装意图;
		mIntent = new Intent(mActivity, ConfirmListActivity.class);

		lv_cart = (ListView) view.findViewById(R.id.lv_cart);
		tv_cart_number = (TextView) view.findViewById(R.id.tv_cart_number);
		tv_cart_gold = (TextView) view.findViewById(R.id.tv_cart_gold);
		tv_cart_delete = (CheckBox) view.findViewById(R.id.tv_cart_delete);
		btn_cart_commit = (Button) view.findViewById(R.id.btn_cart_commit);
		cb_cartList_all = (CheckBox) view.findViewById(R.id.cb_cartList_all);
		tv_cart_tip1 = (TextView) view.findViewById(R.id.tv_cart_tip1);
		tv_cartList_tip1 = (TextView) view.findViewById(R.id.tv_cartList_tip1);
		gv_cart_no = (MyGridView) view.findViewById(R.id.gv_cart_no);
		rl_cart_function = (RelativeLayout) view
				.findViewById(R.id.rl_cart_function);
		sv_cart_no = (ScrollView) view.findViewById(R.id.sv_cart_no);

		// 获取购物车商品列表
		handler.sendEmptyMessage(getList);

		// 初始化goodsListUp数据集合
		goodsListUp = new GoodsListUp();

		// The list must exist before the edit toggle fires, since the logged-in edit branch
		// appends to it.
		goodsListUp.list = new ArrayList<GoodsListUp.GoodsListUpInfo>();

		// cartfragment编辑/完成点击事件
		tv_cart_delete.setOnCheckedChangeListener(this);

		// 购物车全选
		cb_cartList_all.setOnCheckedChangeListener(this);

		// 热门推荐商品点击事件
		gv_cart_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Builds the detail extras from the tapped row of the grid adapter's list, so the
				// position indexes `mAdapter1.mList`.
				intent2 = new Intent(mActivity, GoodsOfCommonActivity.class);

				intent2.putExtra("img",
						mAdapter1.mList.get(arg2).goodsImg);
				intent2.putExtra("name",
						mAdapter1.mList.get(arg2).goodsName);
				intent2.putExtra("id",
						String.valueOf(mAdapter1.mList.get(arg2).id));
				intent2.putExtra("goodsId", String.valueOf(mAdapter1.mList.get(arg2).goodsId));
				intent2.putExtra("indianaId",
						String.valueOf(mAdapter1.mList.get(arg2).indianaId));
				intent2.putExtra("need",
						String.valueOf(mAdapter1.mList.get(arg2).totalNeedTime));
				// Remaining shares are the total minus the shares taken, e.g. need 120 and
				// partTime 30 give "90".
				intent2.putExtra("surplus",
						String.valueOf(mAdapter1.mList.get(arg2).totalNeedTime
								- mAdapter1.mList.get(arg2).partTime));
				// Progress percent, truncated to int: partTime 30 of 120 gives 0.25 * 100 = 25;
				// the double cast keeps the integer division from yielding 0.
				intent2.putExtra("plan",
						(int) ((double) mAdapter1.mList.get(arg2).partTime
								/ mAdapter1.mList.get(arg2).totalNeedTime * 100));
				intent2.putExtra("type",
						String.valueOf(mAdapter1.mList.get(arg2).type));
				mActivity.startActivity(intent2);
			}
		});

		// 提交订单/删除按钮点击事件
		btn_cart_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside edit mode the button submits an order; in edit mode it deletes the
				// checked items.
				if (!isShow) {
					if (CacheUtils.getLoginState(mActivity, "LOGIN_STATE",
							false)) {
						// 清空数组;
						mGoodsImgs.removeAll(mGoodsImgs);
						mGoodsNames.removeAll(mGoodsNames);
						mGoodsJoins.removeAll(mGoodsJoins);
						mGoodsParts.removeAll(mGoodsParts);
						mGoodsCarts.removeAll(mGoodsCarts);

						// 保存购物车中所有商品数据;
						for (int i = 0; i < lv_cart.getCount(); i++) {
							// The five static lists are filled in parallel, so the same index in
							// each describes one cart item for `ConfirmListActivity`; rows are
							// read from `mGoodsListInfos`, which backs the list in the logged-in
							// load.
							mGoodsImgs.add(mGoodsListInfos.get(i).goodsImg);

							mGoodsNames.add(mGoodsListInfos.get(i).goodsName);

							System.out.println(String.valueOf(lv_cart
									.getCount()));
							mGoodsJoins.add(String.valueOf(mGoodsListInfos.get(i).joinTime));
							// 获取期号;
							mGoodsParts.add("期号："
									+ String.valueOf(mGoodsListInfos.get(i).indianaId));

							// 获取购物车id;
							mGoodsCarts.add(String
									.valueOf(mGoodsListInfos.get(i).id));
						}

						// Passes the item count and the gold total already shown in
						// `tv_cart_gold`.
						mIntent.putExtra("num",
								String.valueOf(lv_cart.getCount()));
						mIntent.putExtra("gold", tv_cart_gold.getText()
								.toString());

						startActivity(mIntent);
					} else {
						Toast.makeText(mActivity, "请登录后再提交!", Toast.LENGTH_SHORT).show();
					}
				} else {
					try {
						if (CacheUtils.getLoginState(mActivity,
								"LOGIN_STATE", false)) {
							delCart();
						} else {
							// Logged-out delete works on the local list only: it drops the checked
							// entries, leaves edit mode, then reloads so the list and counts are
							// rebuilt.
							CacheUtils.mGoodsListInfos.removeAll(mInfos2);
							tv_cart_delete.setText("编辑");
							isShow = false;
							cb_cartList_all.setChecked(false);
							cb_cartList_all.setVisibility(View.GONE);
							mAdapter.notifyDataSetChanged();
							btn_cart_commit.setText("提交订单");
							tv_cart_tip1.setVisibility(View.VISIBLE);
							tv_cart_gold.setVisibility(View.VISIBLE);
							tv_cartList_tip1.setVisibility(View.VISIBLE);
							tv_cart_number.setText("共 "
									+ String.valueOf(lv_cart.getCount())
									+ " 件商品");
							handler.sendEmptyMessage(getList);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		});

		return view;
	}

	/**
	 * 批量删除购物车中的商品
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void delCart() throws UnsupportedEncodingException {
		// Sends the logged-in selection to the server and, on a code 0 reply, shows its message
		// and reloads the cart. The edit UI is reset on any successful response, before the code
		// is checked.
		final RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		String url = "https://api.cartshop.example/cart/delcarts";
		params.addBodyParameter("userId", userId);

		// Joins the selection into one comma string by stripping the list brackets, e.g. `iids`
		// [5, 8] prints as "[5, 8]" and becomes "5, 8"; an empty list becomes "".
		if (StringUtils.strip(iids.toString(), "[]") != null) {
			params.addBodyParameter("iid",
					StringUtils.strip(iids.toString(), "[]"));
		}
		if (StringUtils.strip(gids.toString(), "[]") != null) {
			params.addBodyParameter("gid",
					StringUtils.strip(gids.toString(), "[]"));
		}
		// The login field pairs the user id and device id with "@@" between them.
		params.addBodyParameter("login", userId + "@@" + deviceId);
		System.out.println(params.toString());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				tv_cart_delete.setText("编辑");
				isShow = false;
				cb_cartList_all.setChecked(false);
				cb_cartList_all.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				btn_cart_commit.setText("提交订单");
				tv_cart_tip1.setVisibility(View.VISIBLE);
				tv_cart_gold.setVisibility(View.VISIBLE);
				tv_cartList_tip1.setVisibility(View.VISIBLE);
				tv_cart_number.setText("共 " + String.valueOf(lv_cart.getCount())
						+ " 件商品");
				// Only code 0 shows the server message and reloads the cart; other codes leave the
				// screen reset but unreloaded.
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) {
				case 0:
					MyTools.showTextToast(mActivity, mCommon.errorDescription);
					handler.sendEmptyMessage(getList);
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mActivity, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取购物车中的商品数据
	 */
	public static void getCart() {
		// 当前主界面的清单页还没建过时只更新底部的数量
		if (lv_cart == null || lv_cart.getContext() != MainActivity.mActivity) {
			((MainActivity) MainActivity.mActivity).getCart();
			// Nothing more happens here when the list view is missing or belongs to another
			// context; `MainActivity.getCart` handles the update instead.
			return;
		}
		// Only `userId` is sent; the reply's code picks which view set is shown.
		final RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		String url = "http://api.cartshop.example/cart/corder";
		params.addBodyParameter("userId", userId);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) {
				// In the code 1 branch, a logged-in user sees the recommendation grid and the main
				// badge is hidden; a logged-out user sees the local list when it has entries, or
				// the grid when it has none.
				case 1:
					if (CacheUtils.getLoginState(mActivity, "LOGIN_STATE",
							false)) {
						rl_cart_function.setVisibility(View.GONE);
						lv_cart.setVisibility(View.GONE);
						tv_cart_delete.setVisibility(View.GONE);
						sv_cart_no.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(getList2);
						// 热门推荐ScrollView滚动到顶部
						sv_cart_no.smoothScrollTo(0, 0);
						MainActivity.tv_main_cartNum.setVisibility(View.INVISIBLE);
					} else {
						// Logged-out carts show `CacheUtils.mGoodsListInfos` directly, so the
						// badge count is that list's size.
						if (CacheUtils.mGoodsListInfos.size() > 0) {
							sv_cart_no.setVisibility(View.GONE);
							rl_cart_function.setVisibility(View.VISIBLE);
							lv_cart.setVisibility(View.VISIBLE);
							tv_cart_delete.setVisibility(View.VISIBLE);
							mAdapter = new CartListAdapter(
									MainActivity.mActivity,
									CacheUtils.mGoodsListInfos);
							lv_cart.setAdapter(mAdapter);
							tv_cart_number.setText("共 "
									+ String.valueOf(lv_cart.getCount())
									+ " 件商品");
							MainActivity.tv_main_cartNum.setVisibility(View.VISIBLE);
							MainActivity.tv_main_cartNum.setText(String.valueOf(CacheUtils.mGoodsListInfos
									.size()));
						} else {
							rl_cart_function.setVisibility(View.GONE);
							lv_cart.setVisibility(View.GONE);
							tv_cart_delete.setVisibility(View.GONE);
							sv_cart_no.setVisibility(View.VISIBLE);
							handler.sendEmptyMessage(getList2);
							MainActivity.tv_main_cartNum.setVisibility(View.INVISIBLE);
						}
					}
					break;
				// Code 0 carries the item list; the adapter is rebuilt each time so the list
				// always reflects the last reply.
				case 0:
					// 购物车有商品
					sv_cart_no.setVisibility(View.GONE);
					rl_cart_function.setVisibility(View.VISIBLE);
					lv_cart.setVisibility(View.VISIBLE);
					tv_cart_delete.setVisibility(View.VISIBLE);
					mGoodsList = JSON.parseObject(responseInfo.result,
							GoodsList.class);
					// 取出json数组
					mGoodsListInfos = mGoodsList.dataObject;
					mAdapter = new CartListAdapter(MainActivity.mActivity,
							mGoodsListInfos);
					lv_cart.setAdapter(mAdapter);
					tv_cart_number.setText("共 "
							+ String.valueOf(lv_cart.getCount()) + " 件商品");
					MainActivity.tv_main_cartNum.setVisibility(View.VISIBLE);
					MainActivity.tv_main_cartNum.setText(String.valueOf(mGoodsList.dataObject
							.size()));
					// Gold is joinTime times 10 for type 1 items and times 100 otherwise, e.g.
					// type 1 with joinTime 3 plus type 2 with joinTime 2 gives 30 + 200 = 230.
					int sum = 0;
					for (int i = 0; i < mGoodsListInfos.size(); i++) {
						if (mGoodsListInfos.get(i).type == 1) {
							sum = sum + mGoodsListInfos.get(i).joinTime * 10;
						} else {
							sum = sum + mGoodsListInfos.get(i).joinTime * 100;
						}
					}
					tv_cart_gold.setText(String.valueOf(sum));
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MainActivity.mActivity, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	// 获取热门推荐列表
	private static void getGoodsGrid() {
		// Loads one page of recommended goods into the grid; tapping a grid item opens its detail
		// screen through the click listener set in `initView`.
		HttpUtils http = new HttpUtils();
		final RequestParams params = new RequestParams();
		String url = "http://api.cartshop.example/indiana/hot";
		params.addBodyParameter("pageNo", String.valueOf(pageNo));
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) {
				case 0:
					// Scrolls to the top before replacing the grid contents.
					sv_cart_no.smoothScrollTo(0, 0);
					mGoodsList1 = JSON.parseObject(responseInfo.result,
							GoodsList.class);
					// 取出json数组
					mInfos1 = mGoodsList1.dataObject;
					mAdapter1 = new GoodsCommonGridAdapter(
							MainActivity.mActivity, mInfos1);
					gv_cart_no.setAdapter(mAdapter1);
					// Clears focus on the grid, which sits inside `sv_cart_no`.
					gv_cart_no.setFocusable(false);
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failures go to `NetUtils.OutLine` rather than a toast.
				NetUtils.OutLine(MainActivity.mActivity);
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Handles both the edit toggle and the select-all box; a `setChecked` call that changes
		// state also lands here.
		switch (buttonView.getId()) {
		case R.id.tv_cart_delete:
			if (isChecked) {
				tv_cart_delete.setText("完成");
				isShow = true;
				cb_cartList_all.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				btn_cart_commit.setText("删除");
				tv_cart_tip1.setVisibility(View.GONE);
				tv_cart_gold.setVisibility(View.GONE);
				tv_cartList_tip1.setVisibility(View.GONE);
				tv_cart_number.setText("共 0 件商品");
				if (CacheUtils.getLoginState(mActivity, "LOGIN_STATE",
						false)) {
					// Logged in, entering edit mode appends an entry carrying the first item's
					// joinTime, so `mGoodsListInfos` must hold at least one item.
					GoodsListUp.GoodsListUpInfo info = goodsListUp.new GoodsListUpInfo();
					info.joinTime = mGoodsListInfos.get(0).joinTime;
					goodsListUp.list.add(info);
				}
			} else {
				tv_cart_delete.setText("编辑");
				isShow = false;
				cb_cartList_all.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				btn_cart_commit.setText("提交订单");
				tv_cart_tip1.setVisibility(View.VISIBLE);
				tv_cart_gold.setVisibility(View.VISIBLE);
				tv_cartList_tip1.setVisibility(View.VISIBLE);
				tv_cart_number.setText("共 " + String.valueOf(lv_cart.getCount())
						+ " 件商品");
			}
			break;

		// Select-all rebuilds the selection lists from every row index, by login state, and
		// clearing it empties them and shows a count of 0.
		case R.id.cb_cartList_all:
			if (isChecked) {
				isCheck = true;
				mAdapter.notifyDataSetChanged();
				tv_cart_number.setText("共 " + String.valueOf(lv_cart.getCount())
						+ " 件商品");
				iids.removeAll(iids);
				gids.removeAll(gids);
				mInfos2.removeAll(mInfos2);
				// Loops over the adapter count, so the logged-out branch relies on that count
				// matching `CacheUtils.mGoodsListInfos`.
				for (int i = 0; i < lv_cart.getCount(); i++) {
					if (CacheUtils.getLoginState(mActivity,
							"LOGIN_STATE", false)) {
						iids.add(String.valueOf(mGoodsListInfos.get(i).indianaId));
						gids.add(String.valueOf(mGoodsListInfos.get(i).goodsId));
					} else {
						mInfos2.add(CacheUtils.mGoodsListInfos.get(i));
					}
				}
			} else {
				isCheck = false;
				mAdapter.notifyDataSetChanged();
				tv_cart_number.setText("共 0 件商品");
				iids.removeAll(iids);
				gids.removeAll(gids);
				mInfos2.removeAll(mInfos2);
			}
			break;
		}
	}

	/**
	 * 按Cb改变时,购物车件数也会发生改变
	 */
	public static void cartNumber() {
		// Recounts the checked rows and rebuilds the selection lists from the row checkboxes. It
		// then syncs the select-all box: zero checked unchecks it, all checked checks it, and any
		// count in between leaves it as it is.
		int sum = 0;

		iids.removeAll(iids);
		gids.removeAll(gids);
		mInfos2.removeAll(mInfos2);
		for (int i = 0; i < lv_cart.getCount(); i++) {
			// Only rows on screen exist as child views, so position i maps to child i minus the
			// first visible position (first visible 3, i = 5 gives child 2); rows off screen give
			// null and are skipped.
			if (lv_cart.getChildAt(i - lv_cart.getFirstVisiblePosition()) != null) {
				if (((CheckBox) lv_cart.getChildAt(i - lv_cart.getFirstVisiblePosition()).findViewById(
						R.id.cb_cartList_check)).isChecked()) {
					sum++;
					if (CacheUtils.getLoginState(mActivity,
							"LOGIN_STATE", false)) {
						iids.add(String.valueOf(mGoodsListInfos.get(i).indianaId));
						gids.add(String.valueOf(mGoodsListInfos.get(i).goodsId));
					} else {
						mInfos2.add(CacheUtils.mGoodsListInfos.get(i));
					}
				}
			}
		}
		// Checking select-all here fires `onCheckedChanged`, which rebuilds the selection lists
		// for every row again.
		if (sum == 0) {
			cb_cartList_all.setChecked(false);
		} else if (sum == lv_cart.getCount()) {
			cb_cartList_all.setChecked(true);
		}
		tv_cart_number.setText("共 " + String.valueOf(sum) + " 件商品");
	}

	/**
	 * Reloads the cart each time the fragment returns to the foreground, and reports the resume to
	 * `MobclickAgent`.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 获取购物车商品列表
		handler.sendEmptyMessage(getList);
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
