// Stand-in for xUtils 2 (com.lidroid.xutils): the query-string and body parameters of a request.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	/**
	 * Pairs are String arrays here, where xUtils gives NameValuePair objects.
	 */
	public List<String[]> getQueryStringParams() {
		return queryParams;
	}

	/** sent form-encoded in the body of a POST */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
