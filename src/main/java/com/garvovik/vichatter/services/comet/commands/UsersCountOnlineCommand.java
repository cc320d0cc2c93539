/*
 * Reads the total user count from a statistics event and broadcasts it under the extra "count".
 */
package com.garvovik.vichatter.services.comet.commands;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class UsersCountOnlineCommand extends AbstractCometCommand implements
		ICometCommand {

	public static final String COMMAND_TYPE = "CHAT_COMMAND_TYPE_USERSCOUNT";

	private static final String TAG = UsersCountOnlineCommand.class.getName();

	public UsersCountOnlineCommand(ObjectMapper mapper,
			LocalBroadcastManager localBroadcastManager) {
		super(mapper, localBroadcastManager);
	}

	@Override
	public void process(JsonNode data, String translationId) {
		// asInt gives 0 when "total" is missing or not numeric, so a malformed event broadcasts a
		// count of zero instead of failing.
		Integer count = data.path("total").asInt();
		Log.i(TAG, "total users: " + count);
		Intent intent = new Intent(COMMAND_TYPE);
		intent.putExtra("count", count);
		localBroadcastManager.sendBroadcast(intent);
	}
}
