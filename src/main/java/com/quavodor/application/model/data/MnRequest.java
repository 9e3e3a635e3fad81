package com.quavodor.application.model.data;

import java.util.Map;

import org.json.JSONObject;

/**
 * Everything needed to send one request later: WebService fills it, SuperTabTask wraps it in an
 * MnResponse, and WebService sends it from that MnResponse according to methodType.
 */
public class MnRequest {
	private String requestTag;
	private String apiUrl;
	private String methodType;
	/**
	 * Null means the default app headers are sent.
	 */
	private Map<String, String> requestHeader;
	/**
	 * Form fields of a POST; may be null.
	 */
	private Map<String, String> params;
	/**
	 * Body of a JSON post.
	 */
	private JSONObject requestBody;

	public String getRequestTag() {
		return requestTag;
	}

	public MnRequest setRequestTag(String requestTag) {
		this.requestTag = requestTag;
		return this;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public MnRequest setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
		return this;
	}

	public String getMethodType() {
		return methodType;
	}

	public MnRequest setMethodType(String methodType) {
		this.methodType = methodType;
		return this;
	}

	public Map<String, String> getRequestHeader() {
		return requestHeader;
	}

	public MnRequest setRequestHeader(Map<String, String> requestHeader) {
		this.requestHeader = requestHeader;
		return this;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public MnRequest setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public JSONObject getRequestBody() {
		return requestBody;
	}

	public MnRequest setRequestBody(JSONObject requestBody) {
		this.requestBody = requestBody;
		return this;
	}

}
