/*
 * Validates form input: each failed check shows a toast naming the field and returns false, and
 * each pass returns true. checkPwd2 builds on checkNull, so an empty password field shows its own
 * empty-field toast followed by the mismatch toast.
 */
package com.cybeno.tool;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

public class Check {
	/**
	 * EditText检查是否为空
	 * 
	 * @return 为空返回false!
	 */
	public static boolean checkNull(EditText mEditText, String mTip,
			Context mContext) {
		boolean flag = true;
		// Trimming makes whitespace-only input count as empty.
		if (mEditText.getText().toString().trim().length() <= 0) {
			MyTools.showTextToast(mContext, mTip + "不能为空！");
			flag = false;
		}
		return flag;
	}

	/**
	 * String检查是否为空
	 * 
	 * @return 为空返回false!
	 */
	public static boolean checkNullString(String mString, String mTip,
			Context mContext) {
		boolean flag = true;
		if (mString == null || mString.trim().length() <= 0) {
			MyTools.showTextToast(mContext, mTip + "不能为空！");
			flag = false;
		}
		return flag;
	}

	/**
	 * PWDEditText输入两次密码是否相同
	 * 
	 * @return 相同返回true!
	 */
	public static boolean checkPwd2(EditText pwdEditText,
			EditText repeatEditText, Context mContext) {
		boolean flag = false;
		// The && chain short-circuits, so a later check runs only after the earlier ones pass.
		if (checkNull(pwdEditText, "密码", mContext)
				&& checkNull(repeatEditText, "重复密码", mContext)
				&& pwdEditText
						.getText()
						.toString()
						.trim()
						.equals(repeatEditText.getText().toString().trim())) {
			flag = true;
		} else {
			MyTools.showTextToast(mContext, "两次输入的密码不相同且不能为空！");
		}
		return flag;
	}

	/**
	 * 手机号码验证
	 * 
	 * @return [1][358]\\d{9}代表第一位是1，第二位是3、5或8，后面9位是数字
	 */
	public static boolean checkPhone(String mobiles) {
		// matches() must cover the whole string, so "13812345678" passes but "+8613812345678"
		// fails.
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * 密码 第一个字符为字母，其余字符为字母或数字，且总长度为6-12位
	 */
	public static boolean checkPwd(String pwd) {
		// "a12345" passes with 6 characters; "1abcde" fails because its first character is a
		// digit, and 13 characters is too long.
		String telRegex = "^[a-zA-Z][a-zA-Z0-9]{5,11}$";
		if (TextUtils.isEmpty(pwd))
			return false;
		else
			return pwd.matches(telRegex);
	}

}
