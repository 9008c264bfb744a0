/*
 * Response wrapper whose dataObject is a single UserInfo rather than a list; it carries account
 * details, a gold balance, a lucky number and a status code.
 */
package com.cybeno.bean;

public class User {
	
	public String errorDescription;
	public int code;
	public UserInfo dataObject;
	
	public class UserInfo{
		public long id;
		public String timeCount;
		public long ecpect;
		public String userName;
		public String userPwd;
		public String userPhone;
		public String userHead;
		public long relationId;
		public long userGold;
		public String registIp;
		public String sscNumber; 			// 时时彩期数
		public long luckyNumber;   // 中奖号码
		public int status; 				// 1,已登录2,已注销3,新用户
	}
	
}
