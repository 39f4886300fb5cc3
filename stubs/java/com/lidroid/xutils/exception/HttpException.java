// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException): a failed request; getExceptionCode() is the HTTP status, 0 when no reply came.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
