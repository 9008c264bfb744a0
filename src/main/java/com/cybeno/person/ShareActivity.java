/*
 * Lets a user write a share text for an item, attach up to three photos, and post it as JSON. The
 * intent's img, name and id extras fill the header. Each add-photo button sets exactly one of
 * three slot flags and then opens the picture picker. onActivityResult reads those flags to place
 * the returned bitmap and its Base64 string in that slot. Commit needs the text check to pass and
 * the first slot to be filled; it builds a ShareUp from the slots and closes the screen on reply
 * code 0 or on a network failure.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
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
import com.cybeno.bean.ShareUp;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.Check;
import com.cybeno.tool.ImageTools;
import com.cybeno.tool.MyTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

public class ShareActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.tv_share_name)
	private TextView tv_share_name;
	@ViewInject(R.id.tv_share_number)
	private TextView tv_share_number;
	@ViewInject(R.id.iv_share_img)
	private ImageView iv_share_img;
	@ViewInject(R.id.et_share_content)
	private EditText et_share_content;
	@ViewInject(R.id.btn_share_addPhoto1)
	private ImageView btn_share_addPhoto1;
	@ViewInject(R.id.btn_share_addPhoto2)
	private ImageView btn_share_addPhoto2;
	@ViewInject(R.id.btn_share_addPhoto3)
	private ImageView btn_share_addPhoto3;
	@ViewInject(R.id.btn_share_commit)
	private Button btn_share_commit;
	private Intent intent;
	private Context mContext;
	/**
	 * Tells onActivityResult which slot the picker was opened for. onClick sets exactly one of
	 * them to true, so each result fills a single slot.
	 */
	private boolean location1 = false, location2 = false, location3 = false;
	private Bitmap upload;
	private String userId, deviceId;
	private ProgressDialog mDialog;
	/**
	 * Base64 text of each slot's image; null means the slot is empty. Commit requires PhotoUrl1.
	 */
	private String PhotoUrl1, PhotoUrl2, PhotoUrl3;
	private Common common;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Fills the @ViewInject fields. It has to run after setContentView and before the
		// listeners are set below.
		ViewUtils.inject(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mContext = this;
		// userId and deviceId are joined into the login value in Commit.
		userId = CacheUtils.getUserId(mContext, "USER_ID", null);
		deviceId = CacheUtils.getDeviceId(mContext, "DEVICE_ID", null);
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("请稍候");
		intent = getIntent();
		if (intent != null) {
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(iv_share_img, intent.getStringExtra("img"));
			tv_share_name.setText(intent.getStringExtra("name"));
			// The id extra is shown inside the issue-number text and is sent again as indianaId in
			// Commit.
			tv_share_number
					.setText("第" + intent.getStringExtra("id") + "期");
		}
		btn_share_addPhoto1.setOnClickListener(this);
		btn_share_addPhoto2.setOnClickListener(this);
		btn_share_addPhoto3.setOnClickListener(this);
		btn_share_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_addPhoto1:
			location1 = true;
			location2 = false;
			location3 = false;
			// The picker's result comes back through onActivityResult, which handles request code
			// 0 (camera) and 1 (gallery).
			MyTools.showPicturePicker(this, false);
			break;
		case R.id.btn_share_addPhoto2:
			location1 = false;
			location2 = true;
			location3 = false;
			MyTools.showPicturePicker(this, false);
			break;
		case R.id.btn_share_addPhoto3:
			location1 = false;
			location2 = false;
			location3 = true;
			MyTools.showPicturePicker(this, false);
			break;
		case R.id.btn_share_commit:
			// Commit runs only when the text check passes and slot 1 has an image. If either check
			// fails, this toast is shown.
			if (Check.checkNull(et_share_content, "分享心得", mContext) && PhotoUrl1 != null) {
				try {
					Commit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				MyTools.showTextToast(mContext, "请至少上传一张图片！");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed picks leave every slot unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// photo taken with the camera
				Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
				// Scales each side to a fifth, so 4000×3000 becomes 800×600, which is 1/25 of the
				// pixels to encode.
				Bitmap newUserHead = ImageTools.zoomBitmap(bm, bm.getWidth() / 5, bm.getHeight() / 5);
				upload = newUserHead;
				if (location1) {
					btn_share_addPhoto1.setImageBitmap(upload);
					PhotoUrl1 = MyTools.BitmapToBase64(upload);
				}
				if (location2) {
					btn_share_addPhoto2.setImageBitmap(upload);
					PhotoUrl2 = MyTools.BitmapToBase64(upload);
				}
				if (location3) {
					btn_share_addPhoto3.setImageBitmap(upload);
					PhotoUrl3 = MyTools.BitmapToBase64(upload);
				}
				// The full-size decode is released once the scaled image has been shown and
				// encoded.
				bm.recycle();
				// A copy is saved under the storage root, using the current time in milliseconds
				// as its file name.
				ImageTools.savePhotoToSDCard(newUserHead, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
				break;
			case 1:
				// photo picked from the gallery
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				try {
					BitmapFactory.Options opts1 = new BitmapFactory.Options();
					// inSampleSize 4 decodes at a quarter of the width and height, so 4000×3000
					// becomes 1000×750. inTempStorage gives the decoder a 100 KB scratch buffer.
					opts1.inTempStorage = new byte[100 * 1024];
					opts1.inPreferredConfig = Bitmap.Config.ARGB_8888;
					opts1.inPurgeable = true;
					opts1.inSampleSize = 4;
					opts1.inInputShareable = true;
					InputStream in = resolver.openInputStream(originalUri);
					Bitmap photo = BitmapFactory.decodeStream(in, null, opts1);
					in.close();
					// A stream that cannot be decoded gives null and leaves the slots unchanged.
					if (photo != null && !photo.isRecycled()) {
						upload = photo;
						if (location1) {
							btn_share_addPhoto1.setImageBitmap(upload);
							PhotoUrl1 = MyTools.BitmapToBase64(upload);
						}
						if (location2) {
							btn_share_addPhoto2.setImageBitmap(upload);
							PhotoUrl2 = MyTools.BitmapToBase64(upload);

						}
						if (location3) {
							btn_share_addPhoto3.setImageBitmap(upload);
							PhotoUrl3 = MyTools.BitmapToBase64(upload);

						}
					}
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

	private void Commit() throws UnsupportedEncodingException {
		mDialog.show();
		String url = "https://api.lottery.example/sun/sunAdd";
		Gson gson = new Gson();
		HttpUtils http = new HttpUtils();
		ShareUp share = new ShareUp();
		share.userId = userId;
		share.title = tv_share_name.getText().toString().trim();
		share.content = et_share_content.getText().toString().trim();
		share.indianaId = intent.getStringExtra("id");
		// The server's login value has the form userId@@deviceId.
		share.login = userId + "@@" + deviceId;
		// Imgs is an inner class, so each instance is created through the share object.
		ShareUp.Imgs img1 = share.new Imgs();
		ShareUp.Imgs img2 = share.new Imgs();
		ShareUp.Imgs img3 = share.new Imgs();
		share.list = new ArrayList<ShareUp.Imgs>();
		// The list order is slot 2 and slot 3 (when filled), then slot 1 last. With slots 1 and 3
		// filled, the list is [slot 3, slot 1].
		img1.imgUrl = PhotoUrl1;
		if (PhotoUrl2 != null) {
			img2.imgUrl = PhotoUrl2;
			share.list.add(img2);
		}
		if (PhotoUrl3 != null) {
			img3.imgUrl = PhotoUrl3;
			share.list.add(img3);
		}
		share.list.add(img1);
		
		RequestParams params = new RequestParams();
		// The whole ShareUp is sent as a UTF-8 JSON body, not as form fields.
		params.setBodyEntity(new StringEntity(gson.toJson(share),"UTF-8"));
		params.setContentType("application/json");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				common = JSON.parseObject(responseInfo.result, Common.class);
				// Every known code shows the server's text, but only code 0 closes the screen. On
				// codes 1 and 2 the typed text and photos stay, so the user can try again.
				switch (common.code) {
				case 0:
					MyTools.showTextToast(mContext, common.errorDescription);
					finish();
					break;
				case 1:
					MyTools.showTextToast(mContext, common.errorDescription);
					break;
				case 2:
					MyTools.showTextToast(mContext, common.errorDescription);
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
				// A network failure closes the screen, and the typed text and chosen photos are
				// discarded.
				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	public void Back(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
