/*
 * Signals a ban event with a bare local broadcast. Neither the event data nor the translation id
 * is read, so receivers learn only that a ban happened.
 */
package com.garvovik.vichatter.services.comet.commands;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ChatUserBanCommand extends AbstractCometCommand implements
		ICometCommand {

	/**
	 * Action name receivers filter on; the intent carries no extras.
	 */
	public static final String COMMAND_TYPE = "CHAT_COMMAND_TYPE_USER_BAN";

	private static final String TAG = ChatUserBanCommand.class.getName();

	public ChatUserBanCommand(ObjectMapper mapper,
			LocalBroadcastManager localBroadcastManager) {
		super(mapper, localBroadcastManager);
	}

	@Override
	public void process(JsonNode data, String translationId) {
		Intent intent = new Intent(COMMAND_TYPE);
		localBroadcastManager.sendBroadcast(intent);
	}
}
