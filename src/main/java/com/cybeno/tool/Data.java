/*
 * Holds cart state in static fields shared across the app: item list, id counter, total.
 */
package com.cybeno.tool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 临时存储数据
 * 
 */
public class Data {

	public static int arrayList_cart_id = 0;
	public static ArrayList<HashMap<String, Object>> arrayList_cart = new ArrayList<HashMap<String, Object>>();
	public static float Allprice_cart = 0;
}
