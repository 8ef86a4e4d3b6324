// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement with only the members this app calls; not the library's code.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Parameters of one request, in the order added. Query-string parameters go into the URL for every method;
 * body parameters (String values, or Files, which make the body multipart) are sent only for POST and PUT.
 */
public class RequestParams {
	private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, file));
	}

	/** Query-string parameters (value may be null). */
	public List<Map.Entry<String, String>> getQueryStringParams() {
		return Collections.unmodifiableList(queryParams);
	}

	/** Body parameters; each value is a String (may be null) or a File. */
	public List<Map.Entry<String, Object>> getBodyParams() {
		return Collections.unmodifiableList(bodyParams);
	}
}
