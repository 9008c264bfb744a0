/*
 * Response wrapper listing entries with goods ids, lucky number, timing, status and display
 * fields, including both a winner name and a user name.
 */
package com.cybeno.bean;

import java.util.List;

public class Notice {

	public String errorDescription;
	public int code;
	public List<NoticeInfo> dataObject;
	
	public class NoticeInfo{
		public int id;
		
		public int goodsId;
		
		public long luckyNumber;
		
		public long joinTime;
		
		/**
		 * Held as a numeric long, while createTime, publishTime and beginTime below are Strings.
		 */
		public long endTime;
		
		public int isRecommend;      	// 是否推荐首页
		
		public int type;				// 商品类型 1 即将结束 2 最新揭晓 3 进行中的商品
		
		public int status; 			 // 1:上架 2 下架
		
		public int partTime;			 // 开奖期号
		
		public String createTime;
		
		public String publishTime;
		//倒计时开始时间
		public String beginTime;
		
		public int totalNeedTime;
		
		public int newId;			 // 期号
		
		public int catId;				// 分类
		
		public String winUserName;
		
		public String userName;
		
		public String goodsImg;
		
		public String goodsName;
		
		public String countDownTime;
	}
	
}
