// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo): the reply of a successful request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
