/*
 * Collects key-value pairs in one JSONObject and hands them out either as a JSON HTTP entity or as
 * text. Both outputs are built fresh from the current pairs on each call.
 */
package com.garbeno.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数，以 JSON 对象作为请求体
 */
public class RequestParams {
	private final JSONObject json = new JSONObject();

	/**
	 * 加入一个参数；value 可为字符串、数字、布尔、JSONObject 或 JSONArray
	 */
	public void put(String key, Object value) {
		try {
			// A repeated key replaces its earlier value. A value that JSONObject rejects, such as
			// NaN, is printed and dropped.
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * UTF-8 编码的 JSON 请求体
	 */
	public HttpEntity getJsonEntity() {
		return new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
	}

	/**
	 * 请求体的 JSON 文本
	 */
	public String getStringData() {
		return json.toString();
	}
}
