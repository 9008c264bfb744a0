/*
 * Response wrapper listing shared posts; each post holds goods, winner and timing fields plus a
 * nested list of image entries.
 */
package com.cybeno.bean;

import java.util.List;

public class Share {
	
	public String errorDescription;
	public int code;
	public List<ShareInfo> dataObject;
	
	public class ShareInfo{
		
		public int id;
		
		public int goodsId;
		
		public int indianaId;
		
		public String goodsName;
		
		public String content;
		
		public String title;
		
		public String userName;
		
		public long winUser;
		
		public long luckyNumber;
		
		public long joinTime;
		
		public String userImg;
		//发布时间
		public String publishTime;
		
		public long totalNeedTime;
		
		public String createTime;
		
		/**
		 * Numeric here, though publishTime and createTime are Strings.
		 */
		public long beginTime;
		
		public long endTime;
		
		public int statu;
		
		public List<ShareImgs> list;
		
		/**
		 * Image entry that pairs an id with an image URL.
		 */
		public class ShareImgs{

			public int sunId;
			
			public String imgUrl;
		}
	}
}
