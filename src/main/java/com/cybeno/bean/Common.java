/*
 * Holds a numeric code and an error description, read directly as public fields.
 */
package com.cybeno.bean;

public class Common {

	public String errorDescription;
	public int code;

}
