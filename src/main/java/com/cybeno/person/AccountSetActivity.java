/*
 * Shows the account settings screen: the avatar, nickname and phone passed in the launching
 * intent, plus entries for changing phone, password, address and avatar. Taps on the phone,
 * password and address rows open their own activities. A tapped avatar opens a picture picker, and
 * the picked image comes back through onActivityResult. There it is shrunk, stored in the static
 * PersonFragment.upload and Base64-encoded into mPhotoUrl. ChangeHead then posts it to the server
 * and, on success code 0, shows it both here and on PersonFragment.ci_person_head.
 */
package com.cybeno.person;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.bean.Common;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.ImageTools;
import com.cybeno.tool.MyTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 	账号设置
 *
 */

public class AccountSetActivity extends Activity implements View.OnClickListener {

	private TextView iv_accountSet_phone;
	private TextView iv_accountSet_password;
	private TextView iv_accountSet_address;
	private ImageView iv_accountSet_head;
	/**
	 * Launching intent, kept for the whole screen; its "phone" extra is read again when the
	 * password row is tapped.
	 */
	private Intent mIntent;
	/**
	 * Server reply to the avatar change, parsed from JSON; only its code and errorDescription are
	 * read.
	 */
	private Common mCommon;
	private Context mContext;
	/**
	 * Base64 text of the chosen avatar bitmap, sent as the "photo" body parameter by ChangeHead.
	 */
	private String mPhotoUrl;
	private TextView tv_set_nickname;
	private TextView tv_accountSet_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_account_set);
		
		//透明状态栏  
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mIntent = getIntent();
		mContext = this;

		iv_accountSet_phone = (TextView) findViewById(R.id.iv_accountSet_phone);
		iv_accountSet_password = (TextView) findViewById(R.id.iv_accountSet_password);
		iv_accountSet_address = (TextView) findViewById(R.id.iv_accountSet_address);
		iv_accountSet_head = (ImageView) findViewById(R.id.iv_accountSet_head);
		tv_set_nickname = (TextView) findViewById(R.id.tv_set_nickname);
		tv_accountSet_phone = (TextView) findViewById(R.id.tv_accountSet_phone);
		//判空，如果用户有头像,显示头像
		if (mIntent.getStringExtra("head") != null) {
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.display(iv_accountSet_head, "http://yswh.bjmvc.com/" + mIntent.getStringExtra("head"));
		} else {
			//无头像显示默认头像
			iv_accountSet_head.setBackgroundResource(R.drawable.icon);
		}

		tv_set_nickname.setText(mIntent.getStringExtra("nickyName"));
		tv_accountSet_phone.setText(mIntent.getStringExtra("phone"));
		
		// This activity handles every row click itself and dispatches on the view id in onClick.
		iv_accountSet_address.setOnClickListener(this);
		iv_accountSet_password.setOnClickListener(this);
		iv_accountSet_address.setOnClickListener(this);
		iv_accountSet_phone.setOnClickListener(this);
		iv_accountSet_head.setOnClickListener(this);
	}

	/**
	 * 	返回
	 * 
	 * @param v
	 */
	public void Back(View v){
		// Closes this screen and returns to the previous one.
		finish();
	}

	@Override
	public void onClick(View v) {
		// This local variable shadows the field, so the password case must use this.mIntent to
		// reach the launching intent's phone.
		Intent mIntent;
		switch (v.getId()) {
		//设置头像
        case R.id.iv_accountSet_head:
        	// onActivityResult handles the picked image under request codes 0 and 1.
        	MyTools.showPicturePicker(AccountSetActivity.this,false);
			break;
		//设置手机号
        case R.id.iv_accountSet_phone:		
        	startActivity(new Intent(getApplicationContext(), AccountChangePhoneActivity.class));
			break;
		//设置密码
        case R.id.iv_accountSet_password:
        	mIntent = new Intent(getApplicationContext(), AccountPwdResetActivity.class);
        	mIntent.putExtra("tel", this.mIntent.getStringExtra("phone"));
        	startActivity(mIntent);
			break;
		//设置地址
        case R.id.iv_accountSet_address:
        	startActivity(new Intent(getApplicationContext(), AccountAddressListActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Anything other than RESULT_OK, such as a cancelled pick, is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		//当请求为已处理时，获取返回参数
		if (resultCode == RESULT_OK) {
			Bitmap photo = null;

			switch (requestCode) {
			case 0:
				// Code 0 reads image.jpg from the external storage root and scales each side to
				// one fifth, e.g. 2000x1500 becomes 400x300.
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
				photo = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5);
				//缓存头像图片，便于修改头像
				PersonFragment.upload = photo;
				mPhotoUrl = MyTools.BitmapToBase64(PersonFragment.upload);
				try {
					//修改头像
					ChangeHead();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// The full-size original is recycled once the scaled copy exists, and the scaled
				// copy is saved under a file named by the current milliseconds.
				bitmap.recycle();
				ImageTools.savePhotoToSDCard(photo,
				Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
				break;
			case 1:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// An inSampleSize of 4 keeps one quarter of each side, e.g. 4000x3000 decodes
					// to 1000x750, a sixteenth of the pixels.
					opts.inTempStorage = new byte[100 * 1024];
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					opts.inPurgeable = true;
					opts.inSampleSize = 4;
					opts.inInputShareable = true;
					InputStream in = resolver.openInputStream(originalUri);
					photo = BitmapFactory.decodeStream(in, null, opts);
					in.close();
					// The upload runs only when decoding gave a usable bitmap; a failed decode
					// just falls through to the gc call.
					if (photo != null && !photo.isRecycled()) {
						//缓存头像图片，便于修改头像
						PersonFragment.upload = photo;
						mPhotoUrl = MyTools.BitmapToBase64(PersonFragment.upload);
						//修改头像
						ChangeHead();
					}
					//为减少图片占用，手动释放垃圾
					System.gc();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * 修改头像
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void ChangeHead() throws UnsupportedEncodingException {
		// Shows the shared progress dialog and posts userId, the Base64 photo and the login token;
		// both callbacks dismiss the dialog first.
		CacheUtils.mDialog.show();
		String url = "https://api.micangduobao.com/users/user/changeHead";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
	    params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("photo", mPhotoUrl);
		params.addBodyParameter("login", CacheUtils.login);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CacheUtils.mDialog.dismiss();
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) {
				case 0:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					// Only code 0 updates the avatars; codes 1 and 2 just show the server's
					// message.
					PersonFragment.ci_person_head.setImageBitmap(PersonFragment.upload);
					iv_accountSet_head.setImageBitmap(PersonFragment.upload);
					break;
				case 1:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					break;
				case 2:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CacheUtils.mDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
				// A network failure also closes the settings screen after the toast.
				finish();
			}
		});
	}
	
	@Override
		    public void onResume() {
			super.onResume();
			// Paired with onPause so the analytics library sees each visible period of this
			// screen.
			MobclickAgent.onResume(this);
		}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
