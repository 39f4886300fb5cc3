// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams): headers, query parameters (appended to the URL by HttpUtils)
// and a body entity. getQueryStringParams() is null while no query parameter was added.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<Header> headers = new ArrayList<Header>();
	private List<NameValuePair> queryStringParams;
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void addQueryStringParameter(String name, String value) {
		if (queryStringParams == null) {
			queryStringParams = new ArrayList<NameValuePair>();
		}
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public HttpEntity getEntity() {
		return bodyEntity;
	}
}
