/*
 * Binds a home message event to a ConversationMessage and broadcasts it under the extra "message".
 * The raw data is printed to standard output first. A failed bind still sends the broadcast, with
 * a null extra.
 */
package com.garvovik.vichatter.services.comet.commands;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.vichatter.model.conversations.ConversationMessage;

public class HomeMessageCommand extends AbstractCometCommand implements
		ICometCommand {

	/**
	 * Action that receivers of home messages filter on.
	 */
	public static final String COMMAND_TYPE = "CHAT_COMMAND_TYPE_HOME_MESSAGE";

	private static final String TAG = HomeMessageCommand.class.getName();

	public HomeMessageCommand(ObjectMapper mapper,
			LocalBroadcastManager localBroadcastManager) {
		super(mapper, localBroadcastManager);
	}

	@Override
	public void process(JsonNode data, String translationId) {
		System.out.println("MESSAGE: " + data.toString());
		ConversationMessage message = getObjectFromJson(data,
				ConversationMessage.class);

		Intent intent = new Intent(COMMAND_TYPE);
		intent.putExtra("message", message);
		localBroadcastManager.sendBroadcast(intent);
	}
}
