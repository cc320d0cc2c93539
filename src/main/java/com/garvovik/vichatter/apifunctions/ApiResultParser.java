/*
 * Reads a JSON reply shaped as an object with optional "result" and "error" members. The
 * constructor stores error.code in errorCode and re-serializes the result subtree as text in
 * insideJson. The getters then convert that text into an object, an Integer or a list. A failure
 * in the constructor or in a getter sets errorCode to 9999, logs the exception and leaves the
 * getter returning null. The ObjectMapper is kept on the application context and created on first
 * use, so later parsers reuse it.
 */
package com.garvovik.vichatter.apifunctions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.framework.logging.LoggerWrapper;
import com.garvovik.vichatter.VichatterApplicationContext;

import java.util.List;

public class ApiResultParser<T> {

	private static final String TAG = ApiResultParser.class.getName();
	private static final int GENERIC_ERROR_CODE = 9999;
	
	/**
	 * Stays null when the reply has no "result" member.
	 */
	private String insideJson;

	private ObjectMapper mapper;

	/**
	 * 0 means no error; getErrorCode reports it after any getter has updated it.
	 */
	private int errorCode = 0;

	public ApiResultParser(VichatterApplicationContext app, String json) {
		try {

			mapper = app.getObjectMapper();
			if (mapper == null) {
				mapper = new ObjectMapper();
				app.setObjectMapper(mapper);
			}

			JsonNode rootNode = mapper.readTree(json);
			JsonNode resultNode = rootNode.path("result");
			JsonNode errorNode = rootNode.path("error");

			if (!errorNode.isMissingNode()) {

				// asInt yields 0 when "code" is missing or not numeric, so such an error member
				// counts as success.
				errorCode = errorNode.path("code").asInt();
			}

			if (!resultNode.isMissingNode()) {
				// A reply of {"result":5} leaves insideJson as "5", which getResultInteger can
				// parse.
				insideJson = mapper.writeValueAsString(resultNode);
			}

		} catch (Exception e) {
			errorCode = GENERIC_ERROR_CODE;
			LoggerWrapper.e(TAG, "", e);
		}
	}

	public T getResultObject(Class<T> clazz) {

		T result = null;
		// error code 115 still carries a result
		if (errorCode == 0 ||  errorCode == 115) {
			try {
				result = mapper.readValue(insideJson, clazz);
			} catch (Exception e) {
				errorCode = GENERIC_ERROR_CODE;
				LoggerWrapper.e(TAG, "", e);
			}
		}
		return result;
	}

	public Integer getResultInteger() {

		Integer result = null;
		if (errorCode == 0 ||  errorCode == 115) {
			try {
				// Parses the re-serialized text as it is: "5" gives 5, but a JSON string result is
				// kept with its quotes and fails, which sets 9999.
				result = Integer.parseInt(insideJson);
			} catch (Exception e) {
				errorCode = GENERIC_ERROR_CODE;
				LoggerWrapper.e(TAG, "", e);
			}
		}
		return result;

	}

	public List<T> getResultList(Class<T> clazz) {

		List<T> result = null;
		// Unlike the other getters, this accepts only code 0, so code 115 returns null here.
		if (errorCode != 0) {
			return null;
		}
		try {
			// Builds the List-of-clazz type so that the elements are mapped to clazz.
			result = mapper.readValue(insideJson,
					mapper.getTypeFactory().constructCollectionType(List.class, clazz));

		} catch (Exception e) {
			errorCode = GENERIC_ERROR_CODE;
			LoggerWrapper.e(TAG, "", e);
		}
		return result;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
