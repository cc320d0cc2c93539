/*
 * Gives each command the shared ObjectMapper and broadcast manager, plus a helper that binds an
 * event's data node to a model class by writing it to JSON text and reading it back. A binding
 * failure is logged and returns null, so subclasses must cope with a null result.
 */
package com.garvovik.vichatter.services.comet.commands;

import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.framework.logging.LoggerWrapper;

public abstract class AbstractCometCommand {

	protected ObjectMapper mapper;

	protected LocalBroadcastManager localBroadcastManager;

	public AbstractCometCommand(ObjectMapper mapper,
			LocalBroadcastManager localBroadcastManager) {
		this.mapper = mapper;
		this.localBroadcastManager = localBroadcastManager;
	}

	protected <T> T getObjectFromJson(JsonNode data, Class<T> clazz) {
		T t = null;
		try {
			String json = mapper.writeValueAsString(data);
			t = mapper.readValue(json, clazz);
		} catch (Exception e) {
			LoggerWrapper.e(AbstractCometCommand.class.getSimpleName(), "", e);
		}
		return t;
	}
}
