// Stand-in for xUtils 2 (com.lidroid.xutils): form parameters or an entity for HttpUtils.send.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class RequestParams {

	private final List<String[]> mParams = new ArrayList<String[]>();
	private HttpEntity mEntity;
	private String mContentType;

	public void addBodyParameter(String name, String value) {
		mParams.add(new String[] { name, value });
	}

	public void setBodyEntity(HttpEntity entity) {
		mEntity = entity;
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	/** The parameters URL-encoded in UTF-8 (name=value&...). */
	public String getQuery() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : mParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], "UTF-8"));
			if (p[1] != null) {
				sb.append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** The POST body: the entity's bytes if set, else the encoded form. */
	public byte[] getBody() throws IOException {
		if (mEntity == null) {
			return getQuery().getBytes("UTF-8");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mEntity.writeTo(out);
		return out.toByteArray();
	}

	public String getContentType() {
		if (mContentType != null) {
			return mContentType;
		}
		if (mEntity != null && mEntity.getContentType() != null) {
			return mEntity.getContentType().getValue();
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}
}
