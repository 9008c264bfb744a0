package com.cybeno.bean;

import java.util.List;

public class GoodsList {
	
	public String errorDescription;
	public int code;
	public List<GoodsListInfo> dataObject;
	
	/**
	 * Non-static inner class, so instances need an enclosing GoodsList.
	 */
	public class GoodsListInfo{
		
		public int id;
		//商品ID
		public int goodsId;
		//商品名称
		public String goodsName;
		//当期夺宝ID
		public int indianaId;
		//当期参与人次
		public int joinTime;
		//购物车的key值
		public int gid;
		//所属分类
		public int catId;				 // 分类
		//商品图片
		public String goodsImg;
		//需要人次
		public int totalNeedTime;
		//商品结束时间	
		public long endTime;	
		//中奖编号
		public long luckyNumber;
		//发起时间
		public String createTime;
		//发布时间
		public String publishTime;
		//类型 1 即将结束 2 最新揭晓 3 进行中的商品
		public int type;				 // 商品类型 1 即将结束 2 最新揭晓 3 进行中的商品
		//1-是 0-否
		public int isRecommend;      	// 是否推荐首页
		//1:上架 2 下架
		public int status; 				// 1:上架 2 下架
		public int newId;				// 期号
		//开奖期号
		public int partTime;			// 开奖期号
		//倒计时开始时间
		public String beginTime;
		//中奖用户
		public long winUser;			// 中奖用户
		//中奖用户名称
		public String winUserName;		// 中奖用户昵称
		//倒计时时间
		public String countDownTime;
		public String imgAddress;    	 // 图片网络地址
		public String timeTemp;
		public long msec;				 // 时间击后结束时间
		public int iid;					 // 一元购物商品记录表ID
		
		public long orderId;
		public long ecpect;
		
		/**
		 * userId and login are Strings here, while winUser is a long.
		 */
		public String userId;
		public String login;
		public String userName;
		public String userHead;
		
		/**
		 * openTime, endTime and msec are long numbers; createTime, publishTime and beginTime are
		 * Strings.
		 */
		public long openTime;
		
		public String timeMsec;
		
	}
	
}
