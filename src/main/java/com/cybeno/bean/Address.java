/*
 * Response wrapper for a list of saved addresses: a status code and error text beside dataObject,
 * whose entries hold recipient, contact and region fields.
 */
package com.cybeno.bean;

import java.util.List;

public class Address {
	
	public String errorDescription;
	public int code;
	public List<AddressInfo> dataObject;
	
	public class AddressInfo{
		
		public int id;
		
		//收货人
		public String consignee;
		
		//身份证号
		public String idCardNo;
		
		//手机号
		public String phone;
		
		//邮政编码
		public String postcode;
		
		//省ID
		public long province;
		
		//市ID
		public long city;
		
		//区ID
		public long county;
		
		//地区
		public String district;
		
		/**
		 * Stored as an int here, while AddressUpdate carries the same flag as a String.
		 */
		public int isDefault;
		
		public String provinceName;
		
		public String cityName;
		
		public String countyName;

		public long userId;
		
		public String createTime;
		
	}
	
	
}
