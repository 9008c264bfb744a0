/*
 * Request payload that carries a user id and a list of goods join counts.
 */
package com.cybeno.bean;

import java.util.List;

public class JoinCart {

	public List<JoinList> list;
	public String userId;
	
	
	public class JoinList{
		
		//当期夺宝ID
		public int indianaId;
		
		//商品ID
		public int goodsId;
		
		//当期参与人数
		public int joinTime;
		
		
		
	}
	
	
}
