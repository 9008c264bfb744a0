/*
 * Response wrapper whose payload, dataObject, is a single plain String.
 */
package com.cybeno.bean;

public class CopyOfPay {

	public String errorDescription;
	public int code;
	public String dataObject;
	
	
}
