/*
 * Announces that a translation closed with a bare local broadcast; neither the event data nor the
 * translation id is read or attached.
 */
package com.garvovik.vichatter.services.comet.commands;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class TranslationCloseCommand extends AbstractCometCommand implements
		ICometCommand {

	/**
	 * Action name receivers filter on; the intent has no extras.
	 */
	public static final String COMMAND_TYPE = "CHAT_COMMAND_TYPE_TRANSLATION_CLOSE";

	public TranslationCloseCommand(ObjectMapper mapper,
			LocalBroadcastManager localBroadcastManager) {
		super(mapper, localBroadcastManager);
	}

	@Override
	public void process(JsonNode data, String translationId) {
		Intent intent = new Intent(COMMAND_TYPE);
		localBroadcastManager.sendBroadcast(intent);
	}
}
