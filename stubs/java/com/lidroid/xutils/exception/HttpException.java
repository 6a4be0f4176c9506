// Stand-in for xUtils 2 (com.lidroid.xutils): error handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * No status code here, unlike xUtils' getExceptionCode.
 */
public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
