/*
 * Hosts the five bottom tabs. onCreate builds the fragment list, with the fifth page chosen by the
 * stored login flag, binds it to vp_home, and keeps the RadioGroup and the pager in step in both
 * directions. Static fields expose this activity, the pager and the cart badge outside the class.
 * onActivityResult turns a camera or gallery image into a reduced bitmap, puts it in
 * PersonFragment.upload, Base64-encodes it into mPhotoUrl and posts it through ChangeHead. getCart
 * fills the badge once at start-up, and onResume jumps to a page passed in the PagerNumber extra.
 */
package com.cybeno.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.MyFragmentAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.CommonOfNumber;
import com.cybeno.cart.CartFragment;
import com.cybeno.fragment.BaseFragment;
import com.cybeno.home.HomeFragment;
import com.cybeno.login.LoginFragment;
import com.cybeno.micangduobao.R;
import com.cybeno.person.PersonFragment;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.ImageTools;
import com.cybeno.tool.MyTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity {
	/**
	 * Assigned in onCreate, so it holds the most recently created instance; getCart's failure
	 * callback finishes the screen through it.
	 */
	public static Activity mActivity;//主activity的静态引用
	/**
	 * Public and static so code outside this class can switch tabs by index, 0 to 4 as in the
	 * RadioGroup listener.
	 */
	public static ViewPager vp_home;//首页的ViewPager
	/**
	 * Starts in its layout state and is made visible and filled only when getCart gets code 0.
	 */
	public static TextView tv_main_cartNum;//购物车icon的数量，所有fragment公有
	private ArrayList<BaseFragment> mBaseFragments;//碎片的集合
	private RadioGroup rg_home;
	private RadioButton rb_home_home;
	private RadioButton rb_home_newest;
	private RadioButton rb_home_share;
	private RadioButton rb_home_cart;
	private RadioButton rb_home_person;
	private TextView tv_home_home;
	private TextView tv_home_newest;
	private TextView tv_home_share;
	private TextView tv_home_cart;
	private TextView tv_home_person;
	/**
	 * Holds the last parsed reply of either request, since getCart and ChangeHead both overwrite
	 * it.
	 */
	public Common mCommon;//接口返回的通用信息
	public CommonOfNumber mGoodsList;//购物车中的商品列表
	private Intent mIntent;
	/**
	 * Read once in onCreate, so a later login does not swap the fifth page until the activity is
	 * created again.
	 */
	private boolean mLoginState;
	/**
	 * Base64 text of the new head image, set just before each ChangeHead call.
	 */
	private String mPhotoUrl;
	private Context mContext;
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化Fresco图片加载框架
		Fresco.initialize(this);
		
		setContentView(R.layout.activity_main);
		//声明mContext和获取Intent对象
		mContext = this;
		mActivity = this;
		mIntent = getIntent();
		//初始化CacheUtils中的通用参数
		CacheUtils.CommonInit(this);
		//获取控件对象
		vp_home = (ViewPager)findViewById(R.id.vp_home);
		rg_home = (RadioGroup)findViewById(R.id.rg_home);
		rb_home_home = (RadioButton)findViewById(R.id.rb_home_home);
		rb_home_newest = (RadioButton)findViewById(R.id.rb_home_newest);
		rb_home_share = (RadioButton)findViewById(R.id.rb_home_share);
		rb_home_cart  = (RadioButton)findViewById(R.id.rb_home_cart);
		rb_home_person  = (RadioButton)findViewById(R.id.rb_home_person);
		//五个下方按钮下面的文字获得控件对象
		tv_home_home = (TextView) findViewById(R.id.tv_home_home);
		tv_home_newest = (TextView) findViewById(R.id.tv_home_newest);
		tv_home_share = (TextView) findViewById(R.id.tv_home_share);
		tv_home_cart = (TextView) findViewById(R.id.tv_home_cart);
		tv_home_person = (TextView) findViewById(R.id.tv_home_person);
		//购物车数量显示控件
		tv_main_cartNum = (TextView)findViewById(R.id.tv_main_cartNum);
		//初始化碎片
		mBaseFragments = new ArrayList<BaseFragment>();//集合
		mBaseFragments.add(new HomeFragment());
		mBaseFragments.add(new NowFragment());
		mBaseFragments.add(new ShareListFragment());
		mBaseFragments.add(new CartFragment());
		//根据登录状态决定第五页显示个人中心还是登录页
		mLoginState = CacheUtils.getLoginState(mContext, "LOGIN_STATE", false);
		if (mLoginState) {
			mBaseFragments.add(new PersonFragment());	
		}else {
			mBaseFragments.add(new LoginFragment());
		}
		
		MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(),mBaseFragments);
		vp_home.setAdapter(adapter);//为ViewPager设置适配器
		vp_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Mirrors a swipe onto the bottom bar: it checks the page's radio button and
				// colours only that label red, the other four grey. Checking the button also fires
				// the RadioGroup listener, which selects the same page again.
				switch (arg0) {
				case 0:
					rb_home_home.setChecked(true);
					tv_home_home.setTextColor(Color.parseColor("#e4404b"));//红色
					tv_home_newest.setTextColor(Color.parseColor("#666666"));
					tv_home_share.setTextColor(Color.parseColor("#666666"));
					tv_home_cart.setTextColor(Color.parseColor("#666666"));
					tv_home_person.setTextColor(Color.parseColor("#666666"));
					break;
				case 1:
					rb_home_newest.setChecked(true);
					tv_home_home.setTextColor(Color.parseColor("#666666"));
					tv_home_newest.setTextColor(Color.parseColor("#e4404b"));//红色
					tv_home_share.setTextColor(Color.parseColor("#666666"));
					tv_home_cart.setTextColor(Color.parseColor("#666666"));
					tv_home_person.setTextColor(Color.parseColor("#666666"));
					break;
				case 2:
					rb_home_share.setChecked(true);
					tv_home_home.setTextColor(Color.parseColor("#666666"));
					tv_home_newest.setTextColor(Color.parseColor("#666666"));
					tv_home_share.setTextColor(Color.parseColor("#e4404b"));//红色
					tv_home_cart.setTextColor(Color.parseColor("#666666"));
					tv_home_person.setTextColor(Color.parseColor("#666666"));
					break;
				case 3:
					rb_home_cart.setChecked(true);
					tv_home_home.setTextColor(Color.parseColor("#666666"));
					tv_home_newest.setTextColor(Color.parseColor("#666666"));
					tv_home_share.setTextColor(Color.parseColor("#666666"));
					tv_home_cart.setTextColor(Color.parseColor("#e4404b"));//红色
					tv_home_person.setTextColor(Color.parseColor("#666666"));
					break;
				case 4:
					rb_home_person.setChecked(true);
					tv_home_home.setTextColor(Color.parseColor("#666666"));
					tv_home_newest.setTextColor(Color.parseColor("#666666"));
					tv_home_share.setTextColor(Color.parseColor("#666666"));
					tv_home_cart.setTextColor(Color.parseColor("#666666"));
					tv_home_person.setTextColor(Color.parseColor("#e4404b"));//红色
					
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		//rg_home绑定状态改变监听，用底部五个按钮控制ViewPager的页面
		rg_home.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to its page index; an unlisted id leaves the pager where it
				// is.
				switch (checkedId) {
				case R.id.rb_home_home:
					vp_home.setCurrentItem(0);
					break;
				case R.id.rb_home_newest:
					vp_home.setCurrentItem(1);
					break;
				case R.id.rb_home_share:
					vp_home.setCurrentItem(2);
					break;
				case R.id.rb_home_cart:
					vp_home.setCurrentItem(3);
					break;
				case R.id.rb_home_person:
					vp_home.setCurrentItem(4);
					break;
				}
			}
		});
		// Fetched only here, so the badge shows the cart as it was when the activity was created.
		getCart();//获取购物车中商品数量并显示在底部购物车icon
	}
	
	//处理拍照(0)和相册选图(1)返回的头像图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result skips both cases and leaves the current head image
		// unchanged.
		if (resultCode == RESULT_OK) {//判断结果是否打开成功
			switch (requestCode) {
			case 0:
			//System.currentTimeMillis():获取系统时间戳,1970年1月1日0：00：00经过的毫秒数
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+ "/image.jpg");
					/*
					 *固定比例缩放
					 */
				Bitmap newBitmap=ImageTools.zoomBitmap(bitmap,bitmap.getWidth()/5,bitmap.getHeight()/5);
				//新的上传头像和View上显示头像的临时Bitmap upload存储更改之后的头像数据
				PersonFragment.upload=newBitmap;
				//Base64将二进制数据转换为文本串的方法
 				mPhotoUrl=MyTools.BitmapToBase64(PersonFragment.upload);
 				// ChangeHead reads mPhotoUrl, so the Base64 text has to be set before this call.
 				try {
					ChangeHead();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Only the original is recycled; newBitmap is still held by PersonFragment.upload
				// and saved on the next line.
				bitmap.recycle();//回收更改前的图片
                // Writes the reduced image to the external storage root, named by the current
                // millisecond timestamp.
                ImageTools.savePhotoToSDCard(newBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
				break;
			case 1:
				ContentResolver resolver = getContentResolver();
				//照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					BitmapFactory.Options opts1 = new BitmapFactory.Options();    
					opts1.inTempStorage = new byte[100 * 1024];    
					opts1.inPreferredConfig = Bitmap.Config.ARGB_8888;    
					opts1.inPurgeable = true;    
					// A sample size of 4 keeps every fourth pixel in each direction, so a
					// 4000x3000 image decodes as 1000x750, a sixteenth of the memory at ARGB_8888.
					opts1.inSampleSize = 4;     
					opts1.inInputShareable = true; 					
					//使用getContentResolver获取所选相册图片的Bitmap    
					InputStream in = resolver.openInputStream(originalUri);
					Bitmap photo = BitmapFactory.decodeStream(in,null,opts1);	
					in.close();
					 // decodeStream returns null when the data cannot be decoded, and then no
					 // upload is made.
					 if(photo!=null)
					 {
						 if(!photo.isRecycled())
						 {
                            PersonFragment.upload=photo;
							mPhotoUrl=MyTools.BitmapToBase64(PersonFragment.upload);
							ChangeHead();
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
	
	/**
	 * Shows the shared progress dialog and posts userId, the Base64 photo and the login value;
	 * both callbacks dismiss the dialog. The new image goes into ci_person_head only on code 0.
	 * Codes 1 and 2 only toast errorDescription, and any other code does nothing. A network
	 * failure shows a toast and closes this activity.
	 */
	private void ChangeHead() throws UnsupportedEncodingException{
		CacheUtils.mDialog.show();
		String url = "https://api.app.example/users/user/changeHead";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		//添加post参数
		params.addBodyParameter("userId", CacheUtils.userId);
		params.addBodyParameter("photo", mPhotoUrl);
		params.addBodyParameter("login", CacheUtils.login);

		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CacheUtils.mDialog.dismiss();	
				// fastjson maps the reply onto Common, and the switch relies on its code and
				// errorDescription fields.
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) { 
				case 0:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					// Uses a static view in PersonFragment, so that fragment's view must already
					// exist when code 0 arrives.
					PersonFragment.ci_person_head.setImageBitmap(PersonFragment.upload);
					break;
				case 1:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					break;
				case 2:
					MyTools.showTextToast(mContext, mCommon.errorDescription);
					break;
				}
			}
			
			public void onFailure(HttpException error, String msg) {
				CacheUtils.mDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
				finish();
			} 
		});
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mIntent = getIntent();
		// The page number arrives as a String and is parsed; text that is not an integer makes
		// parseInt throw NumberFormatException.
		if (mIntent.getStringExtra("PagerNumber") != null) {
			int id = Integer.parseInt(mIntent.getStringExtra("PagerNumber"));
			vp_home.setCurrentItem(id);
			//处理完这个数据的时候移除掉这个键值对，不然每次resume都会跳到这一页
			mIntent.removeExtra("PagerNumber");
		}
		// Analytics session start, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	//首页获取购物车商品总数
	public void getCart() {
		final RequestParams params = new RequestParams();
		final HttpUtils http = new HttpUtils();
		// Only userId is sent. The badge shows the size of dataObject in the reply, so three
		// entries give a badge of 3.
		String url = "http://api.app.example/cart/corder";
		params.addBodyParameter("userId", CacheUtils.userId);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Parsed twice: first as Common to read code, then, only for code 0, as
				// CommonOfNumber to reach the item list. Any other code leaves the badge
				// untouched.
				mCommon = JSON.parseObject(responseInfo.result, Common.class);
				switch (mCommon.code) {
				case 0:
					mGoodsList = JSON.parseObject(responseInfo.result,CommonOfNumber.class);
					tv_main_cartNum.setVisibility(View.VISIBLE);
					tv_main_cartNum.setText(String.valueOf(mGoodsList.dataObject.size()));
					break;

				default:
					break;
				}
			}

			public void onFailure(HttpException error, String msg) {
				// A failed count request shows a toast and finishes the main screen through the
				// static reference.
				Toast.makeText(mActivity, "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
				mActivity.finish();
			}

		});
	}
	/**
	 * Back opens a confirm dialog. On confirm, it sends the home intent and then kills the
	 * process. The method returns false for every key, Back included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 弹出退出菜单
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							MainActivity.this.startActivity(intent);
							android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程
						}
					}).setNegativeButton("取消", null).create().show();
		}
		return false;
	}



	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics session opened in onResume.
		MobclickAgent.onPause(this);
	}


}
