/*
 * Signs a user in and links to the sign-up and password-recovery screens. initView inflates the
 * layout and injects its views, and initData, which needs those views, wires the click listeners.
 * The login button posts username, password and a fixed deviceId. On code 0 the reply is parsed
 * again as a User, whose id and gold are stored through CacheUtils, and the host activity is
 * swapped for MainActivity. If CacheUtils.mGoodsListInfos holds items, they are then sent to the
 * cart for the new user id.
 */
package com.cybeno.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.Check;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(R.id.et_login_userId)
	private EditText et_login_userId;

	@ViewInject(R.id.et_login_pwd)
	private EditText et_login_pwd;

	@ViewInject(R.id.btn_login_login)
	private Button btn_login_login;

	@ViewInject(R.id.tv_login_regist)
	private TextView tv_login_regist;

	@ViewInject(R.id.tv_login_lostPwd)
	private TextView tv_login_lostPwd;

	private Context context;

	private User mUser;

	private Common mCommon;

	private ProgressDialog pd;

	@SuppressLint("InlinedApi")
	@Override
	public View initView() {
		// The layout is inflated against the host activity, and the status bar flag applies to the
		// host window, so it affects the whole activity.
		View view = View.inflate(mActivity, R.layout.activity_login, null);
		mActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Injection binds fields from the inflated view rather than the activity, since the
		// fragment's layout is not yet attached.
		ViewUtils.inject(this, view);
		context = mActivity;
		pd = new ProgressDialog(context);
		pd.setMessage("请稍候");
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// These listeners use views injected in initView, so initView must run first.
		tv_login_lostPwd.setOnClickListener(this);
		btn_login_login.setOnClickListener(this);
		tv_login_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_login:
			// Account is checked first and password second; the password check runs only if the
			// account one passed.
			if (Check.checkNull(et_login_userId, "账号", context)
					&& Check.checkNull(et_login_pwd, "密码", context)) {
				Login();
			}
			break;
		case R.id.tv_login_regist:
			startActivity(new Intent(mActivity, RegistActivity.class));
			break;
		case R.id.tv_login_lostPwd:
			startActivity(new Intent(mActivity, FoundByPhone.class));
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void Login() {
		pd.show();
		String url = "https://api.app.example/users/login";
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		formatter.format(curDate);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", et_login_userId.getText().toString()
				.trim());
		params.addBodyParameter("password", et_login_pwd.getText().toString()
				.trim());
		// The same "123456" value is stored as DEVICE_ID after a successful login.
		params.addBodyParameter("deviceId", "123456");
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pd.dismiss();
						mCommon = JSON.parseObject(responseInfo.result,
								Common.class);
						// The reply is parsed twice: once as Common to read the code, and, only on
						// code 0, again as User to read dataObject.
						switch (mCommon.code) {
						case 0:
							mUser = JSON.parseObject(responseInfo.result,
									User.class);
							// The login flag is stored before the user id, device id and gold, all
							// under fixed keys.
							CacheUtils.putLoginState(context, "LOGIN_STATE",
									true);
							CacheUtils.putUserId(context, "USER_ID",
									mUser.dataObject.id + "");
							CacheUtils.putDeviceId(context, "DEVICE_ID",
									"123456");
							CacheUtils.putUserGold(context, "USER_GOLD",
									mUser.dataObject.userGold + "");
							mActivity.finish();
							startActivity(new Intent(context,
									MainActivity.class));
							MyTools.showTextToast(context,
									mCommon.errorDescription);
							// A size of 1 or more means pending goods exist; an
							// UnsupportedEncodingException from JoinToCart2 is only printed, and
							// login still counts as successful.
							if (CacheUtils.mGoodsListInfos.size() >= 1) {
								try {
									NetUtils.JoinToCart2(mUser.dataObject.id
											+ "", mActivity);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							break;
						case 1:
							MyTools.showTextToast(context,
									mCommon.errorDescription);
							break;
						case 2:
							MyTools.showTextToast(context,
									mCommon.errorDescription);
							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						MyTools.showTextToast(context, "网络连接失败，请检查网络状态！");
						// On a network failure the whole host activity is closed, not just the
						// dialog.
						mActivity.finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
