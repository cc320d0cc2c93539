/*
 * Handler the factory picks for chatUsersChanged events; its process leaves the data untouched and
 * sends no broadcast.
 */
package com.garvovik.vichatter.services.comet.commands;

import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ChatUsersChangedCommand extends AbstractCometCommand implements
		ICometCommand {

	/**
	 * Action name declared for receivers; process here does not use it.
	 */
	public static final String COMMAND_TYPE = "CHAT_COMMAND_TYPE_USERCHANGED";

	private static final String TAG = ChatUsersChangedCommand.class.getName();

	public ChatUsersChangedCommand(ObjectMapper mapper,
			LocalBroadcastManager localBroadcastManager) {
		super(mapper, localBroadcastManager);
	}

	@Override
	public void process(JsonNode data, String translationId) {
	}
}
