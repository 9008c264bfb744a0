/*
 * Request payload that pairs a user id and login with a list of per-item participation counts.
 */
package com.cybeno.bean;

import java.util.List;

public class GoodsListUp {
	
	public String userId;
	public String login;
	public List<GoodsListUpInfo> list;
	
	public class GoodsListUpInfo{
		
		//当期夺宝ID
		public int indianaId;
		//商品ID
		public int goodsId;
		//当期参与人次
		public int joinTime;
		
	}
	
}
