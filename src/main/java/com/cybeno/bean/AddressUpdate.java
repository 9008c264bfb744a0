/*
 * Outgoing address payload in which every field, ids and the default flag included, is a String,
 * so numeric values must be converted before they are assigned.
 */
package com.cybeno.bean;

public class AddressUpdate {
	
	public String login;
	
	public String id;
	
	//收货人
	public String consignee;
	
	//身份证号
	public String idCardNo;
	
	//手机号
	public String phone;
	
	//邮政编码
	public String postcode;
	
	//省ID
	public String province;
	
	//市ID
	public String city;
	
	//区ID
	public String county;
	
	//地区
	public String district;
	
	public String isDefault;
	
	public String provinceName;

	public String userId;
	
	public String createTime;
}
