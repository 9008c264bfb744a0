/*
 * Response wrapper for a list of slides; each entry carries ids, display text, image and link
 * fields, plus an ordering number and a status.
 */
package com.cybeno.bean;

import java.util.List;

public class Banner {
	
	public String errorDescription;
	public int code;
	public List<BannerInfo> dataObject;
	
	public class BannerInfo{
		
		public int slideId;
		
		public int slideCid;
		
		public String slideName;
		
		public String slidePic;
		
		public String slideUrl;
		
		public String slideDes;
		
		public String slideContent;
		
		public String imgAddress;
		
		public int listorder;
		
		public int slideStatus;
		
		public String slideBtn;
		
	}
	
}
