/*
 * Holds the base addresses for the backend API and image server.
 */
package com.cybeno.tool;

public class API {
	public static final String BASEAPI="http://api.shop.example";
	
	public static final String IMGURL = "http://img.shop.example/";
}
