/*
 * Stateless static helpers for screens: short toasts, bitmap to Base64, comma joining, password
 * checks through Check, date text, relative-time labels, and a source dialog whose camera or
 * gallery result returns to the calling activity's onActivityResult.
 */
package com.cybeno.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyTools {

	public static void showTextToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String BitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 100; NO_WRAP keeps the Base64 text free of line breaks however large the
		// image.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** 以逗号连接，如 "1,2,3" */
	public static String ListToString(List<String> list) {
		return TextUtils.join(",", list);
	}

	public static boolean isPasswordNO(String pwd) {
		return Check.checkPwd(pwd);
	}

	public static String longToString(long time) {
		// A fresh formatter per call, in the default locale and time zone; for example, 0 shows
		// 1970-01-01 00:00:00 only where the zone is UTC.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** 距今多久，如 "5分钟前" */
	public static String Format(Date date) {
		// Elapsed whole minutes, truncated toward zero: 90 seconds gives 1, so 1 minute ago; 150
		// gives 150 / 60 = 2 hours; 3000 gives 3000 / 1440 = 2 days. A date in the future gives
		// zero or a negative count and lands in the first branch.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	/** 拍照结果以请求码0返回（图片存为SD卡根目录image.jpg），相册选图以请求码1返回 */
	public static void showPicturePicker(final Activity activity, boolean isCrop) {
		new AlertDialog.Builder(activity).setTitle("图片来源")
				.setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
							activity.startActivityForResult(intent, 0);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent, 1);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
