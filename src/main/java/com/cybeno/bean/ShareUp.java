/*
 * Request payload that carries login, ids, title, content and a list of image URLs.
 */
package com.cybeno.bean;

import java.util.List;

public class ShareUp {

	public String login;
	
	public String indianaId;
	
	public String userId;
	
	public String title;
	
	public String content;
	
	public List<Imgs> list;

	public class Imgs{


		public String imgUrl;
	}
}
