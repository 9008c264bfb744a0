/*
 * Profile tab: it shows the user's name, ID, coin count and avatar, and leads to the record and
 * settings screens. initView inflates the layout, injects the views, creates the progress dialog
 * and reads the stored user and device IDs. initData wires the clicks and loads the profile, and
 * onResume loads it again. getUserInfo posts the ID and a login string built from both IDs, fills
 * the views, and saves the coin count under USER_GOLD, which MyGoldActivity reads for its balance.
 * The response also sets user, nickName and head, which onClick passes to the account settings
 * screen.
 */
package com.cybeno.person;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.bean.Common;
import com.cybeno.bean.User;
import com.cybeno.fragment.BaseFragment;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;
import com.cybeno.view.CircularImage;

public class PersonFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(R.id.ci_person_head)
	public static CircularImage ci_person_head;
	@ViewInject(R.id.tv_person_userId)
	private TextView tv_person_userId;
	@ViewInject(R.id.tv_person_name)
	private TextView tv_person_name;
	@ViewInject(R.id.rv_person_gold)
	private TextView rv_person_gold;
	@ViewInject(R.id.btn_person_set)
	private Button btn_person_set;
	@ViewInject(R.id.rl_person_indianaRecord)
	private RelativeLayout rl_person_indianaRecord;
	@ViewInject(R.id.rl_person_lotteryRecord)
	private RelativeLayout rl_person_lotteryRecord;
	@ViewInject(R.id.rl_person_shareRecord)
	private RelativeLayout rl_person_shareRecord;
	@ViewInject(R.id.rl_person_inviteFriend)
	private RelativeLayout rl_person_inviteFriend;
	@ViewInject(R.id.rl_person_rewardDetail)
	private RelativeLayout rl_person_rewardDetail;
	@ViewInject(R.id.rl_person_myGold)
	private RelativeLayout rl_person_myGold;
	@ViewInject(R.id.rl_person_accountSet)
	private RelativeLayout rl_person_accountSet;
	private Context mContext;
	private String userId, deviceId;
	private User user;
	public static Bitmap upload;
	private Common common;
	/**
	 * Created in initView; shown at the start of each profile load and dismissed by both
	 * callbacks.
	 */
	private ProgressDialog mDialog;
	/**
	 * Copied from the last successful profile response and passed to AccountSetActivity.
	 */
	private String nickName,head;

	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_person, null);
		// Fills the ViewInject fields from the inflated view; initData's listener calls need them
		// filled.
		ViewUtils.inject(this, view);
		mContext = mActivity;
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("请稍候");
		// Both IDs are read once here; getUserInfo builds the login value from them.
		userId = CacheUtils.getUserId(mContext, "USER_ID", null);
		deviceId = CacheUtils.getDeviceId(mContext, "DEVICE_ID", null);
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		btn_person_set.setOnClickListener(this);
		ci_person_head.setOnClickListener(this);
		rl_person_indianaRecord.setOnClickListener(this);
		rl_person_lotteryRecord.setOnClickListener(this);
		rl_person_shareRecord.setOnClickListener(this);
		rl_person_inviteFriend.setOnClickListener(this);
		rl_person_rewardDetail.setOnClickListener(this);
		rl_person_myGold.setOnClickListener(this);
		rl_person_accountSet.setOnClickListener(this);
		// First profile load; onResume also calls getUserInfo, so more than one load can run.
		getUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ci_person_head:
			// Tapping the avatar opens the picture picker.
			MyTools.showPicturePicker(mActivity, false);
			break;
		case R.id.btn_person_set:// 设置
			startActivity(new Intent(mActivity, SetActivity.class));
			break;
		case R.id.rl_person_accountSet:
			// user is set only by a response with code 0, so tapping account settings does nothing
			// until a profile has loaded.
			if (user == null) {
				break;
			}
			Intent setIntent = new Intent(mContext, AccountSetActivity.class);
			setIntent.putExtra("url", "");
			setIntent.putExtra("nickyName", nickName);
			// Unlike nickName and head, the phone is read from the user object itself.
			setIntent.putExtra("phone", user.dataObject.userPhone);
			setIntent.putExtra("head", head);
			startActivity(setIntent);
			break;
		case R.id.rl_person_myGold:
			startActivity(new Intent(mActivity, MyGoldActivity.class));
			break;
		case R.id.rl_person_indianaRecord:// 参与记录
			startActivity(new Intent(mActivity, IndianaRecordActivity.class));
			break;
		case R.id.rl_person_lotteryRecord:// 中奖记录
			startActivity(new Intent(mActivity, LotteryRecordActivity.class));
			break;
		case R.id.rl_person_shareRecord:// 晒单记录
			startActivity(new Intent(mActivity, ShareRecordActivity.class));
			break;
		case R.id.rl_person_inviteFriend:// 邀请好友
			startActivity(new Intent(mActivity, InviteFriendActivity.class));
			break;
		case R.id.rl_person_rewardDetail:// 奖励明细
			startActivity(new Intent(mActivity, RewardRecordActivity.class));
			break;
		}
	}

	public void getUserInfo() {
		mDialog.show();
		String url = "https://api.shop-app.example/users/user/getUserMessage";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// The login value joins the two IDs with "@@"; for example, userId "42" and deviceId "d9"
		// give "42@@d9".
		params.addBodyParameter("login", userId + "@@" + deviceId);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						mDialog.dismiss();
						// Parsed first as Common to read the code; the body is parsed as User only
						// when the code is 0.
						common = JSON.parseObject(arg0.result, Common.class);
						switch (common.code) {
						case 0:// ok
							user = JSON.parseObject(arg0.result, User.class);
							tv_person_name.setText(user.dataObject.userName);
							tv_person_userId.setText("ID：" + userId);
							rv_person_gold.setText("金币："
									+ String.valueOf(user.dataObject.userGold));
							// Saves the coin count as a string under USER_GOLD; MyGoldActivity
							// shows this stored value.
							CacheUtils.putUserGold(mActivity,"USER_GOLD",
									String.valueOf(user.dataObject.userGold));
							// A non-null head path is appended to the image host and loaded into
							// the avatar; otherwise the default icon is set as its background.
							if (user.dataObject.userHead != null) {
								BitmapUtils bitmapUtils = new BitmapUtils(
										mContext);
								bitmapUtils.display(ci_person_head,
										"http://img.shop-app.example/"
												+ user.dataObject.userHead);
							}else
								ci_person_head
								.setBackgroundResource(R.drawable.icon);
							nickName = user.dataObject.userName;
							head = user.dataObject.userHead;
							break;
						case 1:
							MyTools.showTextToast(mContext,
									common.errorDescription);
							break;
						case 2:
							// Besides the timeout handling, the stored login state is set to
							// false.
							NetUtils.LoginTimeOut(mActivity, common);
							CacheUtils.putLoginState(mContext, 
									"LOGIN_STATE", false);
							break;
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mDialog.dismiss();
						MyTools.showTextToast(mContext, "网络连接失败，请检查网络状态！");
						// A network failure closes the whole host activity, not just this
						// fragment.
						mActivity.finish();
					}
				});
	}

	public void onResume() {
		super.onResume();
		// Reloads on every resume, so a name, avatar or coin count changed on another screen
		// appears when the user returns.
		getUserInfo();
		MobclickAgent.onResume(mActivity);
	}
	
	/**
	 * Pairs with onResume to report this screen's usage to MobclickAgent.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}

}
