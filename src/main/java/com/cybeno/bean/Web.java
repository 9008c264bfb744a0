/*
 * Response wrapper whose single payload object holds one goods description string.
 */
package com.cybeno.bean;

public class Web {
	
	public String errorDescription;
	public int code;
	public WebInfo dataObject;
	
	public class WebInfo{
		//商品详情
		public String goodsDesc;
	}
	
}
