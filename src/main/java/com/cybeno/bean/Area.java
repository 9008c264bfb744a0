/*
 * Response wrapper that lists areas, each one as an id and name pair.
 */
package com.cybeno.bean;

import java.util.List;

public class Area {

	public String errorDescription;
	public int code;
	public List<AreaInfo> dataObject;
	
	public class AreaInfo{

		public int id;
		public String name;
		
	}
	
}
