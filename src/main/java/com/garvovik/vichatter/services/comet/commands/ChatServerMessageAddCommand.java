/*
 * Turns a server event about a chat into a localised system message and broadcasts it. The event
 * is bound to a ChatMessage, and its text and author name are passed to the i18n helper. Only a
 * non-null result is wrapped in a ChatSystemMessage and sent.
 */
package com.garvovik.vichatter.services.comet.commands;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.vichatter.model.chat.ChatMessage;
import com.garvovik.vichatter.model.chat.ChatSystemMessage;
import com.garvovik.vichatter.utils.I18nStringsHelper;

public class ChatServerMessageAddCommand extends AbstractCometCommand
		implements ICometCommand {

	public static final String COMMAND_TYPE = "CHAT_COMMAND_SERVER_MESSAGE";

	private static final String TAG = ChatServerMessageAddCommand.class
			.getName();

	/**
	 * Set by the factory after construction; if setContext is never called, process passes a null
	 * context to the helper.
	 */
	private Context ctx;

	public ChatServerMessageAddCommand(ObjectMapper mapper,
			LocalBroadcastManager localBroadcastManager) {
		super(mapper, localBroadcastManager);
	}

	public void setContext(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void process(JsonNode data, String translationId) {
		// Needs ctx from setContext, plus a bound message with an author, before text can be
		// localised; an event that binds to no message or to one without an author is dropped.
		ChatMessage message = getObjectFromJson(data, ChatMessage.class);
		if (message == null || message.getAuthor() == null) {
			return;
		}
		Log.i(TAG, "server command: " + message.getText());
		String localized = I18nStringsHelper.getChatSystemMessage(ctx,
				message.getText(), message.getAuthor()
						.getName());
		// A null from the helper means nothing is broadcast for this event.
		if (localized != null) {
			ChatSystemMessage msg = new ChatSystemMessage();
			msg.setMsg(localized);
			// Receivers find the ChatSystemMessage under "message", on this class's action.
			Intent intent = new Intent(COMMAND_TYPE);
			intent.putExtra("message", msg);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
}
