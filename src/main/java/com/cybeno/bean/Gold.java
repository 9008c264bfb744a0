/*
 * Response wrapper that lists trade records; each entry ties a type, detail, numeric date and
 * amount to a user id.
 */
package com.cybeno.bean;

import java.util.List;

public class Gold {
	
	public String errorDescription;
	public int code;
	public List<GoldInfo> dataObject;
	
	public class GoldInfo{
		
		public int id;
		
		public String tradeType;//充值or支付
		
		public String tradeDetail;//详情
		
		public long tradeDate;//时间
		
		public long tradeGold;//金额
		
		public int userId;
	}
	
}
