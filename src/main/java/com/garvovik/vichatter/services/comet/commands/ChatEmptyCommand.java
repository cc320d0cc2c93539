/*
 * Fallback command for events the factory does not recognise; it accepts the data and does
 * nothing, so unknown events are dropped without error.
 */
package com.garvovik.vichatter.services.comet.commands;

import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ChatEmptyCommand extends AbstractCometCommand implements
		ICometCommand {

	private static final String TAG = ChatEmptyCommand.class.getName();

	public ChatEmptyCommand(ObjectMapper mapper,
			LocalBroadcastManager localBroadcastManager) {
		super(mapper, localBroadcastManager);
	}

	@Override
	public void process(JsonNode data, String translationId) {
	}
}
