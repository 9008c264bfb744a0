/*
 * Response wrapper whose dataObject payload is one String, the same shape as CopyOfPay.
 */
package com.cybeno.bean;

public class Pay {

	public String errorDescription;
	public int code;
	public String dataObject;
	
}
