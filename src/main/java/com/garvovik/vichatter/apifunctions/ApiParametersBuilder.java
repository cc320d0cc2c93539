/*
 * Builds the request description for one backend call. The constructor seeds the URL with baseUrl,
 * function() appends "/name/", and each addParam appends one encoded query pair. build() copies
 * the finished URL into the HttpRequestData, which also holds the method and any post or file
 * data. The first addParam also inserts the locale as "language" ahead of the caller's pair, so
 * function("common.ping").addParam("sid","a") gives baseUrl +
 * "/common.ping/?language=<locale>&sid=a". Call function() before any addParam, because both
 * append to the same URL text.
 */
package com.garvovik.vichatter.apifunctions;

import com.garvovik.framework.network.HttpRequestData;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.net.URLEncoder;

public class ApiParametersBuilder {

	/** The API server; a run or test points it at the server replacement. */
	public static String baseUrl = "https://api.chatbackend.example";

	private HttpRequestData data = new HttpRequestData();
	private StringBuilder urlBuilder = new StringBuilder();
	/**
	 * Chooses "?" for the first pair and "&" for every later one.
	 */
	private boolean firstParam = true;
	private boolean langIsAdded = false;

	public ApiParametersBuilder() {
		urlBuilder.append(baseUrl);

	}

	public ApiParametersBuilder function(String functionName) {
		urlBuilder.append("/");
		urlBuilder.append(functionName);
		urlBuilder.append("/");
		return this;
	}

	public ApiParametersBuilder method(HttpRequestMethod method) {
		data.method = method;
		return this;
	} 

	public ApiParametersBuilder addParam(String paramName,String value) {
		
		// the language parameter is always sent first
		if (!langIsAdded) {
			// Set before the recursive call so that the nested addParam skips this branch instead
			// of recursing again.
			langIsAdded = true;
			addParam("language", I18nStringsHelper.getLocale());
		}
			addParamDelimeter();
			urlBuilder.append(paramName);
			urlBuilder.append("=");
			// Only the value is form-encoded, so a space becomes "+"; the parameter name is
			// appended as given.
			urlBuilder.append(URLEncoder.encode((value)));
		return this;
	}



	public ApiParametersBuilder addParam(String paramName, boolean value) {
		return addParam(paramName, Boolean.toString(value));
	}

	public ApiParametersBuilder addParam(String paramName, int value) {
		return addParam(paramName, Integer.toString(value));
	}

	/**
	 * Long.toString takes a primitive, so the boxed argument is unboxed here.
	 */
	public ApiParametersBuilder addParam(String paramName, Long value) {
		return addParam(paramName, Long.toString(value));
	}

	private void addParamDelimeter() {
		urlBuilder.append(firstParam ? "?" : "&");
		firstParam = false;

	}

	/**
	 * May be called more than once; each call overwrites url on the same data object and returns
	 * it.
	 */
	public HttpRequestData build() {
		data.url = urlBuilder.toString();
		return data;
	}

	public ApiParametersBuilder setFileData(String fileData) {
		data.fileData = fileData;
		return this;
	}

	public ApiParametersBuilder setPostData(Object postData) {
		data.postData = postData;
		return this;
	}

}
