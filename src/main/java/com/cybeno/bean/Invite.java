/*
 * Response wrapper listing user entries with name, password, head image, relation id, gold
 * balance, registration IP, status and recharge flag.
 */
package com.cybeno.bean;

import java.util.List;

public class Invite {

	public String errorDescription;
	public int code;
	public List<InviteInfo> dataObject;
	
	public class InviteInfo{
		public long id;
		public String userName;
		public String userPwd;
		public String userHead;
		public long relationId;
		public long userGold;
		public String registIp;
		public String createTime;
		public int status;
		public String isRecharge;
		
	}
	
	
	
}
