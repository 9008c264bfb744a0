/*
 * Response wrapper whose list element type declares no fields at all.
 */
package com.cybeno.bean;

import java.util.List;

public class CommonOfNumber {

	public String errorDescription;
	public int code;
	public List<num> dataObject;
	
	public class num{
		
	}
	
}
