/*
 * Response wrapper for records; unlike most wrappers here it has no errorDescription field. Each
 * record holds its ids, counts and prices as longs and nests two objects, indiana and order.
 */
package com.cybeno.bean;

import java.util.List;

public class IndianaRecord {
	
	public int code;
	public List<IndianaRecordInfo> dataObject;
	
	public class IndianaRecordInfo{
		
		public long id;
		
		public long goodsId;
		
		public long orderId;
		
		public long indianaId;
		
		public long joinTime;
		
		public long subtotal;
		
		public long totalPrice;
		
		public long indianaPrice;
		
		public long userId;
		
		public long createTime;
		
		public int status;
		
		public String goodsName;
		
		public String goodsImg;

		public String expressNumber;
		
		public String expressName;
		
		public String userImg;
		/**
		 * Nested IndianaRecordInfo1 object that carries goods, timing and winner fields.
		 */
		public IndianaRecordInfo1 indiana;
		/**
		 * Nested IndianaRecordInfo2 object that carries the order id, price, status and a delete
		 * flag.
		 */
		public IndianaRecordInfo2 order;
		
		/**
		 * Declared inside the non-static IndianaRecordInfo, so building one directly needs an
		 * enclosing record instance, which in turn needs an IndianaRecord.
		 */
		public class IndianaRecordInfo1{
			public long id;
			
			public long goodsId;
			
			public int joinTime;
			
			public int type;				 // 商品类型 1 即将结束 2 最新揭晓 3 进行中的商品
			
			public int status; 				// 1:上架 2 下架
			
			public int partTime;			// 开奖期号
			
			public int totalNeedTime;
			
			public long luckyNumber;
			
			public long winUser;			// 中奖用户
			
			public String winUserName;		// 中奖用户昵称
			
			public int catId;				 // 分类
			
			public String createTime;
			
			public String publishTime;
			
			public String goodsImg;
			
			public String beginTime;
			
			public long endTime;
			
			public int newId;
			
			public String goodsName;
			
			public int isRecommend;
		}
		
		public class IndianaRecordInfo2{
			public int id;
			
			public long orderId;
			
			public long userId;
			
			public long orderPrice;
			
			public int status;
			
			public String createTime;
			
			public int isDelete;
		}
		
	}
	
}
