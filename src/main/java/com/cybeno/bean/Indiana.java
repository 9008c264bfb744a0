/*
 * Response wrapper for a list of entries that link goods, order, indiana and player ids with a
 * user's name, image, number, join count, status and delivery details.
 */
package com.cybeno.bean;

import java.util.List;

public class Indiana {
	
	public String errorDescription;
	public int code;
	public List<IndianaInfo> dataObject;
	
	public class IndianaInfo{
		
		public int id;
		
		public long goodsId;
		
		public long orderId;
		
		public long indianaId;
		
		public long playerId;
		
		public long userId;
		
		public String userName;
		
		public String userImg;
		
		public long number;
		
		public String createTime;
		
		public long isWin;
		
		public int joinTime;
		
		public int status;
		
		public String goodsName;

		public String expressNumber;
		
		public int addressId;
	}
	
}
